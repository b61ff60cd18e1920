/*
 * Hosts a two-page tabbed screen: onViewCreated fills a ViewPager, through the child fragment
 * manager, with a NotificationListFragment page and an InboxListFragment page, links it to a
 * TabLayout, then selects the page index given to newInstance. onCreate registers a back-stack
 * listener on the activity's fragment manager, and onDestroy removes it. The listener re-runs
 * onResume on the InboxFragment found in the container, which shows the action bar again and
 * restores the Inbox toolbar title. Whether the tabs are fixed or scrollable is decided once,
 * after the first layout pass, by comparing the tab strip's measured width with the screen width.
 */
package fm.nassifzeytoun.fragments.inbox;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;

import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.selnenia.core.common_resources.ActionBarOptions;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.tabs.TabLayout;

import fm.nassifzeytoun.R;
import fm.nassifzeytoun.adapters.TabsPagerAdapter;
import fm.nassifzeytoun.datalayer.Server.MyHttpClient;
import fm.nassifzeytoun.fragments.BaseFragment;
import fm.nassifzeytoun.ui.MainActivity;
import fm.nassifzeytoun.utilities.AppUtils;

public class InboxFragment extends BaseFragment {
    private ViewPager viewPager;
    private TabLayout tabLayout;
    private LinearLayout rootLayout;
    /**
     * Page index applied by selectTab in onViewCreated; createInstance leaves it at 0, which is
     * the notifications page.
     */
    int initialTab =0;
    private MyHttpClient httpClient;
    /**
     * Kept so onDestroy removes the same listener instance that onCreate registered.
     */
    private FragmentManager.OnBackStackChangedListener backStackListener;

    public InboxFragment() {
    }



    /**
     * The index is stored as given, for example newInstance(1) opens the InboxListFragment page,
     * since that page is added second in setupTabs.
     */
    public static InboxFragment newInstance(int initialTab) {
        InboxFragment fr = new InboxFragment();
        fr.initialTab = initialTab;
        return fr;
    }


    /**
     * The order of addFragment calls fixes the page indexes: 0 is notifications and 1 is the inbox
     * list, which is what initialTab and selectTab refer to.
     */
    private void setupTabs() {
        // The child fragment manager nests the page fragments under this fragment, so they are
        // managed with it rather than at activity level.
        TabsPagerAdapter adapter = new TabsPagerAdapter(getChildFragmentManager());
        adapter.addFragment(NotificationListFragment.newInstance(), getString(R.string.TAG_NOTIFICATIONS_FRAGMENT));
        adapter.addFragment(InboxListFragment.newInstance(), getString(R.string.TAG_KARAOKE_FRAGMENT));
        viewPager.setAdapter(adapter);
        // Creates one tab per adapter page, titled from the strings passed to addFragment.
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.setVisibility(View.VISIBLE);
        // Must come after the tabs are populated, because the check measures the width of the
        // filled tab strip.
        setupTabLayoutMode();
        loadingView.setLoading(false);
        showContentView();
    }

    // Refreshes the inbox shown in the container whenever the back stack changes
    private FragmentManager.OnBackStackChangedListener getListener() {
        return new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                // getActivity is null once the fragment is detached, and then there is nothing to
                // refresh.
                if (getActivity() == null) return;
                final FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                if (fragmentManager != null) {
                    try {
                        // The fragment in the container may not be an InboxFragment; the cast then
                        // throws and the catch below absorbs it, so nothing happens.
                        final InboxFragment fragment = (InboxFragment) fragmentManager.findFragmentById(R.id.container);
                        if (fragment != null) {
                            // Calling onResume directly re-applies the action bar visibility and
                            // the Inbox title after a pop returns to this screen.
                            fragment.onResume();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

        };
    }

    private void setupTabLayoutMode() {
        tabLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removed first so the check runs only on the first layout; later layout passes
                // leave the chosen mode and params alone.
                tabLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                // For example, a tab strip measured at 900 px on a 1080 px screen gets fixed,
                // filling tabs; at 1300 px it becomes scrollable.
                if (tabLayout.getMeasuredWidth() <= AppUtils.getScreenWidth(getActivity())) {
                    tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
                    tabLayout.setTabMode(TabLayout.MODE_FIXED);
                    // Full width with wrapped height, so the fixed tabs stretch across the screen.
                    AppBarLayout.LayoutParams params = new AppBarLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT, // width
                            ViewGroup.LayoutParams.WRAP_CONTENT // height
                    );
                    tabLayout.setLayoutParams(params);
                } else {
                    tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
                }
            }
        });
    }

    @Override
    public boolean enableActionBarHome(ActionBarOptions actionBarOptions) {
        super.enableActionBarHome(actionBarOptions);
        return true;
    }

    public static InboxFragment createInstance() {
        InboxFragment detailsFragment = new InboxFragment();
        return detailsFragment;
    }

    /**
     * Precondition: setupTabs has already set the adapter. ViewPager clamps an index outside the
     * page range to the nearest valid page.
     */
    public void selectTab(int tab){
        if(viewPager.getAdapter().getCount()>0){
            viewPager.setCurrentItem(tab);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setPlayer();

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((MainActivity)getActivity()).setToolbarTitle(getString(R.string.menu_inbox));
        backStackListener = getListener();
        // Registered on the activity's manager, not the child one, so it reacts to top-level
        // screens being pushed or popped.
        getActivity().getSupportFragmentManager().addOnBackStackChangedListener(backStackListener);
    }

    @Override
    public void onDestroy() {
        // Guarded because the activity can be gone by now, and the listener may never have been
        // created.
        if (getActivity() != null && backStackListener != null)
            getActivity().getSupportFragmentManager().removeOnBackStackChangedListener(backStackListener);
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = withLoadingView(inflater,R.layout.fragment_inbox_main, R.drawable.background_gradient_blue);
        rootLayout = view.findViewById(R.id.root);
        tabLayout=view.findViewById(R.id.id_tabs);
        viewPager=view.findViewById(R.id.pager);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if(httpClient!=null)
            httpClient.cancelAllRequests(true);
    }

    @Override
    public void onResume() {
        super.onResume();
        ((MainActivity)getActivity()).getSupportActionBar().show();
        ((MainActivity)getActivity()).setToolbarTitle(getString(R.string.Inbox));
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Tabs must exist before selectTab, which reads the adapter's page count.
        setupTabs();
        selectTab(initialTab);
    }

    @Override
    public String setActionBarTitle(ActionBarOptions actionBarOptions) {
        super.setActionBarTitle(actionBarOptions);
        return getString(R.string.Inbox);
    }

    @Override
    public boolean showActionBar(ActionBarOptions actionBarOptions) {
        super.showActionBar(actionBarOptions);
        return true;
    }
}
