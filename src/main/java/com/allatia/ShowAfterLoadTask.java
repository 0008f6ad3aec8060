package com.allatia;

/**
 * Posted by MobclixAdManager.onSuccessfulLoad when the loaded ad is the one marked showing: shows it
 * again on the UI thread.
 */
final class ShowAfterLoadTask implements Runnable {
	final MobclixAdManager manager;
	final int id;
	ShowAfterLoadTask(MobclixAdManager manager, int id) {
		this.manager = manager;
		this.id = id;
	}
	@Override
	public final void run() {
		MobclixAdManager.runShowAd(manager, id);
	}
}
