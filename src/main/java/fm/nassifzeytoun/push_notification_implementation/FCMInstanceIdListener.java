/*
 * Registers refreshed tokens, but first drops a refresh while PushSettings.tokenRefreshPending is
 * set and the token is unchanged or none was registered yet. In that case the instance ID is
 * deleted to force a new token, at most maxNumberOfTrial times per process. Otherwise the token is
 * registered through PushProxy, oldToken is updated from a fresh read, and the pending flag is
 * cleared whether or not registration succeeded.
 */
package fm.nassifzeytoun.push_notification_implementation;

import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.lib.apps2you.push_notification.api.PushProxy;
import com.lib.apps2you.push_notification.PushSettings;
import com.lib.apps2you.push_notification.exception.PushException;
import com.lib.apps2you.push_notification.setup.PushRegistrationSetup;
import com.lib.apps2you.push_notification.identity.PushDeviceIdentity;

import java.io.IOException;

public class FCMInstanceIdListener extends FirebaseInstanceIdService {
	private static int numberOfTrial = 0;
	private static int maxNumberOfTrial = 2;
	/**
	 * Stays null until a registration succeeds; shouldProcessToken treats null like an unchanged
	 * token.
	 */
	private static String oldToken;

	public synchronized boolean shouldProcessToken(String token) {
		//While a refresh is pending and the token is missing or unchanged, force a new token (up to the maximum number of trials) and return false.
		if((PushSettings.getInstance().tokenRefreshPending && (oldToken == null || oldToken.equalsIgnoreCase(token))) && numberOfTrial < maxNumberOfTrial )
		{
			Log.d("ForceRefresh", "OLD Token" + FirebaseInstanceId.getInstance().getToken());
			try
			{
				FirebaseInstanceId.getInstance().deleteInstanceId();
				FirebaseInstanceId.getInstance().getToken();
				// The flag stays set, so this method checks the next refresh again.
				PushSettings.getInstance().tokenRefreshPending = true;
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
			numberOfTrial++;
			// Example: with the flag set and oldToken null, the first two calls return false and
			// the third returns true.
			return false;
		}
		return true;
	}
	
	

	@Override
	public void onTokenRefresh()
	{
		String token = FirebaseInstanceId.getInstance().getToken();

		if(!shouldProcessToken(token))
			return;
		
		Log.d("ForceRefresh", "New Token" + token);
		PushRegistrationSetup.initialize(this);
		try
		{
			PushProxy.registerPushSync(this, token, PushDeviceIdentity.getDeviceIdentity(this));
			oldToken = FirebaseInstanceId.getInstance().getToken();
		}
		catch (PushException e)
		{
			e.printStackTrace();
			Log.e("Token Refresh", e.getMessage() + "");
		}

		// Cleared even after a PushException, so later refreshes skip the forced-refresh check.
		PushSettings.getInstance().tokenRefreshPending = false;
	}
}
