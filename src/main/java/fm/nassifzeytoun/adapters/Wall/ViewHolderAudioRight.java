/*
 * Shows one audio post or comment in the wall list and plays its recording. bindPost or
 * bindComment fills the sender, date and duration, sets mediaUri and chooses the progress and
 * upload views from uploadState; mediaUri must be set this way before play() is called. play()
 * gets the player from MyMediaPlayer.getMediaPlayer() and prepares it again whenever the link has
 * changed or the last prepare failed. A Handler reposts a runnable every 100 ms to move the seek
 * bar and the run time while audio plays. Play and pause swap the two buttons and send an
 * "ARTIST_NOTIFY_SET_PLAY" or "ARTIST_NOTIFY_SET_PAUSE" broadcast, and in upload state 1 a play
 * tap starts an upload through UploadDocumentsService instead.
 */
package fm.nassifzeytoun.adapters.Wall;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.facebook.drawee.view.SimpleDraweeView;

import fm.nassifzeytoun.R;
import fm.nassifzeytoun.chat.media.uploader.UploadDocumentsService;
import fm.nassifzeytoun.chat.models.Medium;
import fm.nassifzeytoun.chat.models.XmppMessage;
import fm.nassifzeytoun.chat.record.MyMediaPlayer;
import fm.nassifzeytoun.datalayer.Models.VideoGallery.Comment;
import fm.nassifzeytoun.datalayer.Models.Wall.WallPost;
import fm.nassifzeytoun.utilities.AppUtils;
import fm.nassifzeytoun.utilities.FontUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import org.parceler.Parcels;

public class ViewHolderAudioRight extends RecyclerView.ViewHolder {
    @BindView(R.id.status_image)
    public ImageView statusImage;
    @BindView(R.id.replies)
    public TextView reply;
    @BindView(R.id.date)
    public AppCompatTextView date;
    @BindView(R.id.pause)
    ImageView mPauseButton;
    @BindView(R.id.play)
    ImageView mPlayButton;
    @BindView(R.id.progress_layout)
    RelativeLayout progressLayout;
    @BindView(R.id.run_time)
    TextView mRunTime;
    @BindView(R.id.total_time)
    TextView mTotalTime;
    @BindView(R.id.media_seekbar)
    SeekBar mSeekBar;
    @BindView(R.id.progress_bar)
    ProgressBar progressBar;
    @BindView(R.id.uploading_image)
    ImageView uploadBtn;
    Uri mediaUri;
    Medium medium;
    // 1 = not uploaded, 2 = uploading, 3 = uploaded
    int uploadState;
    String recipientJid, senderJid, remoteId;
    View rootView;
    /**
     * Created on the thread that builds the holder, and used only to schedule
     * updateProgressRunnable.
     */
    private Handler handler;
    /**
     * Null until the first play(), which fetches it from MyMediaPlayer.
     */
    private MyMediaPlayer mediaPlayer;
    /**
     * Becomes true only when prepare() finishes without throwing; play() re-initialises the player
     * for as long as it stays false.
     */
    private boolean prepared;
    private ArrayList<MediaPlayer.OnCompletionListener> customCompletionListeners = new ArrayList<>();
    /**
     * Reschedules itself only while the player is playing, so the loop ends by itself after a
     * pause or completion. Seek bar units are milliseconds because initMediaSeekBar sets the
     * maximum to the duration, so a position of 65,000 shows as 01:05.
     */
    private Runnable updateProgressRunnable = new Runnable() {
        public void run() {

            if (mSeekBar == null) return;
            if (handler != null) {
                if (mediaPlayer.isPlaying()) {
                    int currentPosition = mediaPlayer.getCurrentPosition();
                    mSeekBar.setProgress(currentPosition);

                    currentPosition = mediaPlayer.getCurrentPosition();
                    updateRuntime(currentPosition);

                    handler.postDelayed(updateProgressRunnable, 100);
                }

            }
        }
    };
    /**
     * Puts the row back to its idle state when playback ends: the bar and run time return to zero
     * and the play button comes back. It also removes any progress update that is still queued.
     */
    private MediaPlayer.OnCompletionListener completionListener = new MediaPlayer.OnCompletionListener() {
        public void onCompletion(MediaPlayer mediaPlayer) {
            mSeekBar.setProgress(0);
            updateRuntime(0);
            setPlayable();
            fireCustomCompletionListeners(mediaPlayer);
            handler.removeCallbacks(updateProgressRunnable);
        }
    };

