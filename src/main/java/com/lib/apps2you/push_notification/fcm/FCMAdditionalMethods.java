/*
 * Offers a blocking token read and two callback-based ones, all going through
 * FirebaseInstanceId.getInstance. That call throws IllegalStateException when no FirebaseApp is
 * set up, and each method handles that case in its own way.
 */
package com.lib.apps2you.push_notification.fcm;

import com.google.firebase.iid.FirebaseInstanceId;
import com.lib.apps2you.push_notification.PushResourceIds;
import com.lib.apps2you.push_notification.exception.PushRegistrationException;
import com.selnenia.core.common_resources.BaseApplication;

/** The FCM token through Firebase Instance ID; without a configured FirebaseApp there is none. */
public class FCMAdditionalMethods {
    public interface GetFCMTokenListener {
        void onDatReady(String token);
    }

    public interface RegistrationListenerFcm {
        void onDataReady(boolean subscribed);
    }

    /**
     * Blocking read. A missing Firebase setup becomes a PushRegistrationException carrying the
     * resource message, so callers see only library exceptions.
     */
    public static String getFCMToken() {
        try {
            return FirebaseInstanceId.getInstance().getToken();
        } catch (IllegalStateException e) {
            throw new PushRegistrationException(BaseApplication.getInstance().getString(PushResourceIds.error_not_registered_with_fcm));
        }
    }

    /**
     * The listener is called only when the task succeeds. On task failure, or without Firebase,
     * where the exception is just printed, it is never called.
     */
    public static void getFCMToken(GetFCMTokenListener listener) {
        try {
            FirebaseInstanceId.getInstance().getInstanceId().addOnSuccessListener(result -> listener.onDatReady(result.getToken()));
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    /**
     * The listener is always called exactly once. It gets false for a failed task, a null token or
     * a missing Firebase setup. The short-circuit && keeps getResult from being read on failure.
     */
    public static void isUserSubscribedToFCM(RegistrationListenerFcm listener) {
        try {
            FirebaseInstanceId.getInstance().getInstanceId().addOnCompleteListener(task ->
                    listener.onDataReady(task.isSuccessful() && task.getResult().getToken() != null));
        } catch (IllegalStateException e) {
            listener.onDataReady(false);
        }
    }
}
