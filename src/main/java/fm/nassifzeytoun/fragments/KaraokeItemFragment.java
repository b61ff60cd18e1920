/*
 * Shows one karaoke item taken from the fragment arguments and offers two actions: playing its
 * audio through the hosting MainActivity's player, and singing along. Singing runs a chain:
 * checkSingPermissions asks for storage, camera and microphone one at a time, ensureMediaReady
 * downloads whichever video or lyrics file is missing, and each finished download calls
 * ensureMediaReady again until both files exist and the headphones prompt can open
 * KaraokePlayerFragment. Both downloads share one progress dialog that shows the mean of
 * videoProgress and lyricsProgress. The play icon is kept in step by player callbacks, by a
 * broadcast receiver registered in onResume and removed in onPause, and by local toggling on
 * click.
 */
package fm.nassifzeytoun.fragments;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentTransaction;

import com.selnenia.core.common_resources.BaseActivity;
import com.selnenia.core.common_resources.ActionBarOptions;
import com.loopj.android.http.RequestHandle;

import fm.nassifzeytoun.ApplicationContext;
import fm.nassifzeytoun.R;
import fm.nassifzeytoun.datalayer.Models.Karaoke;
import fm.nassifzeytoun.datalayer.Models.MusicGallery.MusicTrack;
import fm.nassifzeytoun.datalayer.Server.ModelProvider.RequestDataProvider;
import fm.nassifzeytoun.datalayer.Server.MyHttpClient;
import fm.nassifzeytoun.ui.MainActivity;
import fm.nassifzeytoun.ui.MusicPlayerActivity.PlayerListener;
import fm.nassifzeytoun.uploader.download.listener.DownloadFinishListener;
import fm.nassifzeytoun.uploader.download.listener.ErrorListener;
import fm.nassifzeytoun.uploader.download.listener.OnPauseListener;
import fm.nassifzeytoun.uploader.download.listener.OnProgressListener;
import fm.nassifzeytoun.uploader.download.listener.OnResumeListener;
import fm.nassifzeytoun.uploader.download.listener.PreDownloadListener;
import fm.nassifzeytoun.uploader.download.DownloadTask;
import fm.nassifzeytoun.uploader.download.FileDownloader;
import fm.nassifzeytoun.utilities.AppUtils;
import fm.nassifzeytoun.utilities.PermissionPrefs;

public class KaraokeItemFragment extends BaseFragment implements View.OnClickListener, PlayerListener, DialogInterface.OnDismissListener
{
    /**
     * Shared by the video and lyrics downloads; created lazily by either download method and set
     * to null in onDestroyView so the next download builds a new one.
     */
    ProgressDialog progressDialog;
    /**
     * Held as fields so each download method registers the same listener object; every callback
     * compares its task with videoDownload or lyricsDownload and ignores other tasks.
     */
    private LyricsListener lyricsListener = new LyricsListener();
    private VideoListener videoListener = new VideoListener();
    private ImageView playImage;
    private TextView nameText;
    private RelativeLayout rootLayout;
    private MusicTrack musicTrack;
    /**
     * Each value runs from 0 to 100; the dialog shows their integer mean, so one finished file and
     * one untouched file read as 50.
     */
    private int videoProgress, lyricsProgress;
    /**
     * The most recently started tasks; the listeners match callbacks against these by reference,
     * not by URL.
     */
    private DownloadTask videoDownload, lyricsDownload;
    private RequestHandle requestHandle;
    private Karaoke karaoke;
    /**
     * Mirrors the play button icon: true shows the pause drawable, false shows the play drawable.
     */
    private boolean isPlaying;
    /**
     * The headphones prompt, built on first use and reused afterwards.
     */
    private AlertDialog dialog;
    private Button singButton;

