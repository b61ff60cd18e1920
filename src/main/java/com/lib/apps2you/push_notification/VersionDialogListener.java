/*
 * Reacts to the outcomes of an app version check by showing dialogs on the current BaseActivity.
 * When access is allowed, it reports the action and runs the ProceedCallback. When access is
 * denied, it shows a non-cancelable dialog whose OK button ends the process. Forced and optional
 * updates share one dialog: Update opens the store listing, and Cancel either ends the process
 * (forced) or proceeds (optional). With no current activity, denial and update outcomes show
 * nothing and never call OnActionTaken.
 */
package com.lib.apps2you.push_notification;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.selnenia.core.common_resources.BaseActivity;
import com.lib.apps2you.push_notification.api.listener.CheckVersionListener;
import com.lib.apps2you.push_notification.api.listener.OnActionTaken;

public class VersionDialogListener implements CheckVersionListener {
    /**
     * May be null; proceedWithAccess then does nothing.
     */
    private ProceedCallback callback;

    public VersionDialogListener(ProceedCallback callback) {
        this.callback = callback;
    }

    /**
     * The listing URL is built from this app's package name, and finishing the activity removes it
     * from the task.
     */
    private void openStoreListing(BaseActivity baseActivity) {
        Intent goToMarket = new Intent(Intent.ACTION_VIEW);
        goToMarket.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + PushManager.getInstance().getContext().getPackageName()));
        baseActivity.startActivity(goToMarket);
        baseActivity.finish();
    }

    private void proceedWithAccess() {
        if (callback != null) {
            callback.onProceed();
        }
    }

    private void showDenyDialog(String result, final BaseActivity baseActivity, final OnActionTaken callback) {
        AlertDialog ad = new AlertDialog.Builder(baseActivity).create();
        ad.setTitle(baseActivity.getString(PushResourceIds.version_control_warning));
        ad.setMessage(result);
        ad.setCancelable(false);
        // -1 is DialogInterface.BUTTON_POSITIVE; the action is reported before System.exit(0) ends
        // the process.
        ad.setButton(-1, baseActivity.getString(PushResourceIds.version_control_ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                callback.onActionTaken();
                System.exit(0);
            }
        });
        ad.show();
    }

    private void showUpdateDialog(String result, final boolean isForce, final OnActionTaken callback) {
        final BaseActivity baseActivity = BaseActivity.getCurrentActivity();
        if (baseActivity == null) {
            return;
        }
        AlertDialog ad = new AlertDialog.Builder(baseActivity).create();
        ad.setTitle(baseActivity.getString(PushResourceIds.version_control_warning));
        ad.setMessage(result);
        ad.setCancelable(false);
        // On Update, the store listing opens and the current activity finishes; for a forced
        // update the process then exits as well.
        ad.setButton(-1, baseActivity.getString(PushResourceIds.version_control_update), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                callback.onActionTaken();
                openStoreListing(baseActivity);
                if (isForce) {
                    System.exit(0);
                }
            }
        });
        // -2 is DialogInterface.BUTTON_NEGATIVE. Cancelling a forced update exits the process,
        // while cancelling an optional one continues the same way allowAccess does.
        ad.setButton(-2, baseActivity.getString(PushResourceIds.version_control_cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                callback.onActionTaken();
                if (isForce) {
                    System.exit(0);
                    return;
                }
                proceedWithAccess();
            }
        });
        ad.show();
    }

    @Override
    public void allowAccess(String result, OnActionTaken callback) {
        // OnActionTaken is called before the ProceedCallback.
        callback.onActionTaken();
        proceedWithAccess();
    }

    @Override
    public void denyAccess(String result, OnActionTaken callback) {
        BaseActivity baseActivity = BaseActivity.getCurrentActivity();
        if (baseActivity == null) {
            return;
        }
        showDenyDialog(result, baseActivity, callback);
    }

    @Override
    public void failure(String result) {
        PushManager.getInstance().getActivityScope();
        DisplayScope splashOnly = DisplayScope.SPLASH_ONLY;
    }

    @Override
    public void forceUpdate(String result, OnActionTaken callback) {
        showUpdateDialog(result, true, callback);
    }

    @Override
    public void optionalUpdate(String result, OnActionTaken callback) {
        showUpdateDialog(result, false, callback);
    }
}
