package com.allatia;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;

class DefaultRenderer implements EGLContextFactory {
	DefaultRenderer(JNexusSurfaceView view, byte unused) { }
	public EGLContext createContext(EGL10 egl, EGLDisplay display, EGLConfig config) { return null; /* SKELETON */ }
	public void destroyContext(EGL10 egl, EGLDisplay display, EGLContext context) { /* SKELETON */ }
}
