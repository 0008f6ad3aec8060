/*
 * Selects an EGL config by requested colour, depth and stencil sizes. The constructor passes an
 * attribute list to BaseConfigChooser and keeps the sizes. selectConfig drops configs below the
 * minimum depth and stencil and scores the rest on their colour sizes, logging each new pick. A
 * null result lets the base class throw.
 */
package com.allatia;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLDisplay;

class ComponentSizeChooser extends BaseConfigChooser {
	protected int redSize;
	protected int greenSize;
	protected int blueSize;
	protected int alphaSize;
	protected int depthSize;
	protected int stencilSize;
	/**
	 * One-element scratch buffer reused by every attribute query.
	 */
	private int[] value;


	public ComponentSizeChooser(JNexusSurfaceView jv, int redSize, int greenSize, int blueSize,
	                            int alphaSize, int depthSize, int stencilSize) {
		// EGL_CONFIG_CAVEAT paired with EGL_NONE asks for configs with no caveat; the final
		// EGL_NONE ends the list and is the entry the ES 2 rewrite replaces.
		super(jv, new int[] { EGL10.EGL_RED_SIZE, redSize, EGL10.EGL_GREEN_SIZE, greenSize,
			EGL10.EGL_BLUE_SIZE, blueSize, EGL10.EGL_ALPHA_SIZE, alphaSize, EGL10.EGL_DEPTH_SIZE,
			depthSize, EGL10.EGL_STENCIL_SIZE, stencilSize, EGL10.EGL_CONFIG_CAVEAT,
			EGL10.EGL_NONE, EGL10.EGL_NONE });
		value = new int[1];
		this.redSize = redSize;
		this.greenSize = greenSize;
		this.blueSize = blueSize;
		this.alphaSize = alphaSize;
		this.depthSize = depthSize;
		this.stencilSize = stencilSize;
	}

	/**
	 * Returns 0 when the query fails, so a failed depth or stencil read passes only a minimum of
	 * 0. defaultValue is ignored.
	 */
	private int getConfigAttrib(EGL10 egl10, EGLDisplay egldisplay, EGLConfig eglconfig, int attribute,
	                              int defaultValue) {
		return egl10
			.eglGetConfigAttrib(egldisplay, eglconfig, attribute, this.value) ? this.value[0] : 0;
	}

