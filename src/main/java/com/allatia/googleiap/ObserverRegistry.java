package com.allatia.googleiap;

/**
 * Holds the one observer that BillingService reports to.
 */
public class ObserverRegistry {
	/** The registered observer, null while there is none; read by the threads that send requests. */
	static volatile PurchaseObserver observer;

	public static void register(PurchaseObserver purchaseObserver) {
		observer = purchaseObserver;
	}

	public static void unregister() {
		observer = null;
	}
}
