/*
 * Creates the EGL window surface, retrying for up to one second because creation may fail while
 * the native window is still in use, and destroys surfaces on request.
 */
package com.allatia;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;

final class WindowSurfaceFactory implements EglWindowSurfaceFactory {
	@Override
	public final EGLSurface createWindowSurface(EGL10 egl, EGLDisplay display, EGLConfig config, Object nativeWindow, RenderThread thread)
	{
		EGLSurface result = null;
		IllegalArgumentException error = null;
		long startTime = System.currentTimeMillis();
		while(true)
		{	//surface may be in use, so we timeout after a second
			// The elapsed time counts from entry, across all attempts.
			if(System.currentTimeMillis() - startTime > 1000)
			{
				JNexusSurfaceView.log("surface waitup timeout");
				break;	
			}
			
			JNexusSurfaceView.log("thread.mHasSurface = " + thread.hasSurface);
			
			try 
			{
				result = egl.eglCreateWindowSurface(display, config, nativeWindow, null);
			}
			catch (IllegalArgumentException e) //maybe thrown while surface in use
			{
				error = e;	
				// Retries at once without sleeping; only the latest exception is kept.
				continue;
			}							
			
			if(result != null)
			{
				break;	
			}
			else
			{
				try {Thread.sleep(10);JNexusSurfaceView.log("waiting for surface to unlock");} 
				catch (Exception e) {}
			}			
		}
		// Logs the latest exception from any attempt, even when a later attempt returned a
		// surface.
		if (error != null) 
		{
			JNexusSurfaceView.log("eglCreateWindowSurface error " + error.getMessage());
		}
		
		// This is null after a timeout, which callers must handle.
		return result;
	}

	@Override
	public final void destroySurface(EGL10 egl, EGLDisplay display, EGLSurface surface) 
	{
		egl.eglDestroySurface(display, surface);
	}
}
