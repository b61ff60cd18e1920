/*
 * Binds one outgoing audio chat message row. setData reads the message and media rows from two
 * cursors, then fills in the status icon, date and total length, and shows an upload button or a
 * progress bar depending on the upload state. A tap on play either retries the upload or starts
 * playback through a player obtained from MyMediaPlayer.getMediaPlayer(), whose stored completion
 * listener may belong to another row. When that player holds other media, or this row has not
 * prepared it, play() lets the stored listener reset its row, then resets, prepares and starts the
 * player. While playing, a Handler polls the player every 100 ms to move the seek bar and run
 * time, and completion resets the row and stops the polling.
 */
package fm.nassifzeytoun.chat.chat.viewholders;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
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

import fm.nassifzeytoun.R;
import fm.nassifzeytoun.chat.media.MediaActivity;
import fm.nassifzeytoun.chat.media.uploader.UploadDocumentsService;
import fm.nassifzeytoun.chat.models.Medium;
import fm.nassifzeytoun.chat.models.XmppMessage;
import fm.nassifzeytoun.chat.provider.MediaContract;
import fm.nassifzeytoun.chat.record.MyMediaPlayer;
import fm.nassifzeytoun.utilities.FontUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import org.parceler.Parcels;

/**
 * Holders come from newInstance or the constructor, which binds the views; setData must run before
 * play() or the play tap, since play() requires mUri.
 */
public class ViewHolderAudioRight extends RecyclerView.ViewHolder {

    // these constants define the frequency of progress updates
    private static final int AUDIO_PROGRESS_UPDATE_TIME = 100; // ms

    @BindView(R.id.play)
    ImageView mPlayButton;

    @BindView(R.id.pause)
     ImageView mPauseButton;

    @BindView(R.id.date)
    public AppCompatTextView date;

    /**
     * Read from the uploadState column in setData: 1 makes the play tap retry the upload and shows
     * the upload button, 2 and 3 let play() run, and any other value makes the play tap do
     * nothing.
     */
    int uploadStatus;



    @BindView(R.id.status_image)
    public ImageView statusImage;

    @BindView(R.id.media_seekbar)
    SeekBar mSeekBar;

    @BindView(R.id.run_time)
    TextView mRunTime;

    @BindView(R.id.total_time)
    TextView mTotalTime;

    Medium media;

    /**
     * File URI of the local audio, set in setData; it stays null until then, which makes play()
     * throw.
     */
    Uri mUri;

    /**
     * Null until the first play(); after that it holds whatever MyMediaPlayer.getMediaPlayer()
     * returned, and its onCompletionListener field is compared with mOnCompletion.
     */
    private MyMediaPlayer mMediaPlayer;

    /**
     * True only after prepare() succeeded in initPlayer; false forces play() to reset and prepare
     * again even when the path has not changed.
     */
    private boolean mPrepared;

    private ArrayList<MediaPlayer.OnCompletionListener> mCompletionListeners =
            new ArrayList<MediaPlayer.OnCompletionListener>();


    @BindView(R.id.uploading_image)
    ImageView uploadBtn;

    @BindView(R.id.progress_bar)
    ProgressBar progressBar;

    @BindView(R.id.progress_layout)
    RelativeLayout progressLayout;

    /**
     * chatID, jid and creationDate come from cursor2 in setData and are passed to
     * UploadDocumentsService.uploadFile when an upload is retried.
     */
    String chatID;

    String jid;

    String creationDate;

    /**
     * Item view kept for its Context, which is used for broadcasts, the content resolver and
     * uploads.
     */
    View parentView;

    int cursorPosition;

    // this handler is used to periodically send progress update messages
    private Handler mProgressUpdateHandler;

