/*
 * Extends NotificationBuilder with the context, resource IDs, tap intent and pause and stop action
 * intents for upload notifications. The constructor builds one NotificationSettings, and
 * getContext and getSettings return the stored context and that same settings object on every
 * call.
 */
package fm.nassifzeytoun.uploader;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import fm.nassifzeytoun.R;
import fm.nassifzeytoun.upload.NotificationBuilder;

class DownloadNotification extends NotificationBuilder {


	private static final String TAG_NOTIFICATION_ID = "TAG_NOTIFICATION_ID";

	private NotificationSettings settings;

	private Context context;

	/**
	 * Tapping the notification opens mainActivityClass with request code 0 (immutable).
	 * Both action intents are limited to this app's package.
	 */
	public DownloadNotification(Context context, Class<?> mainActivityClass, String upload_pause_action,
			String upload_destroy_action) {

		this.context = context;

		Intent activityIntent = new Intent(context, mainActivityClass);
		PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, activityIntent, PendingIntent.FLAG_IMMUTABLE);

		// Each action intent carries only an action string plus this package, so it reaches only
		// receivers inside the app that handle that action.
		Intent upload_destroy_intent = new Intent(upload_destroy_action);
		Intent upload_pause_intent = new Intent(upload_pause_action);
		upload_destroy_intent.setPackage(context.getPackageName());
		upload_pause_intent.setPackage(context.getPackageName());

		// The argument order must match the NotificationSettings constructor, which maps each
		// resource ID and intent to its slot.
		settings = new NotificationSettings(R.id.tvTitle, R.drawable.ic_launcher, R.layout.notification_download_big,
				R.layout.notification_download_big, R.id.ivStop, R.drawable.ic_player_play,
				R.drawable.ic_player_pause, R.drawable.ic_player_destory, pendingIntent, R.id.pb, upload_destroy_intent,
				upload_pause_intent);

	}

	@Override
	public Context getContext() {
		return context;
	}

	@Override
	public NotificationSettings getSettings() {
		return settings;
	}

}
