/*
 * Checks when the rating prompt appears across repeated launches, which are counted in shared
 * preferences, and what each of its buttons does to later launches.
 */
package com.allatia;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AppRaterTest {

	/**
	 * Gathers every shown alert titled "Rate this game"; shown dialogs pile up over a test's
	 * launches, so the count grows by one for each prompt.
	 */
	static List<AlertDialog> prompts() {
		List<AlertDialog> prompts = new ArrayList<AlertDialog>();
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			if (dialog instanceof AlertDialog && "Rate this game".equals(shadowOf((AlertDialog) dialog).getTitle())) {
				prompts.add((AlertDialog) dialog);
			}
		}
		return prompts;
	}

	@Test
	public void asksOnceLaunchesAndDaysAreReached() {
		// Prompt after 3 days and 2 launches; the test expects both limits to be met before
		// asking.
		JNexusInterfaceTest.setConfig("flurry.appkey=KEY42;apprater.enabled=true;apprater.daysuntilprompt=3;apprater.launchesuntilprompt=2");
		JNexusInterfaceTest.launch();
		JNexusInterfaceTest.launch();
		assertEquals(0, prompts().size());

		// Moves the stored first-launch time four days back, so the third launch meets both
		// limits.
		RuntimeEnvironment.getApplication().getSharedPreferences("apprater", 0).edit()
				.putLong("date_firstlaunch", System.currentTimeMillis() - 4 * 24 * 60 * 60 * 1000L).commit();
		JNexusInterfaceTest.launch();
		assertEquals(1, prompts().size());
		// The neutral button defers: the very next launch asks again.
		JNexusInterfaceTest.clickAndIdle(prompts().get(0), DialogInterface.BUTTON_NEUTRAL);

		JNexusInterfaceTest.launch();
		assertEquals(2, prompts().size());
		// The negative button stops the asking, so the count stays at two on the next launch.
		JNexusInterfaceTest.clickAndIdle(prompts().get(1), DialogInterface.BUTTON_NEGATIVE);
		JNexusInterfaceTest.launch();
		assertEquals(2, prompts().size());
	}

	@Test
	public void shippedConfigAsksOnTheThirdLaunchAndKeysTheSession() {
		// No config is set here, so the manifest's own settings apply and the third launch asks.
		JNexusInterfaceTest.launch();
		JNexusInterfaceTest.launch();
		assertEquals(0, prompts().size());
		JNexusInterfaceTest.launch();
		assertEquals(1, prompts().size());
		assertEquals("PLACEHOLDER_APP_KEY", FlurryRecorder.sessionKey);
	}

	@Test
	public void rateOpensTheStorePageAndStopsAsking() {
		JNexusInterfaceTest.setConfig("flurry.appkey=KEY42;apprater.enabled=true;apprater.daysuntilprompt=0;apprater.launchesuntilprompt=1");
		JNexusInterface activity = JNexusInterfaceTest.launch();
		// Rating opens the game's store page and, like declining, stops later prompts.
		JNexusInterfaceTest.clickAndIdle(prompts().get(0), DialogInterface.BUTTON_POSITIVE);
		Intent store = shadowOf(activity).getNextStartedActivity();
		assertEquals("market://details?id=com.allatia", store.getDataString());
		JNexusInterfaceTest.launch();
		assertEquals(1, prompts().size());
	}

	@Test
	public void disabledNeverAsks() {
		// "no" turns the prompt off, even though both limits are already met on the first launch.
		JNexusInterfaceTest.setConfig("flurry.appkey=KEY42;apprater.enabled=no;apprater.daysuntilprompt=0;apprater.launchesuntilprompt=1");
		JNexusInterfaceTest.launch();
		assertEquals(0, prompts().size());
	}
}
