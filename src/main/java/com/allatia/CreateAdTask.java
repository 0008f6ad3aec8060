package com.allatia;

/**
 * Posted by MobclixAdManager.createAd: makes the ad's view on the UI thread and registers its id.
 */
final class CreateAdTask implements Runnable {
	final MobclixAdManager manager;
	final int id;
	final String format;
	CreateAdTask(MobclixAdManager manager, int id, String format) {
		this.manager = manager;
		this.id = id;
		this.format = format;
	}
	@Override
	public final void run() {
		MobclixAdManager.runCreateAd(manager, id, format);
	}
}
