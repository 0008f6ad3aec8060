package com.allatia;

final class FailedLoadTask implements Runnable {
	MobclixAdManager manager;
	FailedLoadTask(MobclixAdManager manager) { }
	public void run() { /* SKELETON */ }
}
