package com.allatia;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Handler;
import android.util.Log;

import com.allatia.googleiap.BillingConfig;
import com.allatia.googleiap.Purchase;
import com.allatia.googleiap.PurchaseObserver;
import com.allatia.googleiap.PurchaseState;
import com.allatia.googleiap.ResponseCode;

/**
 * Relays billing service callbacks to the manager and to its static game hooks; the handler goes
 * to the base observer.
 */
final class GoogleIAPPurchaseObserver extends PurchaseObserver {
	final GoogleIAPManager manager;
	public GoogleIAPPurchaseObserver(GoogleIAPManager googleIAPManager, Handler handler) {
		super(googleIAPManager.jniInterface, handler);
		manager = googleIAPManager;
	}

	/**
	 * Called when an in-app billing supported result is received.
	 */
	@Override
	public final void onSupportedResult(boolean supported, String productTypeForOwnedItems) {
		if (BillingConfig.DEBUG) {
			Log.i(manager.logTag, "supported: " + supported);
		}

		// subscriptions are accepted silently, any other unknown product type is an error
		if (productTypeForOwnedItems == null || productTypeForOwnedItems.equals("inapp")) {
			if (supported) {
				manager.onBillingSupported();
			} else {
				// Error code 2 reports that in-app billing is not supported.
				manager.showErrorDialog(2);
			}
		} else if (!productTypeForOwnedItems.equals("subs")) {
			// Error code 3 reports an unknown product type.
			manager.showErrorDialog(3);
		}
	}

	/**
	 * Called when a response to a purchase request is received.
	 */
	@Override
	public final void onPurchaseResult(Purchase purchase, ResponseCode response) {
		if (BillingConfig.DEBUG) {
			Log.d(manager.logTag, purchase.productId + ": " + response);
		}
		// RESULT_OK only means the request reached the server; the item is granted later, in
		// onPurchaseStateChange.
		if (response == ResponseCode.RESULT_OK) {
            if (BillingConfig.DEBUG) {
                Log.i(manager.logTag, "purchase was successfully sent to server");
            }
        } else if (response == ResponseCode.RESULT_USER_CANCELED) {
			GoogleIAPManager.usercancel(purchase.productId);

            if (BillingConfig.DEBUG) {
                Log.i(manager.logTag, "user canceled purchase");
            }
        } else {
            // Any response other than OK or user cancel is reported to the game as a failed
            // purchase.
            GoogleIAPManager.purchaseitem(purchase.productId, false);
            if (BillingConfig.DEBUG) {
                Log.i(manager.logTag, "purchase failed");
            }
        }
	}

	/**
	 * Called when a response to a request to restore transactions is received.
	 */
	@Override
	public final void onRestoreResult(ResponseCode response) {
		if (response == ResponseCode.RESULT_OK) {
            if (BillingConfig.DEBUG) {
				Log.d(manager.logTag, "completed RestoreTransactions request");
			}
            // Records the finished restore in private preferences so it survives restarts; on
            // error the flag stays unset and nothing is retried here.
            SharedPreferences.Editor edit = manager.jniInterface.getPreferences(Activity.MODE_PRIVATE).edit();
            edit.putBoolean("db_initialized", true);
            edit.commit();
        } else {
			if (BillingConfig.DEBUG) {
				Log.d(manager.logTag, "RestoreTransactions error: " + response);
			}
		}
	}

	/**
	 * Called when the purchase state of an item changes.
	 */
	@Override
	public final void onPurchaseStateChange(PurchaseState purchaseState, String itemId) {
		if (BillingConfig.DEBUG) {
			Log.i(manager.logTag, "onPurchaseStateChange() itemId: " + itemId + " " + purchaseState);
		}

		// Only PURCHASED grants the item; every other state leaves ownedItems and the game
		// untouched.
		if (purchaseState == PurchaseState.PURCHASED)
		{
			// Ownership is recorded before the game is notified, so any check made during that
			// callback already sees the item.
			manager.ownedItems.add(itemId);
			GoogleIAPManager.purchaseitem(itemId, true);
		}
	}
}
