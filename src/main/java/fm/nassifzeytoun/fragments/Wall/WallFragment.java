/*
 * Shows a paged wall of posts fetched from the server and a composer for text, photo, video,
 * audio-file and voice-note posts. loadWallPosts sends a cursor held in lastPostGuid, where "0"
 * means the first page, and setRecyclerView either rebuilds the adapter for a first page or
 * appends later pages to posts. A media post moves from the attach dialogs through a picker or
 * camera, then a crop or preview activity, then onActivityResult, then submitPost, and ends in
 * uploadPost, with videos first re-encoded by VideoConvertTask. The requestCode field records the
 * pending media action so a permission grant or a returning activity can resume it, and mediaType
 * carries the post type across those round trips. Pull-to-refresh, tab and page callbacks, a
 * successful upload or delete, and a reply deletion all reset the cursor to "0" and reload.
 */
package fm.nassifzeytoun.fragments.Wall;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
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
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.core.content.FileProvider;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.OrientationHelper;

import com.selnenia.core.common_resources.ActionBarOptions;
import com.google.android.material.snackbar.Snackbar;
import com.google.gson.reflect.TypeToken;
import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;

import fm.nassifzeytoun.ApplicationContext;
import fm.nassifzeytoun.R;
import fm.nassifzeytoun.adapters.Wall.WallPostAdapter;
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
import fm.nassifzeytoun.datalayer.Models.Wall.UserInfo;
import fm.nassifzeytoun.datalayer.Models.Wall.WallPost;
import fm.nassifzeytoun.datalayer.Server.ModelProvider.WallRequestDataProvider;
import fm.nassifzeytoun.datalayer.Server.MyHttpClient;
import fm.nassifzeytoun.datalayer.Server.RequestModel;
import fm.nassifzeytoun.datalayer.Server.ServerResponse;
import fm.nassifzeytoun.datalayer.Server.ServerResponseHandler;
import fm.nassifzeytoun.dialogs.NoPostBlockedDialog;
import fm.nassifzeytoun.dialogs.ReportWallPostDialog;
import fm.nassifzeytoun.fragments.BaseFragment;
import fm.nassifzeytoun.fragments.chat.UserProfileFragment;
import fm.nassifzeytoun.sugar_db.util.ContextUtil;
import fm.nassifzeytoun.ui.CropImageActivity;
import fm.nassifzeytoun.ui.MainActivity;
import fm.nassifzeytoun.ui.PreviewVideoActivity;
import fm.nassifzeytoun.utilities.AppUtils;
import fm.nassifzeytoun.utilities.ImageUtils;
import fm.nassifzeytoun.utilities.ImageUtils2;
import fm.nassifzeytoun.utilities.PermissionPrefs;
import fm.nassifzeytoun.utilities.WrapContentLinearLayoutManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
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
 * Handles clicks on the send and attach buttons. Receives wall pager callbacks; the tab-selected,
 * reselected, unselected and page-scrolled handlers each reload the first page, and the selected
 * and scrolled ones skip the reload for wall type 3.
 */
public class WallFragment extends BaseFragment implements View.OnClickListener, WallPagerFragment.WallListener {

    private RelativeLayout rootLayout;
    private ProgressBar progressBar;
    private XRecyclerView recyclerView;
    private WallPostAdapter adapter;
    private MyHttpClient httpClient;
    /**
     * Holds the posts the adapter shows. A first page replaces it with the response list and later
     * pages are appended to it; its last element's guid is the cursor for load-more.
     */
    private ArrayList<WallPost> posts;
    /**
     * Wall type, restored from the arguments in onCreate and sent with every list request. Type 3
     * skips the reloads on tab select and page scroll, and any type other than 1 hides the
     * composer.
     */
    private int wallType;
    /**
     * Sent with wallType to the list request to choose whose wall is loaded.
     */
    private String userGuid;
    /**
     * Paging cursor. The value "0" asks for the first page and makes setRecyclerView replace the
     * list; any other value is the guid of the last shown post, whose page is appended.
     */
    private String lastPostGuid = "0";
    /**
     * Kept apart from httpClient so uploads get their own 300000 ms timeout, and so the progress
     * dialog's cancel listener can cancel only upload requests.
     */
    private MyHttpClient uploadClient;
    private AppCompatEditText inputField;
    private ImageView sendButton;
    private ImageView attachButton;
    /**
     * Pending media action, one of 901 to 905. onRequestPermissionsResult reads it after a grant
     * for request 2 or 4, and onActivityResult switches on it for results other than 21, 899 and
     * 900. The onActivityResult parameter has the same name, so that method must write
     * this.requestCode to reach the field.
     */
    private int requestCode;
    /**
     * Post type kept across the crop or preview round trip: 0 for text, 1 for image, 3 for video.
     * Audio posts pass 2 straight to the upload, and a successful upload sets this to -1.
     */
    private int mediaType;
    private RelativeLayout chatSendLayout;
    /**
     * Created in VideoConvertTask.onPreExecute. The upload handler then updates its progress and
     * dismisses it for any post type other than 0.
     */
    private ProgressDialog progressDialog;
    /**
     * Type 3 goes through VideoConvertTask, which re-encodes into a new .mp4 under
     * MediaActivity.folderPath and uploads when finished. All other types upload directly, and a
     * null file becomes an empty path so no file is attached. If the destination file cannot be
     * created, the IOException is printed and nothing is uploaded.
     */
    private void submitPost(int type, String caption, File file) {
        if (type == 3) {

            try {

                File file2 = Methods.createMediaFile(MediaActivity.folderPath, ".mp4");
                new VideoConvertTask(file, file2.getPath(), type, caption).execute();

            } catch (IOException e) {
                e.printStackTrace();
            }

        } else
            uploadPost(file == null ? "" : file.getPath(), type, caption);
    }
    /**
     * Returns true only when both camera and storage permissions are already held and captureImage
     * has been started. Otherwise it asks for one missing permission and returns false, and
     * onRequestPermissionsResult resumes the capture after the grant.
     */
    private boolean tryCameraCapture() {

        if (PermissionPrefs.hasPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)
                && PermissionPrefs.hasPermission(getActivity(), Manifest.permission.CAMERA)) {

            captureImage();
            return true;

        }

        // Recorded before asking so that a grant with code 4 or 2 can resume the capture.
        requestCode = 904;
        // Camera is asked for first. Storage is requested only once camera is held, so each call
        // sends at most one permission request.
        if (!PermissionPrefs.hasPermission(getActivity(), Manifest.permission.CAMERA)) {

            PermissionPrefs.requestPermissionWithRationale(getActivity(), Manifest.permission.CAMERA
                    , getString(R.string.CAMERA), 4);

        } else if (!PermissionPrefs.hasPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

            PermissionPrefs.requestPermissionWithRationale(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    getString(R.string.WRITE_EXTERNAL_STORAGE), 2);

        }

