/*
 * Reacts to a token refresh by forcing a new token when the one just read matches the last seen
 * token, then registering the current token with the push backend. The static oldToken and
 * numberOfTrial are shared by every refresh in the process, so the forced deletion happens at most
 * maxNumberOfTrial (2) times; after that an unchanged token is registered as is.
 */
package com.lib.apps2you.push_notification.fcm;

import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.lib.apps2you.push_notification.api.PushProxy;
import com.lib.apps2you.push_notification.exception.PushException;
import com.lib.apps2you.push_notification.setup.PushRegistrationSetup;
import com.lib.apps2you.push_notification.identity.PushDeviceIdentity;

import java.io.IOException;

public class FCMInstanceIdListener extends FirebaseInstanceIdService
{
	private static String oldToken = "";
	private static int numberOfTrial = 0;
	private static int maxNumberOfTrial = 2;

	@Override
	public void onTokenRefresh()
	{
		String token = FirebaseInstanceId.getInstance().getToken();
		// oldToken starts empty, so a non-empty token skips this branch the first time, and a null
		// token never matches because equalsIgnoreCase(null) is false.
		if (oldToken.equalsIgnoreCase(token) && numberOfTrial < maxNumberOfTrial) {
			Log.d("ForceRefresh", "OLD Token" + FirebaseInstanceId.getInstance().getToken());
			try
			{
				FirebaseInstanceId.getInstance().deleteInstanceId();
				token = FirebaseInstanceId.getInstance().getToken();
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
			// The counter grows even when deleteInstanceId threw, so failed attempts still use up
			// trials.
			numberOfTrial++;
		}
		
		// Registration uses the current token, read again after a forced refresh.
		if (token != null) {
			oldToken = token;
		}
		Log.d("ForceRefresh", "New Token" + token);
		PushRegistrationSetup.initialize(this);
		try
		{
			// token can be null here when no token was available.
			PushProxy.registerPushSync(this, token, PushDeviceIdentity.getDeviceIdentity(this));
		}
		catch (PushException e)
		{
			e.printStackTrace();
			Log.e("Token Refresh", e.getMessage() + "");
		}
	}
}
