/*
 * Plays one raw audio resource with MediaPlayer. With the cue constructor, it also notifies
 * listeners as timed cues pass and jumps back to a start point near the end. One TimerTask at most
 * is pending. When it fires, it posts a Message to the handler, so event dispatch and polling run
 * on the thread that built this object. handleMessage fires the event for the cue the message
 * carries, then schedules either the next cue or a poll at half the remaining time. play starts
 * that chain, pause cancels it, and stop ends it for good.
 */
package com.mirivik.mahakarunadharani;

import android.app.Activity;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnSeekCompleteListener;
import android.os.Handler;
import android.os.Message;

import java.util.Arrays;
import java.util.Comparator;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

public class MusicObject {
	private MediaPlayer Mediaplayer = null;
	private Timer Timer = new Timer();
	private TimerTask ReplayTask = null;
	private float RepeatStartSec = 0.0f;

	private Vector<MusicListener> VectorListeners = new Vector<MusicListener>();
	/**
	 * Each row holds a cue id in [0] and its playback time in [1]. The time is compared with
	 * getCurrentPosition, so it is in milliseconds.
	 */
	int[][] TimeStep = new int[0][];
	int RepeatCount = 0;
	int MusicDuration = 0;
	/**
	 * This is the row of the cue last scheduled, or -1 when the next poll must search for a cue
	 * from the current position.
	 */
	int TimeIndex = -1;

	public MusicObject(Activity activity, int wave, float startSec,
			int[][] stepSec) {
		TimeStep = stepSec;
		// The caller's array is sorted in place by time, so moving the index forward walks the
		// cues in playback order.
		Arrays.sort(TimeStep, new MusicTimeComparator());

		Mediaplayer = MediaPlayer.create(activity, wave);
		RepeatStartSec = startSec;
		MusicDuration = Mediaplayer.getDuration();
		Mediaplayer.setLooping(false);
	}

	/**
	 * This constructor leaves TimeStep empty. The handler then fires no events and never repeats,
	 * and looping is left to MediaPlayer.
	 */
	public MusicObject(Activity activity, int wave, boolean loop) {
		Mediaplayer = MediaPlayer.create(activity, wave);
		MusicDuration = Mediaplayer.getDuration();
		Mediaplayer.setLooping(loop);
	}

	/**
	 * The delay is raised to at least 20 ms because Timer.schedule rejects negative delays.
	 */
	private void setTimerTask(long msec, final int timeIndex, final int arrayIndex) {
		// The row is recorded when the task is scheduled, so the handler later sees it as the cue
		// it is delivering.
		TimeIndex = arrayIndex;
		// Cancelling the previous task keeps a single chain alive when play or a seek is called
		// repeatedly.
		if (ReplayTask != null)
			ReplayTask.cancel();

		if (msec < 20)
			msec = 20;

		ReplayTask = new TimerTask() {
			@Override
			public void run() {
				Message TimeMessage = new Message();
				// arg1 carries the cue id and arg2 its row; -1 in both marks a plain poll that
				// fires no event.
				TimeMessage.arg1 = timeIndex;
				TimeMessage.arg2 = arrayIndex;
				handler.sendMessage(TimeMessage);
			}
		};

		Timer.schedule(ReplayTask, msec);
	}

	public void seekPlay(float sec) {
		Mediaplayer.start();
		// seekTo takes milliseconds; for example, 12.5 s becomes 12500.
		Mediaplayer.seekTo((int)(sec * 1000));
		Mediaplayer.setOnSeekCompleteListener(new OnSeekCompleteListener() {
			public void onSeekComplete(MediaPlayer mp) {
				// Polling restarts only once the seek completes, with no row, so the handler
				// searches for the next cue from the new position.
				setTimerTask(0, -1, -1);
			}
		});
	}

	public void play(boolean play) {
		if (play)
			play();
		else
			pause();
	}

	public void play() {
		if (Mediaplayer != null) {
			try {
				if (!Mediaplayer.isPlaying())
					Mediaplayer.start();
			} catch (Exception e) {
			}
			// A poll is scheduled even if the player was already playing, which replaces any
			// pending task.
			setTimerTask(0, -1, -1);
		}
	}

	public void pause() {
		if (ReplayTask != null)
			ReplayTask.cancel();
		if (Mediaplayer != null) {
			try {
				if (Mediaplayer.isPlaying())
					Mediaplayer.pause();
			} catch (Exception e) {
			}
		}
	}

