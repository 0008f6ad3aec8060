package com.allatia;

final class ShowAfterLoadTask implements Runnable {
	MobclixAdManager manager;
	int id;
	ShowAfterLoadTask(MobclixAdManager manager, int id) { }
	public void run() { /* SKELETON */ }
}
