package com.allatia.googleiap;

public class ObserverRegistry {
	public static void register(PurchaseObserver observer) { /* SKELETON */ }
	public static void unregister() { /* SKELETON */ }
}
