/*
 * Hosts the engine's OpenGL surface. The constructor picks EGL settings (a ComponentSizeChooser
 * built with 5, 6, 5, 0, 0, 0, client version 1, default context and window-surface factories) and
 * starts a RenderThread. Surface, pause and resume events then go to that thread, and to an
 * optional callback created by class name when one exists. Touch events become calls to the native
 * androidmouseinput with action codes 0 for down, 1 for up and 2 for move. Detaching from the
 * window asks the thread to exit; the next attach starts a new thread and carries over a
 * non-default render mode.
 */
package com.allatia;

import android.graphics.Rect;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGL11;
import javax.microedition.khronos.egl.EGLContext;

public class JNexusSurfaceView extends SurfaceView implements SurfaceHolder.Callback {

    public JNexusSurfaceView(JNexusInterface $context) {
        super($context);

        ComponentSizeChooser sizeChooser = new ComponentSizeChooser(this, 5, 6, 5, 0, 0, 0);
        ensureRendererNotSet();
        configChooser = sizeChooser;
        ensureRendererNotSet();
        eglContextClientVersion = 1;
        ensureRendererNotSet();
        if (configChooser == null) {
            configChooser = new SimpleEGLConfigChooser(this, true);
        }
        // The factory fields start out null, so the default context and window-surface factories
        // are always installed here.
        if (contextFactory == null) {
            contextFactory = new DefaultContextFactory(this);
        }
        if (windowSurfaceFactory == null) {
            windowSurfaceFactory = new WindowSurfaceFactory();
        }

        this.nexusHost = $context;

        renderThread = new RenderThread(this, $context);
        renderThread.start();

        surfaceHolder = getHolder();
        surfaceHolder.addCallback(this);

        nexusInterface = $context;
        // When no instance comes back, htcCallback stays null and every forwarding step in
        // onPause, resumeRendering, surfaceChanged and surfaceCreated is skipped.
        htcCallback = (SurfaceHolder.Callback) JNexusInterface.createInstance("com.allatia.HTCs3d");
        if (htcCallback != null) {
            log("htcs3d found");
        } else {
            log("htcs3d not found");
        }
    }

    public static void log(String $s) {
        if (JNexusInterface.debugMode) {
            System.out.println($s);
        }
    }

    /**
     * Named EGL codes map to their constant names; any other code comes back as lowercase hex
     * without a prefix, so 255 gives "ff".
     */
    public static String eglErrorName(int $error) {
        String errorCode = "";
        switch ($error) {
            case EGL10.EGL_SUCCESS:
                errorCode = "EGL_SUCCESS";
                break;
            case EGL10.EGL_BAD_ACCESS:
                errorCode = "EGL_BAD_ACCESS";
                break;
            case EGL10.EGL_BAD_ALLOC:
                errorCode = "EGL_BAD_ALLOC";
                break;
            case EGL10.EGL_BAD_ATTRIBUTE:
                errorCode = "EGL_BAD_ATTRIBUTE";
                break;
            case EGL10.EGL_BAD_CONFIG:
                errorCode = "EGL_BAD_CONFIG";
                break;
            case EGL10.EGL_BAD_CONTEXT:
                errorCode = "EGL_BAD_CONTEXT";
                break;
            case EGL10.EGL_BAD_CURRENT_SURFACE:
                errorCode = "EGL_BAD_CURRENT_SURFACE";
                break;
            case EGL10.EGL_BAD_DISPLAY:
                errorCode = "EGL_BAD_DISPLAY";
                break;
            case EGL10.EGL_BAD_MATCH:
                errorCode = "EGL_BAD_MATCH";
                break;
            case EGL10.EGL_BAD_NATIVE_PIXMAP:
                errorCode = "EGL_BAD_NATIVE_PIXMAP";
                break;
            case EGL10.EGL_BAD_NATIVE_WINDOW:
                errorCode = "EGL_BAD_NATIVE_WINDOW";
                break;
            case EGL10.EGL_BAD_PARAMETER:
                errorCode = "EGL_BAD_PARAMETER";
                break;
            case EGL10.EGL_BAD_SURFACE:
                errorCode = "EGL_BAD_SURFACE";
                break;
            case EGL11.EGL_CONTEXT_LOST:
                errorCode = "EGL_CONTEXT_LOST";
                break;
            case EGL10.EGL_NOT_INITIALIZED:
                errorCode = "EGL_NOT_INITIALIZED";
                break;
            default:
                errorCode = "";
                try {
                    errorCode = Integer.toHexString($error);
                } catch (Exception e) {
                }
        }
        return errorCode;
    }

