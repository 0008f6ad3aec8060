package com.allatia;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;
import javax.microedition.khronos.opengles.GL10;

/**
 * Draws the frames of a JNexusSurfaceView. While the view has a surface of a known size and is not
 * paused, it brings EGL up with the view's config chooser and factories and calls the host:
 * continuously in render mode 1, otherwise once per resumeRendering. The EGL surface is released
 * on pause and when the view's surface is destroyed, and EGL is torn down on exit. The state is
 * guarded by JNexusSurfaceView.accessMarker, on which the thread waits while it has nothing to do.
 * The engine swaps the buffers itself, from onDrawFrame.
 */
class RenderThread extends Thread {
	private static final AccessMarker lock = JNexusSurfaceView.accessMarker;
	boolean hasSurface;
	private final JNexusSurfaceView view;
	private final GLRenderer host;
	private boolean paused;
	private boolean exitRequested;
	private boolean exited;
	// Waiting without an EGL surface; onPause and surfaceDestroyed return once it is.
	private boolean idle;
	private boolean renderRequested;
	private boolean sizeChanged;
	private int renderMode = 1;
	private int width;
	private int height;
	private EGL10 egl;
	private EGLDisplay display;
	private EGLConfig config;
	private EGLContext context;
	private EGLSurface surface;

	RenderThread(JNexusSurfaceView view, GLRenderer host) {
		this.view = view;
		this.host = host;
	}

	@Override
	public void run() {
		try {
			render();
		} catch (InterruptedException e) {
		} finally {
			synchronized (lock) {
				if (surface != null) {
					releaseSurface();
				}
				if (context != null) {
					view.contextFactory.destroyContext(egl, display, context);
				}
				if (display != null) {
					egl.eglTerminate(display);
				}
				exited = true;
				lock.notifyAll();
			}
		}
	}

	private void render() throws InterruptedException {
		GL10 gl = null;
		while (true) {
			boolean changed;
			int w, h;
			synchronized (lock) {
				while (true) {
					if (exitRequested) {
						return;
					}
					if (surface != null && (paused || !hasSurface)) {
						releaseSurface();
					}
					if (!paused && hasSurface && width > 0 && height > 0
							&& (surface == null || renderMode == 1 || renderRequested)) {
						break;
					}
					// Only the change to idle is told: threads that woke each other here would spin.
					if (surface == null && !idle) {
						idle = true;
						lock.notifyAll();
					}
					lock.wait();
				}
				idle = false;
				renderRequested = false;
				changed = sizeChanged || surface == null;
				sizeChanged = false;
				w = width;
				h = height;
			}

			if (surface == null) {
				if (context == null) {
					egl = (EGL10) EGLContext.getEGL();
					display = egl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);
					egl.eglInitialize(display, new int[2]);
					logError("eglInitialize");
					config = view.configChooser.chooseConfig(egl, display);
					context = view.contextFactory.createContext(egl, display, config);
					logError("createContext");
				}
				surface = view.windowSurfaceFactory.createWindowSurface(egl, display, config, view.getHolder(), this);
				logError("createWindowSurface");
				if (surface == null) {
					// This surface can't be had: wait for the next one.
					synchronized (lock) {
						hasSurface = false;
					}
					continue;
				}
				egl.eglMakeCurrent(display, surface, surface, context);
				logError("eglMakeCurrent");
			}

			if (gl == null) {
				// The host learns of the context once it is current.
				gl = (GL10) context.getGL();
				host.onSurfaceCreated(gl);
			}
			if (changed) {
				host.onSurfaceChanged(gl, w, h);
			}
			host.onDrawFrame(gl);
			logError("onDrawFrame");
		}
	}

	private void releaseSurface() {
		egl.eglMakeCurrent(display, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_CONTEXT);
		logError("eglMakeCurrent");
		view.windowSurfaceFactory.destroySurface(egl, display, surface);
		logError("destroySurface");
		surface = null;
	}

	/**
	 * With debug flag 1, logs the EGL error that the step left, if any.
	 */
	private void logError(String step) {
		if ((view.debugFlags & 1) != 0) {
			int error = egl.eglGetError();
			if (error != EGL10.EGL_SUCCESS) {
				JNexusSurfaceView.log(step + ": " + JNexusSurfaceView.eglErrorName(error));
			}
		}
	}

	/**
	 * Called with the lock held: wakes the thread and waits until it is idle or has ended.
	 */
	private void awaitIdle() {
		lock.notifyAll();
		while (!idle && !exited) {
			try {
				lock.wait();
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				return;
			}
		}
	}

	public void onResume() {
		synchronized (lock) {
			paused = false;
			renderRequested = true;
			lock.notifyAll();
		}
	}

	public void onPause() {
		synchronized (lock) {
			paused = true;
			awaitIdle();
		}
	}

	public void resumeRendering() {
		synchronized (lock) {
			renderRequested = true;
			lock.notifyAll();
		}
	}

	public void requestExit() {
		synchronized (lock) {
			exitRequested = true;
			lock.notifyAll();
		}
	}

	public int getRenderMode() {
		synchronized (lock) {
			return renderMode;
		}
	}

	public void setRenderMode(int mode) {
		synchronized (lock) {
			renderMode = mode;
			lock.notifyAll();
		}
	}

	public void onWindowResize(int w, int h) {
		synchronized (lock) {
			width = w;
			height = h;
			sizeChanged = true;
			renderRequested = true;
			lock.notifyAll();
		}
	}

	public void surfaceCreated() {
		synchronized (lock) {
			hasSurface = true;
			lock.notifyAll();
		}
	}

	public void surfaceDestroyed() {
		synchronized (lock) {
			hasSurface = false;
			awaitIdle();
		}
	}
}
