/*
 * Links a VideoPlayer to a SurfaceView and an on-screen MediaController. The constructor registers
 * this object as the surface callback, as the player's prepared and completion listener, and as
 * the controller's playback target, so commands from the controller pass through here to the
 * player. Preparation and surface creation each set a flag, and start notifies the ready listener
 * once both are set. On surface creation the view is resized to fit the video's aspect ratio
 * within the screen; on completion, playback rewinds and the completion listener is called.
 */
package com.selnenia.androidrecorder.video;

import android.app.Activity;
import android.media.MediaPlayer;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.widget.MediaController;

public class VideoController implements 
	SurfaceHolder.Callback, MediaPlayer.OnPreparedListener, MediaController.MediaPlayerControl, MediaPlayer.OnCompletionListener
{

	private VideoCompletionListener completionListener;
   	private Activity activity;
    private MediaController mediaController;
    private VideoPlayer player;
    private VideoReadyListener readyListener;
    private boolean prepared;
    private boolean surfaceReady;

    private SurfaceView surfaceView;

    public VideoController(Activity activity, final SurfaceView surface, VideoReadyListener readyListener)
    {
        surface.getHolder().addCallback(this);

        player = new VideoPlayer();
        player.getMediaPlayer().setOnPreparedListener(this);
        player.getMediaPlayer().setOnCompletionListener(this);

        mediaController = new MediaController(activity);
        mediaController.setMediaPlayer(this);
        mediaController.setAnchorView(surface);

        this.readyListener = readyListener;

        this.activity = activity;
        this.surfaceView = surface;
    }

    /**
     * Only the player is released; the controller and listener references are dropped, so
     * hideControls and start need a controller that has not been released.
     */
    public void release()
    {
        player.release();
        mediaController = null;
        readyListener = null;
    }

    public void hideControls()
    {
        mediaController.hide();
        mediaController.setEnabled(false);
    }

    public void setCompletionListener(VideoCompletionListener listener)
    {
        completionListener = listener;
    }

    public void setVideoPath(String path)
    {
        player.setDataSource(path);
    }

    @Override
    public boolean canPause()
    {
        return true;
    }

    @Override
    public boolean canSeekBackward()
    {
        return true;
    }

    @Override
    public boolean canSeekForward()
    {
        return true;
    }

    @Override
    public int getAudioSessionId()
    {
        return 0;
    }

    @Override
    public int getBufferPercentage()
    {
        return 0;
    }

    @Override
    public int getCurrentPosition()
    {
        return player.getCurrentPosition();
    }

    @Override
    public int getDuration()
    {
        return player.getDuration();
    }

    @Override
    public boolean isPlaying()
    {
        return player.isPlaying();
    }

    @Override
    public void onCompletion(MediaPlayer mp)
    {
        // Rewinding on completion makes a later start begin at the start of the clip; the
        // completion listener is optional.
        player.seekTo(0);

        if(completionListener != null)
        {
            completionListener.onFinished();
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp)
    {
        prepared = true;
        mp.seekTo(0);
    }

    @Override
    public void pause()
    {
        player.pause();
    }

    @Override
    public void seekTo(int pos)
    {
        player.seekTo(pos);
    }

    @Override
    public void start()
    {
        // The ready listener fires only when the player is prepared and the surface exists;
        // playback then restarts from zero in either case.
        if(prepared && surfaceReady)
        {
            readyListener.onReady();
        }

        player.seekTo(0);
        player.start();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height)
    {
        // Do nothing for now
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder)
    {
        surfaceReady = true;
        if (player != null)
        {
            player.setDisplay(holder);
        }
        if (player != null && player.getMediaPlayer() != null)
        {
            // Example: a 1920x1080 video gives 1.78, and a 1080x1920 screen gives 0.5625, so the
            // video is wider and the view becomes 1080 wide and 607 high.
            float videoProportion = (float) player.getMediaPlayer().getVideoWidth() / player.getMediaPlayer().getVideoHeight();
            int screenWidth = activity.getWindowManager().getDefaultDisplay().getWidth();
            int screenHeight = activity.getWindowManager().getDefaultDisplay().getHeight();
            float screenProportion = (float) screenWidth / screenHeight;

            ViewGroup.LayoutParams lp = surfaceView.getLayoutParams();
            // A video wider than the screen is fitted to the screen width, otherwise to the screen
            // height, keeping the video's proportion in both cases.
            if (videoProportion > screenProportion)
            {
                lp.width = screenWidth;
                lp.height = (int) ((float) screenWidth / videoProportion);
            }
            else
            {
                lp.width = (int) (videoProportion * (float) screenHeight);
                lp.height = screenHeight;
            }
            surfaceView.setLayoutParams(lp);
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder)
    {
        if(player != null)
        {
            player.setDisplay(null);
        }
    }

    /**
     * Called when playback reaches the end, after the player has been rewound to zero.
     */
    public interface VideoCompletionListener
    {
        void onFinished();
    }
}
