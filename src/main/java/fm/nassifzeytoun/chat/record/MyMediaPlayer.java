/*
 * Wraps MediaPlayer as a lazily created singleton that remembers the last link it was given and
 * the completion listener it was handed. The static duration helpers use a separate shared plain
 * MediaPlayer: set the stream type, load the Uri through the application context, prepare
 * synchronously, read the duration, then reset so the next call can load a new source.
 */
package fm.nassifzeytoun.chat.record;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;

import fm.nassifzeytoun.ApplicationContext;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

public class MyMediaPlayer extends MediaPlayer {
    /**
     * Singleton instance, created on the first getMediaPlayer call.
     */
    public static MyMediaPlayer myMediaPlayer;
    public MediaPlayer.OnCompletionListener onCompletionListener = null;
    /**
     * Helper player used only by the two static duration methods, kept apart from the singleton
     * and created on first use.
     */
    private static MediaPlayer mediaPlayer;

    private MyMediaPlayer() {
    }

    /**
     * Returns the length in milliseconds as a decimal string, e.g. 83500 ms gives "83500"; if any
     * exception is caught, dur stays 0 and "0" is returned.
     */
    public static String getDurationMediaPlayer(Uri path) {
        long dur = 0;
        if (mediaPlayer == null)
            mediaPlayer = new MediaPlayer();

        try {
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setDataSource(ApplicationContext.getInstance(), path);
            // prepare blocks until the source is loaded, which getDuration needs to return a real
            // value.
            mediaPlayer.prepare();
            dur = mediaPlayer.getDuration();
            mediaPlayer.reset();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Leave the shared player reusable even when loading failed
            mediaPlayer.reset();
        }
        return "" + dur;
    }

    public static MyMediaPlayer getMediaPlayer() {
        if (myMediaPlayer == null)
            myMediaPlayer = new MyMediaPlayer();
        return myMediaPlayer;
    }

    /**
     * Formats the length as mm:ss; 83500 ms gives 1 minute and 83 - 60 = 23 seconds, so "01:23".
     * Minutes are not capped, so 3700000 ms gives "61:40".
     */
    public static String getTimeMediaPlayer(Uri path) {
        if (mediaPlayer == null)
            mediaPlayer = new MediaPlayer();

        try {
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setDataSource(ApplicationContext.getInstance(), path);
            mediaPlayer.prepare();
            long milliseconds = mediaPlayer.getDuration();
            String time = String.format("%02d:%02d", TimeUnit.MILLISECONDS.toMinutes(milliseconds),
                    TimeUnit.MILLISECONDS.toSeconds(milliseconds) -
                            TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(milliseconds)));

            mediaPlayer.reset();
            return "" + time;
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Leave the shared player reusable even when loading failed
            mediaPlayer.reset();
        }
        // Reached only after an exception was caught.
        return "00:00";
    }

    /**
     * Last value passed to isLinkChange; starts empty.
     */
    public String link = "";

    public String getLink() {
        return link;
    }

    /**
     * Compares before storing, so calling twice with the same value returns true and then false.
     */
    public boolean isLinkChange(String link) {
        boolean change = !this.link.equals(link);
        this.link = link;
        return change;
    }

    /**
     * Keeps a copy in the public field so callers can read back the listener that is currently
     * set.
     */
    @Override
    public void setOnCompletionListener(OnCompletionListener onCompletionListener) {
        super.setOnCompletionListener(onCompletionListener);
        this.onCompletionListener = onCompletionListener;
    }



}