    public ViewHolderAudioRight(View itemView) {
        super(itemView);
        // Binding must come first so that date and the other bound views are non-null before the
        // typeface is set.
        ButterKnife.bind(this, itemView);

        parentView = itemView;

        // The no-argument Handler uses the Looper of the thread building the holder, so the
        // progress Runnable runs on that thread.
        mProgressUpdateHandler = new Handler();

        date.setTypeface(FontUtils.getTypeface(itemView.getContext()));

    }


    private void fireCustomCompletionListeners(MediaPlayer mediaPlayer) {
        for (MediaPlayer.OnCompletionListener l : mCompletionListeners) {
            l.onCompletion(mediaPlayer);
        }
    }



    // This handler sends messages back to the UI after a certain time has elapsed. That way this
    // code checks periodically to see if it should update the UI
    private Runnable mUpdateProgress = new Runnable() {

        public void run() {

            if (mSeekBar == null) {
                return;
            }
            // The Runnable reschedules itself only while the player is playing, so pausing or
            // completion ends the polling after at most one more tick.
            if (mProgressUpdateHandler != null && mMediaPlayer.isPlaying()) {
                // update the seek bar position
                mSeekBar.setProgress(mMediaPlayer.getCurrentPosition());
                // update the time
                int currentPosition = mMediaPlayer.getCurrentPosition();
                updateRuntime(currentPosition);
                mProgressUpdateHandler.postDelayed(mUpdateProgress, AUDIO_PROGRESS_UPDATE_TIME);
            }
        }
    };

