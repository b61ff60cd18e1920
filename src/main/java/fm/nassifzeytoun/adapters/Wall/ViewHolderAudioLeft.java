/*
 * Shows one audio wall post or comment as a row with play and pause buttons, a seek bar, elapsed
 * and total time, and the poster's name, picture and date. A bind call fills the row, records the
 * media Uri and marks the row as available. play() then prepares a MyMediaPlayer from
 * MyMediaPlayer.getMediaPlayer() synchronously, starts it and refreshes the seek bar every 100 ms
 * until playback stops. Starting playback pauses the app's music service by broadcast and notes
 * this in a flag shared by every holder, so setPlayable can send the same broadcast to resume it.
 * Download callbacks are matched to the row by URL and update the media record's status.
 */
package fm.nassifzeytoun.adapters.Wall;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Environment;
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

import fm.nassifzeytoun.ApplicationContext;
import fm.nassifzeytoun.R;
import fm.nassifzeytoun.chat.chatMediaFileManager.ChatMediaFileListener;
import fm.nassifzeytoun.chat.chatMediaFileManager.ChatMediaFileManager;
import fm.nassifzeytoun.chat.media.MediaActivity;
import fm.nassifzeytoun.chat.models.Medium;
import fm.nassifzeytoun.chat.provider.MediaContract;
import fm.nassifzeytoun.chat.record.MyMediaPlayer;
import fm.nassifzeytoun.datalayer.Models.VideoGallery.Comment;
import fm.nassifzeytoun.datalayer.Models.Wall.WallPost;
import fm.nassifzeytoun.services.MusicServiceCompact;
import fm.nassifzeytoun.uploader.download.DownloadTask;
import fm.nassifzeytoun.uploader.download.FileDownloader;
import fm.nassifzeytoun.utilities.AppUtils;
import fm.nassifzeytoun.utilities.FontUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

public class ViewHolderAudioLeft extends RecyclerView.ViewHolder implements ChatMediaFileListener {

    View itemView;
    /**
     * Obtained lazily in play(); it is null until the first play, which pause() checks for.
     */
    private MyMediaPlayer mediaPlayer;
    private Handler handler;
    @BindView(R.id.date)
    AppCompatTextView mDate;
    @BindView(R.id.play)
    ImageView mPlayButton;
    @BindView(R.id.pause)
    ImageView mPauseButton;
    @BindView(R.id.total_time)
    TextView mTotalTime;
    @BindView(R.id.run_time)
    TextView mRunTime;
    @BindView(R.id.media_seekbar)
    SeekBar mSeekBar;
    @BindView(R.id.uploading_image)
    ImageView uploadBtn;
    @BindView(R.id.progress_bar)
    ProgressBar progressBar;
    @BindView(R.id.progress_layout)
    RelativeLayout progressLayout;
    Medium medium;
    Uri mediaUri;
    /**
     * Download state read by initializePlayButton and playAudio; both bind methods set it to 3.
     */
    int state;
    @BindView(R.id.replies)
    public TextView reply;

    /**
     * Downloader id passed to ChatMediaFileManager.resume when play is pressed in state 2.
     */
    long mediaId;
    /**
     * Static, so one holder can resume music that another holder's playback paused.
     */
    private static boolean pausedMusic;
    /**
     * Set by initPlayer; play() rebuilds the player whenever this is false, even for the same Uri.
     */
    private boolean prepared;
    /**
     * Views are bound before mDate is used. The Handler takes the constructing thread's looper,
     * which then runs the seek bar updates.
     */
    public ViewHolderAudioLeft(View itemView) {

        super(itemView);
        ButterKnife.bind(this, itemView);
this.itemView=itemView;
        handler = new Handler();
        mDate.setTypeface(FontUtils.getTypeface(itemView.getContext()));
    }

    private ArrayList<MediaPlayer.OnCompletionListener> completionListeners = new ArrayList<>();

    /**
     * Runs after the built-in completion handling has reset this row's controls.
     */
    private void fireCustomCompletionListeners(MediaPlayer mediaPlayer) {
        for (MediaPlayer.OnCompletionListener onCompletionListener : completionListeners) {
            onCompletionListener.onCompletion(mediaPlayer);
        }
    }

