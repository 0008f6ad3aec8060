package com.allatia.googleiap;

/**
 * Tells the observer the store's response to a restore request.
 */
final class RestoreResultTask implements Runnable {
	final PurchaseObserver observer;
	final ResponseCode response;
	RestoreResultTask(PurchaseObserver purchaseObserver, ResponseCode code) {
		observer = purchaseObserver;
		response = code;
	}

	public void run() {
		observer.onRestoreResult(response);
	}
}
