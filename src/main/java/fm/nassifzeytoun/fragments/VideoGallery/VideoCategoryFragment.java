/*
 * Shows the video section as tabs. Once the view exists, it posts a JSON request for video
 * categories through a fresh MyHttpClient. On success it builds a pager whose first tab lists the
 * first category's albums and whose second tab lists the videos of the second category's first
 * album. The loading view is shown in the handler's onStart and content in its onFinish. Server
 * and data errors show an indefinite Snackbar whose Retry action repeats the request, while
 * connectivity errors show a short Toast. The fragment registers itself with MainActivity as its
 * update listener, so update() can trigger a reload, and it clears that registration on detach.
 */
package fm.nassifzeytoun.fragments.VideoGallery;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.viewpager.widget.ViewPager;

import com.selnenia.core.common_resources.ActionBarOptions;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.reflect.TypeToken;

import fm.nassifzeytoun.R;
import fm.nassifzeytoun.adapters.TabsPagerAdapter;
import fm.nassifzeytoun.datalayer.Models.VideoGallery.VideoCategory;
import fm.nassifzeytoun.datalayer.Models.VideoGallery.VideoCategoryWrapper;
import fm.nassifzeytoun.datalayer.Server.ModelProvider.RequestDataProvider;
import fm.nassifzeytoun.datalayer.Server.MyHttpClient;
import fm.nassifzeytoun.datalayer.Server.RequestModel;
import fm.nassifzeytoun.datalayer.Server.ServerResponse;
import fm.nassifzeytoun.datalayer.Server.ServerResponseHandler;
import fm.nassifzeytoun.fragments.BaseFragment;
import fm.nassifzeytoun.ui.MainActivity;
import fm.nassifzeytoun.utilities.AppUtils;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.util.ArrayList;

import org.json.JSONException;

public class VideoCategoryFragment extends BaseFragment implements MainActivity.UpdateListener {
    private LinearLayout rootView;
    private ViewPager viewPager;
    private TabLayout tabLayout;
    private MyHttpClient client;

    public VideoCategoryFragment() {
    }

