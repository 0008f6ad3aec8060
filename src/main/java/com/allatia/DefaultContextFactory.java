package com.allatia;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;

/**
 * The default EGLContextFactory: a context for the OpenGL ES client version in the view's
 * eglContextClientVersion, or EGL's default when that is 0.
 */
class DefaultContextFactory implements EGLContextFactory {
	private static final int EGL_CONTEXT_CLIENT_VERSION = 0x3098;
	final JNexusSurfaceView view;

	DefaultContextFactory(JNexusSurfaceView view) {
		this.view = view;
	}

	public EGLContext createContext(EGL10 egl, EGLDisplay display, EGLConfig config) {
		int[] attributes = { EGL_CONTEXT_CLIENT_VERSION, view.eglContextClientVersion, EGL10.EGL_NONE };
		return egl.eglCreateContext(display, config, EGL10.EGL_NO_CONTEXT,
			view.eglContextClientVersion != 0 ? attributes : null);
	}

	public void destroyContext(EGL10 egl, EGLDisplay display, EGLContext context) {
		egl.eglDestroyContext(display, context);
	}
}
