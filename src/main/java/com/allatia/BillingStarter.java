package com.allatia;

/**
 * Loads the owned items from the purchase database; start runs it on its own thread.
 */
final class BillingStarter implements Runnable {
	final GoogleIAPManager manager;
	BillingStarter(GoogleIAPManager googleIAPManager) {
		manager = googleIAPManager;
	}

	public void run() {
		manager.loadOwnedItems();
	}
}
