/*
 * Checks the activity over its lifecycle: what the first start shows, the first-launch
 * introduction, the backlight and music choices in the options menu, the about item, and what
 * happens on leaving. Menus are opened the way a user would open them, and the resulting Menu is
 * read back from the window, so checked states reflect what onMenuOpened left in it. Each test
 * builds its own Device. Within a test the app's stored choices persist, which the introduction
 * test relies on when it builds a second Device.
 */
package com.mirivik.mahakarunadharani;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.PowerManager;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

@RunWith(RobolectricTestRunner.class)
public class MahakarunaDharaniActivityTest {
	private Menu openMenu(Device device) {
		// Closing first makes each call open the panel anew.
		device.activity.closeOptionsMenu();
		device.activity.openOptionsMenu();
		Device.idle();
		// The menu that the window opened and handed to onMenuOpened.
		Object panel = ReflectionHelpers.callInstanceMethod(device.activity.getWindow(), "getPanelState",
				ClassParameter.from(int.class, Window.FEATURE_OPTIONS_PANEL), ClassParameter.from(boolean.class, false));
		return ReflectionHelpers.getField(panel, "menu");
	}

	private void choose(Device device, int item) {
		// Runs the item as if it were picked from the open menu.
		openMenu(device).performIdentifierAction(item, 0);
	}

	private String syncPrompt(Device device) {
		return device.activity.getString(R.string.syncPrompt);
	}

	@Test
	public void startShowsTheCoverWithTheBannerAndPlaysTheChant() throws Exception {
		Device device = new Device();
		int cover = device.pageColour(0);
		assertEquals(cover, device.screen().getPixel(0, 0));
		// The cover fills the screen from the top-left pixel to the bottom-right one at 319, 469.
		assertEquals(cover, device.screen().getPixel(319, 469));
		assertEquals(View.VISIBLE, device.banner.getVisibility());
		// The banner's bottom lines up with the view's bottom.
		assertEquals(device.view.getBottom(), device.banner.getBottom());
		assertTrue(device.chant.isReallyPlaying());
		assertTrue(Device.tracked().contains("/大悲出相圖/啟動程式"));
	}

	@Test
	public void introductionShowsOnFirstLaunchOnly() {
		Device device = new Device();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(device.activity.getText(R.string.introduction), shadowOf(dialog).getMessage());
		// The negative button sends the user to the app's store page.
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		Device.idle();
		assertEquals("market://details?id=com.mirivik.mahakarunadharani",
				shadowOf(device.activity).getNextStartedActivity().getDataString());

		// The second start finds the first launch recorded, so no new dialog appears and the
		// latest dialog is still the first one.
		new Device();
		assertSame(dialog, ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void backlightChoiceIsStoredAndKeepsTheScreenOn() {
		Device device = new Device();
		// The window hands onMenuOpened no menu the first time it opens it.
		assertFalse(openMenu(device).findItem(R.id.keepScreenOffItem).isChecked());
		// From the second opening on, the stored default, screen off, shows as checked.
		assertTrue(openMenu(device).findItem(R.id.keepScreenOffItem).isChecked());
		choose(device, R.id.keepScreenOnItem);
		assertTrue(openMenu(device).findItem(R.id.keepScreenOnItem).isChecked());
		// The flag is read after focus is lost and regained, which is when the test expects the
		// choice to apply.
		device.controller.windowFocusChanged(false).windowFocusChanged(true);
		assertTrue((device.activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);

		choose(device, R.id.keepScreenOffItem);
		device.controller.windowFocusChanged(false).windowFocusChanged(true);
		assertEquals(0, device.activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}

	@Test
	public void musicChoiceFollowsFocusAndScreen() {
		Device device = new Device();
		choose(device, R.id.musicOffItem);
		assertTrue(openMenu(device).findItem(R.id.musicOffItem).isChecked());
		device.controller.windowFocusChanged(false).windowFocusChanged(true);
		// With music off the chant stays stopped even with focus, and the page view shows the sync
		// prompt.
		assertFalse(device.chant.isReallyPlaying());
		device.screen();
		assertTrue(device.text.contains(syncPrompt(device)));

		// With the screen set not interactive, the keep-on choice keeps the chant playing after
		// focus is lost, and the prompt goes away.
		shadowOf((PowerManager) device.activity.getSystemService(Context.POWER_SERVICE)).setIsInteractive(false);
		choose(device, R.id.musicKeepOnItem);
		device.controller.windowFocusChanged(false);
		assertTrue(device.chant.isReallyPlaying());
		device.screen();
		assertFalse(device.text.contains(syncPrompt(device)));

		// The plain on choice pauses the chant when focus goes and resumes it when focus returns.
		choose(device, R.id.musicOnItem);
		device.controller.windowFocusChanged(false);
		assertFalse(device.chant.isReallyPlaying());
		device.controller.windowFocusChanged(true);
		assertTrue(device.chant.isReallyPlaying());
	}

	@Test
	public void aboutShowsTheIntroductionEveryTimeAndTheMenuIsTracked() {
		Device device = new Device();
		AlertDialog first = ShadowAlertDialog.getLatestAlertDialog();
		// Dismissed first so that the about dialog can be told apart as a new dialog that is
		// showing.
		first.dismiss();
		choose(device, R.id.aboutItem);
		AlertDialog about = ShadowAlertDialog.getLatestAlertDialog();
		assertNotSame(first, about);
		assertTrue(about.isShowing());
		assertEquals(device.activity.getText(R.string.introduction), shadowOf(about).getMessage());
		String tracked = Device.tracked();
		// The tracker logs each hit as the path, a space and the custom variables, so the trailing
		// space matches the menu opening itself and not the about item's longer path.
		assertTrue(tracked.contains("/大悲出相圖/開啟選單 "));
		assertTrue(tracked.contains("/大悲出相圖/開啟選單/關於"));
	}

	@Test
	public void leavingPausesThenReleasesTheChantAndEndsTheSession() {
		Device device = new Device();
		device.controller.pause().stop();
		// The window manager hides the stopped activity's window.
		device.view.getViewRootImpl().dispatchAppVisibility(false);
		// The chant has to be stopped once the window is hidden and the looper has run, before
		// destroy.
		Device.idle();
		assertFalse(device.chant.isReallyPlaying());
		device.controller.destroy();
		// END is the shadow's state after release, so this shows that destroy released the player.
		assertEquals(ShadowMediaPlayer.State.END, device.chant.getState());
		// No dispatch is called here, so the closing hit reaches the log only if the app
		// dispatches it itself.
		assertTrue(ShadowLog.getLogsForTag("GoogleAnalyticsTracker").toString().contains("/大悲出相圖/結束程式"));
	}
}
