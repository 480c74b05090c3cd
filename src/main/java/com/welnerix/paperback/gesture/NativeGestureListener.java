/*
 * Passes GestureDetector callbacks to the native engine's gesture methods, each with the event's x
 * and y. Every callback that reaches the engine returns true, if it returns a value.
 * onDoubleTapEvent and onFling return false and pass nothing on. onShowPress is ignored.
 */
package com.welnerix.paperback.gesture;

import android.view.GestureDetector;
import android.view.MotionEvent;

import com.welnerix.paperback.nativeinterface.NativeInterface;

/**
 * Hands each gesture, with its coordinates, to the native engine. A gesture the engine was told of
 * counts as consumed.
 */
public class NativeGestureListener implements GestureDetector.OnGestureListener, GestureDetector.OnDoubleTapListener {
	private final NativeInterface engine;

	public NativeGestureListener(NativeInterface engine) {
		this.engine = engine;
	}

	@Override
	public boolean onDown(MotionEvent e) {
		engine.nativeOnGestureDown(e.getX(), e.getY());
		return true;
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		engine.nativeOnGestureSingleTapUp(e.getX(), e.getY());
		return true;
	}

	@Override
	public boolean onSingleTapConfirmed(MotionEvent e) {
		engine.nativeOnGestureSingleTapConfirmed(e.getX(), e.getY());
		return true;
	}

	@Override
	public boolean onDoubleTap(MotionEvent e) {
		engine.nativeOnGestureDoubleTap(e.getX(), e.getY());
		return true;
	}

	@Override
	public boolean onDoubleTapEvent(MotionEvent e) {
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {
		engine.nativeOnGestureLongPress(e.getX(), e.getY());
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		// Only the current position (e2) is passed; the start event and the scroll distances are
		// dropped.
		engine.nativeOnGestureScroll(e2.getX(), e2.getY());
		return true;
	}

	@Override
	public void onShowPress(MotionEvent e) {
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		return false;
	}
}
