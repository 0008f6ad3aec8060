package com.google.android.gles_jni;

import java.lang.reflect.Proxy;

import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.opengles.GL;
import javax.microedition.khronos.opengles.GL10;

/**
 * Stand-in for the GPU driver's EGL context (see EGLImpl): its GL accepts every GL10 call and
 * ignores it, since there is no GPU to draw with.
 */
public class EGLContextImpl extends EGLContext {
	private final GL gl = (GL) Proxy.newProxyInstance(GL10.class.getClassLoader(),
		new Class<?>[] { GL10.class }, (proxy, method, arguments) -> null);

	/** The handle is the driver's; EGL10 builds EGL_NO_CONTEXT with 0. Contexts differ by identity. */
	public EGLContextImpl(long handle) {
	}

	@Override
	public GL getGL() {
		return gl;
	}
}
