/*
 * Callback that VersionDialogListener runs when the user may continue into the app.
 */
package com.lib.apps2you.push_notification;

public interface ProceedCallback {
    void onProceed();
}
