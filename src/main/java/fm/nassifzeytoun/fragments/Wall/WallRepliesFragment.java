/*
 * Shows one wall post with its reply thread, and lets a logged-in user add text, photo, video or
 * audio replies, delete replies and flip the post's mute status. Posts of type 2 render as an
 * audio player driven by a MyMediaPlayer, a SeekBar and a Handler tick; other types render a
 * header with an optional thumbnail. Replies are paged through loadComments, and commentCursor
 * decides whether setRecyclerView replaces or extends the list. Media replies pass through chained
 * activity results, carrying mediaType, filePath and pendingRequestCode in fields, then through
 * sendMedia, where videos are converted by ConvertVideoTask before uploadComment sends them. Each
 * request replaces httpClient, and a successful upload or delete reloads the first page.
 */
package fm.nassifzeytoun.fragments.Wall;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.OvershootInterpolator;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.FileProvider;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;

import at.blogc.android.views.ExpandableTextView;

import com.selnenia.core.common_resources.ActionBarOptions;
import com.bumptech.glide.Glide;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.android.material.snackbar.Snackbar;
import com.google.gson.reflect.TypeToken;
import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;
import com.loopj.android.http.RequestParams;

import fm.nassifzeytoun.ApplicationContext;
import fm.nassifzeytoun.R;
import fm.nassifzeytoun.adapters.Wall.CommentAdapter;
import fm.nassifzeytoun.chat.Methods;
import fm.nassifzeytoun.chat.media.MediaActivity;
import fm.nassifzeytoun.chat.media.SnackS;
import fm.nassifzeytoun.chat.media.videoCompresor.MediaController;
import fm.nassifzeytoun.chat.provider.InternalStorageContentProvider;
import fm.nassifzeytoun.chat.record.MyMediaPlayer;
import fm.nassifzeytoun.chat.recorderSlide.OnBasketAnimationEnd;
import fm.nassifzeytoun.chat.recorderSlide.OnRecordClickListener;
import fm.nassifzeytoun.chat.recorderSlide.OnRecordListener;
import fm.nassifzeytoun.chat.recorderSlide.RecordButton;
import fm.nassifzeytoun.chat.recorderSlide.RecordView;
import fm.nassifzeytoun.datalayer.Models.Profile;
import fm.nassifzeytoun.datalayer.Models.VideoGallery.Comment;
import fm.nassifzeytoun.datalayer.Models.Wall.UserInfo;
import fm.nassifzeytoun.datalayer.Models.Wall.WallPost;
import fm.nassifzeytoun.datalayer.Models.Wall.WallPostReplies;
import fm.nassifzeytoun.datalayer.Models.Wall.WallPush;
import fm.nassifzeytoun.datalayer.Server.ModelProvider.WallRequestDataProvider;
import fm.nassifzeytoun.datalayer.Server.MyHttpClient;
import fm.nassifzeytoun.datalayer.Server.RequestModel;
import fm.nassifzeytoun.datalayer.Server.ServerResponse;
import fm.nassifzeytoun.datalayer.Server.ServerResponseHandler;
import fm.nassifzeytoun.dialogs.NoPostBlockedDialog;
import fm.nassifzeytoun.fragments.BaseFragment;
import fm.nassifzeytoun.fragments.ProfileFragment;
import fm.nassifzeytoun.fragments.chat.UserProfileFragment;
import fm.nassifzeytoun.sugar_db.util.ContextUtil;
import fm.nassifzeytoun.ui.CropImageActivity;
import fm.nassifzeytoun.ui.MainActivity;
import fm.nassifzeytoun.ui.PreviewVideoActivity;
import fm.nassifzeytoun.ui.ReportCommentActivity;
import fm.nassifzeytoun.utilities.AppUtils;
import fm.nassifzeytoun.utilities.ImageUtils;
import fm.nassifzeytoun.utilities.ImageUtils2;
import fm.nassifzeytoun.utilities.PermissionPrefs;
import fm.nassifzeytoun.utilities.WrapContentLinearLayoutManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;

/**
 * Built by createForPost or createForPush, which put a WallPost or WallPush under "post" or
 * "push"; onCreateView dereferences post, so one of them must be set. The fragment registers
 * itself with MainActivity as a wall callback in onCreate and unregisters in onDestroyView; the
 * tab callbacks it receives do nothing.
 */
public class WallRepliesFragment extends BaseFragment implements View.OnClickListener, WallPagerFragment.WallListener {
    /**
     * Found in onCreateOptionsMenu and null until then, which is why updateMuteIcon checks it
     * before use.
     */
    private MenuItem muteMenuItem;
    private ProgressDialog progressDialog;
    private Handler handler;
    RecordButton recordButton;
    RecordView recordView;
    public File mediaFile;
    private RelativeLayout rootLayout;
    private ProgressBar progressBar;
    /**
     * Paging cursor for loadComments: "0" asks for the first page and also tells setRecyclerView
     * to replace the list; any other value is the ID of the last loaded comment, set by
     * onLoadMore, and makes the next page append.
     */
    private String commentCursor = "0";
    /**
     * Replaced by a new MyHttpClient on every request, so it only ever holds the most recent
     * client; onDestroyView and the progress dialog's cancel listener both act on that one alone.
     */
    private MyHttpClient httpClient;
    private CommentAdapter commentAdapter;
    private ArrayList<Comment> comments;
    /**
     * Replies that arrived inside a WallPush; when non-null, onCreateView shows them at once
     * instead of waiting for the network.
     */
    private ArrayList<Comment> pushComments;
    private WallPost post;
    private WallPush push;
    /**
     * Path of the media picked or captured, handed from one activity result to the next; a
     * successful upload clears it.
     */
    private String filePath;
    /**
     * Reply kind carried across activity results: 0 for text, 1 for images, 3 for videos, and 2
     * for the recording and audio pick paths; a successful upload sets it to -1.
     */
    private int mediaType;
    /**
     * Which picker or capture flow is in progress (901 audio file, 902 image pick, 903 video pick,
     * 904 camera photo, 905 video capture); onActivityResult and onRequestPermissionsResult switch
     * on it rather than on the code they receive.
     */
    private int pendingRequestCode;
    /**
     * Audio source of a type-2 post, set by bindVideoPost; startPlayback refuses to run while it
     * is null.
     */
    private Uri mediaUri;
    private MediaRecorder mediaRecorder;
    /**
     * True from the start of prepareAudio until prepare succeeds, so a failed preparation makes
     * the next startPlayback reset and prepare again instead of resuming.
     */
    private boolean audioPrepareFailed;

    /**
     * Selects which upload-progress views bindProgressViews shows; bindVideoPost sets 3, which
     * hides all three.
     */
    int viewMode;
    private CommentDeletedListener commentDeletedListener;

