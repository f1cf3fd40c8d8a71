// Stand-in for the analytics SDK's tracker, whose server can't be had: page views queue in the
// session with the custom variables in force, and each dispatch hands the queued hits to the log.
package com.google.android.apps.analytics;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

public class GoogleAnalyticsTracker
{
	private static final String TAG = "GoogleAnalyticsTracker";
	private static GoogleAnalyticsTracker instance;

	private String account;
	private Handler handler;
	private final TreeMap<Integer, String> customVars = new TreeMap<Integer, String>();
	private final List<String> hits = new ArrayList<String>();
	private final Runnable autoDispatch = new Runnable()
	{
		public void run()
		{
			dispatch();
		}
	};
	private int dispatchPeriod;

	public static synchronized GoogleAnalyticsTracker getInstance()
	{
		if(instance == null)
			instance = new GoogleAnalyticsTracker();
		return instance;
	}

	public void startNewSession(String account, int dispatchPeriod, Context context)
	{
		stopSession();
		this.account = account;
		this.dispatchPeriod = dispatchPeriod;
		handler = new Handler(context.getMainLooper());
		if(dispatchPeriod > 0)
			handler.postDelayed(autoDispatch, dispatchPeriod * 1000L);
	}

	public void setCustomVar(int slot, String name, String value)
	{
		customVars.put(slot, name + "=" + value);
	}

	public void trackPageView(String path)
	{
		if(account != null)
			hits.add(path + " " + customVars);
	}

	/** Sends the queued hits to the log and empties the queue. */
	public void dispatch()
	{
		if(account == null)
			return;
		for(String hit : hits)
			Log.i(TAG, account + " pageview " + hit);
		hits.clear();
		handler.removeCallbacks(autoDispatch);
		if(dispatchPeriod > 0)
			handler.postDelayed(autoDispatch, dispatchPeriod * 1000L);
	}

	public void stopSession()
	{
		if(handler != null)
			handler.removeCallbacks(autoDispatch);
		account = null;
		hits.clear();
		customVars.clear();
	}
}