    public ViewHolderAudioRight(View itemView) {
        super(itemView);

        ButterKnife.bind(this, itemView);
        this.rootView = itemView;

        //to smoothly update seekbar
        this.handler = new Handler();
        date.setTypeface(FontUtils.getTypeface(itemView.getContext()));
    }

    private void fireCustomCompletionListeners(MediaPlayer mediaPlayer) {
        for (MediaPlayer.OnCompletionListener onCompletionListener : customCompletionListeners) {
            onCompletionListener.onCompletion(mediaPlayer);
        }
    }

    /**
     * Sets the bar's maximum to the duration in milliseconds so that progress equals the playback
     * position. The player seeks only when the user lets go of the thumb, not while dragging.
     */
    private void initMediaSeekBar() {
        if (mSeekBar == null) return;
        final long duration = mediaPlayer.getDuration();
        mSeekBar.setMax((int) duration);
        mSeekBar.setProgress(0);
        mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                mediaPlayer.seekTo(seekBar.getProgress());
                updateRuntime(seekBar.getProgress());
            }
        });
    }

    /**
     * The player should be freshly reset before this is called. Errors from setDataSource are only
     * printed, and prepare() is still attempted; if prepare throws, prepared stays false, which
     * play() checks before starting.
     */
    private void initPlayer(Context context) {

        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        prepared = false;
        try {
            mediaPlayer.setDataSource(context, mediaUri);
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
        }
        try {
            mediaPlayer.prepare();
            prepared = true;
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        //call back when media duration is finished
        mediaPlayer.setOnCompletionListener(completionListener);
    }

    /**
     * Called right after start(). It re-attaches this holder's completion listener and resets the
     * bar to 0, which the progress runnable then moves forward within 100 ms.
     */
    private void setPausable() {

        if (mPlayButton != null)
            mPlayButton.setVisibility(View.GONE);
        if (mPauseButton != null)
            mPauseButton.setVisibility(View.VISIBLE);

        mediaPlayer.setOnCompletionListener(completionListener);


        //reset seek bar position
        initMediaSeekBar();

        //broadcast that playback started
        Intent intent = new Intent("ARTIST_NOTIFY_SET_PLAY");
        this.rootView.getContext().sendBroadcast(intent);
    }

    /**
     * Shows play, hides pause, and sends the pause broadcast both after a manual pause and after
     * playback completes.
     */
    private void setPlayable() {
        if (mPlayButton != null)
            mPlayButton.setVisibility(View.VISIBLE);
        if (mPauseButton != null)
            mPauseButton.setVisibility(View.GONE);

        Intent intent = new Intent("ARTIST_NOTIFY_SET_PAUSE");
        this.rootView.getContext().sendBroadcast(intent);
    }

    /**
     * Formats the player's duration as minutes and seconds. For example, 185,000 ms gives 3
     * minutes and 185 − 180 = 5 seconds, which shows as "03:05". Minutes are not capped, so
     * 3,725,000 ms shows as "62:05".
     */
    private void setTotalTime() {
        if (mTotalTime == null) return;
        final StringBuilder str = new StringBuilder();

        long duration = 0;
        if (mediaPlayer != null) {

            try {
                duration = mediaPlayer.getDuration();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // A negative duration leaves the old text in place, while zero, including a failed
        // getDuration(), writes an empty label.
        if (duration < 0) return;
        if (duration != 0)
            str.append(String.format(
                    "%02d:%02d",
                    TimeUnit.MILLISECONDS.toMinutes(duration),
                    TimeUnit.MILLISECONDS.toSeconds(duration) -
                            TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(duration))
            ));
        mTotalTime.setText(str);
    }

    /**
     * Both buttons become visible here; setPausable or setPlayable then hides one of them.
     */
    private void setViewsVisibility() {
        if (mSeekBar != null)
            mSeekBar.setVisibility(View.VISIBLE);
        if (mRunTime != null)
            mRunTime.setVisibility(View.VISIBLE);
        if (mTotalTime != null)
            mTotalTime.setVisibility(View.VISIBLE);
        if (mPlayButton != null)
            mPlayButton.setVisibility(View.VISIBLE);
        if (mPauseButton != null)
            mPauseButton.setVisibility(View.VISIBLE);
    }

    /**
     * Uses the same mm:ss format as the total time, with positions in milliseconds. The completion
     * path passes 0 to show 00:00.
     */
    private void updateRuntime(int currentPosition) {
        if (mRunTime == null) return;
        if (currentPosition < 0)
            throw new IllegalArgumentException("ERROR_PLAYTIME_CURRENT_NEGATIVE");
        final StringBuilder str = new StringBuilder();
        str.append(String.format(
                "%02d:%02d",
                TimeUnit.MILLISECONDS.toMinutes(currentPosition),
                TimeUnit.MILLISECONDS.toSeconds(currentPosition) -
                        TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(currentPosition))
        ));

        mRunTime.setText(str);
    }

    /**
     * Binds a reply comment. The replies link is hidden, and uploadState 3 makes the play tap play
     * directly.
     */
    public void bindComment(Comment post) {

        if (post.getImageSubscriber() != null)
            ((SimpleDraweeView) this.rootView.findViewById(R.id.image)).setImageURI((Uri.parse(post.getImageSubscriber())));
        ((TextView) this.rootView.findViewById(R.id.name)).setText(post.getNameSubscriber());
        ((TextView) this.rootView.findViewById(R.id.replies)).setVisibility(View.GONE);
        ((TextView) this.rootView.findViewById(R.id.replies)).setPaintFlags(((TextView) this.rootView.findViewById(R.id.replies)).getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

        uploadState = 3;
        date.setText(AppUtils.formatUtcTimestamp(post.getDateInUTC()));

        // The comment text is expected to hold the duration in milliseconds. Text that is empty,
        // null or not a number throws inside the try or skips the parse, so the duration stays 0
        // and shows as 00:00.
        Long pos = 0L;
        try {
            if (!post.getText().isEmpty()) {
                pos = Long.parseLong(post.getText());
            }
        } catch (Exception e) {

        }
        // play() throws while mediaUri is null, so this assignment must happen before any play
        // tap.
        mediaUri = Uri.parse(post.getFilePath());
        mTotalTime.setText(String.format(
                "%02d:%02d",
                TimeUnit.MILLISECONDS.toMinutes(pos),
                TimeUnit.MILLISECONDS.toSeconds(pos) -
                        TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(pos))
        ));

        initializePlayButton();
    }

    /**
     * Binds a wall post. The replies link reads as the reply string followed by the comment count
     * in parentheses, and is underlined.
     */
    public void bindPost(WallPost post) {

        if (post.getSubscriberThumbnail() != null)
            ((SimpleDraweeView) this.rootView.findViewById(R.id.image)).setImageURI((Uri.parse(post.getSubscriberThumbnail())));
        ((TextView) this.rootView.findViewById(R.id.name)).setText(post.getSubscriberName());
        ((TextView) this.rootView.findViewById(R.id.replies)).setText(this.rootView.getContext().getString(R.string.reply_wall) + " (" + post.getNumberOfComments() + ")");
        ((TextView) this.rootView.findViewById(R.id.replies)).setPaintFlags(((TextView) this.rootView.findViewById(R.id.replies)).getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

        uploadState = 3;
        date.setText(AppUtils.formatUtcTimestamp(post.getPostDateUTC()));

        // Uses the post body as the duration in milliseconds, with the same fall back to 00:00 as
        // bindComment.
        Long pos = 0L;
        try {
            if (!post.getPostBody().isEmpty()) {
                pos = Long.parseLong(post.getPostBody());
            }
        } catch (Exception e) {

        }
        mediaUri = Uri.parse(post.getPostMedia());
        mTotalTime.setText(String.format(
                "%02d:%02d",
                TimeUnit.MILLISECONDS.toMinutes(pos),
                TimeUnit.MILLISECONDS.toSeconds(pos) -
                        TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(pos))
        ));

        initializePlayButton();
    }

    /**
     * State 2 shows the spinner inside the progress layout, state 1 shows the layout with the
     * upload button, and state 3 hides all three; any other value leaves the views as they were.
     */
    void initializePlayButton() {
        switch (uploadState) {
            case 2:
                progressBar.setVisibility(View.VISIBLE);
                progressLayout.setVisibility(View.VISIBLE);
                uploadBtn.setVisibility(View.GONE);
                break;
            case 1:
                progressBar.setVisibility(View.GONE);
                progressLayout.setVisibility(View.VISIBLE);
                uploadBtn.setVisibility(View.VISIBLE);
                break;
            case 3:
                progressBar.setVisibility(View.GONE);
                progressLayout.setVisibility(View.GONE);
                uploadBtn.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Does nothing before the first play. MediaPlayer.pause() throws outside the playing state, so
     * the call is guarded. The progress loop stops by itself because the runnable checks
     * isPlaying().
     */
    public void pause() {
        if (mediaPlayer == null) return;
        if (mediaPlayer.isPlaying()) mediaPlayer.pause();
        setPlayable();
    }

    @OnClick(R.id.pause)
    void pauseAudio() {
        pause();
    }

    public void play() {
        if (mPlayButton == null)
            throw new IllegalStateException("ERROR_PLAYVIEW_NULL");
        if (mediaUri == null)
            throw new IllegalStateException("Uri cannot be null. Call init() before calling this method");

        if (mediaPlayer == null)
            mediaPlayer = MyMediaPlayer.getMediaPlayer();

        setViewsVisibility();

        // Re-initialises the player when it last held another link or never prepared. Before it
        // resets, it calls whatever completion listener the player holds so that listener can
        // update its views, then pauses if needed.
        if (mediaPlayer.isLinkChange(mediaUri.getPath()) || !prepared) {

            if (mediaPlayer.onCompletionListener != null)
                mediaPlayer.onCompletionListener.onCompletion(mediaPlayer);
            if (mediaPlayer.isPlaying()) mediaPlayer.pause();
            mediaPlayer.reset();

            initPlayer(rootView.getContext());
            // If prepare failed, the player is reset again and the row returns to the play state
            // without starting.
            if (!prepared) {
                mediaPlayer.reset();
                setPlayable();
                return;
            }
            setTotalTime();
            updateRuntime(0);
            initMediaSeekBar();
        } else {
            if (mediaPlayer.isPlaying()) return;
            mediaPlayer.seekTo(mSeekBar.getProgress());
        }

        // The first progress update runs 100 ms after start(), by which time isPlaying() is true
        // and the loop keeps going.
        handler.postDelayed(updateProgressRunnable, 100);
        mediaPlayer.start();
        setPausable();
    }

    @OnClick(R.id.play)
    void playAudio() {
        // Uploaded (3) and uploading (2) both play. Not uploaded (1) wraps the medium in an
        // XmppMessage with empty text and sends it to UploadDocumentsService.
        switch (uploadState) {
            case 3:
                play();
                break;
            case 2:

                play();
                break;
            case 1:
                ArrayList<Medium> mediaList = new ArrayList<>();
                XmppMessage xmppMessage = new XmppMessage();
                xmppMessage.setMsg("");
                xmppMessage.setMedia(mediaList);
                mediaList.add(medium);
                UploadDocumentsService.uploadFile(rootView.getContext(), senderJid, medium.getId(), medium.getLocalPath(),
                        Parcels.wrap(xmppMessage), recipientJid, remoteId, medium.getType());
                break;
        }
    }

    /**
     * Starts the same upload as play state 1, whatever the current uploadState.
     */
    @OnClick(R.id.uploading_image)
    void upload() {
        ArrayList<Medium> mediaList = new ArrayList<>();
        XmppMessage xmppMessage = new XmppMessage();
        xmppMessage.setMsg("");
        xmppMessage.setMedia(mediaList);
        mediaList.add(medium);
        UploadDocumentsService.uploadFile(rootView.getContext(), senderJid, medium.getId(), medium.getLocalPath(),
                Parcels.wrap(xmppMessage), recipientJid, remoteId, medium.getType());
    }
}
