package com.allatia.googleiap;

/**
 * Tells the observer a purchase state that the store reported, once it is recorded.
 */
final class PurchaseStateTask implements Runnable {
	final PurchaseObserver observer;
	final PurchaseState state;
	final String productId;
	PurchaseStateTask(PurchaseObserver purchaseObserver, PurchaseState purchaseState, String itemId) {
		observer = purchaseObserver;
		state = purchaseState;
		productId = itemId;
	}

	public void run() {
		observer.onPurchaseStateChange(state, productId);
	}
}
