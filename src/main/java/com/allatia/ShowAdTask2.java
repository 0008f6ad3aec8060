package com.allatia;

final class ShowAdTask2 implements Runnable {
	MobclixManager manager;
	String data;
	ShowAdTask2(MobclixManager manager, String data) { }
	public void run() { /* SKELETON */ }
}
