/*
 * A base fragment that builds a two-page ViewFlipper (loading page first, content page second) and
 * hands out a loading overlay that is created lazily. It also refreshes or hides the player view
 * when the host is MainActivity, and it gives default answers for the action bar. In onCreate it
 * registers itself with the ApplicationContext singleton as a FragmentLifeCycleListener, but every
 * lifecycle callback is empty here. In onResume it records itself as MainActivity.currentFragment.
 * Subclasses must call withLoadingView from onCreateView before they use showContentView,
 * showLoadingView or the loadingView and contentView fields, because those fields stay null until
 * then.
 */
package fm.nassifzeytoun.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ViewFlipper;

import com.selnenia.core.common_resources.ActionBarOptions;
import com.selnenia.core.common_resources.FragmentLifeCycleListener;

import fm.nassifzeytoun.ApplicationContext;
import fm.nassifzeytoun.R;
import fm.nassifzeytoun.ui.MainActivity;
import fm.nassifzeytoun.ui.MusicPlayerActivity;
import fm.nassifzeytoun.ui.loading.LoadingOverlay;
import fm.nassifzeytoun.widget.LoadingView;

public class BaseFragment extends ActionBarOptions implements LoadingOverlay.DismissListener, FragmentLifeCycleListener {
    private static final String TAG_DEBUGG_CURRENT_FRAGMENT = "Current_Fragment";
    private static final String TAG_onDestroy_DEBUGG_CURRENT_FRAGMENT = "Destroy_Current_Fragment";
    protected View contentView;
    protected LoadingView loadingView;
    protected ViewFlipper viewFlipper;
    private LoadingOverlay customProgressDialog;


    /**
     * The overlay is attached to the current activity with this fragment as its dismiss listener
     * the first time this is called. Later calls return the same instance, so showLoading and
     * dismissLoading always act on one overlay.
     */
    private LoadingOverlay getCustomProgressDialog(){
        if (customProgressDialog == null){
            customProgressDialog = LoadingOverlay.attachOverlayWithListener(getActivity(), this);
        }
        return customProgressDialog;
    }

    /**
     * Forwards the overlay's dismissal to onLoadingViewHide, so subclasses can react by overriding
     * a plain method.
     */
    @Override
    public void OnCustomProgressDialogDismiss() {
        onLoadingViewHide();
    }

    /**
     * Hook that subclasses override to react when the overlay is dismissed; it does nothing by
     * default.
     */
    protected void onLoadingViewHide(){

    }

    /**
     * Goes through the getter, so calling this before showLoading first creates the overlay and
     * then dismisses it.
     */
    public void dismissLoading(){
        if (getCustomProgressDialog() != null){
            getCustomProgressDialog().dismiss();
        }
    }

    /**
     * A plain cast, so it throws ClassCastException if the host activity is not a
     * MusicPlayerActivity.
     */
    public MusicPlayerActivity getBaseActivity() {
        return (MusicPlayerActivity) getActivity();
    }

