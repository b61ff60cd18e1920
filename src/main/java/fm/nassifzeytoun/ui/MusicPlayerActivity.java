/*
 * Base activity that places a persistent mini music player bar beneath every subclass layout and
 * keeps it in step with MusicServiceCompact. onCreate binds to and starts the service. The
 * connection callback stores the service and reconciles its current track with the activity's.
 * onResume registers a receiver whose broadcasts update the play/pause icon, the VU meter and the
 * optional PlayerListener, while the buttons and seek bar send commands back to the service.
 * setContentView is overridden to wrap each layout with a toolbar and the player bar, so it must
 * run before anything touches the player views. musicService stays null until the connection
 * arrives, and the playing flag mirrors the icon rather than the media player.
 */
package fm.nassifzeytoun.ui;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.crystal.crystalrangeseekbar.interfaces.OnSeekbarFinalValueListener;
import com.crystal.crystalrangeseekbar.widgets.CrystalSeekbar;
import com.google.gson.reflect.TypeToken;

import fm.nassifzeytoun.ApplicationContext;
import fm.nassifzeytoun.R;
import fm.nassifzeytoun.chat.record.MyMediaPlayer;
import fm.nassifzeytoun.datalayer.Models.MusicGallery.MusicAlbum;
import fm.nassifzeytoun.datalayer.Models.MusicGallery.MusicTrack;
import fm.nassifzeytoun.datalayer.Server.ModelProvider.RequestDataProvider;
import fm.nassifzeytoun.datalayer.Server.MyHttpClient;
import fm.nassifzeytoun.datalayer.Server.RequestModel;
import fm.nassifzeytoun.datalayer.Server.ServerResponse;
import fm.nassifzeytoun.datalayer.Server.ServerResponseHandler;
import fm.nassifzeytoun.datalayer.local.SecurePreferences;
import fm.nassifzeytoun.services.MusicServiceCompact;

import io.gresse.hugo.vumeterlibrary.VuMeterView;

import java.lang.reflect.Type;

import org.json.JSONException;

public class MusicPlayerActivity extends BaseActivity implements View.OnClickListener, MusicServiceCompact.ProgressListener {

    private ImageView songdestroy;
    private TextView trackNameView;
    private TextView timeView;

    protected View playerView;
    protected RelativeLayout rootLayout;

    private MusicTrack currentTrack;
    private Intent serviceIntent;

    private PlayerListener playerListener;

    private MusicServiceCompact musicService;
    /**
     * True between onServiceConnected and either a disconnect or the destroy broadcast. It guards
     * every unbindService call.
     */
    private boolean serviceBound=false;
    /**
     * Tracks what the play/pause button shows. It is flipped locally before the service is told,
     * so it can briefly differ from the real player state.
     */
    private boolean playing = false;
    private boolean exclusivePlayback;
    private ImageView pauseButton, prevButton, nextButton, shuffleButton;
    private CrystalSeekbar seekBar;
    private VuMeterView vuMeter;
    /**
     * A new client is created on each registerPushDevice call that has a non-null key.
     */
    private MyHttpClient httpClient;


    private Toolbar toolbar;

