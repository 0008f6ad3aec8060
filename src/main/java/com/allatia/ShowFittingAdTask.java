package com.allatia;

/**
 * Posted by MobclixManager for ADS_ShowAd: on the UI thread, shows at (x, y) the ad that fits a view
 * of the width and height, from data "x,y,width,height", such as "240,430,320,50" for a banner.
 */
final class ShowFittingAdTask implements Runnable {
	final MobclixManager manager;
	final String data;
	ShowFittingAdTask(MobclixManager manager, String data) {
		this.manager = manager;
		this.data = data;
	}
	@Override
	public final void run() {
		String[] values = data.split(",");
		manager.showAd(Integer.parseInt(values[0]), Integer.parseInt(values[1]),
				MobclixManager.chooseAdSize(Integer.parseInt(values[2]), Integer.parseInt(values[3])));
	}
}
