/*
 * Contract for creating an EGL context from a display and a chosen config, and for destroying that
 * context later with the same display.
 */
package com.allatia;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;

public interface EGLContextFactory {

    EGLContext createContext(EGL10 egl10, EGLDisplay egldisplay, EGLConfig eglconfig);

    void destroyContext(EGL10 egl10, EGLDisplay egldisplay, EGLContext eglcontext);
}
