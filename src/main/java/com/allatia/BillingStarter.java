package com.allatia;

final class BillingStarter implements Runnable {
	BillingStarter(GoogleIAPManager manager) { }
	public void run() { /* SKELETON */ }
}
