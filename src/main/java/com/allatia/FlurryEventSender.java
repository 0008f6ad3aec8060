package com.allatia;

/**
 * Sets the analytics SDK up for the activity with the app's key from the config; the SDK then
 * keeps the sessions along the activity's lifecycle.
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
		new com.flurry.android.FlurryAgent.Builder().build(nexus, nexus.readConfig("flurry.appkey"));
		manager.sessionStarted = true;
	}
}
