package com.allatia.googleiap;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.ArrayDeque;
import java.util.Queue;

/**
 * Sends the billing requests to the store's billing service, which belongs to the store's app and is
 * reached by binding to it, and hands each answer to the observer that ObserverRegistry holds.
 * <p>
 * The wire: a request is a Bundle written to the transaction's data Parcel (BILLING_REQUEST, ITEM_TYPE,
 * ITEM_ID, DEVELOPER_PAYLOAD); the store writes a Bundle to the reply Parcel with RESPONSE_CODE and, for
 * a purchase or a restore, the PRODUCT_IDS it reports with their PURCHASE_STATES. Codes and states are
 * the store's numbers, which are the ordinals of ResponseCode and PurchaseState.
 */
public class BillingService implements ServiceConnection {
	private static final String STORE_PACKAGE = "com.android.vending";
	private static final String BIND_ACTION = "com.android.vending.billing.MarketBillingService.BIND";
	private static final String CHECK_BILLING_SUPPORTED = "CHECK_BILLING_SUPPORTED";
	private static final String REQUEST_PURCHASE = "REQUEST_PURCHASE";
	private static final String RESTORE_TRANSACTIONS = "RESTORE_TRANSACTIONS";

	private Context context;
	private PurchaseDatabase database;
	/** The store's binder while connected. */
	private IBinder store;
	private boolean bound;
	/** The requests made before the store's binder arrived, sent once it does. */
	private final Queue<Bundle> pending = new ArrayDeque<Bundle>();

	public void setContext(Context context) {
		this.context = context;
		database = new PurchaseDatabase(context);
	}

	/**
	 * Asks whether in-app items can be bought; the type goes unnamed.
	 */
	public boolean checkBillingSupported() {
		return checkBillingSupported(null);
	}

	public boolean checkBillingSupported(String type) {
		Bundle request = request(CHECK_BILLING_SUPPORTED);
		request.putString("ITEM_TYPE", type);
		return send(request);
	}

	public boolean requestPurchase(String productId, String type, String developerPayload) {
		Bundle request = request(REQUEST_PURCHASE);
		request.putString("ITEM_TYPE", type);
		request.putString("ITEM_ID", productId);
		request.putString("DEVELOPER_PAYLOAD", developerPayload);
		return send(request);
	}

	/**
	 * Asks the store for every purchase it completed for this player.
	 */
	public boolean restoreTransactions() {
		return send(request(RESTORE_TRANSACTIONS));
	}

	/**
	 * Unbinds from the store and closes the database.
	 */
	public synchronized void unbind() {
		if (bound) {
			context.unbindService(this);
		}
		bound = false;
		store = null;
		database.close();
	}

	@Override
	public synchronized void onServiceConnected(ComponentName name, IBinder service) {
		store = service;
		// A connection without a binder (what a test environment gives when no store is there)
		// serves nothing: the requests keep waiting.
		while (store != null && !pending.isEmpty()) {
			send(pending.remove());
		}
	}

	@Override
	public synchronized void onServiceDisconnected(ComponentName name) {
		store = null;
	}

	private static Bundle request(String kind) {
		Bundle request = new Bundle();
		request.putString("BILLING_REQUEST", kind);
		return request;
	}

	/**
	 * Sends the request now when connected; otherwise it waits for the connection, binding first if
	 * needed. Returns false when the store can't be bound or the transaction fails.
	 */
	private synchronized boolean send(Bundle request) {
		if (store == null) {
			if (!bound) {
				bound = context.bindService(new Intent(BIND_ACTION).setPackage(STORE_PACKAGE), this, Context.BIND_AUTO_CREATE);
			}
			if (bound) {
				pending.add(request);
			}
			return bound;
		}
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeBundle(request);
			store.transact(IBinder.FIRST_CALL_TRANSACTION, data, reply, 0);
			answer(request, reply.readBundle());
			return true;
		} catch (RemoteException e) {
			return false;
		} finally {
			data.recycle();
			reply.recycle();
		}
	}

	/**
	 * Records each purchase state that the store reports, and posts each answer to the observer.
	 */
	private void answer(Bundle request, Bundle reply) {
		PurchaseObserver observer = ObserverRegistry.observer;
		String kind = request.getString("BILLING_REQUEST");
		ResponseCode code = ResponseCode.values()[reply.getInt("RESPONSE_CODE")];
		if (kind.equals(CHECK_BILLING_SUPPORTED)) {
			tell(observer, new SupportedResultTask(observer, code == ResponseCode.RESULT_OK, request.getString("ITEM_TYPE")));
			return;
		}
		if (kind.equals(REQUEST_PURCHASE)) {
			tell(observer, new PurchaseResultTask(observer, new Purchase(request.getString("ITEM_ID")), code));
		}
		String[] productIds = reply.getStringArray("PRODUCT_IDS");
		int[] states = reply.getIntArray("PURCHASE_STATES");
		for (int i = 0; i < productIds.length; i++) {
			PurchaseState state = PurchaseState.values()[states[i]];
			database.updatePurchase(productIds[i], state);
			tell(observer, new PurchaseStateTask(observer, state, productIds[i]));
		}
		if (kind.equals(RESTORE_TRANSACTIONS)) {
			tell(observer, new RestoreResultTask(observer, code));
		}
	}

	/**
	 * Runs the task on the observer's handler thread; with no observer registered it is dropped.
	 */
	private static void tell(PurchaseObserver observer, Runnable task) {
		if (observer != null) {
			observer.handler.post(task);
		}
	}
}
