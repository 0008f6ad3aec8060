/*
 * Contract for picking one EGLConfig for a display; BaseConfigChooser implements it.
 */
package com.allatia;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLDisplay;

public interface EGLConfigChooser
{
    EGLConfig chooseConfig(EGL10 egl10, EGLDisplay egldisplay);
}
