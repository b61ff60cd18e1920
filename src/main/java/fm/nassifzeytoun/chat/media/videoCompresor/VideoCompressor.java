/*
 * Runs as an AsyncTask. In the background it remuxes the source into destinationPath and then
 * writes a JPEG thumbnail of the result. On the main thread it records both paths in the media row
 * and starts the upload with the chat id, message, JID and date it was built with. Any exception
 * makes doInBackground return null, and then both of those steps are skipped.
 */
package fm.nassifzeytoun.chat.media.videoCompresor;

import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.os.AsyncTask;
import android.provider.MediaStore;

import fm.nassifzeytoun.ApplicationContext;
import fm.nassifzeytoun.chat.Methods;
import fm.nassifzeytoun.chat.media.MediaActivity;
import fm.nassifzeytoun.chat.media.uploader.UploadDocumentsService;
import fm.nassifzeytoun.chat.models.XmppMessage;
import fm.nassifzeytoun.chat.provider.MediaContract;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

import org.parceler.Parcels;

/**
 * Converts a picked video into the file that is sent, makes its thumbnail, marks the media row
 * compressed and starts its upload.
 */
public class VideoCompressor extends AsyncTask<Void, Void, String> {

    private final File source;
    private final String destinationPath, idMedia, idChat, JID, creationDate;
    private final XmppMessage xmppMessage;

    public VideoCompressor(File source, String destinationPath, String idMedia, XmppMessage xmppMessage, String idChat, String JID, String creationDate) {
        this.source = source;
        this.destinationPath = destinationPath;
        this.idMedia = idMedia;
        this.xmppMessage = xmppMessage;
        this.idChat = idChat;
        this.JID = JID;
        this.creationDate = creationDate;
    }

    @Override
    protected String doInBackground(Void... params) {
        try {
            if (!MediaController.getInstance().convertVideo(source.getPath(), destinationPath)) {
                // When remuxing fails, a plain byte copy keeps the original encoding so the file
                // can still be sent.
                try (FileInputStream in = new FileInputStream(source);
                     FileOutputStream out = new FileOutputStream(destinationPath)) {
                    Methods.copyStream(in, out);
                }
            }
            // This path is returned and stored even when createVideoThumbnail yields null; in that
            // case nothing is written to it.
            File thumb = Methods.createMediaFile(MediaActivity.THUMB_FILE, ".jpg");
            Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(destinationPath, MediaStore.Images.Thumbnails.MINI_KIND);
            if (bitmap != null) {
                FileOutputStream out = new FileOutputStream(thumb);
                try {
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
                } finally {
                    out.close();
                }
            }
            return thumb.getPath();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    protected void onPostExecute(String thumbPath) {
        if (thumbPath == null)
            return;
        MediaContract.setMediaCompressed(ApplicationContext.getInstance(), idMedia, destinationPath, thumbPath);
        UploadDocumentsService.uploadFile(ApplicationContext.getInstance(), idChat, idMedia, destinationPath, Parcels.wrap(xmppMessage), JID, creationDate, 2);
    }
}
