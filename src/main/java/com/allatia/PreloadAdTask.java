package com.allatia;

/**
 * Posted by MobclixManager for ADS_PreloadAd: creates, on the UI thread, the ad that fits a view of
 * params' width and height, such as {"320", "50"} for a banner.
 */
final class PreloadAdTask implements Runnable {
	final MobclixManager manager;
	final String[] params;
	PreloadAdTask(MobclixManager manager, String[] params) {
		this.manager = manager;
		this.params = params;
	}
	@Override
	public final void run() {
		manager.createAd(MobclixManager.chooseAdSize(Integer.parseInt(params[0]), Integer.parseInt(params[1])));
	}
}
