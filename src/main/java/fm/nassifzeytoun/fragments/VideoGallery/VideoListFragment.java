/*
 * Lists the videos of one album in a vertical RecyclerView and routes each tap either to a details
 * screen or to the purchase flow. The album passed to newInstance is read in onActivityCreated,
 * and its embedded items are shown at once. Later refreshes fetch the album again from the server
 * by its guid and rebuild the list from the response. Refreshes are triggered by a back-stack
 * listener registered with the activity's fragment manager, while VideoUpdateList events on the
 * global bus only redraw the existing adapter. Both registrations are made in onCreateView and
 * undone in onDestroyView, which also cancels any pending request.
 */
package fm.nassifzeytoun.fragments.VideoGallery;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.selnenia.core.common_resources.BaseActivity;
import com.selnenia.core.common_resources.ActionBarOptions;
import com.google.gson.reflect.TypeToken;

import fm.nassifzeytoun.R;
import fm.nassifzeytoun.adapters.video.VideoListAdapter;
import fm.nassifzeytoun.datalayer.Models.VideoGallery.VideoAlbum;
import fm.nassifzeytoun.datalayer.Models.VideoGallery.VideoCategoryWrapper;
import fm.nassifzeytoun.datalayer.Models.VideoGallery.VideoItem;
import fm.nassifzeytoun.datalayer.Server.ModelProvider.RequestDataProvider;
import fm.nassifzeytoun.datalayer.Server.MyHttpClient;
import fm.nassifzeytoun.datalayer.Server.RequestModel;
import fm.nassifzeytoun.datalayer.Server.ServerResponse;
import fm.nassifzeytoun.datalayer.Server.ServerResponseHandler;
import fm.nassifzeytoun.eventBus.GlobalBus;
import fm.nassifzeytoun.eventBus.VideoUpdateList;
import fm.nassifzeytoun.fragments.BaseFragment;
import fm.nassifzeytoun.ui.MainActivity;

import java.lang.reflect.Type;
import java.util.ArrayList;

import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;

public class VideoListFragment extends BaseFragment {


    MyHttpClient myHttpClient;
    private RecyclerView mRecyclerView;
    private VideoListAdapter mAdapter;
    /**
     * Holds the album from the arguments and is set in onActivityCreated; refreshVideo does
     * nothing while it is still null.
     */
    VideoAlbum ArrayVideo;
    /**
     * Kept so that onDestroyView can remove the very instance it added; a new listener object
     * would not match.
     */
    private FragmentManager.OnBackStackChangedListener mBackStackListener;

