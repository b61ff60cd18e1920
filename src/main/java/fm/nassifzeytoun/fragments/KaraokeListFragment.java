/*
 * Shows the karaoke list fetched from the server. If the request fails, the user can choose to
 * show the copy stored in the local database instead. onResume starts loading: with a network it
 * calls loadKaraoke, which posts the request, fills the RecyclerView through setRecyclerView on
 * success, and then rewrites the database copy; without a network, a snackbar offers Retry or
 * Skip. While attached, the fragment is MainActivity's update listener and receives FileDownloader
 * events, and each download callback only redraws the adapter. Detail screens are added on top of
 * this fragment in the same container. A back-stack listener calls onResume again, which reloads
 * the list, whenever the container's top fragment is this list.
 */
package fm.nassifzeytoun.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.reflect.TypeToken;

import fm.nassifzeytoun.R;
import fm.nassifzeytoun.adapters.KaraokeAdapter;
import fm.nassifzeytoun.datalayer.Models.Karaoke;
import fm.nassifzeytoun.datalayer.Server.ModelProvider.RequestDataProvider;
import fm.nassifzeytoun.datalayer.Server.MyHttpClient;
import fm.nassifzeytoun.datalayer.Server.RequestModel;
import fm.nassifzeytoun.datalayer.Server.ServerResponse;
import fm.nassifzeytoun.datalayer.Server.ServerResponseHandler;
import fm.nassifzeytoun.snackbar.SnackbarHelper;
import fm.nassifzeytoun.ui.MainActivity;
import fm.nassifzeytoun.uploader.download.DownloadTask;
import fm.nassifzeytoun.uploader.download.FileDownloader;
import fm.nassifzeytoun.uploader.download.listener.DownloadFinishListener;
import fm.nassifzeytoun.uploader.download.listener.ErrorListener;
import fm.nassifzeytoun.uploader.download.listener.OnPauseListener;
import fm.nassifzeytoun.uploader.download.listener.OnResumeListener;
import fm.nassifzeytoun.utilities.AppUtils;
import com.selnenia.core.common_resources.ActionBarOptions;

import java.lang.reflect.Type;
import java.util.ArrayList;

import org.json.JSONException;

public class KaraokeListFragment extends BaseFragment implements MainActivity.UpdateListener, DownloadFinishListener, ErrorListener, OnPauseListener, OnResumeListener {

    private RecyclerView recyclerView;
    private KaraokeAdapter adapter;
    private ProgressBar progressBar;
    private RelativeLayout rootLayout;
    /**
     * Reassigned on every load, so onDestroyView can only cancel requests made by the most recent
     * client.
     */
    private MyHttpClient httpClient;
    /**
     * Kept in a field so onDestroy removes the same listener object that onCreate registered.
     */
    private FragmentManager.OnBackStackChangedListener backStackListener;

    public static KaraokeListFragment newInstance() {
        return new KaraokeListFragment();
    }

    /**
     * Requests the karaoke list again after the user taps Retry.
     */
    private void retryRequest() throws JSONException {
        // Delegates to loadKaraoke, so a retry builds a new client and request exactly like the
        // first attempt.
        loadKaraoke();

    }

