/*
 * Shows the chat wall screen. The wall layout is inflated inside the base class's loading wrapper
 * and its recycler view is looked up. Once the activity exists, the loading state is switched off
 * and the content is shown straight away. The toolbar and action bar titles both come from the
 * Chat string.
 */
package fm.nassifzeytoun.fragments.chat;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.selnenia.core.common_resources.ActionBarOptions;
import com.loopj.android.http.AsyncHttpClient;

import fm.nassifzeytoun.R;
import fm.nassifzeytoun.datalayer.Server.MyHttpClient;
import fm.nassifzeytoun.fragments.BaseFragment;
import fm.nassifzeytoun.ui.MainActivity;

public class ChatWallFragment extends BaseFragment {
    private RecyclerView recyclerView;
    private MyHttpClient httpClient;

    public static ChatWallFragment newInstance() {
        ChatWallFragment chatWallFragment = new ChatWallFragment();
        return chatWallFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((MainActivity) getActivity()).setToolbarTitle(getString(R.string.Chat));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = withLoadingView(inflater, R.layout.fragment_wall, R.color.dark_background);
        recyclerView = (RecyclerView) v.findViewById(R.id.recycler_view);
        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Loading is turned off before the content is shown, because nothing here waits on a
        // request.
        loadingView.setLoading(false);
        showContentView();
    }

    public void onDestroyView() {
        super.onDestroyView();
        // Cancels requests still pending on the client, if one was made, as the views go away.
        if (httpClient != null)
            httpClient.cancelAllRequests(true);
    }

    @Override
    public String setActionBarTitle(ActionBarOptions actionBar) {
        super.setActionBarTitle(actionBar);
        return getString(R.string.Chat);
    }

    @Override
    public boolean showActionBar(ActionBarOptions actionBar) {
        super.showActionBar(actionBar);
        return true;
    }

    @Override
    public boolean enableActionBarHome(ActionBarOptions actionBar) {
        super.enableActionBarHome(actionBar);
        return true;
    }

    public void onResume() {
        super.onResume();
    }
}
