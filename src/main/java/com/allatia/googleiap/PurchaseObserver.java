package com.allatia.googleiap;

import android.app.Activity;
import android.os.Handler;

public abstract class PurchaseObserver {
	public PurchaseObserver(Activity activity, Handler handler) { }
	public abstract void onSupportedResult(boolean supported, String type);
	public abstract void onPurchaseResult(Purchase purchase, ResponseCode response);
	public abstract void onRestoreResult(ResponseCode response);
	public abstract void onPurchaseStateChange2(PurchaseState purchaseState, String productId);
}
