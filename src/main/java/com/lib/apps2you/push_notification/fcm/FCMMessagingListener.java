/*
 * Base class for incoming FCM messages: it reads PushID and IsBroadcast from the data payload,
 * reports a received status through PushProxy when both are usable, and then always hands the
 * message to the subclass's onMessage.
 */
package com.lib.apps2you.push_notification.fcm;

import android.content.Context;
import android.text.TextUtils;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.lib.apps2you.push_notification.api.PushProxy;

import java.util.Map;

public abstract class FCMMessagingListener extends FirebaseMessagingService
{
	@Override
	public void onMessageReceived(RemoteMessage message)
	{
		message.getFrom();
		Map<String, String> data = message.getData();

		String pushId = "";
		int isBroadcast = -1;

		if (data.containsKey("PushID"))
			pushId = data.get("PushID");

		if (data.containsKey("IsBroadcast"))
			isBroadcast = Integer.valueOf(data.get("IsBroadcast"));

		// Example: PushID "42" with IsBroadcast "0" is reported; a missing key keeps "" or -1 and
		// skips the report.
		if (!TextUtils.isEmpty(pushId) && isBroadcast != -1)
		{
			PushProxy.addStatusReceivedPushNotificationSync(this, pushId, isBroadcast, "", "");
		}
		onMessage(this, message);
	}

	protected abstract void onMessage(Context context, RemoteMessage message);
}
