/*
 * Plays one raw audio resource through a MediaPlayer, but only after enable() has been called.
 * While playing, a TimerTask polls the position every 30 ms. It rewinds at the end of the track
 * and reports the end through Delegate. When a time point list is set, it also reports each change
 * of the current time point through Delegate. play(), pause() and stop() are synchronized and
 * share _task and timePointIndex. setTimePointList() should be called before play() so the poller
 * can map positions to points.
 */
package com.mirivik.library.media;

import android.content.Context;
import android.media.MediaPlayer;

import java.io.IOException;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Timer;
import java.util.TimerTask;

public class MusicPlayer 
{
	/**
	 * Stays null when resid is 0 or MediaPlayer.create fails, and every method then treats the
	 * player as silent, with position and duration 0.
	 */
	private MediaPlayer _player = null;
	private Timer _timer = new Timer();
	private TimerTask _task = null;
	private boolean _enable = false; 
	private TimePoint[] _timePointList = null;
	/**
	 * -1 means no point reached yet. stop() restores -1, and the end of the track sets 0.
	 */
	private int timePointIndex = -1;
	public MusicPlayerDelegate Delegate;
	
	public MusicPlayer(Context context, int resid)
	{
		if(resid != 0)
			_player = MediaPlayer.create(context, resid);
	}
	
	public boolean isEnabled()
	{
		return _enable;
	}
	
	public boolean isPlayable()
	{
		if(_player == null)
			return false;
		else
			return true;
	}
	
	public void enable()
	{
		_enable = true;
	}
	
	public void disable()
	{
		_enable = false;
		
		if(_player != null)
		{
			if(isPlaying())
				_player.pause();
		}
	}
	
	public synchronized void play()
	{
		if((_player != null) && (isEnabled() == true))
		{
			if(isPlaying() == false)
				_player.start();
			
			// Only one polling task exists at a time. pause() and stop() clear it so play() can
			// start a new one.
			if(_task == null)
			{
				_task = new TimerTask()
				{
					@Override 
				    public void run() 
					{
						int currentTime = getCurrentPosition();
						
						// End of track means the position is within 200 ms of the duration and the
						// player has stopped by itself. For example, with a duration of 273500 and
						// a position of 273400 the gap is 100. The pause() call here cancels this
						// very task and clears _task, so the next play() starts a fresh poller.
						if(((getDuration() - currentTime) <= 200) 
								&& (isPlaying() == false) 
								&& isEnabled())    //Replay
						{
							setTimeIndex(0);
							pause();
							seekTo(0);
							if(Delegate != null)
								Delegate.onMusicFinishedPlaying();
						}
						else if(_timePointList != null)
						{
							int index = searchTimerIndex(currentTime);
							
							// A position of exactly 0 is ignored, so a rewound or not yet started
							// player reports no change.
							if((getTimeIndex() != _timePointList[index].index()) && currentTime != 0)
							{
								int beforeIndex = getTimeIndex();
								setTimeIndex(_timePointList[index].index());
								if(Delegate != null)
									Delegate.onTimePointChange(getTimeIndex(), beforeIndex);
							}
						}
					}
				};
				_timer.schedule(_task, 0, 30);
			}
			if(Delegate != null)
				Delegate.onMusicPlay();
		}
	}
	
	public synchronized void pause()
	{
		if(_player != null)
		{
			if(isPlaying())
				_player.pause();
			if(Delegate != null)
				Delegate.onMusicPause();
		}
		if(_task != null)
			_task.cancel();
		_task = null;
	}
	
	public void playFromStart()
	{
		seekTo(0);
		play();
	}
	
	public synchronized void stop()
	{
		if(_task != null)
			_task.cancel();
		_task = null;
		if(_player != null)
		{
			_player.stop();
			// A stopped player must be prepared again before play() can start it.
			try
			{
				// A failed prepare is swallowed, so a later play() may not start the player.
				_player.prepare();
			}
			catch(IOException e)
			{
			}
		}
		setTimeIndex(-1);
	}
	
	public boolean isPlaying()
	{
		return _player==null ? false : _player.isPlaying();
	}

	public void seekTo(int msec)
	{
		if(_player != null)
			_player.seekTo(msec);
	}
	
	public int getDuration()
	{
		return _player!=null ? _player.getDuration() : 0;
	}
	
	public int getCurrentPosition()
	{
		return _player!=null ? _player.getCurrentPosition() : 0;
	}
	
	/**
	 * Arrays.sort reorders the caller's own array by ascending timeSec(). searchTimerIndex depends
	 * on this order.
	 */
	public void setTimePointList(TimePoint[] pointList)
	{
		_timePointList = pointList;
		if(_timePointList != null)
			Arrays.sort(_timePointList, new timePointComparator());
	}
	
	public int getTimeIndex()
	{
		return timePointIndex;
	}
	
	private void setTimeIndex(int index)
	{
		timePointIndex = index;
	}
	
	public void seekToIndex(int index)
	{
		setTimeIndex(index);
		if(_player != null)
		{
			// Index 0 rewinds without needing the list. Any other index seeks to the timeSec() of
			// the first point whose index() matches. With no match the position is left unchanged.
			if(timePointIndex == 0)
				seekTo(0);
			else if(_timePointList != null)
			{
				for(int k = 0; k < _timePointList.length; k++)
				{
					if(_timePointList[k].index() == timePointIndex)
					{
						seekTo(_timePointList[k].timeSec());
						break;
					}	
				}

			}
	
		}

	}

	class timePointComparator implements Comparator<TimePoint>
	{
		@Override
		public int compare(TimePoint left, TimePoint right)
		{
			if(left instanceof TimePoint)
				return left.timeSec() - right.timeSec();
			else
				return 0;
		}
	}
	
	/**
	 * Binary search for the last point whose time is at or before the position. The list must be
	 * non-null and non-empty. Example with times 0, 1000, 2000, 3000 and position 2500: mid 1
	 * moves start to 1, mid 2 moves start to 2, the span is then 1, so it returns 2. A position
	 * before the first point returns 0.
	 */
	public int searchTimerIndex(int currentPosition)
	{			
		int midSec, startNum = 0;
		int endNum = _timePointList.length - 1;
		int midNum;
		
		// Handled up front because the loop only ever returns startNum and so could never reach
		// the last slot.
		if(currentPosition >= _timePointList[endNum].timeSec())
			return endNum;
			
		for(int i = 0; i < _timePointList.length; i++)
		{
			midNum = (startNum + endNum) / 2;
			midSec = _timePointList[midNum].timeSec();
				
			if(currentPosition == midSec)
				return  midNum;
			else if(currentPosition > midSec)
				startNum = midNum;
			else
				endNum = midNum;
					
			if((endNum - startNum) <= 1)
				return startNum;
		}
		return 0;
	}
	
	@Override
	public void finalize()
	{
		pause();
		if(_task != null)
			_task.cancel();
		_task = null;
		if(_timer != null)
			_timer.cancel();
		_timer = null;
		if(_player != null)
		{
			_player.stop();
			_player.release();
			_player = null;
		}
	}
}
