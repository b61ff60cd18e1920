/*
 * Shows another user's profile and lets the viewer add or remove them as a friend, block or
 * unblock them, or open a chat. Once the view exists and the viewer is logged in, loadUserProfile
 * posts a request for the subscriber GUID taken from the arguments. Its UserInfo reply fills
 * friendGuid, friendXmppJid, blocked and muted, and decides which buttons are visible. onClick
 * sends each tap to one of the request methods. After success, add and remove reload the profile
 * so the buttons follow the server, while block and unblock flip the local blocked flag, redraw
 * the block button, notify the ProfileChangeListener and pass the change to XmppService. A
 * back-stack listener is added in onCreate and removed in onDestroy.
 */
package fm.nassifzeytoun.fragments.chat;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentManager;

import com.selnenia.core.common_resources.ActionBarOptions;
import com.google.android.material.snackbar.Snackbar;
import com.google.gson.reflect.TypeToken;

import fm.nassifzeytoun.ApplicationContext;
import fm.nassifzeytoun.R;
import fm.nassifzeytoun.chat.chat.ChatPageActivity;
import fm.nassifzeytoun.chat.xmpp.XmppService;
import fm.nassifzeytoun.datalayer.Models.Profile;
import fm.nassifzeytoun.datalayer.Models.Wall.UserInfo;
import fm.nassifzeytoun.datalayer.Server.ModelProvider.RequestDataProvider;
import fm.nassifzeytoun.datalayer.Server.MyHttpClient;
import fm.nassifzeytoun.datalayer.Server.RequestModel;
import fm.nassifzeytoun.datalayer.Server.ServerResponse;
import fm.nassifzeytoun.datalayer.Server.ServerResponseHandler;
import fm.nassifzeytoun.dialogs.UnblockConfirmDialog;
import fm.nassifzeytoun.eventBus.GlobalBus;
import fm.nassifzeytoun.fragments.BaseFragment;
import fm.nassifzeytoun.ui.MainActivity;
import fm.nassifzeytoun.utilities.AppUtils;

import java.lang.reflect.Type;

import org.json.JSONException;

/**
 * Fragment representing a user's profile view.
 * Displays user information, allows viewing profile details and chatting,
 * and provides functionality to add/remove friends and block/unblock them.
 */
