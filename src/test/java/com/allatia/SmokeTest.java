package com.allatia;

import static org.junit.Assert.assertTrue;

import com.allatia.engine.EngineLog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SmokeTest {
	@Test
	public void starts() {
		Robolectric.buildActivity(JNexusInterface.class).create().start();
		String told = EngineLog.drain();
		System.err.println(told);
		assertTrue(told, told.contains("androidsetpath("));
	}
}
