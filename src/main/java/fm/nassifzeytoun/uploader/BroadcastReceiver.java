/*
 * Delivers the uploader's in-app broadcasts to every registered UploadListener, turning intent
 * extras back into callback arguments. onReceive compares the intent action case-insensitively
 * against the UploadBroadcasts constants, and the first match picks one static dispatcher. That
 * dispatcher copies the static listener list and calls the matching method on each listener. Two
 * more actions, matched against plain strings rather than constants, pass a "TAG_GUID" extra to
 * the object returned by UploaderService.getCurrentInstance to pause or resume. The listener list
 * is static, so every receiver instance shares it.
 */
package fm.nassifzeytoun.uploader;

import android.content.Context;
import android.content.Intent;

import fm.nassifzeytoun.upload.model.UploadFileInfo;

import java.util.ArrayList;

public class BroadcastReceiver extends android.content.BroadcastReceiver {

	/**
	 * Upload lifecycle callbacks. Each carries the token extra sent with the broadcast, and every
	 * callback except the failed-request one also carries the UploadFileInfo from the data extra.
	 */
	public interface UploadListener{
		void onPreUploadFile(UploadFileInfo uploadFileInfo, String token);

		void onUploadFinish(UploadFileInfo uploadFileInfo, String token);

		void onUploadFinishedWithError(UploadFileInfo uploadFileInfo, String token);

		void onUpdate(UploadFileInfo uploadFileInfo, int proceededChunkNumber, long progressPercentage,
				String token);

		void onFileInfoReceived(UploadFileInfo uploadFileInfo, String token);
		void onRequestFileInfoFailed(String token);
	}

	/**
	 * Nothing synchronizes this list. Register or unregister only from the main thread. Each dispatch
	 * walks a copy, so a listener may unregister from inside its callback.
	 */
	static private ArrayList<UploadListener> lstListeners = new ArrayList<>();
	private static void onFileInfoReceived(Context context, Intent intent) {
		try {
			// Extras are read again for each listener, so every listener gets the same values;
			// with no listeners nothing is read. If a read fails, for example when the data extra
			// is not an UploadFileInfo, the outer catch ends the loop early.
			for (UploadListener uploadListener : new ArrayList<>(lstListeners)) {
				String token = intent.getStringExtra(UploadBroadcasts.TAG_TOKEN);
				UploadFileInfo uploadFileInfo = (UploadFileInfo) intent
						.getSerializableExtra(UploadBroadcasts.TAG_DATA);
				try {
					uploadListener.onFileInfoReceived(uploadFileInfo, token);
				} catch (Exception e) {

					// Catching per listener keeps one throwing listener from stopping delivery to
					// the ones after it.
					e.printStackTrace();
				}
			}
		} catch (Exception e) {

			e.printStackTrace();
		}
	}

	private static void onPreUploadFile(Context context, Intent intent) {
		try {
			for (UploadListener uploadListener : new ArrayList<>(lstListeners)) {
				String token = intent.getStringExtra(UploadBroadcasts.TAG_TOKEN);
				UploadFileInfo uploadFileInfo = (UploadFileInfo) intent
						.getSerializableExtra(UploadBroadcasts.TAG_DATA);
				try {
					uploadListener.onPreUploadFile(uploadFileInfo, token);
				} catch (Exception e) {

					e.printStackTrace();
				}
			}
		} catch (Exception e) {

			e.printStackTrace();
		}
	}

	private static void onRequestFileInfoFailed(Context context, Intent intent) {

		try {
			for (UploadListener uploadListener : new ArrayList<>(lstListeners)) {
				String token = intent.getStringExtra(UploadBroadcasts.TAG_TOKEN);


				try {
					// The failed-request broadcast carries only a token, so no file info is read
					// here.
					uploadListener.onRequestFileInfoFailed(token);
				} catch (Exception e) {

					e.printStackTrace();
				}
			}
		} catch (Exception e) {

			e.printStackTrace();
		}
	}