	@Override
	public final EGLConfig selectConfig(EGL10 egl, EGLDisplay display, EGLConfig configs[]) {
		EGLConfig config = null;
		// Scores are 10 for 8-bit RGBA, 9 for 8-bit RGB with the requested alpha, 5 for an exact
		// match of all four requested sizes, and 1 for RGB 5-6-5 with no alpha. A check replaces
		// the pick only on a strictly higher score, so among equal scores the earliest config in
		// the array wins.
		int maxScore = 0;
		for (EGLConfig currentConfig : configs) {
			int d = getConfigAttrib(egl, display, currentConfig, EGL10.EGL_DEPTH_SIZE, 0);
			int s = getConfigAttrib(egl, display, currentConfig, EGL10.EGL_STENCIL_SIZE, 0);
			// Configs below the requested depth or stencil are skipped entirely, so if none
			// qualifies the method returns null.
			if ((d >= depthSize) && (s >= stencilSize)) {
				int r = getConfigAttrib(egl, display, currentConfig, EGL10.EGL_RED_SIZE, 0);
				int g = getConfigAttrib(egl, display, currentConfig, EGL10.EGL_GREEN_SIZE, 0);
				int b = getConfigAttrib(egl, display, currentConfig, EGL10.EGL_BLUE_SIZE, 0);
				int a = getConfigAttrib(egl, display, currentConfig, EGL10.EGL_ALPHA_SIZE, 0);
				//GLDebug stuff
				int ConfigID = getConfigAttrib(egl, display, currentConfig, EGL10.EGL_CONFIG_ID, 0);
				int BufferSize = getConfigAttrib(egl, display, currentConfig,
					EGL10.EGL_BUFFER_SIZE, 0);
				int ConfigCaveat = getConfigAttrib(egl, display, currentConfig,
					EGL10.EGL_CONFIG_CAVEAT, 0);
				int Level = getConfigAttrib(egl, display, currentConfig, EGL10.EGL_LEVEL, 0);
				int NativeRenderable = getConfigAttrib(egl, display, currentConfig,
					EGL10.EGL_NATIVE_RENDERABLE, 0);
				int SampleBuffers = getConfigAttrib(egl, display, currentConfig,
					EGL10.EGL_SAMPLE_BUFFERS, 0);
				int Samples = getConfigAttrib(egl, display, currentConfig, EGL10.EGL_SAMPLES, 0);
				int NativeVisualType = getConfigAttrib(egl, display, currentConfig,
					EGL10.EGL_NATIVE_VISUAL_TYPE, 0);
				int SurfaceType = getConfigAttrib(egl, display, currentConfig,
					EGL10.EGL_SURFACE_TYPE, 0);
				int TransparentType = getConfigAttrib(egl, display, currentConfig,
					EGL10.EGL_TRANSPARENT_TYPE, 0);

				StringBuilder sb = new StringBuilder();
				sb.append("\nEGL_CONFIG_ID " + ConfigID);
				sb.append("\nEGL_BUFFER_SIZE " + BufferSize);
				sb.append("\nEGL_CONFIG_CAVEAT " + ConfigCaveat);
				sb.append("\nEGL_LEVEL " + Level);
				sb.append("\nEGL_NATIVE_RENDERABLE " + NativeRenderable);
				sb.append("\nEGL_SAMPLE_BUFFERS " + SampleBuffers);
				sb.append("\nEGL_SAMPLES " + Samples);
				sb.append("\nEGL_NATIVE_VISUAL_TYPE " + NativeVisualType);
				sb.append("\nEGL_SURFACE_TYPE " + SurfaceType);
				sb.append("\nEGL_TRANSPARENT_TYPE " + TransparentType);

				if ((r == 8) && (g == 8) && (b == 8) && (a == 8) && (maxScore < 10)) {
					maxScore = 10;
					config = currentConfig;
					// r, g and b are concatenated as strings, so 8-bit colour logs as RGB=888.
					JNexusSurfaceView.log(" RGB=" + r + g + b + " A=" + a + " D=" + d + " S="
						+ s + " ConfigID=" + ConfigID);
					JNexusSurfaceView.log(sb.toString());
				}
				if ((r == 8) && (g == 8) && (b == 8) && (a == alphaSize) && (maxScore < 9)) {
					maxScore = 9;
					config = currentConfig;
					JNexusSurfaceView.log(" RGB=" + r + g + b + " A=" + a + " D=" + d + " S="
						+ s + " ConfigID=" + ConfigID);
					JNexusSurfaceView.log(sb.toString());
				}
				// Checks run in the order 10, 9, 1, 5 within one config: with requests 5,6,5,0, a
				// 5-6-5 config first scores 1 here, then 5 at the next check.
				if ((r == 5) && (g == 6) && (b == 5) && (a == 0) && (maxScore <= 0)) {
					maxScore = 1;
					config = currentConfig;
					JNexusSurfaceView.log(" RGB=" + r + g + b + " A=" + a + " D=" + d + " S="
						+ s + " ConfigID=" + ConfigID);
					JNexusSurfaceView.log(sb.toString());
				}
				if ((r == redSize) && (g == greenSize) && (b == blueSize) && (a == alphaSize)
					&& (maxScore < 5)) {
					maxScore = 5;
					config = currentConfig;
					JNexusSurfaceView.log(" RGB=" + r + g + b + " A=" + a + " D=" + d + " S="
						+ s + " ConfigID=" + ConfigID);
					JNexusSurfaceView.log(sb.toString());
				}
			}
		}
		return config;
	}
}
