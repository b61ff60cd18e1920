/*
 * Lists the friends the user has local chat history with. loadFriends posts a request, the results
 * go through setRecyclerView, and buildChatList keeps only friends that match rows of the local
 * chat history cursor before handing the list to ChatListAdapter in an XRecyclerView. Reloads
 * happen on start-up, on resume, on pull-to-refresh, when a chat page returns, after an unblock
 * and on xmpp_message broadcasts from unknown senders. Tapping a friend opens ChatPageActivity, or
 * first asks to unblock a blocked friend. A long press offers to delete the local history, and the
 * search box filters the adapter. An empty result redirects once to the nearby fans screen.
 */
package fm.nassifzeytoun.fragments.chat;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.selnenia.core.common_resources.ActionBarOptions;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;
import com.google.gson.reflect.TypeToken;
import com.jcodecraeer.xrecyclerview.XRecyclerView;

import fm.nassifzeytoun.R;
import fm.nassifzeytoun.adapters.ChatListAdapter;
import fm.nassifzeytoun.chat.chat.ChatPageActivity;
import fm.nassifzeytoun.chat.provider.ChatContract;
import fm.nassifzeytoun.chat.xmpp.XmppService;
import fm.nassifzeytoun.datalayer.Models.Friend;
import fm.nassifzeytoun.datalayer.Server.ModelProvider.RequestDataProvider;
import fm.nassifzeytoun.datalayer.Server.MyHttpClient;
import fm.nassifzeytoun.datalayer.Server.RequestModel;
import fm.nassifzeytoun.datalayer.Server.ServerResponse;
import fm.nassifzeytoun.datalayer.Server.ServerResponseHandler;
import fm.nassifzeytoun.datalayer.local.FansList;
import fm.nassifzeytoun.datalayer.local.FriendsList;
import fm.nassifzeytoun.dialogs.DeleteChatDialogFragment;
import fm.nassifzeytoun.dialogs.UnblockConfirmDialog;
import fm.nassifzeytoun.fragments.BaseFragment;
import fm.nassifzeytoun.ui.MainActivity;
import fm.nassifzeytoun.utilities.WrapContentLinearLayoutManager;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class ChatListFragment extends BaseFragment implements TextWatcher, MainActivity.RefreshListener, ProfileListenerRegistry.ProfileListener , View.OnClickListener{

    public ChatListFragment(){}

    /**
     * Reused by buildChatList on every load: it is cleared, refilled and returned, so friends ends
     * up pointing at this same list.
     */
    ArrayList<Friend> chatFriends = new ArrayList<>();
    private ChatListAdapter adapter;
    private MyHttpClient httpClient;
    private ArrayList<Friend> friends;
    private RelativeLayout rootLayout;
    private EditText searchEditText;
    private Paint paint = new Paint();
    private ProgressBar progressBar;
    private XRecyclerView recyclerView;
    private TextView noResultsText;
    /**
     * Starts true and is cleared the first time an empty result redirects to the fans screen, so
     * that redirect happens at most once per instance.
     */
    private boolean fansPrompted = true;
    private FloatingActionButton fansFab;
    private FragmentManager fragmentManager;

    /**
     * Created with the fragment on the looper of the constructing thread; the receiver posts its
     * work through it.
     */
    Handler handler = new Handler();
    /**
     * Only ever holds "0" in this class; setRecyclerView rebuilds the adapter when it is "0".
     */
    private String pageToken = "0";

    //Receiver That receive message from xmpp
    private BroadcastReceiver messageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, final Intent intent) {

            // The work is posted rather than run inside onReceive. A message from someone already
            // in friends only redraws the list; for example, the friend JID "user1@host" contains
            // the sender "user1". An unknown sender triggers a full reload so a new conversation
            // appears. Before the first load, friends is null and the message is ignored.
            handler.post(() -> {

                switch (intent.getAction()) {
                    case "xmpp_message":
                        if (friends == null)
                            return;
                        String from = intent.getStringExtra("from");
                        boolean found = false;
                        for (int i = 0; i < friends.size(); i++) {
                            if (friends.get(i).getFriendXmppJid().toLowerCase().contains(from)) {

                                found = true;
                                break;
                            }
                        }
                        if (found) {
                            adapter.notifyDataSetChanged();
                        } else {
                            try {
                                loadFriends();
                            } catch (JSONException e) {
                                e.printStackTrace();
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            }
                        }
                        break;
                }

            });
        }
    };

    /**
     * For each history row, in cursor order, appends the first friend whose JID part before '@'
     * matches the row's JID column, ignoring case. Friends with no history row or a null JID are
     * left out. For example, rows "user2" then "user1", with friends user1@h and user2@h, give
     * [user2, user1].
     */
    private ArrayList<Friend> buildChatList(List<Friend> friends) {
        chatFriends.clear();
        Cursor c = ChatContract.selectChatHistory();

        if (c != null){
            while (c.moveToNext()) {
                for (Friend friend : friends) {
                    if (friend.getFriendXmppJid() != null)
                        if (c.getString(c.getColumnIndex("JID")).equalsIgnoreCase(friend.getFriendXmppJid().substring(0, friend.getFriendXmppJid().indexOf("@")))) {
                            chatFriends.add(friend);
                            break;
                        }
                }
            }
            c.close();
        }
        // On the first load the adapter does not exist yet; setRecyclerView creates it afterwards.
        if (adapter != null)
            adapter.notifyDataSetChanged();
        return chatFriends;
    }

    /**
     * Every reload path ends here. Each call creates a new client and stores it in httpClient,
     * which onDestroyView cancels.
     */
    private void loadFriends() throws JSONException, UnsupportedEncodingException {
        httpClient = new MyHttpClient();
        RequestModel requestModel = new RequestDataProvider(getActivity()).getChatFriends();
        Type listType = new TypeToken<ServerResponse<ArrayList<Friend>>>() {
        }.getType();
        httpClient.post(getActivity(), requestModel.getUrl(), requestModel.getEntity(), "application/json", new ServerResponseHandler<ArrayList<Friend>>(listType) {
            @Override
            public void onConnectivityError(String message) {
                showError(message);
            }

            @Override
            public void onDataError(String error) {
                showError(error);
            }

            // Runs after both success and failure, so the pull-to-refresh animation ends either
            // way.
            @Override
            public void onFinish() {
                super.onFinish();
                progressBar.setVisibility(View.GONE);
                recyclerView.refreshComplete();
                recyclerView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onServerFailure(String message) {
                showError(message);
            }

            @Override
            public void onStart() {
                super.onStart();
                // The spinner replaces the list only on the first load; later reloads keep the
                // current list on screen.
                if (adapter == null) {
                    progressBar.setVisibility(View.VISIBLE);
                    recyclerView.setVisibility(View.GONE);
                }
            }

            @Override
            public void onServerSuccess(ArrayList<Friend> fetchedFriends, String message) {

                if (fetchedFriends != null) {
                    try {

                        // An empty result disables search; setRecyclerView enables it again
                        // whenever it builds an adapter.
                        if (fetchedFriends.size() == 0) {
                            searchEditText.setEnabled(false);
                        }
                        setRecyclerView(fetchedFriends);
                        // The full fetched list, not just friends with history, is cached in
                        // FriendsList and used to sync blocked users with the XMPP service.
                        FriendsList.get(getActivity()).refreshFriends(fetchedFriends);
                        XmppService.syncBlockedUsers(fetchedFriends);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }


    /**
     * USER_JID is the part of the JID before '@', the same form used by the history cursor and by
     * delete. Request code 1 is what onActivityResult checks to reload the list when the chat page
     * returns.
     */
    private void openChat(Friend friend) {

        Intent chatIntent = new Intent(getActivity(), ChatPageActivity.class);
        chatIntent.putExtra("name", friend.getFullName());
        chatIntent.putExtra("image", friend.getImagePath());
        chatIntent.putExtra("isBlocked", friend.getBlocked());
        chatIntent.putExtra("userId", friend.getFriendGuid());
        chatIntent.putExtra("FRIEND_ID", friend.getFriendId());
        chatIntent.putExtra("showBlock", true);
        chatIntent.putExtra("isMuted", friend.isMuted());
        chatIntent.putExtra("USER_JID", friend.getFriendXmppJid().substring(0, friend.getFriendXmppJid().indexOf("@")));
        startActivityForResult(chatIntent, 1);
    }


    /**
     * Replaces whatever is in the activity container. commitAllowingStateLoss lets this run from a
     * network callback even after the activity has saved its state, where commit would throw.
     */
    private void showFans() {

        fragmentManager = getActivity().getSupportFragmentManager();
        FragmentTransaction ft = fragmentManager.beginTransaction();
        ft.replace(R.id.container, NearbyFansFragment.newInstance(getString(R.string.TAG_FANS)));
        ft.addToBackStack(getString(R.string.TAG_FANS));
        ft.commitAllowingStateLoss();
    }

    public static ChatListFragment newInstance() {

        ChatListFragment chatListFragment = new ChatListFragment();
        return chatListFragment;
    }

    /**
     * Needs rootLayout, which onCreateView assigns.
     */
    private void showError(String error) {
        Snackbar.make(rootLayout, error, Snackbar.LENGTH_LONG).show();
    }

    /**
     * Called only after the user confirms the unblock dialog for a blocked friend.
     */
    private void unblockFriend(final Friend friend) throws JSONException {

        httpClient = new MyHttpClient();
        RequestModel requestModel = new RequestDataProvider(getActivity()).UnblockFriend(String.valueOf(friend.getFriendGuid()));
        Type listType = new TypeToken<ServerResponse<Boolean>>() {
        }.getType();
        httpClient.post(getActivity(), requestModel.getUrl(), requestModel.getEntity(), "application/json", new ServerResponseHandler<Boolean>(listType) {

            @Override
            public void onConnectivityError(String message) {
                Toast.makeText(getActivity(),message,Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onDataError(String error) {
                showError(error);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onServerFailure(String message) {
                showError(message);
            }

            @Override
            public void onStart() {
                super.onStart();
                progressBar.setVisibility(View.VISIBLE);

            }

            @Override
            public void onServerSuccess(Boolean fetchedFriends, String message) {

                // On a non-null result the server message is shown and the XMPP block is lifted.
                // The cached fan and friend entries are then marked unblocked and the chat opens,
                // whatever the result was.
                if (fetchedFriends != null) {
                    showError(message);
                    XmppService.unBlockUser(friend.getFriendXmppJid());
                }
                if (FansList.get(getActivity()).isNotNull() && FansList.get(getActivity()).getFan(friend.getFriendGuid()) != null)
                    FansList.get(getActivity()).getFan(friend.getFriendGuid()).setBlocked(false);
                if (FriendsList.get(getActivity()).isNotNull() && FriendsList.get(getActivity()).getFriend(friend.getFriendGuid()) != null)
                    FriendsList.get(getActivity()).getFriend(friend.getFriendGuid()).setBlocked(false);

                ((MainActivity)getActivity()).notifyRefreshListener();
                // The reload is posted so it runs after this callback returns, while the chat page
                // opens right away.
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            loadFriends();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                    }
                });

                openChat(friend);
            }
        });
    }

    /**
     * Handles three cases. If nothing was fetched and nothing was shown before, the empty state
     * appears. If there is no adapter yet, or pageToken is "0", the adapter is rebuilt with its
     * click listeners. Otherwise the existing adapter is refreshed in place. After any of these,
     * an empty fetch may open the fans screen.
     */
    private void setRecyclerView(ArrayList<Friend> fetchedFriends) {

        // If friends were shown earlier but this fetch is empty, the check is false, and the next
        // branch rebuilds the list from the empty result.
        if (fetchedFriends.size() == 0 && (friends == null || friends.size() == 0)) {
            recyclerView.setVisibility(View.GONE);
            noResultsText.setVisibility(View.VISIBLE);
        } else if (adapter == null || pageToken.equals("0")) {

            searchEditText.setEnabled(true);
            searchEditText.addTextChangedListener(this);
            friends = buildChatList(fetchedFriends);

            adapter = new ChatListAdapter(getActivity(), friends);
            adapter.setOnChatClickListener(new ChatListAdapter.OnChatClickListener() {
                @Override
                public void onChatClick(Friend friend) {
                    // Blocked friends must be unblocked before chatting. Confirming the dialog
                    // leads to unblockFriend, which opens the chat on success.
                    if (friend.getBlocked()) {

                        String TAG = "DialogUnblock";
                        FragmentManager fm = getFragmentManager();
                        UnblockConfirmDialog dialog = new UnblockConfirmDialog();
                        dialog.show(fm, TAG);
                        dialog.setConfirmOptionListener(confirmed -> {
                            if (confirmed) {
                                try {
                                    unblockFriend(friend);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                            dialog.dismiss();

                        });
                    } else {
                        openChat(friend);
                    }
                }
            });
            adapter.setOnChatLongClickListener(new ChatListAdapter.OnChatLongClickListener() {
                @Override
                public void onChatLongClick(Friend friend) {
                    String TAG = "DialogDelete";
                    FragmentManager fm = getActivity().getSupportFragmentManager();
                    DeleteChatDialogFragment dialog = new DeleteChatDialogFragment();
                    dialog.show(fm, TAG);
                    dialog.setOnDeleteOptionListener(new DeleteChatDialogFragment.OnDeleteOptionListener() {
                        @Override
                        public void onOptionClicked(boolean deleteAccount) {
                            // Deletes the local history for the lowercase user part of the JID,
                            // then drops the friend from adapter.friends. filteredFriends is reset
                            // to the full list, so any active search filter no longer applies. The
                            // dialog is dismissed only on a confirmed delete.
                            if (deleteAccount) {
                                ChatContract.deleteUserChat(friend.getFriendXmppJid().substring(0, friend.getFriendXmppJid().indexOf("@")).toLowerCase());
                                adapter.friends.remove(friend);
                                adapter.filteredFriends.clear();
                                adapter.filteredFriends.addAll(adapter.friends);
                                adapter.notifyDataSetChanged();
                                ((MainActivity)getActivity()).notifyRefreshListener();
                                dialog.dismiss();
                            }
                        }
                    });
                }
            });

            WrapContentLinearLayoutManager wrapContentLinearLayoutManager = new WrapContentLinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
            recyclerView.setLayoutManager(wrapContentLinearLayoutManager);
            recyclerView.setAdapter(adapter);
            recyclerView.setVisibility(View.VISIBLE);

        } else {

            friends = buildChatList(fetchedFriends);
            adapter.notifyDataSetChanged();
        }


        // An empty fetch sends the user to nearby fans, but only the first time.
        if (fetchedFriends != null)
            if (fetchedFriends.size() == 0)
                if (fansPrompted) {
                    fansPrompted = false;
                    showFans();
                }

    }

    @Override
    public boolean enableActionBarHome(ActionBarOptions actionBarOptions) {

        super.enableActionBarHome(actionBarOptions);
        return true;
    }

    @Override
    public void onRefresh() {

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        showContentView();
        // The base loading view is switched off because this screen shows progress with its own
        // progressBar and pull-to-refresh indicator.
        loadingView.setLoading(false);
        setPlayer();
        try {
            // onResume also calls loadFriends, so the first display sends two requests.
            loadFriends();
        } catch (JSONException | UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 1 is the request code that openChat uses.
        if (requestCode == 1) {
            try {
                loadFriends();
            } catch (JSONException | UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        // Registers as the activity's refresh listener; onDetach clears it again.
        if (getActivity() != null)
            ((MainActivity)getActivity()).setRefreshListener(this);

        super.onAttach(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // Removed again in onDestroyView.
        ProfileListenerRegistry.getInstance().addListener(this);


    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = withLoadingView(inflater, R.layout.fragment_chat_list, R.color.dark_background);
        rootLayout = rootView.findViewById(R.id.root);
        searchEditText = rootView.findViewById(R.id.search_places_et);
        // Stays disabled until a non-empty list builds the adapter.
        searchEditText.setEnabled(false);
        noResultsText = rootView.findViewById(R.id.tx_no_results);
        progressBar = rootView.findViewById(R.id.mprogress);
        recyclerView = rootView.findViewById(R.id.recycler_view);
        fansFab = rootView.findViewById(R.id.fans_fab);
        fansFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showFans();
            }
        });
        // Only pull-to-refresh is used; load-more is off and its callback is empty.
        recyclerView.setPullRefreshEnabled(true);
        recyclerView.setLoadingMoreEnabled(false);

        recyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                // Resetting pageToken makes setRecyclerView rebuild the adapter from the fresh
                // result.
                pageToken = "0";
                try {
                    loadFriends();
                } catch (JSONException | UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onLoadMore() {

            }
        });
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Cancels the requests of the most recently created client.
        if (httpClient != null) {
            httpClient.cancelAllRequests(true);
        }
        ProfileListenerRegistry.getInstance().removeListener(this);

    }

    @Override
    public void onDetach() {
        // Runs before super.onDetach, while the activity is still reachable, so the activity stops
        // pointing at this fragment.
        if (getActivity() != null) {
            ((MainActivity)getActivity()).clearPendingState();
            ((MainActivity)getActivity()).setRefreshListener(null);
        }
        super.onDetach();
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            loadFriends();
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // Once a list exists, the activity is asked to notify its refresh listener.
        if (getActivity() != null) {
            if (adapter != null)
                ((MainActivity)getActivity()).notifyRefreshListener();
        }
        if (adapter != null) adapter.notifyDataSetChanged();
    }


    @Override
    public void onStart() {
        super.onStart();
        // The receiver is registered only between onStart and onStop, so messages that arrive
        // while stopped are not seen; the reload in onResume catches up.
        IntentFilter filter = new IntentFilter();
        filter.addAction("xmpp_message");
        getActivity().registerReceiver(messageReceiver, filter);
    }

    @Override
    public void onStop() {
        getActivity().unregisterReceiver(messageReceiver);
        super.onStop();
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

        // Ignored until the adapter exists. Filters on every keystroke and shows the no-results
        // text when nothing matches; for example, a query matching no name gives a count of 0 and
        // hides the list.
        if (adapter != null) {
            adapter.filter(s.toString());

            if (adapter.getItemCount() == 0) {
                recyclerView.setVisibility(View.GONE);
                noResultsText.setVisibility(View.VISIBLE);
            } else {
                recyclerView.setVisibility(View.VISIBLE);
                noResultsText.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public String setActionBarTitle(ActionBarOptions actionBarOptions) {
        super.setActionBarTitle(actionBarOptions);
        return "";
    }

    @Override
    public boolean showActionBar(ActionBarOptions actionBarOptions) {
        super.showActionBar(actionBarOptions);
        return true;
    }

    @Override
    public void onClick(View view) {

    }
}
