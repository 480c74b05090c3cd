/*
 * SurfaceView that hands its rendering window, surface lifecycle and touch input to WinManager,
 * keyed by the view itself. initialize creates the window and subscribes to the holder's surface
 * callbacks, which are forwarded to WinManager. setRunning and release let the launcher show, hide
 * and destroy that window. In the layout editor (isInEditMode) no WinManager call is made.
 */
package com.welnerix.paperback.launcheractivity;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.welnerix.paperback.WinManager;

public class StandaloneView extends SurfaceView implements SurfaceHolder.Callback
{
	/**
	 * Counts views constructed in the process; each view keeps its number for toString.
	 */
	private static int instanceCount = 0;
	private int instanceId;
	
	public StandaloneView(Context context)
	{
		super(context);
		initialize();
	}
	
	public StandaloneView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		initialize();
	}
	
	public StandaloneView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		initialize();
	}
	
	public void initialize()
	{
		instanceId = instanceCount++;
		
		if(!isInEditMode())
		{
			WinManager.createWindow(this, getHolder());
			getHolder().addCallback(this);
		}
	}
	
	public void setRunning(boolean isRunning)
	{
	    WinManager.setWindowVisibility(this, isRunning);
	}

	public void release()
	{
		WinManager.destroyWindow(this);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent ev)
	{
		if(!isInEditMode())
		{
			// Whether the touch counts as handled is WinManager's answer.
			return WinManager.dispatchTouchEvent(this, ev);
		}
		
		return super.onTouchEvent(ev);
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height)
	{
		if(!isInEditMode())
		{
			WinManager.changeWindowSurface(this, holder, format, width, height);
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder)
	{
		if(!isInEditMode())
		{
			WinManager.createSurface(this, holder);
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder)
	{
		if(!isInEditMode())
		{
			WinManager.destroySurface(this, holder);
		}
	}
	
	@Override
	public String toString()
	{
		return "StandaloneView " + instanceId;
	}
}
