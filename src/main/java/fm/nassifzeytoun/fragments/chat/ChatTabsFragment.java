/*
 * Hosts two tabs, a wall and a chat wall, in a ViewPager with a TabLayout. onCreateView only finds
 * the two views. onActivityCreated fills the pager through setupTabs, which then waits for the
 * first layout pass to choose between fixed and scrollable tabs. The Chat string is used both as
 * the toolbar title at creation and as the action bar title.
 */
package fm.nassifzeytoun.fragments.chat;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import androidx.viewpager.widget.ViewPager;

import com.selnenia.core.common_resources.ActionBarOptions;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.tabs.TabLayout;

import fm.nassifzeytoun.R;
import fm.nassifzeytoun.adapters.TabsPagerAdapter;
import fm.nassifzeytoun.fragments.BaseFragment;
import fm.nassifzeytoun.fragments.Wall.WallFragment;
import fm.nassifzeytoun.ui.MainActivity;
import fm.nassifzeytoun.utilities.AppUtils;

public class ChatTabsFragment extends BaseFragment {

    private TabLayout tabLayout;
    private ViewPager viewPager;

    /**
     * Adjust our tab mode to whether FIXED or SCROLL
     */
    private void adjustTabMode() {
        // The tab strip's width is known only after layout, so the choice is made in a global
        // layout listener.
        tabLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removed at the start so the check runs once; the layout-param change below would
                // otherwise start another layout pass and run it again.
                tabLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                // If the measured strip fits the screen, the tabs fill the full width evenly;
                // otherwise they scroll. For example, a 600px strip on a 1080px screen gets fixed,
                // filling tabs, while a 1400px strip becomes scrollable.
                if (tabLayout.getMeasuredWidth() <= AppUtils.getScreenWidth(getActivity())) {
                    tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
                    tabLayout.setTabMode(TabLayout.MODE_FIXED);
                    AppBarLayout.LayoutParams layoutParams = new AppBarLayout.LayoutParams(
                            AppBarLayout.LayoutParams.MATCH_PARENT,
                            AppBarLayout.LayoutParams.WRAP_CONTENT
                    );
                    tabLayout.setLayoutParams(layoutParams);
                } else {
                    tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
                }
            }
        });
    }

    private void setupTabs() {
        // The child fragment manager ties the tab fragments to this fragment's lifecycle.
        TabsPagerAdapter adapter = new TabsPagerAdapter(getChildFragmentManager());
        adapter.addFragment(WallFragment.newInstance(1, null), getString(R.string.Wall));
        adapter.addFragment(ChatWallFragment.newInstance(), getString(R.string.With_Nassif));
        viewPager.setAdapter(adapter);
        // Links the tabs to the pager's pages, so a tap or a swipe on one side moves the other.
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.setVisibility(View.VISIBLE);
        adjustTabMode();
        // The loading view is dismissed only after the pager and tabs are set up.
        loadingView.setLoading(false);
        showContentView();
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
        ((MainActivity) getActivity()).setToolbarTitle(getString(R.string.Chat));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = withLoadingView(inflater, R.layout.fragment_chat, R.drawable.background_gradient_blue);
        tabLayout = (TabLayout) root.findViewById(R.id.id_tabs);
        viewPager = (ViewPager) root.findViewById(R.id.pager);
        return root;
    }

    @Override
    public String setActionBarTitle(ActionBarOptions actionBarOptions) {
        super.setActionBarTitle(actionBarOptions);
        // Returns the same Chat title that onCreate puts on the toolbar.
        return getString(R.string.Chat);
    }

    @Override
    public boolean showActionBar(ActionBarOptions actionBarOptions) {
        super.showActionBar(actionBarOptions);
        return true;
    }
}
