/*
 * Drives JNexusSurfaceView's render thread, EGL config choice, window surface creation and input
 * handling, checking the engine calls they produce through EngineLog and the EGL object's swap
 * count. Surface callbacks are invoked by hand. Because rendering runs on its own thread, await
 * polls the log in real time and keeps unmatched output in a buffer for the next wait. After each
 * test the activity is destroyed and the render thread must end within ten seconds.
 */
package com.allatia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.view.KeyEvent;
import android.view.MotionEvent;

import com.allatia.engine.EngineLog;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class RenderTest {
	/**
	 * Log output drained so far and not yet matched by await.
	 */
	private final StringBuilder told = new StringBuilder();
	private final EGL10 egl = (EGL10) EGLContext.getEGL();
	private final EGLDisplay display = egl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);
	private ActivityController<JNexusInterface> controller;
	private JNexusSurfaceView view;

	@Before
	public void launch() {
		controller = Robolectric.buildActivity(JNexusInterface.class).setup();
		view = controller.get().surfaceView;
		EngineLog.drain();
	}

	@After
	public void end() throws Exception {
		controller.pause().stop().destroy();
		// Destroying the activity must stop the render thread; the join bounds the wait.
		view.renderThread.join(10000);
		assertFalse(view.renderThread.isAlive());
	}

	private void await(String lines) throws Exception {
		long deadline = System.currentTimeMillis() + 10000;
		// Draining empties the log, so output is appended here; the loop fails once ten seconds
		// pass without the lines appearing in that order.
		while (told.append(EngineLog.drain()).indexOf(lines) < 0) {
			assertTrue("no " + lines + " in " + told, System.currentTimeMillis() < deadline);
			Thread.sleep(5);
		}
		// Drops everything through the match, so a later await only matches newer output.
		told.delete(0, told.indexOf(lines) + lines.length());
	}

	private int swaps() throws Exception {
		// Reads the buffer-swap count from a public field "swaps" on the EGL object, by reflection
		// since EGL10 declares no such field.
		return egl.getClass().getField("swaps").getInt(egl);
	}

	private void showSurface(int width, int height) {
		view.surfaceCreated(view.getHolder());
		// Width and height become the size the engine is given at init or on a change.
		view.surfaceChanged(view.getHolder(), 1, width, height);
	}

	@Test
	public void rendersThroughTheLifecycle() throws Exception {
		showSurface(800, 480);
		await("androidinit(800, 480)\n");
		int swaps = swaps();
		// Two loop passes must have swapped buffers at least once more.
		await("androidnativeloop()\nandroidnativeloop()\n");
		assertTrue(swaps() > swaps);

		controller.pause();
		swaps = swaps();
		// Clears the buffer and the log so the 100 ms check below sees only output from while
		// paused.
		told.setLength(0);
		EngineLog.drain();
		Thread.sleep(100);
		assertFalse(EngineLog.drain().contains("androidnativeloop"));
		assertEquals(swaps, swaps());

		controller.resume();
		await("androidnativeloop()\n");
		view.surfaceChanged(view.getHolder(), 1, 480, 800);
		// A size change reaches the engine before the next loop pass.
		await("androidsurfacechanged(480, 800)\nandroidnativeloop()\n");
		assertTrue(swaps() > swaps);

		view.surfaceDestroyed(view.getHolder());
		// Once the surface is destroyed, a new window surface on the same holder can be created
		// and destroyed.
		assertTrue(egl.eglInitialize(display, null));
		EGLSurface surface = egl.eglCreateWindowSurface(display, view.configChooser.chooseConfig(egl, display), view.getHolder(), null);
		assertTrue(egl.eglDestroySurface(display, surface));
		egl.eglTerminate(display);
	}

	private int chosen(ComponentSizeChooser chooser) {
		int[] id = new int[1];
		egl.eglGetConfigAttrib(display, chooser.chooseConfig(egl, display), EGL10.EGL_CONFIG_ID, id);
		return id[0];
	}

	@Test
	public void choosesAmongConfigs() {
		egl.eglInitialize(display, null);
		// The view's own chooser picks config id 4; the other component sizes pick 3 or 5.
		assertEquals(4, chosen((ComponentSizeChooser) view.configChooser));
		assertEquals(3, chosen(new ComponentSizeChooser(view, 5, 6, 5, 0, 0, 8)));
		assertEquals(5, chosen(new ComponentSizeChooser(view, 10, 10, 10, 2, 0, 8)));
		try {
			// Sizes no config can meet raise IllegalArgumentException; finally terminates the
			// display either way.
			chosen(new ComponentSizeChooser(view, 9, 9, 9, 0, 0, 0));
			fail();
		} catch (IllegalArgumentException e) {
			assertEquals("No config chosen", e.getMessage());
		} finally {
			egl.eglTerminate(display);
		}
	}

	@Test
	public void windowSurfaceWaitsForTheWindow() throws Exception {
		egl.eglInitialize(display, null);
		EGLConfig config = view.configChooser.chooseConfig(egl, display);
		Object window = new Object();
		// Holds a surface on the window, so the factory's first attempt finds it taken and answers
		// null.
		EGLSurface held = egl.eglCreateWindowSurface(display, config, window, null);
		WindowSurfaceFactory factory = new WindowSurfaceFactory();
		assertNull(factory.createWindowSurface(egl, display, config, window, view.renderThread));

		// Destroys the held surface through the same factory after 100 ms, so the second attempt,
		// which waits, then gets a surface.
		Thread release = new Thread(() -> {
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
			}
			factory.destroySurface(egl, display, held);
		});
		release.start();
		EGLSurface surface = factory.createWindowSurface(egl, display, config, window, view.renderThread);
		assertNotNull(surface);
		assertTrue(egl.eglDestroySurface(display, surface));
		egl.eglTerminate(display);
	}

	private String touch(int action, float... xy) {
		int count = xy.length / 2;
		MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
		for (int i = 0; i < count; i++) {
			properties[i] = new MotionEvent.PointerProperties();
			// Pointer ids 3, 7 and 11 differ from pointer indexes, so the assertions show the
			// engine gets ids.
			properties[i].id = 3 + 4 * i;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = xy[2 * i];
			coords[i].y = xy[2 * i + 1];
		}
		// Zero down and event times, the given action and pointers, and an x and y precision of 1.
		view.onTouchEvent(MotionEvent.obtain(0, 0, action, count, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0));
		return EngineLog.drain();
	}

	@Test
	public void inputReachesTheEngine() throws Exception {
		// Pointer index 1 placed in the action's index bits, marking the second pointer as the one
		// going down or up.
		int second = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
		// Each engine line is x, y, a type (0 down, 1 up, 2 move) and the pointer id; down and up
		// report only the acting pointer, while move reports each pointer.
		assertEquals("androidmouseinput(10, 20.5, 0, 3)\n", touch(MotionEvent.ACTION_DOWN, 10, 20.5f));
		assertEquals("androidmouseinput(30, 40, 0, 7)\n", touch(MotionEvent.ACTION_POINTER_DOWN | second, 10, 20.5f, 30, 40));
		assertEquals("androidmouseinput(11, 21, 2, 3)\nandroidmouseinput(31, 41, 2, 7)\n", touch(MotionEvent.ACTION_MOVE, 11, 21, 31, 41));
		assertEquals("androidmouseinput(31, 41, 1, 7)\n", touch(MotionEvent.ACTION_POINTER_UP | second, 11, 21, 31, 41));

		showSurface(800, 480);
		await("androidnativeloop()\n");
		controller.get().onKeyDown(KeyEvent.KEYCODE_A, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A));
		// The key press reaches the engine at once as keycode 29 with 1; the render loop later
		// sends 2 and the character 97, 'a'.
		assertTrue(told.append(EngineLog.drain()).indexOf("androidkeyinput(29, 1)\n") >= 0);
		await("androidnativeloop()\nandroidkeyinput(29, 2)\nandroidcharinput(97, 29)\n");
	}
}
