/*
 * Plays a karaoke recording in sync with the karaoke's reference video and lets the user save it,
 * share it after accepting terms, or delete it. onCreateView builds two VideoController players on
 * separate surfaces: one plays the file under the videos directory named from the karaoke id, and
 * one plays the recording path passed in the arguments. The play button, taps on either surface
 * and the completion listeners start, pause and rewind both players together, while the
 * playbackEnded and paused flags record why playback stopped. Saving or sharing needs a stored
 * user id; it then starts an UploaderService upload and registers this fragment for upload
 * callbacks, and callbacks carrying another upload id are ignored. A finished upload deletes the
 * local recording and leaves the screen.
 */
package fm.nassifzeytoun.fragments;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.selnenia.androidrecorder.video.VideoController;
import com.selnenia.androidrecorder.video.VideoReadyListener;
import com.selnenia.core.common_resources.ActionBarOptions;

import fm.nassifzeytoun.R;
import fm.nassifzeytoun.datalayer.Models.Karaoke;
import fm.nassifzeytoun.datalayer.Server.MyHttpClient;
import fm.nassifzeytoun.datalayer.local.SecurePreferences;
import fm.nassifzeytoun.ui.InitialActivity;
import fm.nassifzeytoun.ui.MainActivity;
import fm.nassifzeytoun.upload.model.UploadFileInfo;
import fm.nassifzeytoun.uploader.BroadcastReceiver;
import fm.nassifzeytoun.uploader.UploaderService;
import fm.nassifzeytoun.utilities.AppUtils;

import java.io.File;

public class KaraokeRecordingFragment extends BaseFragment implements View.OnClickListener, BroadcastReceiver.UploadListener {
    private Button saveButton, shareButton, deleteButton;
    private SurfaceView singerView, userView;
    private VideoController singerPlayer, userPlayer;
    private ImageView playButton;
    /**
     * playbackEnded is set when the user's video completes and paused by pausePlayback, and the
     * next press of the play button clears both.
     */
    private boolean playbackEnded, paused;
    private FrameLayout progressLayout;
    /**
     * Path of the reference video, built from the videos directory and the karaoke id, which the
     * singer player plays.
     */
    private String outputPath;

    private Karaoke karaoke;
    private String videoPath;
    private ProgressDialog progressDialog;
    private MyHttpClient httpClient;
    /**
     * Holds the id returned by UploaderService.upload. Each upload callback compares its own id
     * against this one, case-insensitively, before acting.
     */
    private String uploadId = "";

    /**
     * The two values are stored under the keys "karaoke" and "path", which onCreateView reads
     * back, so the arguments must contain both.
     */
    public static KaraokeRecordingFragment newInstance(Karaoke karaoke, String path) {
        KaraokeRecordingFragment fragment = new KaraokeRecordingFragment();
        Bundle arguments = new Bundle();
        arguments.putParcelable("karaoke", karaoke);
        arguments.putString("path", path);
        fragment.setArguments(arguments);
        return fragment;
    }

    private VideoReadyListener singerListener = new VideoReadyListener() {
        @Override
        public void onReady() {

            // Hiding the controls touches views, so the work is posted to the UI thread. The null
            // check covers a player that was released before the posted task runs.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (singerPlayer != null)
                            singerPlayer.hideControls();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

        }
    };

    private VideoReadyListener userListener = new VideoReadyListener() {
        @Override
        public void onReady() {

            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (userPlayer != null)
                            userPlayer.hideControls();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = withLoadingView(inflater, R.layout.fragment_video_play_back, R.color.dark_background);
        loadingView.setLoading(false);
        showContentView();
        karaoke = getArguments().getParcelable("karaoke");
        videoPath = getArguments().getString("path");

        String sungExtension = karaoke.getVideoPath().substring(karaoke.getVideoPath().lastIndexOf("."));
        String lyricsExtension = karaoke.getLyricsVideoPath().substring(karaoke.getLyricsVideoPath().lastIndexOf("."));
        // The reference video path combines the videos directory with a file name derived from the
        // karaoke id.
        outputPath = AppUtils.getVideosDir() + AppUtils.getVideoName(karaoke.getID());
        singerView = (SurfaceView) view.findViewById(R.id.singerVideoView);
        userView = (SurfaceView) view.findViewById(R.id.userVideoView);
        playButton = (ImageView) view.findViewById(R.id.playButton);
        // Both players must exist before preparePlayers runs, because it configures both without
        // null checks.
        singerPlayer = new VideoController(getActivity(), singerView, singerListener);
        userPlayer = new VideoController(getActivity(), userView, userListener);
        preparePlayers();

        saveButton = (Button) view.findViewById(R.id.btnSave);
        deleteButton = (Button) view.findViewById(R.id.btnDelete);
        shareButton = (Button) view.findViewById(R.id.btnSaveShare);
        progressLayout = (FrameLayout) view.findViewById(R.id.mprogress);
        saveButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
        playButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);
        singerView.setOnClickListener(this);
        userView.setOnClickListener(this);

        return view;
    }

