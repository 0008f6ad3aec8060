package com.allatia;

/**
 * Starts the analytics session for the activity, with the app's key from the config.
 */
final class FlurryEventSender implements Runnable {
	final FlurryManager manager;
	final JNexusInterface nexus;
	FlurryEventSender(FlurryManager flurryManager, JNexusInterface jnex) {
		manager = flurryManager;
		nexus = jnex;
	}
	@Override
	public final void run() {
		com.flurry.android.f.a(nexus, nexus.readConfig("flurry.appkey"));
		manager.sessionStarted = true;
	}
}
