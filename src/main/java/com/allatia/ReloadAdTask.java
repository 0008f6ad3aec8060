package com.allatia;

final class ReloadAdTask extends Thread {
	MobclixAdManager manager;
	int id;
	ReloadAdTask(MobclixAdManager manager, int id) { }
	public void run() { /* SKELETON */ }
}
