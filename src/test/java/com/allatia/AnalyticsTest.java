/*
 * Checks what the game hands the analytics SDK, read through FlurryRecorder's static list and
 * fields: logged events, a one-time device event, and the session opened at setup and closed at
 * stop.
 */
package com.allatia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest {

	@Before
	public void forgetEvents() {
		// The recorded events are static and would otherwise carry over from earlier tests.
		FlurryRecorder.events.clear();
	}

	@Test
	public void logEventReachesTheSdk() {
		JNexusInterface activity = JNexusInterfaceTest.launch();
		// The data is an event name followed by key and value pairs; an unpaired key or a trailing
		// key answers "0" and logs nothing.
		assertEquals("YES", activity.CallExtension(activity, "LogEvent", "LEVEL,score,3"));
		assertEquals(Arrays.asList("LEVEL {score=3}"), FlurryRecorder.events);
		assertEquals("0", activity.CallExtension(activity, "LogEvent", "LEVEL,score"));
		assertEquals("0", activity.CallExtension(activity, "LogEvent", "LEVEL,score,3,lives"));
		assertEquals(1, FlurryRecorder.events.size());
	}

	@Test
	public void deviceInfoIsLoggedOncePerInstall() {
		JNexusInterface activity = JNexusInterfaceTest.launch();
		activity.onSurfaceChanged(null, 480, 800);
		activity.onSurfaceChanged(null, 800, 480);
		// Two surface changes still give one device event, and it reports 800x480 even though the
		// first change was 480 by 800.
		assertEquals(1, FlurryRecorder.events.size());
		String event = FlurryRecorder.events.get(0);
		assertTrue(event, event.startsWith("DEVICE_INFO_ONCE {"));
		assertTrue(event, event.contains("Resolution=800x480"));
	}

	@Test
	public void startAndStopOpenAndCloseTheSession() {
		// The key has to be in the config before the activity is built, since the session is
		// started during setup.
		JNexusInterfaceTest.setConfig("flurry.appkey=KEY42");
		ActivityController<JNexusInterface> controller = Robolectric.buildActivity(JNexusInterface.class).setup();
		assertSame(controller.get(), FlurryRecorder.session);
		assertEquals("KEY42", FlurryRecorder.sessionKey);
		assertTrue(((FlurryManager) controller.get().flurryManager).sessionStarted);
		controller.pause().stop();
		assertNull(FlurryRecorder.session);
	}
}