    /**
     * Figure out the MediaPlayer's duration and display it next to the SeekBar
     */
    private void initMediaSeekBar() {
        if (mSeekBar == null) {
            return;
        }

        // Seek bar units are milliseconds: a 125000 ms clip gives a max of 125000, and progress
        // follows getCurrentPosition().
        long durationMediaPlayer = mMediaPlayer.getDuration();

        // set the max of the progress bar to be the same as the media player.
        mSeekBar.setMax((int) durationMediaPlayer);

        // initialize the progress bar
        mSeekBar.setProgress(0);
        mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onStartTrackingTouch(SeekBar seekBar) {
                // not used
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                int seekProgress = seekBar.getProgress();
                // Seeks only when the player's stored completion listener is this row's
                // mOnCompletion, so dragging a row that does not drive the player moves its own
                // bar and label but not the audio.
                if (mMediaPlayer.onCompletionListener == mOnCompletion) {
                    mMediaPlayer.seekTo(seekProgress);
                }
                updateRuntime(seekBar.getProgress());
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // not used
            }
        });
    }

    /**
     * Display the given time in the run time TextView
     *
     * @param currentPosition Time to display, in milliseconds
     */
    private void updateRuntime(int currentPosition) {
        if (mRunTime == null) {
            return;
        }

        // Negative positions throw instead of being formatted; callers pass 0, a player position
        // or a seek bar position.
        if (currentPosition < 0) {
            throw new IllegalArgumentException("ERROR_PLAYTIME_CURRENT_NEGATIVE");
        }

        StringBuilder myBuilder = new StringBuilder();

        // Whole minutes, then the seconds left after them: 125000 ms gives 2 minutes and 125 - 120
        // = 5 seconds, shown as 02:05. Minutes past 99 widen the field instead of wrapping.
        myBuilder.append(String.format("%02d:%02d", TimeUnit.MILLISECONDS.toMinutes(currentPosition), TimeUnit.MILLISECONDS.toSeconds(currentPosition) -
                TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(currentPosition))));

        mRunTime.setText(myBuilder);
    }

    /**
     * Initialize the MediaPlayer and bind it to the Media URI provided by the caller
     *
     * @param context The context used to open the media URI
     */
    private void initPlayer(Context context) {
        // initialize mediaPlayer
        mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);

        // Failures from setDataSource() and prepare() are only logged and never rethrown;
        // play() checks mPrepared before going on.
        mPrepared = false;
        try {
            mMediaPlayer.setDataSource(context, mUri);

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
            mMediaPlayer.prepare();
            mPrepared = true;

        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        mMediaPlayer.setOnCompletionListener(mOnCompletion); // so we can reset the view appropriately
    }


    public static ViewHolderAudioRight newInstance(View itemView) {

        return new ViewHolderAudioRight(itemView);
    }


    // When the mediaPlayer is done playing the media, reset the view
    private MediaPlayer.OnCompletionListener mOnCompletion = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mediaPlayer) {
            // Runs both when playback ends and when another row's play() calls this listener to
            // take over the player, so it must return the row fully to its idle state.
            mSeekBar.setProgress(0);
            updateRuntime(0);
            setPlayable();
            fireCustomCompletionListeners(mediaPlayer);
            // Stops the polling Runnable so it does not keep ticking for a player that has
            // finished or moved to another row.
            mProgressUpdateHandler.removeCallbacks(mUpdateProgress);
        }
    };

    // change various UI elements when we're playing
    private void setPausable() {
        if (mPlayButton != null) {
            mPlayButton.setVisibility(View.GONE);
        }

        if (mPauseButton != null) {
            mPauseButton.setVisibility(View.VISIBLE);
        }

        mMediaPlayer.setOnCompletionListener(mOnCompletion);

        // Resets the bar to 0 with its max set to the duration; on a resume, the next polling tick
        // restores the real position.
        initMediaSeekBar();

        // Sent on the item view's Context when playback starts; setPlayable sends the paired
        // action when it stops.
        Intent intent = new Intent("NASSIF_NOTIFY_SET_PLAY");

        parentView.getContext().sendBroadcast(intent);


    }

    // change various UI elements when we're not playing
    private void setPlayable() {
        if (mPlayButton != null) {
            mPlayButton.setVisibility(View.VISIBLE);
        }

        if (mPauseButton != null) {
            mPauseButton.setVisibility(View.GONE);
        }

        Intent intent = new Intent("NASSIF_NOTIFY_SET_PAUSE");

        parentView.getContext().sendBroadcast(intent);
    }

    /**
     * Display the MediaPlayer's duration in the TextView next to the Seekbar
     */
    private void setTotalTime() {
        if (mTotalTime == null) {
            return;
        }

        // Stays 0 when there is no player or getDuration() throws, which leaves the label empty.
        long durationMediaPlayer = 0;

        StringBuilder myBuilder = new StringBuilder();
        // get the duration, and format it
        if (mMediaPlayer != null) {
            try {
                durationMediaPlayer = mMediaPlayer.getDuration();
            } catch (IllegalStateException e) {

                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        // A negative duration returns early and keeps the text the label already had, such as the
        // length set in setData.
        if (durationMediaPlayer < 0) {
            return;
        }
        if (durationMediaPlayer != 0) {

            myBuilder.append(String.format("%02d:%02d", TimeUnit.MILLISECONDS.toMinutes(durationMediaPlayer), TimeUnit.MILLISECONDS.toSeconds(durationMediaPlayer) -
                    TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(durationMediaPlayer))));
        }


        mTotalTime.setText(myBuilder);
    }

    // make the player views visible
    private void setViewsVisibility() {
        // set the visibility of the views, in case they weren't visible already
        if (mSeekBar != null) {
            mSeekBar.setVisibility(View.VISIBLE);
        }

        if (mRunTime != null) {
            mRunTime.setVisibility(View.VISIBLE);
        }

        if (mTotalTime != null) {
            mTotalTime.setVisibility(View.VISIBLE);
        }

        // Both buttons become visible here; the setPausable or setPlayable call that follows in
        // play() hides one of them.
        if (mPlayButton != null) {
            mPlayButton.setVisibility(View.VISIBLE);
        }

        if (mPauseButton != null) {
            mPauseButton.setVisibility(View.VISIBLE);
        }
    }



    @OnClick(R.id.pause)
    void pauseAudio() {
        pause();
    }

    // pause the currently playing media
    public void pause() {
        if (mMediaPlayer == null) {
            return;
        }

        if (mMediaPlayer.isPlaying()) {
            mMediaPlayer.pause();
        }

        setPlayable();
    }

    @OnClick(R.id.play)
    void playAudio() {

        // State 1 retries the upload with the same message that upload() builds, states 2 and 3
        // play, and any other state ignores the tap.
        switch (uploadStatus) {


            case 1:
                ArrayList<Medium> media = new ArrayList<>();
                XmppMessage message = new XmppMessage();
                message.setMsg("");
                message.setMedia(media);
                media.add(this.media);
                UploadDocumentsService.uploadFile(parentView.getContext(),  chatID, this.media.getId(), this.media.getLocalPath(), Parcels.wrap(message), jid, creationDate, this.media.getType());
                break;

            case 2:
                play();
                break;
            case 3:
                play();

                break;

        }

    }

    public void play() {

        // A missing play button or URI throws instead of returning; mUri is set only by setData.
        if (mPlayButton == null) {
            throw new IllegalStateException("ERROR_PLAYVIEW_NULL");
        }


        if (mUri == null) {
            throw new IllegalStateException("Uri cannot be null. Call init() before calling this method");
        }


        // The player is fetched on the first tap and kept for later taps.
        if (mMediaPlayer == null) {
            mMediaPlayer = MyMediaPlayer.getMediaPlayer();
        }


        // set the visibility of the views, in case they weren't visible already
        setViewsVisibility();
        // if the shared player holds another media, switch it to this one and start from the beginning
        if (mMediaPlayer.isLinkChange(mUri.getPath()) || !mPrepared) {


            // let the previous owner of the player reset its view
            if (mMediaPlayer.onCompletionListener != null) {
                // Calling the stored listener first resets whichever row was using the player,
                // possibly this one, before the player is reset.
                mMediaPlayer.onCompletionListener.onCompletion(mMediaPlayer);
            }
            if (mMediaPlayer.isPlaying()) {
                mMediaPlayer.pause();
            }
            // reset() puts the MediaPlayer back in its idle state, which setDataSource in
            // initPlayer requires.
            mMediaPlayer.reset();
            initPlayer(parentView.getContext());
            // If preparation failed, the player is reset again so the next tap starts from idle,
            // and the row shows the play button.
            if (!mPrepared) {
                mMediaPlayer.reset();
                setPlayable();
                return;
            }
            // initialize the total time
            setTotalTime();
            // Order matters: setTotalTime and initMediaSeekBar both read the duration, which is
            // only valid after a successful prepare.
            updateRuntime(0);
            initMediaSeekBar();


        } else {
            // For the same prepared media, a tap while playing is ignored; otherwise playback
            // resumes from the seek bar position, which may have been dragged while paused.
            if (mMediaPlayer.isPlaying()) {
                // already playing this media, nothing to do
                return;
            } else {
                // otherwise, we're not playing, but the player already exists, so resume from the seek bar position
                mMediaPlayer.seekTo(mSeekBar.getProgress());
            }

        }




        // and kick off the media player


        // add to the queue of handled messages for running
        mProgressUpdateHandler.postDelayed(mUpdateProgress, AUDIO_PROGRESS_UPDATE_TIME);
        // The first tick was posted just before this, so the first UI update lands about 100 ms
        // after start.
        mMediaPlayer.start();
        setPausable();

    }



    /**
     * cursor supplies the media row (first row only) and is closed at the end; cursor2 is moved to
     * position for the message columns and left open.
     */
    public void setData(Cursor cursor, Cursor cursor2, int position) {


        cursorPosition = position;
        cursor2.moveToPosition(position);


        chatID = cursor2.getString(cursor2.getColumnIndex("idChat"));

        jid = cursor2.getString(cursor2.getColumnIndex("JID"));

        creationDate = cursor2.getString(cursor2.getColumnIndex("creationDate"));


        statusImage.setImageResource(getImageStatus(cursor2.getInt(cursor2.getColumnIndex("status"))));
        // creationDate must be decimal digits, since Long.parseLong throws on anything else.
        date.setText(MediaActivity.getTimeString(Long.parseLong(creationDate)));

        String uri;


        // With no media row, mUri, uploadStatus and media keep the values from any earlier setData
        // call on this holder.
        if (cursor.moveToFirst()) {


            uri = cursor.getString(cursor.getColumnIndex("localUrl"));


            uri = (uri.startsWith("file")) ? uri : "file://" + uri;

            mUri = Uri.parse(uri);
            uploadStatus = cursor.getInt(cursor.getColumnIndex("uploadState"));


            media = MediaContract.getMediaObject(cursor);

            // A missing or empty length is computed from the file once and written back under the
            // row's idMedia, so later binds read the stored value; notifyChange alerts observers
            // of the media table.
            if (cursor.getString(cursor.getColumnIndex("length")) != null && !cursor.getString(cursor.getColumnIndex("length")).equals("")) {
                Long time = cursor.getLong(cursor.getColumnIndex("length"));
                mTotalTime.setText(String.format("%02d:%02d", TimeUnit.MILLISECONDS.toMinutes(time), TimeUnit.MILLISECONDS.toSeconds(time) -
                        TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(time))));
            } else {

                // The returned text must parse as a long number of milliseconds, otherwise this
                // throws.
                Long time = Long.parseLong(MyMediaPlayer.getDurationMediaPlayer(mUri));
                mTotalTime.setText(String.format("%02d:%02d", TimeUnit.MILLISECONDS.toMinutes(time), TimeUnit.MILLISECONDS.toSeconds(time) -
                        TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(time))));
                ContentValues values = new ContentValues();
                values.put("length", time.toString());

                parentView.getContext().getContentResolver().update(MediaContract.Entry.CONTENT_URI, values, "idMedia=?", new String[]{cursor.getString(cursor.getColumnIndex("idMedia"))});
                parentView.getContext().getContentResolver().notifyChange(MediaContract.Entry.CONTENT_URI, null, false);
            }
        }

        // Must run after uploadStatus is read above, since the visible views depend on it.
        initializePlayButton();

        cursor.close();
    }


    /**
     * Maps the message status to an icon: 2, 3 and 4 give done, done_all and read, and any other
     * value, including 0 and 1, shows the sending icon.
     */
    public int getImageStatus(int status) {
        switch (status) {
            case 2:
                return R.drawable.done;

            case 3:
                return R.drawable.done_all;

            case 4:
                return R.drawable.read;
                default:
                return R.drawable.sending_icon;
        }
    }


    @OnClick(R.id.uploading_image)
    void upload() {
        // Wraps this row's single Medium in an XmppMessage with empty text and hands it to
        // UploadDocumentsService with the chat fields; media must have been set by setData.
        ArrayList<Medium> media = new ArrayList<>();
        XmppMessage message = new XmppMessage();
        message.setMsg("");
        message.setMedia(media);
        media.add(this.media);
        UploadDocumentsService.uploadFile(parentView.getContext(),  chatID, this.media.getId(), this.media.getLocalPath(), Parcels.wrap(message), jid, creationDate, this.media.getType());

    }

    /**
     * States 1, 2 and 3 each set all three views; any other value leaves them as an earlier bind
     * set them.
     */
    void initializePlayButton() {
        switch (uploadStatus) {
            case 1:
                progressBar.setVisibility(View.GONE);
                progressLayout.setVisibility(View.VISIBLE);
                uploadBtn.setVisibility(View.VISIBLE);
                break;

            case 2:
                progressBar.setVisibility(View.VISIBLE);
                progressLayout.setVisibility(View.VISIBLE);
                uploadBtn.setVisibility(View.GONE);
                break;
            case 3:
                progressBar.setVisibility(View.GONE);
                progressLayout.setVisibility(View.GONE);
                uploadBtn.setVisibility(View.GONE);
                break;

        }

    }

}
