/*
 * Handles a refreshed Firebase instance ID token by running push registration setup, then
 * registering with the push backend twice: first through register with the FCMAdditionalMethods
 * token, device identity and configured sender, then through registerPushSync with the token just
 * read. If register throws a PushException, registerPushSync is skipped and the error is only
 * printed and logged.
 */
package com.lib.apps2you.push_notification;

import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.lib.apps2you.push_notification.api.PushProxy;
import com.lib.apps2you.push_notification.exception.PushException;
import com.lib.apps2you.push_notification.fcm.FCMAdditionalMethods;
import com.lib.apps2you.push_notification.identity.PushDeviceIdentity;
import com.lib.apps2you.push_notification.setup.PushRegistrationSetup;

public class FCMService extends FirebaseInstanceIdService {
    @Override
    public void onTokenRefresh() {
        // Get updated InstanceID token.
        String regId = FirebaseInstanceId.getInstance().getToken();

        PushRegistrationSetup.initialize(this);
		
        try {
            String deviceIdentity = PushDeviceIdentity.getDeviceIdentity(this);
            String sender = PushSettings.getInstance().getSender();
            PushProxy.register(this, FCMAdditionalMethods.getFCMToken(), deviceIdentity, sender);
            // Reached only when register did not throw; a failure here also lands in the catch
            // below.
            PushProxy.registerPushSync(this, regId, deviceIdentity);
            
        } catch (PushException e) {
            e.printStackTrace();
            Log.e("Token Refresh", e.getMessage() + "");
        }
    }
}
