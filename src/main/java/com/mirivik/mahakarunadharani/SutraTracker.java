/*
 * Sends page views to an analytics tracker, with each path prefixed by the app name given at
 * construction. The constructor starts the session and attaches the app version and device details
 * as custom variables 1 to 4. trackPageView therefore needs the constructor to have run first.
 * dispatch sends the queued hits, and destroy ends the session.
 */
package com.mirivik.mahakarunadharani;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;

public class SutraTracker {
	private String SutraName;
	private GoogleAnalyticsTracker GoogleTracker;

	public SutraTracker(String name, Activity activity) {
		SutraName = name;
		GoogleTracker = GoogleAnalyticsTracker.getInstance();

		// If the package lookup fails, "0.0" is reported as the version.
		String AppVersion = "0.0";
		try {
			AppVersion = activity.getPackageManager().getPackageInfo(
					activity.getPackageName(), PackageManager.GET_CONFIGURATIONS).versionName;
		} catch (PackageManager.NameNotFoundException e) {
		}

		GoogleTracker.startNewSession("UA-XXXXXXXX-X", 20, activity);
		GoogleTracker.setCustomVar(1, SutraName, AppVersion);
		GoogleTracker.setCustomVar(2, Build.MANUFACTURER, Build.BRAND);
		GoogleTracker.setCustomVar(3, Build.MODEL, Build.PRODUCT);
		GoogleTracker.setCustomVar(4, Build.VERSION.RELEASE, Build.VERSION.SDK);
	}

	public void trackPageView(String page) {
		// For example, the name "X" and page "Y" give the path "/X/Y".
		GoogleTracker.trackPageView("/" + SutraName + "/" + page);
	}

	public void destroy() {
		GoogleTracker.stopSession();
	}

	public void dispatch() {
		GoogleTracker.dispatch();
	}
}