	/** Stops for good: the player and the timer are released. */
	public void stop() {
		if (ReplayTask != null)
			ReplayTask.cancel();
		// A cancelled Timer rejects further schedule calls, so this object cannot be played again
		// after stop.
		Timer.cancel();
		// This drops queued messages so that handleMessage cannot run after the player is released
		// and set to null.
		handler.removeCallbacksAndMessages(null);
		if (Mediaplayer != null) {
			try {
				Mediaplayer.stop();
			} catch (Exception e) {
			}
			Mediaplayer.release();
			Mediaplayer = null;
		}
	}

	public synchronized void addMusicListener(MusicListener listener) {
		VectorListeners.addElement(listener);
	}

	public synchronized void removeMusicListener(MusicListener listener) {
		VectorListeners.removeElement(listener);
	}

	protected void activateMusicEvent(int nowIdx, int nextIdx, int repeat) {
		MusicTimeEvent e = new MusicTimeEvent(this);
		e.NowIndex = nowIdx;
		e.NextIndex = nextIdx;
		e.RepeatCount = repeat;

		// The copy lets listeners add or remove themselves during dispatch without disturbing the
		// loop, though each callback still runs while the lock is held.
		synchronized (this) {
			@SuppressWarnings("unchecked")
			Vector<MusicListener> TempVector = (Vector<MusicListener>) VectorListeners
					.clone();
			for (int i = 0; i < TempVector.size(); i++) {
				MusicListener client = TempVector.elementAt(i);
				client.eventActivated(e);
			}
		}
	}

	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// The next cue id wraps around after the last row. With three rows and arg2 = 2, 3 >=
			// 3 selects TimeStep[0][0].
			if (msg.arg1 != -1 && msg.arg2 != -1) {
				if ((msg.arg2 + 1) >= TimeStep.length) {
					activateMusicEvent(msg.arg1, TimeStep[0][0], RepeatCount);
				} else {
					activateMusicEvent(msg.arg1, TimeStep[msg.arg2 + 1][0],
							RepeatCount);
				}
			}

			// This is the number of milliseconds left before the end of the track.
			int SurplusTime = MusicDuration - Mediaplayer.getCurrentPosition();
			// With cues and 300 ms or less left, a repeat is counted and playback restarts from
			// RepeatStartSec. Without cues, polling ends there.
			if (SurplusTime > 300) {
				if (TimeIndex == -1) {
					// The search takes the first cue more than 50 ms ahead that is not the cue
					// just fired, and schedules it only if it falls within the first half of the
					// remaining time. For example, with a 10000 ms duration at position 4000, the
					// limit is 7000: a cue at 6500 is scheduled in 2500 ms. A cue at 8000 breaks
					// out to a poll at 7000, where the limit becomes 8500 and the cue is scheduled
					// in 1000 ms.
					for (int i = 0; i < TimeStep.length; i++) {
						int NextTime = TimeStep[i][1];
						if (NextTime - Mediaplayer.getCurrentPosition() > 50
								&& msg.arg1 != TimeStep[i][0]) {
							if (NextTime <= (MusicDuration - SurplusTime / 2)) {
								setTimerTask(NextTime
										- Mediaplayer.getCurrentPosition(),
										TimeStep[i][0], i);
								return;
							}
							else {
								break;
							}
						}
					}
				} else {
					// The next row is taken directly, without the 50 ms check. Past the last row,
					// TimeIndex resets so the next poll searches again.
					int NextIndex = TimeIndex + 1;
					if (NextIndex < TimeStep.length) {
						int NextTime = TimeStep[NextIndex][1];
						if (NextTime <= (MusicDuration - SurplusTime / 2)) {
							setTimerTask(NextTime
									- Mediaplayer.getCurrentPosition(),
									TimeStep[NextIndex][0], NextIndex);
							return;
						}
					} else
						TimeIndex = -1;
				}
				// Halving the remaining time each poll makes polls come closer together until 300
				// ms or less remains.
				setTimerTask(SurplusTime / 2, -1, -1);
			} else if (TimeStep.length > 0) {
				// The count rises before the seek, so events after the jump carry the new repeat
				// number.
				RepeatCount++;
				seekPlay(RepeatStartSec);
			}
		}
	};

	class MusicTimeComparator implements Comparator<Object> {
		/**
		 * Rows are ordered by column 1, the time. Arguments that are not int arrays compare as
		 * equal.
		 */
		public int compare(Object obj1, Object obj2) {
			if (obj1 instanceof int[]) {
				int[] stepSec1 = (int[]) obj1;
				int[] stepSec2 = (int[]) obj2;
				return stepSec1[1] - stepSec2[1];
			}
			return 0;
		}
	}
}
