package com.allatia;

import javax.microedition.khronos.opengles.GL10;

/**
 * Draws the frames of a JNexusSurfaceView; called on its RenderThread.
 */
public interface GLRenderer {

	void onSurfaceCreated(GL10 gl);

	void onSurfaceChanged(GL10 gl, int width, int height);

	void onDrawFrame(GL10 gl);
}
