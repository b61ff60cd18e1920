/*
 * Hosts a two-page tab screen for entering an activation code: one page takes a phone number and
 * PIN, the other takes a promotion code. The prefix and sample number arrive as arguments from
 * newInstance. They are read in onActivityCreated, after onCreateView has bound the tab strip and
 * the pager, and are then passed to the first page. setupTabs fills the pager and links the tab
 * strip to it. It picks the tab mode once the strip has been measured.
 */
package fm.nassifzeytoun.fragments.dob;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.selnenia.core.common_resources.ActionBarOptions;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.tabs.TabLayout;

import fm.nassifzeytoun.R;
import fm.nassifzeytoun.adapters.TabsPagerAdapter;
import fm.nassifzeytoun.fragments.BaseFragment;
import fm.nassifzeytoun.ui.MainActivity;
import fm.nassifzeytoun.utilities.AppUtils;

public class ActivationCodeFragment extends BaseFragment {

    private TabLayout tabLayout;
    private ViewPager viewPager;
    private String prefix;
    private String sampleNumber;

    @SuppressWarnings("UnnecessaryLocalVariable")
    private void setupTabs() {
        // The child fragment manager is used because the pages live inside this fragment. Tab
        // positions follow the order of the addFragment calls, so the number-and-PIN page is
        // position 0.
        TabsPagerAdapter adapter = new TabsPagerAdapter(getChildFragmentManager());
        BaseFragment fTab1 = ActivationNumberPinFragment.newInstance(prefix,sampleNumber);
        String t1 = getString(R.string.activation_code_fragment_numnber_pin);

        BaseFragment fTab2 = PromotionCodeFragment.newInstance();
        String t2 = getString(R.string.activation_code_fragment_promotion_code);

        adapter.addFragment(fTab1,t1);
        adapter.addFragment(fTab2,t2);


        viewPager.setAdapter(adapter);
        // setupWithViewPager builds the tabs from the adapter's page titles, so it has to come
        // after setAdapter.
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.setVisibility(View.VISIBLE);
        adjustTabMode();
        loadingView.setLoading(false);
        showContentView();
    }

    private void adjustTabMode() {
        tabLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The listener removes itself, so the mode is chosen only once, after the first
                // layout pass has given the strip a measured width.
                tabLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                // Example: on a 1080-pixel screen, a strip measured at 900 gets fixed, filling
                // tabs at full width, while one measured at 1300 becomes scrollable.
                if (tabLayout.getMeasuredWidth() <= AppUtils.getScreenWidth(getActivity())) {
                    tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
                    tabLayout.setTabMode(TabLayout.MODE_FIXED);
                    // The new layout params stretch the strip to the parent's width so that the
                    // filling tabs can spread across it.
                    AppBarLayout.LayoutParams layoutParams = new AppBarLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT);
                    tabLayout.setLayoutParams(layoutParams);
                } else {
                    tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
                }
            }
        });
    }

    /**
     * The argument keys written here must match the ones read in onActivityCreated.
     */
    public static ActivationCodeFragment newInstance(String prefix, String sampleNumber) {
        ActivationCodeFragment fragment = new ActivationCodeFragment();
        Bundle data = new Bundle();
        data.putString("SampleNumber",sampleNumber);
        data.putString("Prefix",prefix);
        fragment.setArguments(data);
        return fragment;
    }

    @Override
    public boolean enableActionBarHome(ActionBarOptions actionBarOptions) {
        super.enableActionBarHome(actionBarOptions);
        return true;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // This relies on the arguments set by newInstance. Both values are forwarded unchanged to
        // the number-and-PIN page.
        prefix = getArguments().getString("Prefix");
        sampleNumber = getArguments().getString("SampleNumber");

        setupTabs();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The cast requires the host activity to be MainActivity, which sets the toolbar title
        // before any view exists.
        MainActivity activity = (MainActivity) getActivity();
        activity.setToolbarTitle(getString(R.string.menu_activation_code));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = withLoadingView(inflater,R.layout.fragment_dob_activation_code_main_pager,R.drawable.background_gradient_blue);

        tabLayout = (TabLayout) view.findViewById(R.id.id_tabs);
        viewPager = (ViewPager) view.findViewById(R.id.pager);

        return view;
    }

    @Override
    public String setActionBarTitle(ActionBarOptions actionBarOptions) {
        super.setActionBarTitle(actionBarOptions);
        return getString(R.string.menu_activation_code);
    }

    @Override
    public boolean showActionBar(ActionBarOptions actionBarOptions) {
        super.showActionBar(actionBarOptions);
        return true;
    }

}
