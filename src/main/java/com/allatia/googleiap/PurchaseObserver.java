package com.allatia.googleiap;

import android.app.Activity;
import android.os.Handler;

/**
 * Receives the billing answers of the activity's purchases; BillingService runs each callback on the
 * handler's thread.
 */
public abstract class PurchaseObserver {
	final Handler handler;

	public PurchaseObserver(Activity activity, Handler handler) {
		this.handler = handler;
	}

	public abstract void onSupportedResult(boolean supported, String type);
	public abstract void onPurchaseResult(Purchase purchase, ResponseCode response);
	public abstract void onRestoreResult(ResponseCode response);
	public abstract void onPurchaseStateChange(PurchaseState purchaseState, String productId);
}