    /**
     * Registered in onResume. Most branches post their work to a new Handler on the receiving
     * thread instead of running it inline. ACTION_UPDATE_BAR runs at once.
     */
    private BroadcastReceiver actionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("NASSIF_NOTIFY_DESTROY_PLAYER")) {
                final Handler handler = new Handler();
                handler.post(new Runnable() {
                    @SuppressWarnings("MissingPermission")
                    @Override
                    public void run() {
                        try {
                            // Unbinds only when bound. Both paths stop the meter and hide the bar.
                            // The following setTrack(null) leaves currentTrack unchanged, because
                            // setTrack ignores null.
                            if (serviceConnection != null && serviceBound) {
                                unbindService(serviceConnection);
                                vuMeter.stop(true);
                                hidePlayerView();
                                serviceBound = false;
                            }else{
                                vuMeter.stop(true);
                                hidePlayerView();
                            }
                            stopPlayer();
                            setTrack(null);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }


                    }
                });
            }
            if (action.equals("NASSIF_NOTIFY_SET_PAUSE")) {
                final Handler handler = new Handler();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // SET_PAUSE means the pause icon is shown, that is, playback is on. The
                        // meter resumes only if the media player already reports that it is
                        // playing.
                        playing = true;
                        pauseButton.setImageResource(R.drawable.ic_player_pause);
                        if(musicService != null && musicService.getMediaPlayer()!=null && musicService.getMediaPlayer().isPlaying())
                            vuMeter.resume(true);

                        if(playerListener != null)
                            playerListener.onPlaying();

                    }
                });
            }
            if (action.equals("NASSIF_NOTIFY_SEEK_BAR_PLAY")) {
                final Handler handler = new Handler();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if(musicService != null && musicService.getMediaPlayer()!=null && musicService.getMediaPlayer().isPlaying())
                            vuMeter.resume(true);

                    }
                });
            }
            if (action.equals("NASSIF_NOTIFY_SET_PLAY")) {
                final Handler handler = new Handler();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // SET_PLAY shows the play icon, so the state becomes paused: the flag is
                        // cleared, the meter pauses and the listener hears onPaused.
                        playing = false;
                        pauseButton.setImageResource(R.drawable.ic_player_play);
                        vuMeter.pause();

                        if(playerListener != null)
                            playerListener.onPaused();
                    }
                });

            }
            if (action.equals("ACTION_UPDATE_BAR")) {
                updatePlayerView();
            }
        }
    };

    /**
     * Requires musicService to be non-null. There are three cases: the player is playing, which
     * gives the pause icon and a running meter; the player is prepared but idle, which gives the
     * play icon and a paused meter; otherwise, for example when no player exists yet, the state is
     * treated as playing.
     */
    private void syncPlayerState() {
        //sync player state to our button
        if (musicService.getMediaPlayer() != null && musicService.getMediaPlayer().isPlaying()) {
            playing = true;
            pauseButton.setImageResource(R.drawable.ic_player_pause);
            vuMeter.resume(true);
        } else if(musicService.isPrepared()){
            playing = false;
            pauseButton.setImageResource(R.drawable.ic_player_play);
            vuMeter.pause();
        }else {
            playing = true;
            pauseButton.setImageResource(R.drawable.ic_player_pause);
            vuMeter.resume(true);
        }
    }

    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className,
                                       IBinder binder) {
            // The cast only works when the service returns its LocalBinder2 from the same process.
            MusicServiceCompact.LocalBinder2 localBinder = (MusicServiceCompact.LocalBinder2) binder;
            musicService = localBinder.getService();
            serviceBound = true;
            // When neither the service nor the activity has a track, the bar is hidden and
            // updatePlayerView is skipped.
            if (musicService.getCurrentTrack() == null && currentTrack==null) {
                hidePlayerView();
                return;
            }
            updatePlayerView();
            // If the activity has no track of its own, it adopts the service's track and copies
            // its play state.
            if (currentTrack==null) {
                currentTrack = musicService.getCurrentTrack();
                syncPlayerState();
            } else {

                //Check if current service state matches with the track we have
                if (musicService.getCurrentTrack() != null) {
                    // Same track: full sync. Different track but the player is playing: only the
                    // icon and flag change, the meter is left alone, and the activity keeps its
                    // own currentTrack.
                    if (musicService.getCurrentTrack().equals(currentTrack)) {
                        syncPlayerState();


                    } else if (musicService.getMediaPlayer() != null && musicService.getMediaPlayer().isPlaying()) {
                        pauseButton.setImageResource(R.drawable.ic_player_pause);
                        playing = true;
                    }
                }
            }



        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            serviceBound = false;
        }
    };

    /**
     * Does nothing when currentTrack is null, and otherwise needs a connected service. The
     * playlist is replaced only when the album has tracks, but setAlbum is called even with a null
     * album.
     */
    public void startAlbumPlayback(MusicAlbum album) {
        //start playback
        if (currentTrack != null) {
            trackNameView.setText(currentTrack.getName());

            if (album != null && album.getTracks()!=null) {

                musicService.setPlaylist(album.getTracks());
            }
            musicService.setAlbum(album);

            musicService.setCurrentTrack(currentTrack);
            musicService.resetPlayer();
            musicService.startPlayback();
            pauseButton.setImageResource(R.drawable.ic_player_pause);
            playing = true;
        }
    }

    /**
     * Plays aTrack from album (null keeps the service's queue); exclusive marks the offline
     * playlist as the queue.
     */
    public void playTrack(MusicTrack aTrack, MusicAlbum album, boolean exclusive) {
        // Order matters: setTrack stores the track and label first, and then startAlbumPlayback
        // reads currentTrack to start it.
        exclusivePlayback = exclusive;
        setTrack(aTrack);
        startAlbumPlayback(album);
        updatePlayerView();
    }

    public boolean isExclusivePlayback() {
        return exclusivePlayback;
    }

    public boolean isPlaybackStopped() {
        // True both before the service connects and when the service has no media player.
        return musicService == null || musicService.getMediaPlayer() == null;
    }

    /** The music service's player, or the one the wall's audio rows share. */
    public boolean isPlayerPlaying() {
        return isMusicPlaying() || MyMediaPlayer.getMediaPlayer().isPlaying();
    }

    public void pausePlayer() {
        // Toggles only when music is actually playing, so this call can only pause, never start,
        // the music service.
        if (isMusicPlaying())
            togglePlayPause();
        MyMediaPlayer wallPlayer = MyMediaPlayer.getMediaPlayer();
        if (wallPlayer.isPlaying()) {
            wallPlayer.pause();
            // The playing wall row hears of it as of a new clip starting: it shows play again.
            if (wallPlayer.onCompletionListener != null)
                wallPlayer.onCompletionListener.onCompletion(wallPlayer);
        }
    }

    public boolean canHandleVideoAction() {
        return isPlayerPlaying();
    }

    /**
     * Video actions pause both players. canHandleVideoAction is true only while one of them is
     * playing.
     */
    public void handleVideoAction() {
        pausePlayer();
    }

    public boolean isMusicPlaying() {
        return musicService != null && musicService.getMediaPlayer() != null && musicService.getMediaPlayer().isPlaying();
    }

    public boolean isShuffleOn() {
        return musicService != null ? musicService.isShuffle() : false;
    }

    /**
     * Sets both the activity flag and the service's flag to playing before calling the service
     * toggle, so the toggle always starts from the playing state whatever it was before.
     */
    public void resetPlayback() {
        playing = true;
        hidePlayerView();
        if (musicService != null) {
            musicService.setPlaying(true);
            musicService.togglePlayPause();
        }
    }

    public void togglePlayPause() {
        // Without a media player, this starts playback of currentTrack with a null album, which
        // keeps the service's queue. The meter below resumes only if the player already reports
        // playing; the SET_PAUSE and SEEK_BAR_PLAY handlers also resume it.
        if(musicService.getMediaPlayer() == null){
            startAlbumPlayback(null);
        }else {
            if (playing) {
                playing = false;
                pauseButton.setImageResource(R.drawable.ic_player_play);
                vuMeter.pause();
            } else {
                playing = true;

                pauseButton.setImageResource(R.drawable.ic_player_pause);
                if(musicService != null && musicService.getMediaPlayer()!=null && musicService.getMediaPlayer().isPlaying())
                    vuMeter.resume(true);
            }

            if (musicService != null)
                musicService.togglePlayPause();
        }

    }

    public void stopPlayer() {
        if (musicService != null) {
            // Closing sends NASSIF_NOTIFY_DESTROY_PLAYER, whose handler lands here again.
            if (musicService.getMediaPlayer() != null)
                musicService.closePlayer();
            playerView.setVisibility(View.GONE);
            if (playerListener != null)
                playerListener.onStopped();

            // Calls the service's onDestroy as an ordinary method. This does not by itself unbind
            // or stop the service in the system's eyes.
            musicService.onDestroy();
            // Clears the stored "selectedSong" value to an empty string.
            SecurePreferences.getInstance(ApplicationContext.getInstance()).
                    put("selectedSong", "");


        }
    }

    public void hidePlayerView() {
        playerView.setVisibility(View.GONE);

    }

    public MusicTrack getCurrentTrack() {
        return this.currentTrack;
    }

    public void registerPushDevice(final String pushKey) throws JSONException {

            // Nothing happens for a null key. A true response stores USER_PUSH as "1", and a false
            // response leaves it unchanged. Connectivity, data and server failures each reset it
            // to an empty string.
            if (pushKey != null) {
                httpClient = new MyHttpClient();
                final RequestModel requestModel = new RequestDataProvider(this).pushRegisterDevice(pushKey);
                Type responseType = new TypeToken<ServerResponse<Boolean>>() {
                }.getType();
                httpClient.post(this, requestModel.getUrl(), requestModel.getEntity(), "application/json", new ServerResponseHandler<Boolean>(responseType) {

                    @Override
                    public void onServerSuccess(Boolean bool, String message) {

                        if (bool) {
                            SecurePreferences.getInstance(ApplicationContext.getInstance()).
                                    put("USER_PUSH", "1");
                        }

                    }

                    @Override
                    public void onStart() {
                        super.onStart();

                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();

                    }

                    @Override
                    public void onConnectivityError(String msg) {
                        SecurePreferences.getInstance(MusicPlayerActivity.this).
                                put("USER_PUSH", "");

                    }

                    @Override
                    public void onDataError(String msg) {
                        SecurePreferences.getInstance(MusicPlayerActivity.this).
                                put("USER_PUSH", "");
                    }

                    @Override
                    public void onServerFailure(String msg) {
                        SecurePreferences.getInstance(MusicPlayerActivity.this).
                                put("USER_PUSH", "");
                    }


                });
            }
        }

    /**
     * Builds a vertical LinearLayout holding the toolbar and then a RelativeLayout. In the
     * RelativeLayout the content fills the space above the player bar, which is pinned to the
     * bottom. All player view fields and click listeners are set here, so the other player methods
     * need this to have run first.
     */
    public void inflateLayout(int layoutId, int toolbarLayoutId) {
        LinearLayout rootView = new LinearLayout(this);
        rootView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        rootView.setOrientation(LinearLayout.VERTICAL);
        toolbar = (Toolbar) getLayoutInflater().inflate(toolbarLayoutId, rootView, false);
        rootView.addView(toolbar);

        final View contentView = getLayoutInflater().inflate(layoutId, null, false);

        //Player View
        playerView = getLayoutInflater().inflate(R.layout.view_player, null, false);
        vuMeter = playerView.findViewById(R.id.vumeter);
        pauseButton = playerView.findViewById(R.id.song_play_pause);
        prevButton = playerView.findViewById(R.id.song_play_previous);
        nextButton = playerView.findViewById(R.id.song_play_next);
        shuffleButton = playerView.findViewById(R.id.song_shuffle);
        songdestroy = playerView.findViewById(R.id.song_destory);
        trackNameView = playerView.findViewById(R.id.track_name2);
        timeView = playerView.findViewById(R.id.time);
        seekBar = playerView.findViewById(R.id.rangeSeekbar2);

        seekBar.setOnSeekbarFinalValueListener(new OnSeekbarFinalValueListener() {
            @Override
            public void finalValue(Number value) {
                if (musicService != null)
                    musicService.seekToPercent(value.intValue());
            }


        });
        pauseButton.setOnClickListener(this);
        shuffleButton.setOnClickListener(this);
        songdestroy.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        prevButton.setOnClickListener(this);

        rootLayout = new RelativeLayout(getBaseContext());

        final RelativeLayout.LayoutParams contentParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        final RelativeLayout.LayoutParams playerParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

        playerParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        contentParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        // The ABOVE rule refers to view_player_layout, which must be the id of the inflated player
        // view's root for the content to stop above the bar.
        contentParams.addRule(RelativeLayout.ABOVE, R.id.view_player_layout);

        rootLayout.addView(contentView, contentParams);
        rootLayout.addView(playerView,playerParams);

        // A height of 0 with weight 1 makes the RelativeLayout take all the height the toolbar
        // leaves.
        rootView.addView(rootLayout, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        // Calls the superclass directly because this class overrides setContentView(int) to route
        // back into inflateLayout.
        super.setContentView(rootView);

        setSupportActionBar(toolbar);
    }

    @Override
    public void setContentView(int layoutResId) {
        // Every subclass that sets its layout by resource id gets the default toolbar and the
        // player bar around it.
        inflateLayout(layoutResId,R.layout.default_tooblar);

    }



    public void setPlayerListener(PlayerListener playerListener) {
        this.playerListener = playerListener;
    }

    public void setTrack(MusicTrack aTrack) {
        // A null track is ignored, so this method can never clear currentTrack.
        if (aTrack != null) {
            this.currentTrack = aTrack;
            trackNameView.setText(aTrack.getName());
            updatePlayerView();
        }
    }

    public void updatePlayerView() {
        // The bar is shown only once the service has a current track. This activity is added as a
        // progress listener on every call. The track label changes only when a media player
        // exists.
        if (musicService != null && musicService.getCurrentTrack() != null) {
            //attach seek bar progress.
            if (musicService != null)
                musicService.addListener(this);
            playerView.setVisibility(View.VISIBLE);
            if(musicService != null && musicService.getCurrentTrack() != null && musicService.getMediaPlayer()!=null) {
                trackNameView.setText(musicService.getCurrentTrack().getName());
            }
        }
    }

    @Override
    public void onProgress(int durationInSec, int elapsed) {
        double elapsedPrecision = (double) elapsed;
        double maxPrecision = (double) durationInSec;
        if(seekBar != null) {
            // For example, 45 seconds elapsed of 180 gives 0.25 × 100 = 25. With a duration of 0,
            // the double division gives NaN, which casts to 0, when elapsed is also 0, and
            // Infinity, which casts to Integer.MAX_VALUE, when elapsed is above 0.
            int percentage = (int) ((elapsedPrecision / maxPrecision) * 100);
            seekBar.setMinStartValue(percentage);
            seekBar.apply();
        }

    }

    @Override
    public void onTimeText(String timeString) {
        // The time text arrives already formatted from the service and is shown as given.
        timeView.setText(timeString);
        if(musicService != null && musicService.getCurrentTrack() != null && musicService.getMediaPlayer()!=null) {
            trackNameView.setText(musicService.getCurrentTrack().getName());
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.song_play_pause:
                togglePlayPause();
                // At this point playing already holds the state after the toggle. If no media
                // player existed and currentTrack was null, it is unchanged.
                if(playerListener!=null) {
                    if (playing)
                        playerListener.onPlaying();
                    else
                        playerListener.onPaused();
                }
                break;


            case R.id.song_shuffle:
                if (musicService != null) {
                    musicService.toggleShuffle();
                    // The icon is chosen from the service's shuffle state after the toggle:
                    // ic_shuffle when on, ic_unshuffle_purple when off.
                    if (isShuffleOn())
                        shuffleButton.setImageResource(R.drawable.ic_shuffle);
                    else
                        shuffleButton.setImageResource(R.drawable.ic_unshuffle_purple);
                }
                break;
            case R.id.song_destory:
                // setTrack(null) changes nothing; stopPlayer does all the teardown.
                setTrack(null);
                stopPlayer();
                break;
            case R.id.song_play_next:
                if(musicService != null){
                    musicService.playNext();
                }
                // The listener hears onNextTrack 1.5 s later on a fixed timer, not on a service
                // event. This happens even when the service is not connected.
                final Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if(playerListener!=null)
                            playerListener.onNextTrack();
                    }
                }, 1500);
                break;
            case R.id.song_play_previous:
                if(musicService != null){
                    musicService.playPrevious();
                }
                // Same fixed 1.5 s delay as the next button, this time for onPreviousTrack.
                final Handler handler2 = new Handler();
                handler2.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if(playerListener!=null)
                            playerListener.onPreviousTrack();
                    }
                }, 1500);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // serviceIntent is null only on this instance's first onCreate. Binding uses
        // BIND_ADJUST_WITH_ACTIVITY so the service's priority follows this activity. startService
        // also makes it a started service.
        if (serviceIntent == null) {
            serviceIntent = new Intent(this, MusicServiceCompact.class);
            bindService(serviceIntent, serviceConnection,
                    Context.BIND_ADJUST_WITH_ACTIVITY);
            startService(serviceIntent);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the registration done in onResume.
        unregisterReceiver(actionReceiver);
        try {
            // Unbinds only if still bound. Any exception is printed and swallowed.
            if (serviceConnection != null && serviceBound) {
                unbindService(serviceConnection);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onPause() {
        // goOffline runs before super.onPause, and goOnline runs before super.onResume.
        ApplicationContext.goOffline();
        super.onPause();

    }

    @Override
    protected void onResume() {
        ApplicationContext.goOnline();
        super.onResume();
        ApplicationContext.getInstance().setUiCallback(this);
        try {
            // The bar is refreshed only when the activity has a track and the service's current
            // track reports that it is playing.
            if (getCurrentTrack() != null) {
                if (musicService != null && musicService.getCurrentTrack() != null) {
                    if (musicService.getCurrentTrack().isPlaying()) {
                        updatePlayerView();
                    }
                }
            }
            //Register Action broadcast
            IntentFilter filter = new IntentFilter();
            filter.addAction("NASSIF_NOTIFY_SEEK_BAR_PLAY");
            filter.addAction("NASSIF_NOTIFY_DESTROY_PLAYER");
            filter.addAction("NASSIF_NOTIFY_SET_PAUSE");
            filter.addAction("NASSIF_NOTIFY_SET_PLAY");
            filter.addAction("ACTION_UPDATE_BAR");
            registerReceiver(actionReceiver, filter);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    protected void onProgressDismissed() {
    }



    /**
     * Lets a screen react to player changes. onNextTrack and onPreviousTrack arrive 1.5 s after
     * the button press.
     */
    public interface PlayerListener{
        void onPaused();
        void onPlaying();
        void onStopped();
        void onNextTrack();
        void onPreviousTrack();

    }
}
