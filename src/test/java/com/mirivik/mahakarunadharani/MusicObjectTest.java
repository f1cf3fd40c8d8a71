/*
 * Checks MusicObject against a 1.5 s recording. Cues from a table given out of order come back
 * sorted and wrap from the last to the first with a rising repeat count, and playback built
 * without looping ends in the completed state. Device.run keeps real time and the main looper in
 * step while the player runs.
 */
package com.mirivik.mahakarunadharani;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(RobolectricTestRunner.class)
public class MusicObjectTest {
	@Test
	public void cuesComeInOrderAndTheEndRepeatsFromTheStartSecond() throws Exception {
		Device.chantLength(1500);
		Activity activity = Robolectric.setupActivity(Activity.class);
		// Each cue pair is an index and its time in ms, given out of order.
		MusicObject music = new MusicObject(activity, R.raw.dharani, 0.1f, new int[][] { { 3, 900 }, { 1, 300 }, { 2, 600 } });
		List<String> cues = new ArrayList<>();
		music.addMusicListener(new MusicListener() {
			@Override
			public void eventActivated(MusicTimeEvent e) {
				cues.add(e.NowIndex + ">" + e.NextIndex + "#" + e.RepeatCount);
			}
		});
		music.play();
		Device.run(1600);
		music.stop();
		// With cues at 300, 600 and 900 ms, each event names the cue reached and the next one;
		// after 3 comes 1, and the next pass counts 1 repeat. Only the first four events are
		// compared.
		assertEquals("[1>2#0, 2>3#0, 3>1#0, 1>2#1]", cues.subList(0, 4).toString());
	}

	@Test
	public void playbackWithoutLoopEndsOnce() throws Exception {
		Device.chantLength(1500);
		ShadowMediaPlayer[] chant = new ShadowMediaPlayer[1];
		ShadowMediaPlayer.setCreateListener((player, shadow) -> chant[0] = shadow);
		MusicObject music = new MusicObject(Robolectric.setupActivity(Activity.class), R.raw.dharani, false);
		music.play();
		Device.run(2000);
		// Without looping, 2000 ms past a 1500 ms recording leaves the player completed instead of
		// started over.
		assertEquals(ShadowMediaPlayer.State.PLAYBACK_COMPLETED, chant[0].getState());
	}
}
