/*
 * Fetches the music categories from the server and shows them as tabs in a ViewPager: the first
 * category as an album grid and the second as the track list of its first album. loadAlbums posts
 * the request. The handler's onStart and onFinish toggle the loading view, a success passes the
 * categories to setUpTabs, and errors show a toast or a retry snackbar. The fragment registers
 * itself with MainActivity as its UpdateListener from attach until detach, so update() triggers a
 * reload. The single httpClient field is shared by loadAlbums and onDestroyView.
 */
package fm.nassifzeytoun.fragments.music;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.reflect.TypeToken;

import fm.nassifzeytoun.ApplicationContext;
import fm.nassifzeytoun.R;
import fm.nassifzeytoun.adapters.TabsPagerAdapter;
import fm.nassifzeytoun.datalayer.Models.MusicGallery.MusicPreWrapper;
import fm.nassifzeytoun.datalayer.Models.MusicGallery.MusicWrapper;
import fm.nassifzeytoun.datalayer.Server.ModelProvider.RequestDataProvider;
import fm.nassifzeytoun.datalayer.Server.MyHttpClient;
import fm.nassifzeytoun.datalayer.Server.RequestModel;
import fm.nassifzeytoun.datalayer.Server.ServerResponse;
import fm.nassifzeytoun.datalayer.Server.ServerResponseHandler;
import fm.nassifzeytoun.fragments.BaseFragment;
import fm.nassifzeytoun.fragments.album.AlbumListFragment;
import fm.nassifzeytoun.fragments.album.MusicTrackListFragment;
import fm.nassifzeytoun.ui.MainActivity;
import fm.nassifzeytoun.utilities.AppUtils;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.util.ArrayList;

import org.json.JSONException;

public class MusicFragment extends BaseFragment implements MainActivity.UpdateListener {
    private ViewPager viewPager;
    private TabLayout tabLayout;
    private LinearLayout rootLayout;
    private MyHttpClient httpClient;


