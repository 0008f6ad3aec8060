package com.allatia;

final class PositionAdTask implements Runnable {
	MobclixAdManager manager;
	int id;
	int x;
	int y;
	PositionAdTask(MobclixAdManager manager, int id, int x, int y) { }
	public void run() { /* SKELETON */ }
}
