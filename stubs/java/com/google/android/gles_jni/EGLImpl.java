/*
 * All EGL state lives in Java lists and a per-thread record, with no driver behind it. Unlike a
 * device's EGL, it never checks that a context's config fits its surfaces. A context current on
 * another thread can be made current again without EGL_BAD_ACCESS.
 */
package com.google.android.gles_jni;

import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;

/**
 * Stand-in for the GPU's EGL driver, which these machines lack; EGLContext.getEGL() builds it.
 * One display, initialised and terminated by count, with a small fixed set of window configs
 * (attribute values as a device reports them); the contexts and window surfaces that it hands
 * out are checked when used, and a native window carries one surface at a time (EGL_BAD_ALLOC
 * and an IllegalArgumentException while another holds it). Swaps are counted in {@link #swaps}
 * and wait one display refresh, as a real swap waits for vsync. The error and the current
 * display, surfaces and context are per thread, as in EGL.
 */
public class EGLImpl implements EGL10 {
	private static final int EGL_RENDERABLE_TYPE = 0x3040;
	private static final int EGL_CONTEXT_CLIENT_VERSION = 0x3098;
	private static final int[] ATTRIBUTES = { EGL_CONFIG_ID, EGL_BUFFER_SIZE, EGL_RED_SIZE,
		EGL_GREEN_SIZE, EGL_BLUE_SIZE, EGL_ALPHA_SIZE, EGL_DEPTH_SIZE, EGL_STENCIL_SIZE,
		EGL_CONFIG_CAVEAT, EGL_LEVEL, EGL_NATIVE_RENDERABLE, EGL_SAMPLE_BUFFERS, EGL_SAMPLES,
		EGL_NATIVE_VISUAL_TYPE, EGL_SURFACE_TYPE, EGL_TRANSPARENT_TYPE, EGL_RENDERABLE_TYPE };
	// Visual types are Android's pixel formats (RGBA_8888 1, RGBX_8888 2, RGB_565 4,
	// RGBA_1010102 43); all render OpenGL ES 1 and 2 (5) to windows (4).
	private static final Config[] CONFIGS = {
		new Config(1, 16, 5, 6, 5, 0, 0, 0, EGL_NONE, 0, 1, 0, 0, 4, 4, EGL_NONE, 5),
		new Config(2, 16, 5, 6, 5, 0, 16, 0, EGL_NONE, 0, 1, 0, 0, 4, 4, EGL_NONE, 5),
		new Config(3, 32, 8, 8, 8, 0, 24, 8, EGL_NONE, 0, 1, 0, 0, 2, 4, EGL_NONE, 5),
		new Config(4, 32, 8, 8, 8, 8, 24, 0, EGL_NONE, 0, 1, 0, 0, 1, 4, EGL_NONE, 5),
		new Config(5, 32, 10, 10, 10, 2, 24, 8, EGL_NONE, 0, 1, 0, 0, 43, 4, EGL_NONE, 5) };
	private static final long REFRESH_MILLIS = 16;

	private final EGLDisplay display = new EGLDisplayImpl(1);
	private final List<EGLContext> contexts = new ArrayList<>();
	private final List<Surface> surfaces = new ArrayList<>();
	private final ThreadLocal<Current> current = ThreadLocal.withInitial(Current::new);
	private int initCount;
	private long handles;
	public volatile int swaps;

	private static final class Config extends EGLConfig {
		final int[] values;

		Config(int... values) {
			this.values = values;
		}
	}

	private static final class Surface extends EGLSurface {
		final Object window;

		Surface(Object window) {
			this.window = window;
		}
	}

	private static final class Current {
		int error = EGL_SUCCESS;
		EGLDisplay display = EGL_NO_DISPLAY;
		EGLSurface draw = EGL_NO_SURFACE;
		EGLSurface read = EGL_NO_SURFACE;
		EGLContext context = EGL_NO_CONTEXT;
	}

	private boolean fail(int error) {
		current.get().error = error;
		return false;
	}

	private boolean ready(EGLDisplay display) {
		return display != this.display ? fail(EGL_BAD_DISPLAY) : initCount > 0 || fail(EGL_NOT_INITIALIZED);
	}

	private static int index(int attribute) {
		for (int i = 0; i < ATTRIBUTES.length; i++)
			if (ATTRIBUTES[i] == attribute)
				return i;
		return -1;
	}

