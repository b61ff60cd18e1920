/*
 * Hosts the wall feeds as tabs: a public wall, a private wall shown only to logged-in users, and a
 * third wall, each a WallFragment of type 1, 2 or 3. onCreateView only binds the tab bar and
 * pager; setupTabs runs later from onActivityCreated, fills the pager through the child fragment
 * manager, links the tabs and turns off swiping. The tab bar's width mode is chosen after its
 * first layout pass. The menu's search item puts a UserSearchFragment over the container.
 */
package fm.nassifzeytoun.fragments.Wall;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.selnenia.core.common_resources.ActionBarOptions;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.tabs.TabLayout;

import fm.nassifzeytoun.R;
import fm.nassifzeytoun.adapters.TabsPagerAdapter;
import fm.nassifzeytoun.datalayer.Models.Wall.UserInfo;
import fm.nassifzeytoun.fragments.BaseFragment;
import fm.nassifzeytoun.ui.MainActivity;
import fm.nassifzeytoun.utilities.AppUtils;

public class WallPagerFragment extends BaseFragment {
    private TabLayout tabLayout;
    private ViewPager viewPager;

    /**
     * The private tab is added only when the user is logged in, so there are 3 tabs when logged in
     * and 2 otherwise.
     */
    private void setupTabs() {
        ((MainActivity) getActivity()).setToolbarTitle(getString(R.string.TAG_WALL));

        TabsPagerAdapter adapter = new TabsPagerAdapter(getChildFragmentManager());
        adapter.addFragment(WallFragment.newInstance(1, null), getString(R.string.public_wall_title_fragment));
        if (UserInfo.isUserLoggedin(getActivity()))
            adapter.addFragment(WallFragment.newInstance(2, null), getString(R.string.private_wall_title_fragment));
        adapter.addFragment(WallFragment.newInstance(3, null), getString(R.string.nz_wall_title_fragment));
        // A limit of 2 keeps every page of a 3-tab pager alive, so switching tabs does not rebuild
        // the feeds.
        viewPager.setOffscreenPageLimit(2);
        viewPager.setAdapter(adapter);
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.setVisibility(View.VISIBLE);
        // With swiping off, pages change only through the tab bar.
        viewPager.setSwipeEnabled(false);

        setupTabLayoutWidth();
        loadingView.setLoading(false);
        showContentView();
    }

    /**
     * Waits for layout because the measured width is 0 until then, and removes the listener on its
     * first call so the choice is made once. For example, tabs measuring 600 px on a 1080 px
     * screen become fixed and fill the width, while tabs wider than the screen scroll.
     */
    private void setupTabLayoutWidth() {
        tabLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {

                tabLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                if (tabLayout.getMeasuredWidth() <= AppUtils.getScreenWidth(getActivity())) {
                    tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
                    tabLayout.setTabMode(TabLayout.MODE_FIXED);
                    AppBarLayout.LayoutParams tabLayoutParams =
                            new AppBarLayout.LayoutParams(
                                    ViewGroup.LayoutParams.MATCH_PARENT,
                                    ViewGroup.LayoutParams.WRAP_CONTENT);

                    tabLayout.setLayoutParams(tabLayoutParams);
                } else {
                    tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
                }
            }
        });
    }

    public static WallPagerFragment newInstance() {
        return new WallPagerFragment();
    }

    @Override
    public boolean enableActionBarHome(ActionBarOptions actionBarOptions) {
        super.enableActionBarHome(actionBarOptions);
        return true;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        setupTabs();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Turns on the options menu so onCreateOptionsMenu adds the wall menu.
        setHasOptionsMenu(true);

        ((MainActivity) getActivity()).setToolbarTitle(getString(R.string.Wall));

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_wall, menu);
        menu.findItem(R.id.search);

        super.onCreateOptionsMenu(menu, inflater);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = withLoadingView(inflater, R.layout.fragment_wall_post_main_pager, R.color.main_background);
        tabLayout = view.findViewById(R.id.id_tabs);
        viewPager = view.findViewById(R.id.pager);
        return view;
    }

    /**
     * The search item adds a UserSearchFragment in search mode over the container, with a
     * back-stack entry so back closes it; the base class result is returned for every item.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.search) {
            FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

            fragmentTransaction.add(R.id.container, UserSearchFragment.newInstance(false), getString(R.string.TAG_USER_SEARCH));
            fragmentTransaction.addToBackStack(getString(R.string.TAG_USER_SEARCH));
            fragmentTransaction.commit();

        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public String setActionBarTitle(ActionBarOptions actionBarOptions) {
        super.setActionBarTitle(actionBarOptions);
        return getString(R.string.Wall);
    }

    @Override
    public boolean showActionBar(ActionBarOptions actionBarOptions) {
        super.showActionBar(actionBarOptions);
        return true;
    }

    /**
     * Callback contract for tab selection and page scroll events.
     */
    public interface WallListener {
        void onTabSelected();

        void onTabUnselected();

        void onTabReselected();

        void onPageScrolled();
    }


}
