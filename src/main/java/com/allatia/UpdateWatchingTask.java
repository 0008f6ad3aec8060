package com.allatia;

/**
 * Started by MobclixAdManager.onDismissAd once the user has watched the full-screen ad: the ad,
 * marked not ready, is refreshed on the UI thread, so the next one loads and can be shown.
 */
final class UpdateWatchingTask extends Thread {
	final MobclixAdManager manager;
	final int id;
	UpdateWatchingTask(MobclixAdManager manager, int id) {
		this.manager = manager;
		this.id = id;
	}
	@Override
	public final void run() {
		manager.activity.runOnUiThread(new RefreshAdTask(manager, id));
	}
}