	/** EGL's matching rules: some attributes exactly, the masks by their bits, sizes as minimums. */
	private static boolean meets(int attribute, int have, int want) {
		switch (attribute) {
		case EGL_CONFIG_ID: case EGL_CONFIG_CAVEAT: case EGL_LEVEL: case EGL_NATIVE_RENDERABLE:
		case EGL_NATIVE_VISUAL_TYPE: case EGL_TRANSPARENT_TYPE:
			return want == EGL_DONT_CARE || have == want;
		case EGL_SURFACE_TYPE: case EGL_RENDERABLE_TYPE:
			return (have & want) == want;
		default:
			return want == EGL_DONT_CARE || have >= want;
		}
	}

	@Override
	public synchronized EGLDisplay eglGetDisplay(Object nativeDisplay) {
		return display;
	}

	@Override
	public synchronized boolean eglInitialize(EGLDisplay display, int[] version) {
		if (display != this.display)
			return fail(EGL_BAD_DISPLAY);
		initCount++;
		if (version != null) {
			version[0] = 1;
			version[1] = 4;
		}
		return true;
	}

	/** The last terminate frees every context and surface, and so every window. */
	@Override
	public synchronized boolean eglTerminate(EGLDisplay display) {
		if (display != this.display)
			return fail(EGL_BAD_DISPLAY);
		if (initCount > 0 && --initCount == 0) {
			contexts.clear();
			surfaces.clear();
		}
		return true;
	}

	@Override
	public synchronized boolean eglChooseConfig(EGLDisplay display, int[] spec, EGLConfig[] configs, int size, int[] count) {
		if (!ready(display))
			return false;
		for (int i = 0; spec[i] != EGL_NONE; i += 2)
			if (index(spec[i]) < 0)
				return fail(EGL_BAD_ATTRIBUTE);
		int found = 0;
		// Matches come back in table order, whereas EGL sorts them by caveat, colour sizes, buffer
		// size and more, so the first config here may differ from a device's first.
		for (Config config : CONFIGS) {
			boolean match = true;
			for (int i = 0; spec[i] != EGL_NONE; i += 2)
				match &= meets(spec[i], config.values[index(spec[i])], spec[i + 1]);
			if (match && configs != null && found < size)
				configs[found] = config;
			if (match)
				found++;
		}
		count[0] = configs == null ? found : Math.min(found, size);
		return true;
	}

	@Override
	public synchronized boolean eglGetConfigAttrib(EGLDisplay display, EGLConfig config, int attribute, int[] value) {
		if (!ready(display))
			return false;
		if (!(config instanceof Config))
			return fail(EGL_BAD_CONFIG);
		if (index(attribute) < 0)
			return fail(EGL_BAD_ATTRIBUTE);
		value[0] = ((Config) config).values[index(attribute)];
		return true;
	}

	/** Client version 1 or 2 (EGL_CONTEXT_CLIENT_VERSION; 1 when not given), as the config renders. */
	@Override
	public synchronized EGLContext eglCreateContext(EGLDisplay display, EGLConfig config, EGLContext share, int[] attributes) {
		int version = 1;
		for (int i = 0; attributes != null && attributes[i] != EGL_NONE; i += 2)
			if (attributes[i] == EGL_CONTEXT_CLIENT_VERSION)
				version = attributes[i + 1];
		int bit = version == 1 ? 1 : version == 2 ? 4 : 0;
		if (!ready(display))
			return EGL_NO_CONTEXT;
		if (!(config instanceof Config) || (((Config) config).values[index(EGL_RENDERABLE_TYPE)] & bit) == 0) {
			fail(EGL_BAD_CONFIG);
			return EGL_NO_CONTEXT;
		}
		if (share != EGL_NO_CONTEXT && !contexts.contains(share)) {
			fail(EGL_BAD_CONTEXT);
			return EGL_NO_CONTEXT;
		}
		EGLContext context = new EGLContextImpl(++handles);
		contexts.add(context);
		return context;
	}

	@Override
	public synchronized boolean eglDestroyContext(EGLDisplay display, EGLContext context) {
		return ready(display) && (contexts.remove(context) || fail(EGL_BAD_CONTEXT));
	}

	@Override
	public synchronized EGLSurface eglCreateWindowSurface(EGLDisplay display, EGLConfig config, Object window, int[] attributes) {
		if (!ready(display))
			return EGL_NO_SURFACE;
		if (!(config instanceof Config)) {
			fail(EGL_BAD_CONFIG);
			return EGL_NO_SURFACE;
		}
		for (Surface surface : surfaces)
			if (surface.window == window) {
				fail(EGL_BAD_ALLOC);
				throw new IllegalArgumentException("eglCreateWindowSurface: the native window is in use by another surface");
			}
		Surface surface = new Surface(window);
		surfaces.add(surface);
		return surface;
	}

