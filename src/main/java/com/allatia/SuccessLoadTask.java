package com.allatia;

final class SuccessLoadTask implements Runnable {
	MobclixAdManager manager;
	SuccessLoadTask(MobclixAdManager manager) { }
	public void run() { /* SKELETON */ }
}
