/*
 * Shows a received audio message and controls its download and playback. setData reads the message
 * time and the media row's upload state, then sets which of the download, progress and play/pause
 * views are visible. While the file is not yet downloaded, or is downloading, the holder listens
 * to ChatMediaFileManager. Download callbacks, matched by URL, write the new state back through
 * MediaContract. play() downloads first when needed; otherwise it loads the file into the shared
 * MyMediaPlayer and refreshes the seek bar every 100ms. isMine() guards each player access,
 * because other rows use the same player.
 */
package fm.nassifzeytoun.chat.chat.viewholders;

import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import fm.nassifzeytoun.ApplicationContext;
import fm.nassifzeytoun.R;
import fm.nassifzeytoun.chat.chatMediaFileManager.ChatMediaFileListener;
import fm.nassifzeytoun.chat.chatMediaFileManager.ChatMediaFileManager;
import fm.nassifzeytoun.chat.media.MediaActivity;
import fm.nassifzeytoun.chat.models.Medium;
import fm.nassifzeytoun.chat.provider.MediaContract;
import fm.nassifzeytoun.chat.record.MyMediaPlayer;
import fm.nassifzeytoun.uploader.download.DownloadTask;
import fm.nassifzeytoun.uploader.download.FileDownloader;
import fm.nassifzeytoun.utilities.FontUtils;

import java.io.File;
import java.util.concurrent.TimeUnit;

/**
 * Row view for a received audio message: the download button fetches the file (state 1 starts,
 * 2 resumes), and once downloaded (state 3) it plays through the shared MyMediaPlayer.
 */
public class ViewHolderAudioLeft extends RecyclerView.ViewHolder implements ChatMediaFileListener {

    /**
     * Delay in milliseconds between seek bar and run-time refreshes while audio plays.
     */
    private static final int AUDIO_PROGRESS_UPDATE_TIME = 100;

    ImageView playButton, pauseButton, downloadButton;
    TextView date, runTime, totalTime;
    SeekBar seekBar;
    ProgressBar progressBar;
    View progressLayout, parentView;
    Medium media;
    /**
     * Set only when the media cursor has a row. If it is empty, the value from the previous
     * binding stays.
     */
    int uploadStatus;
    long idDownloader;
    /**
     * Stays null until play() runs on this holder, and while it is null, isMine() is false.
     */
    private MyMediaPlayer mediaPlayer;
    private final Handler progressHandler = new Handler();

    private final Runnable updateProgress = new Runnable() {
        @Override
        public void run() {
            // The loop reposts itself only while this row's file is the player's link and is
            // playing. Pausing, reaching the end, or another row taking over the player stops it
            // at the next tick.
            if (isMine() && mediaPlayer.isPlaying()) {
                seekBar.setProgress(mediaPlayer.getCurrentPosition());
                runTime.setText(format(mediaPlayer.getCurrentPosition()));
                progressHandler.postDelayed(this, AUDIO_PROGRESS_UPDATE_TIME);
            }
        }
    };

