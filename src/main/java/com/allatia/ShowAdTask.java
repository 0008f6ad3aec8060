package com.allatia;

/**
 * Posted by MobclixAdManager.showAd: shows the ad on the UI thread.
 */
final class ShowAdTask implements Runnable {
	final MobclixAdManager manager;
	final int id;
	ShowAdTask(MobclixAdManager manager, int id) {
		this.manager = manager;
		this.id = id;
	}
	@Override
	public final void run() {
		MobclixAdManager.runShowAd(manager, id);
	}
}
