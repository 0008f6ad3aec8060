package com.allatia;

class SimpleEGLConfigChooser extends ComponentSizeChooser {
	SimpleEGLConfigChooser(JNexusSurfaceView view, boolean withDepthBuffer) { super(view, 5, 6, 5, 0, 0, 0); /* SKELETON */ }
}