    public ViewHolderAudioLeft(View itemView) {
        super(itemView);
        parentView = itemView;
        playButton = itemView.findViewById(R.id.play);
        pauseButton = itemView.findViewById(R.id.pause);
        downloadButton = itemView.findViewById(R.id.uploading_image);
        date = itemView.findViewById(R.id.date);
        runTime = itemView.findViewById(R.id.run_time);
        totalTime = itemView.findViewById(R.id.total_time);
        seekBar = itemView.findViewById(R.id.media_seekbar);
        progressBar = itemView.findViewById(R.id.progress_bar);
        progressLayout = itemView.findViewById(R.id.progress_layout);
        date.setTypeface(FontUtils.getTypeface(itemView.getContext()));
        playButton.setOnClickListener(v -> play());
        pauseButton.setOnClickListener(v -> pause());
        downloadButton.setOnClickListener(v -> download());
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // A seek is applied only when this row owns the player; otherwise only the bar
                // moves.
                if (isMine())
                    mediaPlayer.seekTo(seekBar.getProgress());
            }
        });
    }

    private boolean isMine() {
        // Ownership means the player's current link equals this message's local path. A recycled
        // holder bound to a different message fails this check.
        return mediaPlayer != null && media != null && media.getLocalPath() != null && media.getLocalPath().equals(mediaPlayer.getLink());
    }

    private static String format(long millis) {
        // Example: 125000 ms gives 2 minutes and 125 % 60 = 5 seconds, so "02:05". Minutes do not
        // wrap into hours, so 3725000 ms gives "62:05".
        return String.format("%02d:%02d", TimeUnit.MILLISECONDS.toMinutes(millis), TimeUnit.MILLISECONDS.toSeconds(millis) % 60);
    }

    /**
     * cursor holds this message's media rows and is closed here; messages is moved to position.
     */
    public void setData(Cursor cursor, Cursor messages, int position) {
        messages.moveToPosition(position);
        // creationDate is read as a string of epoch milliseconds. Text that is not a number throws
        // NumberFormatException.
        date.setText(MediaActivity.getTimeString(Long.parseLong(messages.getString(messages.getColumnIndex("creationDate")))));
        if (cursor.moveToFirst()) {
            media = MediaContract.getMediaObject(cursor);
            uploadStatus = cursor.getInt(cursor.getColumnIndex("uploadState"));
            idDownloader = cursor.getLong(cursor.getColumnIndex("idDownloader"));
            String length = media.getLength();
            // The length is stored as milliseconds in text; a null or empty length shows a blank
            // total time.
            totalTime.setText(length == null || length.isEmpty() ? "" : format(Long.parseLong(length)));
            // Unregistering first means a rebind never registers twice. A row that is already
            // downloaded stays unregistered.
            ChatMediaFileManager.getInstance().unregister(this);
            if (uploadStatus == MediaContract.NOT_DOWNLOADED || uploadStatus == MediaContract.DOWNLOADING)
                ChatMediaFileManager.getInstance().register(this);
        }
        // DOWNLOADED hides the whole progress area. NOT_DOWNLOADED shows the download button, and
        // DOWNLOADING shows the progress bar instead.
        progressLayout.setVisibility(uploadStatus == MediaContract.DOWNLOADED ? View.GONE : View.VISIBLE);
        downloadButton.setVisibility(uploadStatus == MediaContract.NOT_DOWNLOADED ? View.VISIBLE : View.GONE);
        progressBar.setVisibility(uploadStatus == MediaContract.DOWNLOADING ? View.VISIBLE : View.GONE);
        boolean playing = isMine() && mediaPlayer.isPlaying();
        playButton.setVisibility(playing ? View.GONE : View.VISIBLE);
        pauseButton.setVisibility(playing ? View.VISIBLE : View.GONE);
        // The media cursor is closed here, so the caller must not use it afterwards.
        cursor.close();
    }

    void download() {
        switch (uploadStatus) {
            case MediaContract.NOT_DOWNLOADED:
                File folder = new File(ApplicationContext.getInstance().getExternalFilesDir(Environment.DIRECTORY_DCIM), MediaActivity.folderPath);
                String fileName = System.currentTimeMillis() + ".mp3";
                // The row is marked DOWNLOADING, with its target path of the form <millis>.mp3
                // under ChatMedia, before the download starts.
                MediaContract.updateMediaStatusAndLocalUrl(ApplicationContext.getInstance(), media.getId(), MediaContract.DOWNLOADING, folder.getPath() + "/" + fileName);
                // The download id is stored as a string on the media row, where the DOWNLOADING
                // case reads it back to resume.
                long id = ChatMediaFileManager.getInstance().download(media.getUrl(), folder.getPath(), fileName);
                MediaContract.updateIDdownloader(parentView.getContext(), media.getId(), "" + id);
                break;
            case MediaContract.DOWNLOADING:
                try {
                    ChatMediaFileManager.getInstance().resume(idDownloader);
                } catch (Exception e) {
                    e.printStackTrace();
                    // If resuming fails, the row goes back to NOT_DOWNLOADED and keeps its local
                    // path, so the download button shows again. For a DOWNLOADED row, download()
                    // does nothing.
                    MediaContract.updateMediaStatusAndLocalUrl(ApplicationContext.getInstance(), media.getId(), MediaContract.NOT_DOWNLOADED, media.getLocalPath());
                }
                break;
        }
    }

    void play() {
        // Pressing play on an audio file that is not downloaded starts or resumes its download
        // instead.
        if (uploadStatus != MediaContract.DOWNLOADED) {
            download();
            return;
        }
        mediaPlayer = MyMediaPlayer.getMediaPlayer();
        try {
            // The player is reloaded only when its link differs from this file. The previous
            // owner's completion listener is called first so that row resets its buttons. Then the
            // player is reset, the new source is set and prepare runs synchronously. With the same
            // link, playback continues from the current position.
            if (mediaPlayer.isLinkChange(media.getLocalPath())) {
                if (mediaPlayer.onCompletionListener != null)
                    mediaPlayer.onCompletionListener.onCompletion(mediaPlayer);
                mediaPlayer.reset();
                mediaPlayer.setDataSource(parentView.getContext(), Uri.fromFile(new File(media.getLocalPath())));
                mediaPlayer.prepare();
                seekBar.setMax(mediaPlayer.getDuration());
                totalTime.setText(format(mediaPlayer.getDuration()));
            }
            // The completion listener is replaced on each play, so only the row that last played
            // resets its seek bar and buttons.
            mediaPlayer.setOnCompletionListener(mp -> {
                seekBar.setProgress(0);
                runTime.setText(format(0));
                playButton.setVisibility(View.VISIBLE);
                pauseButton.setVisibility(View.GONE);
            });
            mediaPlayer.start();
            playButton.setVisibility(View.GONE);
            pauseButton.setVisibility(View.VISIBLE);
            progressHandler.postDelayed(updateProgress, AUDIO_PROGRESS_UPDATE_TIME);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    void pause() {
        if (mediaPlayer != null && mediaPlayer.isPlaying())
            mediaPlayer.pause();
        // The buttons switch back even when the player was not playing. The progress loop ends at
        // its next tick because isPlaying is then false.
        playButton.setVisibility(View.VISIBLE);
        pauseButton.setVisibility(View.GONE);
    }

    /**
     * A task belongs to this row when its URL equals the media URL, ignoring case. With no media
     * bound, nothing matches.
     */
    private boolean isBelongToViewHolder(DownloadTask downloadTask) {
        return media != null && downloadTask.getRequest().getUrl().equalsIgnoreCase(media.getUrl());
    }

    @Override
    public void notifyOnChatMediaFilePaused(DownloadTask downloadTask) {
    }

    @Override
    public void notifyOnChatMediaFileError(DownloadTask downloadTask, FileDownloader.DownloadError error) {
        // After an error the row is stored as NOT_DOWNLOADED with the task's path. The views here
        // do not change until the next setData.
        if (isBelongToViewHolder(downloadTask))
            MediaContract.updateMediaStatusAndLocalUrl(ApplicationContext.getInstance(), media.getId(), MediaContract.NOT_DOWNLOADED, downloadTask.getLocalFilePath());
    }

    @Override
    public void notifyOnChatMediaFileProgress(DownloadTask downloadTask, int progress) {
        if (isBelongToViewHolder(downloadTask))
            progressBar.setProgress(progress);
    }

    @Override
    public void notifyOnDownloadFinish(DownloadTask downloadTask) {
        // When the download finishes, the row is stored as DOWNLOADED with the task's path.
        if (isBelongToViewHolder(downloadTask))
            MediaContract.updateMediaStatusAndLocalUrl(ApplicationContext.getInstance(), media.getId(), MediaContract.DOWNLOADED, downloadTask.getLocalFilePath());
    }

    @Override
    public void notifyOnChatMediaFileResumed(DownloadTask downloadTask) {
    }
}
