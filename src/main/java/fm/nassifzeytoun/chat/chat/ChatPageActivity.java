/*
 * Shows one chat with a single contact. It reads the contact's JID and flags from the launching
 * intent and streams that contact's stored messages from ChatContract through a CursorLoader into
 * a ChatAdapter with sticky headers. Outgoing text, recorded audio, media, documents and locations
 * are handed to the ChatManager singleton. A receiver registered in onResume and removed in
 * onPause tracks the XMPP connection; on connect it flushes pending chats and marks the
 * conversation read. Mute and block go through HTTP posts whose success callbacks flip local
 * flags, and ChatManager.OPEN_JID holds this contact while the screen is open.
 */
package fm.nassifzeytoun.chat.chat;

import android.Manifest;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.gson.reflect.TypeToken;

import fm.nassifzeytoun.ApplicationContext;
import fm.nassifzeytoun.R;
import fm.nassifzeytoun.chat.Methods;
import fm.nassifzeytoun.chat.chat.sticky.StickyHeaderHandler;
import fm.nassifzeytoun.chat.chat.sticky.StickyLayoutManager;
import fm.nassifzeytoun.chat.media.MediaActivity;
import fm.nassifzeytoun.chat.media.SnackS;
import fm.nassifzeytoun.chat.models.XmppMessage;
import fm.nassifzeytoun.chat.provider.ChatContract;
import fm.nassifzeytoun.chat.recorderSlide.OnBasketAnimationEnd;
import fm.nassifzeytoun.chat.recorderSlide.OnRecordClickListener;
import fm.nassifzeytoun.chat.recorderSlide.OnRecordListener;
import fm.nassifzeytoun.chat.recorderSlide.RecordButton;
import fm.nassifzeytoun.chat.recorderSlide.RecordView;
import fm.nassifzeytoun.chat.xmpp.XMPP;
import fm.nassifzeytoun.chat.xmpp.XmppService;
import fm.nassifzeytoun.datalayer.Server.ModelProvider.RequestDataProvider;
import fm.nassifzeytoun.datalayer.Server.MyHttpClient;
import fm.nassifzeytoun.datalayer.Server.RequestModel;
import fm.nassifzeytoun.datalayer.Server.ServerResponse;
import fm.nassifzeytoun.datalayer.Server.ServerResponseHandler;
import fm.nassifzeytoun.dialogs.ConfirmDialog;
import fm.nassifzeytoun.ui.MainActivity;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.util.concurrent.TimeUnit;

import net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEvent;
import net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEventListener;

import org.json.JSONException;

import static java.util.concurrent.TimeUnit.MILLISECONDS;

/**
 * Extends MediaActivity, which supplies mediaFileTemp and the pickers this class calls from its
 * popups (chooseAudio, takePicture, TakeVideo, chooseFromLibrary, chooseDocuments, getLocation,
 * retrieveContact). Its on...Created callbacks forward each result to ChatManager. As
 * LoaderCallbacks it receives the cursor for loader id 1.
 */
public class ChatPageActivity extends MediaActivity implements LoaderManager.LoaderCallbacks<Cursor> {
    /**
     * Intent extra holding a notification id as a decimal string;
     * removeNotificationRelatedToThisChat parses it with Integer.parseInt.
     */
    public final static String FRIEND_ID = "FRIEND_ID";
    /**
     * Required intent extra with the contact's JID; initDataFromBundle lowercases it before any
     * other use.
     */
    public final static String USER_JID = "USER_JID";
    public final static String BUNDLE_IS_MUTED = "isMuted";
    /**
     * Same value as the literal id 1 that initDataFromDatabase, onCreateLoader, onLoadFinished and
     * onLoaderReset use.
     */
    public final static int LOADER_TYPE_CHAT = 1;
    public final static String ACTION_XMPP_MESSAGE = "xmpp_message";
    public final static String ACTION_ALREADY_LOGGED_IN = "alreadyLoggedIn";
    /**
     * The connected and disconnected actions are the only ones that change state in
     * mIntentReceiver, by toggling xmppConnected.
     */
    public final static String ACTION_XMPP_CONNECTED = "xmpp_connected";
    public final static String ACTION_XMPP_DISCONNECTED = "xmpp_disconnected";
    @BindView(R.id.send_btn)
    ImageView sendBtn;
    @BindView(R.id.attach_btn)
    ImageView attachBtn;
    @BindView(R.id.chats_recyclerview)
    RecyclerView chatsRecyclerview;
    @BindView(R.id.text_input)
    AppCompatEditText textInput;
    @BindView(R.id.main_chat_page)
    RelativeLayout mParentLayout;

    /**
     * Overwritten in initDataFromBundle with the lowercased USER_JID extra. It is then the
     * loader's selection argument, the recipient of every ChatManager send and the value written
     * to OPEN_JID.
     */
    public String user = "user-00000000-0000-0000-0000-000000000000";
    String myJid;
    /**
     * Both mirror the server state. isMuted flips only after a successful mute request, and
     * isBlocked is flipped by updateIcon after a successful block.
     */
    boolean isMuted, isBlocked = false;
    /**
     * Set when the input is touched while the last message is visible. The keyboard listener
     * consumes it to scroll to the end once the keyboard opens.
     */
    boolean scrollToBottom = false;
    /**
     * Built when the activity is constructed on the main thread, so anything posted to it runs on
     * the main looper.
     */
    Handler uiHandler = new Handler();
    String messageToSend;
    /**
     * Written by the receiver and by checkConnection. Nothing in this class reads it to decide
     * whether to send.
     */
    boolean xmppConnected = false;
    /**
     * Server-side user id from the "userId" extra, distinct from the JID. Only the mute and block
     * HTTP requests use it.
     */
    String friendUserId;
    ChatAdapter chatAdapter;
    /**
     * Kept current by the layout listener in checkKeyboardIsOpen. The attach button uses it to
     * choose between the keyboard-sized popup and the bottom popup.
     */
    boolean mIsKeyBoardVisible;
    RecordButton recordButton;
    RecordView recordView;
    private MenuItem miMute;
    private MenuItem block;
    MyHttpClient myHttpClient;
    /**
     * True while either attachment popup is showing. onBackPressed and the layout listener in
     * initlayoutAboveKeyboard check it before dismissing.
     */
    boolean mIsPopupVisible;
    /**
     * Scroll view inside the keyboard popup. It is reassigned each time showPopUpKeyboard inflates
     * a new popup, then resized by setSizeForSoftKeyboard.
     */
    ScrollView mScrollView;
    /**
     * The bottom attachment popup created by showPopup. onBackPressed dismisses it together with
     * mPopupWindow.
     */
    PopupWindow popup;

