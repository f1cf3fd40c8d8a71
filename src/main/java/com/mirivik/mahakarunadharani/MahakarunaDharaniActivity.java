/*
 * Builds a screen that stacks the DharaniView and an ad banner in one FrameLayout, with the banner
 * pinned to the bottom. onCreate opens an analytics session that is shared with the view, shows
 * the ad, schedules it to hide, and may show an introduction dialog. Backlight and music menu
 * choices are saved as the chosen item's resource id under one SharedPreferences file.
 * onMenuOpened reads those ids back to restore the check marks. Most menu actions and the start
 * and end of the activity are logged as page views, and onDestroy sends the queued views before
 * ending the session.
 */
package com.mirivik.mahakarunadharani;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.ViewGroup.LayoutParams;
import android.widget.FrameLayout;

import com.mirivik.library.commerce.AdMob;

public class MahakarunaDharaniActivity extends Activity {
	private DharaniView DharaniView;

	private AdMob AdBanner;

	private SutraTracker SutraTracker;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The tracker is created before the view because DharaniView receives it, and it logs this
		// launch straight away.
		SutraTracker = new SutraTracker("大悲出相圖", this);
		SutraTracker.trackPageView("啟動程式");

		AdBanner = new AdMob(this, "YOUR_ADMOB_PUBLISHER_ID");

		DharaniView = new DharaniView(this, SutraTracker, AdBanner);

		FrameLayout Layout = new FrameLayout(this);
		Layout.addView(DharaniView);
		// The banner is added second, so the FrameLayout draws it above the DharaniView.
		Layout.addView(AdBanner, new FrameLayout.LayoutParams(
				LayoutParams.FILL_PARENT, // Width
				LayoutParams.WRAP_CONTENT, // Height
				Gravity.BOTTOM)); // Gravity, which align in bottom
		setContentView(Layout);

		AdBanner.show();
		// The banner is hidden 22000 ms, or 22 seconds, after being shown.
		AdBanner.delayHide(22000);
		AlertMessage(true);
	}

	@Override
	public void onDestroy() {
		// The closing page view is recorded before dispatch so that it goes out in the same batch,
		// and the session is stopped only after that.
		SutraTracker.trackPageView("結束程式");
		SutraTracker.dispatch();
		SutraTracker.destroy();
		super.onDestroy();
	}

	/**
	 * From onCreate (firstShow true) the dialog is skipped once the stored flag is true. From the
	 * about menu (false) it is always shown. The flag is written after every showing, so only the
	 * first launch shows it automatically.
	 */
	private void AlertMessage(boolean firstShow) {
		SharedPreferences Settings = getSharedPreferences(
				"PREF_MAHAKARUNADHARANI", Context.MODE_PRIVATE);
		boolean value = Settings.getBoolean("AlertMessage", false);
		if (value && firstShow)
			return;

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(getResources().getText(R.string.introduction));
		builder.setPositiveButton(getResources().getText(R.string.okButton),
				null);
		builder.setNegativeButton(getResources().getText(R.string.aboutPage),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						String Link = (String) getResources().getText(
								R.string.menuAboutLink);
						// The link resource holds a "[id]" token, which is replaced by this
						// package name before the browser intent is started.
						Link = Link.replace("[id]", getPackageName());
						startActivity(new Intent(Intent.ACTION_VIEW, Uri
								.parse(Link)));
					}
				});

		AlertDialog alert = builder.create();
		alert.show();
		// commit writes synchronously, so the flag is stored before onCreate continues.
		Settings.edit().putBoolean("AlertMessage", true).commit();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.options_menu, menu);
		return true;
	}

	@Override
	public boolean onMenuOpened(int featureId, Menu menu) {
		SutraTracker.trackPageView("開啟選單");
		SharedPreferences Settings = getSharedPreferences(
				"PREF_MAHAKARUNADHARANI", Context.MODE_PRIVATE);
		if (menu != null) {
			// The stored value is the menu item id itself. When nothing is saved, the defaults
			// keepScreenOffItem and musicOnItem are checked. The null check covers a stored id
			// that is not in this menu.
			MenuItem BacklightItem = menu.findItem(Settings.getInt(
					"BacklightItem", R.id.keepScreenOffItem));
			if (BacklightItem != null)
				BacklightItem.setChecked(true);

			MenuItem MusicItem = menu.findItem(Settings.getInt("MusicItem",
					R.id.musicOnItem));
			if (MusicItem != null)
				MusicItem.setChecked(true);
		}
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		SharedPreferences Settings = getSharedPreferences(
				"PREF_MAHAKARUNADHARANI", Context.MODE_PRIVATE);
		switch (item.getItemId()) {
		case R.id.aboutItem:
			AlertMessage(false);
			break;
		case R.id.keepScreenOffItem:
		case R.id.keepScreenOnItem:
			// Both backlight items share one key, so only the latest choice is kept. The music
			// items below work the same way.
			Settings.edit().putInt("BacklightItem", item.getItemId()).commit();
			break;
		case R.id.musicOnItem:
		case R.id.musicOffItem:
		case R.id.musicKeepOnItem:
			Settings.edit().putInt("MusicItem", item.getItemId()).commit();
			break;
		}
		// Every selection is logged under its title, including items no case handles.
		SutraTracker.trackPageView("開啟選單/" + item.getTitle());
		return true;
	}
}