    /**
     * Acts only when the host is MainActivity and music is playing or a current track is set;
     * otherwise the player view is left as it is.
     */
    public void hidePlayer() {
        if (getActivity() instanceof MainActivity) {
            MusicPlayerActivity mainActivity = (MainActivity) getActivity();
            if (mainActivity.isMusicPlaying() || mainActivity.getCurrentTrack() != null) {
                ((MainActivity) getActivity()).hidePlayerView();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers again on every onCreate, including each time the fragment is recreated.
        ApplicationContext.getInstance().registerForFragmentLifeCycle(this);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // These items may already be in the menu from earlier inflation; the null checks cover
        // menus that lack them. A subclass that inflates its own menu after this super call keeps
        // its own search item visible.
        if (menu.findItem(R.id.action_mute) != null) {
            menu.findItem(R.id.action_mute).setVisible(false);
        }
        if (menu.findItem(R.id.action_search) != null) {
            menu.findItem(R.id.action_search).setVisible(false);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Default view is an empty full-size FrameLayout; subclasses with real content replace it,
        // usually with withLoadingView.
        FrameLayout frameLayout = new FrameLayout(inflater.getContext());
        frameLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return frameLayout;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d(TAG_onDestroy_DEBUGG_CURRENT_FRAGMENT, getClass().getName());
    }

    @Override
    public void onResume() {
        super.onResume();
        // Static field, so whichever fragment resumed last wins.
        MainActivity.currentFragment = this;
        Log.d(TAG_DEBUGG_CURRENT_FRAGMENT, getClass().getName());
    }

    /**
     * Same guard as hidePlayer, but it refreshes the player view instead of hiding it.
     */
    public void setPlayer() {
        if (getActivity() instanceof MainActivity) {
            MusicPlayerActivity mainActivity = (MainActivity) getActivity();
            if (mainActivity.isMusicPlaying() || mainActivity.getCurrentTrack() != null) {
                ((MainActivity) getActivity()).updatePlayerView();
            }
        }
    }

    public void showContentView() {
        // Index 1 is contentView, because withLoadingView adds it second.
        viewFlipper.setDisplayedChild(1);
    }

    public void showLoading() {
        if (getCustomProgressDialog() != null){
            getCustomProgressDialog().show();
        }
    }

    public void showLoadingView() {
        // Index 0 is loadingView, which is also the child a new ViewFlipper shows first.
        viewFlipper.setDisplayedChild(0);
    }

    /**
     * The layout is inflated with attachToRoot false so it can be added explicitly after the
     * loading view, fixing the order at loading = 0 and content = 1. The flipper is returned as
     * the fragment's root, so findViewById on it searches both pages. Each call replaces all three
     * fields.
     */
    public View withLoadingView(LayoutInflater inflater, int resource, int loadingViewBackgroundId) {
        viewFlipper = new ViewFlipper(inflater.getContext());
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        viewFlipper.setLayoutParams(params);
        contentView = inflater.inflate(resource, viewFlipper, false);

        loadingView = new LoadingView(inflater.getContext());
        FrameLayout.LayoutParams loadingViewParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        loadingView.setBackgroundResource(loadingViewBackgroundId);
        try {
            if (viewFlipper.getChildCount() != 0) {
                viewFlipper.removeAllViews();
            }
            viewFlipper.addView(loadingView, loadingViewParams);
            viewFlipper.addView(contentView);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return viewFlipper;
    }

    /**
     * Defaults: the home button is enabled, the title is empty and the action bar is shown;
     * subclasses override these to change them.
     */
    public boolean enableActionBarHome(ActionBarOptions actionBarOptions) {
        return true;
    }

    public String setActionBarTitle(ActionBarOptions actionBarOptions) {
        return "";
    }

    public boolean showActionBar(ActionBarOptions actionBarOptions) {
        return true;
    }

    /**
     * Every FragmentLifeCycleListener callback from here down is a no-op; subclasses override only
     * the ones they need.
     */
    @Override
    public void notifyOnFragmentAttach(ActionBarOptions actionBarOptions, Activity activity) {

    }

    @Override
    public void notifyOnFragmentCreate(ActionBarOptions actionBarOptions, Bundle savedInstanceState) {

    }

    @Override
    public void notifyOnFragmentCreateView(ActionBarOptions actionBarOptions, LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

    }

    @Override
    public void notifyOnFragmentViewCreated(ActionBarOptions actionBarOptions, View view, Bundle savedInstanceState) {

    }

    @Override
    public void notifyOnFragmentDestroyView(ActionBarOptions actionBarOptions) {

    }

    @Override
    public void notifyOnFragmentActivityCreated(ActionBarOptions actionBarOptions, Bundle savedInstanceState) {

    }

    @Override
    public void notifyOnFragmentStart(ActionBarOptions actionBarOptions) {

    }

    @Override
    public void notifyOnFragmentResume(ActionBarOptions actionBarOptions) {

    }

    @Override
    public void notifyOnFragmentPause(ActionBarOptions actionBarOptions) {

    }

    @Override
    public void notifyOnFragmentStop(ActionBarOptions actionBarOptions) {

    }

    @Override
    public void notifyOnFragmentDestroy(ActionBarOptions actionBarOptions) {

    }

    @Override
    public void notifyOnFragmentDetach(ActionBarOptions actionBarOptions) {

    }

    @Override
    public void notifyOnFragmentBackToStack(ActionBarOptions actionBarOptions) {

    }

}
