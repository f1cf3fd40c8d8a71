/*
 * A manual tool run through JUnit that boots the app as the tests do, lets it run in step with
 * real time and saves one frame to be looked at by eye. It asserts nothing.
 */
package com.mirivik.mahakarunadharani;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app as a device would, for -Dseconds=N seconds, then saves what DharaniView draws as
 * target/screen.png. Not a test: run it with mvn test -Dtest=Launcher -Dseconds=N.
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {
	@Test
	public void start() throws Exception {
		Device device = new Device();
		// Long.getLong reads the system property and falls back to 5 when it is missing or not a
		// number, so a default run lasts 5000 ms.
		Device.run(1000L * Long.getLong("seconds", 5));
		// The path is relative, so the file lands under the directory Maven runs from.
		File file = new File("target/screen.png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			device.screen().compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("The screen is " + file.getAbsolutePath());
	}
}
