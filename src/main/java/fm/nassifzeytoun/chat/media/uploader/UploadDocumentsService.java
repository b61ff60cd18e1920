/*
 * Background service that uploads one chat media file per intent. uploadFile packs the details
 * into intent extras. onHandleIntent copies them into fields on the worker thread, marks the media
 * row with status 2, then calls uploadMultipartFile. That method reads the media row, picks the
 * file and endpoint by media type, and enqueues the request. Progress goes from
 * ProgressRequestBody through onProgressUpdate to UploadStatusObserver. The enqueued callbacks
 * parse the server's JSON, update the message's media, store the chat row and send it over XMPP.
 * They end by setting the row's status to 3 on success or 1 on failure.
 */
package fm.nassifzeytoun.chat.media.uploader;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;

import com.google.gson.Gson;

import fm.nassifzeytoun.ApplicationContext;
import fm.nassifzeytoun.chat.chat.ChatModel;
import fm.nassifzeytoun.chat.media.uploader.models.MediaResponse;
import fm.nassifzeytoun.chat.models.XmppMessage;
import fm.nassifzeytoun.chat.provider.ChatContract;
import fm.nassifzeytoun.chat.provider.MediaContract;
import fm.nassifzeytoun.chat.xmpp.XmppService;

import java.io.File;

import org.parceler.Parcels;

