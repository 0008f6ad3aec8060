package com.allatia;

/**
 * Posted by MobclixManager for ADS_HideAd: fades out its banner and rectangle on the UI thread.
 */
final class FadeOutAdsTask implements Runnable {
	final MobclixManager manager;
	FadeOutAdsTask(MobclixManager manager) {
		this.manager = manager;
	}
	@Override
	public final void run() {
		manager.hideAd();
	}
}
