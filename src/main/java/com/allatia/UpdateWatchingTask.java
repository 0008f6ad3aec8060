package com.allatia;

final class UpdateWatchingTask extends Thread {
	MobclixAdManager manager;
	int id;
	UpdateWatchingTask(MobclixAdManager manager, int id) { }
	public void run() { /* SKELETON */ }
}
