/*
 * Plays a list of MusicTrack items through a single MediaPlayer inside a bound foreground Service.
 * It keeps a notification with play/pause, next, previous and close buttons, and reports progress
 * to registered ProgressListeners. Track changes go through resetPlayer and then startPlayback,
 * which prepares the source asynchronously. onPrepared then starts the sound when wanted and
 * begins a one-second progressRunnable loop that pushes the position and remaining-time text.
 * Notification buttons send broadcasts that controlReceiver turns into togglePlayPause, playNext,
 * playPrevious or closePlayer. Other broadcasts tell listeners to change their play/pause state,
 * update their bar or close the player. The prepared, playing and progressRunning flags are shared
 * by all these paths and decide what each call does.
 */
package fm.nassifzeytoun.services;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;
import android.util.Log;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;
import androidx.core.app.TaskStackBuilder;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import fm.nassifzeytoun.ApplicationContext;
import fm.nassifzeytoun.R;
import fm.nassifzeytoun.connection.ConsumptionCalculator;
import fm.nassifzeytoun.datalayer.Models.MusicGallery.MusicAlbum;
import fm.nassifzeytoun.datalayer.Models.MusicGallery.MusicTrack;
import fm.nassifzeytoun.datalayer.Server.ModelProvider.RequestDataProvider;
import fm.nassifzeytoun.datalayer.local.SecurePreferences;
import fm.nassifzeytoun.ui.MainActivity;
import fm.nassifzeytoun.utilities.DownloadHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Random;