public class UserProfileFragment
    extends BaseFragment
    implements View.OnClickListener
{

    /**
     * Optional callback set through setProfileChangeListener; it may be null, so both block paths
     * check it before calling onProfileChanged.
     */
    ProfileChangeListener profileListener;
    /**
     * Holds the client of the latest add, remove, block or unblock request, since each of those
     * replaces it; onDestroyView can cancel only this client, and loadUserProfile uses its own
     * local client instead.
     */
    private MyHttpClient httpClient;
    /**
     * Read from the fragment arguments in onCreateView. subscriberGuid names the viewed user for
     * the profile, add-friend and remove-friend requests, while displayName and displayImage are
     * only shown here and passed on to the chat screen.
     */
    private String displayName, displayImage, subscriberGuid;

    private TextView nameView, messageView;
    private ImageButton messageButton, blockButton, friendButton, removeFriendButton;
    private TextView blockTextView, friendTextView, removeFriendTextView;
    private RelativeLayout rootLayout;

    private ImageView profileImage;

    /**
     * Last reply from loadUserProfile; it is overwritten even with null, in which case the ids and
     * flags below keep their earlier values.
     */
    UserInfo userInfo;
    private ProgressDialog loadingDialog;
    /**
     * Both ids come only from the profile reply and stay null until a load succeeds; block,
     * unblock and chat return early while they are null.
     */
    private String friendGuid;
    private String friendXmppJid;
    /**
     * Set from the profile reply and flipped locally after a successful block or unblock; onClick
     * reads it to choose between block and unblock, and to ask for unblocking before messaging.
     */
    private boolean blocked = false;
    /**
     * Only read from the profile reply and forwarded to the chat screen as isMuted.
     */
    private boolean muted = false;
    /**
     * Kept in a field so onDestroy removes the same instance that onCreate added.
     */
    private FragmentManager.OnBackStackChangedListener backStackListener;

    /**
     * Sends a request to add the specified user (by their subscriber ID) as a friend.
     * Upon successful addition, it reloads the user's profile to reflect the new friend status.
     *
     * @param userId The subscriber ID of the user to be added as a friend.
     * @throws JSONException            If a JSON error occurs.
     */
    private void addFriend2(String userId)
        throws JSONException
    {
        // The loading view stays up until an outcome callback below calls showContentView; on
        // success with data the call to loadUserProfile takes over, and that method's onFinish
        // shows the content.
        showLoadingView();
        // Stored in the field so onDestroyView can cancel this request.
        httpClient = new MyHttpClient();
        // RequestDataProvider builds the URL and JSON entity that are sent below.
        RequestModel requestModel = (new RequestDataProvider(getActivity())).addFriend(userId);

        // The anonymous TypeToken subclass keeps the full generic type ServerResponse<String> so
        // Gson can read the data field as a String; a plain class literal would lose the type
        // argument.
        Type type = new TypeToken<ServerResponse<String>>() {}.getType();

        // The post only starts the request; UI changes happen in the handler callbacks when the
        // reply arrives, not after this call returns.
        httpClient.post(
            getActivity(),
            requestModel.getUrl(),
            requestModel.getEntity(),
            "application/json",
            new ServerResponseHandler<String>(type)
            {

                @Override public void onStart()
                {
                    super.onStart();
                }

                @Override
                public void onServerSuccess(String dataResponse, String message)
                {
                    // A null data field is treated as no change: the content view comes back
                    // without a reload.
                    if (dataResponse != null) {
                        // Reloading, rather than swapping the buttons locally, takes the friend
                        // state from the server and also fetches friendGuid and friendXmppJid,
                        // which block and chat need.
                        loadUserProfile();
                    }
                    else {
                        showContentView();
                    }
                }

                @Override
                public void onServerFailure(String message)
                {
                    showSnackbar(message);
                    showContentView();
                }

                @Override
                public void onDataError(String message)
                {
                    showSnackbar(message);
                    showContentView();
                }

                @Override
                public void onFinish()
                {
                    super.onFinish();
                }

                @Override
                public void onConnectivityError(String message)
                {
                    // Connectivity errors in this flow appear as a Toast, not a snackbar.
                    Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
                    showContentView();
                }
            }
        );
    }

    /**
     * Sends a request to block a friend by their GUID and XMPP JID.
     * Upon successful blocking, it updates the UI to reflect the blocked status
     * and notifies any registered profile change listeners.
     *
     * @param friendId The GUID of the friend to be blocked.
     * @param friendJid The XMPP JID of the friend to be blocked.
     * @throws JSONException If a JSON error occurs.
     */
    private void blockFriend2(String friendId, final String friendJid)
        throws JSONException
    {
        // Without a friend GUID (no profile loaded yet, or no friend id in it) the method returns
        // before showing the loading view.
        if (friendId == null) return;

        showLoadingView();
        httpClient = new MyHttpClient();
        RequestModel requestModel = (new RequestDataProvider(getActivity())).blockFriend(friendId);

        // The reply's data is read as a Boolean, but only whether it is present matters below.
        Type type = new TypeToken<ServerResponse<Boolean>>() {}.getType();
        httpClient.post(
            getActivity(),
            requestModel.getUrl(),
            requestModel.getEntity(),
            "application/json",
            new ServerResponseHandler<Boolean>(type)
            {

                @Override public void onStart()
                {
                    super.onStart();
                }

                @Override
                public void onServerSuccess(Boolean dataResponse, String message)
                {
                    // Any non-null Boolean, true or false, counts as success.
                    if (dataResponse != null) {
                        showSnackbar(message);
                        // The flag has to change before updateBlockButton runs, because that
                        // method reads it to pick the text and icon.
                        blocked = true;
                        updateBlockButton();
                        if (profileListener != null) {
                            profileListener.onProfileChanged();
                        }

                        // The server-side block is passed on to the XMPP layer with the full JID
                        // given to this method; the parameter is final so the anonymous handler
                        // can capture it.
                        XmppService.blockUser(friendJid);
                    }
                }

                @Override
                public void onServerFailure(String message)
                {
                    // On failure the blocked flag and button stay as they were.
                    showSnackbar(message);
                }

                @Override
                public void onDataError(String message)
                {
                    showSnackbar(message);
                }

                @Override
                public void onFinish()
                {
                    super.onFinish();
                    // In this flow, onFinish is the only callback that hides the loading view; the
                    // outcome callbacks above do not.
                    showContentView();
                }

                @Override
                public void onConnectivityError(String message)
                {
                    Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
                }
            }
        );
    }

    /**
     * Loads the user's profile information from the server.
     * Updates the UI with the fetched user details, such as friend status, blocked status,
     * and muted status.
     */
    private void loadUserProfile()
    {
        // Any exception while building or sending the request is caught below and shows the
        // not-found snackbar.
        try {
            // A local client, not the httpClient field, so onDestroyView does not cancel a profile
            // load.
            final MyHttpClient client = new MyHttpClient();
            RequestModel requestModel = (new RequestDataProvider(getActivity())).getUserProfile(
                subscriberGuid
            );

            // Same generic-type capture as in addFriend2, here so that data is read as a UserInfo.
            Type type = new TypeToken<ServerResponse<UserInfo>>() {}.getType();
            client.post(
                getActivity(),
                requestModel.getUrl(),
                requestModel.getEntity(),
                "application/json",
                new ServerResponseHandler<UserInfo>(type)
                {

                    @Override public void onStart()
                    {
                        super.onStart();
                    }

                    @Override
                    public void onServerSuccess(UserInfo dataResponse, String message)
                    {
                        try {
                            userInfo = dataResponse;
                            if (userInfo != null) {
                                friendGuid = userInfo.getFriendGuid();
                                friendXmppJid = userInfo.getFriendXmppJid();
                                // blocked and muted are copied before the buttons are set, so
                                // later taps act on the server's state.
                                blocked = userInfo.isBlocked();
                                muted = userInfo.isMuted();
                                // For a friend: hide add, show remove, message and block. The
                                // block text and icon follow the same rule as updateBlockButton,
                                // e.g. isBlocked true gives the Unblock label and the unblock
                                // icon.
                                if (userInfo.isFriend()) {
                                    friendButton.setVisibility(View.GONE);
                                    friendTextView.setVisibility(View.GONE);
                                    removeFriendButton.setVisibility(View.VISIBLE);
                                    removeFriendTextView.setVisibility(View.VISIBLE);

                                    messageView.setVisibility(View.VISIBLE);
                                    messageButton.setVisibility(View.VISIBLE);
                                    blockButton.setVisibility(View.VISIBLE);
                                    blockTextView.setVisibility(View.VISIBLE);
                                    if (userInfo.isBlocked()) {
                                        blockTextView.setText(
                                            getResources().getString(R.string.Unblock)
                                        );
                                        blockButton.setImageResource(R.drawable.unblock_purple);
                                    }
                                    else {
                                        blockTextView.setText(
                                            getResources().getString(R.string.Block)
                                        );
                                        blockButton.setImageResource(R.drawable.ic_block_purple);
                                    }
                                }
                                else {
                                    // For a non-friend only the add-friend control is visible;
                                    // message, block and remove are hidden.
                                    friendButton.setVisibility(View.VISIBLE);
                                    friendTextView.setVisibility(View.VISIBLE);
                                    removeFriendButton.setVisibility(View.GONE);
                                    removeFriendTextView.setVisibility(View.GONE);

                                    messageView.setVisibility(View.GONE);
                                    messageButton.setVisibility(View.GONE);
                                    blockButton.setVisibility(View.GONE);
                                    blockTextView.setVisibility(View.GONE);
                                }
                            }
                        } catch (Exception exception) {
                            // Exceptions while reading the reply or updating views are only
                            // logged, and whatever buttons were visible before stay on screen.
                            exception.printStackTrace();
                        }
                    }

                    @Override
                    public void onServerFailure(String message)
                    {
                        // On server failure the add-friend control is made visible; the other
                        // controls are left as they were.
                        friendButton.setVisibility(View.VISIBLE);
                        friendTextView.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onDataError(String message)
                    {
                        showSnackbar(message);
                    }

                    @Override
                    public void onFinish()
                    {
                        super.onFinish();
                        // Hides the loading view for the profile load, which also ends the add and
                        // remove flows that finish by calling loadUserProfile.
                        showContentView();
                    }

                    @Override
                    public void onConnectivityError(String message)
                    {
                        // The Toast is skipped when the fragment has no activity or there is no
                        // message.
                        if (getActivity() != null && message != null)
                            Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
                    }
                }
            );
        } catch (Exception e) {
            e.printStackTrace();
            // Every exception from the try block ends here with the same message, whatever its
            // cause.
            showSnackbar(getString(R.string.error_subcriber_id_not_found));
        }
    }

    /**
     * Creates a new instance of UserProfileFragment with the given arguments.
     *
     * @param displayName The display name of the user.
     * @param displayImage The URL of the display image for the user.
     * @param subscriberId The subscriber ID (GUID) of the User whose profile is being viewed.
     * @return A new instance of UserProfileFragment.
     */
    public static UserProfileFragment newInstance(
        String displayName,
        String displayImage,
        String subscriberId
    )
    {
        // The values go into the arguments Bundle under the keys onCreateView reads; the framework
        // keeps arguments when it recreates a fragment, which does not happen with constructor
        // parameters.
        UserProfileFragment fragment = new UserProfileFragment();
        Bundle bundle = new Bundle();
        bundle.putString("DisplayName", displayName);
        bundle.putString("DisplayImage", displayImage);
        bundle.putString("subscriberGuid", subscriberId);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Opens the chat page for the current user.
     * This method navigates to the {@link ChatPageActivity} with necessary details.
     */
    private void openChat()
    {
        // The JID is known only after a successful profile load; until then a chat tap does
        // nothing.
        if (friendXmppJid == null) return;

        Intent intent = new Intent(getActivity(), ChatPageActivity.class);
        intent.putExtra("name", displayName);
        intent.putExtra("image", displayImage);
        // The local blocked and muted flags are passed on so the chat screen opens in the same
        // state.
        intent.putExtra("isBlocked", blocked);
        intent.putExtra("userId", friendGuid);
        intent.putExtra("showBlock", true);
        intent.putExtra("isMuted", muted);
        // Only the part before the first "@" is sent as USER_JID, e.g. "abc@xyz" becomes "abc".
        String friendJid = friendXmppJid.substring(0, friendXmppJid.indexOf("@"));
        intent.putExtra("USER_JID", friendJid);
        startActivity(intent);
    }

    /**
     * Sends a request to remove the specified user (by their subscriber ID) from the friend list.
     * Upon successful removal, it reloads the user's profile to reflect the updated friend status.
     *
     * @param subscriberId The subscriber ID of the user to be removed from the friend list.
     * @throws JSONException            If a JSON error occurs.
     */
    private void removeFriend2(String subscriberId)
        throws JSONException
    {
        // Same pattern as addFriend2: loading view, request stored in the field, outcome callbacks
        // switch back.
        showLoadingView();
        httpClient = new MyHttpClient();
        RequestModel requestModel =
            (new RequestDataProvider(getActivity())).removeFriend(subscriberId);

        Type type = new TypeToken<ServerResponse<Boolean>>() {}.getType();

        httpClient.post(
            getActivity(),
            requestModel.getUrl(),
            requestModel.getEntity(),
            "application/json",
            new ServerResponseHandler<Boolean>(type)
            {

                @Override public void onStart()
                {
                    super.onStart();
                }

                @Override
                public void onServerSuccess(Boolean dataResponse, String message)
                {
                    // The profile is reloaded whatever the Boolean reply is, even null; the reload
                    // then sets the buttons from server data.
                    loadUserProfile();
                }

                @Override
                public void onServerFailure(String message)
                {
                    showSnackbar(message);
                    showContentView();
                }

                @Override
                public void onDataError(String message)
                {
                    showSnackbar(message);
                    showContentView();
                }

                @Override
                public void onFinish()
                {
                    super.onFinish();
                    // onFinish also shows the content view, so the failure paths above and this
                    // callback both switch it back.
                    showContentView();
                }

                @Override
                public void onConnectivityError(String message)
                {
                    // Unlike the other request methods, this one reports connectivity errors in a
                    // snackbar.
                    showSnackbar(message);
                    showContentView();
                }
            }
        );
    }

    /**
     * Displays a Snackbar with the given message.
     *
     * @param message The message to display in the Snackbar.
     */
    private void showSnackbar(String message)
    {
        // A null message shows nothing; rootLayout, set in onCreateView, is the anchor for the
        // snackbar.
        if (message == null) return;
        Snackbar.make(rootLayout, message, Snackbar.LENGTH_LONG).show();
    }

    /**
     * Shows a confirmation dialog to unblock the current friend.
     */
    private void showUnblockConfirmation()
    {
        // The listener is attached to the same dialog instance right after show(), so the reply
        // reaches this fragment.
        final FragmentManager fm = getFragmentManager();
        final UnblockConfirmDialog dialog = new UnblockConfirmDialog();
        dialog.show(fm, "DialogUnblock");

        dialog.setConfirmOptionListener(new UnblockConfirmDialog.ConfirmOptionListener()
                                        {
                                            @Override
                                            public void onOptionClicked(boolean response)
                                            {
                                                // On confirm, unblockFriend runs with the stored
                                                // ids, and its own null check covers a missing GUID;
                                                // on decline the dialog is only dismissed.
                                                if (response) {
                                                    try {
                                                        unblockFriend(friendGuid, friendXmppJid);
                                                    } catch (JSONException e) {
                                                        e.printStackTrace();
                                                    }
                                                }
                                                else {
                                                    dialog.dismiss();
                                                }
                                            }
                                        }
        );
    }

    /**
     * Sends a request to unblock the friend with the given GUID and XMPP JID.
     *
     * @param friendGuid The GUID of the friend to unblock.
     * @param friendJid The XMPP JID of the friend to unblock.
     * @throws JSONException If a JSON error occurs.
     */
    private void unblockFriend(String friendGuid, final String friendJid)
        throws JSONException
    {
        // Same guard as blockFriend2: no GUID means no request and no loading view.
        if (friendGuid == null) return;

        showLoadingView();
        httpClient = new MyHttpClient();
        RequestModel requestModel =
            (new RequestDataProvider(getActivity())).UnblockFriend(friendGuid);

        // Typed as Boolean, but as with blocking only whether the data is present is checked.
        Type type = new TypeToken<ServerResponse<Boolean>>() {}.getType();
        httpClient.post(
            getActivity(),
            requestModel.getUrl(),
            requestModel.getEntity(),
            "application/json",
            new ServerResponseHandler<Boolean>(type)
            {

                @Override public void onStart()
                {
                    super.onStart();
                }

                @Override
                public void onServerSuccess(Boolean dataResponse, String message)
                {
                    if (dataResponse != null) {
                        showSnackbar(message);
                        // Cleared before updateBlockButton so the button returns to the Block
                        // label and icon.
                        blocked = false;
                        updateBlockButton();
                        if (profileListener != null) {
                            profileListener.onProfileChanged();
                        }
                        // The unblock is passed on to the XMPP layer with the full JID given to
                        // this method.
                        XmppService.unBlockUser(friendJid);
                    }
                }

                @Override
                public void onServerFailure(String message)
                {
                    showSnackbar(message);
                }

                @Override
                public void onDataError(String message)
                {
                    showSnackbar(message);
                }

                @Override
                public void onFinish()
                {
                    super.onFinish();
                    // As in blockFriend2, onFinish is the only place the loading view is hidden
                    // for this request.
                    showContentView();
                }

                @Override
                public void onConnectivityError(String message)
                {
                    Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
                }
            }
        );
    }

    /**
     * Updates the UI for the block/unblock button based on the current blocked status of the friend.
     */
    private void updateBlockButton()
    {
        // blocked true shows the Unblock label with the unblock icon, false shows Block with the
        // block icon; the profile-load branch uses the same pairing.
        if (blocked) {
            blockTextView.setText(getResources().getString(R.string.Unblock));
            blockButton.setImageResource(R.drawable.unblock_purple);
        }
        else {
            blockTextView.setText(getResources().getString(R.string.Block));
            blockButton.setImageResource(R.drawable.ic_block_purple);
        }
    }

    /**
     * Returns a listener that calls onResume on the profile fragment shown in the
     * container when the back stack changes.
     *
     * @return An OnBackStackChangedListener instance.
     */
    private FragmentManager.OnBackStackChangedListener getBackStackListener()
    {
        // Each time the activity's back stack changes, e.g. after a fragment pushed over this one
        // is popped, the listener calls onResume on the UserProfileFragment found in
        // R.id.container.
        return new FragmentManager.OnBackStackChangedListener()
        {
            @Override
            public void onBackStackChanged()
            {
                // Does nothing while the fragment has no activity.
                if (getActivity() == null) return;

                FragmentManager fm = getActivity().getSupportFragmentManager();
                if (fm != null) {
                    try {
                        // If the container holds a fragment of another type, the cast throws; the
                        // exception is caught and logged, so no onResume is called.
                        UserProfileFragment profileFragment =
                            (UserProfileFragment) fm.findFragmentById(R.id.container);
                        if (profileFragment != null) {
                            // Calls onResume directly; in this class that method only runs
                            // super.onResume.
                            profileFragment.onResume();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        };
    }

    /**
     * Sets a listener for profile changes.
     * This listener will be notified when the user's profile is updated (e.g., blocked/unblocked).
     *
     * @param profileListener The ProfileChangeListener to set.
     */
    public void setProfileChangeListener(ProfileChangeListener profileListener)
    {
        // Only one listener is kept: a later call replaces the earlier one, and null clears it.
        this.profileListener = profileListener;
    }

    /**
     * Interface for a listener to be notified of profile changes.
     */
    public interface ProfileChangeListener
    {

        /**
         * Called when the user's profile has changed.
         */
        void onProfileChanged();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean enableActionBarHome(ActionBarOptions
        options)
    {
        // Returns true whatever the superclass returns.
        super.enableActionBarHome(options);
        return true;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        showContentView();
        setPlayer();
        loadingDialog = new ProgressDialog(getActivity());
        loadingDialog.setMessage(getResources().getString(R.string.Loading));
        loadingDialog.setCancelable(
            false
        ); //cancel on back button or click outside is set to false
        loadingDialog.setCanceledOnTouchOutside(false);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 1 triggers the refresh, and only when the host activity is a
        // MainActivity; other codes are ignored.
        if (requestCode == 1) {
            if (getActivity() instanceof MainActivity)
                ((MainActivity) getActivity()).notifyRefreshListener();
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onClick(View view)
    {
        // Each control shares a case with its label, so tapping the icon or the text does the same
        // thing.
        switch (view.getId()) {

            case R.id.message:
            case R.id.btnMessage:
                // For a blocked friend a message tap asks to unblock instead of opening chat; the
                // friendGuid check limits this to after a profile load that returned a friend id.
                if (friendGuid != null && blocked) {
                    showUnblockConfirmation();
                    break;
                }
                // A viewer who is not logged in gets the login sheet instead of a chat.
                if (!UserInfo.isUserLoggedin(getActivity())) {
                    AppUtils.showLoginSheet(getActivity());
                }
                else {
                    openChat();
                }
                break;
            case R.id.friend_btn:
            case R.id.friend_tv:
                try {
                    // Adding and removing use subscriberGuid from the arguments, while blocking
                    // uses friendGuid from the profile reply.
                    addFriend2(subscriberGuid);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case R.id.btnBlock:
            case R.id.block_tv:
                try {
                    // The current blocked flag decides the action, so the same button alternates
                    // between block and unblock.
                    if (blocked) {
                        unblockFriend(friendGuid, friendXmppJid);
                    }
                    else {
                        blockFriend2(friendGuid, friendXmppJid);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case R.id.remove_friend_btn:
            case R.id.remove_friend_tv:
                try {
                    removeFriend2(subscriberGuid);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Needed for onCreateOptionsMenu to be called, and that method clears the menu.
        setHasOptionsMenu(true);
        // Registered on every onCreate against the activity's manager and removed in onDestroy.
        // The listener holds a reference to this fragment.
        backStackListener = getBackStackListener();
        getActivity().getSupportFragmentManager().addOnBackStackChangedListener(backStackListener);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onDestroy()
    {
        // The activity may already be gone here, so removal is skipped then.
        if (getActivity() != null && backStackListener != null) {
            getActivity().getSupportFragmentManager()
                .removeOnBackStackChangedListener(backStackListener);
        }
        super.onDestroy();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        super.onCreateOptionsMenu(menu, inflater);
        // Clears every item added to the menu so this screen shows no options.
        menu.clear();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public View onCreateView(
        LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState
    )
    {
        Profile profile = ApplicationContext.getInstance().getUserProfile();
        boolean isUserNassif = false;
        if (profile != null && profile.isUserNassif()) {
            isUserNassif = true;
        }

        View rootView = withLoadingView(inflater, R.layout.fragment_user, R.color.dark_background);
        // rootLayout anchors every snackbar, so showSnackbar depends on this lookup.
        rootLayout = (RelativeLayout) rootView.findViewById(R.id.root);
        nameView = (TextView) rootView.findViewById(R.id.name);
        messageView = (TextView) rootView.findViewById(R.id.message);
        messageButton = (ImageButton) rootView.findViewById(R.id.btnMessage);
        profileImage = (ImageView) rootView.findViewById(R.id.profile_image);
        blockButton = (ImageButton) rootView.findViewById(R.id.btnBlock);
        blockTextView = (TextView) rootView.findViewById(R.id.block_tv);
        friendButton = (ImageButton) rootView.findViewById(R.id.friend_btn);
        friendTextView = (TextView) rootView.findViewById(R.id.friend_tv);
        removeFriendButton = (ImageButton) rootView.findViewById(R.id.remove_friend_btn);
        removeFriendTextView = (TextView) rootView.findViewById(R.id.remove_friend_tv);

        // The fragment handles clicks for all eight controls; onClick dispatches on the view id.
        friendButton.setOnClickListener(this);
        friendTextView.setOnClickListener(this);
        messageView.setOnClickListener(this);
        messageButton.setOnClickListener(this);
        blockButton.setOnClickListener(this);
        blockTextView.setOnClickListener(this);
        removeFriendTextView.setOnClickListener(this);
        removeFriendButton.setOnClickListener(this);

        // Each key is read only if present, so a missing key leaves its field null; newInstance
        // writes all three keys.
        if (getArguments() != null) {
            if (getArguments().containsKey("DisplayName")) {
                displayName = getArguments().getString("DisplayName");
            }
            if (getArguments().containsKey("DisplayImage")) {
                displayImage = getArguments().getString("DisplayImage");
            }
            if (getArguments().containsKey("subscriberGuid")) {
                subscriberGuid = getArguments().getString("subscriberGuid");
            }

            nameView.setText(displayName);

            // An image is loaded only for a non-empty URL; Glide shows the default profile
            // drawable while loading and center-crops the result into profileImage.
            if (!TextUtils.isEmpty(displayImage)) {
                com.bumptech.glide.request.RequestOptions requestOptions = new com.bumptech.glide.request.RequestOptions();
                requestOptions.placeholder(R.drawable.ic_default_profile);

                final com.bumptech.glide.RequestManager glideRequestManager = com.bumptech.glide.Glide.with(getActivity());

                // The default options set the placeholder for requests made through this request
                // manager.
                glideRequestManager.setDefaultRequestOptions(requestOptions);
                ((com.bumptech.glide.RequestBuilder) glideRequestManager.load(displayImage).centerCrop()).into(profileImage);
            }
        }
        return rootView;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onDestroyView()
    {
        super.onDestroyView();

        // Unregisters this fragment from the global event bus when its view is destroyed.
        GlobalBus.getBus().unregister(this);

        // Cancels only the stored client's requests, i.e. the latest add, remove, block or unblock
        // call.
        if (httpClient != null) {
            httpClient.cancelAllRequests(true);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onResume()
    {
        // Also called directly by the back-stack listener; here it only runs the superclass logic.
        super.onResume();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        // The profile is fetched only for a logged-in viewer; otherwise the buttons keep the
        // visibility they have in the layout.
        if (UserInfo.isUserLoggedin(getActivity())) {
            loadUserProfile();
        }

        ((MainActivity) getActivity()).getSupportActionBar().show();
        ((MainActivity) getActivity()).setToolbarTitle(getString(R.string.TAG_USER));
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String setActionBarTitle(ActionBarOptions
        options)
    {
        super.setActionBarTitle(options);
        // Always returns the user-screen title, whatever the superclass sets.
        return getString(R.string.TAG_USER);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean showActionBar(ActionBarOptions
        options)
    {
        super.showActionBar(options);
        // Returns true whatever the superclass returns.
        return true;
    }

}
