package com.mirivik.mahakarunadharani;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.ViewGroup;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * Starts the app as a device would, for -Dseconds=N seconds, then saves what DharaniView draws as
 * target/screen.png. Not a test: run it with mvn test -Dtest=Launcher -Dseconds=N.
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {
	@Test
	public void start() throws Exception {
		// The device would read the chant's length from the recording: 276 s.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://com.mirivik.mahakarunadharani/"
				+ R.raw.dharani), new ShadowMediaPlayer.MediaInfo(276000, 0));
		MahakarunaDharaniActivity activity = Robolectric.buildActivity(MahakarunaDharaniActivity.class)
				.create().start().resume().visible().windowFocusChanged(true).get();

		long end = System.currentTimeMillis() + 1000L * Long.getLong("seconds", 5);
		long last = System.currentTimeMillis();
		while (System.currentTimeMillis() < end) {
			Thread.sleep(10);
			long now = System.currentTimeMillis();
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(now - last));
			last = now;
		}

		ViewGroup layout = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
		DharaniView view = (DharaniView) layout.getChildAt(0);
		Bitmap screen = Bitmap.createBitmap(activity.getResources().getDisplayMetrics(), view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(screen));
		File file = new File("target/screen.png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			screen.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("At " + SystemClock.uptimeMillis() + " ms the screen is " + file.getAbsolutePath());
	}
}
