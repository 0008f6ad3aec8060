package com.allatia.googleiap;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Records the state that the store reported for each product, one row a product.
 */
public class PurchaseDatabase extends SQLiteOpenHelper {
	private static final String DATABASE_NAME = "purchase.db";
	private static final String PURCHASED_ITEMS_TABLE = "purchased";

	public PurchaseDatabase(Context context) {
		super(context, DATABASE_NAME, null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// The manager's and the billing service's helpers may both open a new file at once.
		db.execSQL("CREATE TABLE IF NOT EXISTS " + PURCHASED_ITEMS_TABLE + " (_id TEXT PRIMARY KEY, state INTEGER)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Version 1 is the only one.
	}

	void updatePurchase(String productId, PurchaseState state) {
		ContentValues values = new ContentValues();
		values.put("_id", productId);
		values.put("state", state.ordinal());
		getWritableDatabase().replace(PURCHASED_ITEMS_TABLE, null, values);
	}

	/**
	 * The purchased items; the _id column is the product id.
	 */
	public Cursor queryAllPurchasedItems() {
		return getReadableDatabase().query(PURCHASED_ITEMS_TABLE, new String[] { "_id" }, "state = ?",
				new String[] { Integer.toString(PurchaseState.PURCHASED.ordinal()) }, null, null, null);
	}
}
