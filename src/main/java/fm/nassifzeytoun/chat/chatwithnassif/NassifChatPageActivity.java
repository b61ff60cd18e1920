/*
 * Shows one XMPP conversation and lets the user send text, voice notes, media, documents,
 * locations and contacts to it. onCreate reads the contact JID from the intent, binds the views
 * and starts a CursorLoader over the chat content provider filtered by that JID. onLoadFinished
 * swaps each cursor into ChatAdapter and decides whether to jump to the newest row. Outgoing
 * content is handed to the ChatManager singleton, whose OPEN_JID this activity sets on open and
 * clears on home, back or a successful block. A receiver registered in onResume and removed in
 * onPause tracks the connection and, on connect, resends pending chats; menu actions post mute and
 * block requests over HTTP and build a shareable screenshot of the chat.
 */
package fm.nassifzeytoun.chat.chatwithnassif;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.PendingIntent;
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
import android.provider.MediaStore;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.NotificationCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.FragmentManager;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.request.RequestOptions;
import com.google.gson.reflect.TypeToken;

import fm.nassifzeytoun.ApplicationContext;
import fm.nassifzeytoun.R;
import fm.nassifzeytoun.chat.Methods;
import fm.nassifzeytoun.chat.chat.ChatAdapter;
import fm.nassifzeytoun.chat.chat.ChatManager;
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
import fm.nassifzeytoun.utilities.ChatNotificationHelper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.util.concurrent.TimeUnit;

import net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEvent;
import net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEventListener;

import org.json.JSONException;

/**
 * The picker methods (takePicture, chooseAudio, chooseDocuments and others), mediaFileTemp and
 * folderPath come from the MediaActivity hierarchy, which calls back into the on...Created and
 * onChoosing... overrides below once a file or location is ready. The Cursor loader callbacks feed
 * the message list.
 */