    /**
     * Each broadcast's work is posted to uiHandler, so it runs on the main looper after onReceive
     * has returned. The filter built in onResume admits only the four ACTION_ constants, so
     * getAction matches one of the cases.
     */
    private BroadcastReceiver mIntentReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            uiHandler.post(new Runnable() {
                @Override
                public void run() {

                    switch (intent.getAction()) {
                        case ACTION_ALREADY_LOGGED_IN:

                            break;
                        case ACTION_XMPP_CONNECTED:
                            xmppConnected = true;
                            // On reconnect a contact that is not blocked is unblocked in XMPP
                            // first, then queued messages go out, and only then is the chat
                            // marked read.
                            if (!isBlocked)
                                XmppService.unBlockUser(user);
                            ChatManager.getInstance().sendPendingChats(user);
                            ChatContract.setAllMessageRead(ChatPageActivity.this, user);

                            break;
                        case ACTION_XMPP_DISCONNECTED:
                            // A disconnect only clears the flag; nothing is cancelled or queued
                            // here.
                            xmppConnected = false;
                            break;
                        case ACTION_XMPP_MESSAGE:

                            break;
                    }
                }
            });
        }
    };
    /**
     * Fragment tag under which the block confirmation dialog is shown.
     */
    private static final String DIALOG_BLOCK = "DialogBlock";



    /**
     * Builds the block request for friendUserId through RequestDataProvider and posts it as JSON.
     * The response is parsed as ServerResponse<Boolean>. Connectivity, data and server errors only
     * show a toast, and onFinish always hides the loading state. Any non-null Boolean, false
     * included, takes the success path. That path toggles the menu icon, blocks the JID in XMPP,
     * hides the keyboard, sets RESULT_OK, clears OPEN_JID and closes the screen.
     */
    private void blockFriend() throws JSONException, UnsupportedEncodingException {
        showLoading();
        myHttpClient = new MyHttpClient();
        RequestDataProvider requestDataProvider = new RequestDataProvider(this);
        RequestModel requestModel = requestDataProvider.blockFriend(friendUserId);
        // The anonymous TypeToken subclass keeps the full generic type ServerResponse<Boolean> at
        // runtime, which erasure would otherwise reduce to a raw ServerResponse for the handler's
        // parser.
        Type jsonType = new TypeToken<ServerResponse<Boolean>>() {
        }.getType();

        myHttpClient.post(this, requestModel.getUrl(), requestModel.getEntity(),
                "application/json", new ServerResponseHandler<Boolean>(jsonType) {

                    @Override
                    public void onConnectivityError(String message) {
                        Toast.makeText(ChatPageActivity.this, message, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onDataError(String message) {
                        setError(message);
                    }

                    @Override
                    public void onFinish() {
                        // The superclass onFinish runs before the loading state is hidden.
                        super.onFinish();
                        dismissLoading();
                    }

                    @Override
                    public void onServerFailure(String message) {
                        setError(message);
                    }

                    @Override
                    public void onStart() {
                        super.onStart();
                    }

                    @Override
                    public void onServerSuccess(Boolean response, String message) {
                        // The server message is shown as a toast through setError even on success.
                        if (response != null) {
                            setError(message);
                            // updateIcon flips isBlocked to true before the XMPP block call.
                            updateIcon();
                            XmppService.blockUser(user);
                            InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                            im.hideSoftInputFromWindow(textInput.getWindowToken(), InputMethodManager.RESULT_UNCHANGED_SHOWN);
                            // Tells a caller that started this screen for a result that the
                            // contact is now blocked. finish then delivers it.
                            setResult(RESULT_OK);
                            ChatManager.OPEN_JID = "";
                            ChatPageActivity.this.finish();
                        }
                    }

                });

    }

    /**
     * Registers a layout listener that runs on every layout pass. It treats the keyboard as open
     * when the part of the root view below the visible frame is taller than 15% of the root
     * height. Example: with a root of 2000 px and a visible bottom of 1200, the difference is 800,
     * which is above 300, so the keyboard counts as open. A bottom of 1900 gives 100, so it counts
     * as closed.
     */
    private void checkKeyboardIsOpen(View contentView) {
        mParentLayout.getViewTreeObserver().addOnGlobalLayoutListener(() -> {
            Rect r = new Rect();
            contentView.getWindowVisibleDisplayFrame(r);
            int heightDiff = contentView.getRootView().getHeight() - r.bottom;
            if (heightDiff > 0.15 * contentView.getRootView().getHeight()) {
                mIsKeyBoardVisible = true;
            } else {
                mIsKeyBoardVisible = false;
            }
        });
    }

    /**
     * Screen height for setSizeForSoftKeyboard. On API 17 and later it uses the default display's
     * heightPixels; on older devices it falls back to the root view's height.
     */
    private int getUsableScreenHeight() {
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            DisplayMetrics metrics = new DisplayMetrics();
            WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
            windowManager.getDefaultDisplay().getMetrics(metrics);

            return metrics.heightPixels;

        } else {
            return mParentLayout.getRootView().getHeight();
        }
    }

    /**
     * ChatManager can check OPEN_JID to tell which chat is on screen. Back, up and a successful
     * block reset it to an empty string.
     */
    private void informXmppWichChatOpened() {
        ChatManager.getInstance();
        ChatManager.OPEN_JID = this.user;
    }

    /**
     * Copies the intent extras into fields. A missing JID ends the activity before the later
     * reads.
     */
    private void initDataFromBundle() {
        isMuted = getIntent().getBooleanExtra(BUNDLE_IS_MUTED, false);
        user = getIntent().getStringExtra(USER_JID);
        // The return comes before toLowerCase, so a null JID is never dereferenced here and user
        // stays null.
        if (user == null) {
            finish(); // go back if all am data empty
            return;
        }
        // From here on the loader selection, every ChatManager send and OPEN_JID all receive the
        // lowercased form.
        user = user.toLowerCase();
        // Same extra key that onCreateOptionsMenu reads again to pick the initial block icon.
        isBlocked = getIntent().getBooleanExtra("isBlocked", false);
        friendUserId = getIntent().getStringExtra("userId");


    }

    /**
     * Posting from onCreate on the main thread delays the loader start until after onCreate and
     * the calls queued before it have finished.
     */
    private void initDataFromDatabase() {
        new Handler().post(() -> {
            initLoader(1, null, this, getSupportLoaderManager());
        });
    }

    /**
     * If a loader with this id exists but has been reset, it is restarted with new args. Otherwise
     * initLoader creates a new one, or reuses an existing loader and hands its last result to the
     * callback.
     */
    public static <T> void initLoader(int id, Bundle args,
                                      LoaderManager.LoaderCallbacks<T> callback, LoaderManager lm) {
        Loader<Cursor> loader = lm.getLoader(id);
        // A reset loader has dropped its data. restartLoader builds a fresh one, whereas
        // initLoader would reuse the reset instance.
        if (loader != null && loader.isReset()) {
            lm.restartLoader(id, args, callback);
        } else {
            lm.initLoader(id, args, callback);
        }
    }

    /**
     * Wires the input so that the send button and the record button swap places. It then
     * configures the record view and maps its gestures to start, finish and cancel calls on the
     * recorder.
     */
    private void initRecordButton() {
        recordButton = findViewById(R.id.record_button);
        recordView =

                findViewById(R.id.record_view);
        recordView.setActivity(this);

        textInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Any character shows the send button, whitespace included, although onViewClicked
                // trims and ignores blank text. An empty field shows the record button instead.
                if (s.length() > 0) {
                    recordButton.setVisibility(View.INVISIBLE);
                    sendBtn.setVisibility(View.VISIBLE);
                } else {
                    recordButton.setVisibility(View.VISIBLE);
                    sendBtn.setVisibility(View.INVISIBLE);
                }
            }
        });


        // Links the view to the button; all the recording callbacks below are set on the view, not
        // the button.
        recordButton.setRecordView(recordView);

        recordButton.setOnRecordClickListener(new OnRecordClickListener()

        {
            @Override
            public void onClick(View v) {
                Log.d("RecordButton", "RECORD BUTTON CLICKED");
            }
        });

        recordView.setCancelBounds(130);
        recordView.setSmallMicColor(Color.parseColor("#c2185b"));
        recordView.setLessThanSecondAllowed(false);
        recordView.setSlideToCancelText("Slide To Cancel");
        recordView.setCustomSounds(R.raw.record_start, R.raw.record_finished, 0);

        // Press hides the attach button, and start begins recording. Finish stops the recorder and
        // sends the file after a delay. Cancel and a too-short recording stop it and delete the
        // file. The attach button comes back on finish, on a short recording, or when the basket
        // animation ends.
        recordView.setOnRecordListener(new OnRecordListener()

        {
            @Override
            public void onStart() {
                Log.d("RecordView", "onStart");
                onRecord(true);
            }

            @Override
            public void onCancel() {
                cancelRecord();
                Log.d("RecordView", "onCancel");
            }

            @Override
            public void onFinish(long recordTime) {
                attachBtn.setVisibility(View.VISIBLE);
                //Stop Recording..
                String time = getHumanTimeText(recordTime);
                onRecord(false);
                Log.d("RecordView", "onFinish");

                Log.d("RecordTime", time);
            }

            @Override
            public void onLessThanSecond() {
                attachBtn.setVisibility(View.VISIBLE);
                cancelRecord();
                Log.d("RecordView", "onLessThanSecond");
            }

            @Override
            public void onpressed() {
                attachBtn.setVisibility(View.INVISIBLE);
            }

            // On API 23 and later a rationale snackbar appears when the system reports one is due,
            // then RECORD_AUDIO is requested with request code 19. Earlier versions do nothing
            // here.
            @Override
            public void onPermissionNeeded() {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {


                    if (shouldShowRequestPermissionRationale(Manifest.permission.RECORD_AUDIO)) {
                        SnackS.snackInfoLarge(ChatPageActivity.this, getResources().getString(R.string.permission_record_audio));
                    }
                    requestPermissions(new String[]{Manifest.permission.RECORD_AUDIO},
                            19);
                }
            }


        });

        recordView.setOnBasketAnimationEndListener(new OnBasketAnimationEnd() {
            @Override
            public void onAnimationEnd() {
                attachBtn.setVisibility(View.VISIBLE);
                Log.d("RecordView", "Basket Animation Finished");
            }
        });
    }

    /**
     * Switches the window's soft input mode to always visible. It is called when the keyboard
     * reopens over the keyboard popup.
     */
    private void keepKeyboard() {
        getWindow().setSoftInputMode
                (WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);

    }

    /**
     * Runs once from onCreate whether or not XMPP is connected. It flushes this contact's queued
     * messages, marks its rows read in the database, marks the chat viewed in ChatManager, and
     * checks its media uploads.
     */
    private void manageAllChat() {
        ChatManager.getInstance().sendPendingChats(this.user);
        ChatContract.setAllMessageRead(this, this.user);
        ChatManager.getInstance().setAllChatAsViewed(this.user);
        ChatManager.getInstance().checkIfAllMediaAreUploaded(this.user);
    }

    /**
     * Starting records and keeps the screen on. Stopping clears the keep-screen-on flag at once,
     * while the stop and the send run 500 ms later. If startRecording could not create the file,
     * mediaFileTemp is null, so the exception thrown while sending is caught and logged and
     * nothing is sent.
     */
    private void onRecord(boolean start) {
        if (start) {

            startRecording();
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        } else {
            // stopRecording runs inside this delayed task, so mElapsedMillis covers the delay too.
            // Example: a release 3000 ms after start records about 3500 ms.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {

                    if (mRecorder != null) {
                        stopRecording();
                    }
                    try {
                        ChatManager.getInstance()
                                .sendRecordAudio(mediaFileTemp.getPath(), mediaFileTemp.length(), user,
                                        mElapsedMillis);
                    } catch (Exception e) {
                        Log.e("record", "exception", e);
                    }
                }
            }, 500);


            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }


    /**
     * The notification id comes from the FRIEND_ID extra. Without that extra nothing is cancelled,
     * and a non-numeric value makes Integer.parseInt throw NumberFormatException.
     */
    private void removeNotificationRelatedToThisChat() {
        if (getIntent().getStringExtra(FRIEND_ID) != null) {
            NotificationManager notificationManager =
                    (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.cancel(Integer.parseInt(getIntent().getStringExtra(FRIEND_ID)));
        }
    }

    /**
     * All error paths of both HTTP requests end here, as a long toast.
     */
    private void setError(String message) {
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    }

    /**
     * Asks the server for the opposite of the current state. For example, with isMuted false it
     * sends true. A non-null Boolean response flips isMuted locally and refreshes the menu icon,
     * and errors only show a toast.
     */
    private void setMuteStatus() throws JSONException, UnsupportedEncodingException {
        showLoading();
        myHttpClient = new MyHttpClient();
        RequestDataProvider requestDataProvider = new RequestDataProvider(this);
        RequestModel requestModel =
                requestDataProvider.setMutChatUserStatus(friendUserId, !isMuted);
        Type jsonType = new TypeToken<ServerResponse<Boolean>>() {
        }.getType();

        myHttpClient.post(this, requestModel.getUrl(), requestModel.getEntity(),
                "application/json", new ServerResponseHandler<Boolean>(jsonType) {

                    @Override
                    public void onConnectivityError(String message) {
                        Toast.makeText(ChatPageActivity.this, message, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onDataError(String message) {
                        setError(message);
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        dismissLoading();
                    }

                    @Override
                    public void onServerFailure(String message) {
                        setError(message);
                    }

                    @Override
                    public void onStart() {
                        super.onStart();
                    }

                    @Override
                    public void onServerSuccess(Boolean response, String message) {
                        if (response != null) {
                            Toast.makeText(ChatPageActivity.this, message, Toast.LENGTH_SHORT).show();
                            isMuted = !isMuted;
                            updateMuteStatus();
                        }
                    }

                });

    }

    /**
     * Flips isBlocked first, then picks the icon. A blocked contact gets ic_unblock_purple and the
     * Block string, and an unblocked one gets ic_block_purple and the Unblock string. This is the
     * same mapping onCreateOptionsMenu uses.
     */
    private void updateIcon() {
        isBlocked = !isBlocked;
        if (isBlocked && block != null) {
            block.setIcon(R.drawable.ic_unblock_purple);
            block.setTitle(getString(R.string.Block));
        } else {
            block.setIcon(R.drawable.ic_block_purple);
            block.setTitle(getString(R.string.Unblock));
        }
    }

    /**
     * Before the menu exists miMute is null and nothing changes. onCreateOptionsMenu calls this
     * again so the icon matches isMuted once the item is available.
     */
    private void updateMuteStatus() {

        if (miMute != null) {
            if (isMuted) {
                miMute.setIcon(R.drawable.ic_muted);
            } else {
                miMute.setIcon(R.drawable.ic_not_muted);
            }
        }
    }

    /**
     * Stops any running recorder, then deletes the temporary file if there is one. Both checks
     * allow a call when no recording was ever started.
     */
    public void cancelRecord() {
        if (mRecorder != null) {
            stopRecording();
        }
        if (mediaFileTemp != null && mediaFileTemp.exists()) {
            mediaFileTemp.delete();
        }
    }

    /**
     * Posted to the main looper. If the service is not bound, MainActivity is asked to connect. If
     * the service and the XMPP object both exist, a disconnected session is reconnected, with
     * exceptions printed, and a connected one only sets xmppConnected. If either is null, nothing
     * happens.
     */
    void checkConnection() {
        new Handler().post(() -> {
            if (!ApplicationContext.xmppBound) {
                MainActivity.connectXmpp();
            } else {
                if (ApplicationContext.xmppService != null) {
                    if (XmppService.xmpp != null) {
                        if (!XmppService.xmpp.isConnected()) {
                            try {
                                XmppService.xmpp.connect("onCreate");
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            xmppConnected = true;
                        }
                    }
                }
            }
        });
    }

    /**
     * Called only from the first non-empty load, so an empty chat never gets these listeners. A
     * touch while the last message is visible arms scrollToBottom, and the next keyboard opening
     * scrolls to the newest message.
     */
    void createKeyboardListener() {
        textInput.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if ((((LinearLayoutManager) chatsRecyclerview
                        .getLayoutManager()).findLastVisibleItemPosition() == (
                        (ChatAdapter) chatsRecyclerview
                                .getAdapter()).getItemCount() - 1)) {
                    scrollToBottom = true;

                }
                // Returning false lets the EditText handle the touch as usual, for focus and
                // cursor placement.
                return false;
            }
        });
        KeyboardVisibilityEvent.setEventListener(this, new KeyboardVisibilityEventListener() {
            @Override
            public void onVisibilityChanged(boolean isOpen) {


                // Only an opening keyboard consumes the flag; a closing one leaves it armed.
                if (isOpen && scrollToBottom) {
                    chatsRecyclerview.scrollToPosition((chatsRecyclerview.getAdapter().getItemCount() - 1));
                    scrollToBottom = false;


                }

            }
        });

    }

    /**
     * The adapter must already be attached because the sticky layout manager is built from
     * getAdapter(), cast to StickyHeaderHandler. The manager is kept on the adapter and installed
     * as the RecyclerView's layout manager, and then the scroll listener is added.
     */
    void initDisplay() {
        chatsRecyclerview.setAdapter(chatAdapter = new ChatAdapter(this));
        chatAdapter.stickyLayoutManager = new fm.nassifzeytoun.chat.chat.sticky.StickyLayoutManager(this,
                StickyLayoutManager.VERTICAL, false,
                (StickyHeaderHandler) chatsRecyclerview.getAdapter());
        chatAdapter.stickyLayoutManager.elevateHeaders(true);

        chatsRecyclerview.setLayoutManager(chatAdapter.stickyLayoutManager);

        chatsRecyclerview.setHorizontalScrollBarEnabled(true);
        chatsRecyclerview.setNestedScrollingEnabled(true);
        addScrollListener();
    }

    /**
     * Tracks on scroll whether the last message of the list is visible.
     */
    private void addScrollListener() {
        // API 23 and later use View.OnScrollChangeListener; older versions use RecyclerView's
        // setOnScrollListener. Both compute the same equality after each scroll.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            chatsRecyclerview.setOnScrollChangeListener(new View.OnScrollChangeListener() {
                @Override
                public void onScrollChange(View view, int i, int i1, int i2, int i3) {
                    isScrolledToEnd = ((LinearLayoutManager) chatsRecyclerview
                            .getLayoutManager()).findLastVisibleItemPosition() == ((ChatAdapter) chatsRecyclerview
                            .getAdapter()).getItemCount() - 1;
                }
            });

        } else {
            chatsRecyclerview.setOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    isScrolledToEnd = ((LinearLayoutManager) chatsRecyclerview
                            .getLayoutManager()).findLastVisibleItemPosition() == ((ChatAdapter) chatsRecyclerview
                            .getAdapter()).getItemCount() - 1;
                    super.onScrolled(recyclerView, dx, dy);
                }
            });
        }
    }

    /**
     * The title is the "name" extra wrapped in a font tag and rendered through Html.fromHtml. Up
     * navigation uses the back drawable and is handled in onOptionsItemSelected.
     */
    void initializeToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.back);
        getSupportActionBar()
                .setTitle(Html.fromHtml("<font color='#0243aa'>" + getIntent().getStringExtra("name")
                        + "</font>"));
    }

    /**
     * On every layout pass, the visible frame's height is compared with the root view's height. If
     * more than 90 px is covered while a popup is open, the keyboard has reopened over it, so the
     * window is kept in always-visible input mode and the keyboard popup is dismissed. Example:
     * root 2000, frame top 60, bottom 1200 gives 2000 − 1140 = 860.
     */
    void initlayoutAboveKeyboard() {
        mParentLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect r = new Rect();
                mParentLayout.getWindowVisibleDisplayFrame(r);
                int heightDiff = mParentLayout.getRootView().getHeight() - (r.bottom - r.top);

                if (heightDiff > 90 && mIsPopupVisible) {
                    keepKeyboard();
                    mIsPopupVisible = false;

                    if (mPopupWindow != null) {
                        mPopupWindow.dismiss();
                    }
                }
            }
        });
        // Registers the separate 15% check that keeps mIsKeyBoardVisible current.
        checkKeyboardIsOpen(mParentLayout);
    }

    /**
     * With a popup open, Back only dismisses the popups and the chat stays. Otherwise OPEN_JID is
     * cleared before the default back handling closes the screen.
     */
    @Override
    public void onBackPressed() {
        if (mIsPopupVisible) {
            mIsPopupVisible = false;
            if (mPopupWindow != null) {
                mPopupWindow.dismiss();
            }
            if (popup != null) {
                popup.dismiss();
            }
        } else {
            ChatManager.getInstance();
            ChatManager.OPEN_JID = "";
            super.onBackPressed();
        }

    }

    @Override
    public void clearMedia() {//OVERRITE DONT REMOVE

    }

    /**
     * An audio file picked from storage is sent as is, by URI.
     */
    @Override
    public void onChoosingAudio(Uri data) {
        ChatManager.getInstance().sendAudioFile(data, user);
    }

    @Override
    public void onChoosingVideo(Uri data) {
        // A picked video goes through compression first, whereas onVideoCreated sends a newly
        // recorded one with sendVideo.
        ChatManager.getInstance().compressAndSendVideo(data, this.user);
    }

    /**
     * The order matters. Views are bound before any use, user is read before anything that needs
     * it, and the adapter exists before the loader delivers rows. The loader start is posted, so
     * manageAllChat and the unblock check run before the first cursor arrives.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_page);
        ButterKnife.bind(this);

        // TextUtils.isEmpty also catches an empty JID, which initDataFromBundle's null check lets
        // through. finish only schedules the close, so the setup calls below still run.
        if (TextUtils.isEmpty(getIntent().getStringExtra(USER_JID))) {
            finish();// go back if all am data empty
        }
        initDataFromBundle();
        checkConnection();
        initializeToolbar();
        initDisplay();
        removeNotificationRelatedToThisChat();
        informXmppWichChatOpened();
        initRecordButton();
        initlayoutAboveKeyboard();
        initDataFromDatabase();
        manageAllChat();
        // Unblocks a contact that is not blocked here only if XMPP is already connected.
        // Otherwise the connected broadcast does it.
        if (XMPP.instance != null && XMPP.instance.isConnected() && user != null && !isBlocked) {
            XmppService.unBlockUser(user);
        }

    }

    @Override
    public void onFileCreated(File file) {//OVERRITE DONT REMOVE

    }

    /**
     * For id 1, returns every column of the ChatContract rows whose JID equals the lowercased
     * user, oldest first by creationDate. Any other id gets null.
     */
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        switch (id) {
            case 1:
                String projection[] = new String[]{"*"};
                // The JID is bound through selectionArgs instead of being spliced into the
                // selection string.
                String selection = "JID = ?";
                String order = "creationDate ASC";
                return new CursorLoader(this, ChatContract.Entry.CONTENT_URI, projection, selection,
                        new String[]{user}, order);

        }
        return null;
    }

    /**
     * The initial block icon and title come from the "isBlocked" intent extra, not from the
     * isBlocked field. The two agree until updateIcon flips the field.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_chat, menu);
        block = menu.findItem(R.id.block);
        miMute = menu.findItem(R.id.action_mute);
        if (block != null) {
            if (getIntent().getBooleanExtra("isBlocked", false)) {
                block.setTitle(getString(R.string.Block));
                block.setIcon(R.drawable.ic_unblock_purple);
            } else {
                block.setIcon(R.drawable.ic_block_purple);
                block.setTitle(getString(R.string.Unblock));
            }
        }
        // miMute has just been assigned, so this is the first call that can actually set the mute
        // icon.
        updateMuteStatus();
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * The size sent is mediaFileTemp.length() as a string, not the size of filePath. For a file
     * that does not exist, File.length gives 0.
     */
    @Override
    public void onDocumentCreated(String fileName, String filePath) {
        ChatManager.getInstance()
                .sendDocument(filePath, fileName, user, mediaFileTemp.length() + "");
    }

    @Override
    public void onImageCreated(String fileName, String filePath) {
        ChatManager.getInstance().sendImage(filePath, fileName, user);
    }

    /**
     * Every cursor is swapped in, an empty one included. The first
     * non-empty load attaches the keyboard listener and jumps to the newest message. Later loads
     * scroll only if the user was already at the end.
     */
    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        // A null cursor returns early, leaving the current cursor in the adapter.
        if (cursor == null) {
            return;
        }
        switch (loader.getId()) {
            case 1:
                ((ChatAdapter) chatsRecyclerview.getAdapter()).swapCursor(cursor);
                if (cursor.getCount() != 0) {
                    if (onLoadFinishedFirstTime) {
                        createKeyboardListener();
                        chatsRecyclerview.scrollToPosition((chatsRecyclerview.getAdapter().getItemCount() - 1));
                        onLoadFinishedFirstTime = false;
                    } else {

                        // Scrolls when the last row is still in view, or when the last scroll
                        // ended at the bottom. Example: with 20 rows and row 19 visible, a new
                        // message makes 21 rows. Row 19 is below the new last index 20, but
                        // isScrolledToEnd is still true, so the list jumps to row 20.
                        if ((((LinearLayoutManager) chatsRecyclerview
                                .getLayoutManager()).findLastVisibleItemPosition() >= ((ChatAdapter) chatsRecyclerview
                                .getAdapter()).getItemCount() - 1) || isScrolledToEnd) {
                            chatsRecyclerview.scrollToPosition((chatsRecyclerview.getAdapter().getItemCount() - 1));
                        }

                    }

                }
                // Runs on every load, empty ones included, after the scroll decision.
                chatsRecyclerview.scheduleLayoutAnimation();
                break;
        }
    }

    /**
     * The adapter drops its cursor before the loader closes it.
     */
    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        if (loader.getId() == 1) {
            ((ChatAdapter) chatsRecyclerview.getAdapter()).swapCursor(null);
        }
    }

    /**
     * The scroll uses the current count, because the new message arrives later through the loader.
     * With zero or one row there is no scroll.
     */
    @Override
    public void onLocationCreated(double la, double lo, String address) {
        ChatManager.getInstance().sendLocation(la, lo, address, user);
        if (chatsRecyclerview.getAdapter().getItemCount() > 1) {
            chatsRecyclerview.scrollToPosition((chatsRecyclerview.getAdapter().getItemCount() - 1));
        }
    }

    /**
     * Mute sends the request. Home hides the keyboard, clears OPEN_JID and finishes. Block asks
     * for confirmation first: yes starts blockFriend, and no dismisses the dialog. Every case then
     * falls through to the superclass result.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            case R.id.action_mute:
                try {
                    setMuteStatus();
                } catch (JSONException | UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                break;

            case android.R.id.home:

                InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                im.hideSoftInputFromWindow(textInput.getWindowToken(), InputMethodManager.RESULT_UNCHANGED_SHOWN);
                ChatManager.OPEN_JID = "";
                this.finish();
                break;
            case R.id.block:
                FragmentManager manager = getSupportFragmentManager();
                final ConfirmDialog dialog = new ConfirmDialog();
                dialog.show(manager, DIALOG_BLOCK);
                // The listener is set right after show. It only fires on a later user click, so
                // the order does not lose a callback.
                dialog.setOptionListener(new ConfirmDialog.OptionListener() {
                    @Override
                    public void onOptionClicked(boolean yes) {
                        if (yes) {
                            try {
                                blockFriend();
                            } catch (JSONException e) {
                                e.printStackTrace();
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            }

                        } else {
                            if (dialog != null) {
                                dialog.dismiss();
                            }
                        }
                    }
                });

                break;

        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The receiver is removed and presence goes offline on every pause; onResume sets both again.
     */
    @Override
    protected void onPause() {
        unregisterReceiver(mIntentReceiver);
        // Presence goes offline on every pause, including when another screen of the app covers
        // this one.
        ApplicationContext.goOffline();
        super.onPause();
    }

    /**
     * True until the first non-empty cursor arrives. That load installs the keyboard listener and
     * jumps to the newest message.
     */
    boolean onLoadFinishedFirstTime = true;

    @Override
    protected void onResume() {
        IntentFilter filter = new IntentFilter();

        filter.addAction(ACTION_ALREADY_LOGGED_IN);
        filter.addAction(ACTION_XMPP_MESSAGE);
        filter.addAction(ACTION_XMPP_DISCONNECTED);
        filter.addAction(ACTION_XMPP_CONNECTED);
        // Registered on each resume and unregistered in onPause.
        registerReceiver(mIntentReceiver, filter);
        // Presence goes online again, matching the goOffline call in onPause.
        ApplicationContext.goOnline();
        super.onResume();
    }

    /**
     * Starts true, so before the user scrolls at all, each new load scrolls to the end.
     */
    boolean isScrolledToEnd = true;

    /**
     * A newly recorded video is sent as is, without the compression that onChoosingVideo applies.
     */
    @Override
    public void onVideoCreated(Uri data) {

        ChatManager.getInstance().sendVideo(data, user);

    }

    @Override
    public void onVideoCompressed(Bitmap bitmap, String filePath, String fileName, XmppMessage xmppMessage, String compressedVideoFile) {

        //OVERRITE DONT REMOVE

    }

    public void dismissLoading() {

    }

    public void showLoading() {

    }

    /**
     * The text input is bound here too but matches no case. Attach opens the keyboard-sized popup
     * when the keyboard is up and the bottom popup otherwise.
     */
    @OnClick({R.id.send_btn, R.id.attach_btn, R.id.text_input})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.attach_btn:
                if (mIsKeyBoardVisible) {
                    showPopUpKeyboard();
                } else {
                    showPopup();
                }
                break;
            case R.id.send_btn:
                // Only trimmed, non-empty text is sent. For example, "  hi " sends "hi", and "   "
                // sends nothing and leaves the field as it is.
                if (!(messageToSend = textInput.getText().toString().trim()).isEmpty()) {
                    ChatManager.getInstance().sendNormalMessage(messageToSend, user);
                    textInput.setText(null);
                    messageToSend = "";
                    if (chatsRecyclerview.getAdapter().getItemCount() > 1) {
                        // Posted to the view, so the refresh and the scroll run after this click
                        // handler returns. Without this, the scroll would act on the layout from
                        // before the send.
                        chatsRecyclerview.post(() -> {
                            chatsRecyclerview.getAdapter().notifyDataSetChanged();
                            chatsRecyclerview.scrollToPosition((chatsRecyclerview.getAdapter().getItemCount() - 1));
                        });

                    }
                }

                break;
        }
    }


    /**
     * Adds a layout listener to the keyboard popup's scroll view. On each layout it sets the
     * view's height to the keyboard's height: usable screen height minus visible frame height,
     * minus the status bar if that dimension exists. Example: 2000 − (1200 − 60) = 860, minus 60
     * gives 800, which is above 100, so the height becomes 800. At 100 or less the height is left
     * unchanged.
     */
    public void setSizeForSoftKeyboard() {
        mScrollView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                Rect r = new Rect();
                mParentLayout.getWindowVisibleDisplayFrame(r);
                int screenHeight = getUsableScreenHeight();
                int heightDifference = screenHeight - (r.bottom - r.top);
                int resourceId = getResources()
                        .getIdentifier("status_bar_height", "dimen", "android");

                if (resourceId > 0) {
                    heightDifference -= getResources().getDimensionPixelSize(resourceId);
                }
                if (heightDifference > 100) {
                    RelativeLayout.LayoutParams localLayoutParams =
                            (RelativeLayout.LayoutParams) mScrollView.getLayoutParams();
                    localLayoutParams.height = (heightDifference);
                    mScrollView.setLayoutParams(localLayoutParams);
                }
            }
        });
    }

    /**
     * The keyboard-sized popup from showPopUpKeyboard. Back, the layout listener and its own
     * buttons dismiss it.
     */
    PopupWindow mPopupWindow;

    /**
     * Inflates a full-window popup meant to cover the keyboard area. Each option clears
     * mIsPopupVisible, dismisses the popup and starts the matching MediaActivity picker, and close
     * only dismisses. A new view and popup are built on every call.
     */
    public void showPopUpKeyboard() {

        mIsPopupVisible = true;

        LayoutInflater inflater =
                (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View popUpView = inflater.inflate(R.layout.popup_in_keyboard, null);

        View recordText = popUpView.findViewById(R.id.audio);
        recordText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mIsPopupVisible = false;
                mPopupWindow.dismiss();
                chooseAudio();
            }
        });

        View photo_camera = popUpView.findViewById(R.id.camera);
        photo_camera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mIsPopupVisible = false;
                mPopupWindow.dismiss();
                takePicture();
            }
        });

        View cameraicon = popUpView.findViewById(R.id.camera);

        cameraicon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mIsPopupVisible = false;
                mPopupWindow.dismiss();
                takePicture();
            }
        });

        View video = popUpView.findViewById(R.id.video_recorder);
        video.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mIsPopupVisible = false;
                mPopupWindow.dismiss();
                TakeVideo();
            }
        });

        View libraryText = popUpView.findViewById(R.id.library);
        libraryText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mIsPopupVisible = false;
                mPopupWindow.dismiss();
                chooseFromLibrary();
            }
        });

        View file_text = popUpView.findViewById(R.id.document);
        file_text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mIsPopupVisible = false;
                mPopupWindow.dismiss();
                chooseDocuments();
            }
        });

        View location_text = popUpView.findViewById(R.id.location);
        location_text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mIsPopupVisible = false;
                mPopupWindow.dismiss();
                getLocation();
            }
        });

        View contacts_text = popUpView.findViewById(R.id.contacts);
        contacts_text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mIsPopupVisible = false;
                mPopupWindow.dismiss();
                retrieveContact();
            }
        });

        // mScrollView must be assigned before setSizeForSoftKeyboard, which registers its listener
        // on this view.
        mScrollView = (ScrollView) popUpView.findViewById(R.id.keyboard_layout_view);

        mPopupWindow = new PopupWindow(popUpView,
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        setSizeForSoftKeyboard();
        Button ib_close = (Button) popUpView.findViewById(R.id.ib_close);
        ib_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mIsPopupVisible = false;
                mPopupWindow.dismiss();
            }
        });
        mPopupWindow.showAtLocation(mParentLayout, Gravity.CENTER, 0, 0);
    }

    /**
     * Builds a full-window popup whose options panel sits just above the send bar. Two close
     * buttons only dismiss it, and each option dismisses it and starts the same picker as in the
     * keyboard popup.
     */
    public void showPopup() {

        mIsPopupVisible = true;
        LayoutInflater inflater =
                (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View popUpView = inflater.inflate(R.layout.popup_new, null);
        popup = new PopupWindow(
                popUpView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT
        );

        int[] location = new int[2];
        RelativeLayout headerLayout = (RelativeLayout) findViewById(R.id.chat_send_layout);
        headerLayout.getLocationInWindow(location);


        ScrollView layoutView = popUpView.findViewById(R.id.keyboard_scroll_layout_view);
        RelativeLayout.LayoutParams params =
                new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);

        DisplayMetrics displayMetrics = new DisplayMetrics();

        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        // keep the options just above the send bar
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        // The margin is the distance from the send bar's top edge to the bottom of the display.
        // Example: with heightPixels 1920 and the bar's top at y 1700, the margin is 220, so the
        // panel ends 220 px above the bottom edge.
        params.bottomMargin = displayMetrics.heightPixels - location[1];
        layoutView.setLayoutParams(params);

        Button close_new = popUpView.findViewById(R.id.popup_new_below_close_button);

        // dismiss the popup window when touched
        Button popup_new_close = (Button) popUpView.findViewById(R.id.popup_new_close_button);
        popup_new_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mIsPopupVisible = false;
                popup.dismiss();
            }
        });

        close_new.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mIsPopupVisible = false;
                popup.dismiss();
            }
        });
        popUpView.findViewById(R.id.audio).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mIsPopupVisible = false;
                popup.dismiss();
                chooseAudio();
            }
        });

        View photo_camera = popUpView.findViewById(R.id.camera);
        photo_camera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mIsPopupVisible = false;
                popup.dismiss();
                takePicture();
            }
        });

        View cameraicon = popUpView.findViewById(R.id.camera);

        cameraicon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mIsPopupVisible = false;
                popup.dismiss();
                takePicture();
            }
        });

        View video = popUpView.findViewById(R.id.video_recorder);
        video.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mIsPopupVisible = false;
                popup.dismiss();
                TakeVideo();
            }
        });

        View libraryText = popUpView.findViewById(R.id.library);
        libraryText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mIsPopupVisible = false;
                popup.dismiss();
                chooseFromLibrary();
            }
        });

        View file_text = popUpView.findViewById(R.id.document);
        file_text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mIsPopupVisible = false;
                popup.dismiss();
                chooseDocuments();
            }
        });

        View location_text = popUpView.findViewById(R.id.location);
        location_text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mIsPopupVisible = false;
                popup.dismiss();
                getLocation();
            }
        });

        View contacts_text = popUpView.findViewById(R.id.contacts);
        contacts_text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mIsPopupVisible = false;
                popup.dismiss();
                retrieveContact();
            }
        });
        // Gravity 0 and offset 0,0 place the full-size popup at the window origin over
        // mParentLayout.
        popup.showAtLocation(mParentLayout, 0, 0, 0);
    }


    /**
     * Non-null only between a successful start and the next stop. cancelRecord and onRecord both
     * test it before calling stopRecording.
     */
    private MediaRecorder mRecorder = null;


    private long mStartingTimeMillis = 0;
    /**
     * Set by stopRecording and passed as the duration in sendRecordAudio.
     */
    private long mElapsedMillis = 0;
    /**
     * No method in this class sets it, so recordings use the device's default sampling rate and
     * bit rate unless other code changes it.
     */
    boolean isHighQuality = false;


    /**
     * If the file cannot be created, no recorder is made. Mono AAC in an MPEG-4 container. High
     * quality sets 44,100 Hz and 192 kbps; otherwise the device defaults apply. If prepare fails,
     * the recorder is released and dropped, the file is deleted, and the start time is not updated.
     */
    public void startRecording() {
        try {
            // A new temporary file is created for each recording, and mediaFileTemp points to it
            // until the audio is sent or deleted.
            mediaFileTemp = Methods.createMediaFile(ApplicationContext.getInstance().getString(R.string.app_name) + "/" + "ExampleMessenger" + "/" + "SoundRecorder/", ".mp3");
        } catch (IOException e) {
            e.printStackTrace();
            mediaFileTemp = null;
            return;
        }
        // Create the destination directory if doesn't exist.
        if (!mediaFileTemp.exists()) {
            mediaFileTemp.mkdir();
        }
        // MediaRecorder requires this order: source, then output format, then output file and
        // encoder, and all of it before prepare.
        mRecorder = new MediaRecorder();
        mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        mRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        mRecorder.setOutputFile(mediaFileTemp.getPath());
        mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
        mRecorder.setAudioChannels(1);
        if (isHighQuality) {
            mRecorder.setAudioSamplingRate(44100);
            mRecorder.setAudioEncodingBitRate(192000);
        }

        try {
            mRecorder.prepare();
            mRecorder.start();
            // The start time is taken only after start succeeds, so the elapsed time does not
            // include the preparation.
            mStartingTimeMillis = System.currentTimeMillis();
        } catch (IOException e) {
            Log.e("record", "prepare() failed");
            mRecorder.release();
            mRecorder = null;
            mediaFileTemp.delete();
            mediaFileTemp = null;
        }
    }

    /**
     * A call with no active recorder returns at once. MediaRecorder.stop throws a RuntimeException
     * when no valid data was recorded, so the recorder is then released in the catch.
     */
    public void stopRecording() {


        if (mRecorder == null) {
            return;
        }

        try {
            mRecorder.stop();
            mRecorder.release();
        } catch (RuntimeException e) {
            mRecorder.release();
            mRecorder = null;
            System.gc();
        }
        // Computed even when stop threw, measured from the last successful start.
        mElapsedMillis = (System.currentTimeMillis() - mStartingTimeMillis);
        // Cleared in both paths, so a second call returns early.
        mRecorder = null;

    }

    /**
     * Formats a duration as two-digit minutes and seconds. Example: 75,500 ms is 1 minute, and 75
     * − 60 = 15 seconds, giving "01:15". 100 minutes or more widens the first field to three
     * digits.
     */
    private String getHumanTimeText(long milliseconds) {
        return String.format("%02d:%02d",
                MILLISECONDS.toMinutes(milliseconds),
                MILLISECONDS.toSeconds(milliseconds) -
                        TimeUnit.MINUTES.toSeconds(MILLISECONDS.toMinutes(milliseconds))
        );
    }

}
