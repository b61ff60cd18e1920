/*
 * Manages chat messages between the UI, the local chat and media tables (ChatContract,
 * MediaContract) and the XMPP connection held in the static XmppService.xmpp. Each outgoing send
 * first inserts a ChatModel row. Text and location messages are then sent as JSON. Media goes to
 * UploadDocumentsService, or to VideoCompressor for compressed video. Incoming packets are routed
 * by their id: delivery and read receipts update stored rows, and any other packet is parsed,
 * stored, broadcast and checked against the friend list. Many steps are posted to a Handler built
 * on the calling thread, so the caller must be on a thread with a Looper.
 */
package fm.nassifzeytoun.chat.chat;

import android.app.ActivityManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Handler;
import android.provider.OpenableColumns;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpClient;

import fm.nassifzeytoun.ApplicationContext;
import fm.nassifzeytoun.R;
import fm.nassifzeytoun.chat.Methods;
import fm.nassifzeytoun.chat.media.MediaActivity;
import fm.nassifzeytoun.chat.media.uploader.UploadDocumentsService;
import fm.nassifzeytoun.chat.media.videoCompresor.VideoCompressor;
import fm.nassifzeytoun.chat.models.Medium;
import fm.nassifzeytoun.chat.models.XmppMessage;
import fm.nassifzeytoun.chat.provider.ChatContract;
import fm.nassifzeytoun.chat.provider.MediaContract;
import fm.nassifzeytoun.chat.record.MyMediaPlayer;
import fm.nassifzeytoun.chat.xmpp.MessageListener;
import fm.nassifzeytoun.chat.xmpp.XmppService;
import fm.nassifzeytoun.datalayer.Models.Friend;
import fm.nassifzeytoun.datalayer.Server.ModelProvider.RequestDataProvider;
import fm.nassifzeytoun.datalayer.Server.MyHttpClient;
import fm.nassifzeytoun.datalayer.Server.RequestModel;
import fm.nassifzeytoun.datalayer.Server.ServerResponse;
import fm.nassifzeytoun.datalayer.Server.ServerResponseHandler;
import fm.nassifzeytoun.datalayer.local.FriendsList;
import fm.nassifzeytoun.ui.MainActivity;
import fm.nassifzeytoun.utilities.ChatNotificationHelper;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.util.ArrayList;

import org.json.JSONException;
import org.parceler.Parcels;

import xmpp.client.errors.XmppSendException;

public class ChatManager {

	/**
	 * Used as packet id prefixes "88_" and "99_" when routing incoming packets, and READ_TAG is
	 * passed to sendAcknowledge as the kind of acknowledgment.
	 */
	public static final int DELIVERED_TAG = 88;
	public static final int READ_TAG = 99;
	public static String OPEN_JID = "";
	/**
	 * Filled lazily by getInstance on first use.
	 */
	static ChatManager chatManager;

