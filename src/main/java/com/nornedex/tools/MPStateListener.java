/*
 * Callbacks for a MediaPlayer that stalls and later resumes advancing.
 */
package com.nornedex.tools;

import android.media.MediaPlayer;

public interface MPStateListener{
    public static final String fa = "aaaaaaaaaaaa";
	public abstract void onBuffering(MediaPlayer mp);
	public abstract void onReplay(MediaPlayer mp);
}