    /**
     * Sets the bar range to the track duration in milliseconds, so progress values are playback
     * positions. It seeks only when the user lifts the finger, not on every move.
     */
    private void initMediaSeekBar() {
        if (mSeekBar == null) {
            return;
        }

        long finalTime = mediaPlayer.getDuration();
        mSeekBar.setMax((int) finalTime);
        mSeekBar.setProgress(0);
        mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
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
     * Prepares synchronously, so play() can read the duration as soon as this returns.
     */
    private void initPlayer(Context c) {
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        // Failures here and in prepare() are only logged and leave prepared false.
        prepared = false;
        try {
            mediaPlayer.setDataSource(c, mediaUri);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            mediaPlayer.prepare();
            prepared = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        mediaPlayer.setOnCompletionListener(completionListener);

    }

    /**
     * Re-posts itself every 100 ms only while the player is playing, so it stops on its own after
     * a pause; completion also removes it. For example, a position of 65,432 ms sets progress
     * 65432 and shows 01:05.
     */
    private Runnable seekBarUpdater = new Runnable() {
        @Override
        public void run() {
            if (mSeekBar == null) {
                return;
            }
            if (handler != null && mediaPlayer.isPlaying()) {
                mSeekBar.setProgress(mediaPlayer.getCurrentPosition());
                int currentPos = mediaPlayer.getCurrentPosition();
                updateRuntime(currentPos);
                handler.postDelayed(this, 100);
            }
        }
    };

    /**
     * Swaps the play button for pause and resets the seek bar range to the current track. If the
     * music service is playing, it broadcasts a play/pause toggle and records that in pausedMusic.
     */
    private void setPausable() {
        if (mPlayButton != null) {
            mPlayButton.setVisibility(View.GONE);
        }

        if (mPauseButton != null) {
            mPauseButton.setVisibility(View.VISIBLE);
        }
        mediaPlayer.setOnCompletionListener(completionListener);
        initMediaSeekBar();
        //FireMusicService If it is Running
        if (MusicServiceCompact.playing) {
            pausedMusic = true;
            Intent playIntent = new Intent("ACTION_PLAY_PAUSE");
            itemView.getContext().sendBroadcast(playIntent);
        }
    }


    /**
     * Returns the row to its idle look: progress and elapsed time go back to zero, play is shown
     * and custom listeners are told. The 100 ms updater is removed so it cannot repost.
     */
    private MediaPlayer.OnCompletionListener completionListener = new MediaPlayer.OnCompletionListener() {
        public void onCompletion(MediaPlayer mediaPlayer) {
            mSeekBar.setProgress(0);
            updateRuntime(0);
            setPlayable();
            fireCustomCompletionListeners(mediaPlayer);
            handler.removeCallbacks(seekBarUpdater);
        }
    };

    private void setPlayable() {
        if (mPlayButton != null) {
            mPlayButton.setVisibility(View.VISIBLE);
        }
        if (mPauseButton != null) {
            mPauseButton.setVisibility(View.GONE);
        }

        // Sends the same broadcast as setPausable, only for music that setPausable paused, once
        // neither the service nor this player is playing.
        if (pausedMusic && !MusicServiceCompact.playing && !mediaPlayer.isPlaying()) {
            pausedMusic = false;
            Intent playIntent = new Intent("ACTION_PLAY_PAUSE");
            itemView.getContext().sendBroadcast(playIntent);
        }
    }

    /**
     * Leaves the text empty when the duration is zero or could not be read, and throws on a
     * negative duration. For 185,000 ms it shows 03:05: 3 whole minutes, then 185 seconds minus
     * 180.
     */
    private void setTotalTime() {
        if (mTotalTime == null) {
            return;
        }
        StringBuilder sb = new StringBuilder();
        long totalTime = 0L;

        if (mediaPlayer != null) {
            try {
                totalTime = mediaPlayer.getDuration();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (totalTime < 0) {
            throw new IllegalArgumentException("ERROR_PLAYTIME_TOTAL_NEGATIVE");
        }

        if (totalTime != 0) {
            sb.append(String.format("%02d:%02d",
                    TimeUnit.MILLISECONDS.toMinutes(totalTime),
                    TimeUnit.MILLISECONDS.toSeconds(totalTime) -
                            TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(totalTime))));

        }
        mTotalTime.setText(sb);
    }

    /**
     * Makes both play and pause visible; play() calls this before setPausable or setPlayable hides
     * the one that does not apply.
     */
    private void setViewsVisibility() {
        if (mSeekBar != null) {
            mSeekBar.setVisibility(View.VISIBLE);
        }
        if (mRunTime != null) {
            mRunTime.setVisibility(View.VISIBLE);
        }
        if (mTotalTime != null) {
            mTotalTime.setVisibility(View.VISIBLE);
        }
        if (mPlayButton != null) {
            mPlayButton.setVisibility(View.VISIBLE);
        }
        if (mPauseButton != null) {
            mPauseButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Minutes are not wrapped at 60, so 3,725,000 ms shows as 62:05; a negative position throws.
     */
    private void updateRuntime(int currentPos) {
        if (mRunTime == null) {
            return;
        }
        if (currentPos < 0) {
            throw new IllegalArgumentException("ERROR_PLAYTIME_CURRENT_NEGATIVE");
        }
        StringBuilder sb = new StringBuilder();
        sb.append(String.format("%02d:%02d",
                TimeUnit.MILLISECONDS.toMinutes(currentPos),
                TimeUnit.MILLISECONDS.toSeconds(currentPos) -
                        TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(currentPos))));

        mRunTime.setText(sb);
    }

    /**
     * The comment text is taken as the duration in milliseconds; text that is empty or not a
     * number leaves 0, so the total shows 00:00. The replies link is hidden here, and the file
     * path becomes the Uri that play() uses.
     */
    public void bindComment(Comment c) {
        if (c.getImageSubscriber() != null)
            ((SimpleDraweeView) itemView.findViewById(R.id.image)).setImageURI(Uri.parse(c.getImageSubscriber()));
        ((TextView) itemView.findViewById(R.id.name)).setText(c.getNameSubscriber());
        ((TextView) itemView.findViewById(R.id.replies)).setVisibility(View.GONE);
        ((TextView) itemView.findViewById(R.id.replies)).setPaintFlags(((TextView) itemView.findViewById(R.id.replies)).getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        this.state = 3;
        mDate.setText(AppUtils.formatUtcTimestamp(c.getDateInUTC()));
        Long duration = 0L;
        try {
            if (!c.getText().isEmpty())
                duration = Long.parseLong(c.getText());
        } catch (Exception e) {

        }

        mediaUri = Uri.parse(c.getFilePath());

        mTotalTime.setText(String.format("%02d:%02d",
                TimeUnit.MILLISECONDS.toMinutes(duration),
                TimeUnit.MILLISECONDS.toSeconds(duration) -
                        TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(duration))));

        initializePlayButton();
    }

    /**
     * Same flow as bindComment, with the post body as the duration and the post media as the Uri.
     * The replies link shows the reply_wall text followed by the comment count, e.g. "(4)".
     */
    public void bindWallPost(WallPost m) {
        if (m.getSubscriberThumbnail() != null)
            ((SimpleDraweeView) itemView.findViewById(R.id.image)).setImageURI(Uri.parse(m.getSubscriberThumbnail()));
        ((TextView) itemView.findViewById(R.id.name)).setText(m.getSubscriberName());
        ((TextView) itemView.findViewById(R.id.replies)).setText(itemView.getContext().getString(R.string.reply_wall) + " (" + m.getNumberOfComments() + ")");
        ((TextView) itemView.findViewById(R.id.replies)).setPaintFlags(((TextView) itemView.findViewById(R.id.replies)).getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        this.state = 3;
        mDate.setText(AppUtils.formatUtcTimestamp(m.getPostDateUTC()));
        Long duration = 0L;
        try {
            if (!m.getPostBody().isEmpty())
                duration = Long.parseLong(m.getPostBody());
        } catch (Exception e) {

        }

        mediaUri = Uri.parse(m.getPostMedia());

        mTotalTime.setText(String.format("%02d:%02d",
                TimeUnit.MILLISECONDS.toMinutes(duration),
                TimeUnit.MILLISECONDS.toSeconds(duration) -
                        TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(duration))));

        initializePlayButton();
    }

    // state: 1 = not downloaded, 2 = downloading, 3 = available
    void initializePlayButton() {
        // Case 1 offers the download button, case 2 shows progress with playback disabled, and
        // case 3 enables playback; any other value changes nothing.
        switch (state) {
            case 3:
                mPlayButton.setEnabled(true);
                mPauseButton.setEnabled(true);
                progressBar.setVisibility(View.GONE);
                progressLayout.setVisibility(View.GONE);
                uploadBtn.setVisibility(View.GONE);
                break;
            case 2:
                mPlayButton.setEnabled(false);
                mPauseButton.setEnabled(false);
                progressBar.setVisibility(View.VISIBLE);
                progressLayout.setVisibility(View.VISIBLE);
                uploadBtn.setVisibility(View.GONE);
                break;
            case 1:
                mPlayButton.setEnabled(false);
                mPauseButton.setEnabled(false);
                progressBar.setVisibility(View.GONE);
                progressLayout.setVisibility(View.VISIBLE);
                uploadBtn.setVisibility(View.VISIBLE);
                break;

        }
    }

    /**
     * Only the URL check runs; progress, resume and pause events change nothing on this row.
     */
    @Override
    public void notifyOnChatMediaFileProgress(final DownloadTask downloadTask, final int progress) {
        if (!isBelongToViewHolder(downloadTask)) {
            return;
        }

    }

    @Override
    public void notifyOnChatMediaFileResumed(final DownloadTask downloadTask) {
        if (!isBelongToViewHolder(downloadTask)) {
            return;
        }
    }

    @Override
    public void notifyOnChatMediaFilePaused(final DownloadTask downloadTask) {
        if (!isBelongToViewHolder(downloadTask)) {
            return;
        }
    }

    /**
     * A failed download puts the media record back to status 1, the value initializePlayButton
     * treats as not downloaded, with the task's local path.
     */
    @Override
    public void notifyOnChatMediaFileError(final DownloadTask downloadTask, final FileDownloader.DownloadError downloadError) {
        if (!isBelongToViewHolder(downloadTask)) {
            return;
        }
        MediaContract.updateMediaStatusAndLocalUrl(ApplicationContext.getInstance(), medium.getId(),
                1, downloadTask.getLocalFilePath());
    }

    /**
     * A finished download sets status 3 and stores the request's file path as the local URL.
     */
    @Override
    public void notifyOnDownloadFinish(final DownloadTask future) {
        if (!isBelongToViewHolder(future)) {
            return;
        }
        MediaContract.updateMediaStatusAndLocalUrl(ApplicationContext.getInstance(), medium.getId(),
                3, future.getRequest().getFilePath());
    }

    /**
     * A task belongs to this row when its request URL equals the medium's URL, ignoring case.
     */
    public boolean isBelongToViewHolder(final DownloadTask downloadTask) {
        return downloadTask.getRequest().getUrl().equalsIgnoreCase(medium.getUrl());
    }

    @OnClick(R.id.pause)
    void pauseAudio() {
        pause();
    }

    @OnClick(R.id.play)
    void playAudio() {
        // State 1 does nothing here, since downloads start from the uploading_image button. State
        // 2 resumes the download by mediaId, and if that throws, the record goes back to status 1.
        switch (state) {
            case 1:
                break;
            case 3:
                play();
                break;
            case 2:
                try {
                    ChatMediaFileManager.getInstance().resume(mediaId);
                } catch (Exception e) {
                    e.printStackTrace();
                    MediaContract.updateMediaStatusAndLocalUrl(ApplicationContext.getInstance(), medium.getId(),
                            1, medium.getLocalPath());
                }
                break;
        }
    }

    /**
     * Marks the record as downloading (status 2) with the target path before the download starts,
     * then stores the downloader's returned id as text. The file goes into the app's external DCIM
     * folder under MediaActivity.folderPath, named with the current time in milliseconds plus
     * ".mp4".
     */
    @OnClick(R.id.uploading_image)
    void upload() {
        File folder = new File(ApplicationContext.getInstance().getExternalFilesDir(Environment.DIRECTORY_DCIM), MediaActivity.folderPath);
        String fileName = System.currentTimeMillis() + ".mp4";
        String localmediaUrl = folder.getPath() + "/" + fileName;
        MediaContract.updateMediaStatusAndLocalUrl(ApplicationContext.getInstance(), medium.getId(),
                2, localmediaUrl);

        Long l = ChatMediaFileManager.getInstance().download(medium.getUrl(), folder.getPath(), fileName);
        MediaContract.updateIDdownloader(itemView.getContext(),medium.getId(),l+ "");

    }

    /**
     * Throws unless both the play button and a bound Uri are present.
     */
    public void play() {
        if (mPlayButton == null) {
            throw new IllegalStateException("ERROR_PLAYVIEW_NULL");
        }
        if (mediaUri == null) {
            throw new IllegalStateException("Uri cannot be null. Call init() before calling this method");
        }

        if (mediaPlayer == null) {
            mediaPlayer = MyMediaPlayer.getMediaPlayer();
        }
        setViewsVisibility();
        // A new Uri or an unprepared player forces a rebuild: fire the player's stored completion
        // listener, stop and reset it, then prepare this Uri. If preparing fails, the player is
        // reset again and the row shows play. For the same prepared Uri, a call while playing does
        // nothing, and a paused player resumes from its position.
        if (mediaPlayer.isLinkChange(mediaUri.getPath()) || !prepared) {
            if (mediaPlayer.onCompletionListener != null) {
                mediaPlayer.onCompletionListener.onCompletion(mediaPlayer);
            }
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
            }
            mediaPlayer.reset();
            initPlayer(itemView.getContext());
            if (!prepared) {
                mediaPlayer.reset();
                setPlayable();
                return;
            }
            setTotalTime();
            updateRuntime(0);
            initMediaSeekBar();

        } else if (mediaPlayer.isPlaying()) {
            return;
        }
        // The first seek bar update is posted before start and runs 100 ms later.
        handler.postDelayed(seekBarUpdater, 100);
        mediaPlayer.start();
        setPausable();
    }


    /**
     * Does nothing if play() never ran or nothing is playing. Otherwise it pauses, and setPlayable
     * may resume music that was paused earlier.
     */
    public void pause() {
        if (mediaPlayer == null) {
            return;
        }

        if (mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            setPlayable();
        }
    }

}
