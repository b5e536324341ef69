/*
 * Polls a MediaPlayer on a java.util.Timer thread and compares each reading of the play position
 * with the previous one. An unchanged position is treated as buffering and a moving one as
 * playback. Each change between the two states is reported to the listener exactly once. run must
 * be called to start polling, and cancel ends it. setSuspend pauses the checks without stopping
 * the timer, and it shares the suspend flag with the synchronized process method.
 */
package com.nornedex.tools;

import android.media.MediaPlayer;

import com.nornedex.pp.activity.NornedexTVActivity;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 定时检查播放位置，位置不变时视为缓冲并通知监听者
 */
public class MPStateMonitor
{
	private MediaPlayer mMediaPlayer;
	private MPStateListener mListener;
	private boolean suspend = false;
	private boolean buffering = false;
	private long position;

	private long delayTime;
	private long intervalTime;

	private boolean runState = false;
	private Timer mTimer;

	/**
	 * delayTime is the delay before the first check and intervalTime the period between checks,
	 * both in milliseconds.
	 */
	public MPStateMonitor(long delayTime, long intervalTime,
			MediaPlayer mPlayer, MPStateListener mListener)
	{
		super();
		this.delayTime = delayTime;
		this.intervalTime = intervalTime;
		this.mMediaPlayer = mPlayer;
		this.mListener = mListener;
	}

	/**
	 * Defaults to a 500 ms initial delay and a 500 ms period.
	 */
	public MPStateMonitor(MediaPlayer mPlayer, MPStateListener mListener)
	{
		this.delayTime = 500;
		this.intervalTime = 500;
		this.mListener = mListener;
		this.mMediaPlayer = mPlayer;
	}

	public void setActivity(NornedexTVActivity activity)
	{
	}

	public void run()
	{
		// runState stops a second timer from being scheduled. It is never cleared, so calling run
		// again after cancel schedules nothing.
		if (!this.runState)
		{
			mTimer = new Timer();
			mTimer.scheduleAtFixedRate(new TimerTask()
			{
				@Override
				public void run()
				{
					// Runs on the Timer's background thread, so listener callbacks arrive off the
					// UI thread.
					process();
				}

			}, delayTime, intervalTime);
			this.runState = true;
		}
	}

	/**
	 * Stops the timer for good, once the player is released.
	 */
	public void cancel()
	{
		if (mTimer != null)
		{
			mTimer.cancel();
		}
	}

	public synchronized void setSuspend(boolean b)
	{
		this.suspend = b;
	}

	private synchronized void process()
	{
		
		if (!suspend && mMediaPlayer != null)
		{
			// position starts at 0, so a player still at 0 ms on the first tick counts as
			// buffering. Example: readings of 1000 then 1000 fire onBuffering once, and a later
			// 1500 fires onReplay.
			final long temp = this.position;
			this.position = mMediaPlayer.getCurrentPosition();
			// 缓冲
			if (this.position == temp)
			{
				// start() is called on every unchanged tick, not only the first.
				mMediaPlayer.start();
				if (!buffering)
				{
					this.mListener.onBuffering(mMediaPlayer);
					this.buffering = true;
				}
			} else
			{
				if (buffering)
				{
					this.mListener.onReplay(mMediaPlayer);
					buffering = false;
				}
			}
		}
	}

}
