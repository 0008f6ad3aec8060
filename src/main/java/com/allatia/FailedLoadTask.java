package com.allatia;

/**
 * Posted by MobclixAdManager.onFailedLoad for a banner: the container lays its ads out again.
 */
final class FailedLoadTask implements Runnable {
	final MobclixAdManager manager;
	FailedLoadTask(MobclixAdManager manager) {
		this.manager = manager;
	}
	@Override
	public final void run() {
		manager.forceLayoutContainer();
	}
}
