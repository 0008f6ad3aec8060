package com.allatia;

/**
 * Posted by MobclixAdManager.onSuccessfulLoad: the container lays its ads out again with the new ad.
 */
final class SuccessLoadTask implements Runnable {
	final MobclixAdManager manager;
	SuccessLoadTask(MobclixAdManager manager) {
		this.manager = manager;
	}
	@Override
	public final void run() {
		manager.forceLayoutContainer();
	}
}
