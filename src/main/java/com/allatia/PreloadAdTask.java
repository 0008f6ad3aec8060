package com.allatia;

final class PreloadAdTask implements Runnable {
	MobclixManager manager;
	String[] params;
	PreloadAdTask(MobclixManager manager, String[] params) { }
	public void run() { /* SKELETON */ }
}
