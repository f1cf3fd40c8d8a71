/*
 * An index paired with a time, both fixed at construction; a MusicPlayer reports the index when
 * playback reaches the time.
 */
package com.mirivik.library.media;

/**
 * A time point of a MusicPlayer: an index and its time in ms.
 */
public class TimePoint
{
	private int _index;
	private int _timeSec;

	public TimePoint(int index, int timeSec)
	{
		_index = index;
		_timeSec = timeSec;
	}

	public int index()
	{
		return _index;
	}

	/** The time in ms. */
	public int timeSec()
	{
		return _timeSec;
	}
}
