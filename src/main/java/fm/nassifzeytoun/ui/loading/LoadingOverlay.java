/*
 * Finds an activity's content view, inserts a full-size loading overlay above it, and returns the
 * overlay so the caller can switch it between loading and idle states. attachOverlay chooses the
 * target view and then one of three ways to place the overlay, depending on whether the target or
 * its parent is a RelativeLayout or FrameLayout. attachOverlayWithListener attaches the same way,
 * starting from the content view, and stores a callback. onDismissed forwards to that callback
 * once this overlay is registered as a LoadingView listener.
 */
package fm.nassifzeytoun.ui.loading;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

/**
 * Loading View covering the whole parent view. The parent could be a LinearLayout, RelativeLayout or FrameLayout.<br>
 *
 * To use this view, <br>
 *
 * 1. attach the overlay <br>
 * LoadingOverlay overlay = LoadingOverlay.attachOverlay(activity, fromDecorView)<br>
 * or LoadingOverlay.attachOverlayWithListener(activity, listener)<br>
 *
 * 2. change the state of view on certain events <br>
 * overlay.setLoading(boolean) <br>
 *
 * 3. listen to the idle button <br>
 * overlay.setIdleStateListener() <br>
 */
public class LoadingOverlay extends LoadingView implements LoadingView.LoadingViewListener {

    /**
     * Stays null unless attachOverlayWithListener sets it; while it is null, onDismissed does
     * nothing.
     */
    private DismissListener dismissListener;

    /**
     * The callback takes no argument, so the receiver gets no reference to the overlay that was
     * dismissed.
     */
    public interface DismissListener {
        public void OnCustomProgressDialogDismiss();
    }
    /**
     * Private, so overlays are only created inside attachOverlay, which also places them in the
     * view tree; the LoadingView constructor reads the theme's loadingViewStyle and builds the
     * child views.
     */
    private LoadingOverlay(Context context) {
        super(context);
    }

    /**
     * Always attaches relative to the content view (fromDecorView false), and stores the listener
     * only after the overlay has been placed.
     */
    public static LoadingOverlay attachOverlayWithListener(Activity activity, DismissListener listener) {
        LoadingOverlay overlay = LoadingOverlay.attachOverlay(activity, false);
        overlay.dismissListener = listener;
        return overlay;
    }

    /**
     * Returns null for a null activity. With fromDecorView the target is the decor view's first
     * child if that is a ViewGroup; otherwise it is the action-bar content frame found by
     * findActionBarContent. Either way it falls back to the android.R.id.content view, and throws
     * NullPointerException only when that is missing too.
     */
    public static LoadingOverlay attachOverlay(Activity activity, boolean fromDecorView) {
        if (activity == null){
            return null;
        }
        View contentView;
        if (fromDecorView) {
            contentView = activity.getWindow().getDecorView();
            if (contentView instanceof ViewGroup) {
                contentView = findContentChild((ViewGroup) contentView);
            }
            if (contentView == null) {
                contentView = activity.getWindow().getDecorView().findViewById(android.R.id.content);
            }

        } else {
            contentView = activity.getWindow().getDecorView().findViewById(android.R.id.content);
            if (contentView instanceof ViewGroup){
                contentView = findActionBarContent((ViewGroup) contentView);
            }

            if (contentView == null) {
                contentView = activity.getWindow().getDecorView().findViewById(android.R.id.content);
            }
        }
        if (contentView != null) {
            // The content's own layout params are kept so that a sibling overlay or a wrapper can
            // take over its size and position in the parent.
            ViewGroup.LayoutParams params = contentView.getLayoutParams();
            Context context = contentView.getContext();
            ViewGroup contentParent = (ViewGroup) contentView.getParent();

            LoadingOverlay view = new LoadingOverlay(context);

            // If the target itself can stack children, the overlay is added last at MATCH_PARENT
            // and so draws above the existing children. If not, but the parent is a RelativeLayout
            // or FrameLayout, the overlay joins the parent as a sibling sized by a copy of the
            // content's params.
            boolean isRelative = contentView instanceof RelativeLayout;
            if (isRelative || (contentView instanceof FrameLayout)){
                ViewGroup.MarginLayoutParams lp;
                if (isRelative){
                    lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams
                            .MATCH_PARENT);
                }else {
                    lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams
                            .MATCH_PARENT);
                }
                ((ViewGroup) contentView).addView(view, lp);
            }else if (contentParent instanceof RelativeLayout || contentParent instanceof FrameLayout){
                //add to contentParent directly
                contentParent.addView(view, new LinearLayout.LayoutParams(params));
            }else{
                //wrap with a new Relative Layout

                //1. remove from parent
                int index = contentParent.indexOfChild(contentView);
                // The index was taken before removal. It and the saved params put the wrapper in
                // the content's exact former slot, so sibling order and size are kept. Inside the
                // wrapper the content is added before the overlay, so the overlay draws on top.
                contentParent.removeView(contentView);

                //2. create a wrapper
                RelativeLayout relativeLayout = new RelativeLayout(context);
                //3. add current to this wrapper
                relativeLayout.addView(contentView, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams
                        .FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
                //4. add a loadingview to relative container

                relativeLayout.addView(view, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams
                        .FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
                //5. add the wrapper to parent
                contentParent.addView(relativeLayout, index, params);

            }

            return view;

        } else {
            throw new NullPointerException("Null Content found");
        }
    }

    /**
     * Reached from LoadingView.dismiss only when this overlay has been set as the view's listener;
     * the event is passed on only if a DismissListener was stored.
     */
    @Override
    public void onDismissed(LoadingView view) {

        if (dismissListener != null) {
            dismissListener.OnCustomProgressDialogDismiss();
        }
    }

    @Override
    public void onShown(LoadingView view) {

    }

    /**
     * Returning false makes onKeyPreIme dismiss the overlay when back is pressed in overlay mode
     * while it is showing, again only when this overlay is the registered listener.
     */
    @Override
    public boolean allowDismiss(LoadingView view) {
        return false;
    }

}
