package com.allatia;

final class HideAdTask implements Runnable {
	MobclixAdManager manager;
	int id;
	HideAdTask(MobclixAdManager manager, int id) { }
	public void run() { /* SKELETON */ }
}
