package com.allatia.store;

import android.os.Binder;
import android.os.Bundle;
import android.os.Parcel;

import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Stands in for the store's billing service, a bound service of the store's app that can't be had
 * here. Serve it to bindService for the intent of ACTION in PACKAGE (under Robolectric:
 * ShadowApplication.setComponentNameAndServiceForBindServiceForIntent); the binding then runs
 * onTransact in-process. It answers each request from its own state:
 * CHECK_BILLING_SUPPORTED: RESULT_OK, or RESULT_BILLING_UNAVAILABLE for a type set unsupported (an
 * unnamed type is "inapp"); REQUEST_PURCHASE: the player cancels (RESULT_USER_CANCELED) or the code set
 * by setPurchaseResponse, unless completePurchases() was called: then RESULT_OK and the item PURCHASED;
 * RESTORE_TRANSACTIONS: RESULT_OK and every purchase it completed, PURCHASED.
 * The wire: the data Parcel holds the request Bundle (BILLING_REQUEST, ITEM_TYPE, ITEM_ID,
 * DEVELOPER_PAYLOAD); the reply Parcel gets a Bundle of RESPONSE_CODE, PRODUCT_IDS and PURCHASE_STATES.
 * Codes: 0 OK, 1 user canceled, 2 service unavailable, 3 billing unavailable, 4 item unavailable,
 * 5 developer error, 6 error. States: 0 purchased, 1 canceled, 2 refunded.
 */
public final class BillingStandIn extends Binder {
	public static final String PACKAGE = "com.android.vending";
	public static final String ACTION = "com.android.vending.billing.MarketBillingService.BIND";
	private static final int RESULT_OK = 0;
	private static final int RESULT_USER_CANCELED = 1;
	private static final int RESULT_BILLING_UNAVAILABLE = 3;

	private final Set<String> unsupportedTypes = new HashSet<String>();
	private int purchaseResponse = RESULT_USER_CANCELED;
	private boolean completesPurchases;
	private final Set<String> completed = new LinkedHashSet<String>();

	public synchronized void setSupported(String type, boolean supported) {
		if (supported) {
			unsupportedTypes.remove(type);
		} else {
			unsupportedTypes.add(type);
		}
	}

	/**
	 * The code that a purchase request is answered with while purchases don't complete.
	 */
	public synchronized void setPurchaseResponse(int responseCode) {
		purchaseResponse = responseCode;
	}

	/**
	 * From now on, each purchase request completes the purchase.
	 */
	public synchronized void completePurchases() {
		completesPurchases = true;
	}

	@Override
	protected synchronized boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
		Bundle request = data.readBundle();
		String kind = request.getString("BILLING_REQUEST");
		int response = RESULT_OK;
		Set<String> reported = new LinkedHashSet<String>();
		if (kind.equals("CHECK_BILLING_SUPPORTED")) {
			if (unsupportedTypes.contains(request.getString("ITEM_TYPE", "inapp"))) {
				response = RESULT_BILLING_UNAVAILABLE;
			}
		} else if (kind.equals("REQUEST_PURCHASE")) {
			if (completesPurchases) {
				completed.add(request.getString("ITEM_ID"));
				reported.add(request.getString("ITEM_ID"));
			} else {
				response = purchaseResponse;
			}
		} else if (kind.equals("RESTORE_TRANSACTIONS")) {
			reported.addAll(completed);
		}
		Bundle answer = new Bundle();
		answer.putInt("RESPONSE_CODE", response);
		answer.putStringArray("PRODUCT_IDS", reported.toArray(new String[0]));
		// Every reported item is purchased: state 0.
		answer.putIntArray("PURCHASE_STATES", new int[reported.size()]);
		reply.writeBundle(answer);
		return true;
	}
}
