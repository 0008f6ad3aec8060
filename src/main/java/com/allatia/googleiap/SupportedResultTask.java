package com.allatia.googleiap;

/**
 * Tells the observer whether billing of the type is supported.
 */
final class SupportedResultTask implements Runnable {
	final PurchaseObserver observer;
	final boolean supported;
	final String type;
	SupportedResultTask(PurchaseObserver purchaseObserver, boolean isSupported, String itemType) {
		observer = purchaseObserver;
		supported = isSupported;
		type = itemType;
	}

	public void run() {
		observer.onSupportedResult(supported, type);
	}
}
