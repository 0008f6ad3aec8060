package com.allatia;

/**
 * Started by MobclixAdManager.onFailedLoad to try a full-screen ad again: the ad is refreshed on
 * the UI thread, which owns the views.
 */
final class ReloadAdTask extends Thread {
	final MobclixAdManager manager;
	final int id;
	ReloadAdTask(MobclixAdManager manager, int id) {
		this.manager = manager;
		this.id = id;
	}
	@Override
	public final void run() {
		manager.activity.runOnUiThread(new RefreshAdTask(manager, id));
	}
}
