/*
 * Routes a RenderEngine's frame, size, offset, visibility and touch callbacks to native methods of
 * the "Engine" library. attach must run first: on the first call in a process it loads and
 * initialises the library, and on every call it gives the instance an ID, creates its native
 * client and builds the gesture detector that onTouchEvent uses. Touches pass through that
 * detector to a NativeGestureListener holding this instance, and release destroys the native
 * client.
 */
package com.welnerix.paperback.nativeinterface;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.v4.view.GestureDetectorCompat;
import android.view.MotionEvent;

import com.welnerix.paperback.AppContext;
import com.welnerix.paperback.RenderEngine;
import com.welnerix.paperback.gesture.NativeGestureListener;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class NativeInterface extends RenderEngine
		implements SharedPreferences.OnSharedPreferenceChangeListener
{
	public static native void nativeOnPrefChanged(String name, String value);
	private native void nativeOneTimeInit(String apkPath,String datapath, Context context);

	public native void nativeCreateClient();
	public native void nativeDestroyClient();

	public native void nativeResize(int w, int h, int rotation);
	public native void nativeRender();
	public native void nativePause();
	public native void nativeResume();
	public native void nativeCreateGL();
	public native void nativeOnGestureSingleTapUp(float x, float y);
	public native void nativeOnGestureDoubleTap(float x, float y);
	public native void nativeOnGestureSingleTapConfirmed(float x, float y);
	public native void nativeOnGestureDown(float x, float y);
	public native void nativeOnGestureScroll(float x, float y);
	public native void nativeOnGestureLongPress(float x, float y);
	public native void nativeOnOffsetsChanged(float xOffset, float yOffset,
			float xOffsetStep, float yOffsetStep, int xPixelOffset,
			int yPixelOffset);

	/**
	 * Shared by all instances and only ever incremented, so the first attach gets ID 1, the second
	 * gets 2, and an ID is not handed out again after release.
	 */
	private static int clientCounter=1;
	/**
	 * Stays 0 until the first attach loads and initialises the native library, then 1 for the rest
	 * of the process, so later instances skip that step.
	 */
	private static int engineState = 0;
	private int clientId;
	private GestureDetectorCompat gestureDetector;
	private boolean paused;

	public int GetID()
	{
		return clientId;
	}


	public static boolean isEngineInitialised()
	{
		return engineState>0;
	}

	@Override
	public void onUpdate(float deltaTimeInSec) {
		nativeRender();
	}

	@Override
	public void onOffsetsChanged(float xOffset, float yOffset,
								 float xOffsetStep, float yOffsetStep, int xPixelOffset, int yPixelOffset)
	{
		nativeOnOffsetsChanged(xOffset, yOffset, xOffsetStep,
				yOffsetStep,xPixelOffset, yPixelOffset);
	}

	@Override
	public void onSizeChanged(int width, int height, int rotation)
	{
		nativeResize(width, height, rotation);
	}

	@Override
	public void attach(Context context) {
		super.attach(context);
		if(engineState==0)
		{
			System.loadLibrary("Engine");
			nativeOneTimeInit(AppContext.getSourceDir(), context.getFilesDir().getAbsolutePath(), context);
			engineState = 1;
		}
		// Post-increment: this instance takes the current counter value and leaves the next one
		// for the following attach.
		clientId = NativeInterface.clientCounter++;

		nativeCreateClient();


		// The detector only exists between attach and release, so onTouchEvent depends on that
		// order.
		gestureDetector = new GestureDetectorCompat(context,new
                NativeGestureListener(this));
	}


	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		nativeCreateGL();
	}

	@Override
	public void onVisibilityChanged(boolean visible) {
		if(visible)
			nativeResume();
		else
			nativePause();
		this.paused=!visible;
	}


	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return gestureDetector.onTouchEvent(event);
	}


	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key)
	{
		applyPreferences(sharedPreferences);
	}

	private void applyPreferences(SharedPreferences sharedPreferences)
	{
	}

	@Override
	public void release()
	{
		nativeDestroyClient();
		// Dropping the detector also drops its listener's reference to this instance.
		gestureDetector=null;
	}

}
