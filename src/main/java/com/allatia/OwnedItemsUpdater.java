package com.allatia;

import java.util.Set;

final class OwnedItemsUpdater implements Runnable {
	OwnedItemsUpdater(GoogleIAPManager manager, Set items) { }
	public void run() { /* SKELETON */ }
}
