package com.allatia;

/**
 * Posted to the UI thread, which owns the views, by ReloadAdTask and UpdateWatchingTask: refreshes
 * the ad.
 */
final class RefreshAdTask implements Runnable {
	final MobclixAdManager manager;
	final int id;
	RefreshAdTask(MobclixAdManager manager, int id) {
		this.manager = manager;
		this.id = id;
	}
	@Override
	public final void run() {
		MobclixAdManager.runRefreshAd(manager, id);
	}
}
