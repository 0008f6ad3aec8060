package com.allatia;

/**
 * The default config chooser: RGB 565 without alpha, with a 16-bit depth buffer when asked.
 */
class SimpleEGLConfigChooser extends ComponentSizeChooser {
	SimpleEGLConfigChooser(JNexusSurfaceView view, boolean withDepthBuffer) {
		super(view, 5, 6, 5, 0, withDepthBuffer ? 16 : 0, 0);
	}
}
