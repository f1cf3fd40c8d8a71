/*
 * Checks that an AdMob banner starts hidden, that delayHide hides it only after its delay has
 * passed, and that hide, or delayHide with no delay, hides it at once.
 */
package com.mirivik.library.commerce;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AdMobTest {
	@Test
	public void delayHideHidesAfterItsDelayAndHideAtOnce() throws Exception {
		AdMob banner = new AdMob(Robolectric.setupActivity(Activity.class), "id");
		assertEquals(View.GONE, banner.getVisibility());
		banner.show();
		banner.delayHide(100);
		// Running the main looper now leaves the banner visible, because the 100 ms delay has not
		// passed yet.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, banner.getVisibility());
		// The test sleeps 300 ms of real time, well past the delay, before running the looper
		// again.
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.GONE, banner.getVisibility());

		banner.show();
		banner.hide();
		assertEquals(View.GONE, banner.getVisibility());
		banner.show();
		// With a zero delay the banner is gone without running the looper.
		banner.delayHide(0);
		assertEquals(View.GONE, banner.getVisibility());
	}
}
