/*
 * Common base for the app's screens. Every inflated view passes through the ViewPump wrapper. On
 * each start the activity registers with the application singleton as a lifecycle listener, and on
 * each resume it registers as the UI callback. A loading overlay is created lazily and shown or
 * dismissed on request. When the overlay is dismissed, its callback is forwarded to the
 * overridable onProgressDismissed hook.
 */
package fm.nassifzeytoun.ui;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.PersistableBundle;

import fm.nassifzeytoun.ApplicationContext;
import fm.nassifzeytoun.ui.loading.LoadingOverlay;
import fm.nassifzeytoun.utilities.AppUtils;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

public class BaseActivity extends com.selnenia.core.common_resources.BaseActivity implements ApplicationContext.AppLifecycleListener, LoadingOverlay.DismissListener, UiCallback {

    private LoadingOverlay loadingDialog;

    @Override
    protected void attachBaseContext(Context base) {
        // Wrapping the base context here means ViewPump interceptors apply to every view any
        // subclass inflates through this context.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(base));
    }

    @Override
    public void onCreate(Bundle savedInstanceState, PersistableBundle persistentState) {
        super.onCreate(savedInstanceState, persistentState);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registration happens every time the activity becomes visible, after the superclass start
        // has run.
        ApplicationContext.getInstance().addListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Set after super.onResume on every resume, so the callback is set again each time this
        // activity returns to the foreground.
        ApplicationContext.getInstance().setUiCallback(this);
    }


    protected void onProgressDismissed() {

    }

    @Override
    public void onWentForeground() {

    }

    @Override
    public void onWentBackground() {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops any pending messages with what 0 and then releases the handler reference, so
        // nothing queued runs against a destroyed activity.
        if (handler != null) {
            handler.removeMessages(0);
            handler = null;
        }
    }

    @Override
    public boolean isLoginRequired() {
        return false;
    }

    @Override
    public String getScreenName() {
        // Returns "2" when the alternate language is active, otherwise "1".
        return AppUtils.isAlternateLanguage(this) ? "2" : "1";
    }

    /**
     * The overlay is attached on first use, with this activity as both host and dismiss listener.
     * Later calls reuse the same instance, so showLoading and dismissLoading always act on one
     * overlay.
     */
    private LoadingOverlay getLoadingDialog() {
        if (loadingDialog == null) {
            loadingDialog= LoadingOverlay.attachOverlayWithListener(this, this);
        }

        return loadingDialog;
    }

    public void showLoading() {
        getLoadingDialog().show();
    }

    public void dismissLoading() {
        getLoadingDialog().dismiss();
    }

    @Override
    public void OnCustomProgressDialogDismiss() {
        onProgressDismissed();
    }

    private Handler handler;
}
