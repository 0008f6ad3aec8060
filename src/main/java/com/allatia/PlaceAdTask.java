package com.allatia;

/**
 * Posted by MobclixAdManager.positionAd and moveAd: places the ad's top-left corner at (x, y) on
 * the UI thread.
 */
final class PlaceAdTask implements Runnable {
	final MobclixAdManager manager;
	final int id;
	final int x;
	final int y;
	PlaceAdTask(MobclixAdManager manager, int id, int x, int y) {
		this.manager = manager;
		this.id = id;
		this.x = x;
		this.y = y;
	}
	@Override
	public final void run() {
		MobclixAdManager.runPlaceAd(manager, id, x, y);
	}
}
