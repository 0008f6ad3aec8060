package com.allatia.googleiap;

import android.content.Context;
import android.database.Cursor;

public class PurchaseDatabase {
	public PurchaseDatabase(Context context) { }
	public Cursor queryAllPurchasedItems() { return null; /* SKELETON */ }
	public void close() { /* SKELETON */ }
}
