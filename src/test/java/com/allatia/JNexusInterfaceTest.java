/*
 * Tests the activity's general extension commands and lifecycle: what the engine is told on start,
 * pause and stop, debug popups, share, URL and mail intents, the keyboard, vibration, process end
 * and the licence-failure dialog. It also holds helpers the other test classes use: setConfig
 * writes the encoded config into the app's manifest metadata, launch builds an activity and runs
 * the main looper until idle, and clickAndIdle presses a dialog button and lets the resulting work
 * run. Debug mode and the popup flag are static on the activity, so each test clears them first.
 */
package com.allatia;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.Process;
import android.os.Vibrator;
import android.util.Base64;
import android.view.inputmethod.InputMethodManager;

import com.allatia.engine.EngineLog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowProcess;

@RunWith(RobolectricTestRunner.class)
public class JNexusInterfaceTest {

	@Before
	public void reset() {
		// Static flags survive between tests; clearing them keeps a popup or debug setting from
		// one test from changing another.
		JNexusInterface.debugMode = false;
		JNexusInterface.popupShowing = false;
		EngineLog.drain();
	}

	/** Puts text into the manifest's config, in the form that loadConfig reads. */
	static void setConfig(String text) {
		// Encodes the text as Base64 and then rotates each letter by 13 within its case: c & 31 is
		// the letter's place in the alphabet, 1 to 26, so 'A' (place 1) becomes 'N' and 'n' (place
		// 14) becomes 'a', while digits, '+', '/' and '=' are kept.
		StringBuilder r = new StringBuilder();
		for (char c : Base64.encodeToString(text.getBytes(), Base64.NO_WRAP).toCharArray()) {
			r.append(Character.isLetter(c) ? (char) ((c & 31) <= 13 ? c + 13 : c - 13) : c);
		}
		// Writes into the package info that the test environment serves, so it must come before
		// building the activity whose setup reads it.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.getInternalMutablePackageInfo("com.allatia").applicationInfo.metaData
				.putString("com.allatia.config", r.toString());
	}