    /**
     * Receives the "ACTION_UPDATE_BAR" broadcast while the fragment is resumed and refreshes the
     * play icon from the player state.
     */
    private BroadcastReceiver updateReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            // Any exception, such as a broadcast without an action or a player with no current
            // track, is printed rather than allowed to crash the receiver.
            try
            {
                if (intent.getAction().equals("ACTION_UPDATE_BAR"))
                {
                    syncPlayState();
                }
            }
            catch (Exception ex)
            {
                ex.printStackTrace();
            }
        }
    };

    /**
     * Only ever switches to the pause state, and only when the player is playing and its current
     * track ID equals this item's ID; otherwise the default icon from the layout stays.
     */
    private void showPlayingIfCurrent()
    {
        if (((MainActivity) getActivity()).isMusicPlaying() && ((MainActivity) getActivity()).getCurrentTrack().getMusicID().equals(karaoke.getID()))
        {
            this.playImage.setImageResource(R.drawable.ic_action_pause);
            isPlaying = true;
        }
    }

    /**
     * Requests the first missing permission in the order storage (code 2), camera (code 4),
     * microphone (code 3). onRequestPermissionsResult calls this again after each grant, so with
     * storage granted and camera missing the user is asked for camera, then for the microphone,
     * and only after that is ensureMediaReady reached.
     */
    private void checkSingPermissions()
    {
        if (PermissionPrefs.hasPermission(getActivity(), Manifest.permission.RECORD_AUDIO) && PermissionPrefs.hasPermission(getActivity(), Manifest.permission.CAMERA) && PermissionPrefs.hasPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE))
        {
            ensureMediaReady();
        }
        else if (!PermissionPrefs.hasPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE))
            PermissionPrefs.requestPermissionWithRationale(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE, getString(R.string.WRITE_EXTERNAL_STORAGE), 2);
        else if (!PermissionPrefs.hasPermission(getActivity(), Manifest.permission.CAMERA))
            PermissionPrefs.requestPermissionWithRationale(getActivity(), Manifest.permission.CAMERA, getString(R.string.CAMERA), 4);

        else if (!PermissionPrefs.hasPermission(getActivity(), Manifest.permission.RECORD_AUDIO))
            PermissionPrefs.requestPermissionWithRationale(getActivity(), Manifest.permission.RECORD_AUDIO, getString(R.string.RECORD_AUDIO), 3);
    }

    /**
     * When storage is already granted it creates the app directories; otherwise it only starts a
     * request, returning at once so the caller's download setup continues regardless.
     */
    private void ensureStoragePermission()
    {
        if (!PermissionPrefs.hasPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE))
        {
            PermissionPrefs.requestPermissionWithRationale(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE, getString(R.string.WRITE_EXTERNAL_STORAGE), 2);

        }
        else
        {
            AppUtils.createAppDirectories();
        }
    }

    /**
     * Builds a horizontal bar with a range of 0 to 100 that can be cancelled with back but not by
     * touching outside. Cancelling cancels requestHandle when one is set, and the dismiss that
     * follows a cancel runs onDismiss, which pops the back stack.
     */
    private ProgressDialog createProgressDialog(String message)
    {
        ProgressDialog progressDialog = new ProgressDialog(getActivity(), R.style.Theme_MyDialog);
        progressDialog.setOnDismissListener(this);
        progressDialog.setMessage(message);
        progressDialog.setIndeterminate(false);
        progressDialog.setMax(100);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener()
        {
            @Override
            public void onCancel(DialogInterface dialog)
            {
                if (requestHandle != null)
                    requestHandle.cancel(true);

            }
        });
        progressDialog.setCancelable(true);
        progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        return progressDialog;
    }

    /**
     * Stores the item under "karaoke_item"; onCreate reads it back from the same key.
     */
    public static KaraokeItemFragment newInstance(Karaoke karaoke)
    {
        KaraokeItemFragment fragment = new KaraokeItemFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("karaoke_item", karaoke);
        fragment.setArguments(bundle);
        return fragment;
    }

    // Downloads whichever of the video and lyrics files is missing; once both exist, shows the headphones prompt
    private void ensureMediaReady()
    {

        // The extension is everything from the last dot, so ".../song.mp4" gives ".mp4"; a path
        // without any dot makes lastIndexOf return -1 and substring throw.
        String videoFormat = karaoke.getVideoPath().substring(karaoke.getVideoPath().lastIndexOf("."));
        String lyricsFormat = karaoke.getLyricsVideoPath().substring(karaoke.getLyricsVideoPath().lastIndexOf("."));
        // Local file names are the item ID plus extension for the video and "l" plus ID plus
        // extension for the lyrics; for ID 7 and ".mp4" these are "7.mp4" and "l7.mp4".
        if (!AppUtils.videoFileExists(AppUtils.getFileName(karaoke.getID() + videoFormat)))
        {
            downloadVideo();
        }
        else
        {
            // A file already on disk counts as complete, so only the missing file moves the bar:
            // with the video present and lyrics at 40 percent the dialog shows (100 + 40) / 2 =
            // 70.
            videoProgress = 100;
        }
        if (!AppUtils.videoFileExists(AppUtils.getFileName("l" + karaoke.getID() + lyricsFormat)))
        {
            downloadLyrics();
        }
        else
        {
            lyricsProgress = 100;
        }
        // Existence is checked again instead of relying on the progress values. When both files
        // were missing, both downloads start in this same call and the prompt waits for the finish
        // callback that finds both files present.
        if (AppUtils.videoFileExists(AppUtils.getFileName("l" + karaoke.getID() + lyricsFormat)) && AppUtils.videoFileExists(AppUtils.getFileName((karaoke.getID() + videoFormat))))
        {
            showHeadphonesDialog();
        }
    }

    /**
     * Resets lyricsProgress, builds the lyrics task, re-registers lyricsListener for all six
     * callback types on the shared FileDownloader, shows the dialog and starts the download.
     */
    private void downloadLyrics()
    {
        ensureStoragePermission();
        lyricsProgress = 0;
        lyricsDownload = new DownloadTask(karaoke.getLyricsVideoPath(), AppUtils.getVideosDir(), AppUtils.getProfileVideoName(karaoke.getID()), karaoke.getName() + " Lyrics");
        if (progressDialog == null)
            progressDialog = createProgressDialog(getString(R.string.downloading));
        progressDialog.setOnDismissListener(this);
        FileDownloader.getCurrentInstance().registerForOnDownloadFinishListener(lyricsListener).registerForOnErrorListener(lyricsListener).registerForOnPauseListener(lyricsListener).registerForOnResumeListener(lyricsListener).registerForPreDownloadListener(lyricsListener).registerOnProgressListener(lyricsListener);
        progressDialog.show();
        FileDownloader.getCurrentInstance().download(lyricsDownload, true);
    }

    private void showHeadphonesDialog()
    {
        // Built only once per fragment instance. Later calls show the existing dialog again.
        if (dialog == null)
        {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(getString(R.string.Alert));
            builder.setMessage(getString(R.string.use_headphones));
            // The Yes button adds the player fragment on top of this one inside R.id.container and
            // puts it on the back stack. commitAllowingStateLoss lets the commit go through even
            // after the activity state is saved. The action is logged only after the transaction
            // is committed, and a logging failure is printed without undoing the navigation.
            builder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                    transaction.add(R.id.container, KaraokePlayerFragment.newInstance(karaoke));
                    transaction.addToBackStack(getString(R.string.TAG_KARAOKE_PLAYER_FRAMGENT));
                    transaction.commitAllowingStateLoss();
                    try
                    {
                        new RequestDataProvider(getActivity()).logItemAction(getActivity(), karaoke.getID());
                    }
                    catch (Exception ex)
                    {
                        ex.printStackTrace();
                    }
                }
            });

            dialog = builder.show();


        }
        else
            dialog.show();
    }

    /**
     * Receives callbacks for every task run by the shared FileDownloader; the reference check
     * against videoDownload keeps lyrics events out of the video state.
     */
    private class VideoListener implements DownloadFinishListener, ErrorListener, OnPauseListener, OnProgressListener, OnResumeListener, PreDownloadListener
    {
        @Override
        public void onDownloadFinish(DownloadTask listener, long downloadedBytes, long totalBytes)
        {
            if (videoDownload != listener)
                return;
            // hide() leaves the dialog object alive and does not run the dismiss listener, so the
            // back stack is not popped and the next progress callback can show the dialog again.
            progressDialog.hide();
            // Rechecks both files; if the lyrics file is already on disk this is where the
            // headphones prompt appears.
            ensureMediaReady();
            videoProgress = 100;


        }

        @Override
        public void onError(DownloadTask listener, FileDownloader.DownloadError error, long downloadedBytes, long totalBytes)
        {
            if (videoDownload != listener)
                return;
            progressDialog.hide();
            // The progress is reset to 0. A still-missing video is downloaded again on the next
            // sing tap.
            videoProgress = 0;
            Toast.makeText(BaseActivity.getCurrentActivity(), "Error", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onPause(DownloadTask listener)
        {

        }

        /**
         * Shows the dialog on every tick because a finish callback of the other download may have
         * hidden it. With video at 60 and lyrics at 20 the bar reads 40. The catch covers
         * callbacks that arrive after onDestroyView has set progressDialog to null.
         */
        @Override
        public void onProgress(DownloadTask listener, int percent, long downloadedBytes, long totalBytes)
        {
            try
            {
                if (videoDownload != listener)
                    return;
                progressDialog.show();
                videoProgress = percent;
                progressDialog.setProgress((videoProgress + lyricsProgress) / 2);
            }
            catch (Exception ex)
            {
                ex.printStackTrace();
            }
        }

        @Override
        public void onResume(DownloadTask listener)
        {

        }

    }

    /**
     * Same sequence as downloadLyrics, but for the video URL and file name, with videoListener
     * registered.
     */
    private void downloadVideo()
    {
        ensureStoragePermission();
        videoProgress = 0;
        new MyHttpClient();
        videoDownload = new DownloadTask(karaoke.getVideoPath(), AppUtils.getVideosDir(), AppUtils.getVideoName(karaoke.getID()), karaoke.getName() + " Video");
        if (progressDialog == null)
            progressDialog = createProgressDialog(getString(R.string.downloading));
        progressDialog.setOnDismissListener(this);
        FileDownloader.getCurrentInstance().registerForOnDownloadFinishListener(videoListener).registerForOnErrorListener(videoListener).registerForOnPauseListener(videoListener).registerForOnResumeListener(videoListener).registerForPreDownloadListener(videoListener).registerOnProgressListener(videoListener);
        progressDialog.show();
        FileDownloader.getCurrentInstance().download(videoDownload, true);
    }

    /**
     * Counterpart of VideoListener for the lyrics task, matched against lyricsDownload.
     */
    private class LyricsListener implements DownloadFinishListener, ErrorListener, OnPauseListener, OnProgressListener, OnResumeListener, PreDownloadListener
    {
        @Override
        public void onDownloadFinish(DownloadTask listener, long downloadedBytes, long totalBytes)
        {
            if (lyricsDownload != listener)
                return;
            progressDialog.hide();
            // Set before ensureMediaReady runs, so any progress shown during that call already
            // counts the lyrics as complete.
            lyricsProgress = 100;


            ensureMediaReady();

        }

        @Override
        public void onError(DownloadTask listener, FileDownloader.DownloadError error, long downloadedBytes, long totalBytes)
        {
            if (lyricsDownload != listener)
                return;
            progressDialog.hide();
            lyricsProgress = 0;
            Toast.makeText(getActivity(), "Error", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onPause(DownloadTask listener)
        {

        }

        @Override
        public void onProgress(DownloadTask listener, int percent, long downloadedBytes, long totalBytes)
        {
            try
            {
                if (lyricsDownload != listener)
                    return;
                progressDialog.show();
                lyricsProgress = percent;
                progressDialog.setProgress((videoProgress + lyricsProgress) / 2);
            }
            catch (Exception ex)
            {
                ex.printStackTrace();
            }
        }

        @Override
        public void onResume(DownloadTask listener)
        {

        }

    }

    /**
     * The null check covers calls from the receiver or player callbacks that arrive before
     * onCreateView has inflated the layout.
     */
    private void updatePlayButtonIcon()
    {
        if (playImage != null)
        {
            if (isPlaying)
                playImage.setImageResource(R.drawable.ic_action_pause);
            else
                playImage.setImageResource(R.drawable.ic_action_play);
        }
    }

    /**
     * Acts only when the player's current track is this item, so playback of another track leaves
     * this icon untouched. Callers catch the exception thrown when there is no current track.
     */
    private void syncPlayState()
    {
        if (((MainActivity) getActivity()).getCurrentTrack().getMusicID().equals(karaoke.getID()))
        {
            if (((MainActivity) getActivity()).isMusicPlaying())
                this.isPlaying = true;
            else
                isPlaying = false;
            updatePlayButtonIcon();
        }
    }

    /**
     * Always enables the home button after the base class applies its own options.
     */
    @Override
    public boolean enableActionBarHome(ActionBarOptions actionBarOptions)
    {
        super.enableActionBarHome(actionBarOptions);
        return true;
    }

    @Override
    public void onPlaying()
    {
        try
        {
            syncPlayState();
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }

    }

    /**
     * After the loading view is hidden, the fragment registers itself as the activity's player
     * listener so that onPlaying and onStopped reach it.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        loadingView.setLoading(false);
        showContentView();
        setPlayer();
        ((MainActivity) getActivity()).setPlayerListener(this);
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.singButton:
                checkSingPermissions();
                break;
            // If the flag is set and the player already holds this item, play and pause are
            // toggled. Otherwise a new MusicTrack is built from the item, with its image used for
            // both image and thumbnail and its ID as a string, and playback starts with the flag
            // set.
            case R.id.playButton:
                if (ApplicationContext.isUploadRunning() && ((MainActivity) getActivity()).getCurrentTrack().getMusicID().equals(karaoke.getID()))
                {
                    ((MainActivity) getActivity()).togglePlayPause();
                }
                else
                {
                    musicTrack = new MusicTrack();
                    musicTrack.setPath(karaoke.getAudioPath());
                    musicTrack.setName(karaoke.getName());
                    musicTrack.setImage(karaoke.getImage());
                    musicTrack.setThumbnail(karaoke.getImage());
                    musicTrack.setMusicID(String.valueOf(karaoke.getID()));
                    ((MainActivity) getActivity()).setTrack(musicTrack);
                    ((MainActivity) getActivity()).playTrack(musicTrack, null, false);
                    ApplicationContext.setUploadRunning(true);
                }
                // The icon flips at once without waiting for the player; a later onPlaying or
                // broadcast corrects it through syncPlayState.
                isPlaying = !isPlaying;
                updatePlayButtonIcon();
                break;
        }

    }

    /**
     * Sets the toolbar title and loads the item. Without arguments karaoke stays null, and only
     * the name assignment in onCreateView is guarded against that.
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        ((MainActivity) getActivity()).setToolbarTitle(getString(R.string.Karaoke));
        if (getArguments() != null)
            this.karaoke = getArguments().getParcelable("karaoke_item");

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = withLoadingView(inflater, R.layout.fragment_karaoke_item, R.color.dark_background);
        nameText = (TextView) view.findViewById(R.id.name);
        playImage = (ImageView) view.findViewById(R.id.playButton);
        rootLayout = (RelativeLayout) view.findViewById(R.id.root);
        singButton = (Button) view.findViewById(R.id.singButton);
        singButton.setOnClickListener(this);
        playImage.setOnClickListener(this);
        if (karaoke != null)
            nameText.setText(karaoke.getName());
        showPlayingIfCurrent();
        return view;
    }

    /**
     * Dismissing here closes the dialog window before the view goes. Clearing the field makes the
     * next download build a dialog for the current activity. Cancelling requestHandle stops any
     * request still tied to this view.
     */
    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        if (progressDialog != null)
        {
            progressDialog.dismiss();
            progressDialog = null;
        }
        if (requestHandle != null)
            requestHandle.cancel(true);
    }

    /**
     * Runs when the progress dialog is dismissed, including after a back-press cancel, and pops
     * the top back stack entry of the current activity.
     */
    @Override
    public void onDismiss(DialogInterface dialog)
    {
        if (BaseActivity.getCurrentActivity() != null)
            BaseActivity.getCurrentActivity().getSupportFragmentManager().popBackStack();
    }

    @Override
    public void onNextTrack()
    {

    }

    @Override
    public void onPaused()
    {

    }

    /**
     * Must stay paired with the registration in onResume; unregistering a receiver that is not
     * registered throws IllegalArgumentException.
     */
    @Override
    public void onPause()
    {
        getActivity().unregisterReceiver(updateReceiver);

        super.onPause();
    }

    @Override
    public void onPreviousTrack()
    {

    }


    /**
     * The request codes match those used in checkSingPermissions and ensureStoragePermission. Only
     * grantResults[0] is read because each request asks for one permission. A grant reruns the
     * chain to ask for the next permission or to start the downloads; a denial shows a toast and
     * ends the chain.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        switch (requestCode)
        {


            case 2:
            {
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                {

                    checkSingPermissions();

                }
                else
                {
                    Toast.makeText(getActivity(), getString(R.string.WRITE_EXTERNAL_STORAGE_DENIED), Toast.LENGTH_SHORT).show();
                }
                break;
            }
            case 4:
            {
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                {

                    checkSingPermissions();

                }
                else
                {
                    Toast.makeText(getActivity(), getString(R.string.CAMERA_DENIED), Toast.LENGTH_SHORT).show();
                }
                break;
            }
            case 3:
            {
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                {

                    checkSingPermissions();

                }
                else
                {
                    Toast.makeText(getActivity(), getString(R.string.RECORD_AUDIO_DENIED), Toast.LENGTH_SHORT).show();
                }
                break;

            }
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("ACTION_UPDATE_BAR");
        getActivity().registerReceiver(updateReceiver, intentFilter);
    }

    /**
     * Resets the icon and flag on any stop, without checking which track the player holds.
     */
    @Override
    public void onStopped()
    {
        playImage.setImageResource(R.drawable.ic_action_play);
        isPlaying = false;

    }

    /**
     * The title is always the Karaoke string, whatever the base class returns.
     */
    @Override
    public String setActionBarTitle(ActionBarOptions actionBarOptions)
    {
        super.setActionBarTitle(actionBarOptions);
        return getString(R.string.Karaoke);
    }

    /**
     * Always shows the action bar after the base class applies its options.
     */
    @Override
    public boolean showActionBar(ActionBarOptions actionBarOptions)
    {
        super.showActionBar(actionBarOptions);
        return true;
    }

}
