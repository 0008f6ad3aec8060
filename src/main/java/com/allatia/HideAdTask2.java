package com.allatia;

/**
 * Posted by MobclixManager for ADS_HideAd: fades out its banner and rectangle on the UI thread.
 */
final class HideAdTask2 implements Runnable {
	final MobclixManager manager;
	HideAdTask2(MobclixManager manager) {
		this.manager = manager;
	}
	@Override
	public final void run() {
		manager.hideAd();
	}
}