    /**
     * Playback tick: while the player is playing it copies the position into the SeekBar and the
     * run-time label and reposts itself 100 ms later; once playback stops it simply does not
     * repost, which ends the loop.
     */
    private Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            if (seekBar == null) {
                return;
            }
            if (handler != null && mediaPlayer.isPlaying()) {

                seekBar.setProgress(mediaPlayer.getCurrentPosition());
                int currentPosition = mediaPlayer.getCurrentPosition();
                updateRunTime(currentPosition);

                handler.postDelayed(progressUpdater, 100);
            }
        }
    };
    private ArrayList<MediaPlayer.OnCompletionListener> completionListeners = new ArrayList<>();

    /**
     * The seekbar that allows you to monitor the progress of this media
     */
    SeekBar seekBar;

    /**
     * Button used to play the media
     */
    ImageView playView;

    /**
     * Button used to pause the media
     */
    ImageView pauseView;

    TextView runTimeText;
    TextView totalTimeText;

    private EditText textInput;
    private ImageView sendButton;
    private ImageView attachButton;
    private ImageView thumbImage;
    private ImageView playButton;
    private XRecyclerView repliesList;
    private ImageView profilePhoto;
    private TextView profileName;
    private TextView profileDate;
    private ExpandableTextView profileText;
    private RelativeLayout thumbLayout;
    private RelativeLayout profileHeaderBackground;
    /**
     * Runs when the player reaches the end: the bar and label return to zero, play replaces pause,
     * the registered completion listeners are told, and the pending tick is removed so it cannot
     * move the bar after the reset.
     */
    private MediaPlayer.OnCompletionListener completionListener = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mediaPlayer) {
            /* Playback reached the end, move the progress back to zero and update our time */
            seekBar.setProgress(0);
            updateRunTime(0);

            /* Update the state of the player */
            onPlaybackStopped();

            notifyCompletionListeners(mediaPlayer);

            handler.removeCallbacks(progressUpdater);
        }
    };

    private void notifyCompletionListeners(MediaPlayer mediaPlayer) {
        for (MediaPlayer.OnCompletionListener listener : completionListeners) {
            listener.onCompletion(mediaPlayer);
        }
    }

    /**
     * Update the run time text
     *
     * @param currentTime The current time of the media
     * @throws IllegalArgumentException ERROR_PLAYTIME_CURRENT_NEGATIVE - If the currentTime indicated is negative.
     */
    private void updateRunTime(int currentTime) throws IllegalArgumentException {
        /* If we haven't initialized the textview yet, don't do anything */
        if (runTimeText == null) {
            return;
        }
        /* Reject a negative current time */
        if (currentTime < 0) {
            throw new IllegalArgumentException("ERROR_PLAYTIME_CURRENT_NEGATIVE");
        }

        StringBuilder text = new StringBuilder();
        // Minutes are not capped at 59 and seconds are the remainder after whole minutes: 125000
        // ms gives 2 minutes and 125 - 120 = 5 seconds, "02:05"; 3725000 ms gives "62:05".
        text.append(String.format("%02d:%02d",
                TimeUnit.MILLISECONDS.toMinutes(currentTime),
                TimeUnit.MILLISECONDS.toSeconds(currentTime) -
                        TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(currentTime))
        ));
        runTimeText.setText(text);

    }

    /**
     * When the playback stops, we need to set the state of all of our views to non playing modes to reflect the pause.
     */
    private void onPlaybackStopped() {
        /* Show the play button and remove the stop button. */
        if (playView != null) {
            playView.setVisibility(View.VISIBLE);
        }

        if (pauseView != null) {
            pauseView.setVisibility(View.GONE);
        }
    }

    /**
     * Writes the player's duration into the total-time label; the getDuration call sits in try
     * blocks, and any failure leaves totalTime at 0.
     */
    private void updateTotalTime() {
        /* If we haven't initialized the textview yet, don't do anything */
        if (totalTimeText == null) {
            return;
        }

        long totalTime = 0;
        StringBuilder text = new StringBuilder();
        if (mediaPlayer != null) {
            try {
                totalTime = mediaPlayer.getDuration();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        /* Don't bother doing anything if the total time is negative */
        if (totalTime < 0) {
            // MediaPlayer reports -1 when no duration is available; the early return keeps
            // whatever text the label already had.
            return;
        }
        // A zero duration, including one left by a failed call, leaves the builder empty and so
        // blanks the label.
        if (totalTime != 0) {
            text.append(String.format("%02d:%02d",
                    TimeUnit.MILLISECONDS.toMinutes(totalTime),
                    TimeUnit.MILLISECONDS.toSeconds(totalTime) -
                            TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(totalTime))
            ));
        }

        totalTimeText.setText(text);

    }

    /**
     * Prepare the audio in case we are going to play audio
     *
     * @param context The context used to open the media uri
     */
    private void prepareAudio(Context context) {
        // prepare() is synchronous, so this blocks the calling thread until the source is ready.
        // Failures in setDataSource or prepare are printed and recorded in audioPrepareFailed,
        // so startPlayback does not start an unprepared player.
        audioPrepareFailed = true;
        // The stream type is set before setDataSource and prepare, since MediaPlayer only honours
        // it before preparation.
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        try {
            mediaPlayer.setDataSource(context, mediaUri);
        } catch (IllegalArgumentException e1) {
            e1.printStackTrace();
        } catch (SecurityException e1) {
            e1.printStackTrace();
        } catch (IllegalStateException e1) {
            e1.printStackTrace();
        } catch (IOException e1) {
            e1.printStackTrace();
        } catch (Exception e1) {

            e1.printStackTrace();
        }

        try {
            mediaPlayer.prepare();
            audioPrepareFailed = false;
        } catch (IllegalStateException e1) {
            e1.printStackTrace();
        } catch (IOException e1) {
            e1.printStackTrace();
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        // The completion listener is attached whether or not preparation succeeded.
        mediaPlayer.setOnCompletionListener(completionListener);
    }

    /**
     * Method to play MediaPlayer
     */
    public void startPlayback() {
        // Needs bindProgressViews to have assigned playView and bindVideoPost to have set
        // mediaUri; either one missing throws IllegalStateException.
        if (playView == null) {
            throw new IllegalStateException("ERROR_PLAYVIEW_NULL");
        }

        /* Don't prepare playback if we haven't initialized our device with a uri first */
        if (mediaUri == null) {
            throw new IllegalStateException("Uri cannot be null. Call init() before calling this method");
        }

        if (mediaPlayer == null) {
            mediaPlayer = MyMediaPlayer.getMediaPlayer();
        }

        // The first tick is queued before the player starts; if this call returns early, the tick
        // finds the player not playing and stops.
        handler.postDelayed(progressUpdater, 100);

        /* Display the player controls */

        showPlayerControls();

        /* If the link changed or the last prepare failed, reset the player and prepare the audio */
        if (mediaPlayer.isLinkChange(mediaUri.getPath()) || audioPrepareFailed) {
            /* Notify the previous onCompletionListener before resetting the player */
            MediaPlayer.OnCompletionListener previousOnCompletionListener = mediaPlayer.onCompletionListener;

            // Before the player is reset for a new source, whoever set the previous completion
            // listener gets a completion call so its views can return to a stopped state.
            if (previousOnCompletionListener != null) {
                previousOnCompletionListener.onCompletion(mediaPlayer);
            }
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
            }
            // reset returns the player to the idle state, the only state in which MediaPlayer
            // accepts setDataSource.
            mediaPlayer.reset();
            prepareAudio(getActivity());
            // When preparation fails, the play button comes back and the player is not started;
            // the next press sees audioPrepareFailed and retries from reset.
            if (audioPrepareFailed) {
                onPlaybackStopped();
                return;
            }
            updateTotalTime();
            updateRunTime(0);
            setupSeekBar();
        } else {
            // we don't need to prepare media player if it's the same file that resume was called for
            if (mediaPlayer.isPlaying()) {
                // Same source already prepared: a press while playing does nothing, otherwise
                // playback resumes from wherever the SeekBar was left, including a spot the user
                // dragged to while paused.
                return;
            }
            /* Resume from the seekbar position */
            mediaPlayer.seekTo(seekBar.getProgress());
        }
        // Both branches reach this point, after either a fresh preparation or a seek.
        mediaPlayer.start();
        onPlaybackStarted();
    }

    /**
     * When we start the playback, we need to set the state of all of our views to playing mode to reflect the playback.
     */
    private void onPlaybackStarted() {
        /* Show the stop button and remove the play button. */
        if (playView != null) {
            playView.setVisibility(View.GONE);
        }

        if (pauseView != null) {
            pauseView.setVisibility(View.VISIBLE);
        }

        // setupSeekBar runs on every start, including a resume, so the bar shows 0 with the
        // current duration as max until the next tick copies the real position.
        mediaPlayer.setOnCompletionListener(completionListener);
        setupSeekBar();
    }

    /**
     * Pause player
     */
    public void pausePlayback() {
        // Null until the first startPlayback obtains a player, in which case there is nothing to
        // pause.
        if (mediaPlayer == null) {
            return;
        }

        if (mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        }
        onPlaybackStopped();
    }

    /**
     * Looks up the player and progress views through getView() and wires the play and pause
     * buttons, so it needs a created view; it is reached through bindVideoPost from bindPost.
     */
    void bindProgressViews() {

        // Mode 1 shows the progress layout with the uploading image, 2 shows it with the progress
        // bar, 3 hides all three; any other value leaves them as inflated.
        switch (viewMode) {
            case 1:
                ((ProgressBar) getView().findViewById(R.id.progress_bar)).setVisibility(View.GONE);
                ((RelativeLayout) getView().findViewById(R.id.progress_layout)).setVisibility(View.VISIBLE);
                ((ImageView) getView().findViewById(R.id.uploading_image)).setVisibility(View.VISIBLE);
                break;
            case 2:
                ((ProgressBar) getView().findViewById(R.id.progress_bar)).setVisibility(View.VISIBLE);
                ((RelativeLayout) getView().findViewById(R.id.progress_layout)).setVisibility(View.VISIBLE);
                ((ImageView) getView().findViewById(R.id.uploading_image)).setVisibility(View.GONE);
                break;
            case 3:
                ((ProgressBar) getView().findViewById(R.id.progress_bar)).setVisibility(View.GONE);
                ((RelativeLayout) getView().findViewById(R.id.progress_layout)).setVisibility(View.GONE);
                ((ImageView) getView().findViewById(R.id.uploading_image)).setVisibility(View.GONE);
                break;
        }

        totalTimeText = (TextView) getView().findViewById(R.id.total_time);
        runTimeText = (TextView) getView().findViewById(R.id.run_time);
        seekBar = (SeekBar) getView().findViewById(R.id.media_seekbar);
        playView = (ImageView) getView().findViewById(R.id.play);
        pauseView = (ImageView) getView().findViewById(R.id.pause);

        pauseView.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        pausePlayback();
                    }
                });

        playView.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        startPlayback();
                    }
                });

    }

    /**
     * Sizes the bar to the player's duration and seeks only when the user lets go of the thumb;
     * onProgressChanged is empty, so dragging moves the bar without touching playback until
     * release.
     */
    private void setupSeekBar() {
        if (seekBar == null) {
            return;
        }

        long totalTime = mediaPlayer.getDuration();

        // The duration in milliseconds becomes the bar's max, so progress values are positions in
        // ms, the same unit seekTo and updateRunTime take.
        seekBar.setMax((int) totalTime);

        seekBar.setProgress(0);

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                mediaPlayer.seekTo(seekBar.getProgress());
                updateRunTime(seekBar.getProgress());

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }
        });

    }

    /**
     * Obtained lazily in startPlayback from MyMediaPlayer.getMediaPlayer(); setupSeekBar,
     * prepareAudio, onPlaybackStarted and the tick all dereference it without a null check.
     */
    private MyMediaPlayer mediaPlayer;

    /**
     * Fills the audio-player container of a type-2 post: avatar, name, a hidden reply count, date,
     * the duration label and mediaUri; the player itself is not prepared until startPlayback.
     */
    public void bindVideoPost(WallPost post) {
        // bind Data
        if (post.getSubscriberThumbnail() != null) {
            ((SimpleDraweeView) getView().findViewById(R.id.image111)).setImageURI(Uri.parse(post.getSubscriberThumbnail()));
        }
        ((TextView) getView().findViewById(R.id.name)).setText(post.getSubscriberName());
        ((TextView) getView().findViewById(R.id.replies)).setText(
                getActivity().getString(R.string.reply_wall) + " (" + post.getNumberOfComments() + ")");
        ((TextView) getView().findViewById(R.id.replies)).setPaintFlags(((TextView) getView().findViewById(R.id.replies)).getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        ((TextView) getView().findViewById(R.id.replies)).setVisibility(View.GONE);
        // Set before bindProgressViews reads it at the end of this method.
        viewMode = 3;
        ((ImageView) getView().findViewById(R.id.status_image)).setImageResource(R.drawable.ic_nassif_post);
        ((AppCompatTextView) getView().findViewById(R.id.date)).setText(AppUtils.formatDate(post.getPostDateUTC()));
        Long AudioVideoDuration = 0L;
        // The body of a type-2 post holds the audio length in milliseconds; an empty body shows
        // "00:00", and a non-numeric one makes parseLong throw NumberFormatException.
        if (!post.getPostBody().isEmpty()) {
            AudioVideoDuration = Long.parseLong(post.getPostBody());
        }
        mediaUri = Uri.parse(post.getPostMedia());

        ((TextView) getView().findViewById(R.id.total_time)).setText(String.format("%02d:%02d",
                TimeUnit.MILLISECONDS.toMinutes(AudioVideoDuration),
                TimeUnit.MILLISECONDS.toSeconds(AudioVideoDuration) -
                        TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(AudioVideoDuration))
        ));
        bindProgressViews();

    }

    public void setCommentDeletedListener(CommentDeletedListener listener) {
        commentDeletedListener = listener;
    }

    /**
     * Wires the hold-to-record button; it uses textInput, sendButton and attachButton from
     * onCreateView, so it has to run after that, which onViewCreated ensures.
     */
    private void setupRecordViews() {
        recordButton = getView().findViewById(R.id.record_button);
        recordView = getView().findViewById(R.id.record_view);
        recordView.setActivity(getBaseActivity());
        Profile profile = ApplicationContext.getInstance().getUserProfile();
        // Only a profile whose isUserNassif() is true gets voice replies: typing swaps the record
        // button for send, and clearing the text swaps them back. Everyone else sees only send.
        if (profile != null && profile.isUserNassif()) {
            textInput.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    if (s.length() > 0) {
                        recordButton.setVisibility(View.INVISIBLE);
                        sendButton.setVisibility(View.VISIBLE);
                    } else {
                        recordButton.setVisibility(View.VISIBLE);
                        sendButton.setVisibility(View.INVISIBLE);
                    }
                }
            });
        } else { // recording not available
            sendButton.setVisibility(View.VISIBLE);
            recordButton.setVisibility(View.INVISIBLE);
        }

        recordButton.setRecordView(recordView);
        recordButton.setOnRecordClickListener(new OnRecordClickListener() {
            @Override
            public void onClick(View v) {
                Log.d("RecordButton", "RECORD BUTTON CLICKED");
            }

        });
        //Cancel Bounds is when the Slide To Cancel text gets before the timer
        recordView.setCancelBounds(130);
        recordView.setSmallMicColor(Color.parseColor("#c2185b"));


        //prevent recording under one Second
        recordView.setLessThanSecondAllowed(false);

        recordView.setSlideToCancelText("Slide To Cancel");

        recordView.setCustomSounds(R.raw.record_start, R.raw.record_finished, 0);


        // RecordView callbacks drive the recorder: a hold starts it, a release after at least a
        // second stops and uploads it, and a cancel or a too-short hold deletes the file.
        recordView.setOnRecordListener(new OnRecordListener() {
            @Override
            public void onStart() {
                //Start Recording..
                Log.d("RecordView", "onStart");
                // textInput stays disabled while recording; onFinish, onLessThanSecond and the end
                // of the basket animation turn it back on.
                toggleRecording(true);
                textInput.setEnabled(false);

            }

            @Override
            public void onpressed() {
                // Attach is hidden as soon as the button is pressed and shown again by onFinish,
                // onLessThanSecond or the basket animation end.
                attachButton.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onCancel() {
                // The recorder is stopped and its file deleted; input comes back only when the
                // basket animation ends.
                cancelRecording();
                //On Swipe To Cancel
                Log.d("RecordView", "onCancel");
                textInput.setEnabled(false);

            }

            @Override
            public void onFinish(long recordTime) {
                attachButton.setVisibility(View.VISIBLE);
                //Stop Recording..
                String time = formatDuration(recordTime);
                // Stopping and uploading happen 500 ms later inside toggleRecording; the formatted
                // time is only logged.
                toggleRecording(false);
                textInput.setEnabled(true);
                Log.d("RecordView", "onFinish");

                Log.d("RecordTime", time);
            }

            @Override
            public void onLessThanSecond() {
                //When the record time is less than One Second
                attachButton.setVisibility(View.VISIBLE);
                cancelRecording();
                textInput.setEnabled(true);
                Log.d("RecordView", "onLessThanSecond");
            }

            @Override
            public void onPermissionNeeded() {
                //When User Don't have Record Permission At the First Time
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // On Android 6 and later a rationale snackbar appears only when the system
                    // says one should be shown, then RECORD_AUDIO is requested with code 19; on
                    // older versions nothing is requested.
                    if (shouldShowRequestPermissionRationale(Manifest.permission.RECORD_AUDIO)) {
                        SnackS.snackInfoLarge(getActivity(), getResources().getString(R.string.permission_record_audio));
                    }
                    requestPermissions(new String[]{Manifest.permission.RECORD_AUDIO}, 19);
                }
            }

        });

        recordView.setOnBasketAnimationEndListener(new OnBasketAnimationEnd() {
            @Override
            public void onAnimationEnd() {
                attachButton.setVisibility(View.VISIBLE);
                textInput.setEnabled(true);

                Log.d("RecordView", "Basket Animation Finished");
            }
        });
    }

    /**
     * Factory for opening replies from a wall post; the post travels as a Parcelable argument,
     * which the fragment framework keeps across re-creation.
     */
    public static WallRepliesFragment createForPost(WallPost post) {
        WallRepliesFragment wallRepliesFragment = new WallRepliesFragment();

        Bundle args = new Bundle();
        args.putParcelable("post", post);
        wallRepliesFragment.setArguments(args);

        return wallRepliesFragment;
    }

    /**
     * Factory for opening replies from a push; onCreate turns the push into a WallPost and keeps
     * the replies it carries.
     */
    public static WallRepliesFragment createForPush(WallPush push) {
        WallRepliesFragment wallRepliesFragment = new WallRepliesFragment();

        Bundle args = new Bundle();
        args.putParcelable("push", push);
        wallRepliesFragment.setArguments(args);

        return wallRepliesFragment;
    }

    /**
     * true starts the recorder and keeps the screen on; false clears that flag at once, but stops
     * the recorder and uploads mediaFile as a type-2 reply only after 500 ms, on a Handler for the
     * calling thread.
     */
    private void toggleRecording(boolean recording) {
        if (recording) {
            startRecording();
            getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        } else {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (mediaRecorder != null) {
                        stopRecording();

                    }

                    try {
                        // The caption argument is the recording's duration from
                        // MyMediaPlayer.getDurationMediaPlayer. If startRecording could not create
                        // mediaFile it is null here, and the resulting exception is logged rather
                        // than sent.
                        sendMedia(2, MyMediaPlayer.getDurationMediaPlayer(Uri.parse(mediaFile.getPath())), mediaFile);
                    } catch (Exception e) {
                        Log.e("record", "exception", e);
                    }
                }
            }, 500);

            getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    /**
     * Any live recorder is stopped first so the file is closed before it is deleted.
     */
    public void cancelRecording() {
        if (mediaRecorder != null) {
            stopRecording();
        }
        if (mediaFile != null && mediaFile.exists()) {
            mediaFile.delete();
        }
    }

    /**
     * Creates a new .mp3-named file under the app-name SoundRecorder folder and records microphone
     * audio into it as mono AAC in an MPEG-4 container; if the file cannot be created, mediaFile
     * becomes null and no recorder is made.
     */
    public void startRecording() {
        try {
            mediaFile = Methods.createMediaFile(ApplicationContext.getInstance().getString(R.string.app_name) + "/AppMedia/SoundRecorder/", ".mp3");
        } catch (IOException e) {
            e.printStackTrace();
            mediaFile = null;
            return;
        }

        if (!mediaFile.exists()) {
            mediaFile.mkdir();
        }
        mediaRecorder = new MediaRecorder();
        mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        mediaRecorder.setOutputFile(mediaFile.getPath());
        mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
        mediaRecorder.setAudioChannels(1);
        // With highQualityRecording false, its initial value, the sample rate and bit rate are
        // left at the recorder's defaults.
        if (highQualityRecording) {
            mediaRecorder.setAudioSamplingRate(44100);
            mediaRecorder.setAudioEncodingBitRate(192000);
        }

        try {
            mediaRecorder.prepare();
            mediaRecorder.start();

            // If prepare throws IOException the recorder stays assigned but unstarted, and a later
            // stop takes the RuntimeException path in stopRecording.
            recordStartTime = System.currentTimeMillis();
        } catch (IOException e) {
            Log.e("record", "prepare() failed");
        }

    }

    private long recordStartTime = 0;

    boolean highQualityRecording = false;

    /**
     * MediaRecorder.stop throws a RuntimeException when no audio was captured or the recorder
     * never started; the catch still releases it, and both paths leave mediaRecorder null so later
     * calls return early.
     */
    public void stopRecording() {
        if (mediaRecorder == null) {
            return;
        }
        try {
            mediaRecorder.stop();
            mediaRecorder.release();

        } catch (RuntimeException stopException) {
            mediaRecorder.release();
            mediaRecorder = null;
            System.gc();
        }

        System.currentTimeMillis();

        mediaRecorder = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Builds the view through BaseFragment.withLoadingView, binds the header, input and list
        // views, and starts the first load; post must already be set by onCreate, since the
        // read-more check dereferences it.
        final View rootView = withLoadingView(inflater, R.layout.fragment_wall_replies, R.color.dark_background);

        rootLayout = (RelativeLayout) rootView.findViewById(R.id.root);
        progressBar = (ProgressBar) rootView.findViewById(R.id.mprogress);
        progressBar.setVisibility(View.GONE);

        // Profile Background
        profileHeaderBackground = (RelativeLayout) rootView.findViewById(R.id.ll_profile_header_background);

        // Profile Photo
        profilePhoto = (ImageView) rootView.findViewById(R.id.iv_profile_photo);

        // Profile Name
        profileName = (TextView) rootView.findViewById(R.id.tv_profile_name);

        // Profile Date
        profileDate = (TextView) rootView.findViewById(R.id.tv_profile_date);

        // Profile Text
        profileText = (ExpandableTextView) rootView.findViewById(R.id.tv_profile_text);

        // Input Text
        textInput = (AppCompatEditText) rootView.findViewById(R.id.text_input);

        // Send Button
        sendButton = (ImageView) rootView.findViewById(R.id.send_btn);

        // post media thumbnail
        thumbImage = rootView.findViewById(R.id.iv_thumb);
        playButton = rootView.findViewById(R.id.btn_play);
        thumbLayout = rootView.findViewById(R.id.ly_thumb);

        // Attachment Button
        attachButton = (ImageView) rootView.findViewById(R.id.attach_btn);
        attachButton.setOnClickListener(this);

        // Profile Text Options
        profileText.setAnimationDuration(500L);
        profileText.setMovementMethod(new ScrollingMovementMethod());
        profileText.setInterpolator(new OvershootInterpolator());
        profileText.setExpandInterpolator(new OvershootInterpolator());
        profileText.setCollapseInterpolator(new OvershootInterpolator());

        // Toggle Show More / Less
        if (post.getPostBody() != null && post.getPostBody().length() > 137) {
            // A body longer than 137 characters gets the read-more drawable under the text;
            // shorter or null bodies get none.
            profileText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.drawable.ic_read_more_collapsed);
        } else {
            profileText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        }

        profileText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The drawable is chosen after toggle, from the new expanded state.
                profileText.toggle();

                boolean expanded = profileText.isExpanded();
                profileText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0,
                        expanded ? R.drawable.ic_read_more_collapsed : R.drawable.ic_read_more_expanded);
            }
        });

        // open the post preview on click on thumbnail
        thumbImage.setOnClickListener(this);
        sendButton.setOnClickListener(this);
        profilePhoto.setOnClickListener(this);

        // replies list
        repliesList = (XRecyclerView) rootView.findViewById(R.id.rv_replies);
        WrapContentLinearLayoutManager llm = new WrapContentLinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        repliesList.setLayoutManager(llm);
        repliesList.setLoadingMoreProgressStyle(4);
        // Pull-to-refresh restarts from cursor "0" and re-enables load-more, which an empty page
        // turns off; load-more uses the last shown comment's ID as the cursor.
        repliesList.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                commentCursor = "0";
                repliesList.setLoadingMoreEnabled(true);
                try {
                    loadComments(commentCursor);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onLoadMore() {
                // comments must hold at least one reply here, since get(size - 1) would otherwise
                // throw. With a last comment whose ID is "42", the request passes "42" as start,
                // and because the cursor is no longer "0", setRecyclerView appends the page.
                commentCursor = comments.get(comments.size() - 1).getCommentID();
                try {
                    loadComments(commentCursor);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // Pull replies from (Cached data || Web)
        if (pushComments != null) {
            // For a push, the replies it carried are shown at once; onCreate has already started a
            // first-page request whose result replaces them while the cursor is still "0".
            setRecyclerView(pushComments);
        } else {
            try {
                loadComments(commentCursor);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return rootView;
    }

    // app logic //////////////////////////////////////////////////////////////////////////////////

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Reads the arguments before any view exists: a "post" argument is used as is, while a
        // "push" argument is copied field by field into a new WallPost so the rest of the class
        // deals only with post; if both are present, the push wins. The Handler for the playback
        // tick is created here too.
        super.onCreate(savedInstanceState);
        ((MainActivity) getActivity()).registerWallCallback(this);
        setHasOptionsMenu(true);
        handler = new Handler();

        if (getArguments().containsKey("post")) {
            post = getArguments().getParcelable("post");
        }

        if (getArguments().containsKey("push")) {
            push = getArguments().getParcelable("push");

            post = new WallPost();
            post.setNumberOfComments(push.getNumberOfComments());
            post.setPostBody(push.getPostBody());
            post.setPostDateUTC(push.getPostDateUTC());
            post.setPostDate(push.getPostDate());
            post.setPostGuid(push.getPostGuid());
            post.setPostId(push.getPostId());
            post.setPostType(push.getPostType());
            post.setSubscriberGuid(push.getSubscriberGuid());
            post.setSubscriberName(push.getSubscriberName());
            post.setSubscriberThumbnail(push.getSubscriberThumbnail());
            post.setPostThumbnail(push.getPostThumbnail());
            post.setPostMedia(push.getPostMedia());
            post.setMuteStatus(push.getMuteStatus());
            post.setSubscriberType(push.getSubscriberType());

            // The empty list is at once replaced by the push's own list, which may be null; a null
            // list makes onCreateView load from the network instead.
            pushComments = new ArrayList<>();
            pushComments = push.getCustomCommentList();
            try {
                // This first-page request starts before the fragment's view exists.
                loadComments("0");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        if (muteMenuItem != null) {
            muteMenuItem = menu.findItem(R.id.action_mute);
        }

        // The mute item is removed before this fragment's menu is inflated, so only one
        // action_mute exists; it then stays hidden until updateMuteIcon knows the post's status.
        menu.removeItem(R.id.action_mute);
        inflater.inflate(R.menu.menu_wall_replies, menu);
        super.onCreateOptionsMenu(menu, inflater);

        muteMenuItem = menu.findItem(R.id.action_mute);
        if (muteMenuItem != null) {
            muteMenuItem.setVisible(false);
        }
        if (menu.findItem(R.id.action_search) != null) {
            menu.findItem(R.id.action_search).setVisible(false);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Binding happens here and not in onCreateView because bindPost and setupRecordViews look
        // views up through getView(), which returns null until onCreateView has returned.
        bindPost();
        setupRecordViews();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        try {
            super.onActivityCreated(savedInstanceState);
            // The loading overlay from withLoadingView is switched off, content is shown,
            // BaseFragment's hidePlayer is called, and the mute icon is set from the post's
            // status; any exception is printed.
            loadingView.setLoading(false);
            showContentView();
            hidePlayer();

            updateMuteIcon();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroyView() {
        try {
            super.onDestroyView();

            // Only the client of the latest request is cancelled, since each request replaces
            // httpClient.
            if (httpClient != null) {
                httpClient.cancelAllRequests(true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        ((MainActivity) getActivity()).unregisterWallCallback(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the mute item is handled here; every selection is still passed on to the
        // superclass.
        switch (item.getItemId()) {
            case R.id.action_mute:
                try {
                    toggleMute();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Set through setCommentDeletedListener and called after the server confirms a delete, while
     * the first page is being reloaded.
     */
    public interface CommentDeletedListener {
        void onCommentDeleted();
    }

    @Override
    public boolean enableActionBarHome(ActionBarOptions actionBarOptions) {
        super.enableActionBarHome(actionBarOptions);
        return true;
    }

    @Override
    public String setActionBarTitle(ActionBarOptions actionBarOptions) {
        super.setActionBarTitle(actionBarOptions);
        // The action bar title comes from a string resource, shown with home enabled and the bar
        // visible.
        return getString(R.string.TAG_WALL_REPLIES);
    }

    @Override
    public boolean showActionBar(ActionBarOptions actionBarOptions) {
        super.showActionBar(actionBarOptions);
        return true;
    }

    /**
     * WallListener callbacks received as a registered wall callback; none of them does anything
     * here.
     */
    @Override
    public void onPageScrolled() {}
    @Override
    public void onTabUnselected() {}
    @Override
    public void onTabSelected() {}
    @Override
    public void onTabReselected() {}

    /**
     * Routes results by code: 21 is an audio pick, 899 and 900 come back from the crop and preview
     * screens with a caption and file, and any other OK result is matched on pendingRequestCode.
     * Results other than RESULT_OK are ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == Activity.RESULT_OK) {

            if (requestCode == 21) {
                // Audio handling is deferred 500 ms on a new Handler; data is captured from the
                // enclosing method's parameter.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        Uri originalUri = data.getData();

                        if (originalUri != null) {
                            try {

                                // Reads the display name and size from the provider cursor; the
                                // copy and upload run only when the cursor has a first row.
                                try (Cursor returnCursor = ApplicationContext.getInstance().getContentResolver().query(originalUri, null, null, null, null, null)) {

                                    String originalName = null;
                                    String size = null;
                                    if (returnCursor != null && returnCursor.moveToFirst()) {
                                        int nameIndex = returnCursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                                        originalName = returnCursor.getString(nameIndex);
                                        int sizeIndex = returnCursor.getColumnIndex(OpenableColumns.SIZE);

                                        if (!returnCursor.isNull(sizeIndex)) {
                                            size = returnCursor.getString(sizeIndex);
                                        }
                                        String eventStart = "" + System.currentTimeMillis();

                                        File file;
                                        // The picked audio is copied into a new local .mp3 file
                                        // because uploadComment takes a File, not a content URI.
                                        file = Methods.createMediaFile(MediaActivity.folderPath, ".mp3");

                                        try (InputStream in = ApplicationContext.getInstance().getContentResolver().openInputStream(originalUri);
                                             FileOutputStream out = new FileOutputStream(file)) {

                                            Methods.copyStream(in, out);
                                        }

                                        // Sent straight to uploadComment as type 2, with the
                                        // duration of the original URI as caption; any failure in
                                        // the query, copy or upload setup is logged under the
                                        // "crop" tag.
                                        uploadComment(2, MyMediaPlayer.getDurationMediaPlayer(originalUri), file);
                                    }

                                } // try-with-resources. It's OK to throw from here.

                            } catch (Exception e) {
                                Log.e("crop", "Error while creating temp file", e);
                            }
                        }
                    }
                }, 500);
            }
            else if (requestCode == 900) {
                // Result from PreviewVideoActivity for a picked or captured video; mediaType was
                // set to 3 before that screen opened, so sendMedia converts the file before
                // uploading it.
                if (data != null) {
                    Bundle extras = data.getExtras();
                    if (extras != null) {
                        String caption = "";
                        caption = extras.getString("image_caption");
                        // Kept in the field as well as used directly, so filePath reflects the
                        // last screen's output until an upload succeeds.
                        filePath = extras.getString("image_file_path");
                        if (caption == null) {
                            caption = "";
                        }
                        if (filePath != null) {
                            try {
                                if (!TextUtils.isEmpty(caption)) {
                                    // Both branches end in sendMedia with the same file; a null
                                    // caption has already become "".
                                    sendMedia(mediaType, caption, new File(filePath));
                                } else {

                                    sendMedia(mediaType, "", new File(filePath));
                                }
                            } catch (FileNotFoundException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            } else if (requestCode == 899) {
                // Result from CropImageActivity, reached from image picking or camera capture with
                // mediaType 1, so sendMedia uploads the file directly.
                if (data != null) {
                    Bundle extras = data.getExtras();
                    if (extras != null) {
                        String caption = "";
                        caption = extras.getString("image_caption");
                        filePath = extras.getString("image_file_path");
                        if (caption == null) {
                            caption = "";
                        }
                        if (filePath != null) {
                            try {
                                if (!TextUtils.isEmpty(caption)) {
                                    sendMedia(mediaType, caption, new File(filePath));
                                } else {

                                    sendMedia(mediaType, "", new File(filePath));
                                }
                            } catch (FileNotFoundException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            } else {
                // Returns from the pickers and the camera start here, chosen by
                // pendingRequestCode; 901 has no case in this switch.
                switch (pendingRequestCode) {
                    case 902:
                        mediaType = 1;
                        // ImageUtils2.getRealPath turns the picked content URI into a file path
                        // for the crop screen, which reads it from "image_file_path".
                        filePath = ImageUtils2.getRealPath(getActivity(), data.getData());
                        Intent i = new Intent(getActivity(), CropImageActivity.class);
                        Bundle b = new Bundle();
                        b.putString("image_file_path", filePath);
                        i.putExtras(b);
                        startActivityForResult(i, 899);
                        break;
                    case 903:

                        mediaType = 3;
                        filePath = ImageUtils2.getRealPath(getActivity(), data.getData());
                        i = new Intent(getActivity(), PreviewVideoActivity.class);
                        b = new Bundle();
                        b.putString("image_file_path", filePath);
                        i.putExtras(b);
                        startActivityForResult(i, 900);
                        break;
                    case 904:
                        // The camera was told to write into mediaFile in captureImage;
                        // createNewFile does nothing if the file already exists.
                        File cameraImage = new File(mediaFile.getPath());

                        try {
                            cameraImage.createNewFile();
                        } catch (IOException e1) {
                            e1.printStackTrace();
                        }
                        mediaType = 1;

                        // Decodes the photo, turns it upright with fixOrientation and hands it to
                        // ImageUtils.saveBitmap; then the file is decoded and turned again, and
                        // overwritten with a JPEG at quality 40 before cropping.
                        Bitmap bitmap = ImageUtils.decodeBitmap(cameraImage.getPath());
                        Bitmap pathC = ImageUtils.fixOrientation(cameraImage.getPath(), bitmap);
                        ImageUtils.saveBitmap(getActivity(), pathC);


                        // save bitmap to local device
                        Bitmap bitmapC = BitmapFactory.decodeFile(cameraImage.getPath());

                        ByteArrayOutputStream photoStreamC = new ByteArrayOutputStream();
                        Bitmap bitmapCC = ImageUtils.fixOrientation(cameraImage.getPath(), bitmapC);

                        bitmapCC.compress(Bitmap.CompressFormat.JPEG, 40, photoStreamC);
                        byte[] byteArrayC = photoStreamC.toByteArray();
                        try {
                            FileOutputStream outstream = new FileOutputStream(cameraImage);
                            outstream.write(byteArrayC);
                            outstream.flush();
                            outstream.close();
                        } catch (IOException e1) {
                            e1.printStackTrace();
                        }

                        // The crop screen returns with code 899, where the cropped file and
                        // caption go to sendMedia as type 1.
                        Intent ii = new Intent(getActivity(), CropImageActivity.class);
                        final Bundle bb = new Bundle();
                        bb.putString("image_file_path", cameraImage.getPath());
                        ii.putExtras(bb);
                        startActivityForResult(ii, 899);
                        break;
                    case 905:
                        // Camera video takes the same path as a picked video: mediaType 3, then
                        // the preview screen with code 900.
                        mediaType = 3;
                        filePath = ImageUtils2.getRealPath(getActivity(), data.getData());
                        i = new Intent(getActivity(), PreviewVideoActivity.class);
                        b = new Bundle();
                        b.putString("image_file_path", filePath);
                        i.putExtras(b);
                        startActivityForResult(i, 900);
                        break;
                }
            }
        }
    }

    /**
     * Code 4 is the camera request from requestCameraPermissions and 2 the storage request from it
     * or pickAudioFile; code 19 from the record view has no case here.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 4: {
                // Runs captureImage whatever the result; its Dexter check asks again and only goes
                // on when all three permissions are granted.
                if (pendingRequestCode == 904) {
                    captureImage();
                }
                break;
            }

            case 2: {
                // On a grant the pending flow starts over; a denial shows the storage-denied
                // toast.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    switch (pendingRequestCode) {
                        case 901:
                            pickAudioFile();
                            break;
                        case 902:
                            pickImage();
                            break;
                        case 903:
                            pickVideo();
                            break;
                        case 904:
                            captureImage();
                            break;
                    }
                } else {
                    Toast.makeText(getActivity(), getString(R.string.WRITE_EXTERNAL_STORAGE_DENIED), Toast.LENGTH_SHORT).show();
                }
                break;
            }
        }
    }

    /**
     * Runs MediaController's conversion off the main thread, then uploads the output path, or the
     * source when conversion fails, from onPostExecute on the main thread. The mediaType field here shadows the fragment's field of
     * the same name.
     */
    class ConvertVideoTask extends AsyncTask<Void, Void, Boolean> {

        private final File sourceFile;
        private final String outputPath;
        private final int mediaType;
        private final String caption;
        public ConvertVideoTask(File sourceFile, String mediaFilePath, int mediaType, String caption) {
            this.sourceFile = sourceFile;
            this.outputPath = mediaFilePath;
            this.mediaType = mediaType;
            this.caption = caption;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            // Runs on a background thread; the Boolean from convertVideo decides in onPostExecute
            // which file is sent.
            return MediaController.getInstance().convertVideo(sourceFile.getPath(), outputPath);
        }

        /**
         * When convertVideo succeeds the output path given to the constructor is uploaded;
         * otherwise the source file is uploaded.
         */
        @SuppressLint("WrongThread")
        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            uploadComment(mediaType, caption, Boolean.TRUE.equals(result) ? new File(outputPath) : sourceFile);
        }

        @Override
        protected void onPreExecute() {
            try {
                // Clears the input and, for non-text types, shows a cancellable horizontal
                // progress dialog; sendMedia only creates this task with type 3, so the dialog
                // appears on that path.
                textInput.setText("");
                if (mediaType != 0) {
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    progressDialog = new ProgressDialog(getActivity(), R.style.Theme_MyDialog);
                    progressDialog.setMessage(getString(R.string.preparing));
                    progressDialog.setIndeterminate(false);
                    progressDialog.setMax(100);
                    progressDialog.setCanceledOnTouchOutside(false);
                    progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                    // Cancelling the dialog cancels the requests of the current httpClient; it
                    // does not stop the conversion.
                    progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface arg0) {
                            if (httpClient != null) {
                                httpClient.cancelAllRequests(true);
                            }
                        }
                    });
                    progressDialog.setCancelable(true);
                    if (!progressDialog.isShowing()) {
                        progressDialog.show();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            super.onPreExecute();
        }
    }

    // user methods ///////////////////////////////////////////////////////////////////////////////

    @Override
    public void onClick(View v) {
        // Handles the send, attach, avatar and thumbnail taps; any exception is printed instead of
        // escaping the click.
        try {

            switch (v.getId()) {
                case R.id.send_btn:
                    if (!UserInfo.isUserLoggedin(getActivity())) {
                        AppUtils.showLoginSheet(getActivity());
                    } else {
                        // Whitespace-only text is ignored, but a non-blank reply is sent as typed,
                        // untrimmed.
                        if (!TextUtils.isEmpty(textInput.getText().toString().trim())) {
                            mediaType = 0;
                            // Text replies skip conversion and go straight to uploadComment with
                            // no file.
                            sendMedia(0, textInput.getText().toString(), null);
                        }
                    }
                    break;


                case R.id.attach_btn:
                    if (!UserInfo.isUserLoggedin(getActivity())) {
                        AppUtils.showLoginSheet(getActivity());
                    } else {
                        showAttachDialog();
                    }
                    break;

                case R.id.iv_profile_photo:
                    if (!UserInfo.isUserLoggedin(getActivity())) {
                        return;
                    }
                    if (UserInfo.isUserLoggedin(getActivity())) {
                        final FragmentManager fm = getActivity().getSupportFragmentManager();
                        // Tapping the avatar on one's own post does nothing; another poster's
                        // avatar opens their profile on top of this fragment.
                        if (post.getSubscriberGuid().equals(ApplicationContext.getInstance().getUserProfile().getSubscriberGuid())) {
                            break;
                        } else {
                            FragmentTransaction ft = fm.beginTransaction();
                            ft.add(R.id.container, UserProfileFragment.newInstance(
                                    post.getSubscriberName(),
                                    post.getSubscriberThumbnail(),
                                    post.getSubscriberGuid()));
                            ft.addToBackStack(getString(R.string.TAG_USER));
                            ft.commit();
                        }
                    }
                    break;

                case R.id.iv_thumb:
                    // Image (1) and video (3) posts open the same preview fragment; other types
                    // ignore the tap.
                    if (post.getPostType() == 3) {
                        FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
                        ft.add(R.id.container, WallPreviewFragment.newInstance(post));
                        ft.addToBackStack("WALL");
                        ft.commit();
                    } else if (post.getPostType() == 1) {
                        FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
                        ft.add(R.id.container, WallPreviewFragment.newInstance(post));
                        ft.addToBackStack("WALL");
                        ft.commit();
                    }
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Requests one page of replies beginning at start; the progress bar shows only while
     * commentAdapter is still null, that is, for the very first load.
     */
    private void loadComments(final String start) throws JSONException {
        httpClient = new MyHttpClient();

        WallRequestDataProvider dataProvider = new WallRequestDataProvider(getActivity());
        RequestModel requests = dataProvider.getItemCommentsV3(post.getPostId() + "", start, "3");

        // The TypeToken keeps the generic type so the response parses as ServerResponse of
        // WallPostReplies.
        Type type = new TypeToken<ServerResponse<WallPostReplies>>() {
        }.getType();
        httpClient.post(getActivity(), requests.getUrl(),
                requests.getEntity(), "application/json", new ServerResponseHandler<WallPostReplies>(type) {
                    @Override
                    public void onStart() {
                        try {
                            super.onStart();

                            if (commentAdapter == null) {
                                progressBar.setVisibility(View.VISIBLE);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onServerSuccess(WallPostReplies replyData, String apiKey) {
                        if (replyData == null) {
                            return;
                        }
                        try {
                            // A response carrying a post GUID overwrites every post field and
                            // re-renders the header and mute icon, so a post built from a push
                            // gets the server's data here.
                            if (replyData.getPostGuid() != null) {
                                post.setNumberOfComments(replyData.getNumberOfComments());
                                post.setPostBody(replyData.getPostBody());
                                post.setPostDateUTC(replyData.getPostDateUTC());
                                post.setPostDate(replyData.getPostDate());
                                post.setPostGuid(replyData.getPostGuid());
                                post.setPostId(replyData.getPostID());
                                post.setPostType(replyData.getPostType());
                                post.setSubscriberGuid(replyData.getSubscriberGuid());
                                post.setSubscriberName(replyData.getSubscriberName());
                                post.setSubscriberThumbnail(replyData.getSubscriberThumbnail());
                                post.setPostMedia(replyData.getPostMedia());
                                post.setPostThumbnail(replyData.getPostThumbnail());
                                post.setMuteStatus(replyData.getMuteStatus());

                                bindPost();
                                updateMuteIcon();
                            }
                            // An empty page turns load-more off; on the first page it still goes
                            // to setRecyclerView so the list becomes empty, while on later pages
                            // the shown list stays as it is.
                            if (replyData.getCommentsList().size() == 0) {
                                repliesList.setLoadingMoreEnabled(false);
                                if (start.equals("0")) {
                                    setRecyclerView(replyData.getCommentsList());
                                }
                            } else {
                                // Whether this page replaces or extends the list is decided by the
                                // commentCursor field, not by start.
                                setRecyclerView(replyData.getCommentsList());
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFinish() {
                        try {
                            super.onFinish();
                            // loadMoreComplete and refreshComplete are both called whatever
                            // started the request, ending either spinner.
                            progressBar.setVisibility(View.GONE);
                            repliesList.loadMoreComplete();
                            repliesList.refreshComplete();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onDataError(String errorData) {
                        try {
                            // Data and server errors offer a Retry snackbar; connectivity errors
                            // only show a toast.
                            showRetrySnackbar(errorData);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onServerFailure(String errorData) {
                        try {
                            showRetrySnackbar(errorData);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onConnectivityError(String errorData) {
                        try {
                            Toast.makeText(getActivity(), errorData, Toast.LENGTH_SHORT).show();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Keeps one CommentAdapter over comments: a first page (cursor "0") or the first data at all
     * builds a new adapter around the given list, and later pages add to the existing one.
     */
    private void setRecyclerView(ArrayList<Comment> commentsData) {
        if (commentAdapter != null && !commentCursor.equals("0")) {
            for (Comment each : commentsData) {
                comments.add(each);
            }
            commentAdapter.notifyDataSetChanged();
        } else {
            // The given list object itself becomes comments, so later appends change the caller's
            // list, for a push the one taken from the WallPush.
            comments = commentsData;
            commentAdapter = new CommentAdapter(getActivity(), comments);
            commentAdapter.setActionListener(new CommentAdapter.CommentActionListener() {
                @Override
                public void onBodyClick(Comment comment) {
                    try {
                        // Tapping the body of a reply whose isUserNassif() is false opens
                        // ReportCommentActivity for logged-in users; logged-out users get a login
                        // toast.
                        if (!comment.isUserNassif()) {
                            if (!UserInfo.isUserLoggedin(getActivity())) {
                                Toast.makeText(getActivity(), getString(R.string.Please_Login_like), Toast.LENGTH_SHORT).show();
                            } else {
                                Intent in = new Intent(getActivity(), ReportCommentActivity.class);
                                in.putExtra("commentID", comment.getCommentID());
                                startActivity(in);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onDeleteClick(Comment comment) {
                }

                @Override
                public void onReplyClick(Comment comment) {
                    try {
                        // The adapter's reply action opens the delete confirmation.
                        confirmDeleteReply(comment);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onMediaClick(Comment comment) {
                    // Logged-out users get the login sheet; for logged-in users this callback does
                    // nothing.
                    if (!UserInfo.isUserLoggedin(getActivity())) {
                        AppUtils.showLoginSheet(getActivity());
                    }
                }

                @Override
                public void onReportClick(Comment comment) {
                }

                @Override
                public void onLikeClick(Comment comment) {
                    // The like and play actions both open VideoPreviewFragment for the comment.
                    FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
                    ft.add(R.id.container, VideoPreviewFragment.newInstance(comment));
                    ft.addToBackStack("Comment");
                    ft.commit();
                }

                @Override
                public void onPlayClick(Comment comment) {

                    FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
                    ft.add(R.id.container, VideoPreviewFragment.newInstance(comment));
                    ft.addToBackStack("Comment");
                    ft.commit();
                }
            });

            commentAdapter.setImageListener(new CommentAdapter.CommentImageListener() {
                @Override
                public void onImageClick(Comment comment) {
                    try {
                        if (!UserInfo.isUserLoggedin(getActivity())) {
                            return;
                        } else // is user logged in
                        {
                            if (UserInfo.isUserLoggedin(getActivity())) {
                                final FragmentManager fm = getActivity().getSupportFragmentManager();
                                // Tapping one's own avatar opens ProfileFragment, anyone else's
                                // opens UserProfileFragment; commitAllowingStateLoss lets the
                                // transaction run even after the activity has saved its state.
                                if (comment.getSubscriberGuid().equals(ApplicationContext.getInstance().getUserProfile().getSubscriberGuid())) {
                                    FragmentTransaction ft = fm.beginTransaction();
                                    ft.add(R.id.container, ProfileFragment.newInstance());
                                    ft.addToBackStack(getString(R.string.TAG_PROFILE));
                                    ft.commitAllowingStateLoss();
                                } else {
                                    FragmentTransaction ft = fm.beginTransaction();
                                    ft.add(R.id.container, UserProfileFragment.newInstance(
                                            comment.getNameSubscriber(),
                                            comment.getImageSubscriber(),
                                            comment.getSubscriberGuid()));
                                    ft.addToBackStack(getString(R.string.TAG_USER));
                                    ft.commitAllowingStateLoss();
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            repliesList.setAdapter(commentAdapter);
        }
    }

    /**
     * Offers photo, video and, for profiles whose isUserNassif() is true, audio; rows 0 and 1 go
     * to showMediaChooser with 101 or 102, row 2 to pickAudio. getUserProfile is dereferenced
     * without a check, and onClick only reaches here after its login check.
     */
    private void showAttachDialog() {
        androidx.appcompat.app.AlertDialog.Builder alertDialog = new androidx.appcompat.app.AlertDialog.Builder(getActivity());

        final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(
                getActivity(),
                android.R.layout.simple_selectable_list_item
        );
        arrayAdapter.add(getString(R.string.attach_Photo));
        arrayAdapter.add(getString(R.string.attach_Video));
        Profile profile = ApplicationContext.getInstance().getUserProfile();
        if (profile.isUserNassif()) {
            arrayAdapter.add(getString(R.string.attach_Audio));
        }

        alertDialog.setAdapter(arrayAdapter, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case 0:
                        showMediaChooser(101);
                        break;
                    case 1:
                        showMediaChooser(102);
                        break;
                    case 2:
                        pickAudio();
                        break;
                }
            }
        });
        alertDialog.show();
    }

    /**
     * requestCode here only picks labels and routes: 101 means photo, any other value video. Row 0
     * captures new media, row 1 picks an existing file.
     */
    private void showMediaChooser(final int requestCode) {
        androidx.appcompat.app.AlertDialog.Builder alertDialog = new androidx.appcompat.app.AlertDialog.Builder(getActivity());

        final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(
                getActivity(),
                android.R.layout.simple_selectable_list_item
        );

        if (requestCode == 101) {
            arrayAdapter.add(getString(R.string.new_photo));
        } else {
            arrayAdapter.add(getString(R.string.new_video));
        }
        arrayAdapter.add(getString(R.string.upload));

        alertDialog.setAdapter(arrayAdapter, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case 0:
                        // Photo capture goes through the permission check first; video capture
                        // launches directly.
                        if (requestCode == 101) {
                            requestCameraPermissions();
                        } else {
                            launchVideoCapture();
                        }
                        break;
                    case 1:
                        if (requestCode == 101) {
                            pickImage();
                        } else {
                            pickVideo();
                        }
                        break;
                }
            }
        });
        alertDialog.show();
    }

    /**
     * Posts the reply as multipart RequestParams to the upload URL with a 5 * 60 * 1000 = 300000
     * ms timeout; returns at once when the fragment is not attached.
     */
    private void uploadComment(final int mediaType, final String caption, final File filePath) {
        try {

            if (getActivity() == null || !isAdded()) {
                return;
            }
            httpClient = new MyHttpClient();
            httpClient.setTimeout(5 * 60 * 1000);

            WallRequestDataProvider dataProvider = new WallRequestDataProvider(getActivity());
            String url = getString(R.string.api_upload_base_url) + getString(R.string.api_comment_wall);
            // The post GUID ties the reply to its post; a null post sends "".
            RequestParams entity = dataProvider.uploadCommentPost(
                    mediaType,
                    caption,
                    filePath,
                    post != null ? post.getPostGuid() : "");
            // The input is cleared when the request is built, before the server answers; a failed
            // upload can be resent from the snackbar, but the text is not put back.
            textInput.setText("");

            Type type = new TypeToken<ServerResponse<Integer>>() {
            }.getType();
            ServerResponseHandler<Integer> serverResponseHandler = new ServerResponseHandler<Integer>(type) {
                @Override
                public void onStart() {
                    super.onStart();
                }

                @Override
                public void onServerSuccess(Integer status_code, String apiKey) {
                    try {

                        AppUtils.hideKeyboard(getActivity());
                        // On success filePath and mediaType are reset, the first page reloads, and
                        // MainActivity refreshes the other wall items.
                        WallRepliesFragment.this.filePath = null;
                        WallRepliesFragment.this.mediaType = -1;
                        commentCursor = "0";
                        loadComments(commentCursor);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    MainActivity activity = (MainActivity) getActivity();
                    activity.refreshOtherWallItems(WallRepliesFragment.this);
                }

                @Override
                public void onProgress(long current, long total) {
                    super.onProgress(current, total);
                    try {
                        if (mediaType != 0) {
                            // For example 524288 of 2097152 bytes gives 25 percent and the text
                            // "0.50/2.00MB" after the uploading label. progressDialog is only
                            // assigned in ConvertVideoTask.onPreExecute; when it is null the
                            // exception is printed.
                            long percent = (current * 100) / total;
                            progressDialog.setProgress((int) percent);
                            DecimalFormat df = new DecimalFormat("0.00");
                            progressDialog.setMessage(getString(R.string.uploading) + " " + df.format(current / (1024.0f * 1024)) + "/" + df.format(total / (1024.0f * 1024)) + "MB");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFinish() {
                    super.onFinish();
                    try {
                        // Text replies (0) never show a dialog, so only media uploads dismiss one.
                        if (mediaType != 0) {
                            progressDialog.dismiss();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onDataError(String errorData) {
                    try {
                        // All three error kinds share one Retry snackbar that resends the same
                        // arguments through sendMedia.
                        showUploadRetry(errorData, mediaType, caption, filePath);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onServerFailure(String errorData) {
                    try {
                        showUploadRetry(errorData, mediaType, caption, filePath);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onConnectivityError(String errorData) {
                    try {
                        showUploadRetry(errorData, mediaType, caption, filePath);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };
            // A special response opens NoPostBlockedDialog with its message; its contact action
            // opens an email compose intent with a fixed recipient and subject, but only if some
            // app can handle it.
            serverResponseHandler.setSpecialResponseListener(new ServerResponseHandler.SpecialResponse() {
                @Override
                public void onSpecialResponse(String message) {
                    NoPostBlockedDialog dialog = NoPostBlockedDialog.newInstance(message);
                    dialog.show(getFragmentManager(), dialog.getClass().getSimpleName());
                    dialog.setListener(new NoPostBlockedDialog.OnContactUsListener() {
                        @Override
                        public void onContactUs() {
                            dialog.dismiss();
                            Intent intent = new Intent(Intent.ACTION_SENDTO);
                            intent.setData(Uri.parse("mailto:"));
                            intent.putExtra(Intent.EXTRA_EMAIL, new String[]{"support@support.example"});
                            intent.putExtra(Intent.EXTRA_SUBJECT, "App - Support");
                            if (intent.resolveActivity(ContextUtil.getPackageManager()) != null) {
                                startActivity(intent);
                            }
                        }
                    });
                }
            });
            httpClient.post(url, entity, serverResponseHandler);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Deletes one reply by ID; on success the first page reloads, the listener is told and
     * MainActivity pauses the other wall items. Errors only show a toast.
     */
    private void deleteReply(final Comment comment) throws JSONException {
        httpClient = new MyHttpClient();

        WallRequestDataProvider dataProvider = new WallRequestDataProvider(getActivity());
        RequestModel requests = dataProvider.deleteComment(comment.getCommentID());

        Type type = new TypeToken<ServerResponse<String>>() {
        }.getType();
        httpClient.post(getActivity(), requests.getUrl(),
                requests.getEntity(), "application/json", new ServerResponseHandler<String>(type) {
                    @Override
                    public void onStart() {
                        super.onStart();
                    }

                    @Override
                    public void onServerSuccess(String str, String apiKey) {
                        try {
                            // reload comments from the start and notify adapter
                            commentCursor = "0";
                            try {
                                loadComments(commentCursor);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            if (commentDeletedListener != null) {
                                commentDeletedListener.onCommentDeleted();
                            }
                            // This refreshes the current adapter at once; the reloaded page
                            // replaces the list when its response arrives.
                            commentAdapter.notifyDataSetChanged();
                            MainActivity activity = (MainActivity) getActivity();
                            activity.pauseOtherWallItems(WallRepliesFragment.this);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                    }

                    @Override
                    public void onDataError(String errorData) {
                        try {
                            Toast.makeText(getActivity(), errorData, Toast.LENGTH_SHORT).show();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onServerFailure(String errorData) {
                        try {
                            Toast.makeText(getActivity(), errorData, Toast.LENGTH_SHORT).show();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onConnectivityError(String errorData) {
                        try {
                            Toast.makeText(getActivity(), errorData, Toast.LENGTH_SHORT).show();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Retry goes through sendMedia, so a type-3 retry converts the given file again before
     * uploading; nothing is shown once the fragment is detached.
     */
    private void showUploadRetry(String errorData, final int mediaType, final String caption, final File filePath) {
        if (getActivity() != null) {
            Snackbar snackbar = Snackbar.make(rootLayout, errorData, Snackbar.LENGTH_LONG);
            snackbar.setActionTextColor(Color.RED);
            snackbar.setAction(getString(R.string.Retry), new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        sendMedia(mediaType, caption, filePath);
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    }
                }
            });
            snackbar.show();
        }
    }

    /**
     * Retry always reloads comments at commentCursor, including when toggleMute shows this
     * snackbar for its own errors.
     */
    private void showRetrySnackbar(String errorData) {
        Snackbar snackbar = Snackbar.make(rootLayout, errorData, Snackbar.LENGTH_LONG);
        snackbar.setActionTextColor(Color.RED);
        snackbar.setAction(getString(R.string.Retry), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    loadComments(commentCursor);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        snackbar.show();
    }

    /**
     * Makes every player view visible, play and pause alike; onPlaybackStarted or
     * onPlaybackStopped then hides one of the two.
     */
    private void showPlayerControls() {
        if (seekBar != null) {
            seekBar.setVisibility(View.VISIBLE);
        }

        if (runTimeText != null) {
            runTimeText.setVisibility(View.VISIBLE);
        }

        if (totalTimeText != null) {
            totalTimeText.setVisibility(View.VISIBLE);
        }

        if (playView != null) {
            playView.setVisibility(View.VISIBLE);
        }

        if (pauseView != null) {
            pauseView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Renders post either into the audio container (type 2) or into the profile header; called
     * from onViewCreated and again after each load that returns a post GUID, and each call sets
     * the visibility of both the container and the header.
     */
    private void bindPost() {
        if (post == null) {
            return;
        }

        if (post.getPostType() == 2) {
            bindVideoPost(post);

            getView().findViewById(R.id.container).setVisibility(View.VISIBLE);
            getView().findViewById(R.id.ll_profile_header).setVisibility(View.GONE);
            return;
        }

        getView().findViewById(R.id.container).setVisibility(View.GONE);
        getView().findViewById(R.id.ll_profile_header).setVisibility(View.VISIBLE);

        Glide.with(getActivity())
                .load(post.getSubscriberThumbnail())
                .centerCrop()
                .placeholder(R.drawable.default_place_holder_square)
                .into(profilePhoto);
        profileName.setText(post.getSubscriberName());
        profileDate.setText(AppUtils.formatDate(post.getPostDateUTC()));
        profileText.setText(post.getPostBody());

        // Posts whose isUserNassif() is true get their own background and text colours; all others
        // use the primary colour with white text and yellow links.
        if (post.isUserNassif()) {
            profileHeaderBackground.setBackgroundColor(AppUtils.getColor(getActivity(), R.color.nassif_post_background_color));
            profileName.setTextColor(AppUtils.getColor(getActivity(), R.color.nassif_post_text_color));
            profileText.setTextColor(AppUtils.getColor(getActivity(), R.color.purple_load_earlier_text));
            profileDate.setTextColor(AppUtils.getColor(getActivity(), R.color.nassif_post_text_color));
            profileText.setLinkTextColor(AppUtils.getColor(getActivity(), R.color.white));

        } else {
            profileHeaderBackground.setBackgroundColor(AppUtils.getColor(getActivity(), R.color.primary));
            profileName.setTextColor(AppUtils.getColor(getActivity(), R.color.white));
            profileText.setTextColor(AppUtils.getColor(getActivity(), R.color.white));
            profileDate.setTextColor(AppUtils.getColor(getActivity(), R.color.white));
            profileText.setLinkTextColor(AppUtils.getColor(getActivity(), R.color.yellow));
        }

        thumbImage.setImageResource(R.drawable.default_placeholder_square_new);
        // && binds tighter than ||, so thumbnails are hidden when the type is neither 1 nor 3, or
        // when the fragment is detached; for types 1 and 3, Glide loads the post thumbnail over
        // the placeholder.
        if (post.getPostType() != 3 && post.getPostType() != 1
                || getActivity() == null) {
            thumbImage.setVisibility(View.GONE);
            playButton.setVisibility(View.GONE);
            thumbLayout.setVisibility(View.GONE);
        } else {
            thumbImage.setVisibility(View.VISIBLE);
            playButton.setVisibility(View.VISIBLE);
            thumbLayout.setVisibility(View.VISIBLE);
            Glide.with(getActivity())
                    .load(post.getPostThumbnail())
                    .centerCrop()
                    .dontAnimate()
                    .into(thumbImage);
            // The play overlay marks video posts (3) only.
            if (post.getPostType() == 3) {
                playButton.setVisibility(View.VISIBLE);
            } else {
                playButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Asks the server to flip the post's mute status: 0 becomes 1, and any other value, 1
     * included, becomes 0. The local status changes only when the server returns true along with a
     * message.
     */
    private void toggleMute() throws JSONException {
        httpClient = new MyHttpClient();

        WallRequestDataProvider dataProvider = new WallRequestDataProvider(getActivity());
        final int newMuteStatus = post.getMuteStatus() == 0 ? 1 : 0;
        RequestModel requests = dataProvider.setWallPostMuteStatus(post.getPostId() + "", newMuteStatus);

        Type type = new TypeToken<ServerResponse<Boolean>>() {
        }.getType();
        httpClient.post(getActivity(), requests.getUrl(),
                requests.getEntity(), "application/json",
                new ServerResponseHandler<Boolean>(type) {
                    @Override
                    public void onStart() {
                        try {
                            super.onStart();
                            progressBar.setVisibility(View.VISIBLE);
                            loadingView.setLoading(true);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }


                    @Override
                    public void onServerSuccess(Boolean status, String message) {
                        try {
                            if (!status) {
                                return;
                            }
                            if (message != null && getActivity() != null) {
                                // The new status is stored before updateMuteIcon reads it; the
                                // toast shows the server's message.
                                post.setMuteStatus(newMuteStatus);
                                Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
                                updateMuteIcon();

                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFinish() {
                        try {
                            super.onFinish();
                            progressBar.setVisibility(View.GONE);
                            loadingView.setLoading(false);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onDataError(String errorData) {
                        try {
                            showRetrySnackbar(errorData);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onServerFailure(String errorData) {
                        try {
                            showRetrySnackbar(errorData);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onConnectivityError(String errorData) {
                        try {
                            Toast.makeText(getActivity(), errorData, Toast.LENGTH_SHORT).show();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Status 0 shows the not-muted icon, 1 the muted icon, anything else hides the item; nothing
     * happens before onCreateOptionsMenu has found the item.
     */
    private void updateMuteIcon() {
        if (muteMenuItem != null) {
            switch (post.getMuteStatus()) {
                // not muted
                case 0:
                    muteMenuItem.setVisible(true);
                    muteMenuItem.setIcon(R.drawable.ic_not_muted);
                    break;

                // Muted
                case 1:
                    muteMenuItem.setVisible(true);
                    muteMenuItem.setIcon(R.drawable.ic_muted);
                    break;

                // any other status hides the item
                default:
                    muteMenuItem.setVisible(false);
                    break;
            }
        }
    }

    /**
     * Entry point for sending a reply: type 3 is converted by ConvertVideoTask into a new .mp4 and
     * uploaded from onPostExecute, and every other type goes straight to uploadComment. If the
     * output file cannot be created, the video is not sent and only the stack trace is printed.
     */
    private void sendMedia(int mediaType, String caption, File file) throws FileNotFoundException {

        if (mediaType == 3) {
            // videos are converted before the upload
            try {
                File mediaFile2 = Methods.createMediaFile(MediaActivity.folderPath, ".mp4");
                new ConvertVideoTask(file, mediaFile2.getPath(), mediaType, caption).execute();
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            uploadComment(mediaType, caption, file);
        }
    }

    /**
     * Checks camera and both storage permissions through Dexter; when all are granted it marks 904
     * pending, creates a temporary .jpg in mediaFile and asks the camera app to write into it. If
     * any is denied, nothing happens.
     */
    private void captureImage() {
        Dexter.withActivity(getActivity()).withPermissions(
                Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE).withListener(new MultiplePermissionsListener() {
            @Override
            public void onPermissionsChecked(MultiplePermissionsReport report) {

                if (report.areAllPermissionsGranted()) {
                    pendingRequestCode = 904;
                    Intent i = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

                    try {
                        Uri outputFileUri = null;
                        String state = Environment.getExternalStorageState();
                        mediaFile = Methods.createMediaFile(MediaActivity.TEMP_MEDIA_FILE_PATH + "AppMedia/", ".jpg");
                        if (Environment.MEDIA_MOUNTED.equals(state)) {
                            if (Build.VERSION.SDK_INT >= 24) {
                                outputFileUri = FileProvider.getUriForFile(getActivity(),
                                        ApplicationContext.getInstance().getPackageName() + ".provider", mediaFile);
                            } else {
                                outputFileUri = Uri.fromFile(mediaFile);
                            }
                        } else {
                            outputFileUri = InternalStorageContentProvider.CONTENT_URI;

                        }
                        i.putExtra(MediaStore.EXTRA_OUTPUT, outputFileUri);

                        i.putExtra("return-data", true);
                        startActivityForResult(i, 904);
                    } catch (ActivityNotFoundException e) {
                        Log.d("crop", "cannot take picture", e);
                    } catch (IOException e) {
                        Log.d("crop", "11cannot take picture", e);
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onPermissionRationaleShouldBeShown(List<PermissionRequest> permissions, PermissionToken token) {
                token.continuePermissionRequest();
            }
        }).check();
    }

    /**
     * Sets 904 pending, then either captures at once and returns true, or requests the first
     * missing permission, camera with code 4, otherwise storage with code 2;
     * onRequestPermissionsResult picks the capture back up.
     */
    private boolean requestCameraPermissions() {
        pendingRequestCode = 904;
        if (PermissionPrefs.hasPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) &&
                PermissionPrefs.hasPermission(getActivity(), Manifest.permission.CAMERA)) {
            captureImage();
            return true;
        } else if (!PermissionPrefs.hasPermission(getActivity(), Manifest.permission.CAMERA)) {
            PermissionPrefs.requestPermission(getActivity(), Manifest.permission.CAMERA,
                    getString(R.string.CAMERA), 4);
        } else if (!PermissionPrefs.hasPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            PermissionPrefs.requestPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    getString(R.string.WRITE_EXTERNAL_STORAGE), 2);
        }
        return false;
    }

    /**
     * Sets 905 pending and starts the system video recorder only when some activity can handle the
     * intent; the result comes back through the pendingRequestCode switch.
     */
    private void launchVideoCapture() {
        pendingRequestCode = 905;
        Intent takeVideoIntent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
        if (takeVideoIntent.resolveActivity(getActivity().getPackageManager()) != null) {
            startActivityForResult(takeVideoIntent, 905);
        }
    }

    /**
     * Video pick through a chooser with code 903; the result lands in the pendingRequestCode
     * switch, since 903 is not one of the codes handled directly.
     */
    private void pickVideo() {
        pendingRequestCode = 903;
        Intent intent = new Intent();
        intent.setType("video/*");
        intent.setAction(Intent.ACTION_PICK);
        startActivityForResult(Intent.createChooser(intent, getResources().getString(R.string.Video)), 903);
    }

    /**
     * Image pick from the MediaStore images with code 902; the result goes on to the crop screen.
     */
    private void pickImage() {
        pendingRequestCode = 902;
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType("image/*");
        startActivityForResult(intent, 902);
    }

    /**
     * Leaves pendingRequestCode alone; its result is recognised by request code 21 alone.
     */
    private void pickAudio() {
        startActivityForResult(Intent.createChooser(new Intent(Intent.ACTION_PICK,
                MediaStore.Audio.Media.EXTERNAL_CONTENT_URI), "Select Audio File"), 21);
    }

    /**
     * Sets 901 pending; with storage permission it opens the audio picker, otherwise it requests
     * the permission with code 2 so onRequestPermissionsResult calls this again on a grant.
     */
    private void pickAudioFile() {
        pendingRequestCode = 901;
        if (PermissionPrefs.hasPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI), 901);
        } else {
            PermissionPrefs.requestPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    getString(R.string.WRITE_EXTERNAL_STORAGE), 2);
        }
    }

    /**
     * Confirmation that cannot be dismissed by tapping outside; OK calls deleteReply, Cancel only
     * closes the dialog.
     */
    private void confirmDeleteReply(final Comment comment) {
        new AlertDialog.Builder(getActivity())
                .setMessage("Are you sure you want to delete this reply?")
                .setCancelable(false)
                .setNegativeButton(getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                })
                .setPositiveButton(getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            deleteReply(comment);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                })
                .show();
    }
    /**
     * Same minutes:seconds format as updateRunTime: 61500 ms gives 1 minute and 61 - 60 = 1
     * second, "01:01".
     */
    private String formatDuration(long recordTime) {
        String time = String.format("%02d:%02d",
                TimeUnit.MILLISECONDS.toMinutes(recordTime),
                TimeUnit.MILLISECONDS.toSeconds(recordTime) -
                        TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(recordTime))
        );
        return time;
    }
}