	private static void onUpdate(Context context, Intent intent) {
		try {
			for (UploadListener uploadListener : new ArrayList<>(lstListeners)) {
				String token = intent.getStringExtra(UploadBroadcasts.TAG_TOKEN);
				UploadFileInfo uploadFileInfo = (UploadFileInfo) intent
						.getSerializableExtra(UploadBroadcasts.TAG_DATA);
				int proceededChunkNumber = intent.getIntExtra(
						UploadBroadcasts.TAG_PROCEEDED_CHUNK_NUMBER, 0);
				// The sender stores the percentage as an int, so it is read as an int with default
				// 0 and widened to long.
				long progressPercentage = intent.getIntExtra(
						UploadBroadcasts.TAG_PROGRESS_PERCENTAGE, 0);
				try {
					uploadListener.onUpdate(uploadFileInfo, proceededChunkNumber,
							progressPercentage, token);
				} catch (Exception e) {

					e.printStackTrace();
				}
			}
		} catch (Exception e) {

			e.printStackTrace();
		}
	}

	private static void onUploadFinish(Context context, Intent intent) {
		try {
			for (UploadListener uploadListener : new ArrayList<>(lstListeners)) {
				String token = intent.getStringExtra(UploadBroadcasts.TAG_TOKEN);
				UploadFileInfo uploadFileInfo = (UploadFileInfo) intent
						.getSerializableExtra(UploadBroadcasts.TAG_DATA);
				try {
					uploadListener.onUploadFinish(uploadFileInfo, token);
				} catch (Exception e) {

					e.printStackTrace();
				}
			}
		} catch (Exception e) {

			e.printStackTrace();
		}
	}


	private static void onUploadFinishedWithError(Context context, Intent intent) {
		try {
			for (UploadListener uploadListener : new ArrayList<>(lstListeners)) {
				String token = intent.getStringExtra(UploadBroadcasts.TAG_TOKEN);
				UploadFileInfo uploadFileInfo = (UploadFileInfo) intent
						.getSerializableExtra(UploadBroadcasts.TAG_DATA);
				try {
					uploadListener.onUploadFinishedWithError(uploadFileInfo, token);
				} catch (Exception e) {

					e.printStackTrace();
				}
			}
		} catch (Exception e) {

			e.printStackTrace();
		}
	}

	public static void register(UploadListener uploadListener){
		for (UploadListener existingUploadListener : lstListeners) {
			// Duplicates are found by reference, so registering the same object twice leaves a
			// single entry.
			if(existingUploadListener == uploadListener){
				return;
			}
		}
		lstListeners.add(uploadListener);
		
	}
	
	public static void unregister(UploadListener uploadListener){
		// Removal uses equals and drops at most one entry; a listener that was never registered is
		// ignored.
		lstListeners.remove(uploadListener);
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent.getAction().equalsIgnoreCase(
				UploadBroadcasts.ACTION_ON_REQUEST_FILE_INFO_FAILED)) {
			onRequestFileInfoFailed(context, intent);
		}  else if (intent.getAction().equalsIgnoreCase(
				UploadBroadcasts.ACTION_ON_FILE_INFO_RECEIVED)) {
			onFileInfoReceived(context, intent);
		} else if (intent.getAction().equalsIgnoreCase(
				UploadBroadcasts.ACTION_ON_PRE_UPLOAD_FILE)) {
			onPreUploadFile(context, intent);
		} else if (intent.getAction().equalsIgnoreCase(
				UploadBroadcasts.ACTION_ON_UPLOAD_FINISH)) {
			onUploadFinish(context, intent);
		} else if (intent.getAction().equalsIgnoreCase(
				UploadBroadcasts.ACTION_ON_UPDATE)) {
			onUpdate(context, intent);
		} else if (intent.getAction().equalsIgnoreCase(
				UploadBroadcasts.ACTION_ON_UPLOAD_FINISHED_WITH_ERROR)) {
			onUploadFinishedWithError(context, intent);
		} else if (intent.getAction().equalsIgnoreCase("ACTION_PAUSE_UPLOAD")) {
			// Pause and resume bypass the listeners and act directly on the current service
			// instance, naming the upload by the "TAG_GUID" extra.
			UploaderService.getCurrentInstance().pause(intent.getStringExtra("TAG_GUID"));

		}
		else if (intent.getAction().equalsIgnoreCase("ACTION_PLAY_UPLOAD")) {
			UploaderService.getCurrentInstance()
					.resume(intent.getStringExtra("TAG_GUID"));

		}

	}

}