public class NassifChatPageActivity extends MediaActivity implements LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * Loader id passed to initLoader and matched in onCreateLoader, onLoadFinished and
     * onLoaderReset; any other id gets no loader and no handling.
     */
    public static final int LOADER_TYPE_CHAT = 1;
    /**
     * The receiver's filter in onResume covers all four actions, but its switch acts only on
     * connected and disconnected; the other two arrive and leave no effect.
     */
    public static final String ACTION_XMPP_CONNECTED = "xmpp_connected";
    public static final String ACTION_XMPP_DISCONNECTED = "xmpp_disconnected";
    public static final String ACTION_XMPP_MESSAGE = "xmpp_message";
    public static final String ACTION_ALREADY_LOGGED_IN = "alreadyLoggedIn";
    /**
     * Required extra: initDataFromBundle calls toLowerCase on it, so a missing value throws during
     * onCreate.
     */
    public static final String USER_JID = "USER_JID";
    public static final String FRIEND_ID = "FRIEND_ID";
    public static final String BUNDLE_IS_MUTED = "isMuted";
    @BindView(R.id.chats_recyclerview)
    RecyclerView chatsRecyclerview;
    @BindView(R.id.text_input)
    AppCompatEditText textInput;
    @BindView(R.id.attach_btn)
    ImageView attachBtn;
    @BindView(R.id.send_btn)
    ImageView sendBtn;
    @BindView(R.id.main_chat_page)
    RelativeLayout mParentLayout;
    /**
     * Starts false on every creation and flips only after the server confirms a mute change;
     * setMuteStatus sends its negation, and updateMuteStatus picks the menu icon from it.
     */
    boolean isMuted = false;
    /**
     * Toggled only by updateIcon after a successful block.
     */
    boolean isBlocked = false;
    /**
     * Set by the input's touch listener when the last row is visible, consumed once by the
     * keyboard listener so the list follows the keyboard opening.
     */
    boolean scrollToBottom = false;
    /**
     * Created while the activity is constructed, so it is bound to the main looper; the receiver
     * posts its work here.
     */
    Handler uiHandler = new Handler();
    String messageToSend;
    boolean xmppConnected = false;
    String friendUserId;
    String myJid;
    ChatAdapter chatAdapter;
    RecordButton recordButton;
    RecordView recordView;
    /**
     * Wall-clock time at which the MediaRecorder actually started; stopRecording subtracts it to
     * get the clip length.
     */
    private long mStartingTimeMillis = 0;

    /**
     * When true, startRecording sets 44100 Hz sampling and 192000 bps encoding; when false those
     * recorder settings are left at their defaults.
     */
    boolean isHighQuality = false;
    private MediaRecorder mRecorder = null;
    private long mElapsedMillis = 0;

    /**
     * Two option popups share one flag: popup comes from showPopup (keyboard closed), mPopupWindow
     * and mScrollView from showPopUpKeyboard (keyboard open).
     */
    PopupWindow popup;
    ScrollView mScrollView;
    PopupWindow mPopupWindow;

    MyHttpClient myHttpClient;

    /**
     * Recorded by the scroll listener; onLoadFinished uses it to decide whether newly arrived rows
     * should pull the list down.
     */
    boolean isScrolledToEnd = true;
    /**
     * Cleared by the first non-empty load, so the keyboard listener is attached and the initial
     * jump to the bottom happens only once.
     */
    boolean onLoadFinishedFirstTime = true;

    /**
     * Overwritten in onCreate with the lowercased USER_JID extra; every ChatManager and
     * XmppService call, the loader selection and OPEN_JID use this value.
     */
    public String user = "user-00000000-0000-0000-0000-000000000000";

    /**
     * onReceive defers its work to uiHandler, so the state changes run after the broadcast
     * callback has returned.
     */
    private BroadcastReceiver mIntentReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, final Intent intent) {
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    switch (intent.getAction()) {
                        case ACTION_XMPP_DISCONNECTED:
                            xmppConnected = false;
                            break;
                        case ACTION_XMPP_CONNECTED:
                            xmppConnected = true;
                            // On a fresh connection the contact is unblocked, chats queued while
                            // offline are resent, and every message for this JID is marked read,
                            // in that order.
                            XmppService.unBlockUser(user);
                            ChatManager.getInstance().sendPendingChats(user);
                            ChatContract.setAllMessageRead(NassifChatPageActivity.this, user);
                            break;
                    }
                }
            });

        }
    };
    /**
     * Both menu items stay null until onCreateOptionsMenu runs.
     */
    private MenuItem blockMenuItem;
    private MenuItem miMute;
    private static final String DIALOG_BLOCK = "DialogBlock";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters: initDataFromBundle must run first because nearly every later step reads
        // user, and initDisplay must create the adapter before the loader can deliver a cursor.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_page);
        ButterKnife.bind(this);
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
        // If the connection is already up, unblock now; otherwise the receiver does it when
        // ACTION_XMPP_CONNECTED arrives.
        if (XMPP.instance != null) {
            if (XMPP.instance.isConnected()) {
                XmppService.unBlockUser(user);
            }
        }
        // Reads a stored profile object from preferences and loads its watermark URL into
        // water_image with Glide, centre-cropped and with the default profile drawable as
        // placeholder. That view stays out of sight except while showImageDialog captures the
        // screen.
        RequestOptions requestOptions1 = new RequestOptions();NassifProfile nassifProfileRsp = new storage.preferences.objects.ObjectPreferences("ARTISTAPP", this).getObject("ChatWithArtistRsp", fm.nassifzeytoun.chat.chatwithnassif.NassifProfile.class);
        requestOptions1.placeholder(R.drawable.ic_default_profile);
        RequestManager requestBuilder = Glide.with(this);requestBuilder.setDefaultRequestOptions(requestOptions1);RequestBuilder thumbnailBuilder = (RequestBuilder) requestBuilder.load(nassifProfileRsp.getWaterMarkURL()).centerCrop();thumbnailBuilder.into((ImageView) findViewById(R.id.water_image));
    }

    /**
     * Runs once per open whatever the connection state; the receiver repeats sendPendingChats when
     * a connection later comes up.
     */
    private void manageAllChat() {
        ChatManager.getInstance().sendPendingChats(user);
        ChatManager.getInstance().setAllChatAsViewed(user);
        ChatManager.getInstance().checkIfAllMediaAreUploaded(user);
    }

    private void initDataFromDatabase() {
        // Posted to the main looper, so the loader starts only after onCreate has returned and the
        // adapter and layout manager are attached.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                initLoader(LOADER_TYPE_CHAT, null, NassifChatPageActivity.this, getSupportLoaderManager());
            }
        });
    }

    /**
     * Marks this JID as the open conversation. This activity resets it to an empty string whenever
     * it is left.
     */
    private void informXmppWichChatOpened() {
        ChatManager.OPEN_JID = user;
    }

    /**
     * FRIEND_ID doubles as the notification id: an Integer or a decimal integer string, or parseInt
     * throws during onCreate.
     */
    private void removeNotificationRelatedToThisChat() {
        if (getIntent().hasExtra(FRIEND_ID)) {
            NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            int value = Integer.parseInt(String.valueOf(getIntent().getExtras().get(FRIEND_ID)));
            manager.cancel(value);
        }
    }

    /**
     * The title is the "name" extra wrapped in a coloured font tag and parsed as HTML; string
     * concatenation turns a missing extra into the text null.
     */
    void initializeToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.back);
        getSupportActionBar().setTitle(Html.fromHtml("<font color='#520d77'>" + getIntent().getStringExtra("name") + "</font>"));
    }

    /**
     * Deferred with a post. Three cases: service not bound, so MainActivity starts the connection;
     * bound with a disconnected client, so it reconnects here; already connected, so the flag is
     * set at once.
     */
    void checkConnection() {
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                if (!ApplicationContext.xmppBound) {
                    MainActivity.connectXmpp();
                } else if (ApplicationContext.xmppService != null) {
                    if (XmppService.xmpp != null) {
                        if (!XmppService.xmpp.isConnected()) {
                            try {
                                // Failures are printed and swallowed, leaving xmppConnected false
                                // until the receiver reports a connection.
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

    private void initDataFromBundle() {
        Intent extras = getIntent();
        user = extras.getStringExtra(USER_JID).toLowerCase();
        // Server-side id of the contact, sent as the target of the mute and block requests.
        friendUserId = getIntent().getStringExtra("userId");
    }

    /**
     * Attached on the first non-empty load. Example: 20 rows with row 19 visible; tapping the
     * input sets scrollToBottom, and when the keyboard appears the list jumps back to row 19 so
     * the newest message is not hidden.
     */
    void createKeyboardListener() {
        textInput.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                if (((LinearLayoutManager) chatsRecyclerview.getLayoutManager()).findLastVisibleItemPosition() == chatsRecyclerview.getAdapter().getItemCount() - 1) {
                    scrollToBottom = true;
                }

                // Returning false leaves the touch unconsumed, so the EditText still takes focus
                // and opens the keyboard.
                return false;
            }
        });
        KeyboardVisibilityEvent.setEventListener(NassifChatPageActivity.this, new KeyboardVisibilityEventListener() {
            @Override
            public void onVisibilityChanged(boolean visible) {

                if (visible) {
                    if (scrollToBottom) {
                        chatsRecyclerview.scrollToPosition(chatsRecyclerview.getAdapter().getItemCount() - 1);
                        scrollToBottom = false;
                    }
                }
            }
        });
    }

    void initDisplay() {
        chatsRecyclerview.setAdapter(chatAdapter = new ChatAdapter(this));
        // The adapter doubles as the sticky header handler and keeps the layout manager; other
        // methods cast this manager to LinearLayoutManager to read the last visible position.
        chatAdapter.stickyLayoutManager = new StickyLayoutManager(NassifChatPageActivity.this, 1, false, ((StickyHeaderHandler) chatsRecyclerview.getAdapter()));
        chatAdapter.stickyLayoutManager.elevateHeaders(true);
        chatsRecyclerview.setLayoutManager(chatAdapter.stickyLayoutManager);
        chatsRecyclerview.setHorizontalScrollBarEnabled(true);
        chatsRecyclerview.setNestedScrollingEnabled(true);
        addScrollListener();
    }

    /**
     * Both branches compute the same end-of-list test; API 23 and up use the View scroll callback,
     * older versions the RecyclerView scroll listener.
     */
    private void addScrollListener() {
        if (Build.VERSION.SDK_INT >= 23) {
            chatsRecyclerview.setOnScrollChangeListener(new View.OnScrollChangeListener() {
                @Override
                public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                    isScrolledToEnd = (((LinearLayoutManager) chatsRecyclerview.getLayoutManager()).findLastVisibleItemPosition() == chatsRecyclerview.getAdapter().getItemCount() - 1);
                }
            });
        } else {
            chatsRecyclerview.setOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    isScrolledToEnd = (((LinearLayoutManager) chatsRecyclerview.getLayoutManager()).findLastVisibleItemPosition() == chatsRecyclerview.getAdapter().getItemCount() - 1);
                    super.onScrolled(recyclerView, dx, dy);
                }
            });
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        switch (id) {
            case LOADER_TYPE_CHAT:
                // All columns of rows whose JID equals the lowercased user, oldest first, so the
                // newest message sits at the last adapter position, which is why every scroll
                // targets itemCount - 1.
                String[] projection = new String[]{"*"};
                String selection = ("JID = ?");
                return new CursorLoader(this, ChatContract.Entry.CONTENT_URI, projection, selection, new String[]{user}, "creationDate ASC");
        }
        return null;
    }

    public static <T> void initLoader(int loaderId, Bundle args, LoaderManager.LoaderCallbacks<T> callback, LoaderManager loaderManager) {
        // getLoader returns null when no loader with this id exists, so the else branch creates
        // it.
        Loader<Cursor> loader = loaderManager.getLoader(loaderId);
        // a reset loader has to be restarted, otherwise the existing one is reused
        if (loader != null && loader.isReset()) {
            loaderManager.restartLoader(loaderId, args, callback);
        } else {
            loaderManager.initLoader(loaderId, args, callback);
        }
    }

    /**
     * Handles each chat cursor delivery. A null cursor is ignored, and an empty cursor is also
     * swapped in. The first non-empty load attaches the keyboard listener and jumps to the newest
     * row. Later loads follow new rows only when the user was already at the bottom, so reading
     * older messages is not interrupted.
     */
    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        if (cursor == null) {
            return;
        }
        switch (loader.getId()) {
            case LOADER_TYPE_CHAT:
                chatAdapter.swapCursor(cursor);
                if (cursor.getCount() != 0) {
                    if (onLoadFinishedFirstTime) {
                        createKeyboardListener();
                        chatsRecyclerview.scrollToPosition(chatsRecyclerview.getAdapter().getItemCount() - 1);
                        onLoadFinishedFirstTime = false;
                    } else {
                        // Either test is enough: the last visible row has reached the final index,
                        // or the scroll listener last saw the list at its end.
                        if (((LinearLayoutManager) chatsRecyclerview.getLayoutManager()).findLastVisibleItemPosition() >= (chatsRecyclerview.getAdapter().getItemCount() - 1) || isScrolledToEnd)
                            chatsRecyclerview.scrollToPosition(chatsRecyclerview.getAdapter().getItemCount() - 1);
                    }
                }
                // Runs on every non-null delivery, empty ones included.
                chatsRecyclerview.scheduleLayoutAnimation();
                break;

        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        switch (loader.getId()) {
            case LOADER_TYPE_CHAT:
                // Drops the adapter's cursor so it no longer reads from the cursor the loader is
                // releasing.
                chatAdapter.swapCursor(null);
        }
    }

    @OnClick({R.id.attach_btn, R.id.text_input, R.id.send_btn})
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
                // Trimmed before the check, so whitespace-only input is never sent; "  hi  " goes
                // out as "hi".
                messageToSend = textInput.getText().toString().trim();
                if (!messageToSend.isEmpty()) {
                    ChatManager.getInstance().sendNormalMessage(messageToSend, user);
                    // Clearing the field fires afterTextChanged, which hides the send button and
                    // shows the record button again.
                    textInput.setText(null);
                    messageToSend = "";
                    // With zero or one item there is nothing to scroll.
                    if (chatsRecyclerview.getAdapter().getItemCount() > 1)
                        chatsRecyclerview.scrollToPosition(chatsRecyclerview.getAdapter().getItemCount() - 1);
                }
                break;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_share:
                // The dialog is built 100 ms after the hide request, so the keyboard has time to
                // go before the layout is captured.
                hideKeyboard(NassifChatPageActivity.this);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        showImageDialog();
                    }
                }, 100);
                break;
            case android.R.id.home:
                InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(textInput.getWindowToken(), 0);
                // Cleared before finish so ChatManager no longer treats this JID as the open chat.
                ChatManager.OPEN_JID = "";
                finish();
                break;
            case R.id.block:
                FragmentManager fm = getSupportFragmentManager();
                final ConfirmDialog dialog = new ConfirmDialog();
                dialog.show(fm, DIALOG_BLOCK);
                // The listener is attached after show; a confirm runs blockFriend, whose request
                // exceptions are only printed, and a decline just dismisses.
                dialog.setOptionListener(new ConfirmDialog.OptionListener() {
                    @Override
                    public void onOptionClicked(boolean positive) {
                        if (positive) {
                            try {
                                blockFriend();
                            } catch (JSONException e1) {
                                e1.printStackTrace();
                            } catch (UnsupportedEncodingException e1) {
                                e1.printStackTrace();
                            }
                        } else {
                            if (dialog != null) {
                                dialog.dismiss();
                            }
                        }
                    }
                });
                break;
            case R.id.action_mute:
                try {
                    setMuteStatus();
                } catch (JSONException | UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                break;
        }
        // super is called for every item, handled or not, and its result is returned.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Each global layout measures the keyboard as screen height minus the visible frame height
     * minus the status bar. Example: screen 2000, frame top 60 and bottom 1200, status bar 60
     * gives 2000 - 1140 - 60 = 800, which exceeds 100, so the options panel becomes 800 px tall
     * and covers the keyboard's area.
     */
    public void setSizeForSoftKeyboard() {
        mScrollView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            public void onGlobalLayout() {
                Rect r = new Rect();
                mParentLayout.getWindowVisibleDisplayFrame(r);
                int screenHeight = getUsableScreenHeight();
                int keypadHeight = screenHeight - (r.bottom - r.top);

                int resourceHeight = 0;

                // Looked up by name from the platform resources; if it is not found,
                // resourceHeight stays 0 and nothing is subtracted.
                int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
                if (resourceId > 0) {
                    resourceHeight = getResources().getDimensionPixelSize(resourceId);
                }
                keypadHeight = keypadHeight - resourceHeight;

                if (keypadHeight > 100) {
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mScrollView.getLayoutParams();
                    params.height = keypadHeight;
                    mScrollView.setLayoutParams(params);
                }
            }
        });
    }

    /**
     * API 17 and up use the display metrics height; older versions fall back to the root view's
     * height.
     */
    private int getUsableScreenHeight() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            DisplayMetrics metrics = new DisplayMetrics();
            ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay().getMetrics(metrics);
            return metrics.heightPixels;
        } else {
            return mParentLayout.getRootView().getHeight();
        }
    }

    /**
     * Shown when the keyboard is open; each option clears the popup flag and dismisses the popup
     * before launching its picker, so the picker's result arrives with no popup on screen.
     */
    public void showPopUpKeyboard() {
        mIsPopupVisible = true;
        LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View customView = layoutInflater.inflate(R.layout.popup_in_keyboard, null);
        customView.findViewById(R.id.audio).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mIsPopupVisible = false;
                mPopupWindow.dismiss();
                chooseAudio();
            }
        });

        customView.findViewById(R.id.camera).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mIsPopupVisible = false;
                mPopupWindow.dismiss();
                takePicture();
            }
        });
        customView.findViewById(R.id.camera).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mIsPopupVisible = false;
                mPopupWindow.dismiss();
                takePicture();
            }
        });
        customView.findViewById(R.id.video_recorder).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mIsPopupVisible = false;
                mPopupWindow.dismiss();
                TakeVideo();
            }
        });
        customView.findViewById(R.id.library).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mIsPopupVisible = false;
                mPopupWindow.dismiss();
                chooseFromLibrary();
            }
        });
        customView.findViewById(R.id.document).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mIsPopupVisible = false;
                mPopupWindow.dismiss();
                chooseDocuments();
            }
        });
        customView.findViewById(R.id.location).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mIsPopupVisible = false;
                mPopupWindow.dismiss();
                getLocation();
            }
        });

        customView.findViewById(R.id.contacts).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mIsPopupVisible = false;
                mPopupWindow.dismiss();
                retrieveContact();
            }
        });
        // The field must be set before setSizeForSoftKeyboard, which reads it to attach its layout
        // listener and resize the panel.
        mScrollView = (ScrollView) customView.findViewById(R.id.keyboard_layout_view);
        mPopupWindow = new PopupWindow(customView, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        setSizeForSoftKeyboard();
        Button close = customView.findViewById(R.id.ib_close);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mIsPopupVisible = false;
                mPopupWindow.dismiss();
            }
        });
        mPopupWindow.showAtLocation(mParentLayout, Gravity.CENTER, 0, 0);
    }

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
            ChatManager.getInstance().OPEN_JID = "";
            super.onBackPressed();
        }
    }

    /**
     * Called when the keyboard opens while a popup is flagged, so the keyboard stays up as the
     * popup closes.
     */
    private void keepKeyboard() {
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
    }

    /**
     * Shown when the keyboard is closed; the panel is bottom-aligned in a full-window popup and
     * lifted so it ends where the input bar begins.
     */
    public void showPopup() {
        mIsPopupVisible = true;
        LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View customView = layoutInflater.inflate(R.layout.popup_new, null);

        popup = new PopupWindow(customView, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        int[] location = new int[2];
        RelativeLayout layout = (RelativeLayout) findViewById(R.id.chat_send_layout);
        layout.getLocationInWindow(location);
        // This local shadows the mScrollView field, which keeps pointing at the keyboard popup's
        // panel.
        ScrollView mScrollView = (ScrollView) customView.findViewById(R.id.keyboard_scroll_layout_view);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int height = metrics.heightPixels;
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        // keep the popup content just above the input bar
        params.bottomMargin = height - location[1];
        mScrollView.setLayoutParams(params);
        // Both buttons only clear the flag and dismiss; neither opens the keyboard here.
        Button openKeyBoardbutton = customView.findViewById(R.id.popup_new_close_button);
        Button closePopupButton = customView.findViewById(R.id.popup_new_below_close_button);

        openKeyBoardbutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mIsPopupVisible = false;
                popup.dismiss();
            }
        });

        closePopupButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mIsPopupVisible = false;
                popup.dismiss();
            }
        });

        customView.findViewById(R.id.audio).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mIsPopupVisible = false;
                popup.dismiss();
                chooseAudio();
            }
        });

        customView.findViewById(R.id.camera).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mIsPopupVisible = false;
                popup.dismiss();
                takePicture();
            }
        });

        customView.findViewById(R.id.camera).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mIsPopupVisible = false;
                popup.dismiss();
                takePicture();
            }
        });
        customView.findViewById(R.id.video_recorder).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mIsPopupVisible = false;
                popup.dismiss();
                TakeVideo();
            }
        });
        customView.findViewById(R.id.library).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mIsPopupVisible = false;
                popup.dismiss();
                chooseFromLibrary();
            }
        });
        customView.findViewById(R.id.document).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mIsPopupVisible = false;
                popup.dismiss();
                chooseDocuments();
            }
        });
        customView.findViewById(R.id.location).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mIsPopupVisible = false;
                popup.dismiss();
                getLocation();
            }
        });

        customView.findViewById(R.id.contacts).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mIsPopupVisible = false;
                popup.dismiss();
                retrieveContact();
            }
        });
        // Drawn over the whole window at the origin; the margin computed above does the
        // positioning.
        popup.showAtLocation(mParentLayout, Gravity.NO_GRAVITY, 0, 0);
    }

    @Override
    public void onImageCreated(String caption, String filePath) {
        // Picker callbacks hand each ready item to ChatManager together with the conversation JID.
        ChatManager.getInstance().sendImage(filePath, caption, user);
    }

    @Override
    public void onDocumentCreated(String caption, String filePath) {
        // The size string comes from the inherited mediaFileTemp rather than filePath; File.length
        // yields 0 when that file does not exist.
        ChatManager.getInstance().sendDocument(filePath, caption, user, mediaFileTemp.length() + "");
    }

    @Override
    public void onFileCreated(File file) {
    }

    @Override
    public void onChoosingAudio(Uri fileUri) {
        ChatManager.getInstance().sendAudioFile(fileUri, user);
    }


    @Override
    public void onChoosingVideo(Uri URI) {
        ChatManager.getInstance().compressAndSendVideo(URI, user);
    }

    @Override
    public void onVideoCompressed(Bitmap thumb, String directory, String fileName, XmppMessage xmppMessage, String length) {

    }

    @Override
    public void onVideoCreated(Uri URI) {
        ChatManager.getInstance().sendVideo(URI, user);
    }

    @Override
    public void onLocationCreated(double latitude, double longitude, String fileName) {
        // The list is scrolled straight away, independent of when the new row is delivered by the
        // loader.
        ChatManager.getInstance().sendLocation(latitude, longitude, fileName, user);
        if (chatsRecyclerview.getAdapter().getItemCount() > 1)
            chatsRecyclerview.scrollToPosition(chatsRecyclerview.getAdapter().getItemCount() - 1);
    }

    /**
     * The receiver and online presence are set on every resume. The receiver is removed and
     * presence goes offline again in onPause.
     */
    @Override
    protected void onResume() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(ACTION_ALREADY_LOGGED_IN);
        filter.addAction(ACTION_XMPP_MESSAGE);
        filter.addAction(ACTION_XMPP_DISCONNECTED);
        filter.addAction(ACTION_XMPP_CONNECTED);
        registerReceiver(mIntentReceiver, filter);
        ApplicationContext.goOnline();
        super.onResume();
    }

    /**
     * The text watcher swaps the record and send buttons; a press hides the attach button, and
     * finishing, a too-short clip or the end of the basket animation shows it again.
     */
    private void initRecordButton() {
        recordButton = (RecordButton) findViewById(R.id.record_button);
        recordView = (RecordView) findViewById(R.id.record_view);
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
                if (s.length() > 0) {
                    recordButton.setVisibility(View.INVISIBLE);
                    sendBtn.setVisibility(View.VISIBLE);
                } else {
                    recordButton.setVisibility(View.VISIBLE);
                    sendBtn.setVisibility(View.INVISIBLE);
                }
            }
        });
        recordButton.setRecordView(recordView);

        recordButton.setOnRecordClickListener(
                new OnRecordClickListener() {
                    @Override
                    public void onClick(View v) {
                        Log.d("RecordButton", "RECORD BUTTON CLICKED");
                    }
                }
        );
        // Under-one-second clips are rejected, which routes them to onLessThanSecond and so to
        // cancelRecord; the custom sounds set start and finish, with 0 for the third.
        recordView.setCancelBounds(130);
        recordView.setSmallMicColor(Color.parseColor("#c2185b"));
        recordView.setLessThanSecondAllowed(false);
        recordView.setSlideToCancelText("Slide To Cancel");
        recordView.setCustomSounds(R.raw.record_start, R.raw.record_finished, 0);
        recordView.setOnRecordListener(new OnRecordListener() {
            @Override
            public void onStart() {
                Log.d("RecordView", "onStart");
                // Recording starts as soon as the RecordView reports a press-and-hold.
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
                // The formatted time is only logged; the length sent with the clip is
                // mElapsedMillis from stopRecording.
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
            public void onPermissionNeeded() {
                // Below API 23 nothing is requested; on 23 and up a rationale snackbar may appear
                // first, then RECORD_AUDIO is requested with request code 19.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

                    if (shouldShowRequestPermissionRationale(Manifest.permission.RECORD_AUDIO)) {
                        SnackS.snackInfoLarge(NassifChatPageActivity.this, getResources().getString(R.string.permission_record_audio));
                    }

                    requestPermissions(new String[]{
                            Manifest.permission.RECORD_AUDIO
                    }, 19);
                }
            }

            @Override
            public void onpressed() {
                attachBtn.setVisibility(View.INVISIBLE);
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
     * Starting also keeps the screen on; stopping clears that flag at once while the actual stop
     * and send run 500 ms later.
     */
    private void onRecord(boolean start) {
        if (start) {
            startRecording();
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            // give the recorder a moment before stopping and sending the file
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The send is attempted whether or not a recorder was running; if
                    // startRecording had failed, mediaFileTemp is null and the resulting exception
                    // is logged instead of thrown.
                    if (mRecorder != null)
                        stopRecording();
                    try {
                        ChatManager.getInstance().sendRecordAudio(mediaFileTemp.getPath(), mediaFileTemp.length(), user, mElapsedMillis);
                    } catch (Exception e) {
                        Log.e("record", "exception", e);
                    }
                }
            }, 500);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    /**
     * Creates the output file, then configures the recorder in the order MediaRecorder requires:
     * source, output format, output file, encoder, then prepare and start. The clip is mono AAC in
     * an MPEG-4 container.
     */
    public void startRecording() {
        try {
            // If the file cannot be created, mediaFileTemp is nulled and no recorder exists, so
            // later stop or send steps find nothing to stop.
            mediaFileTemp = Methods.createMediaFile(ApplicationContext.getInstance().getString(R.string.app_name) + "/ChatApps2u/" + "SoundRecorder/", ".mp3");
        } catch (IOException e) {
            e.printStackTrace();
            mediaFileTemp = null;
            return;
        }
        if (!mediaFileTemp.exists())
            mediaFileTemp.mkdir();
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
            mStartingTimeMillis = System.currentTimeMillis();
        } catch (IOException e) {
            // On a failed prepare the recorder is released and the partial file deleted, and both
            // references are nulled so cancelRecord and onRecord see no recording.
            Log.e("record", "prepare() failed");
            mRecorder.release();
            mRecorder = null;
            mediaFileTemp.delete();
            mediaFileTemp = null;
        }
    }


    /**
     * MediaRecorder.stop throws a RuntimeException when stopped too soon after starting. In that
     * case the recorder is still released before it is dropped. The elapsed time is computed
     * either way, from mStartingTimeMillis.
     */
    public void stopRecording() {
        if (mRecorder == null)
            return;
        try {
            mRecorder.stop();
            mRecorder.release();
        } catch (RuntimeException e) {
            mRecorder.release();
            mRecorder = null;
            System.gc();
        }
        // Example: started at 10000 ms and stopped at 13250 ms gives 3250 ms, which onRecord
        // passes to sendRecordAudio.
        mElapsedMillis = (System.currentTimeMillis() - mStartingTimeMillis);
        mRecorder = null;
    }

    /**
     * Stops any live recording, then deletes the partial file; the mediaFileTemp reference itself
     * is kept.
     */
    public void cancelRecord() {
        if (mRecorder != null)
            stopRecording();
        if (mediaFileTemp != null && mediaFileTemp.exists())
            mediaFileTemp.delete();
    }

    /**
     * Minutes plus leftover seconds. Example: 125000 ms gives 2 minutes and 125 - 120 = 5 seconds,
     * so "02:05"; above 99 minutes the minute field simply grows.
     */
    private String getHumanTimeText(long milliseconds) {
        return String.format("%02d:%02d", TimeUnit.MILLISECONDS.toMinutes(milliseconds),
                TimeUnit.MILLISECONDS.toSeconds(milliseconds) -
                        TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(milliseconds)));
    }

    void initlayoutAboveKeyboard() {
        // Measures the keyboard as root height minus visible frame height; above 90 px with a
        // popup flagged, it forces the keyboard to stay visible, clears the flag and dismisses the
        // keyboard popup.
        mParentLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect r = new Rect();
                mParentLayout.getWindowVisibleDisplayFrame(r);
                int screenHeight = mParentLayout.getRootView().getHeight();

                int keypadHeight = screenHeight - (r.bottom - r.top);

                if (keypadHeight > 90) {
                    if (mIsPopupVisible) {
                        keepKeyboard();
                        mIsPopupVisible = false;
                        if (mPopupWindow != null) {
                            mPopupWindow.dismiss();
                        }
                    }
                }
            }
        });
        // Adds a second layout listener that keeps mIsKeyBoardVisible current for the attach
        // button.
        checkKeyboardIsOpen(mParentLayout);
    }

    /**
     * Written only by the layout listener in checkKeyboardIsOpen and read when the attach button
     * is tapped.
     */
    boolean mIsKeyBoardVisible;
    /**
     * Set true when either popup is shown; cleared by any option, close button, back press or the
     * keyboard-opening listener.
     */
    boolean mIsPopupVisible;

    private void checkKeyboardIsOpen(View view) {
        mParentLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect r = new Rect();
                view.getWindowVisibleDisplayFrame(r);
                int screenHeight = view.getRootView().getHeight();

                // Unlike the listener above, this measures from the visible frame's bottom edge
                // only. Example: root 2000 and frame bottom 1200 give 800, more than 2000 × 0.15 =
                // 300, so the keyboard counts as visible.
                int keypadHeight = screenHeight - r.bottom;

                // the keyboard counts as open when it covers more than 15% of the screen
                if (keypadHeight > screenHeight * 0.15) {
                    mIsKeyBoardVisible = true;
                } else {
                    mIsKeyBoardVisible = false;
                }
            }
        });
    }

    /**
     * When nothing has focus a new unattached View stands in, so there is always a view to ask for
     * a window token.
     */
    public static void hideKeyboard(Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        View view = activity.getCurrentFocus();
        if (view == null) {
            view = new View(activity);
        }
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Builds the share dialog from a capture of the whole chat layout, with share, save and close
     * buttons all dismissing the dialog first.
     */
    void showImageDialog() {

        final Dialog settingsDialog = new Dialog(this);
        settingsDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        settingsDialog.getWindow().setBackgroundDrawable(getDrawable(R.drawable.image_layout));
        LayoutInflater inflater = getLayoutInflater();
        @SuppressLint("InflateParams") final View dialogLayout = inflater.inflate(R.layout.image_layout, null);
        settingsDialog.setContentView(dialogLayout);
        // The watermark is made visible only for the capture and hidden again right after, so it
        // appears in the bitmap but not on screen; createBitmap copies the drawing cache into b.
        findViewById(R.id.water_image).setVisibility(View.VISIBLE);
        mParentLayout.setDrawingCacheEnabled(true);
        mParentLayout.buildDrawingCache(true);
        final Bitmap b = Bitmap.createBitmap(mParentLayout.getDrawingCache());
        findViewById(R.id.water_image).setVisibility(View.INVISIBLE);
        final ImageView sprite = dialogLayout.findViewById(R.id.image);
        final TextView share = dialogLayout.findViewById(R.id.share_btn);
        final TextView save = dialogLayout.findViewById(R.id.save_btn);
        share.setText(getString(R.string.share));
        save.setText(getString(R.string.save));
        ImageView close = dialogLayout.findViewById(R.id.close_btn);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                settingsDialog.dismiss();
                share(b);
            }
        });
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                settingsDialog.dismiss();
                save(b);
            }
        });
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                settingsDialog.dismiss();
            }
        });
        sprite.setImageBitmap(b);
        settingsDialog.show();
    }

    /**
     * The bitmap is first inserted into the MediaStore to obtain a content URI, then sent as an
     * image with a fixed text through the system chooser.
     */
    private void share(Bitmap b) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_TEXT, "Look at my awesome picture");
        Uri imageUri = getImageUri(this, b);
        intent.putExtra(Intent.EXTRA_STREAM, imageUri);
        intent.setType("image/*");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivity(Intent.createChooser(intent, "Share images..."));
    }

    private void save(Bitmap b) {
        File file = null;
        try {
            // Saved as a .jpg under the inherited folderPath; if the file cannot be created,
            // nothing is written and no notification is posted.
            file = Methods.createMediaFile(folderPath, ".jpg");
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }
        FileOutputStream outStream = null;
        try {
            outStream = new FileOutputStream(file);
            // Written at JPEG quality 100; the success path and the exception path both hide the
            // watermark and then go on to onSaveImage.
            b.compress(Bitmap.CompressFormat.JPEG, 100, outStream);
            outStream.flush();
            outStream.close();
            findViewById(R.id.water_image).setVisibility(View.INVISIBLE);
        } catch (Exception e) {
            e.printStackTrace();
            findViewById(R.id.water_image).setVisibility(View.INVISIBLE);
        }
        onSaveImage(file.getPath());
    }

    public Uri getImageUri(Context inContext, Bitmap inImage) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        inImage.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
        // insertImage stores the bitmap in the shared image collection and returns its content URI
        // as a string, which is parsed back into a Uri.
        String path = MediaStore.Images.Media.insertImage(inContext.getContentResolver(), inImage, "nassif_chat", null);
        return Uri.parse(path);
    }

    /**
     * Posts a notification whose tap opens the saved file in an image viewer through a
     * FileProvider URI with read permission granted.
     */
    void onSaveImage(String profile) {

        Intent intent = new Intent();
        PendingIntent pendingIntent;
        intent.setAction(Intent.ACTION_VIEW);
        // The authority string must match the FileProvider declared for this app, or getUriForFile
        // throws.
        intent.setDataAndType(FileProvider.getUriForFile(this, "fm.nassifzeytoun.provider", new File(profile)), "image/*");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // FLAG_IMMUTABLE exists from API 23, hence the split; the request code is the current time
        // truncated to int, so each save gets its own PendingIntent.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            pendingIntent = PendingIntent.getActivity(ApplicationContext.getInstance(), (int) System.currentTimeMillis(), intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        else
            pendingIntent = PendingIntent.getActivity(ApplicationContext.getInstance(), (int) System.currentTimeMillis(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(
                this, ChatNotificationHelper.chatChannel(notificationManager));
        builder.setContentTitle("Alarm service");
        builder.setContentText("show image");
        builder.setWhen(System.currentTimeMillis());
        builder.setDefaults(1);
        builder.setPriority(2);
        builder.setSmallIcon(R.mipmap.ic_launcher);
        builder.setTicker("show image");
        builder.setAutoCancel(true);
        builder.addAction(R.drawable.ic_notifications, "Nassif", pendingIntent);
        builder.setContentIntent(pendingIntent);
        // The notification id is fixed, so each new save replaces the previous notification.
        notificationManager.notify(234234, builder.build());

    }

    @Override
    protected void onPause() {
        // Mirrors onResume: the receiver is removed and presence goes offline every time the
        // activity leaves the foreground.
        unregisterReceiver(mIntentReceiver);
        ApplicationContext.goOffline();
        super.onPause();
    }

    /**
     * Posts the negated mute state for friendUserId; isMuted flips and the icon updates only when
     * the server returns non-null data, so a failed request leaves the state unchanged.
     */
    private void setMuteStatus() throws JSONException, UnsupportedEncodingException {
        showLoading();
        myHttpClient = new MyHttpClient();
        RequestDataProvider requestDataProvider = new RequestDataProvider(this);
        RequestModel getOnlineModel = requestDataProvider.setMutChatUserStatus(friendUserId, !isMuted);
        Type getOnliItem = new TypeToken<ServerResponse<Boolean>>() {
        }.getType();
        myHttpClient.post(this, getOnlineModel.getUrl(),
                getOnlineModel.getEntity(),
                "application/json",
                new ServerResponseHandler<Boolean>(getOnliItem) {
                    @Override
                    public void onConnectivityError(String message) {
                        // Connectivity errors show a short toast; data and server errors go
                        // through setError as long toasts.
                        Toast.makeText(NassifChatPageActivity.this, message, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onDataError(String message) {
                        setError(message);
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        // onFinish hides the loading state whatever the outcome.
                        dismissLoading();
                    }

                    @Override
                    public void onServerFailure(String message) {
                        setError(message);
                    }

                    @Override
                    public void onServerSuccess(Boolean data, String message) {
                        if (data != null) {
                            Toast.makeText(NassifChatPageActivity.this, message, Toast.LENGTH_SHORT).show();
                            isMuted = !isMuted;
                            updateMuteStatus();
                        }
                    }

                    @Override
                    public void onStart() {
                        super.onStart();
                    }
                });

    }

    /**
     * Posts a block request for friendUserId. On success with non-null data it shows the server
     * message, toggles the menu icon, blocks the JID in XmppService, hides the keyboard, returns
     * RESULT_OK, clears OPEN_JID and finishes.
     */
    private void blockFriend() throws JSONException, UnsupportedEncodingException {
        showLoading();
        myHttpClient = new MyHttpClient();
        RequestDataProvider requestDataProvider = new RequestDataProvider(this);
        RequestModel getOnlineModel = requestDataProvider.blockFriend(friendUserId);
        Type getOnliItem = new TypeToken<ServerResponse<Boolean>>() {
        }.getType();
        myHttpClient.post(this, getOnlineModel.getUrl(),
                getOnlineModel.getEntity(),
                "application/json",
                new ServerResponseHandler<Boolean>(getOnliItem) {
                    @Override
                    public void onConnectivityError(String message) {
                        Toast.makeText(NassifChatPageActivity.this, message, Toast.LENGTH_SHORT).show();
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
                    public void onServerSuccess(Boolean data, String message) {
                        if (data != null) {
                            setError(message);
                            updateIcon();
                            XmppService.blockUser(user);
                            InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(textInput.getWindowToken(), 0);
                            setResult(RESULT_OK);
                            ChatManager.OPEN_JID = "";
                            NassifChatPageActivity.this.finish();

                        }
                    }

                    @Override
                    public void onStart() {
                        super.onStart();
                    }
                });

    }

    private void setError(String s) {
        Toast.makeText(this, s, Toast.LENGTH_LONG).show();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_chat, menu);
        blockMenuItem = menu.findItem(R.id.block);
        miMute = menu.findItem(R.id.action_mute);
        menu.findItem(R.id.action_share).setVisible(true);
        if (blockMenuItem != null) {
            if (getIntent().getBooleanExtra("isBlocked", false)) {
                blockMenuItem.setTitle(getString(R.string.Block));
                blockMenuItem.setIcon(R.drawable.ic_unblock_purple);
            } else {
                blockMenuItem.setIcon(R.drawable.ic_block_purple);
                blockMenuItem.setTitle(getString(R.string.Unblock));
            }
        }
        // Sets the mute icon while miMute is first available, before the item is hidden.
        updateMuteStatus();
        miMute.setVisible(false);
        blockMenuItem.setVisible(false);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Flips isBlocked, then sets the same pairing onCreateOptionsMenu uses: blocked shows the
     * unblock icon with the Block title, otherwise the block icon with the Unblock title.
     */
    private void updateIcon() {
        isBlocked = !isBlocked;
        if (isBlocked) {
            if (blockMenuItem != null) {
                blockMenuItem.setIcon(R.drawable.ic_unblock_purple);
                blockMenuItem.setTitle(getString(R.string.Block));
                return;
            }
        }
        blockMenuItem.setIcon(R.drawable.ic_block_purple);
        blockMenuItem.setTitle(getString(R.string.Unblock));

    }

    private void updateMuteStatus() {
        // miMute is null until onCreateOptionsMenu has run, so an early call changes nothing.
        if (miMute != null) {
            if (isMuted) miMute.setIcon(R.drawable.ic_muted);
            else miMute.setIcon(R.drawable.ic_not_muted);
        }
    }

    public void dismissLoading() {
    }

    public void showLoading() {

    }

    @Override
    public void clearMedia() {
    }

}
