/*
 * Builds an EGL attribute list and picks one frame-buffer config from it. The constructor rewrites
 * the list when the view asks for an ES 2 context. chooseConfig queries EGL twice, first for the
 * match count and then for the configs themselves, and hands those configs to the subclass's
 * selectConfig. An EGL failure, zero matches or a null pick each throws IllegalArgumentException.
 */
package com.allatia;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLDisplay;

abstract class BaseConfigChooser implements EGLConfigChooser {
	protected int[] configSpec;
	final JNexusSurfaceView view;
	
	public BaseConfigChooser(JNexusSurfaceView jv, int[] configSpec) {
		view = jv;
		
		if (view.eglContextClientVersion == 2) {
			// alter config spec so that an OpenGL ES 2.0 renderable config is requested
			int len = configSpec.length;
			// The list must end in a single EGL_NONE: a 15-entry list becomes 17 entries, with
			// entries 0–13 copied and entries 14–16 holding the new pair and the terminator.
			int[] newat = new int[len + 2]; // new list has two extra elements
			System.arraycopy(configSpec, 0, newat, 0, len - 1); // copy elements up to, but not including last one
			newat[len - 1] = EGL10.EGL_RENDERABLE_TYPE; // overwrite terminator with EGL_RENDERABLE_TYPE
			newat[len] = 4;	// EGL_OPENGL_ES2_BIT
			newat[len + 1] = EGL10.EGL_NONE;
			configSpec = newat;						    
		}
		
		this.configSpec = configSpec;
	}

	@Override
	public final EGLConfig chooseConfig(EGL10 egl, EGLDisplay display) {
		int[] num_config = new int[1];
		// With a null array and size 0, EGL fills in only the match count.
		if (!egl.eglChooseConfig(display, configSpec, null, 0, num_config)) {
			throw new IllegalArgumentException("eglChooseConfig failed");
		}

		int numConfigs = num_config[0];

		if (numConfigs <= 0) {
			throw new IllegalArgumentException("No configs match configSpec");
		}

		EGLConfig[] configs = new EGLConfig[numConfigs];
		if (!egl.eglChooseConfig(display, configSpec, configs, numConfigs, num_config)) {
			throw new IllegalArgumentException("eglChooseConfig#2 failed");
		}

		EGLConfig config = selectConfig(egl, display, configs);
		if (config == null) {
			throw new IllegalArgumentException("No config chosen");
		}
		return config;
	}

	abstract EGLConfig selectConfig(EGL10 egl, EGLDisplay display, EGLConfig[] configs);
}