    /**
     * Waits for one layout pass, then compares the tabs' measured width with the screen width.
     * Example: 900 px of tabs on a 1080 px screen become fixed and fill the full width, while 1300
     * px become scrollable.
     */
    private void adjustTabMode() {
        tabLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The listener removes itself first, so the check runs once per call.
                tabLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                if (tabLayout.getMeasuredWidth() <= AppUtils.getScreenWidth(getActivity())) {
                    tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
                    tabLayout.setTabMode(TabLayout.MODE_FIXED);

                    AppBarLayout.LayoutParams lp = new AppBarLayout.LayoutParams(
                            AppBarLayout.LayoutParams.MATCH_PARENT,
                            AppBarLayout.LayoutParams.WRAP_CONTENT);

                    tabLayout.setLayoutParams(lp);
                } else {
                    tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
                }
            }

        });
    }


    /**
     * Each call cancels the previous client's requests and replaces httpClient with a new client,
     * so onDestroyView cancels the latest client's requests.
     */
    private void loadAlbums() throws JSONException, UnsupportedEncodingException {
        if(httpClient != null){
            httpClient.cancelAllRequests(true);
        }
        httpClient = new MyHttpClient();
        RequestDataProvider dataProvider = new RequestDataProvider(getActivity());
        RequestModel requestModel = dataProvider.getMusicAlbum();
        // The TypeToken captures the generic type ServerResponse<MusicWrapper> so the handler can
        // parse the response into it.
        Type type = new TypeToken<ServerResponse<MusicWrapper>>() {
        }.getType();
        httpClient.post(getActivity(), requestModel.getUrl(), requestModel.getEntity(), "application/json", new ServerResponseHandler<MusicWrapper>(type) {
            @Override
            public void onServerSuccess(MusicWrapper musicWrapper, String message) {
                try {
                    if(musicWrapper != null){
                        // Tabs are built only while the fragment still has an activity.
                        if(getActivity() != null){
                            setUpTabs(musicWrapper.getItemCategories());
                        }
                    }

                } catch (Exception ex) {
                    ex.printStackTrace();
                }

            }

            @Override
            public void onConnectivityError(String errorMessage) {
                try {
                    // The toast uses the ApplicationContext instance rather than the activity.
                    Toast.makeText(ApplicationContext.getInstance(), errorMessage, Toast.LENGTH_SHORT).show();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            @Override
            public void onDataError(String errorMessage) {
                try {
                    // Data errors and server failures both show the indefinite retry snackbar.
                    showRetrySnackbar(errorMessage);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

            }

            @Override
            public void onFinish() {
                try {
                    // Hides the loading view and shows the content whatever the outcome.
                    // Exceptions in this and the other callbacks are printed, not rethrown.
                    loadingView.setLoading(false);
                    showContentView();
                    super.onFinish();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

            }

            @Override
            public void onServerFailure(String errorMessage) {
                try {
                    showRetrySnackbar(errorMessage);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

            }

            @Override
            public void onStart() {
                try {
                    super.onStart();
                    // Shows the loading view as the request begins.
                    loadingView.setLoading(true);
                    showLoadingView();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
    }


    public static MusicFragment newInstance() {
        MusicFragment fragment = new MusicFragment();
        return fragment;
    }

    private void showRetrySnackbar(String error) {
        // The snackbar stays until Retry is tapped or it is dismissed. Retry calls loadAlbums
        // again, which cancels the previous client's requests.
        Snackbar snackbar = Snackbar.make(rootLayout, error, Snackbar.LENGTH_INDEFINITE).setActionTextColor(Color.RED);
        snackbar.setAction(getString(R.string.Retry), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    loadAlbums();
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
        });
        snackbar.show();
    }


    /**
     * A null or empty list leaves the tabs untouched. Only the first two categories are used. The
     * second category gets a tab only if it holds at least one album.
     */
    private void setUpTabs(final ArrayList<MusicPreWrapper> preWrappers) {
        if (preWrappers == null || preWrappers.size() == 0) {
            return;
        } else {
            // The child fragment manager makes the tab pages belong to this fragment. Example:
            // categories with 5 and 0 albums give only the first tab.
            TabsPagerAdapter adapter = new TabsPagerAdapter(getChildFragmentManager());
            adapter.addFragment(AlbumListFragment.newInstance(preWrappers.get(0).getAlbums()), preWrappers.get(0).getName());
            if (preWrappers.size() > 1 && !preWrappers.get(1).getAlbums().isEmpty()) {
                // The second tab shows the first album of the second category as a track list,
                // with no song to auto-play.
                adapter.addFragment(MusicTrackListFragment.newInstance(preWrappers.get(1).getAlbums().get(0), null), preWrappers.get(1).getName());
            }
            viewPager.setAdapter(adapter);
            // setupWithViewPager builds the tabs from the adapter's page titles; the strip is then
            // shown and its mode adjusted after layout.
            tabLayout.setupWithViewPager(viewPager);
            tabLayout.setVisibility(View.VISIBLE);
            adjustTabMode();
        }
    }

    @Override
    public boolean enableActionBarHome(com.selnenia.core.common_resources.ActionBarOptions cfg) {
        super.enableActionBarHome(cfg);
        return true;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        try {
            // Starts the first load, sets up the player and registers for updates; any exception
            // along the way is printed.
            loadAlbums();
            setPlayer();
            ((MainActivity) getActivity()).setUpdateListener(this);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onAttach(Context context) {
        try {
            // Registers this fragment as MainActivity's UpdateListener as soon as it is attached;
            // any failure is printed.
            super.onAttach(context);
            ((MainActivity) getActivity()).setUpdateListener(this);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((MainActivity) getActivity()).setToolbarTitle(getString(R.string.Music));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The loading wrapper starts in charge of the screen until onFinish calls showContentView.
        View view = withLoadingView(inflater,R.layout.fragment_video,R.drawable.background_gradient_blue);

        rootLayout = (LinearLayout) view.findViewById(R.id.root);
        tabLayout = (TabLayout) view.findViewById(R.id.id_tabs);
        viewPager = (ViewPager) view.findViewById(R.id.pager);

        return view;
    }

    @Override
    public void onDestroyView() {
        try {
            super.onDestroyView();
            // Cancels the requests of the latest client, which loadAlbums keeps in httpClient.
            if(httpClient != null){
                httpClient.cancelAllRequests(true);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clears the update registration made in onAttach; any exception is printed.
        try {
            ((MainActivity) getActivity()).setUpdateListener(null);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public String setActionBarTitle(com.selnenia.core.common_resources.ActionBarOptions cfg) {
        super.setActionBarTitle(cfg);
        return getString(R.string.Music);
    }

    @Override
    public boolean showActionBar(com.selnenia.core.common_resources.ActionBarOptions cfg) {
        super.showActionBar(cfg);
        return true;
    }

    @Override
    public void update() {
        try {
            loadAlbums();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