	/**
	 * Posts the sender's JID to the server as a JSON add-friend request, and reads the reply as
	 * ServerResponse<Friend>. Only a successful reply with a non-null Friend has a visible effect:
	 * a chat notification showing the message text. Server, connectivity and data errors are
	 * dropped without retry.
	 */
	private void addFriend(final String friendJID, final String bodyMessage) throws JSONException {

		AsyncHttpClient myHttpClient = new MyHttpClient();
		RequestDataProvider requestDataProvider = new RequestDataProvider(ApplicationContext.getInstance());
		RequestModel requestModel = requestDataProvider.addFriendXmppJID(friendJID);

		// The anonymous TypeToken subclass keeps the generic argument Friend at runtime, so Gson
		// can build ServerResponse<Friend> instead of a raw response.
		Type typeOfT = new TypeToken<ServerResponse<Friend>>() {
		}.getType();
		myHttpClient.post(ApplicationContext.getInstance(), requestModel.getUrl(), requestModel.getEntity(), "application/json", new ServerResponseHandler<Friend>(typeOfT) {
			@Override
			public void onFinish() {
				try {
					super.onFinish();

				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onStart() {
				try {
					super.onStart();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onServerSuccess(Friend friend, String successMessage) {
				if (friend != null) {
					try {
						ChatNotificationHelper.showChatNotification(ApplicationContext.getInstance(), friend, friendJID, bodyMessage);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}


			@Override
			public void onServerFailure(String errorMessage) {
			}

			@Override
			public void onConnectivityError(String errorMessage) {
			}

			@Override
			public void onDataError(String errorMessage) {
			}
		});

	}

	/**
	 * Compares only the local part, before '@', of each friend's JID with the sender's, so
	 * "alice@host/phone" matches a stored "alice@other". If nothing matches, the resource after
	 * '/' is stripped and "alice@host" is passed to addFriend with the text parsed from the JSON
	 * body. The sender must contain both '@' and '/', because indexOf returns -1 otherwise and
	 * substring throws.
	 */
	private void checkIfuserIsFriend(final String from, final String msgBody) {
		new Handler().post(new Runnable() {
			@Override
			public void run() {
				FriendsList friendList = FriendsList.get(ApplicationContext.getInstance());
				ArrayList<Friend> friends = friendList.getFriends();
				boolean found = false;
				for (int i = 0; i < friends.size(); i++) {
					// Friends without an XMPP JID are skipped. Any stored JID that is present must
					// contain '@' for the same substring reason as the sender.
					if (friends.get(i).getFriendXmppJid() != null)
						if (friends.get(i).getFriendXmppJid().substring(0, friends.get(i).getFriendXmppJid().indexOf("@")).equals(from.substring(0, from.indexOf("@")))) {
							found = true;
							break;
						}
				}
				try {
					if (!found)
						addFriend(from.substring(0, from.indexOf("/")), (new Gson().fromJson(msgBody, XmppMessage.class).getMsg()));
				} catch (JSONException e) {
					e.printStackTrace();
				}


			}
		});


	}

	/**
	 * Creates the single instance on the first call and returns the same object after that.
	 */
	public static ChatManager getInstance() {
		if (chatManager == null)
			chatManager = new ChatManager();
		return chatManager;
	}

	/**
	 * Asks for up to Integer.MAX_VALUE entries, so the whole running-service list is scanned. The
	 * fully qualified class names are compared.
	 */
	public static boolean isUploadServiceRunning(Class<?> serviceClass) {
		ActivityManager manager = (ActivityManager) ApplicationContext.getInstance().getSystemService(Context.ACTIVITY_SERVICE);
		for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
			if (serviceClass.getName().equals(service.service.getClassName())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Acknowledges only one incoming row (isMe = 0) for the JID: the last one the cursor returns.
	 * The query passes no sort order, so "last" follows the provider's default ordering.
	 */
	private void sendReadMsgs(final String JID) {

		new Handler().post(new Runnable() {
			@Override
			public void run() {

				Cursor cursorChats = ApplicationContext.getInstance().getContentResolver().query(ChatContract.Entry.CONTENT_URI, null, "isMe = 0 and JID = ?", new String[]{JID}, null);
				if (cursorChats != null) {
					if (cursorChats.moveToLast()) {
						try {
							// Stored JIDs have no domain, so the connection's XMPP domain is appended.
							// This needs XmppService.xmpp to be set.
							MessageListener.sendAcknowledge(JID + "@" + XmppService.xmpp.getXmppConnection().getXMPPServiceDomain(), cursorChats.getString(cursorChats.getColumnIndex("idChat")), READ_TAG);
						} catch (XmppSendException e) {
							e.printStackTrace();
						}
					}
				}
				cursorChats.close();
			}
		});

	}

	/**
	 * Sends only when the connection exists and is connected. When it is disconnected, a reconnect
	 * is started instead, and when no service object exists, MainActivity.connectXmpp is called.
	 * In both cases this message is not sent by this call; sendPendingChats resends stored
	 * outgoing rows that have status 1.
	 */
	private void sendXmppMsg(final String to, final String body, final String id) {
		new Handler().post(new Runnable() {
			@Override
			public void run() {
				if (XmppService.xmpp != null) {
					if (XmppService.xmpp.isConnected())
						XmppService.xmpp.sendMessage(to, body, id);
					else XmppService.xmpp.connect("onCreate");
				} else
					MainActivity.connectXmpp();
			}
		});
	}

	/**
	 * Builds a heads-up notification that opens ChatPageActivity with the sender's JID in
	 * "USER_JID". setPriority(1) is NotificationCompat.PRIORITY_HIGH. FLAG_ONE_SHOT lets the
	 * PendingIntent fire once, and FLAG_IMMUTABLE is required for PendingIntents on recent Android
	 * versions.
	 */
	private void testNotification(String msg, String JID) {
		Intent intent = new Intent(ApplicationContext.getInstance(), ChatPageActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP).putExtra("USER_JID", JID);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		PendingIntent pIntent = PendingIntent.getActivity(ApplicationContext.getInstance(), 0, intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);
		Bitmap icon = BitmapFactory.decodeResource(ApplicationContext.getInstance().getResources(), R.drawable.ic_launcher);
		Uri sound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(ApplicationContext.getInstance(), ChatNotificationHelper.chatChannel((NotificationManager) ApplicationContext.getInstance().getSystemService(Context.NOTIFICATION_SERVICE)));
		mBuilder.setSmallIcon(R.drawable.ic_launcher);
		mBuilder.setLargeIcon(icon);
		mBuilder.setContentTitle("new message");
		mBuilder.setContentText(msg);
		mBuilder.setAutoCancel(true);
		mBuilder.setPriority(1);
		mBuilder.setColor(ApplicationContext.getInstance().getResources().getColor(R.color.primary));
		mBuilder.setSound(sound);
		mBuilder.setContentIntent(pIntent);
		NotificationManager notif = (NotificationManager) ApplicationContext.getInstance()
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// A fixed id of 0 means each new message notification replaces the previous one, so only
		// one is shown at a time.
		int mNotificationId = 0;
		notif.notify(mNotificationId, mBuilder.build());
	}

	/**
	 * Runs only when UploadDocumentsService is not running. Any media row for the JID still in
	 * uploadState 2 cannot be progressing, so it is set to 1. Each update notifies media
	 * observers, and chat observers are notified once at the end so chat lists refresh.
	 */
	public void checkIfAllMediaAreUploaded(final String JID) {
		if (!isUploadServiceRunning(UploadDocumentsService.class)) {

			new Handler().post(new Runnable() {
				@Override
				public void run() {

					Cursor cursor = ApplicationContext.getInstance().getContentResolver().query(MediaContract.Entry.CONTENT_URI, null, "uploadState = 2 and jid = ?", new String[]{JID}, null);
					if (cursor != null) {
						while (cursor.moveToNext()) {

							ContentValues contentValues = new ContentValues();
							contentValues.put("uploadState", 1);
							// Rows are updated one at a time by idMedia, not with a single bulk
							// update, so each change fires its own media notification.
							ApplicationContext.getInstance().getContentResolver().update(MediaContract.Entry.CONTENT_URI, contentValues, "idMedia = ?", new String[]{cursor.getString(cursor.getColumnIndex("idMedia"))});
							ApplicationContext.getInstance().getContentResolver().notifyChange(MediaContract.Entry.CONTENT_URI, null, false);
						}
					}
					ApplicationContext.getInstance().getContentResolver().notifyChange(ChatContract.Entry.CONTENT_URI, null, false);
					cursor.close();
				}
			});

		}
	}

	/**
	 * Copies the picked content into a new .mp4 file and inserts the outgoing chat row. The medium
	 * has type 2, points at that copy, and has empty server and thumbnail URLs. VideoCompressor
	 * then gets the copy, a second empty .mp4 path for its output, and the ids and creation date
	 * it needs to carry on with the same chat row. Any failure is logged under the tag "crop", and
	 * the cursor is always closed.
	 */
	public void compressAndSendVideo(Uri selectedFileUri, String JID) {
		Cursor returnCursor;
		if (selectedFileUri != null) {
			returnCursor = ApplicationContext.getInstance().getContentResolver().query(selectedFileUri, null, null, null, null, null);
			try {
				if (returnCursor != null) {
					if (returnCursor.moveToFirst()) {
						String fileName = returnCursor.getString(returnCursor.getColumnIndex(OpenableColumns.DISPLAY_NAME));
						int sizeIndex = returnCursor.getColumnIndex(OpenableColumns.SIZE);
						String fileSize;
						// SIZE can be null for some providers, so "Unknown" is stored as the size
						// string instead.
						if (!returnCursor.isNull(sizeIndex))
							fileSize = returnCursor.getString(sizeIndex);
						else
							fileSize = "Unknown";
						// Ids are the current time in milliseconds as decimal strings. The chat id
						// is taken after the file copy, so on a slow copy it differs from the
						// media id.
						String idMedia = "" + System.currentTimeMillis();
						File destination = Methods.createMediaFile(MediaActivity.folderPath, ".mp4");
						File source = Methods.createMediaFile(MediaActivity.folderPath, ".mp4");
						try (InputStream is = ApplicationContext.getInstance().getContentResolver().openInputStream(selectedFileUri);
							 FileOutputStream fos = new FileOutputStream(source)) {
							Methods.copyStream(is, fos);
						}

						String idChat = "" + System.currentTimeMillis();
						final XmppMessage xmppMessage = new XmppMessage();
						xmppMessage.setMsg("");
						ArrayList<Medium> list = new ArrayList<>();
						Medium medium = new Medium();
						medium.setId(idMedia);
						medium.setType(2);
						medium.setUrl("");
						medium.setThumbUrl("");
						medium.setTimeStamp(medium.getId());
						medium.setLocalPath(source.getPath());
						medium.setFileSize(fileSize);
						medium.setLength("");
						list.add(medium);
						xmppMessage.setMedia(list);
						ChatModel chatModel = ChatModel.createChatModel(xmppMessage, idChat, JID, true);
						ChatContract.insertChat(chatModel, ApplicationContext.getInstance());
						VideoCompressor videoCompresor = new VideoCompressor(source, destination.getPath(), idMedia, xmppMessage, idChat, JID, chatModel.getDateOfCreation());
						videoCompresor.execute();

					}
				}
			} catch (Exception e) {
				Log.e("crop", "Error while creating temp file", e);
			} finally {
				if (returnCursor != null) {
					returnCursor.close();
				}
			}
		}
	}

	/**
	 * Sends the read acknowledgment for one known message id directly on the calling thread,
	 * unlike sendReadMsgs, which posts it. XmppService.xmpp must be set.
	 */
	public void informXmppThatThisMessageIsRead(String JID, String idChat) {
		try {
			MessageListener.sendAcknowledge(JID + "@" + XmppService.xmpp.getXmppConnection().getXMPPServiceDomain(), idChat, READ_TAG);
		} catch (XmppSendException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Routes on the packet id. "88_1699" splits into ["88", "1699"], and chat 1699 is marked
	 * delivered. Any id starting with "99_" marks every chat from that sender read. Other ids,
	 * such as "8812" with no underscore, fall through to JSON parsing. The sender's local part
	 * before '@' is used as the stored JID key, matching how outgoing rows store JIDs without a
	 * domain.
	 */
	public void parseMessagePacketFromXmpp(final String body, String id, final String from) {

		new Handler().post(new Runnable() {
			@Override
			public void run() {
				if (id.startsWith(DELIVERED_TAG + "_")) {
					String idChat = id.split("_")[1];
					ChatContract.setChatDelivered(ApplicationContext.getInstance(), idChat, from.substring(0, from.indexOf("@")));
				} else if (id.startsWith(READ_TAG + "_")) {
					ChatContract.setAllChatRead(ApplicationContext.getInstance(), from.substring(0, from.indexOf("@")));
				} else {

					Gson gson = new Gson();
					XmppMessage xmppMessage;
					try {
						// A malformed body is logged and the packet dropped. Gson returns null for
						// an empty body, which the next check also drops.
						xmppMessage = gson.fromJson(body, XmppMessage.class);
					} catch (JsonParseException e) {
						e.printStackTrace();
						return;
					}
					if (xmppMessage == null)
						return;
					// A missing type or type "1" is stored as a received message with the packet
					// id as its chat id. Type "2" only marks the sender's chats read. Any other
					// type is neither stored nor marked, but can still raise the notification
					// below.
					if (xmppMessage.getType() == null || xmppMessage.getType().equalsIgnoreCase("1")) {
						ChatModel chatModel = ChatModel.createChatModel(xmppMessage, id, from.substring(0, from.indexOf("@")), false);

						ChatContract.insertChat(chatModel, ApplicationContext.getInstance());

						// Broadcast as "xmpp_message" with the sender's local part and the message
						// id, so open chat screens can refresh from the table that was just
						// written.
						ApplicationContext.getInstance().sendBroadcast(new Intent("xmpp_message").putExtra("from", from.substring(0, from.indexOf("@"))).putExtra("ID", id));
						// Runs after the insert and posts its own runnable, so the friend lookup
						// and any add-friend request happen after this packet is handled.
						checkIfuserIsFriend(from, body);
					} else if (xmppMessage.getType().equalsIgnoreCase("2")) {
						ChatContract.setAllChatRead(ApplicationContext.getInstance(), from.substring(0, from.indexOf("@")));
					}

					// The notification is raised only while ApplicationContext reports presence as
					// unavailable.
					if (ApplicationContext.isPresenceAvailable() == false) {
						testNotification(xmppMessage.getMsg(), from.substring(0, from.indexOf("@")));
					}

				}

			}
		});
	}

	/**
	 * Copies the picked audio into a new .mp3 file and reads its duration from that file through
	 * MyMediaPlayer. It inserts a chat row with one type 3 medium, records the copy in the media
	 * table with an empty thumbnail path, and starts the upload at once with no compression step.
	 * The outer catch also covers a failing query, and any exception is logged under "crop".
	 */
	public void sendAudioFile(Uri selectedFileUri, String JID) {
		Cursor returnCursor;
		if (selectedFileUri != null) {
			try {
				returnCursor = ApplicationContext.getInstance().getContentResolver().query(selectedFileUri, null, null, null, null, null);

				try {
					if (returnCursor != null) {
						if (returnCursor.moveToFirst()) {
							String fileName = returnCursor.getString(returnCursor.getColumnIndex(OpenableColumns.DISPLAY_NAME));
							int sizeIndex = returnCursor.getColumnIndex(OpenableColumns.SIZE);
							String fileSize;
							if (!returnCursor.isNull(sizeIndex))
								fileSize = returnCursor.getString(sizeIndex);
							else
								fileSize = "Unknown";

							String idMedia = "" + System.currentTimeMillis();
							File destination = Methods.createMediaFile(MediaActivity.folderPath, ".mp3");
							try (InputStream is = ApplicationContext.getInstance().getContentResolver().openInputStream(selectedFileUri);
								 FileOutputStream fos = new FileOutputStream(destination)) {
								Methods.copyStream(is, fos);
							}

							String idChat = "" + System.currentTimeMillis();
							final XmppMessage xmppMessage = new XmppMessage();
							xmppMessage.setMsg("");
							ArrayList<Medium> list = new ArrayList<>();
							Medium medium = new Medium();
							medium.setId(idMedia);
							medium.setType(3);
							medium.setUrl("");
							medium.setThumbUrl("");
							medium.setTimeStamp(medium.getId());
							medium.setLocalPath(destination.getPath());
							medium.setFileSize(fileSize);
							medium.setLength(MyMediaPlayer.getDurationMediaPlayer(Uri.parse("file://" + destination.getPath())));
							list.add(medium);
							xmppMessage.setMedia(list);
							ChatModel chatModel = ChatModel.createChatModel(xmppMessage, idChat, JID, true);
							ChatContract.insertChat(chatModel, ApplicationContext.getInstance());
							MediaContract.setMediaCompressed(ApplicationContext.getInstance(), idMedia, destination.getPath(), "");
							UploadDocumentsService.uploadFile(ApplicationContext.getInstance(), chatModel.getChatID(), medium.getId(), medium.getLocalPath(), Parcels.wrap(xmppMessage), JID, chatModel.getDateOfCreation(), 3);
						}
					}
				} finally {
					if (returnCursor != null) {
						returnCursor.close();
					}
				}
			} catch (Exception e) {
				Log.e("crop", "Error while creating temp file", e);
			}
		}
	}

	/**
	 * Takes the file name after the last '/': "/sdcard/Docs/report.pdf" gives "report.pdf", and a
	 * path with no '/' gives the whole string, since lastIndexOf returns -1. ThumbUrl is stored as
	 * both the thumbnail and the local thumbnail. The chat and media ids are read a few statements
	 * apart and are often the same millisecond value.
	 */
	public void sendDocument(String ThumbUrl, String pathFile, String JID, String fileSize) {
		String idChat = "" + System.currentTimeMillis();
		final XmppMessage xmppMessage = new XmppMessage();
		xmppMessage.setMsg("");
		ArrayList<Medium> list = new ArrayList<>();
		Medium medium = new Medium();
		String idMedia = "" + System.currentTimeMillis();
		medium.setId(idMedia);
		medium.setFileName(pathFile.substring(pathFile.lastIndexOf("/") + 1));
		medium.setType(4);
		medium.setUrl("");
		medium.setThumbUrl(ThumbUrl);
		medium.setTimeStamp(medium.getId());
		medium.setLocalPath(pathFile);
		medium.setFileSize(fileSize);
		medium.setLength("");
		medium.setlocalthumbUrl(ThumbUrl);
		list.add(medium);
		xmppMessage.setMedia(list);
		ChatModel chatModel = ChatModel.createChatModel(xmppMessage, idChat, JID, true);
		ChatContract.insertChat(chatModel, ApplicationContext.getInstance());

		// The media row gets the document's own path and an empty thumbnail path before the upload
		// of type 4 starts.
		MediaContract.setMediaCompressed(ApplicationContext.getInstance(), idMedia, pathFile, "");
		UploadDocumentsService.uploadFile(ApplicationContext.getInstance(), chatModel.getChatID(), medium.getId(), medium.getLocalPath(), Parcels.wrap(xmppMessage), JID, chatModel.getDateOfCreation(), 4);
	}

	/**
	 * The caption becomes the message text. The given uri string is used as both the local path
	 * and the local thumbnail of a type 1 medium. No setMediaCompressed call is made here before
	 * the upload starts.
	 */
	public void sendImage(String caption, String uri, String JID) {

		String idChat = "" + System.currentTimeMillis();
		final XmppMessage xmppMessage = new XmppMessage();
		xmppMessage.setMsg(caption);
		ArrayList<Medium> list = new ArrayList<Medium>();
		Medium medium = new Medium();
		medium.setId("" + System.currentTimeMillis());
		medium.setType(1);
		medium.setUrl("");
		medium.setThumbUrl("");
		medium.setTimeStamp(medium.getId());
		medium.setLocalPath(uri);
		medium.setlocalthumbUrl(uri);
		list.add(medium);
		xmppMessage.setMedia(list);
		ChatModel chatModel = ChatModel.createChatModel(xmppMessage, idChat, JID, true);
		ChatContract.insertChat(chatModel, ApplicationContext.getInstance());

		UploadDocumentsService.uploadFile(ApplicationContext.getInstance(), chatModel.getChatID(), medium.getId(), medium.getLocalPath(), Parcels.wrap(xmppMessage), JID, chatModel.getDateOfCreation(), medium.getType());
	}

	/**
	 * The message text is a Static Maps image URL. For example, lat 33.9 and lng 35.5 give
	 * "...center=33.9,35.5&zoom=12&size=600x200". The address parameter is not put into the
	 * message. The same id is the stored chat id and the XMPP message id, so a later "88_<id>"
	 * receipt finds this row.
	 */
	public void sendLocation(final double lat, final double lng, final String address, final String JID) {
		String url = "https://maps.googleapis.com/maps/api/staticmap?center=" + lat + "," + lng + "&zoom=12&size=600x200";
		String id = "" + System.currentTimeMillis();
		final XmppMessage xmppMessage = new XmppMessage();
		xmppMessage.setMsg(url);
		ArrayList<Medium> mediumList = new ArrayList<>();
		xmppMessage.setMedia(mediumList);
		ChatContract.insertChat(ChatModel.createChatModel(xmppMessage, id, JID, true), ApplicationContext.getInstance());

		sendXmppMsg(JID, new Gson().toJson(xmppMessage).toString(), id);

	}

	/**
	 * Stores the row before sending, and reuses its id as the XMPP id so delivery receipts can be
	 * matched. If the connection is down, the row is still stored for sendPendingChats.
	 */
	public void sendNormalMessage(String msg, final String JID) {
		String id = "" + System.currentTimeMillis();
		final XmppMessage xmppMessage = new XmppMessage();
		xmppMessage.setMsg(msg);
		ArrayList<Medium> mediumList = new ArrayList<>();
		xmppMessage.setMedia(mediumList);
		ChatContract.insertChat(ChatModel.createChatModel(xmppMessage, id, JID, true), ApplicationContext.getInstance());

		sendXmppMsg(JID, new Gson().toJson(xmppMessage).toString(), id);
	}

	/**
	 * Does nothing unless the connection is up. It walks outgoing rows (isMe = 1) with status 1
	 * for the JID, on the calling thread. Each resend is posted through sendXmppMsg with the
	 * stored idChat, so receipts still match. Rows whose type is not 0, 1, 5 or 7 are skipped.
	 */
	public void sendPendingChats(final String JID) {

		if (XmppService.xmpp != null && XmppService.xmpp.isConnected()) {

			Cursor cursor = ApplicationContext.getInstance().getContentResolver().query(ChatContract.Entry.CONTENT_URI, null, "isMe = 1 and JID = ? and status = 1", new String[]{JID}, null);
			while (cursor.moveToNext()) {

				XmppMessage xmppMessage;
				// type 0 carries media; types 1, 5 and 7 are resent as plain text
				switch (cursor.getInt(cursor.getColumnIndex("type"))) {
					case 1:
						xmppMessage = new XmppMessage();
						xmppMessage.setMsg(cursor.getString(cursor.getColumnIndex("message")));
						ArrayList<Medium> mediumList = new ArrayList<>();
						xmppMessage.setMedia(mediumList);
						sendXmppMsg(JID, new Gson().toJson(xmppMessage).toString(), cursor.getString(cursor.getColumnIndex("idChat")));
						break;
					case 5:
						xmppMessage = new XmppMessage();
						xmppMessage.setMsg(cursor.getString(cursor.getColumnIndex("message")));
						xmppMessage.setMedia(new ArrayList<Medium>());
						sendXmppMsg(JID, new Gson().toJson(xmppMessage).toString(), cursor.getString(cursor.getColumnIndex("idChat")));

						break;
					case 7:
						xmppMessage = new XmppMessage();
						xmppMessage.setMsg(cursor.getString(cursor.getColumnIndex("message")));
						xmppMessage.setMedia(new ArrayList<Medium>());
						sendXmppMsg(JID, new Gson().toJson(xmppMessage).toString(), cursor.getString(cursor.getColumnIndex("idChat")));

						break;
					case 0:
						xmppMessage = new XmppMessage();
						xmppMessage.setMsg(cursor.getString(cursor.getColumnIndex("message")));

						ArrayList<Medium> list = new ArrayList<>();

						// Loads every media row for this chat so the resent JSON carries the full
						// media list.
						Cursor mediaCursor = ApplicationContext.getInstance().getContentResolver().query(MediaContract.Entry.CONTENT_URI, null, "chatID = ?", new String[]{cursor.getString(cursor.getColumnIndex("idChat"))}, null);
						if (mediaCursor != null) {
							while (mediaCursor.moveToNext()) {
								Medium medium = MediaContract.getMediaObject(mediaCursor);
								list.add(medium);
							}
						}
						// Only the first medium's server URL is checked. A media chat is resent
						// only once that URL is non-empty, so chats whose upload has not finished
						// are left for the upload path.
						if (list.size() > 0)
						if (list.get(0).getUrl() != null && !list.get(0).getUrl().isEmpty()) {
							xmppMessage.setMedia(list);
							sendXmppMsg(JID, new Gson().toJson(xmppMessage).toString(), cursor.getString(cursor.getColumnIndex("idChat")));
						}

						mediaCursor.close();
						break;
				}


			}
			cursor.close();
		}
	}

	/**
	 * length is stored as the file size and duration as the media length, both through string
	 * concatenation, so a null Long becomes "null". The recording is uploaded as type 3 without a
	 * setMediaCompressed call.
	 */
	public void sendRecordAudio(final String path, final Long length, String JID, Long duration) {

		String idChat = "" + System.currentTimeMillis();
		final XmppMessage xmppMessage = new XmppMessage();
		xmppMessage.setMsg("");
		ArrayList<Medium> list = new ArrayList<>();
		Medium medium = new Medium();
		medium.setId("" + System.currentTimeMillis());
		medium.setType(3);
		medium.setUrl("");
		medium.setThumbUrl("");
		medium.setTimeStamp(medium.getId());
		medium.setLocalPath(path);
		medium.setFileSize("" + length);
		medium.setLength("" + duration);
		medium.setlocalthumbUrl("");
		list.add(medium);
		xmppMessage.setMedia(list);
		new Gson().toJson(xmppMessage).toString();
		ChatModel chatModel = ChatModel.createChatModel(xmppMessage, idChat, JID, true);
		ChatContract.insertChat(chatModel, ApplicationContext.getInstance());

		UploadDocumentsService.uploadFile(ApplicationContext.getInstance(), chatModel.getChatID(), medium.getId(), medium.getLocalPath(), Parcels.wrap(xmppMessage), JID, chatModel.getDateOfCreation(), 3);
	}

	/**
	 * Copies the picked video into a new .mp4 file and takes its first sync frame at or after time
	 * 0 as a thumbnail. The medium, chat row and media row use the uncompressed copy, unlike
	 * compressAndSendVideo, and the upload of type 2 starts at once. Copy and file errors are
	 * logged, and the cursor is always closed.
	 */
	public void sendVideo(final Uri selectedImageUri, final String JID) {

		Cursor returnCursor;


		if (selectedImageUri != null) {
			returnCursor = ApplicationContext.getInstance().getContentResolver().query(selectedImageUri, null, null, null, null, null);
			try {
				if (returnCursor != null) {
					if (returnCursor.moveToFirst()) {
						String fileName = returnCursor.getString(returnCursor.getColumnIndex(OpenableColumns.DISPLAY_NAME));
						int sizeIndex = returnCursor.getColumnIndex(OpenableColumns.SIZE);
						String fileSize;
						if (!returnCursor.isNull(sizeIndex))
							fileSize = returnCursor.getString(sizeIndex);
						else
							fileSize = "Unknown";


						File videoFile = null;
						FileOutputStream fos = null;
						try {
							videoFile = Methods.createMediaFile(MediaActivity.folderPath, ".mp4");
							try (InputStream is = ApplicationContext.getInstance().getContentResolver().openInputStream(selectedImageUri);
								 FileOutputStream out = new FileOutputStream(videoFile)) {
								Methods.copyStream(is, out);
							}

							MediaMetadataRetriever mMMR = new MediaMetadataRetriever();
							Bitmap bmThumbnail;
							try {
								mMMR.setDataSource(videoFile.getPath());
								bmThumbnail = mMMR.getFrameAtTime(0, MediaMetadataRetriever.OPTION_NEXT_SYNC);
							} finally {
								// Release runs even when setDataSource throws, so the retriever's
								// native resources are always freed.
								mMMR.release();
							}
							fos = null;
							File thumb = null;
							try {
								// If creating the thumbnail fails, thumb stays null. The code
								// below then uses an empty path.
								thumb = Methods.createMediaFile(MediaActivity.THUMB_FILE, ".jpg");
								fos = new FileOutputStream(thumb);
								// The quality argument has no effect for PNG, which is lossless.
								bmThumbnail.compress(Bitmap.CompressFormat.PNG, 100, fos);
							} catch (Exception e) {
								e.printStackTrace();
							} finally {
								if (fos != null) {
									try {
										fos.close();
									} catch (IOException e) {
										e.printStackTrace();
									}
								}
							}

							// As in the other senders, both ids come from the clock and may be
							// equal when created in the same millisecond.
							String idChat = "" + System.currentTimeMillis();
							final XmppMessage xmppMessage = new XmppMessage();
							xmppMessage.setMsg("");
							ArrayList<Medium> list = new ArrayList<>();
							Medium medium = new Medium();
							String idMedia = "" + System.currentTimeMillis();
							medium.setId(idMedia);
							medium.setType(2);
							medium.setUrl("");
							medium.setThumbUrl(thumb != null ? thumb.getPath() : "");
							medium.setTimeStamp(medium.getId());
							medium.setLocalPath(videoFile.getPath());
							medium.setFileSize(fileSize);
							medium.setLength("");
							medium.setlocalthumbUrl(thumb != null ? thumb.getPath() : "");
							list.add(medium);
							xmppMessage.setMedia(list);
							ChatModel chatModel = ChatModel.createChatModel(xmppMessage, idChat, JID, true);
							ChatContract.insertChat(chatModel, ApplicationContext.getInstance());
							// Records the copy as the final file, so the media table has a path
							// and a thumbnail before the upload reads them.
							MediaContract.setMediaCompressed(ApplicationContext.getInstance(), idMedia, videoFile.getPath(), thumb != null ? thumb.getPath() : "");
							UploadDocumentsService.uploadFile(ApplicationContext.getInstance(), chatModel.getChatID(), medium.getId(), medium.getLocalPath(), Parcels.wrap(xmppMessage), JID, chatModel.getDateOfCreation(), 2);

						} catch (FileNotFoundException e) {
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						}


					}
				}
			} finally {
				if (returnCursor != null) {
					returnCursor.close();
				}
			}
		}
	}

	/**
	 * Updates local rows only. No acknowledgment is sent to the peer; sendReadMsgs and
	 * informXmppThatThisMessageIsRead do that.
	 */
	public void setAllChatAsViewed(String JID) {
		ChatContract.setAllMessageRead(ApplicationContext.getInstance(), JID);

	}

	/**
	 * Broadcasts "xmpp_connected" or "xmpp_disconnected" so receivers in the app can react to
	 * connection changes.
	 */
	public void setXmppConnected(boolean isXmppConnected) {
		if (isXmppConnected) {
			ApplicationContext.getInstance().sendBroadcast(new Intent("xmpp_connected"));
		} else {
			ApplicationContext.getInstance().sendBroadcast(new Intent("xmpp_disconnected"));
		}
	}

}
