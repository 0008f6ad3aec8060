package com.allatia;

final class CreateAdTask implements Runnable {
	MobclixAdManager manager;
	int id;
	String format;
	CreateAdTask(MobclixAdManager manager, int id, String format) { }
	public void run() { /* SKELETON */ }
}