	@Override
	public synchronized boolean eglDestroySurface(EGLDisplay display, EGLSurface surface) {
		return ready(display) && (surfaces.remove(surface) || fail(EGL_BAD_SURFACE));
	}

	/** EGL_NO_CONTEXT with EGL_NO_SURFACE releases the thread's current context. */
	@Override
	public synchronized boolean eglMakeCurrent(EGLDisplay display, EGLSurface draw, EGLSurface read, EGLContext context) {
		if (!ready(display))
			return false;
		boolean release = context == EGL_NO_CONTEXT;
		if (release && (draw != EGL_NO_SURFACE || read != EGL_NO_SURFACE))
			return fail(EGL_BAD_MATCH);
		if (!release && !contexts.contains(context))
			return fail(EGL_BAD_CONTEXT);
		if (!release && (!surfaces.contains(draw) || !surfaces.contains(read)))
			return fail(EGL_BAD_SURFACE);
		Current current = this.current.get();
		current.display = release ? EGL_NO_DISPLAY : display;
		current.draw = draw;
		current.read = read;
		current.context = context;
		return true;
	}

	@Override
	public EGLDisplay eglGetCurrentDisplay() {
		return current.get().display;
	}

	@Override
	public EGLSurface eglGetCurrentSurface(int readdraw) {
		// Any value other than EGL_READ gives the draw surface here, where EGL reports
		// EGL_BAD_PARAMETER for a value that is neither EGL_READ nor EGL_DRAW.
		return readdraw == EGL_READ ? current.get().read : current.get().draw;
	}

	@Override
	public EGLContext eglGetCurrentContext() {
		return current.get().context;
	}

	/** The surface must be the calling thread's current one. */
	@Override
	public boolean eglSwapBuffers(EGLDisplay display, EGLSurface surface) {
		synchronized (this) {
			if (!ready(display))
				return false;
			if (!surfaces.contains(surface) || surface != current.get().draw)
				return fail(EGL_BAD_SURFACE);
			swaps++;
		}
		try {
			Thread.sleep(REFRESH_MILLIS);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		return true;
	}

	@Override
	public int eglGetError() {
		int error = current.get().error;
		current.get().error = EGL_SUCCESS;
		return error;
	}

	// Not used by the project, so not provided.

	@Override
	public boolean eglCopyBuffers(EGLDisplay display, EGLSurface surface, Object pixmap) {
		return fail(EGL_BAD_NATIVE_PIXMAP);
	}

	@Override
	public EGLSurface eglCreatePbufferSurface(EGLDisplay display, EGLConfig config, int[] attributes) {
		fail(EGL_BAD_MATCH);
		return EGL_NO_SURFACE;
	}

	@Override
	public EGLSurface eglCreatePixmapSurface(EGLDisplay display, EGLConfig config, Object pixmap, int[] attributes) {
		fail(EGL_BAD_MATCH);
		return EGL_NO_SURFACE;
	}

	@Override
	public boolean eglGetConfigs(EGLDisplay display, EGLConfig[] configs, int size, int[] count) {
		return fail(EGL_BAD_PARAMETER);
	}

	@Override
	public boolean eglQueryContext(EGLDisplay display, EGLContext context, int attribute, int[] value) {
		return fail(EGL_BAD_ATTRIBUTE);
	}

	/**
	 * A device's EGL answers EGL_VENDOR, EGL_VERSION and EGL_EXTENSIONS for an initialised
	 * display; this gives null and EGL_BAD_PARAMETER for every name.
	 */
	@Override
	public String eglQueryString(EGLDisplay display, int name) {
		fail(EGL_BAD_PARAMETER);
		return null;
	}

	/**
	 * Queries such as EGL_WIDTH and EGL_HEIGHT succeed on a device; here each one fails with
	 * EGL_BAD_ATTRIBUTE.
	 */
	@Override
	public boolean eglQuerySurface(EGLDisplay display, EGLSurface surface, int attribute, int[] value) {
		return fail(EGL_BAD_ATTRIBUTE);
	}

	/**
	 * On a device, eglReleaseThread, eglWaitGL and eglWaitNative return true in ordinary use; here
	 * all three fail with EGL_BAD_ACCESS.
	 */
	@Override
	public boolean eglReleaseThread() {
		return fail(EGL_BAD_ACCESS);
	}

	@Override
	public boolean eglWaitGL() {
		return fail(EGL_BAD_ACCESS);
	}

	@Override
	public boolean eglWaitNative(int engine, Object bindTarget) {
		return fail(EGL_BAD_ACCESS);
	}
}
