/*
 * Static entry point between the app and the push backend: each call reads the device id from
 * DeviceIdProvider and, where needed, the stored registration from PushTokenRegistrar, then hands
 * the request to APICalls with a listener. Push delivery and click statuses are queued in
 * PushStatusStorage and sent as a batch. The batch is emptied from storage before the request and
 * put back if the request fails, so that store is the state the status methods share. Registration
 * results are saved through PushTokenRegistrar, and unregistering clears them. When a lookup
 * throws PushRegistrationException, the exception is printed and most methods skip the backend
 * request without telling the caller.
 */
package com.lib.apps2you.push_notification.api;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.lib.apps2you.push_notification.PushManager;
import com.lib.apps2you.push_notification.api.listener.CheckVersionListener;
import com.lib.apps2you.push_notification.api.listener.ResponseListener;
import com.lib.apps2you.push_notification.api.model.ApiResponse;
import com.lib.apps2you.push_notification.api.model.KeyValuePair;
import com.lib.apps2you.push_notification.api.model.Language;
import com.lib.apps2you.push_notification.api.model.PushMessage;
import com.lib.apps2you.push_notification.api.model.Registration;
import com.lib.apps2you.push_notification.fcm.FCMAdditionalMethods;
import com.lib.apps2you.push_notification.exception.PushRegistrationException;
import com.lib.apps2you.push_notification.storage.PushStatusStorage;
import com.lib.apps2you.push_notification.storage.PushTokenRegistrar;
import com.lib.apps2you.push_notification.device.DeviceIdProvider;

import java.io.IOException;
import java.util.ArrayList;

public class PushProxy {

    /**
     * Log tag used for the status messages logged in this class.
     */
    public static final String PUSH_NOTIFICATION = "PUSH_NOTIFICATION";
    /**
     * Set to true when the four-argument register starts a request, and back to false when that
     * request answers with either success or failure.
     */
    private static boolean isRegistrationInProgress = false;

    /**
     * Records a click (status 4) for the push, then tries to flush the whole stored queue, not
     * only this status.
     */
    public static void addStatusClickedPushNotification(final Context context, final String instanceId, final int pushType,
                                                        final String advertisingId, final String msisdn) {
        // Only the log line depends on a non-null id; a null id is still stored in the status.
        if (instanceId!=null)
            Log.d(PUSH_NOTIFICATION, "AddStatusClicked>>>" + instanceId);

        String registrationGuid = "";
        try {
            // If no registration is stored, this lookup throws, and the status is still queued
            // carrying the empty GUID set just above.
            registrationGuid = PushTokenRegistrar.getRegistration(context).getRegistrationGuid();
        } catch (PushRegistrationException e) {
            e.printStackTrace();
        }
        // status 4: clicked
        PushMessage message = new PushMessage(instanceId, 4,
                pushType, APICallsUtils.getCurrentTimeInMilliSecs(), advertisingId, msisdn, registrationGuid);
        // The status is queued before the flush, so checkSendPushStatusList sends it in the same
        // batch as any older ones, and a failed send keeps it stored.
        PushStatusStorage.addPushMessage(context, message);
        checkSendPushStatusList(context);
    }

