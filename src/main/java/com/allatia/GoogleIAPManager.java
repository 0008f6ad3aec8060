package com.allatia;

import android.app.Activity;
import android.app.AlertDialog;
import android.database.Cursor;
import android.os.Handler;

import com.allatia.googleiap.BillingService;
import com.allatia.googleiap.ObserverRegistry;
import com.allatia.googleiap.PurchaseDatabase;

import java.util.HashSet;
import java.util.Set;

public class GoogleIAPManager implements ExtensionManager {

	public GoogleIAPManager() {	}

	JNexusInterface jniInterface;
	/**
	 * Used for posting work back to the main thread.
	 */
	Handler handler;

	/**
	 * The developer payload that is sent with subsequent 
	 * purchase requests.
	 */
	private String developerPayload = null;

	/**
	 * Used to send billing requests.
	 */
	BillingService billingService;

	/**
	 * Receives the billing callbacks so that we can update the game.
	 */
	private GoogleIAPPurchaseObserver observer;

	/**
	 * A {@link PurchaseDatabase} stores information about completed purchases. We
	 * simply initialize this value so that it can be used after the user makes a
	 * purchase.
	 */
	PurchaseDatabase purchaseDatabase;

	/**
	 * A set of ownedItems that are owned by the user.
	 */
	Set ownedItems = new HashSet();

	String logTag = "IAP";

	private static native void setinitialized();
	private static native void updateitemstatus(String IAPId, boolean isUnlocked, int count);
	static native void purchaseitem(String IAPId, boolean printerFriendly);
	static native void usercancel(String IAPId);

	/**
	 * A boolean to indicate whether a purchase is pending
	 */
	boolean purchasePending = false;

	/**
	 * Reads the purchased item ids from the purchase database and hands them
	 * to the main thread.
	 */
	void loadOwnedItems()
	{
		Cursor cursor = purchaseDatabase.queryAllPurchasedItems();
		if( cursor != null )
		{
			Set items = new HashSet();
			try
			{
				// If the column is missing this throws, and the finally still closes the cursor.
				int idColumn = cursor.getColumnIndexOrThrow( "_id" );
				while( cursor.moveToNext() )
				{
					items.add( cursor.getString( idColumn ) );
				}
			}
			finally
			{
				cursor.close();
			}
			// Ids are gathered into a new set and posted, so they are applied on the handler's
			// thread. A null cursor posts nothing.
			handler.post( new OwnedItemsUpdater( this, items ) );
		}
	}

	/**
	 * Restores the transactions unless the purchase database has already been initialized.
	 */
	void restoreTransactionsIfNeeded()
	{
		// Only runs the restore while the "db_initialized" preference is absent or false.
		if( !jniInterface.getPreferences( Activity.MODE_PRIVATE ).getBoolean( "db_initialized", false ) )
		{
			billingService.restoreTransactions();
		}
	}

	@Override
	public String CallExtension(Object object, String action, String parameters) {
		JNexusInterface.log( "GoogleIAP Manager: " + action + "(" + parameters + ")" );
		String returnValue = "0";
		// compareTo == 0 is an exact, case-sensitive match. An unknown action returns "0".
		if( action.compareTo( "IAP_RequestItemData" ) == 0 )
		{
			String [] itemlist=parameters.split(",");
			for( String item : itemlist )
			{
				boolean itemOwned = ownedItems.contains(item);
				// Ownership comes only from the ownedItems set, and the count is always reported
				// as 0.
				updateitemstatus(item, itemOwned, 0);
			}
			// Called once, after every listed item has been reported.
			setinitialized();
			returnValue = "YES";
		}
		else if( action.compareTo( "IAP_IsAvailable" ) == 0 ) returnValue = "YES";
		else if( action.compareTo( "IAP_IsOffersSupported" ) == 0 ) returnValue = "NO";
		else if( action.compareTo( "IAP_OpenOffers" ) == 0 ) returnValue = "NO";
		else if( action.compareTo( "IAP_PurchaseItem" ) == 0 ) 
		{ 
		billingService.requestPurchase( parameters , "inapp", developerPayload);
			// "YES" means the request was issued, not that the purchase completed.
			purchasePending = true;

			returnValue = "YES";
		}
		return returnValue;
	}

	@Override
	public final void initialize(JNexusInterface jNI) 
	{
		jniInterface = jNI;

		// When this flag is TRUE, debugging information is displayed on the output console.
		com.allatia.googleiap.BillingConfig.DEBUG = JNexusInterface.debugMode;

		// A Handler binds to the looper of the creating thread, so initialize must run on a thread
		// that has one.
		handler = new Handler();
		observer = new GoogleIAPPurchaseObserver(this, handler);
		billingService = new BillingService();
		billingService.setContext(jniInterface);
		purchaseDatabase = new PurchaseDatabase(jniInterface);
		ObserverRegistry.register(observer);

		// Check if the device support In-app billing
		if (!billingService.checkBillingSupported()) { showErrorDialog(1); }
		// Checked separately from the first test, so both dialogs can appear.
		if (!billingService.checkBillingSupported( "subs" )) { showErrorDialog( 3 ); }
	}

	/**
	 * Called by the observer when the store answers that billing is supported.
	 */
	void onBillingSupported()
	{
		restoreTransactionsIfNeeded();
	}

	@Override
	public final void shutdown()
	{
		purchaseDatabase.close();
		billingService.unbind();
	}

	protected final void showErrorDialog( int dialog_id) {
		// An id other than 1 to 3 shows a dialog with an empty title and message.
		String errorMessage = "";

		String errorCaption = "";

		switch (dialog_id) {
		case 1:
			errorCaption = "Can't connect to Play Store";
			errorMessage = "This app cannot connect to Play Store.\nYour version of Play Store may be out of date.\nYou can continue to use this app but you\nwon't be able to make purchases.";
			break;
		case 2:
			errorCaption = "Can't make purchases";
			errorMessage = "The Play Store billing\nservice is not available at this time.  You can continue to use this app but you\nwon't be able to make purchases.";
			break;
		case 3:
			errorCaption = "Can't purchase subscriptions";
			errorMessage = "The Play Store billing\nservice on this device does not support subscriptions at this time.";
			break;
		}

		AlertDialog.Builder dialog = new AlertDialog.Builder(jniInterface);
		dialog.setPositiveButton( "OK", new GoogleIAPDialogListener(this) );

		dialog.setTitle(errorCaption);
		dialog.setMessage(errorMessage);
		AlertDialog alert = dialog.create();
		alert.show();
	}

	@Override
	public final void start(JNexusInterface jNI) 
	{
		ObserverRegistry.register(observer);
		// Runs on its own thread so start returns without waiting for billing setup.
		new Thread( new BillingStarter(this) ).start();
	}

	@Override
	public final void stop(JNexusInterface jNI) 
	{
		ObserverRegistry.unregister();
	}
	
}
