/*
 * Checks the page view as a user sees it, by comparing rendered frames pixel by pixel with the
 * page images, and by checking the text it drew, the banner's visibility and the logged analytics
 * hits. Pages follow the chant's cues until a tap at the centre switches to manual mode, in which
 * swipes turn pages. Touching the icon in the top-left corner returns to the chant's page.
 * Positions assume the centre at 160, 235 and the icon around 24, 24.
 */
package com.mirivik.mahakarunadharani;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DharaniViewTest {
	private int colour(Device device, int drawable) {
		// The icon's colour at 24, 24 of the drawable, compared with the screen pixel at 24, 24
		// where the icon sits.
		return BitmapFactory.decodeResource(device.activity.getResources(), drawable).getPixel(24, 24);
	}

	@Test
	public void pagesFollowTheChantsCues() throws Exception {
		Device device = new Device();
		device.banner.show();
		// From 35.7 s the chant reaches the cue for page 1 within the 400 ms run below.
		device.skipTo(35700);
		device.controller.windowFocusChanged(true); // play() asks the chant for its next cue at once
		Device.run(400);
		assertEquals(device.pageColour(1), device.screen().getPixel(160, 235));
		// The page label is drawn twice in the frame.
		assertEquals("第1頁\n第1頁\n", device.text);
		// The banner is hidden while pages follow the chant and is shown again near the end, at
		// 266.9 s.
		assertEquals(View.GONE, device.banner.getVisibility());

		device.skipTo(266900);
		device.controller.windowFocusChanged(true);
		Device.run(400);
		assertEquals(View.VISIBLE, device.banner.getVisibility());
	}

	@Test
	public void touchTurnsPagesByHand() throws Exception {
		Device device = new Device();
		int cover = device.pageColour(0), background = colour(device, R.drawable.background);
		Bitmap screen = device.screen();
		// On the cover the image reaches the corners and even the icon's spot, so no icon is drawn
		// over it.
		assertEquals(cover, screen.getPixel(5, 5));
		assertEquals(cover, screen.getPixel(315, 465));
		assertEquals(cover, screen.getPixel(24, 24));

		// A tap without movement at the centre switches to manual mode, which shows as the other
		// icon, the sync prompt and a tracked page view.
		device.touch(MotionEvent.ACTION_DOWN, 160, 235);
		device.touch(MotionEvent.ACTION_UP, 160, 235);
		assertEquals(colour(device, R.drawable.actualiser), device.screen().getPixel(24, 24));
		assertTrue(device.text.contains(device.activity.getString(R.string.syncPrompt)));
		assertTrue(Device.tracked().contains("/大悲出相圖/手動切換"));

		device.swipe(-100);
		screen = device.screen();
		assertEquals(device.pageColour(1), screen.getPixel(0, 235));
		assertEquals(device.pageColour(1), screen.getPixel(319, 235));
		// Page images start at y 57 and leave the background visible above them and below them,
		// down to at least y 460.
		assertEquals(device.pageColour(1), screen.getPixel(160, 57));
		assertEquals(background, screen.getPixel(160, 56));
		assertEquals(background, screen.getPixel(160, 460));
		// Each pair is a drag and the page expected after it: -100 goes forward to 2, a drag of
		// -60 leaves it on 2, 100 goes back to 1, 100 more wraps to page 88, and -100 wraps
		// forward to 1.
		int[][] turns = { { -100, 2 }, { -60, 2 }, { 100, 1 }, { 100, 88 }, { -100, 1 } };
		for (int[] turn : turns) {
			device.swipe(turn[0]);
			assertEquals("after " + turn[0], device.pageColour(turn[1]), device.screen().getPixel(160, 235));
		}
	}

	@Test
	public void syncIconBringsBackTheChant() throws Exception {
		Device device = new Device();
		device.skipTo(35700);
		device.controller.windowFocusChanged(true);
		// Swiping alone, without the centre tap, is enough to leave the chant's pages; two swipes
		// reach page 2.
		device.swipe(-100);
		device.swipe(-100);
		Device.run(400); // cue 1 comes in manual mode: the pages stay
		assertEquals(device.pageColour(2), device.screen().getPixel(160, 235));

		// A touch down on the icon is enough; no up event is sent.
		device.touch(MotionEvent.ACTION_DOWN, 24, 24);
		Bitmap screen = device.screen();
		assertEquals(device.pageColour(1), screen.getPixel(160, 235));
		assertFalse(device.text.contains(device.activity.getString(R.string.syncPrompt)));
		assertTrue(device.chant.isReallyPlaying());
		assertTrue(Device.tracked().contains("/大悲出相圖/自動切換"));
	}
}
