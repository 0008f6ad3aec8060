package com.allatia.googleiap;

/**
 * Tells the observer the store's response to a purchase request.
 */
final class PurchaseResultTask implements Runnable {
	final PurchaseObserver observer;
	final Purchase purchase;
	final ResponseCode response;
	PurchaseResultTask(PurchaseObserver purchaseObserver, Purchase requested, ResponseCode code) {
		observer = purchaseObserver;
		purchase = requested;
		response = code;
	}

	public void run() {
		observer.onPurchaseResult(purchase, response);
	}
}
