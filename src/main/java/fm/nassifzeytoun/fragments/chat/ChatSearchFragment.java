/*
 * Hosts two swipeable search tabs under one screen: the first searches all fans, the second lists
 * fans near a location. setupTabs builds the pager from child fragments and links it to the tab
 * strip, and adjustTabMode picks fixed or scrolling tabs once the strip has been measured. Views
 * must be looked up in onCreateView before setupTabs runs, and the page listener added in
 * onActivityCreated relies on the second page being a NearbyFansFragment.
 */
package fm.nassifzeytoun.fragments.chat;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.selnenia.core.common_resources.ActionBarOptions;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.tabs.TabLayout;
import com.loopj.android.http.AsyncHttpClient;

import fm.nassifzeytoun.R;
import fm.nassifzeytoun.adapters.TabsPagerAdapter;
import fm.nassifzeytoun.datalayer.Server.MyHttpClient;
import fm.nassifzeytoun.fragments.BaseFragment;
import fm.nassifzeytoun.ui.MainActivity;
import fm.nassifzeytoun.utilities.AppUtils;

public class ChatSearchFragment extends BaseFragment {
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private TabsPagerAdapter pagerAdapter;
    private MyHttpClient httpClient;
    private LinearLayout rootLayout;

    public static ChatSearchFragment newInstance() {
        ChatSearchFragment chatSearchFragment = new ChatSearchFragment();
        return chatSearchFragment;
    }

    /**
     * Pages live in the child fragment manager, so they belong to this fragment. The order of the
     * addFragment calls sets the page indexes: index 0 is the user search and index 1 is the
     * nearby list, which onPageSelected assumes.
     */
    private void setupTabs() {
        pagerAdapter = new TabsPagerAdapter(getChildFragmentManager());
        pagerAdapter.addFragment
                (fm.nassifzeytoun.fragments.Wall.UserSearchFragment.newInstance(true), getString(R.string.TAG_USER_SEARCH_ALL_FANS));
        pagerAdapter.addFragment(NearbyFansFragment.newInstance(getString(R.string.nearby_fans)), getString(R.string.nearby_fans));
        viewPager.setAdapter(pagerAdapter);
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.setVisibility(View.VISIBLE);
        adjustTabMode();
    }

    private void adjustTabMode() {
        // The measured width is only known after a layout pass, so the check waits for the next
        // global layout.
        tabLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The listener removes itself so the mode is chosen once per setup, not on every
                // later layout.
                tabLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);

                // tabs that fit on the screen fill it, wider ones scroll
                if(tabLayout.getMeasuredWidth() <= AppUtils.getScreenWidth(getActivity())) {
                    // For example, a strip measured at 600 px on a 1080 px screen gets fixed,
                    // filling tabs stretched to the full width. A 1400 px strip scrolls sideways
                    // instead.
                    tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
                    tabLayout.setTabMode(TabLayout.MODE_FIXED);
                    AppBarLayout.LayoutParams layoutParams = new AppBarLayout.LayoutParams(AppBarLayout.LayoutParams.MATCH_PARENT, AppBarLayout.LayoutParams.WRAP_CONTENT);
                    tabLayout.setLayoutParams(layoutParams);
                }else
                    tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The menu is enabled only so that onCreateOptionsMenu can clear items left by other
        // screens.
        setHasOptionsMenu(true);
        ((MainActivity) getActivity()).setToolbarTitle(getString(R.string.chat));
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        menu.clear();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = withLoadingView(inflater, R.layout.fragment_search_chat_parent, R.drawable.background_gradient_blue);
        rootLayout = (LinearLayout) v.findViewById(R.id.root);
        tabLayout = (TabLayout) v.findViewById(R.id.id_tabs);
        viewPager = (ViewPager) v.findViewById(R.id.pager);
        setupTabs();
        showContentView();

        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // ViewPager does not report the page shown at start, so this runs only when the user moves
        // to another tab.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                // the second tab holds the nearby fans
                if (i == 1 && pagerAdapter != null) {
                    // The page fragment may not exist yet, in which case nothing happens.
                    // Otherwise the cast depends on index 1 holding the nearby list, and that list
                    // then checks location and loads.
                    Fragment f = pagerAdapter.getFragmentOrNull(i);
                    if (f != null)
                        ((NearbyFansFragment) f).checkLocationProviders();
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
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
        return getString(R.string.Search);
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
}
