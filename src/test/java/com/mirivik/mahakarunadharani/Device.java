/*
 * Brings the whole app up under Robolectric as a phone would and gives the tests handles on it:
 * the activity and its controller, the page view, the banner and the shadow of the chant's
 * MediaPlayer. The static helpers set the chant's length, advance the main looper in step with
 * real time or by a fixed step, and read back the hits the analytics tracker logged. The instance
 * helpers send touches, skip the chant forward, and render the page view into a bitmap while
 * noting the text it drew. chantLength has to be called before the activity builds its player, so
 * the constructor calls it first.
 */
package com.mirivik.mahakarunadharani;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;
import com.mirivik.library.commerce.AdMob;

import java.io.IOException;
import java.time.Duration;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLegacyCanvas;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** Does the host's part: starts the app under Robolectric as a device would. */
public class Device {
	final ActivityController<MahakarunaDharaniActivity> controller;
	final MahakarunaDharaniActivity activity;
	final DharaniView view;
	final AdMob banner;
	/**
	 * Set by the create listener to the last MediaPlayer the app creates.
	 */
	ShadowMediaPlayer chant;
	/**
	 * Filled in by screen(), one line per drawText call.
	 */
	String text;

	/** Registers the chant's length, which a device reads from the recording. */
	public static void chantLength(int ms) {
		// The key has to match the data source the app's player is given for R.raw.dharani, or
		// ShadowMediaPlayer has no length for it; the 0 is the preparation delay.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://com.mirivik.mahakarunadharani/"
				+ R.raw.dharani), new ShadowMediaPlayer.MediaInfo(ms, 0));
	}

	/** Starts the activity with the chant 276 s long, just past its last cue. */
	Device() {
		chantLength(276000);
		ShadowMediaPlayer.setCreateListener((player, shadow) -> chant = shadow);
		controller = Robolectric.buildActivity(MahakarunaDharaniActivity.class).create().start().resume().visible();
		activity = controller.get();
		// The window manager shows the window: Robolectric leaves that to the host.
		activity.getWindow().getDecorView().getViewRootImpl().dispatchAppVisibility(true);
		idle();
		// Focus is given only after the window is visible and the looper has run; the tests show
		// that the chant's playback follows focus.
		controller.windowFocusChanged(true);
		// Relies on the layout: a ViewGroup under the content frame holds the page view first and
		// the banner second, and any other order makes these casts fail.
		ViewGroup layout = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
		view = (DharaniView) layout.getChildAt(0);
		banner = (AdMob) layout.getChildAt(1);
	}

	/** Keeps Robolectric's clock in step with real time for ms milliseconds. */
	public static void run(long ms) throws InterruptedException {
		// Each pass sleeps about 10 ms and advances the looper by the time that really went by, so
		// main-thread tasks stay in step with anything timed by the wall clock; run(1300) makes
		// about 130 small steps and may overrun by one step.
		long last = System.currentTimeMillis(), end = last + ms;
		while (last < end) {
			Thread.sleep(10);
			long now = System.currentTimeMillis();
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(now - last));
			last = now;
		}
	}

	/** Handles what the main thread has due within the next frames. */
	static void idle() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
	}

	/** Moves the chant on to ms as if that much time had passed. */
	void skipTo(int ms) {
		// The chant's position follows the looper clock while it plays, so the gap to the target
		// is idled: from 1000 ms, skipTo(35700) idles 34700 ms and runs every task that falls due
		// on the way.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms - chant.getCurrentPositionRaw()));
	}

	void touch(int action, float x, float y) {
		// Down time and event time are both 0 and there is no meta state; only the action and the
		// position vary.
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
	}

	/** Drags the page by dx from the middle of the screen and lets it go. */
	void swipe(float dx) {
		// The drag starts at the view's centre, which the tests take as 160, 235.
		float x = view.getWidth() / 2f, y = view.getHeight() / 2f;
		touch(MotionEvent.ACTION_DOWN, x, y);
		touch(MotionEvent.ACTION_MOVE, x + dx, y);
		touch(MotionEvent.ACTION_UP, x + dx, y);
	}

	/** What the view draws, as a device would show it; text holds the lines of text drawn. */
	Bitmap screen() {
		Bitmap screen = Bitmap.createBitmap(activity.getResources().getDisplayMetrics(), view.getWidth(), view.getHeight(),
				Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(screen);
		// The view's draw(Canvas) goes to a bitmap here instead of to the surface, so it shows
		// what run() would post.
		view.draw(canvas);
		ShadowLegacyCanvas shadow = Shadow.extract(canvas);
		// The text is rebuilt on each call over a new canvas, so it holds only what this frame
		// drew.
		text = "";
		for (int i = 0; i < shadow.getTextHistoryCount(); i++)
			text += shadow.getDrawnTextEvent(i).text + "\n";
		return screen;
	}

	/** Dispatches the tracked page views and returns all that reached the log. */
	static String tracked() {
		GoogleAnalyticsTracker.getInstance().dispatch();
		// ShadowLog keeps every earlier entry too, so the string includes hits from earlier
		// dispatches in the same test.
		return ShadowLog.getLogsForTag("GoogleAnalyticsTracker").toString();
	}

	/** The colour of a page's placeholder image; 0 is the cover. */
	int pageColour(int page) throws IOException {
		// Pages are numbered with two digits, so page 1 reads mahakarunadharani01.jpg; the
		// top-left pixel stands for the whole image.
		String file = page == 0 ? activity.getString(R.string.cover_file) : String.format("mahakarunadharani%02d.jpg", page);
		return BitmapFactory.decodeStream(activity.getAssets().open(file)).getPixel(0, 0);
	}
}
