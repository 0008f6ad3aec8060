package com.allatia;

class RenderThread extends Thread {
	boolean hasSurface;
	RenderThread(JNexusSurfaceView view, GLRenderer host) { }
	public void onResume() { /* SKELETON */ }
	public void onPause() { /* SKELETON */ }
	public void resumeRendering() { /* SKELETON */ }
	public void requestExit() { /* SKELETON */ }
	public int getRenderMode() { return 1; /* SKELETON */ }
	public void setRenderMode(int mode) { /* SKELETON */ }
	public void onWindowResize(int w, int h) { /* SKELETON */ }
	public void surfaceCreated() { /* SKELETON */ }
	public void surfaceDestroyed() { /* SKELETON */ }
}
