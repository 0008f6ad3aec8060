/*
 * Drives the game's ad extension calls through the activity's CallExtension entry point and checks
 * the answers, the ad views' visibility and layout, full-screen dialogs and the ad SDK's request
 * count. Each test starts from a freshly set-up activity on an 800 by 480 dp screen, with the
 * SDK's static stock flag and counter reset first. Every call is followed by a simulated second of
 * main-looper time, so posted and delayed work has run before the assertions. Two command families
 * are covered: the index-based ADS_ commands kept by the ad manager, and the area-based
 * ADS_ShowAd, ADS_PreloadAd and ADS_HideAd commands kept by the separate manager.
 */
package com.allatia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;

import com.allatia.engine.EngineLog;
import com.mobclix.android.sdk.Mobclix;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {
	private ActivityController<JNexusInterface> controller;
	private JNexusInterface nexus;

	@Before
	public void launch() {
		// A fixed landscape screen size makes the pixel positions asserted below predictable.
		RuntimeEnvironment.setQualifiers("w800dp-h480dp");
		// These SDK statics outlive one test, so each test resets them: ads are in stock and no
		// request has been counted yet.
		Mobclix.adsInStock = true;
		Mobclix.requests = 0;
		controller = Robolectric.buildActivity(JNexusInterface.class).setup();
		nexus = controller.get();
		idle();
		// Discards the engine messages produced during launch, so later drains hold only what a
		// test caused.
		EngineLog.drain();
	}

	/**
	 * Advances the main looper clock by one second, running every task posted or delayed into that
	 * window.
	 */
	private static void idle() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	private String call(String name, String data) {
		String answer = nexus.CallExtension(nexus, name, data);
		idle();
		return answer;
	}

	/**
	 * Polls the condition for up to ten seconds of wall-clock time, idling the looper between
	 * checks; the final assertion makes a timeout fail the test rather than fall through.
	 */
	private static void until(BooleanSupplier done) {
		long deadline = System.currentTimeMillis() + 10000;
		while (!done.getAsBoolean() && System.currentTimeMillis() < deadline) {
			idle();
		}
		assertTrue(done.getAsBoolean());
	}

	private View adView(int id) {
		// Ad views are kept by the index that ADS_REQUEST_AD answered, so 1 is the first size
		// requested.
		return (View) ((MobclixAdManager) nexus.adManager).adViews.get(id);
	}

	@Test
	public void bannerIsShownPlacedAndDismissed() {
		// Repeating a size gives back its existing index, while a new size gets the next one.
		assertEquals("1", call("ADS_REQUEST_AD", "320x50"));
		assertEquals("1", call("ADS_REQUEST_AD", "320x50"));
		assertEquals("2", call("ADS_REQUEST_AD", "300x250"));
		assertEquals("OK", call("ADS_IS_AD_READY", "1"));
		View banner = adView(1);
		assertEquals(View.INVISIBLE, banner.getVisibility());
		assertEquals("NO", call("ADS_IS_ADVIEW_ANIMATING", "1"));
		assertEquals("OK", call("ADS_SHOW_AD", "1"));
		assertEquals("OK", call("ADS_SHOW_AD", "2"));
		assertEquals("YES", call("ADS_IS_ADVIEW_ANIMATING", "1"));
		assertEquals(320, banner.getWidth());
		call("ADS_SET_AD_POSITION", "1,BOTTOM_CENTER");
		// BOTTOM_CENTER centres horizontally: (800 - 320) / 2 = 240, and the top is the root
		// height less the 50-pixel banner height.
		assertEquals(240, banner.getLeft());
		assertEquals(nexus.rootLayout.getHeight() - 50, banner.getTop());
		// A pair of coordinates is taken as the banner's centre: 400 - 320/2 = 240 and 240 - 50/2
		// = 215.
		call("ADS_SET_AD_POSITION", "1,400,240");
		assertEquals(240, banner.getLeft());
		assertEquals(215, banner.getTop());
		// Dismiss takes no index and hides both shown ads, as the checks on both views below
		// expect.
		assertEquals("OK", call("ADS_DISMISS_AD", ""));
		assertEquals(View.INVISIBLE, banner.getVisibility());
		assertEquals(View.INVISIBLE, adView(2).getVisibility());
		assertEquals("NO", call("ADS_IS_ADVIEW_ANIMATING", "1"));
	}

	@Test
	public void fullscreenAdShowsAndLoadsAgainAfterClosingAndAfterBackground() {
		assertEquals("1", call("ADS_REQUEST_AD", "fullscreen"));
		// Size names are matched without regard to case, so both spellings share index 1.
		assertEquals("1", call("ADS_REQUEST_AD", "FULLSCREEN"));
		assertEquals("YES", call("ADS_IS_AD_FULLSCREEN", "1"));
		assertEquals("OK", call("ADS_IS_AD_READY", "1"));
		assertEquals("NO", call("ADS_USER_DISPLAYING_FULLSCREEN", ""));
		call("ADS_SHOW_AD", "1");
		assertEquals("YES", call("ADS_USER_DISPLAYING_FULLSCREEN", ""));
		// After being shown, the full-screen ad is not ready again until a reload finishes.
		assertEquals("NO", call("ADS_IS_AD_READY", "1"));
		Dialog player = ShadowDialog.getLatestDialog();
		assertTrue(player.isShowing());
		player.cancel();
		idle();
		assertEquals("NO", call("ADS_USER_DISPLAYING_FULLSCREEN", ""));
		until(() -> "OK".equals(call("ADS_IS_AD_READY", "1")));
		// One request for the first load and one for the reload after closing.
		assertEquals(2, Mobclix.requests);

		// Going to the background and back must still leave closing a shown ad able to start a
		// third load.
		controller.pause().stop().restart().resume();
		call("ADS_SHOW_AD", "1");
		ShadowDialog.getLatestDialog().cancel();
		idle();
		until(() -> "OK".equals(call("ADS_IS_AD_READY", "1")));
		assertEquals(3, Mobclix.requests);
	}

	@Test
	public void nonNumericIndexGivesNoAnswer() {
		// A non-numeric index answers "0" to the YES/NO queries but "NO" to readiness, as does an
		// index never requested.
		assertEquals("0", call("ADS_IS_AD_FULLSCREEN", "one"));
		assertEquals("0", call("ADS_IS_ADVIEW_ANIMATING", "one"));
		assertEquals("NO", call("ADS_IS_AD_READY", "one"));
		assertEquals("NO", call("ADS_IS_AD_READY", "7"));
	}

	@Test
	public void fullscreenReloadStopsAfterSixFailures() throws Exception {
		// With nothing in stock each load fails; the test expects the first request plus six
		// retries, 7 in all, and no further requests across more idle time.
		Mobclix.adsInStock = false;
		call("ADS_REQUEST_AD", "FULLSCREEN");
		until(() -> Mobclix.requests == 7);
		for (int i = 0; i < 5; i++) {
			Thread.sleep(50);
			idle();
		}
		assertEquals(7, Mobclix.requests);
		assertEquals("NO", call("ADS_IS_AD_READY", "1"));
	}

	@Test
	public void mobclixManagerFallsBackToARectangleWhenNothingIsLoaded() {
		MobclixManager manager = (MobclixManager) nexus.mobclixManager;
		// Nothing was preloaded, so showing a screen-sized area puts the rectangle ad into the
		// root layout.
		call("ADS_ShowAd", "0,0,800,480");
		assertEquals(nexus.rootLayout, manager.rectangleAd.getParent());
	}

	@Test
	public void mobclixManagerPreloadsShowsAndHides() {
		MobclixManager manager = (MobclixManager) nexus.mobclixManager;
		assertEquals("0", call("ADS_PreloadAd", "320,50"));
		View banner = manager.bannerAd;
		assertEquals(nexus.rootLayout, banner.getParent());
		assertEquals(View.INVISIBLE, banner.getVisibility());
		call("ADS_ShowAd", "240,300,320,50");
		assertEquals(View.VISIBLE, banner.getVisibility());
		assertEquals(240, banner.getLeft());
		assertEquals(300, banner.getTop());
		call("ADS_HideAd", "");
		assertEquals(View.INVISIBLE, banner.getVisibility());
		call("ADS_PreloadAd", "480,320");
		call("ADS_ShowAd", "0,0,800,480");
		assertEquals(View.VISIBLE, manager.rectangleAd.getVisibility());
		// The 300 by 250 rectangle is centred: (800 - 300) / 2 = 250 across, and half the root
		// height less 125 down.
		assertEquals(250, manager.rectangleAd.getLeft());
		assertEquals(nexus.rootLayout.getHeight() / 2 - 125, manager.rectangleAd.getTop());
		// A second screen-sized show opens a dialog; dismissing it must tell the engine
		// fullscreenadclosed() and leave a new full-screen ad loaded.
		call("ADS_ShowAd", "0,0,800,480");
		ShadowDialog.getLatestDialog().dismiss();
		idle();
		assertEquals("fullscreenadclosed()\n", EngineLog.drain());
		assertEquals(5, Mobclix.requests);
		assertTrue(manager.fullscreenAd.hasAd());
	}
}