    /**
     * Called by MainActivity through the listener set in onAttach. It reloads the list, and a
     * JSONException from building the request is only printed.
     */
    @Override
    public void update() {
        try {
            loadKaraoke();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((MainActivity) getActivity()).setToolbarTitle(getString(R.string.Karaoke));
        // The listener is stored before it is registered, because removing it later needs the
        // identical instance.
        backStackListener = getListener();
        getActivity().getSupportFragmentManager().addOnBackStackChangedListener(backStackListener);
    }

    /**
     * Load karaoke from server.
     *
     * @throws JSONException
     */
    private void loadKaraoke() throws JSONException {

        httpClient = new MyHttpClient();
        // The provider supplies both the URL and the request entity, and the entity is posted as
        // the JSON body below.
        RequestModel request = new RequestDataProvider(getActivity()).getKaraoke();
        // The anonymous TypeToken subclass keeps the full generic type
        // ServerResponse<ArrayList<Karaoke>> at runtime, so the handler can parse the body into a
        // typed list despite erasure.
        Type type = new TypeToken<ServerResponse<ArrayList<Karaoke>>>() {
        }.getType();
        httpClient.post(getActivity(), request.getUrl(), request.getEntity(), "application/json",
                new ServerResponseHandler<ArrayList<Karaoke>>(type) {

                    // Exceptions here, such as a view that is not yet available, are printed
                    // rather than allowed to escape the callback.
                    public void onStart() {
                        try {
                            super.onStart();
                            progressBar.setVisibility(View.VISIBLE);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    public void onFinish() {
                        try {
                            super.onFinish();
                            progressBar.setVisibility(View.GONE);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onServerSuccess(ArrayList<Karaoke> result, String message) {
                        try {
                            // The list is shown before the cache is touched. If setRecyclerView
                            // throws, the database keeps its previous contents because the
                            // remaining lines are skipped.
                            setRecyclerView(result);
                            // All rows are cleared before the new result is stored, so the cached
                            // set mirrors the latest response instead of mixing old and new rows.
                            Karaoke.deleteAllKaraoke();
                            Karaoke.storeInDb(result);

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onServerFailure(String message) {
                        try {
                            showNetworkError();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onConnectivityError(String message) {
                        try {
                            // The toast needs a live context and some text, so it is skipped after
                            // detach or when no message arrives.
                            if (getActivity() != null && message != null)
                                Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onDataError(String error) {
                        try {
                            showNetworkError();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
    }


    /**
     * The snackbar is anchored to the activity's content view. Its first action, Retry, calls
     * retryRequest, and its second, Skip, falls back to the cached list.
     */
    private void showNetworkError() {
        SnackbarHelper.showDualActionSnackbar(getActivity(),
                getActivity().getWindow().getDecorView().findViewById(android.R.id.content),
                getString(R.string.error_no_internet_connection_small),
                getString(R.string.Retry),
                getString(R.string.skip),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        /*
                         * Called if the user clicks on the "Retry"
                         */
                        try {
                            retryRequest();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showCachedKaraoke();
                    }
                }).show();
    }

    private void showCachedKaraoke() {
        // Shows whatever the database last received from onServerSuccess, which may be an empty
        // list if nothing was ever stored.
        setRecyclerView((ArrayList<Karaoke>) Karaoke.getAllKaraoke());
    }

    private FragmentManager.OnBackStackChangedListener getListener() {
        return new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {

                // The back stack can change after this fragment has lost its activity, and then
                // there is nothing to refresh.
                if (getActivity() == null)
                    return;

                FragmentManager manager = getActivity().getSupportFragmentManager();

                if (manager != null) {
                    try {
                        // This returns the topmost fragment in the container. When a detail
                        // fragment is on top, the cast throws and is caught, so onResume runs
                        // again only when this list is back on top.
                        KaraokeListFragment fragment = (KaraokeListFragment) manager.findFragmentById(R.id.container);

                        if (fragment != null) {
                            fragment.onResume();
                        }

                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }
        };
    }

    /**
     * Hands the item id, already converted to a string, to MainActivity, and only prints errors
     * from building the purchase request.
     */
    private void purchaseItem(String id) {
        try {
            ((MainActivity) getActivity()).loadPurchasingOptions(id);

        } catch (JSONException | java.io.UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    private void setRecyclerView(ArrayList<Karaoke> result) {
        // Each call builds a new adapter and layout manager, so the rows shown always come from
        // the list just passed in.
        adapter = new KaraokeAdapter(getActivity(), result);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setAdapter(adapter);
        recyclerView.setVisibility(View.VISIBLE);
        adapter.setClickListener(new KaraokeAdapter.KaraokeClickListener() {
            @Override
            public void onKaraokeClick(Karaoke karaoke) {
                try {
                    // A purchasability of -1 or 1 opens the detail screen, and any other value
                    // starts a purchase. For example, 0 calls purchaseItem("42") for an item with
                    // ID 42, while 1 opens its details.
                    if (karaoke.getPurchasability() != -1 && karaoke.getPurchasability() != 1) {
                        purchaseItem(String.valueOf(karaoke.getID()));
                    } else {
                        FragmentManager manger = getActivity().getSupportFragmentManager();
                        FragmentTransaction transaction = manger.beginTransaction();
                        // Uses add rather than replace, so this list stays in the container
                        // underneath, and the back-stack listener relies on that when the detail
                        // screen is popped. commitAllowingStateLoss lets the commit proceed even
                        // after the activity's state has been saved.
                        transaction.add(R.id.container, KaraokeItemFragment.newInstance(karaoke));
                        transaction.addToBackStack(getString(R.string.TAG_KARAOKE_DETAILS));
                        transaction.commitAllowingStateLoss();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        try {
            super.onActivityCreated(savedInstanceState);
            // Hides the base loading view at once, so the progress bar toggled by the request
            // callbacks is the only load indicator.
            loadingView.setLoading(false);
            showContentView();
            setPlayer();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // withLoadingView wraps the list layout in the base class's loading view. The three views
        // looked up below must exist in that layout.
        View view = withLoadingView(inflater, R.layout.fragment_karaoke_list, R.color.dark_background);
        progressBar = (ProgressBar) view.findViewById(R.id.mprogress);
        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        rootLayout = (RelativeLayout) view.findViewById(R.id.root);

        return view;
    }

    @Override
    public String setActionBarTitle(ActionBarOptions actionBarOptions) {
        super.setActionBarTitle(actionBarOptions);
        return getString(R.string.Karaoke);
    }

    @Override
    public boolean enableActionBarHome(ActionBarOptions actionBarOptions) {
        super.enableActionBarHome(actionBarOptions);
        return true;
    }

    @Override
    public boolean showActionBar(ActionBarOptions actionBarOptions) {
        super.showActionBar(actionBarOptions);
        return true;
    }

    /**
     * Runs on every resume, including the manual calls from the back-stack listener, so the list
     * is fetched again each time.
     */
    @Override
    public void onResume() {
        super.onResume();
        // Without a network, no request is made and the snackbar is offered straight away.
        if (AppUtils.isNetworkAvailable(getActivity())) {
            try {
                loadKaraoke();

            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            showNetworkError();
        }
    }

    @Override
    public void onResume(DownloadTask task) {
        // Download state changes are not tied to a row, so every row is redrawn to pick up the new
        // state.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onPause(DownloadTask task) {
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onDetach() {
        try {
            super.onDetach();
            ((MainActivity) getActivity()).setUpdateListener(null);
            // Undoes each registration made in onAttach. Each unRegister call returns the
            // downloader, which allows the chain.
            FileDownloader.getCurrentInstance().unRegisterForOnDownloadFinishListener(this).unRegisterForOnErrorListener(this).unRegisterForOnPauseListener(this).unRegisterForOnResumeListener(this);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onAttach(Context context) {
        try {
            super.onAttach(context);
            ((MainActivity) getActivity()).setUpdateListener(KaraokeListFragment.this);
            // Registers this fragment for all four download events. The chain relies on each
            // register call returning the downloader.
            FileDownloader.getCurrentInstance().registerForOnDownloadFinishListener(this).registerForOnErrorListener(this).registerForOnPauseListener(this).registerForOnResumeListener(this);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onError(DownloadTask task, FileDownloader.DownloadError error, long bytesDownloaded, long totalBytes) {
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onDownloadFinish(DownloadTask task, long bytesDownloaded, long totalBytes) {
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes the listener added in onCreate, but only if it was created and the activity is
        // still reachable.
        if (backStackListener != null && getActivity() != null)
            getActivity().getSupportFragmentManager().removeOnBackStackChangedListener(backStackListener);
    }

    @Override
    public void onDestroyView() {
        try {
            super.onDestroyView();

            if (httpClient != null) {
                // Stops an outstanding list request so its callbacks no longer reach views that
                // have just been destroyed.
                httpClient.cancelAllRequests(true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