    /**
     * Gets a position, an action code (0, 1, 2, or the raw MotionEvent action for kinds
     * onTouchEvent does not handle) and, in the fourth argument, the pointer id rather than its
     * index.
     */
    private static native int androidmouseinput(float x, float y, int action, int actionPointerIndex);

    private SurfaceHolder surfaceHolder;

    public RenderThread renderThread;

    JNexusInterface nexusInterface;

    private SurfaceHolder.Callback htcCallback;

    final static AccessMarker accessMarker = new AccessMarker();

    public static boolean debugLog = false;

    public static boolean debugLogThreads = false;
    public static boolean debugLogPauseResume = false;
    public static boolean debugLogSurface = false;
    public static boolean debugLogRenderer = false;
    public static boolean debugLogDrawFrame = false;
    public static boolean debugLogEgl = false;

    private GLRenderer nexusHost;

    /**
     * Set through setRenderState.
     */
    int renderState;

    int debugFlags;

    boolean active = true;
    int eglContextClientVersion = 0;
    /**
     * Chooses the EGL configuration.
     */
    EGLConfigChooser configChooser;

    EGLContextFactory contextFactory;

   
    EglWindowSurfaceFactory windowSurfaceFactory;
    RenderHook renderHook;

    private void ensureRendererNotSet() {
        if (renderThread != null) {
            throw new IllegalStateException(
                    "setRenderer has already been called for this instance.");
        }
    }

    public final void onResume() {

        renderThread.onResume();
    }

    /**
     * Called from the engine's loop on the render thread: shows the frame drawn on the current EGL
     * surface.
     */
    public final void swapBuffers() {
        EGL10 egl = (EGL10) EGLContext.getEGL();
        egl.eglSwapBuffers(egl.eglGetCurrentDisplay(), egl.eglGetCurrentSurface(EGL10.EGL_DRAW));
    }

    /**
     * 1 has the render thread log each EGL error by name.
     */
    public final void setDebugFlags(int flags) {
        debugFlags = flags;
    }

    public final void setRenderState(int renderstate) {
       this.renderState = renderstate;
    }

    public final void onPause() {

        // The render thread is paused before the optional callback is told the surface is gone.
        renderThread.onPause();

        if (htcCallback != null) {
            htcCallback.surfaceDestroyed(surfaceHolder);
        }

    }

    public final void resumeRendering() {

        if (htcCallback != null) {
            // Passes zero format and size, since resuming has no new dimensions to report.
            htcCallback.surfaceChanged(surfaceHolder, 0, 0, 0);

        }
        renderThread.resumeRendering();
    }

    private boolean reattachPending;

    @Override
    protected void onAttachedToWindow() //SurfaceView
    {
        super.onAttachedToWindow();
        if (debugLog) {
            log("onAttachedToWindow reattach =" + reattachPending);
        }

        // reattachPending is set only by onDetachedFromWindow, so the first attach keeps the
        // thread started in the constructor.
        if (reattachPending && (nexusHost != null)) {
            // 1 is the mode a new thread is left in; only another mode read from the old thread is
            // applied again.
            int mode = 1;
            if (renderThread != null) {
                mode = renderThread.getRenderMode();
            }
            renderThread = new RenderThread(this, nexusHost);

            if (mode != 1) {
                renderThread.setRenderMode(mode);
            }

            renderThread.start();

        }

        // Cleared on every attach, so only an attach that follows a detach restarts the thread.
        reattachPending = false;
    }


    @Override
    protected void onDetachedFromWindow() //SurfaceView
    {
        if (debugLog) {
            log("onDetachedFromWindow");
        }
        if (renderThread != null) {
            // Only asks the thread to stop; the field still points at it so onAttachedToWindow can
            // read its render mode.
            renderThread.requestExit();
        }
        reattachPending = true;

        super.onDetachedFromWindow();
    }


