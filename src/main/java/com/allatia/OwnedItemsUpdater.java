package com.allatia;

import java.util.Set;

/**
 * Adds the items loaded from the purchase database to the manager's owned items, on the handler's
 * thread.
 */
final class OwnedItemsUpdater implements Runnable {
	final GoogleIAPManager manager;
	final Set items;
	OwnedItemsUpdater(GoogleIAPManager googleIAPManager, Set ownedItems) {
		manager = googleIAPManager;
		items = ownedItems;
	}

	public void run() {
		manager.ownedItems.addAll(items);
	}
}
