/*
 * Shows a chat screen with two tabs, chat history and friends list, held in a ViewPager and linked
 * to a TabLayout. onCreateView finds the views and builds the tabs. After the first layout pass
 * the tab bar is set to fixed or scrollable by comparing its measured width with the screen width.
 * In onCreate a listener is added to the activity's fragment back stack; when the stack changes it
 * calls onResume on the ChatFragment in the container, which restores the action bar and title
 * after, for example, the search fragment added from the menu is popped. onDestroy removes that
 * listener.
 */
package fm.nassifzeytoun.fragments.chat;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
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

public class ChatFragment extends BaseFragment {

    private TabsPagerAdapter pagerAdapter;
    private TabLayout tabLayout;
    private MyHttpClient httpClient;
    private ViewPager viewPager;
    private LinearLayout rootLayout;
    /**
     * Kept so that onDestroy can remove the same instance that onCreate registered; it is null
     * once removed.
     */
    private FragmentManager.OnBackStackChangedListener backStackListener;


    public static ChatFragment newInstance() {
        ChatFragment baseFragment = new ChatFragment();
        return baseFragment;
    }

    /**
     * Pages go to the child fragment manager because they live inside this fragment. Insertion
     * order fixes the page indices: history is page 0 and friends is page 1. tabLayout and
     * viewPager must already be assigned by onCreateView.
     */
    private void setupTabs() {

        pagerAdapter = new TabsPagerAdapter(getChildFragmentManager());

        pagerAdapter.addFragment(ChatListFragment.newInstance(), getString(R.string.chat_history));
        pagerAdapter.addFragment(ChatFriendsFragment.newInstance(), getString(R.string.friends_list));
        viewPager.setAdapter(pagerAdapter);
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.setVisibility(View.VISIBLE);
        adjustTabMode();
    }

    /**
     * Fires on every change to the activity back stack, including pops of the search fragment. It
     * looks up the fragment now in R.id.container and, when that fragment is a ChatFragment, calls
     * its onResume so the action bar is shown and the title is reset. If another fragment type is
     * in the container the cast throws, and the catch only logs it.
     */
    private FragmentManager.OnBackStackChangedListener getListener() {
        return new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                // The listener can fire while the fragment has no activity, and in that case it
                // does nothing.
                if (getActivity() == null) return;
                FragmentManager manager = getActivity().getSupportFragmentManager();
                if (manager != null) {
                    try {
                        ChatFragment currentFragment = (ChatFragment) manager.findFragmentById(R.id.container);
                        if (currentFragment != null) {
                            currentFragment.onResume();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        };
    }

    /**
     * The measured width exists only after layout, so the choice waits for a global layout pass.
     * The listener removes itself first so that it runs once per call.
     */
    private void adjustTabMode() {
        ViewTreeObserver vto = tabLayout.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                tabLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                int tabLayoutWidth = tabLayout.getMeasuredWidth();
                int screenWidth = AppUtils.getScreenWidth(getActivity());
                // With a 1080 px screen, tabs measuring 900 px are stretched across a fixed
                // full-width bar, while tabs measuring 1300 px become scrollable instead.
                if (tabLayoutWidth <= screenWidth) {
                    tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
                    tabLayout.setTabMode(TabLayout.MODE_FIXED);
                    AppBarLayout.LayoutParams tabLayoutLayoutParams = new AppBarLayout.LayoutParams(
                            AppBarLayout.LayoutParams.MATCH_PARENT,
                            AppBarLayout.LayoutParams.WRAP_CONTENT);
                    tabLayout.setLayoutParams(tabLayoutLayoutParams);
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

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // viewPager was assigned in onCreateView, which runs before onActivityCreated.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Position 1 is the friends page, following the order used in setupTabs.
                if (position == 1) {
                    if (pagerAdapter != null) {
                        pagerAdapter.getFragmentOrNull(position);
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The options menu is needed for the search item inflated in onCreateOptionsMenu.
        setHasOptionsMenu(true);
        ((MainActivity)getActivity()).setToolbarTitle(getString(R.string.chat));

        // Added to the activity's manager here and removed in onDestroy.
        backStackListener = getListener();
        getActivity().getSupportFragmentManager().addOnBackStackChangedListener(backStackListener);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_wall, menu);
        menu.findItem(R.id.search);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The fragment_video layout supplies the root, id_tabs and pager views used below.
        View rootView = withLoadingView(inflater, R.layout.fragment_video, R.drawable.background_gradient_blue);
        rootLayout = rootView.findViewById(R.id.root);
        tabLayout = (TabLayout) rootView.findViewById(R.id.id_tabs);
        viewPager = (ViewPager) rootView.findViewById(R.id.pager);
        setupTabs();
        showContentView();

        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Guarded because the activity may already be gone at this point.
        if (backStackListener != null && getActivity() != null) {
            getActivity().getSupportFragmentManager().removeOnBackStackChangedListener(backStackListener);
        }
        backStackListener = null;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        if (httpClient != null) {
            httpClient.cancelAllRequests(true);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {

            case R.id.search:

                // The search fragment is added rather than replaced, so this fragment stays
                // beneath it. When the back stack pops, the back stack listener calls onResume to
                // restore the title.
                FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                FragmentTransaction ft = fragmentManager.beginTransaction();
                ft.add(R.id.container, ChatSearchFragment.newInstance(), getString(R.string.TAG_CHAT_SEARCH));
                ft.addToBackStack(getString(R.string.TAG_CHAT_SEARCH));
                ft.commit();
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        // Also called directly by the back stack listener; it only re-shows the action bar and
        // resets the toolbar title, so extra calls just repeat that.
        super.onResume();

        ((MainActivity)getActivity()).getSupportActionBar().show();
        ((MainActivity)getActivity()).setToolbarTitle(getString(R.string.chat));

    }

    @Override
    public String setActionBarTitle(ActionBarOptions actionBarOptions) {
        super.setActionBarTitle(actionBarOptions);
        return getString(R.string.Chat);
    }

    @Override
    public boolean showActionBar(ActionBarOptions actionBarOptions) {
        super.showActionBar(actionBarOptions);
        return true;
    }
}
