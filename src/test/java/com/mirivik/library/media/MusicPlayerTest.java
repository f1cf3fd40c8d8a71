/*
 * Drives a MusicPlayer under Robolectric over a recording whose length is registered in advance.
 * Every delegate callback is recorded as a string such as "play" or "1>2", so whole sequences can
 * be compared. Device.run lets real time and the main looper advance together while the player
 * runs. The tests cover the reports during playback, playback without a recording or points,
 * stopping and restarting, and lookup and seeking by time point.
 */
package com.mirivik.library.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.mirivik.mahakarunadharani.Device;
import com.mirivik.mahakarunadharani.R;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MusicPlayerTest {
	/** A player over a 1 s recording with time points 1, 2 and 3 at 200, 500 and 800 ms, given out of order. */
	private MusicPlayer player() {
		// Must run before the player is built, since ShadowMediaPlayer looks the length up by the
		// recording's data source.
		Device.chantLength(1000);
		Context context = RuntimeEnvironment.getApplication();
		MusicPlayer player = new MusicPlayer(context, R.raw.dharani);
		player.setTimePointList(new TimePoint[] { new TimePoint(3, 800), new TimePoint(1, 200), new TimePoint(2, 500) });
		return player;
	}

	/** Has the player's reports added to the list. */
	private List<String> reports(MusicPlayer player) {
		// CopyOnWriteArrayList lets entries be added from any thread while toString reads a
		// consistent snapshot.
		List<String> reports = new CopyOnWriteArrayList<>();
		player.Delegate = new MusicPlayerDelegate() {
			public void onMusicPlay() {
				reports.add("play");
			}

			public void onMusicPause() {
				reports.add("pause");
			}

			public void onTimePointChange(int index, int beforeIndex) {
				// Logs old then new, so the first point reached gives "-1>1".
				reports.add(beforeIndex + ">" + index);
			}

			public void onMusicFinishedPlaying() {
				reports.add("end");
			}
		};
		return reports;
	}

	@Test
	public void playingReportsEachTimePointAndTheEnd() throws Exception {
		MusicPlayer player = player();
		List<String> reports = reports(player);
		player.enable();
		player.play();
		// 1300 ms runs past the 1000 ms recording, so all three points at 200, 500 and 800 ms come
		// in order, and the end follows the pause.
		Device.run(1300);
		assertEquals("[play, -1>1, 1>2, 2>3, pause, end]", reports.toString());
	}

	@Test
	public void aPlayerWithoutRecordingOrTimePointsStillPlaysThrough() throws Exception {
		// A resource id of 0 and no time points must not throw; nothing is asserted about this
		// player.
		new MusicPlayer(RuntimeEnvironment.getApplication(), 0).playFromStart();

		MusicPlayer player = player();
		player.setTimePointList(null);
		List<String> reports = reports(player);
		player.enable();
		player.play();
		Device.run(1300);
		assertEquals("[play, pause, end]", reports.toString());
	}

	@Test
	public void stopEndsThePollingAndPlayStartsAgain() throws Exception {
		MusicPlayer player = player();
		List<String> reports = reports(player);
		player.enable();
		player.play();
		// After 300 ms only the point at 200 ms has passed; stop then resets the index to -1, and
		// no report comes in the next 300 ms.
		Device.run(300);
		player.stop();
		Device.run(300);
		assertEquals("[play, -1>1]", reports.toString());
		assertEquals(-1, player.getTimeIndex());

		player.play();
		assertTrue(player.isPlaying());
	}

	@Test
	public void searchAndSeekFollowTheTimePoints() {
		MusicPlayer player = player();
		// searchTimerIndex gives a position in the list sorted by time: 500 and 799 fall at or
		// after the second point and give 1, while 100, before the first point, still gives 0.
		assertEquals(0, player.searchTimerIndex(100));
		assertEquals(1, player.searchTimerIndex(500));
		assertEquals(1, player.searchTimerIndex(799));
		assertEquals(2, player.searchTimerIndex(900));

		// seekToIndex takes a point's index rather than its position: index 2 is the point at 500
		// ms, while index 0 has no point and leads to the start.
		player.seekToIndex(2);
		// The seek's result is read only after the main looper has run.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2, player.getTimeIndex());
		assertEquals(500, player.getCurrentPosition());
		player.seekToIndex(0);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, player.getCurrentPosition());
	}
}
