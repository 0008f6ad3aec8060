/*
 * Creates and destroys EGL window surfaces, letting the caller choose how a native window, display
 * and config become an EGLSurface.
 */
package com.allatia;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;

public interface EglWindowSurfaceFactory {
    EGLSurface createWindowSurface(EGL10 egl, EGLDisplay display, EGLConfig config, Object nativeWindow, RenderThread thread);
    void destroySurface(EGL10 egl, EGLDisplay display, EGLSurface surface);
}