    /**
     * Being static synchronized, this locks on the PushProxy class. Two of these calls, or one of
     * them and sendPushStatusList, therefore cannot interleave their snapshot-and-clear steps, but
     * the other senders do not take this lock.
     */
    public static synchronized void addStatusReceivedPushNotificationSync(final Context context, final String instanceId,
                                                                   final int pushType, final String advertisingId,
                                                                   final String msisdn) {
        if (instanceId!=null)
            Log.d(PUSH_NOTIFICATION, "AddStatusViewed>>>" + instanceId);

        String registrationGuid = "";
        try {
            registrationGuid = PushTokenRegistrar.getRegistration(context).getRegistrationGuid();
        } catch (PushRegistrationException e) {
            e.printStackTrace();
        }

        // status 3: received
        PushMessage message = new PushMessage(instanceId, 3,
                pushType, APICallsUtils.getCurrentTimeInMilliSecs(), advertisingId, msisdn, registrationGuid);

        // The status is added before the snapshot is taken, so it goes out in the batch sent now
        // rather than waiting for a later flush.
        PushStatusStorage.addPushMessage(context, message);

        // Example: with two older statuses stored, the batch holds three. The store stays empty
        // while the request runs, and all three are re-added only if it fails.
        final ArrayList<PushMessage> pendingList = PushStatusStorage.getPushMessages(context);
        PushStatusStorage.clearPushMessages(context);

        if(pendingList.size() != 0) {
            try {
                APICalls.setPushStatusListSync(context, DeviceIdProvider.getDeviceId(context), pendingList, new ResponseListener<String>() {
                    @Override
                    public void Success(String msg) {
                    }

                    @Override
                    public void failure(String msg) {
                        // keep the unsent statuses for a later attempt
                        for (PushMessage pushMessage : pendingList) {
                            PushStatusStorage.addPushMessage(context, pushMessage);
                        }
                    }
                });
            } catch (PushRegistrationException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Reads the store only to see whether anything is queued. sendPushStatusList takes its own
     * snapshot under the class lock, so a status queued in between is sent as well.
     */
    public static void checkSendPushStatusList(final Context context) {
        final ArrayList<PushMessage> pendingList = PushStatusStorage.getPushMessages(context);
        if(pendingList.size() != 0) {
            sendPushStatusList(context, pendingList);
        }
    }

    /**
     * Forwards the request with the device id. If that id cannot be read, no request is made and
     * checkVersionListener never gets a callback.
     */
    public static void checkVersionControl(final Context context, String packageName, String versionCode,
                                           CheckVersionListener checkVersionListener) {
        try {
            APICalls.checkVersionControl(context, DeviceIdProvider.getDeviceId(context), packageName, versionCode,
                    checkVersionListener);
        } catch (PushRegistrationException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same pattern as checkVersionControl: if the device id lookup throws, responseListener gets
     * no callback at all.
     */
    public static void getLanguages(final Context context, ResponseListener<ApiResponse<ArrayList<Language>>> responseListener) {
        try {
            APICalls.getLanguages(context, DeviceIdProvider.getDeviceId(context), responseListener);
        } catch (PushRegistrationException e) {
            e.printStackTrace();
        }
    }

    /**
     * Nothing happens when the user is not subscribed to FCM. When subscribed, a throw from either
     * lookup is read as not registered yet, so a fresh FCM token is fetched and passed to
     * register.
     */
    public static void isRegistered(final Context context, String senderId) {
        FCMAdditionalMethods.isUserSubscribedToFCM(registered -> {
            if(registered) {
                String deviceId = null;
                try {
                    deviceId = DeviceIdProvider.getDeviceId(context);
                    // The GUID is read only so that a missing stored registration throws and
                    // triggers registration.
                    PushTokenRegistrar.getRegistration(context).getRegistrationGuid();
                } catch (PushRegistrationException e) {
                    // A copy is needed because deviceId is assigned twice and so is not
                    // effectively final, which a lambda requires for captured locals.
                    String finalDeviceId = deviceId;
                    FCMAdditionalMethods.getFCMToken(instanceIdResult -> {
                        register(context, instanceIdResult, finalDeviceId, senderId);
                    });
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Unlike isRegistered, a throw from either lookup ends the check. Registration starts only
     * when a registration is stored but its GUID equals the empty string.
     */
    public static void isRegisteredNew(final Context context, String senderId) {
        FCMAdditionalMethods.isUserSubscribedToFCM(registered -> {
            if(registered) {
                String registrationGuid = null;
                String deviceId = null;
                try {
                    deviceId = DeviceIdProvider.getDeviceId(context);
                    registrationGuid = PushTokenRegistrar.getRegistration(context).getRegistrationGuid();
                } catch (PushRegistrationException e) {
                    e.printStackTrace();
                    return;
                }
                if(registrationGuid.equals("")) {
                    String finalDeviceId = deviceId;
                    FCMAdditionalMethods.getFCMToken(instanceIdResult -> {
                        register(context, instanceIdResult, finalDeviceId, senderId);
                    });
                }
            }
        });
    }

    /**
     * Registers the token with the backend. On success the response chooses one of two paths. If
     * isForceRefreshToken is "1" in any letter case, nothing is saved and the Firebase instance id
     * is replaced; any other value, such as "0", saves the returned registration.
     */
    public static void register(final Context context, final String token, final String deviceId, String senderId) {
        isRegistrationInProgress = true;
        PushManager.getInstance().showDebugMessage(token);
        APICalls.registerPush(context, token, deviceId, new ResponseListener<ApiResponse<Registration>>() {
            @Override
            public void Success(ApiResponse<Registration> response) {
                isRegistrationInProgress = false;
                // A null context skips both paths, so neither a save nor a refresh happens.
                if (context != null) {
                    try {
                        if("1".equalsIgnoreCase(response.getData().isForceRefreshToken())) {
                            PushManager.getInstance().showDebugMessage("ForceRefresh -> OLD Token : " + token);
                            // deleteInstanceId is a blocking Firebase call that must not run on
                            // the main thread, so the refresh runs in the AsyncTask's background
                            // thread.
                            new AsyncTask<Void, Void, Void>() {
                                @Override
                                protected Void doInBackground(Void... params) {
                                    try {
                                        FirebaseInstanceId.getInstance().deleteInstanceId();
                                        // After the old id is deleted, getInstanceId makes
                                        // Firebase issue a new instance id and token, and the
                                        // listener receives the result.
                                        FirebaseInstanceId.getInstance().getInstanceId().addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
                                            @Override
                                            public void onComplete(Task<InstanceIdResult> task) {
                                                if(task.isSuccessful()) {
                                                    // The stored registration is cleared only once the
                                                    // new id has been obtained, so a failed refresh
                                                    // keeps the old registration.
                                                    // PushManager.registerCurrentActivity is then asked
                                                    // to run.
                                                    PushTokenRegistrar.clearRegistration(context);
                                                    task.getResult().getToken();
                                                    try {
                                                        DeviceIdProvider.getDeviceId(context);
                                                        PushManager.getInstance().registerCurrentActivity();
                                                    } catch (PushRegistrationException e) {
                                                        e.printStackTrace();
                                                        Log.e("Token Refresh", "" + e.getMessage());
                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                    }
                                                }
                                            }
                                        });
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                    return null;
                                }
                            }.execute();
                        } else {
                            PushTokenRegistrar.saveRegistration(context, response.getData());
                        }
                    } catch (PushRegistrationException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void failure(String msg) {
                // A failed request only resets the flag; the stored registration is left as it
                // was.
                isRegistrationInProgress = false;
            }
        });
    }

    /**
     * Saves the returned registration on success. A failed request leaves the stored one unchanged
     * and is not reported to anyone.
     */
    public static void registerPushSync(final Context context, String appVersion, final String deviceId) {
        APICalls.registerPushSync(context, appVersion, deviceId, new ResponseListener<ApiResponse<Registration>>() {
            @Override
            public void Success(ApiResponse<Registration> response) {
                if (context != null) {
                    try {
                        PushTokenRegistrar.saveRegistration(context, response.getData());
                    } catch (PushRegistrationException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void failure(String msg) {
            }
        });
    }

    /**
     * Sends one status. A stored registration must exist: if either lookup throws, nothing is sent
     * and storage is not touched.
     */
    public static void sendPushStatus(final Context context, final PushMessage pushMessage) {
        try {
            String deviceId = DeviceIdProvider.getDeviceId(context);
            PushTokenRegistrar.getRegistration(context).getRegistrationGuid();
            APICalls.setPushStatus(context, deviceId, pushMessage, new ResponseListener<String>() {
                @Override
                public void Success(String msg) {
                    if (context != null) {
                        // Clears only the status sent here; the other stored ones wait for
                        // their own send.
                        PushStatusStorage.removePushMessage(context, pushMessage);
                    }
                }

                @Override
                public void failure(String msg) {
                }
            });
        } catch (PushRegistrationException e) {
            e.printStackTrace();
        }
    }

    /**
     * Both lookups run before the store is emptied, so if either throws, the queued statuses stay
     * stored for the next flush. The batch sent is whatever the store holds once the class lock is
     * taken.
     */
    private static void sendPushStatusList(final Context context, ArrayList<PushMessage> pushMessages) {
        try {
            String deviceId = DeviceIdProvider.getDeviceId(context);
            PushTokenRegistrar.getRegistration(context).getRegistrationGuid();
            final ArrayList<PushMessage> pendingList;
            synchronized (PushProxy.class) {
                // Snapshot and empty the store together, so statuses queued during the request
                // stay stored.
                pendingList = PushStatusStorage.getPushMessages(context);
                PushStatusStorage.clearPushMessages(context);
            }
            // The request runs outside the lock, so new statuses can be queued while it is in
            // flight. On failure the snapshot is added back alongside them.
            APICalls.setPushStatusList(context, deviceId, pendingList, new ResponseListener<String>() {
                @Override
                public void Success(String msg) {
                    // The snapshot has already been removed from storage.
                }

                @Override
                public void failure(String msg) {
                    // keep the unsent statuses for a later attempt
                    for (PushMessage pushMessage : pendingList) {
                        PushStatusStorage.addPushMessage(context, pushMessage);
                    }
                }
            });
        } catch (PushRegistrationException e) {
            e.printStackTrace();
        }
    }

    /**
     * Forwards the user data with the device id. If that id cannot be read, responseListener is
     * never called.
     */
    public static void setUserInfo(final Context context, String userType, ArrayList<KeyValuePair> userData,
                                   ResponseListener<String> responseListener) {
        try {
            APICalls.setUserInfo(context, DeviceIdProvider.getDeviceId(context), userType, userData, responseListener);
        } catch (PushRegistrationException e) {
            e.printStackTrace();
        }
    }

    /**
     * Uses the stored registration GUID, so with no registration stored the lookup throws and no
     * request is sent. Only a successful answer clears the stored registration; a failure leaves
     * it in place.
     */
    public static void unRegister(final Context context) {
        try {
            String deviceId = DeviceIdProvider.getDeviceId(context);
            APICalls.unRegisterPush(context, PushTokenRegistrar.getRegistration(context).getRegistrationGuid(),
                    deviceId, new ResponseListener<String>() {
                        @Override
                        public void Success(String msg) {
                            if (context != null) {
                                PushTokenRegistrar.clearRegistration(context);
                            }
                        }

                        @Override
                        public void failure(String msg) {
                        }
                    });
        } catch (PushRegistrationException e) {
            e.printStackTrace();
        }
    }

    /**
     * Wraps the caller's listener so that a null responseListener is allowed, and passes success
     * and failure messages through unchanged. If the device id lookup throws, neither callback
     * runs.
     */
    public static void updateRegistrationSettings(final Context context, String settingsKey,
                                                  String settingsValue, final ResponseListener<String> responseListener) {
        try {
            APICalls.setRegistrationSetting(context, DeviceIdProvider.getDeviceId(context), settingsKey, settingsValue, new ResponseListener<String>() {
                @Override
                public void Success(String msg) {
                    if (responseListener != null) {
                        responseListener.Success(msg);
                    }
                    try {
                        PushTokenRegistrar.getRegistration(context).getRegistrationSettingsList();
                    } catch (PushRegistrationException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void failure(String msg) {
                    if (responseListener != null) {
                        responseListener.failure(msg);
                    }
                }
            });
        } catch (PushRegistrationException e) {
            e.printStackTrace();
        }
    }


    /**
     * Listener version of isRegistered. A readable registration is reported as failure with
     * "Already Registered". A throw from either lookup starts the listener-taking register. When
     * the user is not subscribed to FCM, the listener is never called.
     */
    public static void isRegistered(final Context context, String senderId, ResponseListener<String> responseListener) {
        FCMAdditionalMethods.isUserSubscribedToFCM(registered -> {
            if(registered) {
                String deviceId = null;
                try {
                    deviceId = DeviceIdProvider.getDeviceId(context);
                    PushTokenRegistrar.getRegistration(context).getRegistrationGuid();
                    if(responseListener != null) {
                        responseListener.failure("Already Registered");
                    }
                } catch (PushRegistrationException e) {
                    String finalDeviceId = deviceId;
                    FCMAdditionalMethods.getFCMToken(instanceIdResult -> {
                        register(context, instanceIdResult, finalDeviceId, senderId, responseListener);
                    });
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Unlike the four-argument register, this version ignores the force-refresh flag, saves the
     * returned data whenever context is non-null, and leaves isRegistrationInProgress unchanged.
     * The listener receives the response message on success, the exception message if saving
     * throws, and the backend message on failure. With a null context, a successful answer
     * produces no callback.
     */
    public static void register(final Context context, final String token, final String deviceId, String senderId, ResponseListener<String> responseListener) {
        APICalls.registerPush(context, token, deviceId, new ResponseListener<ApiResponse<Registration>>() {
            @Override
            public void Success(ApiResponse<Registration> response) {
                if (context != null) {
                    try {
                        PushTokenRegistrar.saveRegistration(context, response.getData());
                        if(responseListener != null) {
                            responseListener.Success(response.getMessage());
                        }
                    } catch (PushRegistrationException e) {
                        e.printStackTrace();
                        if(responseListener != null) {
                            responseListener.failure(e.getMessage());
                        }
                    }
                }
            }

            @Override
            public void failure(String msg) {
                if(responseListener != null) {
                    responseListener.failure(msg);
                }
            }
        });
    }

    /**
     * Like unRegister, but every outcome is reported to the listener. Success comes after the
     * stored registration is cleared, the backend message on failure, and the exception message
     * when the device id or registration cannot be read.
     */
    public static void unRegister(final Context context, ResponseListener<String> responseListener) {
        try {
            String deviceId = DeviceIdProvider.getDeviceId(context);
            String registrationGuid = PushTokenRegistrar.getRegistration(context).getRegistrationGuid();
            APICalls.unRegisterPush(context, registrationGuid,
                    deviceId, new ResponseListener<String>() {
                        @Override
                        public void Success(String msg) {
                            // Clearing happens before the listener runs, so code in Success
                            // already sees no stored registration.
                            if (context != null) {
                                PushTokenRegistrar.clearRegistration(context);
                            }
                            if(responseListener != null) {
                                responseListener.Success(msg);
                            }
                        }

                        @Override
                        public void failure(String msg) {
                            if(responseListener != null) {
                                responseListener.failure(msg);
                            }
                        }
                    });
        } catch (PushRegistrationException e) {
            e.printStackTrace();
            if(responseListener != null) {
                responseListener.failure(e.getMessage());
            }
        }
    }
}
