/*
 * Shows a biography screen with a pager of video players above a scrolling text block, both filled
 * from one POST request. onViewCreated calls loadBiography. Its response handler switches the
 * inherited loading view around the request. On success it passes the body's videos to showVideos
 * and its text item to showBiography. Server and data errors raise a snackbar whose Retry action
 * calls loadBiography again, while connectivity errors only toast. Videos are released on pause
 * and on every page change, and onDestroyView cancels requests on the client assigned last.
 */
package fm.nassifzeytoun.fragments;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.viewpager.widget.ViewPager;

import com.selnenia.core.common_resources.ActionBarOptions;
import com.google.android.material.snackbar.Snackbar;
import me.relex.circleindicator.CircleIndicator;

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayer;
import fm.nassifzeytoun.R;
import fm.nassifzeytoun.adapters.TabsPagerAdapter;
import fm.nassifzeytoun.datalayer.Models.Biography;
import fm.nassifzeytoun.datalayer.Models.TextItem;
import fm.nassifzeytoun.datalayer.Models.VideoGallery.VideoItem;
import fm.nassifzeytoun.datalayer.Server.ModelProvider.RequestDataProvider;
import fm.nassifzeytoun.datalayer.Server.MyHttpClient;
import fm.nassifzeytoun.datalayer.Server.RequestModel;
import fm.nassifzeytoun.datalayer.Server.ServerResponseHandler;
import fm.nassifzeytoun.fragments.VideoGallery.VideoPlayerFragment;
import fm.nassifzeytoun.ui.MainActivity;

import java.lang.reflect.Type;
import java.util.ArrayList;

import org.json.JSONException;

public class BiographyFragment extends BaseFragment {

    private TextView biographyText;
    private ScrollView biographyLayout;
    /**
     * Replaced on every loadBiography call, so onDestroyView can cancel only the requests of the
     * newest client.
     */
    private MyHttpClient httpClient;
    private RelativeLayout root;
    private androidx.recyclerview.widget.RecyclerView recyclerView;
    private ViewPager pager;
    private CircleIndicator indicator;


    public BiographyFragment() {
    }


    /**
     * Builds the request through RequestDataProvider and posts it as JSON. Both callers catch the
     * declared JSONException and print it.
     */
    private void loadBiography() throws JSONException {


        httpClient = new MyHttpClient();
        RequestModel requestModel = new RequestDataProvider(getActivity()).getBiography();

        // The anonymous TypeToken subclass keeps the generic ServerResponse<Biography> type at
        // runtime, which a plain class literal would erase, so the handler can parse the nested
        // body.
        Type type = new com.google.gson.reflect.TypeToken<fm.nassifzeytoun.datalayer.Server.ServerResponse<Biography>>() {
        }.getType();
        httpClient.post(getActivity(), requestModel.getUrl(), requestModel.getEntity(), "application/json", new ServerResponseHandler<Biography>(type) {
            @Override
            public void onStart() {
                super.onStart();
                // onStart shows the loading view and onFinish hides it again, so the content view
                // returns once the request ends.
                loadingView.setLoading(true);
                showLoadingView();
            }

            @Override
            public void onFinish() {
                super.onFinish();
                loadingView.setLoading(false);
                showContentView();
            }

            @Override
            public void onServerSuccess(Biography body, String message) {
                // The reply can arrive after the fragment is detached; these checks skip all view
                // updates then, and a null body leaves the views unchanged.
                if (isAdded() && getActivity() != null && body!=null) {

                    showVideos(body.getVideos());
                    showBiography(body.getBiography());
                }
            }

            @Override
            public void onConnectivityError(String message) {
                Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();

            }

            @Override
            public void onServerFailure(String message) {
                showError(message);
            }

            @Override
            public void onDataError(String message) {
                showError(message);
            }
        });
    }

    public static BiographyFragment newInstance() {
        return new BiographyFragment();
    }

    /**
     * A null item uses INVISIBLE rather than GONE, so the scroll view keeps its space in the
     * layout.
     */
    private void showBiography(TextItem biography) {
        if (biography != null) {
            biographyText.setText(biography.getContent());
            biographyLayout.setVisibility(View.VISIBLE);
        } else
            biographyLayout.setVisibility(View.INVISIBLE);
    }

    private void showError(String message) {
        // LENGTH_INDEFINITE keeps the bar up until the user acts on it. Retry starts a full reload
        // with a fresh client.
        Snackbar snackbar = Snackbar.make(root, message, Snackbar.LENGTH_INDEFINITE);
        snackbar.setActionTextColor(Color.RED);
        snackbar.setAction(getString(R.string.Retry), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    loadBiography();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

        snackbar.show();
    }

    /**
     * Builds a new adapter on each call, with one VideoPlayerFragment per item and an empty tab
     * title. The child fragment manager hosts the players inside this fragment. The false flag is
     * passed to VideoPlayerFragment.newInstance unchanged.
     */
    private void showVideos(ArrayList<VideoItem> videos) {
        TabsPagerAdapter mPagerAdapter = new TabsPagerAdapter(getChildFragmentManager());
        for (VideoItem videoItem : videos) {
            mPagerAdapter.addFragment(VideoPlayerFragment.newInstance(videoItem,false),"");
        }

        pager.setAdapter(mPagerAdapter);

        // Bound after setAdapter so the indicator creates one dot per page of the adapter just
        // set.
        indicator.setViewPager(pager);

        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            // Stop any playing video when another page is shown
            @Override
            public void onPageSelected(int i) {
                JCVideoPlayer.releaseAllVideos();
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
    }

    @Override
    public boolean enableActionBarHome(ActionBarOptions options) {
        super.enableActionBarHome(options);
        return true;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Starts idle with the content view shown; the request handler's onStart and onFinish
        // toggle the loading view while a load runs.
        loadingView.setLoading(false);
        showContentView();
        setPlayer();
    }

    /**
     * Assumes the host is MainActivity, since onCreate casts getActivity() to it to set the
     * toolbar title.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((MainActivity) getActivity()).setToolbarTitle(getString(R.string.Biography));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // withLoadingView wraps the layout in BaseFragment's loading view on a white background.
        // The lookups below must finish before onViewCreated starts the load whose callbacks use
        // these fields.
        View view = withLoadingView(inflater, R.layout.fragment_biography, R.color.white);
        biographyText = (TextView) view.findViewById(R.id.biography_text);
        biographyLayout = (ScrollView) view.findViewById(R.id.biography_Layout);
        root = (RelativeLayout) view.findViewById(R.id.root);
        pager = (ViewPager) view.findViewById(R.id.pager);
        indicator = (CircleIndicator) view.findViewById(R.id.indicator);
        recyclerView = (androidx.recyclerview.widget.RecyclerView) view.findViewById(R.id.recycler_view_news);

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops pending requests on the newest client once the views their callbacks would update
        // are gone; the null check covers a view destroyed before any load.
        if (httpClient != null)
            httpClient.cancelAllRequests(true);
    }



    @Override
    public void onPause() {
        super.onPause();
        // Stops all JCVideoPlayer playback when the screen leaves the foreground.
        JCVideoPlayer.releaseAllVideos();

    }



    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        try {
            loadBiography();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public String setActionBarTitle(ActionBarOptions options) {
        super.setActionBarTitle(options);
        return getString(R.string.Biography);
    }

    @Override
    public boolean showActionBar(ActionBarOptions options) {
        super.showActionBar(options);
        return true;
    }
}
