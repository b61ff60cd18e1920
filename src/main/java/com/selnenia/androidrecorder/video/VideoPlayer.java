/*
 * Wraps one MediaPlayer, preparing it synchronously when a path is set and clamping seeks to the
 * clip's length. The controller reads positions and drives play, pause and seek through it. After
 * release the inner player is null, and setDisplay is then the only method that checks for that.
 */
package com.selnenia.androidrecorder.video;

import android.media.MediaPlayer;
import android.view.SurfaceHolder;

public class VideoPlayer
{
    private MediaPlayer mediaPlayer = new MediaPlayer();

    public int getCurrentPosition()
    {
        return mediaPlayer.getCurrentPosition();
    }

    public int getDuration()
    {
        return mediaPlayer.getDuration();
    }

    public MediaPlayer getMediaPlayer()
    {
        return mediaPlayer;
    }

    public boolean isPlaying()
    {
        return mediaPlayer.isPlaying();
    }

    public void pause()
    {
        mediaPlayer.pause();
    }

    public void release()
    {
        setDisplay(null);
        mediaPlayer.release();
        mediaPlayer = null;
    }

    public void seekTo(int msec)
    {
        // Example: with a 5000 ms clip, a seek to -20 goes to 0 and a seek to 7000 goes to 5000.
        if (msec < 0)
        {
            mediaPlayer.seekTo(0);
        }
        else if (msec > getDuration())
        {
            mediaPlayer.seekTo(getDuration());
        }
        else
        {
            mediaPlayer.seekTo(msec);
        }
    }

    public void setDisplay(SurfaceHolder display)
    {
        if(mediaPlayer != null && display != null)
        {
            mediaPlayer.setDisplay(display);
        }
    }

    public void setDataSource(String path)
    {
        try
        {
            mediaPlayer.setDataSource(path);
            // prepare blocks until the file is ready; a failure is only logged, which leaves the
            // player unprepared.
            mediaPlayer.prepare();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    public void start()
    {
        mediaPlayer.start();
    }
}