import okhttp3.RequestBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class UploadDocumentsService extends IntentService implements UploadCallbacks {

    /**
     * These fields are overwritten by every handled intent, which is why uploadMultipartFile
     * copies them into finals before enqueueing.
     */
    String chatID, mediaID, JID, finalPath, creationDate;
    MyApiEndpointInterface apiCall;
    Call<String> call;
    XmppMessage xmppMessage;
    /**
     * Media type: 1 image, 2 video, 3 audio, 4 generic file, matching the endpoint chosen in the
     * switch below.
     */
    int type;

    public UploadDocumentsService() {
        super("UploadDocumentsService");
    }
    /**
     * Strips surrounding quotes repeatedly until neither end has one. For example, ""abc"" loses
     * one quote from each end, giving "abc", and the recursive call then returns abc. A lone "
     * becomes an empty string.
     */
    public static String  removeDoubleQuotes(String jsonString)
    {
        if(jsonString.startsWith("\""))
        {
            jsonString = jsonString.substring(1);
        }
        if(jsonString.endsWith("\""))
        {
            jsonString = jsonString.substring(0, jsonString.length()-1);
        }
        if(jsonString.startsWith("\"")||jsonString.endsWith("\""))
        {
            jsonString = removeDoubleQuotes(jsonString);
        }
        return jsonString;
    }
    /**
     * The extra keys written here must match the ones onHandleIntent reads. The message is passed
     * as a Parcelable wrapper that onHandleIntent unwraps with Parceler.
     */
    public static void uploadFile(Context context, String chatID, String mediaID, String finalPath, Parcelable xmppMessage, String JID, String creationDate, int type) {
        Intent intent = new Intent(context, UploadDocumentsService.class);
        intent.putExtra("finalPath", finalPath);
        intent.putExtra("chatID", chatID);
        intent.putExtra("mediaID", mediaID);
        intent.putExtra("jid", JID);
        intent.putExtra("creationDate", creationDate);
        intent.putExtra("xmppMessage", xmppMessage);
        intent.putExtra("mediaType", type);
        context.startService(intent);
    }

    @Override
    public void onCreate() {
        super.onCreate();
         // Each service instance builds its Retrofit client once, when the service is created, and
         // reuses it for every intent it handles.
         if (apiCall == null) {
            apiCall = Factory.create();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null) return;
        chatID = intent.getStringExtra("chatID");
        finalPath = intent.getStringExtra("finalPath");
        mediaID = intent.getStringExtra("mediaID");
        JID = intent.getStringExtra("jid");
        creationDate = intent.getStringExtra("creationDate");
        Bundle gdfb = intent.getExtras();
        // The message arrives as a Parceler wrapper; Parcels.unwrap turns it back into the
        // XmppMessage.
        Parcelable s = gdfb.getParcelable("xmppMessage");
        xmppMessage = (XmppMessage) Parcels.unwrap(s);
        // A missing media type reads as 0, which matches none of the branches in
        // uploadMultipartFile.
        type = intent.getIntExtra("mediaType", 0);
        // Status 2 is written before the upload starts; the request callbacks later replace it
        // with 3 or 1.
        MediaContract.updateMediaStatusAndLocalUrl(ApplicationContext.getInstance(), mediaID, 2, "");
        uploadMultipartFile();
    }

    @Override
    public void onProgressUpdate(int percentage, String path) {
        // Reached on the main thread through the handler in ProgressRequestBody, so observers can
        // update views directly.
        UploadStatusObserver.getInstance().updateProgress(percentage, path);
    }

    public void cancel() {

    }

    @Override
    public void onError(String path) {

    }

    @Override
    public void onFinish(String path) {

    }

    @Override
    public boolean stopService(Intent name) {
        return super.stopService(name);
    }

    public void uploadMultipartFile() {
        // Copies of the current intent's values, so the callbacks below keep them.
        final String chatID = this.chatID, mediaID = this.mediaID, JID = this.JID, finalPath = this.finalPath, creationDate = this.creationDate;
        final XmppMessage xmppMessage = this.xmppMessage;
        // The file to upload and the video thumbnail path come from the media row, not from the
        // intent.
        Cursor tmpCursor = ApplicationContext.getInstance().getContentResolver()
                .query(MediaContract.Entry.CONTENT_URI, null, "idMedia = ?", new String[]{String.valueOf(mediaID)}, null);
        // With no row or no readable file, the method returns without sending a request or
        // changing the status set in onHandleIntent.
        if (tmpCursor == null) return;
        if (!tmpCursor.moveToFirst()) {
            tmpCursor.close();
            return;
        }
        // Videos are uploaded from their compressed copy, other media from the local file
        String filename = type == 1 ? tmpCursor.getString(tmpCursor.getColumnIndex("localUrl")) :
                type == 2 ? tmpCursor.getString(tmpCursor.getColumnIndex("compressedLink")) :
                        type == 3 ? tmpCursor.getString(tmpCursor.getColumnIndex("localUrl")) :
                                type == 4 ? tmpCursor.getString(tmpCursor.getColumnIndex("localUrl")) :
                                        "";

        final File file = new File(filename);
        if (!file.exists()) {
            tmpCursor.close();
            return;
        }
        // Passing this service as the listener routes chunk progress into onProgressUpdate.
        ProgressRequestBody fileBody = new ProgressRequestBody(file, this);
        // Every media type is sent under the form field name "image".
        MultipartBody.Part filePart = MultipartBody.Part.createFormData("image", file.getName(), fileBody);
        final Gson gson = new Gson();
        try {
            switch (type) {

                case 1:
                    call = apiCall.uploadImage(filePart, "USER_NAME", "PASSWORD", "APPLICATION_ID");

                    break;
                case 3:
                    call = apiCall.uploadAudio(filePart, "USER_NAME", "PASSWORD", "APPLICATION_ID");
                    break;
                case 2:
                    // The video preview part is built from the row's thumbUrl and uses a plain
                    // request body, so it reports no progress.
                    File fileShrinked = new File(tmpCursor.getString(tmpCursor.getColumnIndex("thumbUrl")));
                    RequestBody requestFileShrinked = RequestBody.create(MediaType.parse("multipart/form-data"), fileShrinked);
                    MultipartBody.Part fileBodyShrinked = MultipartBody.Part.createFormData("picture", fileShrinked.getName(), requestFileShrinked);

                    call = apiCall.uploadVideo(filePart, fileBodyShrinked, "USER_NAME", "PASSWORD", "APPLICATION_ID");
                    break;
                case 4:
                    call = apiCall.uploadFile(filePart, "USER_NAME", "PASSWORD", "APPLICATION_ID");
                    break;
            }

            // Factory has Retrofit run these callbacks on the main thread, after onHandleIntent
            // may already have returned.
            call.enqueue(new Callback<String>() {
                // Network or I/O failures land here and mark the row with status 1.
                @Override
                public void onFailure(Call<String> call, Throwable t) {
                    onError(file.getPath());
                    MediaContract.updateMediaStatusAndLocalUrl(ApplicationContext.getInstance(), mediaID, 1, "");
                }

                @Override
                public void onResponse(Call<String> result, Response<String> response) {
                    // Only a 200 response can set success; any other code marks status 1.
                    if(response.code() == 200){
                        // The body is the raw text returned by ToStringConverterFactory.
                        // Surrounding quotes are stripped before it is parsed as JSON.
                        String myResult = (String) response.body();
                        try {

                            // Listeners hear that the upload finished before the server's reply is
                            // checked, so they are told even when the reply later leads to status
                            // 1.
                            UploadStatusObserver.getInstance().progressFinish(file.getPath());
                            myResult = removeDoubleQuotes(myResult);
                            MediaResponse mediaResponse = gson.fromJson(myResult, MediaResponse.class);
                            // The server signals success with a response value of 1; any other
                            // value marks the row with status 1.
                            if (mediaResponse.getResponse() == 1) {
                                // Only the first media entry of the message gets the server URLs
                                // and the local final path.
                                xmppMessage.getMedia().get(0).setUrl(mediaResponse.getData().getURL());
                                xmppMessage.getMedia().get(0).setThumbUrl(mediaResponse.getData().getThumbnailURL());
                                xmppMessage.getMedia().get(0).setCompressedLink(finalPath);
                                ChatModel chatModel = ChatModel.createChatModel(xmppMessage, chatID, JID, true);
                                chatModel.setDateOfCreation(creationDate);

                                // The chat row is stored while compressedLink still holds
                                // finalPath.
                                ChatContract.insertChat(chatModel, ApplicationContext.getInstance());
                                // This callback runs on the main thread, so the handler uses the
                                // main looper. The posted send runs after this callback returns,
                                // which is after the status-3 update below.
                                Handler mHandler = new Handler();
                                Runnable runnable = new Runnable() {
                                    @Override
                                    public void run() {

                                        // Local-only paths are cleared just before serializing, so
                                        // the outgoing XMPP message carries only the server URLs.
                                        xmppMessage.getMedia().get(0).setCompressedLink("");
                                        xmppMessage.getMedia().get(0).setLocalPath("");
                                        String XMPPmsg = new Gson().toJson(xmppMessage).toString();
                                        XmppService.xmpp.sendMessage(JID, XMPPmsg, chatID);
                                    }
                                };
                                mHandler.post(runnable);
                                MediaContract.updateMediaStatusAndLocalUrl(ApplicationContext.getInstance(), mediaID, 3, "");
                            } else {
                                MediaContract.updateMediaStatusAndLocalUrl(ApplicationContext.getInstance(), mediaID, 1, "");
                            }
                        } catch (Exception e) {
                            MediaContract.updateMediaStatusAndLocalUrl(ApplicationContext.getInstance(), mediaID, 1, "");
                        }
                    } else {
                        onError(file.getPath());
                        MediaContract.updateMediaStatusAndLocalUrl(ApplicationContext.getInstance(), mediaID, 1, "");
                    }
                }
            });
        } catch (Exception e) {
            onError(file.getPath());
            e.printStackTrace();
            MediaContract.updateMediaStatusAndLocalUrl(ApplicationContext.getInstance(), mediaID, 1, "");
        } finally {
            // Closing here is safe for the callbacks, because every cursor value they need was
            // read before enqueue.
            tmpCursor.close();
        }
    }
}