    /**
     * On every back-stack change, takes the fragment currently found in the container and, if it
     * is a VideoListFragment, reloads its album from the server. When the container holds several
     * fragments, findFragmentById returns the most recently added one.
     */
    private FragmentManager.OnBackStackChangedListener getListener() {
        return new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                if (getActivity() == null) {
                    return;
                }
                FragmentManager manager = getActivity().getSupportFragmentManager();
                if (manager != null) {
                    try {
                        // A different fragment type on top makes this cast throw, for example
                        // while a VideoDetailsFragment is showing; the catch prints the exception
                        // and no refresh happens.
                        VideoListFragment fragment = (VideoListFragment) manager.findFragmentById(R.id.container);
                        if (fragment != null)
                            fragment.refreshVideo();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        };
    }

    /**
     * Cancels any earlier request and starts a fresh client, so only the latest response can reach
     * the list.
     */
    private void getVideosByAlbumID(String albumID) throws JSONException {
        if (myHttpClient != null) {
            myHttpClient.cancelAllRequests(true);
        }
        myHttpClient = new MyHttpClient();
        RequestDataProvider requestDataProvider = new RequestDataProvider(getActivity());
        Type type = new TypeToken<ServerResponse<VideoCategoryWrapper>>() {
        }.getType();
        RequestModel requestModel = requestDataProvider.getVideosByAlbumID(albumID);
        myHttpClient.post(getActivity(), requestModel.getUrl(), requestModel.getEntity(), "application/json", new ServerResponseHandler<VideoCategoryWrapper>(type) {
            @Override
            public void onServerSuccess(VideoCategoryWrapper response, String message) {
                // Reads only the first category's first album, so a response with an empty
                // category or album list throws IndexOutOfBoundsException here.
                ArrayList<VideoItem> videoItems = response.getCategories().get(0).getVideosAlbum().get(0).getVideoItems();
                setRecyclerView(videoItems);
            }


            @Override
            public void onDataError(String errorMessage) {
            }

            @Override
            public void onServerFailure(String errorMessage) {

            }

            @Override
            public void onConnectivityError(String errorMessage) {
                // Shows the error on the activity returned by BaseActivity.getCurrentActivity
                // rather than on this fragment's own activity.
                Toast.makeText(BaseActivity.getCurrentActivity(), errorMessage, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFinish() {
                // Undoes the loading state set in onStart.
                loadingView.setLoading(false);
                showContentView();
                super.onFinish();
            }

            @Override
            public void onStart() {
                super.onStart();
                loadingView.setLoading(true);
                showLoadingView();
            }
        });
    }

    public static VideoListFragment newInstance(VideoAlbum videoAlbum) {
        VideoListFragment fragment = new VideoListFragment();
        Bundle arguments = new Bundle();
        arguments.putParcelable("video_VideoAlbum", videoAlbum);
        fragment.setArguments(arguments);
        return fragment;
    }

    /**
     * Hands the item id to MainActivity's purchase flow; JSON or encoding errors raised there are
     * only printed.
     */
    private void purchaseItem(String uuid) {
        try {
            ((MainActivity) getActivity()).loadPurchasingOptions(uuid);
        } catch (JSONException | java.io.UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }


    /**
     * Creates a new adapter and layout manager on each call, so a refresh replaces the whole list
     * rather than updating individual rows.
     */
    private void setRecyclerView(ArrayList<VideoItem> videoItems) {
        mAdapter = new VideoListAdapter(getActivity(), videoItems);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.setAdapter(mAdapter);
        mAdapter.setListener(new VideoListAdapter.VideoClickListener() {
            @Override
            public void onVideoClick(VideoItem item) {
                // A purchasability of -1 or 1 opens the details screen; any other value starts the
                // purchase flow for the item's id instead.
                if (item.getPurchasability() == -1 || item.getPurchasability() == 1) {
                    FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
                    ft.add(R.id.container, VideoDetailsFragment.newInstance(item));
                    ft.addToBackStack(getString(R.string.TAG_VIDEO_DETAILS));
                    ft.commit();
                    // Logging the view runs after the commit, so a failure here is only printed
                    // and does not stop the navigation.
                    try {
                        new RequestDataProvider(getActivity()).logItemAction(getActivity(), item.getId());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    purchaseItem(item.getId());

                }
            }
        });
    }

    @Override
    public boolean enableActionBarHome(ActionBarOptions actionBarOptions) {
        super.enableActionBarHome(actionBarOptions);
        return true;
    }

    /**
     * Delivered through GlobalBus while the view exists. It only redraws the current rows without
     * fetching again, and does nothing before the first list is set.
     */
    @Subscribe
    public void getMessage(VideoUpdateList videoUpdateList) {
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Starts in the content state because the album's own items are shown immediately, without
        // waiting for a request.
        loadingView.setLoading(false);
        showContentView();
        if (getArguments() != null) {
            ArrayVideo = getArguments().getParcelable("video_VideoAlbum");
            // Assumes the "video_VideoAlbum" argument is present whenever arguments exist; a
            // missing album makes this call throw NullPointerException.
            ArrayList<VideoItem> videoItems = ArrayVideo.getVideoItems();
            setRecyclerView(videoItems);
        }
        setPlayer();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = withLoadingView(inflater, R.layout.fragment_video_list, R.drawable.background_gradient_blue);
        mRecyclerView = view.findViewById(R.id.recycler_view);
        // This registration pairs with the unregister in onDestroyView, so a recreated view does
        // not register the same subscriber twice, which greenrobot EventBus rejects with an
        // exception.
        GlobalBus.getBus().register(this);
        mBackStackListener = getListener();
        getActivity().getSupportFragmentManager().addOnBackStackChangedListener(mBackStackListener);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        GlobalBus.getBus().unregister(this);
        if (mBackStackListener != null && getActivity() != null) {
            getActivity().getSupportFragmentManager().removeOnBackStackChangedListener(mBackStackListener);
            mBackStackListener = null;
        }
        if (myHttpClient != null) {
            myHttpClient.cancelAllRequests(true);
        }
    }

    /**
     * Public so the back-stack listener can call it on whichever instance is on top; JSON errors
     * while building the request are only printed.
     */
    public void refreshVideo() {
        if (ArrayVideo != null) {
            try {
                getVideosByAlbumID(ArrayVideo.getAlbumGuid());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public String setActionBarTitle(ActionBarOptions actionBarOptions) {
        super.setActionBarTitle(actionBarOptions);
        return getString(R.string.TAG_VIDEO);
    }

    @Override
    public boolean showActionBar(ActionBarOptions actionBarOptions) {
        super.showActionBar(actionBarOptions);
        return true;
    }

}
