/*
 * Loads the gallery categories from the server and shows them as tabs. The first category becomes
 * an album grid, and the second category's first album becomes an image grid. onViewCreated starts
 * loadGallery, whose handler shows a loading view while the request runs. On success it builds the
 * tabs; on any error it shows an indefinite Snackbar with a Retry action. The fragment registers
 * with MainActivity as its update listener, so the activity can trigger a reload through update,
 * and it unregisters and cancels its request when the view is destroyed. The tab mode is chosen
 * after the first layout pass, once the tabs' real width is known.
 */
package fm.nassifzeytoun.fragments.gallery;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;

import androidx.viewpager.widget.ViewPager;

import com.selnenia.core.common_resources.ActionBarOptions;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.reflect.TypeToken;

import fm.nassifzeytoun.R;
import fm.nassifzeytoun.adapters.TabsPagerAdapter;
import fm.nassifzeytoun.datalayer.Models.ImageGallery.GalleryCategoryWrapper;
import fm.nassifzeytoun.datalayer.Models.ImageGallery.GalleryWrapper;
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

public class GalleryTabsFragment extends BaseFragment implements MainActivity.UpdateListener {

    private TabLayout tabLayout;
    private ViewPager viewPager;
    private LinearLayout rootLayout;
    /**
     * Client of the latest request. It is replaced on each load and cancelled on reload and in
     * onDestroyView.
     */
    private MyHttpClient httpClient;

    private void setupTabMode() {
        tabLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removes itself first so the check runs once, on the first layout after the tabs
                // are set up.
                tabLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                // Compares the tabs' measured width with the screen width. Example: tabs measuring
                // 600 px on a 1080 px screen fit, so they are fixed and stretched to fill the row;
                // tabs of 1400 px on the same screen become scrollable.
                if (tabLayout.getMeasuredWidth() <= AppUtils.getScreenWidth(getActivity())) {
                    tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
                    tabLayout.setTabMode(TabLayout.MODE_FIXED);
                    // Match-parent width lets GRAVITY_FILL spread the fixed tabs across the whole
                    // row.
                    AppBarLayout.LayoutParams params = new AppBarLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    tabLayout.setLayoutParams(params);
                } else {
                    tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
                }
            }
        });
    }

    /**
     * Each call cancels the requests of the previous client, then creates a new client and keeps
     * only that one, so onDestroyView cancels the requests of the latest call.
     */
    private void loadGallery() throws JSONException, UnsupportedEncodingException {
        if (httpClient != null) {
            httpClient.cancelAllRequests(true);
        }
        httpClient = new MyHttpClient();
        RequestModel videoRequest = new RequestDataProvider(getActivity()).getGallery();
        Type type = new TypeToken<ServerResponse<GalleryWrapper>>() {}.getType();

        httpClient.post(getActivity(), videoRequest.getUrl(), videoRequest.getEntity(), "application/json", new ServerResponseHandler<GalleryWrapper>(type) {
            @Override
            public void onServerSuccess(GalleryWrapper model, String message) {
                // A success with no model or no items leaves the tabs untouched and shows no
                // error.
                if (model != null && model.getItems() != null) {
                    setupPages(model.getItems());
                }
            }

            @Override
            public void onDataError(String message) {
                showError(message);
            }

            @Override
            public void onServerFailure(String message) {
                showError(message);
            }

            @Override
            public void onConnectivityError(String message) {
                showError(message);
            }

            @Override
            public void onStart() {
                super.onStart();

                // onStart and onFinish bracket the request, so the loading view covers the screen
                // until a result arrives, whether success or error.
                loadingView.setLoading(true);
                showLoadingView();
            }

            @Override
            public void onFinish() {
                super.onFinish();

                loadingView.setLoading(false);
                showContentView();
            }
        });
    }

    public static GalleryTabsFragment newInstance() {
        return new GalleryTabsFragment();
    }

    private void showError(String error) {
        // LENGTH_INDEFINITE keeps the message up until the user acts. Retry calls loadGallery,
        // which cancels any earlier request first.
        Snackbar shortSnackbar = Snackbar.make(rootLayout, error, Snackbar.LENGTH_INDEFINITE);
        shortSnackbar.setActionTextColor(Color.RED);
        shortSnackbar.setAction(getString(R.string.Retry), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    loadGallery();
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
        });
        shortSnackbar.show();
    }

    private void setupPages(java.util.ArrayList<GalleryCategoryWrapper> albums) {
        // Uses the child fragment manager, so the tab fragments live inside this fragment and go
        // with it.
        TabsPagerAdapter adapter = new TabsPagerAdapter(getChildFragmentManager());

        if (albums != null && albums.size() != 0) {
            // Only the first two categories are used. Example: with three categories, the first
            // gives an album grid tab and the second gives an image grid of its first album; the
            // third is ignored.
            adapter.addFragment(GalleryAlbumsFragment.newInstance(albums.get(0).getAlbums()), albums.get(0).getName());
            // The second tab is added only when a second category exists and has at least one
            // album, so a single category yields one tab.
            if (albums.size() > 1 && !albums.get(1).getAlbums().isEmpty()) {
                adapter.addFragment(GalleryFragment.newInstance(albums.get(1).getAlbums().get(0).getImageItems()), albums.get(1).getName());
            }
        }

        // With an empty list the adapter has no fragments and no tabs appear, though the tab bar
        // is still made visible.
        viewPager.setAdapter(adapter);
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.setVisibility(View.VISIBLE);
        // Called after setupWithViewPager so the tabs exist when their width is measured.
        setupTabMode();
    }

    @Override
    public boolean enableActionBarHome(ActionBarOptions actionBarOptions) {
        super.enableActionBarHome(actionBarOptions);
        return true;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // After the player setup, the fragment registers again as MainActivity's update listener;
        // the same registration is also made in onCreateView.
        setPlayer();
        ((MainActivity) getActivity()).setUpdateListener(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ((MainActivity) getActivity()).setToolbarTitle(getString(R.string.Gallery));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = withLoadingView(inflater, R.layout.fragment_video, R.drawable.background_gradient_blue);

        rootLayout = (LinearLayout) rootView.findViewById(R.id.root);
        tabLayout = (TabLayout) rootView.findViewById(R.id.id_tabs);
        viewPager = (ViewPager) rootView.findViewById(R.id.pager);
        ((MainActivity) getActivity()).setUpdateListener(this);

        return rootView;
    }

    @Override
    public void onDestroyView() {
        // After the base teardown, the fragment stops being the activity's update listener, so
        // update is no longer called once the view is gone. The latest request is also cancelled.
        super.onDestroyView();
        ((MainActivity) getActivity()).setUpdateListener(null);

        if (httpClient != null) {
            httpClient.cancelAllRequests(true);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Loads only once the view exists, because the response handler touches loadingView,
        // rootLayout and the tabs.
        try {
            loadGallery();
        } catch (JSONException | UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    @Override
    public String setActionBarTitle(ActionBarOptions actionBarOptions) {
        super.setActionBarTitle(actionBarOptions);
        return getString(R.string.Gallery);
    }

    @Override
    public boolean showActionBar(ActionBarOptions actionBarOptions) {
        super.showActionBar(actionBarOptions);
        return true;
    }

    @Override
    public void update() {
        // Reloads the gallery when MainActivity signals an update. Failures building the request
        // are only logged.
        try {
            loadGallery();
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }
}
