package com.allatia;

final class HideAdTask2 implements Runnable {
	MobclixManager manager;
	HideAdTask2(MobclixManager manager) { }
	public void run() { /* SKELETON */ }
}
