package com.allatia;

final class ShowAdTask implements Runnable {
	MobclixAdManager manager;
	int id;
	ShowAdTask(MobclixAdManager manager, int id) { }
	public void run() { /* SKELETON */ }
}
