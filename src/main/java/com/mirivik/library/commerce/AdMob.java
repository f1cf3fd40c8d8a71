/*
 * Wraps a Google AdView banner that requests an ad as soon as it is built and then starts hidden.
 * Callers toggle it with show() and hide(), or call delayHide() to hide it later. The delayed hide
 * waits on a Timer thread, which only sends a message to the Handler, so hide() itself runs on the
 * thread that created the view.
 */
package com.mirivik.library.commerce;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;

import java.util.Timer;
import java.util.TimerTask;

public class AdMob extends AdView 
{
	private Timer _timer = new Timer();
	private TimerTask _task;
	/**
	 * Created along with the view, so it is bound to the creating thread's Looper, the only thread
	 * where view visibility may be changed.
	 */
	private Handler _hideHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg) 
		{
			hide();
		}
	};
	
	public AdMob(Activity activity, AdSize adSize, String adUnitId) 
	{
		super(activity, adSize, adUnitId);
		loadAd(new AdRequest());
		hide();
	}

	public AdMob(Activity activity, String adUnitId) 
	{
		super(activity, AdSize.BANNER, adUnitId);
		loadAd(new AdRequest());
		hide();
	}
	
	public void show()
	{
		setVisibility(AdView.VISIBLE);
		Log.d("AdMob", "show banner");
	}
	
	public void hide()
	{
		setVisibility(AdView.GONE);
		Log.d("AdMob", "hide banner");
	}
	
	/**
	 * With msec of zero or less the banner hides at once. Otherwise each call schedules a separate
	 * one-shot task.
	 */
	public void delayHide(int msec)
	{
		if(msec > 0)
		{
			_task = new TimerTask()
			{
				@Override 
				public void run() 
				{
					if(_hideHandler !=null)
						_hideHandler.sendMessage(new Message());
				}
			};
			_timer.schedule(_task, msec);
		}
		else
			hide();
	}
	
	@Override
	public void finalize()
	{
		if(_task != null)
			_task.cancel();
		_task = null;
		if(_timer != null)
			_timer.cancel();
		_timer = null;
		_hideHandler = null;
	}
}