    @Override
    protected void onFocusChanged(final boolean $hasFocus, int direction, Rect $focusedRect) {
        super.onFocusChanged($hasFocus, direction, $focusedRect);
        log("* * * *Calling JNexusInterface.onWindowFocusChanged from JAVA!* * * *");
        nexusInterface.onWindowFocusChanged($hasFocus);
    }

    @Override
    public boolean onKeyDown(final int $keyCode, final KeyEvent $event) {
        log("* * * * (" + Thread.currentThread().getName() + ") onKeyDown keycode: " + $keyCode + " event.getAction(): " + $event.getAction() + " * * * *");
        // Returning false leaves every key event unconsumed, so the default handling still runs.
        return false;
    }

    @Override
    public boolean onKeyUp(final int $keyCode, final KeyEvent $event) {
        log("* * * *onKeyUp keycode: " + $keyCode + " event.getAction(): " + $event.getAction() + " * * * *");
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent $m) {

        // Actions not matched below keep these defaults, so native code gets (0, 0), id -1 and the
        // raw action.
        float x = 0, y = 0;
        int id = -1;
        // unhandled actions pass the raw action value through
        int action = $m.getAction();
        String description = "";

        switch (action & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                x = $m.getX(0);
                y = $m.getY(0);
                id = $m.getPointerId(0);
                action = 0;
                description = "Action_DOWN";
                break;
            case MotionEvent.ACTION_POINTER_DOWN: {
                action = 0;
                // The pointer index sits in the high byte: an action of 0x0105 gives (0x0105 &
                // 0xff00) >> 8 = 1, which is index 1.
                int actionPointerIndex = ($m.getAction() & MotionEvent.ACTION_POINTER_ID_MASK) >> MotionEvent.ACTION_POINTER_ID_SHIFT;
                description = "Action_Pointer_DOWN";
                x = $m.getX(actionPointerIndex);
                y = $m.getY(actionPointerIndex);
                id = $m.getPointerId(actionPointerIndex);
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                // A move event carries every active pointer, so each one is sent to native code as
                // its own move call.
                for (int index = 0; index < $m.getPointerCount(); index++) {
                    x = $m.getX(index);
                    y = $m.getY(index);
                    id = $m.getPointerId(index);
                    action = 2;
                    log("androidmouseinput(" + x + ", " + y + ", Action_MOVE, " + id + ")");
                    androidmouseinput(x, y, action, id);
                }
                // Returns here so the single call at the end is not made a second time for a move.
                return true;
            }
            case MotionEvent.ACTION_UP:
                x = $m.getX(0);
                y = $m.getY(0);
                id = $m.getPointerId(0);
                action = 1;
                description = "Action_UP";
                break;
            case MotionEvent.ACTION_POINTER_UP: {
                action = 1;
                int actionPointerIndex = ($m.getAction() & MotionEvent.ACTION_POINTER_ID_MASK) >> MotionEvent.ACTION_POINTER_ID_SHIFT;
                description = "Action_Pointer_UP";
                // The id and the position are those of the lifting pointer.
                id = $m.getPointerId(actionPointerIndex);
                x = $m.getX(actionPointerIndex);
                y = $m.getY(actionPointerIndex);
                break;
            }
        }

        log("* * * * onTouchEvent X: " + $m.getX() + " Y: " + $m.getY() + " action(" + $m.getAction() + ", " + $m.getActionIndex() + ", " + $m.getFlags() + ", " + $m.getMetaState() + "): " + description + " * * * *");
        log("androidmouseinput(" + x + ", " + y + ", " + description + ", " + id + ")");
        androidmouseinput(x, y, action, id);
        // Every touch counts as consumed, so later touches in the same gesture keep coming to this
        // view.
        return true;
    }

    @Override
    public void surfaceChanged(SurfaceHolder $holder, int $format, int $w, int $h) {

        // The render thread learns the new size before the optional callback does.
        renderThread.onWindowResize($w, $h);

        if (htcCallback != null) {
            htcCallback.surfaceChanged($holder, $format, $w, $h);
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder $holder) {

        renderThread.surfaceCreated();

        if (htcCallback != null) {
            htcCallback.surfaceCreated($holder);
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
        renderThread.surfaceDestroyed();
    }
}