    /**
     * prepare players.
     */
    private void preparePlayers() {
        // The singer surface plays the reference file and the user surface plays the recording.
        // Seeking both to 0 lines them up before the first start.
        singerPlayer.setVideoPath(outputPath);
        userPlayer.setVideoPath(videoPath);
        singerPlayer.seekTo(0);
        userPlayer.seekTo(0);

        // When the reference video ends, only the play button reappears.
        singerPlayer.setCompletionListener(new VideoController.VideoCompletionListener() {
            @Override
            public void onFinished() {
                playButton.setVisibility(View.VISIBLE);
            }
        });

        userPlayer.setCompletionListener(new VideoController.VideoCompletionListener() {
            @Override
            public void onFinished() {
                // The user's recording marks the end of a session: it rewinds both players and
                // sets playbackEnded.
                rewindPlayers();
                playbackEnded = true;
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // New players are built only when both are null, which is the state releasePlayers leaves,
        // for example after the login sheet was opened from the share dialog.
        if (singerPlayer == null & userPlayer == null) {
            singerPlayer = new VideoController(getActivity(), singerView, singerListener);
            userPlayer = new VideoController(getActivity(), userView, userListener);
            preparePlayers();
        }
    }

    /**
     * Start players.
     */
    private void startPlayers() {
        if (singerPlayer != null)
            singerPlayer.start();
        if (userPlayer != null)
            userPlayer.start();
    }

    /**
     * Release players.
     */
    private void releasePlayers() {
        if (singerPlayer != null) {
            singerPlayer.release();
            // Clearing the field lets the null checks elsewhere skip a released player and lets
            // onResume rebuild it.
            singerPlayer = null;

        }
        if (userPlayer != null) {
            userPlayer.release();
            userPlayer = null;

        }
    }

    /**
     * Pause players.
     */
    private void pausePlayback() {
        // Only players that are actually playing are paused, so a call after playback has ended is
        // harmless. The play button is shown in either case.
        playButton.setVisibility(View.VISIBLE);
        if (singerPlayer != null && singerPlayer.isPlaying()) {
            singerPlayer.pause();
        }

        if (userPlayer != null && userPlayer.isPlaying()) {
            userPlayer.pause();
        }

        paused = true;
    }

    /**
     * rewind players.
     */
    private void rewindPlayers() {
        // Needs both players to exist, since neither is null-checked. Seeking before pausing
        // leaves both stopped at the first frame, ready to restart together.
        playButton.setVisibility(View.VISIBLE);
        singerPlayer.seekTo(0);
        userPlayer.seekTo(0);
        singerPlayer.pause();
        userPlayer.pause();

    }

    /**
     * Release players on leaving the screen.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Teardown undoes setup: it stops pending requests, releases both players, clears the
        // keep-screen-on flag added in onCreate, and stops upload callbacks.
        dismissLoading();
        progressLayout.setVisibility(View.GONE);
        if (httpClient != null)
            httpClient.cancelAllRequests(true);
        releasePlayers();
        getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        UploaderService.getCurrentInstance().unregister(this);
    }

    @Override
    public void onClick(View v) {
        try {
            switch (v.getId()) {
                case R.id.singerVideoView:
                    // A tap on either surface pauses both players, but only if the tapped one is
                    // playing.
                    if (singerPlayer != null && singerPlayer.isPlaying()) {
                        pausePlayback();
                    }
                    break;

                case R.id.userVideoView:
                    if (userPlayer != null && userPlayer.isPlaying()) {
                        pausePlayback();
                    }
                    break;
                case R.id.playButton:

                    // Both branches start the players. After an end or a pause, the flags are also
                    // cleared so later events can set them again.
                    if (!playbackEnded && !paused) {
                        startPlayers();
                    } else {
                        startPlayers();

                        if (playbackEnded)
                            playbackEnded = false;

                        if (paused)
                            paused = false;
                    }

                    playButton.setVisibility(View.GONE);
                    break;

                case R.id.btnSave:
                    pausePlayback();

                    // An empty stored user id leads to the login sheet. Otherwise the recording is
                    // uploaded with isPublic false.
                    if (SecurePreferences.getInstance(getActivity()).getString("user_id").isEmpty())
                        AppUtils.showLoginSheet(getActivity());

                    else {

                        try {

                            uploadRecording(false);

                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                    break;

                case R.id.btnDelete:
                    pausePlayback();
                    confirmDelete();
                    break;

                case R.id.btnSaveShare:
                    // Playback is paused before the terms dialog, so the players stay usable if
                    // the user stays on this screen.
                    pausePlayback();
                    AlertDialog.Builder builer = new AlertDialog.Builder(getActivity());
                    builer.setTitle(getString(R.string.Share_terms_title));
                    builer.setMessage(getString(R.string.Share_terms_text));

                    builer.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {

                            // This path releases both players before showing the login sheet, and
                            // onResume rebuilds them when the user returns.
                            if (SecurePreferences.getInstance(getActivity()).getString("user_id").isEmpty()) {
                                releasePlayers();
                                AppUtils.showLoginSheet(getActivity());
                            } else {

                                try {
                                    uploadRecording(true);
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                            }

                        }
                    });

                    builer.setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {

                        // The Cancel button needs no handling, because the builder's buttons
                        // dismiss the dialog themselves.
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    });

                    builer.show();
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // Keeps the screen on for the whole lifetime of this fragment, and onDestroy clears
            // the flag.
            getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void confirmDelete() {
        try {
            if (getActivity() == null)
                return;

            // Without a recording path there is no file to delete, so no dialog is shown.
            if (videoPath == null)
                return;

            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

            builder.setTitle(getString(R.string.delete_entry));
            builder.setMessage(getString(R.string.Confirm_delete_entry));

            builder.setPositiveButton(getString(R.string.Yes), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {

                    // The players are released before the file is deleted, so nothing is still
                    // reading it. Then the fragment is removed and the previous screen popped.
                    releasePlayers();
                    new File(videoPath).delete();
                    FragmentManager manager = getActivity().getSupportFragmentManager();
                    FragmentTransaction transaction = manager.beginTransaction();
                    transaction.remove(KaraokeRecordingFragment.this);
                    transaction.commit();
                    manager.popBackStack();
                }
            });

            builder.setNegativeButton(getString(R.string.No), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            });

            builder.show();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onPreUploadFile(UploadFileInfo fileInfo, String uploadId) {
        // Every upload callback starts with this id check, so events from other uploads handled by
        // the service never change this screen.
        if (!this.uploadId.equalsIgnoreCase(uploadId))
            return;
        // Replaces any earlier progress dialog so only one stays on screen. It shows a horizontal
        // bar from 0 to 100 that a tap outside cannot dismiss, though the back key still can.
        if (progressDialog != null)
            progressDialog.dismiss();
        progressDialog = new ProgressDialog(getActivity(), R.style.Theme_MyDialog);
        progressDialog.setMessage(getString(R.string.uploading));
        progressDialog.setIndeterminate(false);
        progressDialog.setMax(100);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                if (httpClient != null)
                    httpClient.cancelAllRequests(true);
            }
        });
        progressDialog.setCancelable(true);
        progressDialog.show();
    }

    @Override
    public void onRequestFileInfoFailed(String uploadId) {
        if (!this.uploadId.equalsIgnoreCase(uploadId))
            return;
        showUploadError();
        dismissLoading();
        progressLayout.setVisibility(View.GONE);
    }

    @Override
    public void onFileInfoReceived(UploadFileInfo fileInfo, String uploadId) {
        if (!this.uploadId.equalsIgnoreCase(uploadId))
            return;
        // progress estimated from the number of pending chunks
        long a = (long) (Math.log(fileInfo.getPendingChunks() + 1L) / Math.log(2) - 1) * 100;
        long b = a / fileInfo.getTotalNumberChunks();


        if (progressDialog != null)
            progressDialog.setProgress((int) b);
        dismissLoading();
        progressLayout.setVisibility(View.GONE);
    }

    @Override
    public void onUpdate(UploadFileInfo fileInfo, int chunkUploadedSuccessfully, long fileUploadPercentage, String uploadId) {
        if (!this.uploadId.equalsIgnoreCase(uploadId))
            return;
        // The percentage comes from the count of chunks: for example, 3 of 12 chunks gives 300 /
        // 12 = 25.
        long a = chunkUploadedSuccessfully * 100;
        long b = a / fileInfo.getTotalNumberChunks();
        progressDialog.setProgress((int) b);
        // When the service reports 100 percent, the finish handling runs from here.
        if (fileUploadPercentage == 100) {
            onUploadFinish(fileInfo, uploadId);
        }

    }

    @Override
    public void onUploadFinish(UploadFileInfo fileInfo, String uploadId) {
        if (!this.uploadId.equalsIgnoreCase(uploadId))
            return;
        if (progressDialog != null) {
            progressDialog.setProgress(100);
            progressDialog.dismiss();
        }
        // The local recording is deleted only after a successful upload. An upload error leaves
        // the file in place so the user can try again.
        new File(videoPath).delete();
        Toast.makeText(getActivity(), "File Uploaded Successfully", Toast.LENGTH_SHORT).show();
        resetAfterUpload();
    }

    @Override
    public void onUploadFinishedWithError(UploadFileInfo fileInfo, String uploadId) {
        if (!this.uploadId.equalsIgnoreCase(uploadId))
            return;
        showUploadError();
        dismissLoading();
        progressLayout.setVisibility(View.GONE);
    }

    private void showUploadError() {
        Toast.makeText(getActivity(), "Unable To Upload File", Toast.LENGTH_SHORT).show();
        if (progressDialog != null)
            progressDialog.dismiss();
    }

    /**
     * Upload callbacks stop here, before navigation, so a late callback cannot touch a fragment
     * that is going away.
     */
    private void resetAfterUpload() {
        dismissLoading();
        progressLayout.setVisibility(View.GONE);
        UploaderService.getCurrentInstance().unregister(this);
        leaveScreen();
    }

    private void leaveScreen() {
        // Where the screen goes depends on the host. From InitialActivity it starts MainActivity
        // and closes the current one. From MainActivity it resets the menu and shows home. Any
        // other host is simply finished.
        if (getActivity() instanceof InitialActivity) {
            startActivity(new Intent(getActivity(), MainActivity.class));
            getActivity().finish();
        } else if (getActivity() instanceof MainActivity) {
            ((MainActivity) getActivity()).resetMainMenu();
            ((MainActivity) getActivity()).showHomeFragment();
        } else
            getActivity().finish();
    }

    private void uploadRecording(boolean isPublic) {
        String userID = SecurePreferences.getInstance(getActivity()).getString("user_id");
        // The returned id is stored before this fragment registers, so every callback delivered to
        // it can be matched. isPublic is the only argument that differs between saving and
        // sharing.
        uploadId = UploaderService.getCurrentInstance().upload(videoPath, userID, "UPLOAD_TOKEN_PLACEHOLDER", 1, isPublic, karaoke, karaoke.getName());
        Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.uploading_video_file), Toast.LENGTH_SHORT).show();
        UploaderService.getCurrentInstance().register(KaraokeRecordingFragment.this);

        // The loading views stay visible until file info arrives or the upload fails, and both of
        // those paths hide them.
        showLoading();
        progressLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public boolean enableActionBarHome(ActionBarOptions actionBarOptions) {
        super.enableActionBarHome(actionBarOptions);
        return true;
    }

    @Override
    public String setActionBarTitle(ActionBarOptions actionBarOptions) {
        super.setActionBarTitle(actionBarOptions);
        return getString(R.string.TAG_KARAOKE_PLAY_BACK);
    }


    @Override
    public boolean showActionBar(ActionBarOptions actionBarOptions) {
        super.showActionBar(actionBarOptions);
        return true;
    }

    @Override
    public void onPause() {
        // Only pauses the players. The flags and the play button are left unchanged, so returning
        // to the screen needs a press of the play button to continue.
        super.onPause();
        try {
            if (singerPlayer != null)
                singerPlayer.pause();

            if (userPlayer != null)
                userPlayer.pause();

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
