package com.allatia.googleiap;

import android.content.Context;

public class BillingService {
	public void setContext(Context context) { }
	public boolean checkBillingSupported() { return true; /* SKELETON */ }
	public boolean checkBillingSupported(String type) { return true; /* SKELETON */ }
	public boolean requestPurchase(String productId, String type, String developerPayload) { return false; /* SKELETON */ }
	public boolean restoreTransactions() { return false; /* SKELETON */ }
	public void unbind() { /* SKELETON */ }
}