    public static VideoCategoryFragment newInstance() {
        VideoCategoryFragment fragment = new VideoCategoryFragment();
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        ((MainActivity) getActivity()).setUpdateListener(this);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setPlayer();
        ((MainActivity) getActivity()).setUpdateListener(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        try {
            // The request starts only here, after onCreateView has assigned rootView, tabLayout
            // and viewPager, which the response handlers use. The two checked exceptions from
            // building the request are only logged, which leaves the screen without tabs.
            loadVideos();
        } catch (JSONException | UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((MainActivity) getActivity()).setToolbarTitle(getString(R.string.Video));
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = withLoadingView(inflater, R.layout.fragment_video, R.drawable.background_gradient_blue);
        rootView = (LinearLayout) view.findViewById(R.id.root);
        tabLayout = (TabLayout) view.findViewById(R.id.id_tabs);
        viewPager = (ViewPager) view.findViewById(R.id.pager);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Only the newest client is held in the field, and its requests are cancelled because the
        // handlers update loadingView and the tab views that belong to this view.
        if (client != null) client.cancelAllRequests(true);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        ((MainActivity) getActivity()).setUpdateListener(null);
    }

    @Override
    public boolean enableActionBarHome(ActionBarOptions options) {
        super.enableActionBarHome(options);
        return true;
    }

    @Override
    public String setActionBarTitle(ActionBarOptions options) {
        super.setActionBarTitle(options);
        return getString(R.string.Video);
    }

    @Override
    public boolean showActionBar(ActionBarOptions options) {
        super.showActionBar(options);
        return true;
    }

    // Use fixed, filling tabs when they fit the screen width, scrollable tabs otherwise.
    private void adjustTabMode() {
        // The width is read in a global layout callback because the TabLayout has no measured
        // width until the tabs added by setupWithViewPager are laid out.
        tabLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removing the listener first makes the check run once per call of adjustTabMode
                // rather than on every later layout pass, so the layout params set below do not
                // trigger it again.
                tabLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                // For example, tabs measuring 600px on a 1080px-wide screen become fixed and fill
                // the width, while 1400px of tabs stay scrollable.
                if (tabLayout.getMeasuredWidth() <= AppUtils.getScreenWidth(getActivity())) {
                    tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
                    tabLayout.setTabMode(TabLayout.MODE_FIXED);
                    AppBarLayout.LayoutParams layoutParams = new AppBarLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    tabLayout.setLayoutParams(layoutParams);
                } else {
                    tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
                }
            }
        });
    }

    private void loadVideos() throws JSONException, UnsupportedEncodingException {
        // Each call cancels the previous client's requests before creating a new client, so
        // onDestroyView only needs to cancel the latest client's requests.
        if (client != null) client.cancelAllRequests(true);
        client = new MyHttpClient();
        // The URL and JSON entity come from RequestDataProvider. The TypeToken captures the
        // generic type ServerResponse<VideoCategoryWrapper> despite erasure, so the handler can
        // parse the response into the wrapper.
        RequestModel requestModel = new RequestDataProvider(getActivity()).getVideos();
        Type model = new TypeToken<ServerResponse<VideoCategoryWrapper>>() {
        }.getType();
        client.post(getActivity(), requestModel.getUrl(), requestModel.getEntity(), "application/json", new ServerResponseHandler<VideoCategoryWrapper>(model) {
            @Override
            public void onServerSuccess(VideoCategoryWrapper data, String message) {
                populateCategories(data.getCategories());
            }

            @Override
            public void onServerFailure(String message) {
                showErrorSnackbar(message);
            }

            @Override
            public void onDataError(String message) {
                showErrorSnackbar(message);
            }

            @Override
            public void onConnectivityError(String message) {
                Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onStart() {
                super.onStart();
                // The loading indicator is switched on here and off again in onFinish, pairing
                // each request with one show and one hide.
                loadingView.setLoading(true);
                showLoadingView();
            }

            @Override
            public void onFinish() {
                loadingView.setLoading(false);
                showContentView();
                super.onFinish();
            }
        });
    }

    private void populateCategories(ArrayList<VideoCategory> videoCategories) {
        // A new adapter is built on every call, so a reload replaces all tabs rather than adding
        // to the old ones.
        TabsPagerAdapter tabsPagerAdapter = new TabsPagerAdapter(getChildFragmentManager());
        // Only the first two categories are used. With three categories two tabs appear, with one
        // category only the albums tab appears, and with null or empty data the pager gets an
        // adapter with no tabs.
        if (videoCategories != null && videoCategories.size() != 0) {
            tabsPagerAdapter.addFragment(VideoAlbumsFragment.newInstance(videoCategories.get(0).getVideosAlbum()), videoCategories.get(0).getName());
            // The second tab opens the second category's first album directly as a video list, so
            // it needs at least one album there; an empty album list drops the tab.
            if (videoCategories.size() > 1 && !videoCategories.get(1).getVideosAlbum().isEmpty())
                tabsPagerAdapter.addFragment(VideoListFragment.newInstance(videoCategories.get(1).getVideosAlbum().get(0)), videoCategories.get(1).getName());

        }
        // The adapter is attached even when it holds no fragments. The tab bar is then made
        // visible and its mode fitted to the new tab widths.
        viewPager.setAdapter(tabsPagerAdapter);
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.setVisibility(View.VISIBLE);
        adjustTabMode();
    }

    private void showErrorSnackbar(String errorBody) {
        // LENGTH_INDEFINITE keeps the error on screen until the user acts. Retry calls loadVideos,
        // which cancels the earlier client's requests before sending a new one.
        Snackbar errorWarningBar = Snackbar.make(rootView, errorBody, Snackbar.LENGTH_INDEFINITE);
        errorWarningBar.setActionTextColor(Color.RED);
        errorWarningBar.setAction(getString(R.string.Retry), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    loadVideos();
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
        });
        errorWarningBar.show();
    }

    @Override
    public void update() {
        try {
            // Invoked through the UpdateListener registered with MainActivity. It reloads the
            // categories and rebuilds the tabs on success.
            loadVideos();
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }
}
