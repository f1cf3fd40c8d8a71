/*
 * Gives subclasses a SurfaceView sized to the whole display whose frames are painted on demand:
 * run() locks the surface's canvas, hands it to draw(Canvas) and posts the result. The holder
 * callbacks call run() when the surface is created or resized, so a first frame appears without
 * help, but every later frame needs an explicit run(). onDetached() is an empty hook that
 * subclasses can override to clean up just before the View's own detach handling.
 */
package com.mirivik.library;

import android.app.Activity;
import android.graphics.Canvas;
import android.util.DisplayMetrics;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

/**
 * A SurfaceView over the whole display that draws one frame through draw(Canvas) at each run().
 */
public class DrawingView extends SurfaceView implements SurfaceHolder.Callback
{
	protected Activity Activity;
	/** The display's size in pixels. */
	protected int ViewWidth, ViewHeight;

	public DrawingView(Activity activity)
	{
		super(activity);
		Activity = activity;
		DisplayMetrics Metrics = new DisplayMetrics();
		// This is the display's size, read before any layout, and it is not updated if the view is
		// laid out smaller.
		activity.getWindowManager().getDefaultDisplay().getMetrics(Metrics);
		ViewWidth = Metrics.widthPixels;
		ViewHeight = Metrics.heightPixels;
		getHolder().addCallback(this);
	}

	/** Draws one frame at once; does nothing while there is no surface. */
	public void run()
	{
		SurfaceHolder Holder = getHolder();
		Canvas canvas = Holder.lockCanvas();
		if(canvas == null)
			return;
		draw(canvas);
		// Every canvas that lockCanvas hands out must be given back this way, or the surface stays
		// locked for later frames.
		Holder.unlockCanvasAndPost(canvas);
	}

	/** Called when the view leaves its window. */
	public void onDetached()
	{
	}

	@Override
	protected void onDetachedFromWindow()
	{
		onDetached();
		super.onDetachedFromWindow();
	}

	public void surfaceCreated(SurfaceHolder holder)
	{
		run();
	}

	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height)
	{
		run();
	}

	public void surfaceDestroyed(SurfaceHolder holder)
	{
	}
}