public class MusicServiceCompact extends Service implements
        MediaPlayer.OnPreparedListener,
        MediaPlayer.OnErrorListener,
        MediaPlayer.OnCompletionListener,
        MediaPlayer.OnBufferingUpdateListener,
        AudioManager.OnAudioFocusChangeListener {

    private MediaPlayer mediaPlayer;
    /**
     * Track order used by trackIndex when shuffle is off. closePlayer sets it to null, and
     * playNext, playPrevious and the close action check for null before doing anything.
     */
    private ArrayList<MusicTrack> playlist;
    /**
     * A shuffled copy of playlist, rebuilt whenever shuffle is switched on or a playlist is set
     * while shuffle is on.
     */
    private ArrayList<MusicTrack> shuffledPlaylist;
    /**
     * Position in shuffledPlaylist while shuffle is on, and in playlist otherwise.
     */
    private int trackIndex;
    private MusicTrack currentTrack;


    /**
     * Kept in a field because Picasso holds its Target only weakly, so a local Target could be
     * collected before the image arrives.
     */
    private Target albumArtTarget;

    private boolean shuffle = false;
    private Notification notification;
    AudioManager audioManager;
    private MusicAlbum album;
    /**
     * Track length in ms, taken from the player in onPrepared. It is 0 until the first track is
     * prepared.
     */
    private int duration = 0;
    private String durationText = "";
    final Handler handler = new Handler();

    /**
     * True while a progressRunnable is queued on handler. It stops togglePlayPause and onPrepared
     * from starting a second one-second loop.
     */
    boolean progressRunning = false;


    private RemoteViews notificationView;

    private ArrayList<ProgressListener> listeners = new ArrayList<ProgressListener>();

    // if stream is prepared
    private boolean prepared;

    /**
     * Static, so the value is shared by all instances. It means playback is wanted, not that the
     * MediaPlayer is running: togglePlayPause flips it even before prepare finishes, and
     * onPrepared starts the player only if it is true.
     */
    public static boolean playing = true;

    private final IBinder binder = new LocalBinder2();

    /**
     * Set by closePlayer and cleared by showNotification. It stops an album-art load that finishes
     * late from re-posting a closed notification.
     */
    private boolean destroyed = false;

    /**
     * Set on a transient focus loss to the value of playing at that moment, so focus gain resumes
     * only playback that the loss interrupted.
     */
    private boolean resumeOnFocusGain = false;

    public class LocalBinder2 extends Binder {
        public MusicServiceCompact getService() {
            return MusicServiceCompact.this;
        }
    }

    /**
     * Each action is posted to a new Handler on the receiving thread's looper, so the work runs
     * after onReceive has returned.
     */
    private BroadcastReceiver controlReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {

                String action = intent.getAction();

                if (action.equals("ACTION_PLAY_PAUSE")) {
                    final Handler handler = new Handler();

                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            togglePlayPause();
                        }
                    });
                }
                if (action.equals("ACTION_FORWARD")) {
                    final Handler handler = new Handler();

                    handler.post(new Runnable() {
                        @Override
                        public void run() {

                            playNext();
                        }
                    });

                }
                if (action.equals("ACTION_PREVIOUS")) {
                    final Handler handler = new Handler();

                    handler.post(new Runnable() {
                        @Override
                        public void run() {

                            playPrevious();
                        }
                    });

                }
                if (action.equals("ACTION_CLOSE")) {
                    final Handler handler = new Handler();

                    handler.post(new Runnable() {
                        @Override
                        public void run() {

                            try {
                                // The close is skipped when there is no playlist, for example
                                // after an earlier close.
                                if (playlist != null) {

                                    closePlayer();
                                }
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                    });
                }
            }catch (Exception ex){
                ex.printStackTrace();
            }
        }
    };

    /**
     * Every button uses request code 0, but the PendingIntents stay distinct because their Intent
     * actions differ.
     */
    private void bindNotificationIntents(RemoteViews songView) {
        Intent switchIntent = new Intent("ACTION_PLAY_PAUSE");
        PendingIntent pendingSwitchIntent = PendingIntent.getBroadcast(this, 0,
                switchIntent, PendingIntent.FLAG_IMMUTABLE);
        songView.setOnClickPendingIntent(R.id.pause, pendingSwitchIntent);

        Intent nextIntent = new Intent("ACTION_FORWARD");
        PendingIntent pendingNextIntent = PendingIntent.getBroadcast(this, 0,
                nextIntent, PendingIntent.FLAG_IMMUTABLE);
        songView.setOnClickPendingIntent(R.id.ffwd, pendingNextIntent);

        Intent previousIntent = new Intent("ACTION_PREVIOUS");
        PendingIntent pendingPreviousIntent = PendingIntent.getBroadcast(this, 0,
                previousIntent, PendingIntent.FLAG_IMMUTABLE);
        songView.setOnClickPendingIntent(R.id.rew, pendingPreviousIntent);

        Intent closeIntent = new Intent("ACTION_CLOSE");
        PendingIntent pendingCloseIntent = PendingIntent.getBroadcast(this, 0,
                closeIntent, PendingIntent.FLAG_IMMUTABLE);
        songView.setOnClickPendingIntent(R.id.close, pendingCloseIntent);


        Intent notificationIntent = new Intent(this,
                MainActivity.class);
        // The notification tap opens MainActivity with the current track. FLAG_UPDATE_CURRENT
        // below refreshes this extra each time the intents are bound.
        notificationIntent.putExtra("Song", currentTrack);

        TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
        stackBuilder.addParentStack(MainActivity.class);
        stackBuilder.addNextIntent(notificationIntent);
        PendingIntent pendingIntent;
        // FLAG_IMMUTABLE is only available from API 23, so older devices get FLAG_UPDATE_CURRENT
        // alone.
        if (Build.VERSION.SDK_INT >= 23) {
            pendingIntent = stackBuilder.getPendingIntent(0,
                    PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        } else {
            pendingIntent = stackBuilder.getPendingIntent(0,
                    PendingIntent.FLAG_UPDATE_CURRENT);
        }
        songView.setOnClickPendingIntent(R.id.root, pendingIntent);
    }


    /**
     * Re-posts the existing notification so that RemoteViews changes become visible. It does
     * nothing until showNotification has built the notification.
     */
    private void startForegroundNotification() {
        if (notification == null)
            return;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            startForeground(123, notification);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            startForeground(123, notification);
        }
    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks the system to recreate the service after killing it; the restart calls
        // onStartCommand with a null intent.
        return START_STICKY;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // Returning false means onRebind is not called when clients bind again.
        return false;
    }

    /**
     * With shuffle on and a non-empty list, this rebuilds the shuffled copy and restarts at index
     * 0. Otherwise trackIndex keeps its value.
     */
    public void setPlaylist(ArrayList<MusicTrack> tracks) {
        this.playlist = tracks;

        if (shuffle) {
            if (tracks != null)
                if (tracks.size() > 0) {
                    shuffledPlaylist = new ArrayList<MusicTrack>();
                    shuffledPlaylist.addAll(playlist);
                    Collections.shuffle(shuffledPlaylist);
                    trackIndex = 0;
                }
        }
    }

    public void setAlbum(MusicAlbum album2) {
        album = album2;

    }

    public void setPlaying(boolean bool) {
        playing = bool;
    }

    /**
     * Turning shuffle off keeps trackIndex, which then indexes the unshuffled playlist. Turning it
     * on reshuffles and restarts at 0.
     */
    public void toggleShuffle() {

        if (shuffle) {
            shuffle = false;
        } else {
            shuffle = true;
            if (playlist != null) {
                if (playlist.size() > 0) {
                    shuffledPlaylist = new ArrayList<MusicTrack>();
                    shuffledPlaylist.addAll(playlist);
                    Collections.shuffle(shuffledPlaylist);
                    trackIndex = 0;
                }
            }
        }
    }

    /**
     * Finds the track by music id and stores its position in playlist, even when shuffle is on. If
     * the track is null or not found, trackIndex is left unchanged.
     */
    public void setCurrentTrack(MusicTrack s) {

        this.currentTrack = s;

        if (playlist != null) {
            if (playlist.size() <= 0)
                return;
            if (currentTrack != null) {
                for (int i = 0; i < playlist.size(); i++) {
                    if (playlist.get(i).getMusicID().equals(currentTrack.getMusicID())) {
                        trackIndex = i;
                        return;
                    }
                }
            }
        }
    }

    /**
     * Builds the notification only once and reuses it. Each call rebinds the button intents,
     * resets the image to the placeholder, sets the title and calls startForeground. Album art
     * then loads asynchronously and replaces the placeholder.
     */
    public void showNotification() {
        destroyed = false;
        if (notificationView == null)
            notificationView = new RemoteViews(getPackageName(),
                    R.layout.notification_bar);
        bindNotificationIntents(notificationView);
        notificationView.setImageViewResource(R.id.image,
                R.drawable.default_place_holder_square);

        if (notification == null) {
            // Notification channels are required from API 26.
            if (Build.VERSION.SDK_INT >= 26) {
                String CHANNEL_ID = "SampleArtist";
                NotificationChannel channel = new NotificationChannel(CHANNEL_ID,
                        "SampleArtist",
                        NotificationManager.IMPORTANCE_HIGH);

                ((NotificationManager)  ApplicationContext.getInstance().getSystemService(Context.NOTIFICATION_SERVICE)).createNotificationChannel(channel);
            }

            NotificationCompat.Builder builder = new NotificationCompat.Builder(
                    this);
            builder.setSmallIcon(R.drawable.ic_launcher);
            builder.setAutoCancel(false);
            builder.setOngoing(true);
            builder.setTicker(getResources().getString(R.string.app_name));
            builder.setContentTitle("Playing...");
            builder.setChannelId("SampleArtist");
            notification = builder.build();
        }

        // When no current track is set, the title comes from the playlist entry at trackIndex.
        if (currentTrack != null) {
            notificationView.setTextViewText(R.id.title, currentTrack.getName());
        } else
            notificationView.setTextViewText(R.id.title,
                    playlist.get(trackIndex).getName());

        // NO_CLEAR and ONGOING_EVENT keep the notification from being swiped away. ONLY_ALERT_ONCE
        // stops the vibrate default from firing again on every re-post.
        notification.flags |= Notification.FLAG_NO_CLEAR | Notification.FLAG_ONLY_ALERT_ONCE | Notification.FLAG_ONGOING_EVENT;
        notification.defaults |= Notification.DEFAULT_VIBRATE;

        // From API 16 the custom layout is the expanded view; older versions use it as the normal
        // content view.
        if (Build.VERSION.SDK_INT >= 16)
            notification.bigContentView = notificationView;
        else
            notification.contentView = notificationView;
        if (album != null)
            if (album.getThumbnail() != null) {
                loadAlbumArt(album.getThumbnail());
            }

        // Id 123 is the same in every startForeground call here, so each call replaces one
        // notification instead of adding another.
        startForeground(123, notification);
    }

    /**
     * Before prepare completes, this only flips playing, the button icon and the broadcast;
     * onPrepared then honours the flag. After prepare it pauses or starts the player, and restarts
     * the progress loop because that loop ends once playback stops.
     */
    public void togglePlayPause() {
        try {
            if (mediaPlayer == null) {
                return;
            }
            resumeOnFocusGain = false;
            // Audio focus is requested only when switching to play.
            if (!playing)
                audioManager.requestAudioFocus(this,
                        AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);

            if (!prepared) {
                if (playing) {
                    playing = false;


                   notificationView
                            .setImageViewResource(R.id.pause, R.drawable.icon_play);

                    // The button now shows the play icon, and the set-play broadcast lets
                    // listeners show the same state.
                    sendBroadcast(new Intent("NASSIF_NOTIFY_SET_PLAY"));
                } else {
                    playing = true;

                    notificationView
                            .setImageViewResource(R.id.pause, R.drawable.icon_pause);

                    sendBroadcast(new Intent("NASSIF_NOTIFY_SET_PAUSE"));
                }

            } else {
                if (playing) {
                    if (mediaPlayer.isPlaying())
                        mediaPlayer.pause();
                    playing = false;

                    notificationView
                            .setImageViewResource(R.id.pause, R.drawable.icon_play);

                    sendBroadcast(new Intent("NASSIF_NOTIFY_SET_PLAY"));
                } else {
                    mediaPlayer.start();

                    if (!progressRunning) {
                        handler.postDelayed(progressRunnable, 1000);
                        progressRunning = true;
                    }

                    playing = true;


                    notificationView
                            .setImageViewResource(R.id.pause, R.drawable.icon_pause);

                    sendBroadcast(new Intent("NASSIF_NOTIFY_SET_PAUSE"));

                }
            }

        } catch (NullPointerException e) {
            Log.e("updatePausePlay", e.getMessage());
        }
        startForegroundNotification();
        // The consumption session flag follows whether the MediaPlayer is actually playing after
        // the toggle.
        ConsumptionCalculator.getInstance(ApplicationContext.getInstance()).sessionActive =  mediaPlayer.isPlaying();
    }

    /**
     * Does the pause half of togglePlayPause without ever resuming. It leaves resumeOnFocusGain
     * and focus requests to onAudioFocusChange.
     */
    private void pauseOnFocusLoss() {

        if (mediaPlayer == null) {
            return;
        }

        if (!prepared) {
            if (playing) {
                playing = false;


                notificationView
                        .setImageViewResource(R.id.pause, R.drawable.icon_play);

                sendBroadcast(new Intent("NASSIF_NOTIFY_SET_PLAY"));
            }
        } else {
            if (playing) {
                if (mediaPlayer.isPlaying())
                    mediaPlayer.pause();

                playing = false;


                notificationView
                        .setImageViewResource(R.id.pause, R.drawable.icon_play);

                sendBroadcast(new Intent("NASSIF_NOTIFY_SET_PLAY"));
            }
        }

        startForegroundNotification();
    }

    /**
     * Moves forward and wraps to 0 past the end: with 3 tracks, index 2 becomes 3 and then 0. It
     * stores the new track's music id as selectedSong, then rebuilds the player and starts the new
     * track.
     */
    private void advanceTrack(boolean manual) {

        if (++trackIndex >= playlist.size()) {
            if (shuffle) {
                trackIndex = 0;
            } else {
                trackIndex = 0;
            }
        }
        if (notificationView != null)
            notificationView.setTextViewText(R.id.title, playlist.get(trackIndex).getName());

        if (shuffle) {
            if (shuffledPlaylist != null)
                if (shuffledPlaylist.size() > 0) {
                    currentTrack = shuffledPlaylist.get(trackIndex);

                    SecurePreferences.getInstance(getApplicationContext()).put("selectedSong", currentTrack.getMusicID());
                }

        } else {
            currentTrack = playlist.get(trackIndex);
            SecurePreferences.getInstance(getApplicationContext()).put("selectedSong", playlist.get(trackIndex).getMusicID());
        }

        resetPlayer();
        startPlayback();

    }

    /**
     * Moves back and wraps to the last index: with 3 tracks, index 0 becomes -1 and then 2. The
     * track is always taken from playlist, whatever the shuffle setting.
     */
    private void rewindTrack() {

        if (--trackIndex < 0) {
            trackIndex = playlist.size() - 1;
        }
        if (notificationView != null)
            notificationView.setTextViewText(R.id.title, playlist.get(trackIndex).getName());
        currentTrack = playlist.get(trackIndex);
        SecurePreferences.getInstance(getApplicationContext()).put("selectedSong", playlist.get(trackIndex).getMusicID());

        resetPlayer();
        startPlayback();
    }

    void notifyTimeText(String cText) {
        for (ProgressListener listener : listeners) {
            listener.onTimeText(cText);
        }
    }

    /**
     * The identity check keeps a listener from being added twice, so it is not called twice per
     * update.
     */
    public void addListener(ProgressListener listener) {
        for (ProgressListener listener2 : listeners)
            if (listener2 == listener)
                return;
        listeners.add(listener);
    }

    /**
     * Tells listeners to close and show play. It then releases the player and the foreground
     * notification, and clears the track and playlist. setCurrentTrack(null) runs while playlist
     * is still set but finds no match, so trackIndex is kept.
     */
    public void closePlayer() {
        Intent message = new Intent(
                "NASSIF_NOTIFY_DESTROY_PLAYER");
        Intent message2 = new Intent(
                "NASSIF_NOTIFY_SET_PLAY");
        sendBroadcast(message);
        sendBroadcast(message2);
        releasePlayer(true);
        setCurrentTrack(null);
        playlist = null;
        destroyed = true;

        ApplicationContext.setXmppConnecting(false);
        ApplicationContext.setUploadRunning(false);
    }

    void notifyProgress(int duration, int position) {
        for (ProgressListener listener : listeners) {
            listener.onProgress(duration, position);
        }
    }

    public interface ProgressListener {
        void onProgress(int duration, int positionMs);

        void onTimeText(String text);
    }

    public MediaPlayer getMediaPlayer() {
        return mediaPlayer;
    }

    public MusicTrack getCurrentTrack() {
        return currentTrack;
    }


    /**
     * Clears listeners' time text and progress, and sets playing so that the next onPrepared
     * starts the sound. It then swaps in a fresh MediaPlayer whose partial wake lock keeps the CPU
     * running while the screen is off.
     */
    public void resetPlayer() {
        notifyTimeText("");
        notifyProgress(1, 0);
        playing = true;
        releasePlayer(false);
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setWakeMode(getApplicationContext(), PowerManager.PARTIAL_WAKE_LOCK);
    }

    /**
     * Re-posts itself every second while the player is playing. When playback stops or the player
     * is gone, it clears progressRunning and ends, so a later start must post it again.
     */
    private Runnable progressRunnable = new Runnable() {

        public void run() {
            if (mediaPlayer != null) {
                notifyProgress(duration, mediaPlayer.getCurrentPosition());
                if (mediaPlayer.isPlaying()) {

                    handler.postDelayed(progressRunnable, 1000);
                    updateProgress();
                } else {
                    progressRunning = false;
                }
            } else
                progressRunning = false;
        }
    };

    /**
     * Builds the remaining-time text from duration minus position. For example, 225000 ms with
     * 60000 ms played leaves 165000 ms, shown as 02:45. The hours format is chosen from the full
     * duration, so a 3900000 ms (65 min) track uses hh:mm:ss.
     */
    private void updateProgress() {

        int cTime = mediaPlayer.getCurrentPosition();
        System.out.println("duration - " + duration + " current- " + cTime);
        int timeDisplay = duration;
        int currentDur = cTime;
        int totalSeconds = (timeDisplay / 1000) % 60;
        int totalMinutes = (timeDisplay / (1000 * 60)) % 60;
        int totalHours = (timeDisplay / (1000 * 60 * 60)) % 24;

        // remaining time until the end of the track
        int durationSeconds = ((timeDisplay - currentDur) / 1000) % 60;
        int durationMinutes = ((timeDisplay - currentDur) / (1000 * 60)) % 60;
        int durationHours = ((timeDisplay - currentDur) / (1000 * 60 * 60)) % 24;
        if (totalHours == 0) {
            durationText = String.format("%02d:%02d",
                    durationMinutes,
                    durationSeconds);

        } else {
            durationText = String.format("%02d:%02d:%02d",
                    durationHours,
                    durationMinutes,
                    durationSeconds);
        }

        notifyTimeText(durationText);
        try {
            // An ArithmeticException when duration is 0 is caught here; the time text has already
            // been sent by then.
            Log.d("Value: ", String.valueOf((cTime*100)/duration));
            notifyProgress(duration, mediaPlayer.getCurrentPosition());
        }catch (Exception ex){
            ex.printStackTrace();
        }

    }

    /**
     * trackIndex starts at 0. The control receiver is registered and audio focus is first
     * requested when the service is created.
     */
    public void onCreate() {
        super.onCreate();
        Log.d("MUSIC SERVICE", "ON CREATE");

        registerControlReceiver();

        final Random rng = new Random();

        trackIndex = 0;

        // audioManager must be set here because togglePlayPause, startPlayback and onDestroy use
        // it directly.
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        int result = audioManager.requestAudioFocus(this,
                AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);

    }

    @Override
    public void onDestroy() {
        Log.d("MUSIC SERVICE", "ON DESTROY");
        // unregisterReceiver throws IllegalArgumentException when the receiver is not registered,
        // and that case is ignored.
        try {
            unregisterReceiver(controlReceiver);
        } catch (IllegalArgumentException e) {

        }
        // The progress loop is stopped before the player is released, so a queued run does not
        // read the released player.
        handler.removeCallbacks(progressRunnable);
        progressRunning = false;
        releasePlayer(true);
        audioManager.abandonAudioFocus(this);
        ConsumptionCalculator.getInstance(ApplicationContext.getInstance()).sessionActive = false;
        super.onDestroy();


    }

    /**
     * Every completion advances to the next track, wrapping at the end. The bar-update broadcast
     * then carries the new current track's id.
     */
    public void onCompletion(MediaPlayer mp) {
        if (playlist != null) {

            if (mediaPlayer.getCurrentPosition() > 0) {
                mp.reset();
                advanceTrack(false);
            } else
                advanceTrack(false);
        }
        ApplicationContext.setXmppConnecting(false);
        ApplicationContext.setUploadRunning(false);

        Intent message = new Intent(
                "ACTION_UPDATE_BAR");
        message.putExtra("songId", currentTrack.getMusicID());
        sendBroadcast(message);
    }

    /**
     * Returning false makes MediaPlayer call onCompletion after an error, which moves on to the
     * next track.
     */
    public boolean onError(MediaPlayer mp, int what, int extra) {
        return false;
    }

    public void onBufferingUpdate(MediaPlayer mp, int percent) {

    }

    /**
     * Starts the sound only if playback is still wanted. It records the duration for the progress
     * and time text, then starts the one-second loop unless one is already queued.
     */
    public void onPrepared(final MediaPlayer mp) {

        if (playing) {
            mp.start();
        }

        sendBroadcast(new Intent("NASSIF_NOTIFY_SEEK_BAR_PLAY"));

        prepared = true;
        duration = mp.getDuration();
        notifyProgress(duration, 0);

        if (!progressRunning) {
            handler.postDelayed(progressRunnable, 1000);
            progressRunning = true;
        }
        ConsumptionCalculator.getInstance(ApplicationContext.getInstance()).sessionActive = mp.isPlaying();
    }

    public boolean isPrepared() {
        return prepared;
    }


    public boolean isShuffle() {
        return shuffle;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    /**
     * One Target is reused, so a new load into it replaces any load still pending for it. A loaded
     * bitmap updates the notification image and re-posts the notification unless the player was
     * closed.
     */
    public void loadAlbumArt(String url) {
        if (albumArtTarget == null) {
            albumArtTarget = new Target() {
                @Override
                protected Object clone() throws CloneNotSupportedException {
                    return super.clone();
                }

                @Override
                public void onBitmapLoaded(Bitmap bitmap,
                                           com.squareup.picasso.Picasso.LoadedFrom loadedFrom) {
                    if (bitmap != null) {
                        notificationView.setImageViewBitmap(R.id.image, bitmap);

                        if (!destroyed && notification != null)
                            startForeground(123, notification);
                    }
                }

                @Override
                public void onBitmapFailed(Exception e, Drawable errorDrawable) {
                }

                @Override
                public void onPrepareLoad(Drawable placeHolderDrawable) {
                }
            };
        }
        Picasso.get().load(url).into(albumArtTarget);
    }

    /**
     * Exceptions from advancing are printed rather than passed to the caller.
     */
    public void playNext() {
        try {
            if (playlist != null) {
                advanceTrack(true);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void playPrevious() {
        try {
            if (playlist != null) {
                rewindTrack();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Clears prepared until onPrepared runs. The source is the track's path, or else the
     * downloaded file for its music id. If neither exists, prepareAsync throws an
     * IllegalStateException that is logged below, and no notification is shown.
     */
    public void startPlayback() {
        prepared = false;
        audioManager.requestAudioFocus(this,
                AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        try {
            if (currentTrack != null) {


                if (currentTrack.getPath() == null) {

                    DownloadHelper downloadHandler = new DownloadHelper(getBaseContext());

                    File file = downloadHandler.getDownloadedFile(currentTrack.getMusicID());
                    if (file != null)
                        mediaPlayer.setDataSource(file.getPath());
                } else {
                    mediaPlayer.setDataSource(currentTrack.getPath());
                }

                mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);

                mediaPlayer.setOnCompletionListener(this);
                mediaPlayer.setOnErrorListener(this);
                mediaPlayer.setOnBufferingUpdateListener(this);
                mediaPlayer.setOnPreparedListener(this);

                mediaPlayer.prepareAsync();
                showNotification();

                try {

                    new RequestDataProvider(this).logItemAction(this, currentTrack.getMusicID());
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        } catch (Exception e) {
            Log.e("MUSIC SERVICE", "Error setting data source", e);
        }
        // Re-registers the control receiver on every playback start; registerControlReceiver
        // unregisters first, so it never ends up registered twice.
        registerControlReceiver();
    }

    /**
     * Passing true also removes the foreground notification. Passing false, as resetPlayer does,
     * keeps it showing between tracks.
     */
    public void releasePlayer(boolean finished) {
        if (finished) {
            if (notification != null) {
                stopForeground(true);
            }
        }

        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying())
                mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    /**
     * Seeks to a share of the track length: 50 on a 200000 ms track seeks to 100000 ms. Before the
     * first prepare, duration is 0, so every seek goes to 0.
     */
    public void seekToPercent(int percent) {
        if (mediaPlayer != null) {
            mediaPlayer.seekTo((int) (percent * duration * 0.01));
        }
    }

    /**
     * Unregisters before registering, so repeated calls leave exactly one registration. The
     * exception for a first call with nothing registered is ignored.
     */
    private void registerControlReceiver() {
        IntentFilter switchFilter = new IntentFilter();
        switchFilter.addAction("ACTION_PLAY_PAUSE");

        switchFilter.addAction("ACTION_FORWARD");
        switchFilter.addAction("ACTION_PREVIOUS");
        switchFilter.addAction("ACTION_CLOSE");

        try {
            unregisterReceiver(controlReceiver);
        } catch (IllegalArgumentException e) {
        }
        registerReceiver(controlReceiver, switchFilter);
    }

    /**
     * Only these three focus changes are handled; any other value, such as
     * LOSS_TRANSIENT_CAN_DUCK, leaves playback as it is.
     */
    @Override
    public void onAudioFocusChange(int focusChange) {
        switch (focusChange) {
            case AudioManager.AUDIOFOCUS_LOSS:
                // Lost focus for an unbounded amount of time: pause playback and give up audio focus
                pauseOnFocusLoss();
                // After a permanent loss, focus is abandoned; togglePlayPause requests it again
                // when playback resumes.
                audioManager.abandonAudioFocus(this);
                break;
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                // Lost focus for a short time, but we have to stop
                // playback. We don't release the media player because playback
                // is likely to resume
                resumeOnFocusGain = playing;
                pauseOnFocusLoss();
                break;
            case AudioManager.AUDIOFOCUS_GAIN:
                // Focus regained: resume playback if a transient loss paused it
                if (resumeOnFocusGain && !playing)
                    togglePlayPause();
                resumeOnFocusGain = false;
                break;
        }
    }


}
