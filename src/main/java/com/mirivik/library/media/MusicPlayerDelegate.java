/*
 * Callbacks that a MusicPlayer makes when playback starts or pauses, when the current time point
 * changes and when the recording ends.
 */
package com.mirivik.library.media;

/**
 * What a MusicPlayer reports to its caller, handed in as MusicPlayer.Delegate.
 */
public interface MusicPlayerDelegate
{
	void onMusicPlay();

	void onMusicPause();

	/**
	 * MusicPlayerTest expects beforeIndex to be -1 on the first change.
	 */
	void onTimePointChange(int index, int beforeIndex);

	void onMusicFinishedPlaying();
}
