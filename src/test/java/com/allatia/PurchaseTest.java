/*
 * Tests the in-app purchase commands against BillingStandIn, a billing service that Robolectric
 * binds when the activity connects. Each test gets its own BillingStandIn, whose setters decide
 * whether purchases complete, which response code a purchase returns and which kinds are
 * supported. The tests then read the engine messages that report item status and purchases, the
 * purchase database and the dialogs shown. Purchases are kept in a database and restored at start
 * only while the db_initialized preference is unset.
 */
package com.allatia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;

import com.allatia.engine.EngineLog;
import com.allatia.store.BillingStandIn;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class PurchaseTest {
	/**
	 * A new instance per test, so its settings and purchases do not carry into other tests.
	 */
	final BillingStandIn store = new BillingStandIn();

	@Before
	public void serveStore() {
		EngineLog.drain();
		// The binding must be served before launch, since the activity connects during setup.
		serve(store);
	}

	static void serve(BillingStandIn standIn) {
		// Binds to the billing action in the billing package reach the given binder; serving again
		// replaces it.
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
				new Intent(BillingStandIn.ACTION).setPackage(BillingStandIn.PACKAGE),
				new ComponentName(BillingStandIn.PACKAGE, "Billing"), standIn);
	}

	static ActivityController<JNexusInterface> launch() {
		ActivityController<JNexusInterface> controller = Robolectric.buildActivity(JNexusInterface.class).setup();
		shadowOf(Looper.getMainLooper()).idle();
		return controller;
	}

	static String call(ActivityController<JNexusInterface> game, String action, String parameters) {
		// The IAP commands are called here with no context argument.
		String answer = game.get().CallExtension(null, action, parameters);
		shadowOf(Looper.getMainLooper()).idle();
		return answer;
	}

	static String told() {
		StringBuilder lines = new StringBuilder();
		for (String line : EngineLog.drain().split("\n")) {
			// Keeps only the engine calls that report purchases and item status; drain empties the
			// log, so each call sees only what came since the last.
			if (line.matches("(updateitemstatus|setinitialized|usercancel|purchaseitem)\\(.*")) {
				lines.append(line).append('\n');
			}
		}
		return lines.toString();
	}

	static GoogleIAPManager manager(ActivityController<JNexusInterface> game) {
		return (GoogleIAPManager) game.get().googleIapManager;
	}

	static List<String> dialogTitles() {
		List<String> titles = new ArrayList<String>();
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			if (dialog instanceof AlertDialog) {
				titles.add(String.valueOf(shadowOf((AlertDialog) dialog).getTitle()));
			}
		}
		return titles;
	}

	@Test
	public void answersAvailabilityAndItemData() {
		ActivityController<JNexusInterface> game = launch();
		assertEquals("YES", call(game, "IAP_IsAvailable", ""));
		assertEquals("NO", call(game, "IAP_IsOffersSupported", ""));
		assertEquals("NO", call(game, "IAP_OpenOffers", ""));
		assertEquals("YES", call(game, "IAP_RequestItemData", "gold,silver"));
		// Each requested id is reported unowned with 0, then setinitialized() closes the list.
		assertEquals("updateitemstatus(gold, false, 0)\nupdateitemstatus(silver, false, 0)\nsetinitialized()\n", told());
	}

	@Test
	public void unpaidPurchaseIsCanceled() {
		ActivityController<JNexusInterface> game = launch();
		assertEquals("YES", call(game, "IAP_PurchaseItem", "gold"));
		// By default the store leaves the purchase unpaid, which the engine hears as a user
		// cancel, and nothing is stored.
		assertEquals("usercancel(gold)\n", told());
		call(game, "IAP_RequestItemData", "gold");
		assertEquals("updateitemstatus(gold, false, 0)\nsetinitialized()\n", told());
		assertEquals(0, manager(game).purchaseDatabase.queryAllPurchasedItems().getCount());
	}

	@Test
	public void completedPurchaseIsRecordedAndOwned() {
		ActivityController<JNexusInterface> game = launch();
		store.completePurchases();
		call(game, "IAP_PurchaseItem", "gold");
		assertEquals("purchaseitem(gold, true)\n", told());
		Cursor items = manager(game).purchaseDatabase.queryAllPurchasedItems();
		assertTrue(items.moveToFirst());
		assertEquals(1, items.getCount());
		// The database keys purchased items by product id in its _id column.
		assertEquals("gold", items.getString(items.getColumnIndexOrThrow("_id")));
		items.close();
		call(game, "IAP_RequestItemData", "gold,silver");
		assertEquals("updateitemstatus(gold, true, 0)\nupdateitemstatus(silver, false, 0)\nsetinitialized()\n", told());
	}

	@Test
	public void otherResponsesGrantNothing() {
		ActivityController<JNexusInterface> game = launch();
		// Response 6 grants nothing and is reported as a failed purchase.
		store.setPurchaseResponse(6);
		call(game, "IAP_PurchaseItem", "gold");
		assertEquals("purchaseitem(gold, false)\n", told());
		// A response of 0 without completePurchases leaves gold unowned too.
		store.setPurchaseResponse(0);
		call(game, "IAP_PurchaseItem", "gold");
		call(game, "IAP_RequestItemData", "gold");
		assertEquals("updateitemstatus(gold, false, 0)\nsetinitialized()\n", told());
	}

	@Test
	public void restoreRunsOnce() {
		ActivityController<JNexusInterface> first = launch();
		// The first start restores purchases and sets this flag.
		assertTrue(first.get().getPreferences(0).getBoolean("db_initialized", false));
		store.completePurchases();
		call(first, "IAP_PurchaseItem", "gold");
		assertEquals("purchaseitem(gold, true)\n", told());
		// A second start with the flag set restores nothing; clearing the flag afterwards makes
		// the third start report gold again.
		launch().get().getPreferences(0).edit().putBoolean("db_initialized", false).commit();
		assertEquals("", told());
		launch();
		assertEquals("purchaseitem(gold, true)\n", told());
	}

	@Test
	public void ownedItemsComeBackAtNextStart() throws InterruptedException {
		ActivityController<JNexusInterface> first = launch();
		store.completePurchases();
		call(first, "IAP_PurchaseItem", "gold");
		first.pause().stop().destroy();
		// A fresh BillingStandIn object is served for the second start.
		serve(new BillingStandIn());
		ActivityController<JNexusInterface> second = launch();
		long deadline = System.currentTimeMillis() + 10000;
		// Owned items fill in after launch returns, so this polls with real sleeps and idles for
		// up to ten seconds.
		while (!manager(second).ownedItems.contains("gold") && System.currentTimeMillis() < deadline) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// Discards start-up messages so only the item-data answer is checked.
		told();
		call(second, "IAP_RequestItemData", "gold");
		assertEquals("updateitemstatus(gold, true, 0)\nsetinitialized()\n", told());
	}

	@Test
	public void errorDialogs() {
		// With in-app billing unsupported, the purchase alert shows, the connection alert does
		// not, and the database is not marked as restored.
		store.setSupported("inapp", false);
		ActivityController<JNexusInterface> game = launch();
		assertTrue(dialogTitles().contains("Can't make purchases"));
		assertFalse(dialogTitles().contains("Can't connect to Play Store"));
		assertFalse(game.get().getPreferences(0).getBoolean("db_initialized", false));
		// When the billing service cannot be bound, the connection alert shows; the subscription
		// alert has shown by then too, as shown dialogs gather across launches.
		shadowOf(RuntimeEnvironment.getApplication()).declareActionUnbindable(BillingStandIn.ACTION);
		launch();
		assertTrue(dialogTitles().contains("Can't connect to Play Store"));
		assertTrue(dialogTitles().contains("Can't purchase subscriptions"));
	}
}