	static JNexusInterface launch() {
		JNexusInterface activity = Robolectric.buildActivity(JNexusInterface.class).setup().get();
		// Runs the tasks that setup posted, such as dialogs shown after start.
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	static AlertDialog clickAndIdle(AlertDialog dialog, int button) {
		// performClick runs the button's listener, and idling then runs whatever that listener
		// posted.
		dialog.getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return dialog;
	}

	@Test
	public void lifecycleReachesTheEngine() {
		ActivityController<JNexusInterface> controller = Robolectric.buildActivity(JNexusInterface.class).setup();
		String told = EngineLog.drain();
		assertTrue(told, told.contains("androidsetpath(" + controller.get().getFilesDir().getAbsolutePath() + ")\n"));
		// The screen type must be told before setstopped(false), in that order.
		assertTrue(told, told.contains("androidsetscreentype(2)\nsetstopped(false)\n"));
		assertTrue(told, told.contains("setassetmanager(AssetManager)\n"));
		assertTrue(told, told.contains("setpaused(false)\n"));
		controller.pause().stop();
		told = EngineLog.drain();
		assertTrue(told, told.contains("setpaused(true)\n"));
		assertTrue(told, told.contains("setstopped(true)\n"));
		// paused is static on the activity, set by pause and cleared by resume.
		assertTrue(JNexusInterface.paused);
		controller.resume();
		assertFalse(JNexusInterface.paused);
		controller.pause().stop().destroy();
	}

	@Test
	public void popupShowsInDebugModeAndAgainAfterOk() {
		JNexusInterface activity = launch();
		// Outside debug mode a popup shows nothing; the text after ';' is the message.
		activity.CallExtension(activity, "ANDROID_POPUP", "x;Hidden");
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		JNexusInterface.debugMode = true;
		assertEquals("0", activity.CallExtension(activity, "ANDROID_POPUP", "x;First"));
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog first = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("First", shadowOf(first).getMessage());
		// A popup asked for while one is showing is dropped: the latest dialog stays the first
		// one.
		activity.CallExtension(activity, "ANDROID_POPUP", "x;While the first shows");
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(first, ShadowAlertDialog.getLatestAlertDialog());

		// Pressing OK clears the showing flag, so the next popup appears.
		clickAndIdle(first, DialogInterface.BUTTON_POSITIVE);
		activity.CallExtension(activity, "ANDROID_POPUP", "x;Second");
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Second", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
	}

	@Test
	public void shareUrlAndMailStartTheirIntents() {
		JNexusInterface activity = launch();
		// The data is the chooser title, subject and text, split on ';'.
		activity.CallExtension(activity, "Share", "Tell a friend;Subject;Text");
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("Tell a friend", chooser.getStringExtra(Intent.EXTRA_TITLE));
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals("Subject", share.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals("Text", share.getStringExtra(Intent.EXTRA_TEXT));

		assertEquals("OK", activity.CallExtension(activity, "OpenURL", "http://localhost/game"));
		Intent view = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("http://localhost/game", view.getDataString());

		// The mailto address, subject and body become the mail intent's extras, wrapped in a
		// chooser like Share.
		activity.CallExtension(activity, "ComposeMail", "mailto:me@localhost?subject=Hi&body=Yo");
		Intent mail = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertArrayEquals(new String[] { "me@localhost" }, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
		assertEquals("Hi", mail.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals("Yo", mail.getStringExtra(Intent.EXTRA_TEXT));
		activity.CallExtension(activity, "ComposeMail", "mailto:me@localhost?subject=Hi");
		mail = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("Hi", mail.getStringExtra(Intent.EXTRA_SUBJECT));
		// Without a body the text extra is empty rather than absent.
		assertEquals("", mail.getStringExtra(Intent.EXTRA_TEXT));
		activity.CallExtension(activity, "ComposeMail", "mailto:me@localhost");
		mail = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertArrayEquals(new String[] { "me@localhost" }, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));

		// Data without a mailto scheme answers "0" and starts no activity.
		assertEquals("0", activity.CallExtension(activity, "ComposeMail", "no scheme"));
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void gameCenterWithoutProviderAnswersZero() {
		JNexusInterface activity = launch();
		// Without a game-services provider the command answers "0".
		assertEquals("0", activity.CallExtension(activity, "GameCenter", ""));
	}

	@Test
	public void keyboardCommandsShowAndHideTheKeyboard() {
		JNexusInterface activity = launch();
		InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		assertEquals("OK", activity.CallExtension(activity, "BeginKeyboardInput", ""));
		assertTrue(shadowOf(imm).isSoftInputVisible());
		// A second begin while the keyboard is up leaves it visible.
		activity.CallExtension(activity, "BeginKeyboardInput", "");
		assertTrue(shadowOf(imm).isSoftInputVisible());
		assertEquals("OK", activity.CallExtension(activity, "EndKeyboardInput", ""));
		assertFalse(shadowOf(imm).isSoftInputVisible());
	}

	@Test
	public void vibratesOutsideDebugModeAndEnds() {
		JNexusInterface activity = launch();
		Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
		JNexusInterface.debugMode = true;
		activity.CallExtension(activity, "IPHONE_Vibration", "");
		// In debug mode vibration is skipped; otherwise it runs for 400 ms.
		assertEquals(0, shadowOf(vibrator).getMilliseconds());
		JNexusInterface.debugMode = false;
		activity.CallExtension(activity, "IPHONE_Vibration", "");
		assertEquals(400, shadowOf(vibrator).getMilliseconds());

		// NEXUS_END kills the app's own process.
		activity.CallExtension(activity, "NEXUS_END", "");
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
	}

	@Test
	public void licenceDialogBuysOrQuits() {
		JNexusInterface activity = launch();
		Bundle args = new Bundle();
		// Dialog id 2 with this type builds the licence-failure alert.
		args.putString("Dialog_type", "LicenseFailed");
		// Robolectric's showDialog(int, Bundle) asks onCreateDialog(int) alone: create it as Android does.
		AlertDialog dialog = (AlertDialog) activity.onCreateDialog(2, args);
		dialog.show();
		assertEquals("License verification failed", shadowOf(dialog).getTitle());

		// Buying opens the store page and leaves the process running; quitting kills it.
		clickAndIdle(dialog, DialogInterface.BUTTON_POSITIVE);
		Intent store = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals("market://details?id=com.allatia", store.getDataString());
		assertFalse(ShadowProcess.wasKilled(Process.myPid()));

		clickAndIdle(dialog, DialogInterface.BUTTON_NEGATIVE);
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
	}
}
