package com.allatia;

final class MoveAdTask implements Runnable {
	MobclixAdManager manager;
	int id;
	int x;
	int y;
	MoveAdTask(MobclixAdManager manager, int id, int x, int y) { }
	public void run() { /* SKELETON */ }
}
