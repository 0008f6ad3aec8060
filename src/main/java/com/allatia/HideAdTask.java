package com.allatia;

/**
 * Posted by MobclixAdManager.hideAllAds for each ad: hides it on the UI thread.
 */
final class HideAdTask implements Runnable {
	final MobclixAdManager manager;
	final int id;
	HideAdTask(MobclixAdManager manager, int id) {
		this.manager = manager;
		this.id = id;
	}
	@Override
	public final void run() {
		MobclixAdManager.runHideAd(manager, id);
	}
}