        // false means a permission request is pending and no capture has started.
        return false;

    }
    /**
     * Uses request code 21 and leaves the requestCode field unchanged. The result goes to the
     * delayed copy branch in onActivityResult, which turns the picked track into a local .mp3 and
     * uploads it.
     */
    private void openAudioPicker() {

        Intent intent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Audio.Media.EXTERNAL_CONTENT_URI);
        Intent chooser = Intent.createChooser(intent, "Select Audio File");
        startActivityForResult(chooser, 21);
    }

    /**
     * Sets the field to 901 before the check. If storage is missing, the request goes out with
     * code 2, and a grant makes onRequestPermissionsResult call this method again because the
     * field still holds 901.
     */
    private void pickAudioWithPermission() {

        requestCode = 901;
        if (PermissionPrefs.hasPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

            Intent intent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Audio.Media.EXTERNAL_CONTENT_URI);
            startActivityForResult(intent, 901);

        } else {

            PermissionPrefs.requestPermissionWithRationale(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    getString(R.string.WRITE_EXTERNAL_STORAGE), 2);

        }
    }
    /**
     * Formats as minutes:seconds, with seconds taken as total seconds minus whole minutes. For
     * example, 125000 ms gives 2 minutes and 125 - 120 = 5 seconds, so the result is "02:05".
     * Minutes are not capped, so 3725000 ms gives "62:05".
     */
    private String formatDuration(long milliseconds) {

        return (String.format("%02d:%02d",

                TimeUnit.MILLISECONDS.toMinutes(milliseconds),

                TimeUnit.MILLISECONDS.toSeconds(milliseconds) -

                        TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(milliseconds))));
    }
    /**
     * Code 902 comes back to the onActivityResult switch, which resolves the picked image to a
     * file path and opens CropImageActivity with code 899.
     */
    private void openImagePicker() {
        requestCode = 902;
        Intent intent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType("image/*");
        startActivityForResult(intent, 902);

    }
    /**
     * Code 903 comes back to the onActivityResult switch, which resolves the video path and opens
     * PreviewVideoActivity with code 900.
     */
    private void openVideoPicker() {
        requestCode = 903;
        Intent intent = new Intent();
        intent.setType("video/*");
        intent.setAction(Intent.ACTION_PICK);
        startActivityForResult(Intent.createChooser(intent,
                getResources().getString(R.string.Video)), 903);
    }
    /**
     * guid is the cursor: "0" for the first page, otherwise the guid of the last post shown. The
     * request is built from guid, wallType and userGuid, and the response is parsed as a
     * ServerResponse holding a list of WallPost. Each call replaces the httpClient field, so
     * onDestroyView cancels requests through the instance stored most recently.
     */
    private void loadWallPosts(final String guid) throws JSONException {
        try {
            if (getActivity() == null)
                return;

            if (guid == null || getActivity() == null) return;

            httpClient = new MyHttpClient();
            WallRequestDataProvider dataProvider = new WallRequestDataProvider(getActivity());

            final RequestModel request = dataProvider.getWallPosts(guid, wallType, userGuid);
            // The anonymous TypeToken subclass keeps the full generic type, including the nested
            // list, so the handler can deserialize it.
            Type type = new TypeToken<ServerResponse<ArrayList<WallPost>>>() {
            }.getType();

            httpClient.post(getActivity(), request.getUrl(), request.getEntity(), "application/json",
                    new ServerResponseHandler<ArrayList<WallPost>>(type) {
                        @Override
                        public void onServerSuccess(ArrayList<WallPost> result, String message) {

                            if (result != null) {

                                try {

                                    // An empty page means there is nothing more to load, so
                                    // load-more is switched off. Only on the first page is the
                                    // empty list still passed on, so old posts are cleared; an
                                    // empty later page leaves the list as it is.
                                    if (result.size() == 0) {

                                        recyclerView.setLoadingMoreEnabled(false);
                                        if (guid.equals("0")) {
                                            setRecyclerView(result);
                                        }

                                    } else {

                                        // setRecyclerView chooses between replacing and appending
                                        // by reading the lastPostGuid field when the response
                                        // arrives, not the guid this request was sent with.
                                        setRecyclerView(result);

                                    }
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }

                            }
                        }

                        @Override
                        public void onConnectivityError(String message) {
                            if (getActivity() == null)
                                return;

                            if (message != null)
                                Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();

                        }

                        @Override
                        public void onDataError(String message) {
                            try {
                                // The snackbar's Retry action reloads using the current
                                // lastPostGuid.
                                showRetrySnackbar(message);
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }

                        }

                        @Override
                        public void onFinish() {
                            super.onFinish();

                            progressBar.setVisibility(View.GONE);
                            recyclerView.loadMoreComplete();
                            recyclerView.refreshComplete();
                        }

                        @Override
                        public void onServerFailure(String message) {

                            try {
                                showRetrySnackbar(message);
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }

                        @Override
                        public void onStart() {
                            super.onStart();

                            if (adapter == null)
                                progressBar.setVisibility(View.VISIBLE);
                        }
                    });

        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }
    RecordView recordView;
    /**
     * Must run after the view exists, because it looks up views through getView(); onViewCreated
     * calls it. When the profile's isUserNassif check passes, the record and send buttons trade
     * places as text is typed. Otherwise send stays visible and the record button stays invisible.
     */
    private void initRecordViews() {

        recordButton = getView().findViewById(R.id.record_button);
        recordView = (RecordView) getView().findViewById(R.id.record_view);
        recordView.setActivity(getBaseActivity());

        Profile user = ApplicationContext.getInstance().getUserProfile();

        if (user != null && user.isUserNassif()) {

            inputField.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {

                    // Empty input shows the record button and any text shows send, so only one of
                    // the two is visible at a time.
                    if (s.length() > 0) {
                        recordButton.setVisibility(View.INVISIBLE);
                        sendButton.setVisibility(View.VISIBLE);
                    } else {
                        recordButton.setVisibility(View.VISIBLE);
                        sendButton.setVisibility(View.INVISIBLE);
                    }
                }
            });

        } else {

            // Users without the flag never see the record button, so they can only send typed text
            // or attachments.
            sendButton.setVisibility(View.VISIBLE);
            recordButton.setVisibility(View.INVISIBLE);
        }


        // Link the button to the record view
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

        //set sounds
        recordView.setCustomSounds(R.raw.record_start, R.raw.record_finished, 0);

        // Start begins capture through toggleRecording(true) and locks the text field. Finish
        // stops the recorder and posts the voice note. Cancel and recordings shorter than one
        // second delete the recording instead.
        recordView.setOnRecordListener(new OnRecordListener() {
            @Override
            public void onStart() {
                Log.d("RecordView", "onStart");
                toggleRecording(true);
                inputField.setEnabled(false);
            }

            @Override
            public void onCancel() {
                //On Swipe To Cancel
                discardRecording();
                Log.d("RecordView", "onCancel");
                inputField.setEnabled(true);
            }

            @Override
            public void onFinish(long recordTime) {
                //Stop Recording..
                attachButton.setVisibility(View.VISIBLE);
                // The formatted time is only logged; the posted caption comes from MyMediaPlayer
                // in toggleRecording.
                String time = formatDuration(recordTime);
                toggleRecording(false);
                inputField.setEnabled(true);
                Log.d("RecordView", "onFinish");

                Log.d("RecordTime", time);
            }

            @Override
            public void onLessThanSecond() {
                //When the record time is less than One Second
                attachButton.setVisibility(View.VISIBLE);
                discardRecording();
                inputField.setEnabled(true);
                Log.d("RecordView", "onLessThanSecond");
            }

            // From API 23 (M) on, RECORD_AUDIO is requested at run time with code 19, after an
            // info snackbar when the system says a rationale should be shown. Below API 23 this
            // does nothing.
            @Override
            public void onPermissionNeeded() {

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

                    if (shouldShowRequestPermissionRationale(Manifest.permission.RECORD_AUDIO)) {
                        SnackS.snackInfoLarge(getActivity(), getResources().getString(R.string.permission_record_audio));
                    }

                    final String[] PERMISSIONS = {

                            Manifest.permission.RECORD_AUDIO
                    };
                    requestPermissions(PERMISSIONS, 19);

                }

            }

            // A press hides the attach button and locks the text field; finish, less-than-second
            // and the end of the basket animation restore them.
            @Override
            public void onpressed() {
                attachButton.setVisibility(View.INVISIBLE);
                inputField.setEnabled(false);
            }
        });

        recordView.setOnBasketAnimationEndListener(new OnBasketAnimationEnd() {
            @Override
            public void onAnimationEnd() {
                attachButton.setVisibility(View.VISIBLE);
                inputField.setEnabled(true);
                Log.d("RecordView", "Basket Animation Finished");
            }
        });

    }
    /**
     * wallType and userGuid are set on these fields and also stored in the fragment's arguments,
     * from which onCreate restores them.
     */
    public static WallFragment newInstance(int wallType, String userGuid) {

        WallFragment wallFragment = new WallFragment();
        wallFragment.wallType = wallType;
        wallFragment.userGuid = userGuid;
        Bundle args = new Bundle();
        args.putInt("wallType", wallType);
        args.putString("userGuid", userGuid);
        wallFragment.setArguments(args);
        return wallFragment;
    }
    RecordButton recordButton;

    /**
     * Starting records first and then keeps the screen on. Stopping clears that flag at once, but
     * stopping the recorder and posting run 500 ms later through a Handler on the calling thread's
     * looper.
     */
    private void toggleRecording(boolean start) {

        if (start) {

            startRecording();
            getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        } else {

            Handler mHandler = new Handler();
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {

                    if (mediaRecorder != null)
                        stopRecording();

                    try {
                        // Posts the recording as type 2 with its duration string as caption. If
                        // startRecording could not create a file, outputFile is null, the
                        // resulting exception is logged, and nothing is posted.
                        submitPost(2, MyMediaPlayer.getDurationMediaPlayer(Uri.parse(outputFile.getPath())), outputFile);

                    } catch (Exception error) {
                        Log.e("record", "exception", error);
                    }
                }
            }, 500);

            getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        }
    }
    /**
     * Sends a multipart request, built from type, caption and an optional file, to the upload base
     * URL joined with the wall endpoint. On success the wall reloads from the first page. Every
     * failure path offers a Retry that resubmits the same arguments through submitPost.
     */
    private void uploadPost(String path, int type, String caption) {
        try {

            if (getActivity() == null || !isAdded())
                return;

            uploadClient = new MyHttpClient();
            // 300000 ms is five minutes, which applies to large media uploads.
            uploadClient.setTimeout(300000);
            WallRequestDataProvider dataProvider = new WallRequestDataProvider(getActivity());

            final String mPath = getString(R.string.api_upload_base_url) + getString(R.string.api_post_wall);
            // An empty path sends no file. This is how text posts of type 0 are sent.
            final RequestParams request = dataProvider.uploadWallPost(type,  caption, TextUtils.isEmpty(path) ? null : new File(path));
            Type myType = new TypeToken<ServerResponse<Integer>>() {
            }.getType();

            // Clear the input before sending
            inputField.setText("");

            // The callbacks capture type, caption and path, so a retry does not depend on the
            // input field, which has already been cleared.
            final ServerResponseHandler<Integer> handler = new ServerResponseHandler<Integer>(myType) {
                @Override
                public void onServerSuccess(Integer result, String message) {

                    try {

                        AppUtils.hideKeyboard(getActivity());
                        // -1 marks that no media post is pending once this one has been accepted.
                        mediaType = -1;

                        lastPostGuid = "0";
                        loadWallPosts(lastPostGuid);

                        MainActivity mainActivity = (MainActivity) getActivity();
                        if (mainActivity != null)
                            mainActivity.hideOtherWallItems(WallFragment.this);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                // For a text post the path is "", so new File("") is passed. On retry, submitPost
                // turns its path back into "", and the post is again sent without a file.
                @Override
                public void onConnectivityError(String message) {
                    try {
                        showUploadRetry(message, type, caption, new File(path));
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }

                @Override
                public void onDataError(String message) {
                    try {
                        showUploadRetry(message, type, caption, new File(path));
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }

                @Override
                public void onServerFailure(String message) {
                    try {
                        showUploadRetry(message, type, caption, new File(path));
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }

                }

                @Override
                public void onStart() {
                    super.onStart();
                }

                @Override
                public void onFinish() {
                    super.onFinish();

                    try {

                        // Text posts (type 0) never show the progress dialog, so only the other
                        // types dismiss it.
                        if (type != 0)
                            progressDialog.dismiss();

                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }

                @Override
                public void onProgress(long bytesWritten, long totalSize) {
                    super.onProgress(bytesWritten, totalSize);

                    try {

                        if (type != 0) {

                            // Percentage in long arithmetic. For example, 3145728 of 10485760
                            // bytes gives 314572800 / 10485760 = 30, and the label reads
                            // "3.00/10.00MB". A totalSize of 0 throws an ArithmeticException,
                            // which the surrounding catch absorbs.
                            long percent = (bytesWritten * 100 / totalSize);
                            progressDialog.setProgress((int) percent);
                            final DecimalFormat df = new DecimalFormat("0.00");
                            final String progressLbl = df.format(bytesWritten / (1024f * 1024f)) + "/" + df.format(totalSize / (1024f * 1024f)) + "MB";
                            progressDialog.setMessage(getString(R.string.uploading) + " " + progressLbl);

                        }

                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }


            };

            // A server reply marked as special shows NoPostBlockedDialog with the server message.
            // Its contact action opens an email composer with a fixed recipient and subject.
            handler.setSpecialResponseListener(new ServerResponseHandler.SpecialResponse() {
                @Override
                public void onSpecialResponse(String message) {

                    NoPostBlockedDialog dialog = NoPostBlockedDialog.newInstance(message);
                    dialog.show(getFragmentManager(), dialog.getClass().getSimpleName());
                    dialog.setListener(new NoPostBlockedDialog.OnContactUsListener() {
                        @Override
                        public void onContactUs() {

                            dialog.dismiss();

                            Intent intent = new Intent(Intent.ACTION_SENDTO);
                            intent.setData(Uri.parse("mailto:")); // only email apps should handle this

                            final String email = "support@mail.example";
                            final String subject = "Sample Artist - Support";

                            intent.putExtra(Intent.EXTRA_EMAIL, new String[]{email});
                            intent.putExtra(Intent.EXTRA_SUBJECT, subject);
                            // The composer opens only if some installed app can handle the mailto
                            // intent; otherwise the tap does nothing.
                            if (intent.resolveActivity(ContextUtil.getPackageManager()) != null) {
                                startActivity(intent);
                            }

                        }
                    });

                }
            });
            uploadClient.post(mPath, request, handler);

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    /**
     * Dexter checks camera, read-storage and write-storage together. Only when all three are
     * granted is the field set to 905 and the video capture started, and only if an app can handle
     * the capture intent. If any permission is denied, nothing happens.
     */
    private void captureVideo() {

        Dexter.withActivity(getActivity())
                .withPermissions(
                        Manifest.permission.CAMERA,
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .withListener(new MultiplePermissionsListener() {
                    @Override
                    public void onPermissionsChecked(MultiplePermissionsReport report) {

                        if (report.areAllPermissionsGranted()) {
                            requestCode = 905;
                            Intent takeVideoIntent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
                            if (takeVideoIntent.resolveActivity(getActivity().getPackageManager()) != null) {
                                startActivityForResult(takeVideoIntent, 905);
                            }


                        }
                    }

                    @Override
                    public void onPermissionRationaleShouldBeShown(List<PermissionRequest> permissions, PermissionToken token) {

                        // Continues the system prompt without first showing any rationale to the
                        // user.
                        token.continuePermissionRequest();

                    }
                }).check();

    }

    /**
     * Sends the removal request for one post. On success it ends the list indicators, reloads from
     * the first page and asks MainActivity to mute the other wall items. The failure snackbar's
     * Retry reloads the list rather than repeating the delete.
     */
    private void deleteWallPost(String postGuid) throws JSONException {
        httpClient = new MyHttpClient();
        WallRequestDataProvider dataProvider = new WallRequestDataProvider(getActivity());

        final RequestModel request = dataProvider.removeWallPost(postGuid);
        Type type = new TypeToken<ServerResponse<Integer>>() {
        }.getType();
        httpClient.post(getActivity(), request.getUrl(), request.getEntity(), "application/json",
                new ServerResponseHandler<Integer>(type) {
                    @Override
                    public void onServerSuccess(Integer result, String message) {
                        try {
                            recyclerView.loadMoreComplete();
                            recyclerView.refreshComplete();

                            lastPostGuid = "0";
                            loadWallPosts(lastPostGuid);

                            // The result of getActivity() is cast without a null check; a failure
                            // here is caught by the surrounding catch.
                            MainActivity mainActivity = (MainActivity) getActivity();
                            mainActivity.muteOtherWallItems(WallFragment.this);

                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }

                    @Override
                    public void onConnectivityError(String message) {
                        Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onDataError(String message) {
                        try {
                            showRetrySnackbar(message);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }

                    @Override
                    public void onServerFailure(String message) {

                        try {
                            showRetrySnackbar(message);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                });
    }
    /**
     * Sends the report with the reason typed in ReportWallPostDialog. On success the server's
     * message is shown as a toast and the Boolean result is not used.
     */
    private void reportWallPost2(String postGuid, String reason) throws JSONException {
        httpClient = new MyHttpClient();
        WallRequestDataProvider dataProvider = new WallRequestDataProvider(getActivity());
        final RequestModel request = dataProvider.reportWallPost(postGuid, reason);
        Type type = new TypeToken<ServerResponse<Boolean>>() {
        }.getType();
        httpClient.post(getActivity(), request.getUrl(), request.getEntity(), "application/json",
                new ServerResponseHandler<Boolean>(type) {
                    @Override
                    public void onConnectivityError(String message) {
                        Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onDataError(String message) {
                        try {
                            showRetrySnackbar(message);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }

                    @Override
                    public void onServerFailure(String message) {
                        try {
                            showRetrySnackbar(message);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }

                    @Override
                    public void onServerSuccess(Boolean result, String message) {
                        Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();

                    }
                });
    }
    /**
     * Shared by the load, delete and report failure paths. Retry calls loadWallPosts with the
     * cursor as it is then, so a failed load-more retries that page and a failed first load
     * reloads the first page.
     */
    private void showRetrySnackbar(String message) {
        Snackbar snackbar = Snackbar.make(rootLayout, message, Snackbar.LENGTH_LONG);
        snackbar.setActionTextColor(Color.RED);
        snackbar.setAction(getString(R.string.Retry), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    loadWallPosts(lastPostGuid);

                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
        snackbar.show();
    }
    /**
     * Rebuilds the adapter, its listeners and the layout manager when no adapter exists yet or the
     * cursor is "0". Otherwise it appends to posts and notifies the existing adapter.
     */
    private void setRecyclerView(ArrayList<WallPost> result) {

        if (getActivity() == null)
            return;

        if (adapter == null || lastPostGuid.equals("0")) {

            // On a rebuild the response list itself becomes posts, and later pages are added to
            // it.
            posts = result;
            adapter = new WallPostAdapter(getActivity(), posts);

            adapter.setImageListener(new WallPostAdapter.PostImageListener() {
                @Override
                public void onImageClick(WallPost post) {

                    FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                    // A logged-out user always opens the poster's profile.
                    if (!UserInfo.isUserLoggedin(getActivity())) {

                        FragmentTransaction transaction = fragmentManager.beginTransaction();
                        transaction.add(R.id.container, UserProfileFragment.newInstance(post.getSubscriberName(), post.getSubscriberThumbnail(), post.getSubscriberGuid()));
                        transaction.addToBackStack(getString(R.string.TAG_USER));
                        transaction.commit();

                    } else {

                        // A logged-in user opens the profile unless the post is their own; a post
                        // with a null subscriber guid also opens it.
                        if (post.getSubscriberGuid() == null
                                || !post.getSubscriberGuid().equals(ApplicationContext.getInstance().getUserProfile().getSubscriberGuid())) {

                            FragmentTransaction transaction = fragmentManager.beginTransaction();
                            transaction.add(R.id.container, UserProfileFragment.newInstance(post.getSubscriberName(), post.getSubscriberThumbnail(), post.getSubscriberGuid()));
                            transaction.addToBackStack(getString(R.string.TAG_USER));
                            transaction.commit();

                        }

                    }
                }
            });

            adapter.setActionListener(new WallPostAdapter.PostActionListener() {

                // Media and play clicks both add WallPreviewFragment over the container under the
                // "WALL" back-stack entry.
                @Override
                public void onMediaClick(WallPost post) {

                    FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                    FragmentTransaction transaction = fragmentManager.beginTransaction();
                    transaction.add(R.id.container, WallPreviewFragment.newInstance(post));
                    transaction.addToBackStack("WALL");
                    transaction.commit();

                }

                @Override
                public void onLikeClick(WallPost post) {

                    if (!UserInfo.isUserLoggedin(getActivity())) {
                        AppUtils.showLoginSheet(getActivity());
                        return;
                    }

                }

                @Override
                public void onReplyClick(WallPost post) {

                    FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                    // Deleting a comment inside the replies screen makes this wall reload from the
                    // first page.
                    WallRepliesFragment fragment =
                            WallRepliesFragment.createForPost(post);
                    fragment.setCommentDeletedListener(new WallRepliesFragment.CommentDeletedListener() {
                        @Override
                        public void onCommentDeleted() {

                            try {
                                // Reloads from the first page so the list is replaced rather than
                                // appended to.
                                lastPostGuid = "0";
                                recyclerView.setLoadingMoreEnabled(true);
                                loadWallPosts(lastPostGuid);
                                // Runs straight after the request is sent, before the new page
                                // arrives; the response then rebuilds the adapter because the
                                // cursor is "0".
                                adapter.notifyDataSetChanged();
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        }
                    });
                    FragmentTransaction transaction = fragmentManager.beginTransaction();
                    transaction.add(R.id.container, fragment);
                    transaction.addToBackStack(getString(R.string.TAG_WALL));
                    transaction.commit();
                }

                @Override
                public void onPlayClick(WallPost post) {

                    FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                    FragmentTransaction transaction = fragmentManager.beginTransaction();
                    transaction.add(R.id.container, WallPreviewFragment.newInstance(post));
                    transaction.addToBackStack("WALL");
                    transaction.commit();

                }

                @Override
                public void onDeleteClick(WallPost post) {
                    confirmDeletePost(post);
                }

                @Override
                public void onBodyClick(WallPost post) {
                    FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                    WallRepliesFragment fragment =
                            WallRepliesFragment.createForPost(post);
                    fragment.setCommentDeletedListener(new WallRepliesFragment.CommentDeletedListener() {
                        @Override
                        public void onCommentDeleted() {

                            try {
                                lastPostGuid = "0";
                                recyclerView.setLoadingMoreEnabled(true);
                                loadWallPosts(lastPostGuid);
                                adapter.notifyDataSetChanged();
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        }
                    });
                    FragmentTransaction transaction = fragmentManager.beginTransaction();
                    transaction.add(R.id.container, fragment);
                    transaction.addToBackStack(getString(R.string.TAG_WALL));
                    transaction.commit();
                }

                @Override
                public void onReportClick(final WallPost post) {

                    // The report dialog opens only for logged-in users on posts whose isUserNassif
                    // check fails. In every other case, including logged-in users on such posts,
                    // the login sheet is shown.
                    if (UserInfo.isUserLoggedin(getActivity()) && !post.isUserNassif()) {

                        final ReportWallPostDialog dialog = ReportWallPostDialog.newInstance();
                        dialog.show(getActivity().getFragmentManager(), dialog.getClass().getSimpleName());
                        dialog.setListener(new ReportWallPostDialog.OnReportSubmitListener() {
                            @Override
                            public void onReportSubmit(String reason) {
                                try {
                                    reportWallPost2(post.getPostGuid(), reason);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        });

                    } else {
                        AppUtils.showLoginSheet(getActivity());
                    }
                }

            });

            // Vertical layout, not reversed, so the first post in the list is drawn at the top.
            final WrapContentLinearLayoutManager llm = new WrapContentLinearLayoutManager(getActivity(), OrientationHelper.VERTICAL, false);
            recyclerView.setLayoutManager(llm);

            recyclerView.setAdapter(adapter);
            recyclerView.setVisibility(View.VISIBLE);


        } else {

            // Later pages are appended in server order after the posts already shown.
            for (WallPost post : result) {

                posts.add(post);
            }
            adapter.notifyDataSetChanged();

        }
    }
    /**
     * Does nothing once the fragment is detached. Retry goes through submitPost, so a video is
     * re-encoded before it is uploaded again.
     */
    private void showUploadRetry(String message, final int type, final String desc, final File file) {

        if (getActivity() != null) {

            Snackbar snackbar = Snackbar.make(rootLayout, message, Snackbar.LENGTH_LONG);
            snackbar.setActionTextColor(Color.RED);
            snackbar.setAction(getString(R.string.Retry), new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    submitPost(type, desc, file);
                }
            });
            snackbar.show();

        }
    }
    private void showAttachDialog() {
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(getActivity());
        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_selectable_list_item);
        arrayAdapter.add(getString(R.string.attach_Photo));
        arrayAdapter.add(getString(R.string.attach_Video));
        // The audio entry is added only when the profile's isUserNassif check passes, so position
        // 2 can only be chosen in that case.
        if (ApplicationContext.getInstance().getUserProfile().isUserNassif())
            arrayAdapter.add(getString(R.string.attach_Audio));
        builder.setAdapter(arrayAdapter, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                // Positions match the order the entries were added: 0 photo, 1 video, 2 audio
                // file.
                switch (which) {

                    case 0:

                        showMediaSourceDialog(101);
                        break;

                    case 1:

                        showMediaSourceDialog(102);
                        break;

                    case 2:

                        openAudioPicker();
                        break;
                }
            }
        });

        builder.show();
    }
    /**
     * Asks for confirmation before deleting. The dialog cannot be dismissed by back or outside
     * taps, so one of its two buttons must be chosen, and Cancel only closes it.
     */
    private void confirmDeletePost(final WallPost post) {

        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(getActivity());
        builder.setMessage("Are you sure you want to delete this wallpost?");
        builder.setCancelable(false);
        builder.setNegativeButton(getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.setPositiveButton(getString(android.R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                try {
                    deleteWallPost(post.getPostGuid().toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });

        builder.show();
    }
    /**
     * 101 builds the photo version and any other value the video version. Position 0 captures with
     * the camera and position 1 picks from the gallery.
     */
    private void showMediaSourceDialog(final int sourceType) {

        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(getActivity());
        final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_selectable_list_item);
        if (sourceType == 101)
            arrayAdapter.add(getString(R.string.new_photo));
        else
            arrayAdapter.add(getString(R.string.new_video));
        arrayAdapter.add(getString(R.string.upload));
        builder.setAdapter(arrayAdapter, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                switch (which) {

                    case 0:

                        if (sourceType == 101)
                            tryCameraCapture();
                        else
                            captureVideo();
                        break;

                    case 1:

                        if (sourceType == 101)
                            openImagePicker();
                        else
                            openVideoPicker();
                        break;
                }
            }
        });

        builder.show();
    }
    /**
     * Dexter checks camera and both storage permissions. When all are granted, the field is set to
     * 904, a temporary .jpg is created under ChatMedia, and the camera writes into it. The
     * onActivityResult 904 case reads outputFile back, so the field must keep this file until the
     * result arrives.
     */
    private void captureImage() {

        Dexter.withActivity(getActivity())
                .withPermissions(
                        Manifest.permission.CAMERA,
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .withListener(new MultiplePermissionsListener() {
                    @Override
                    public void onPermissionsChecked(MultiplePermissionsReport report) {
                        if (report.areAllPermissionsGranted()) {
                            requestCode = 904;

                            final Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");

                            String state = Environment.getExternalStorageState();
                            try {
                                outputFile = Methods.createMediaFile(MediaActivity.TEMP_MEDIA_FILE_PATH + "ChatMedia/", ".jpg");
                                // With storage mounted, API 24 (N) and later get a FileProvider
                                // content Uri using the package name plus ".provider", because
                                // file Uris passed to other apps fail on those versions. Older
                                // versions get a file Uri, and unmounted storage falls back to
                                // InternalStorageContentProvider.CONTENT_URI.
                                intent.putExtra(MediaStore.EXTRA_OUTPUT, Environment.MEDIA_MOUNTED.equals(state) ?

                                        Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ?

                                                FileProvider.getUriForFile(getActivity(),
                                                        ApplicationContext.getInstance().getPackageName() + ".provider", outputFile)

                                                : Uri.fromFile(outputFile) : InternalStorageContentProvider.CONTENT_URI);
                                intent.putExtra("return-data", true);

                                startActivityForResult(intent, 904);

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
     * Resets the cursor and re-enables load-more before reloading, so the response replaces the
     * list instead of adding to it.
     */
    @Override
    public void onTabSelected() {

        if (wallType == 3)
            return;

        lastPostGuid = "0";
        recyclerView.setLoadingMoreEnabled(true);

        try {
            loadWallPosts(lastPostGuid);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Called on swipe-to-cancel and for recordings under one second. It stops the recorder if it
     * is running and deletes the partial recording.
     */
    public void discardRecording() {

        if (mediaRecorder != null)
            stopRecording();

        if (outputFile != null) {

            if (outputFile.exists())
                outputFile.delete();
        }


    }

    @Override
    public boolean enableActionBarHome(ActionBarOptions options) {
        super.enableActionBarHome(options);
        return true;
    }

    /**
     * Reloads the first page with the same reset as onTabSelected, but without the wall-type 3
     * check.
     */
    @Override
    public void onTabReselected() {
        lastPostGuid = "0";
        recyclerView.setLoadingMoreEnabled(true);

        try {
            loadWallPosts(lastPostGuid);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Leaving the tab also reloads the first page.
     */
    @Override
    public void onTabUnselected() {
        lastPostGuid = "0";
        recyclerView.setLoadingMoreEnabled(true);

        try {
            loadWallPosts(lastPostGuid);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Hides the loading overlay, shows the content and hides the player, then issues the first
     * load.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        loadingView.setLoading(false);
        showContentView();
        hidePlayer();

        try {
            // lastPostGuid still holds its initial "0" here, so this requests the first page.
            loadWallPosts(lastPostGuid);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Only RESULT_OK results are handled. Codes 21 (audio chooser), 900 (video preview) and 899
     * (crop) are matched on the parameter. Any other code falls through to the switch on the
     * requestCode field, which holds the pending action.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {

            if (requestCode == 21) {
                // Waits 500 ms on a Handler before reading the Uri. The copy and the upload start
                // then run on that Handler's thread.
                Handler Handler = new Handler();
                Handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        Uri mUri = data.getData();

                        //GET NAME AND SIZE OF THE FILE
                        if (mUri != null) {


                            try {

                                File f = null;
                                try (Cursor returnCursor =
                                             ApplicationContext.getInstance().getContentResolver().query(mUri, null, null, null, null, null)) {
                                    // Nothing is copied or uploaded unless the query returns at
                                    // least one row.
                                    if (returnCursor != null && returnCursor.moveToFirst()) {

                                        int index = returnCursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                                        String name = returnCursor.getString(index);
                                        int sizeIndex = returnCursor.getColumnIndex(OpenableColumns.SIZE);
                                        String size = null;
                                        if (!returnCursor.isNull(sizeIndex))
                                            size = returnCursor.getString(sizeIndex);

                                        long timeStamp = System.currentTimeMillis();
                                        String title = timeStamp + "";
                                        // Copies the picked track into a new .mp3 under
                                        // MediaActivity.folderPath, then uploads the copy as type
                                        // 2 with the duration read from the original Uri as
                                        // caption.
                                        f = Methods.createMediaFile(MediaActivity.folderPath, ".mp3");

                                        try (InputStream is = ApplicationContext.getInstance().getContentResolver().openInputStream(mUri);
                                             FileOutputStream fos = new FileOutputStream(f)) {

                                            Methods.copyStream(is, fos);
                                        }

                                        uploadPost(f.getPath(), 2, MyMediaPlayer.getDurationMediaPlayer(mUri));

                                    }
                                }


                            } catch (Exception error) {
                                Log.e("crop", "Error while creating temp file", error);
                            }

                        }
                    }

                }, 500);
            } else if (requestCode == 900) {

                // Result from PreviewVideoActivity. mediaType was set to 3 before the preview
                // opened, so submitPost sends the file through the video conversion. A missing
                // caption becomes "".
                if (data != null) {
                    Bundle extras = data.getExtras();
                    if (extras != null) {

                        String desc = extras.getString("image_caption");
                        String file_path = extras.getString("image_file_path");

                        if (desc == null)
                            desc = "";

                        if (file_path != null) {

                            if (!TextUtils.isEmpty(desc)) {
                                submitPost(mediaType, desc, new File(file_path));
                            } else {
                                submitPost(mediaType, "", new File(file_path));
                            }
                        }


                    }
                }

            } else if (requestCode == 899) {

                // Result from CropImageActivity. mediaType is 1 here, so the cropped image uploads
                // directly.
                if (data != null) {
                    Bundle extras = data.getExtras();
                    if (extras != null) {

                        String desc = extras.getString("image_caption");
                        String file_path = extras.getString("image_file_path");

                        if (desc == null)
                            desc = "";

                        if (file_path != null) {

                            if (!TextUtils.isEmpty(desc)) {
                                submitPost(mediaType, desc, new File(file_path));
                            } else {
                                submitPost(mediaType, "", new File(file_path));
                            }
                        }


                    }
                }

            } else {

                // The result code's own value is not used in this switch; the field decides which
                // pending action just finished.
                switch (this.requestCode) {

                    case 904:

                        // The camera wrote to outputFile. createNewFile leaves an existing file as
                        // it is and only creates an empty one if the camera wrote nothing.
                        final File file = new File(outputFile.getPath());
                        try {
                            file.createNewFile();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }

                        mediaType = 1;

                        // A decoded and adjusted copy is handed to ImageUtils.storeBitmap before
                        // the file itself is rewritten.
                        Bitmap bitmap = ImageUtils.decodeBitmap(file.getPath());
                        Bitmap img = ImageUtils.adjustBitmap(file.getPath(), bitmap);
                        ImageUtils.storeBitmap(getActivity(), img);

                        Bitmap bmp = BitmapFactory.decodeFile(file.getPath());
                        ByteArrayOutputStream bos = new ByteArrayOutputStream();
                        img = ImageUtils.adjustBitmap(file.getPath(), bmp);
                        // Re-encodes as JPEG at quality 40 on the 0 to 100 scale and overwrites
                        // the captured file, so the crop screen and the upload receive this
                        // smaller version.
                        img.compress(Bitmap.CompressFormat.JPEG, 40, bos);
                        byte[] bitmapData = bos.toByteArray();

                        try (FileOutputStream fos = new FileOutputStream(file)) {
                            fos.write(bitmapData);
                            fos.flush();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }

                        Intent cropIntent = new Intent(getActivity(), CropImageActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("image_file_path", file.getPath());
                        cropIntent.putExtras(bundle);
                        // The crop screen returns with code 899, handled above with mediaType 1.
                        startActivityForResult(cropIntent, 899);
                        break;

                    case 902:

                        mediaType = 1;
                        // Resolves the gallery Uri to a file path, because CropImageActivity is
                        // given a path, not a Uri.
                        String imagePath = ImageUtils2.getRealPathFromUri(getActivity(), data.getData());

                        Intent imagePickerIntent = new Intent(getActivity(), CropImageActivity.class);
                        Bundle imageBundle = new Bundle();
                        imageBundle.putString("image_file_path", imagePath);
                        imagePickerIntent.putExtras(imageBundle);
                        startActivityForResult(imagePickerIntent, 899);
                        break;

                    case 903:

                        // Both the picked (903) and the captured (905) video go to
                        // PreviewVideoActivity, which returns with code 900.
                        mediaType = 3;
                        String videoPath = ImageUtils2.getRealPathFromUri(getActivity(), data.getData());
                        Intent videoPickerIntent = new Intent(getActivity(), PreviewVideoActivity.class);
                        Bundle videoBundle = new Bundle();
                        videoBundle.putString("image_file_path", videoPath);
                        videoPickerIntent.putExtras(videoBundle);
                        startActivityForResult(videoPickerIntent, 900);
                        break;

                    case 905:

                        mediaType = 3;
                        String capVideoPath = ImageUtils2.getRealPathFromUri(getActivity(), data.getData());
                        Intent capVideoPickerIntent = new Intent(getActivity(), PreviewVideoActivity.class);
                        Bundle capVideoBundle = new Bundle();
                        capVideoBundle.putString("image_file_path", capVideoPath);
                        capVideoPickerIntent.putExtras(capVideoBundle);
                        startActivityForResult(capVideoPickerIntent, 900);
                        break;
                }
            }
        }
    }
    /**
     * onPreExecute shows the progress dialog on the main thread, doInBackground re-encodes the
     * video off it, and onPostExecute starts the upload back on the main thread. submitPost
     * creates this task only for type 3 posts.
     */
    class VideoConvertTask extends AsyncTask<Void, Void, Boolean> {

        private final File file;
        private final String dstPath;
        private final int type;
        private final String desc;

        public VideoConvertTask(File source, String destination, int type, String desc) {
            this.file = source;
            this.dstPath = destination;
            this.type = type;
            this.desc = desc;

        }

        @Override
        protected Boolean doInBackground(Void... params) {
            // The result is passed to onPostExecute, which uploads dstPath when conversion
            // succeeded and the source file otherwise.
            return MediaController.getInstance().convertVideo(this.file.getPath(), this.dstPath);
        }

        /**
         * Boolean.TRUE.equals treats a null result as a failure, so in that case the original file
         * is uploaded.
         */
        @SuppressLint("WrongThread")
        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            progressBar.setVisibility(View.GONE);
            uploadPost(Boolean.TRUE.equals(result) ? this.dstPath : this.file.getPath(), this.type, this.desc);
        }

        /**
         * Dismisses any dialog still showing and creates a new horizontal 0 to 100 dialog. The
         * upload handler later updates and closes that same dialog. Cancelling the dialog cancels
         * the upload client's requests.
         */
        @Override
        protected void onPreExecute() {

            try {

                // Always true for this task, because only type 3 posts reach it.
                if (type != 0) {
                    if (progressDialog != null && progressDialog.isShowing()) progressDialog.dismiss();

                    progressDialog = new ProgressDialog(getActivity(), R.style.Theme_MyDialog);
                    progressDialog.setMessage(getString(R.string.preparing));
                    progressDialog.setIndeterminate(false);
                    progressDialog.setMax(100);
                    progressDialog.setCanceledOnTouchOutside(false);
                    progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                    progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface arg0) {
                            if (uploadClient != null)
                                uploadClient.cancelAllRequests(true);
                        }
                    });
                    progressDialog.setCancelable(true);
                    if (!progressDialog.isShowing()) {
                        progressDialog.show();
                    }

                }

            } catch (Exception ex) {
                ex.printStackTrace();
            }

            super.onPreExecute();
        }


    }
    /**
     * Both buttons ask a logged-out user to log in first.
     */
    @Override
    public void onClick(View view) {

        switch (view.getId()) {

            case R.id.attach_btn:

                if (UserInfo.isUserLoggedin((getActivity())))
                    showAttachDialog();
                else
                    AppUtils.showLoginSheet(getActivity());

                break;

            case R.id.send_btn:

                if (!UserInfo.isUserLoggedin(getActivity())) {
                    AppUtils.showLoginSheet(getActivity());
                    return;
                }

                // The trimmed text is checked, but the untrimmed text is posted. For example, "
                // hi " passes because "hi" is not empty, and "  hi " is sent as it is.
                if (!TextUtils.isEmpty(inputField.getText().toString().trim())) {
                    mediaType = 0;
                    submitPost(0, inputField.getText().toString(), null);
                }

                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The wall callback is registered in onViewCreated and removed in onDestroyView.
        super.onCreate(savedInstanceState);
        // Missing keys keep the values newInstance already set on the fields.
        Bundle args = getArguments();
        if (args != null) {
            wallType = args.getInt("wallType", wallType);
            userGuid = args.getString("userGuid", userGuid);
        }
        ((MainActivity) getActivity()).setToolbarTitle(getString(R.string.TAG_WALL));
    }

    /**
     * Binds the views and routes send and attach clicks to onClick. Pull-to-refresh reloads the
     * first page and load-more fetches the page after the last post shown. The composer is hidden
     * for any wall type other than 1.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View fragmentView = withLoadingView(inflater, R.layout.fragment_wall, R.color.dark_background);
        rootLayout = fragmentView.findViewById(R.id.root);
        progressBar = fragmentView.findViewById(R.id.mprogress);
        recyclerView = fragmentView.findViewById(R.id.recycler_view);
        inputField = fragmentView.findViewById(R.id.text_input);
        sendButton = fragmentView.findViewById(R.id.send_btn);
        attachButton = fragmentView.findViewById(R.id.attach_btn);
        chatSendLayout = fragmentView.findViewById(R.id.chat_send_layout);

        sendButton.setOnClickListener(this);
        attachButton.setOnClickListener(this);

        // Both pull-to-refresh and load-more start enabled; an empty page returned by the server
        // later switches load-more off.
        recyclerView.setPullRefreshEnabled(true);
        recyclerView.setLoadingMoreEnabled(true);
        recyclerView.setLoadingMoreProgressStyle(4);

        recyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {

                // Re-enabling load-more undoes any earlier empty-page shutoff.
                lastPostGuid = "0";
                recyclerView.setLoadingMoreEnabled(true);

                try {
                    loadWallPosts(lastPostGuid);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onLoadMore() {
                try {
                    // The cursor becomes the guid of the last post currently in the list, which
                    // the server uses to find the next page.
                    lastPostGuid = posts.get(posts.size() - 1).getPostGuid();
                    loadWallPosts(lastPostGuid);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

        // Only wall type 1 shows the text input, send, attach and record controls.
        if (wallType != 1)
            chatSendLayout.setVisibility(View.GONE);

        return fragmentView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Passing true lets requests already running be interrupted; only the list client is
        // cancelled here, not uploadClient.
        AsyncHttpClient httpClient = this.httpClient;
        if (httpClient != null)
            httpClient.cancelAllRequests(true);

        ((MainActivity) getActivity()).unregisterWallCallback(this);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        setPlayer();
    }

    /**
     * Code 2 (storage) resumes the pending action stored in the field once access is granted, and
     * shows a toast if it is denied. Code 4 (camera) resumes image capture without checking
     * grantResults, and captureImage then checks all needed permissions again through Dexter.
     */
    @Override
    public void onRequestPermissionsResult(final int requestCode, String[] permissions,
                                           int[] grantResults) {

        if (requestCode == 2) {

            if (grantResults.length > 0 &&
                    grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                // The field was set before the permission request, so the same action is repeated
                // now that access is granted.
                switch (this.requestCode) {

                    case 901:
                        pickAudioWithPermission();
                        break;

                    case 902:
                        openImagePicker();
                        break;

                    case 903:
                        openVideoPicker();
                        break;

                    case 904:
                        captureImage();
                        break;

                }


            } else

                // permission denied
                Toast.makeText(getActivity(), getString(R.string.WRITE_EXTERNAL_STORAGE_DENIED), Toast.LENGTH_SHORT)
                        .show();
        } else if (requestCode == 4) {

            if (this.requestCode == 904)
                captureImage();

        }

    }

    /**
     * Re-shows the host activity's action bar each time the fragment resumes.
     */
    @Override
    public void onResume() {
        super.onResume();

        MainActivity mainActivity = (MainActivity) getActivity();
        mainActivity.getSupportActionBar().show();
    }

    /**
     * Registers the wall callback and then sets up the recorder views, which need the view created
     * here. onDestroyView removes the callback.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        ((MainActivity) getActivity()).registerWallCallback(this);
        initRecordViews();
    }

    @Override
    public String setActionBarTitle(ActionBarOptions options) {
        super.setActionBarTitle(options);
        return (getString(R.string.TAG_WALL));
    }

    @Override
    public boolean showActionBar(ActionBarOptions options) {
        super.showActionBar(options);
        return true;
    }

    /**
     * Same reload as onTabSelected, including the skip for wall type 3.
     */
    @Override
    public void onPageScrolled() {

        if (wallType == 3)
            return;

        lastPostGuid = "0";
        recyclerView.setLoadingMoreEnabled(true);
        try {
            loadWallPosts(lastPostGuid);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Non-null only between startRecording and stopRecording; discardRecording and toggleRecording
     * check it before stopping.
     */
    private MediaRecorder mediaRecorder = null;
    public File outputFile;
    /**
     * Set when recording actually starts, after prepare and start succeed.
     */
    private long recordStartMillis = 0;
    /**
     * When true, recording uses 44100 Hz and 192000 bps; when false, the device defaults are used.
     */
    boolean highQuality = false;

    /**
     * Creates a new file ending in .mp3 under the app-name/ChatMedia/SoundRecorder folder, but
     * records AAC audio in one channel inside an MPEG-4 container. If the file cannot be created,
     * outputFile is null and no recorder is made.
     */
    public void startRecording() {

        try {
            outputFile = Methods.createMediaFile(ApplicationContext.getInstance().getString(R.string.app_name) + "/ChatMedia/SoundRecorder/", ".mp3");

        } catch (IOException e) {
            e.printStackTrace();
            outputFile = null;
            return;
        }

        if (!outputFile.exists()) {
            outputFile.mkdir();
        }

        // MediaRecorder needs this order: source, then output format, then output file and
        // encoder, then prepare. Setting the encoder before the format throws.
        mediaRecorder = new MediaRecorder();
        mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        mediaRecorder.setOutputFile(outputFile.getPath());
        mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
        mediaRecorder.setAudioChannels(1);
        if (highQuality) {
            mediaRecorder.setAudioSamplingRate(44100);
            mediaRecorder.setAudioEncodingBitRate(192000);
        }

        try {
            // If prepare fails, only a log line is written and mediaRecorder stays set but not
            // started. stopRecording's stop then throws, and its catch releases the recorder.
            mediaRecorder.prepare();
            mediaRecorder.start();
            recordStartMillis = System.currentTimeMillis();

        } catch (IOException e) {
            Log.e("record", "prepare() failed");
        }
    }

    /**
     * Returns at once when no recorder exists, so repeated calls are harmless.
     */
    public void stopRecording() {

        if (mediaRecorder == null)
            return;

        // stop throws a RuntimeException when no usable audio was captured, for example right
        // after start or when start never ran. The catch still releases the recorder.
        try {
            mediaRecorder.stop();
            mediaRecorder.release();
        } catch (RuntimeException stopException) {
            //handle cleanup here
            mediaRecorder.release();
            mediaRecorder = null;
            System.gc();
        }

        System.currentTimeMillis();

        // Clearing the field makes later stop calls no-ops and lets the next recording build a new
        // recorder.
        mediaRecorder = null;
    }


}
