/*
 * Shows one incoming video message and drives its download. setData reads the message row from one
 * cursor and the media row from another, and keeps the media state in fields. It registers with
 * ChatMediaFileManager only while the status is 1 or 2. A tap on the thumbnail acts on that
 * status: it starts a download, resumes one, or opens the gallery. Download callbacks filter by
 * URL, update the progress ring, and write the new status and local path to MediaContract instead
 * of redrawing the play button themselves.
 */
package fm.nassifzeytoun.chat.chat.viewholders;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.facebook.drawee.view.SimpleDraweeView;

import fm.nassifzeytoun.ApplicationContext;
import fm.nassifzeytoun.R;
import fm.nassifzeytoun.chat.chatMediaFileManager.ChatMediaFileListener;
import fm.nassifzeytoun.chat.chatMediaFileManager.ChatMediaFileManager;
import fm.nassifzeytoun.chat.media.GalleryActivity;
import fm.nassifzeytoun.chat.media.MediaActivity;
import fm.nassifzeytoun.chat.models.Medium;
import fm.nassifzeytoun.chat.provider.MediaContract;
import fm.nassifzeytoun.uploader.download.DownloadTask;
import fm.nassifzeytoun.uploader.download.FileDownloader;
import fm.nassifzeytoun.utilities.FontUtils;
import fm.nassifzeytoun.widget.circleprogressview.CircleProgressView;

import java.io.File;

import pl.droidsonroids.gif.GifTextView;

public class ViewHolderVideoLeft extends RecyclerView.ViewHolder implements ChatMediaFileListener {

    @BindView(R.id.text)
    public AppCompatTextView text;
    @BindView(R.id.gif_image)
    public GifTextView gifTextView;
    @BindView(R.id.date)
    public AppCompatTextView date;
    @BindView(R.id.image)
    public SimpleDraweeView image;
    @BindView(R.id.play)
    public ImageView play;
    @BindView(R.id.text_downloader)
    public AppCompatTextView textView;
    @BindView(R.id.loader)
    public CircleProgressView loader;

    /**
     * Read from the media row's uploadState. 0 shows COMPRESSING, 1 offers a download, 2 shows the
     * loader, and 3 shows play and opens the gallery.
     */
    int uploadStatus;
    /**
     * The id that ChatMediaFileManager.download returned and MediaContract stored, and that
     * showBigImage passes to resume.
     */
    long idDownloader;
    int cursorPosition;
    String chatID;
    String jid;
    Medium media;
    View parentView;
    public ViewHolderVideoLeft(View card) {

        super(card);
        ButterKnife.bind(this, card);
        this.parentView=card;
        date.setTypeface(FontUtils.getTypeface(card.getContext()));
        text.setTypeface(FontUtils.getTypeface(card.getContext()));
    }

    public static ViewHolderVideoLeft newInstance(View parent) {
        return new ViewHolderVideoLeft(parent);
    }

    /**
     * Values outside 0 to 3 leave every view as the last bind set it, and case 0 leaves the
     * loader's visibility untouched.
     */
    void initializePlayButton() {
        switch (uploadStatus) {

            case 0:
                play.setImageResource(R.drawable.ic_video_play);
                gifTextView.setVisibility(View.GONE);
                play.setVisibility(View.VISIBLE);
                textView.setText("COMPRESSING");
                textView.setVisibility(View.VISIBLE);
                break;

            case 1:
                loader.setVisibility(View.GONE);
                play.setImageResource(R.drawable.chat_download);
                gifTextView.setVisibility(View.GONE);
                play.setVisibility(View.VISIBLE);
                textView.setText("Download");
                textView.setVisibility(View.VISIBLE);
                break;

            case 2:
                loader.setVisibility(View.VISIBLE);
                play.setImageResource(R.drawable.chat_download);
                gifTextView.setVisibility(View.VISIBLE);
                play.setVisibility(View.GONE);
                textView.setText("DOWNLOADING");
                break;

            case 3:
                loader.setVisibility(View.GONE);
                play.setImageResource(R.drawable.chat_play);
                gifTextView.setVisibility(View.GONE);
                play.setVisibility(View.VISIBLE);
                textView.setText("");
                textView.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Callbacks reach every registered holder, so each one first checks that the task's URL
     * matches this holder's media URL, ignoring case.
     */
    public boolean isBelongToViewHolder(DownloadTask downloadTask) {
        if (downloadTask.getRequest().getUrl().equalsIgnoreCase(media.getUrl())) return true;
        return false;
    }

    @Override
    public void notifyOnChatMediaFileError(DownloadTask downloadTask, FileDownloader.DownloadError errorCode) {
        if (!isBelongToViewHolder(downloadTask)) return;
        // Puts the media back to status 1 with the task's local path, so the next bind offers the
        // download again.
        MediaContract.updateMediaStatusAndLocalUrl(ApplicationContext.getInstance(), media.getId(), 1, downloadTask.getLocalFilePath());
    }

    @Override
    public void notifyOnChatMediaFilePaused(DownloadTask downloadTask) {
        if (!isBelongToViewHolder(downloadTask)) return;

    }

    @Override
    public void notifyOnChatMediaFileProgress(DownloadTask downloadTask, int progress) {
        if (!isBelongToViewHolder(downloadTask)) return;

        // The percentage label is set but then hidden, so the visible progress is the loader ring.
        // Its value and its caption both get the raw number, so 40 shows 40.
        textView.setText("downloading " + progress + "%");
        textView.setVisibility(View.GONE);
        loader.setValue(progress);
        loader.setText("" + progress);
    }

    @Override
    public void notifyOnChatMediaFileResumed(DownloadTask downloadTask) {
        if (!isBelongToViewHolder(downloadTask)) return;
    }

    @Override
    public void notifyOnDownloadFinish(DownloadTask downloadTask) {
        if (!isBelongToViewHolder(downloadTask)) return;
        // Later binds read status 3 and the request's file path to show the play icon and to open
        // the gallery on tap.
        MediaContract.updateMediaStatusAndLocalUrl(ApplicationContext.getInstance(), media.getId(), 3, downloadTask.getRequest().getFilePath());
    }

    /**
     * cursor is the media row, read at its first row and closed at the end, so the caller must not
     * reuse it. cursor1 holds the chat messages and is only moved to cursorPosition.
     */
    public void setData(Cursor cursor, Cursor cursor1, int cursorPosition) {
        this.cursorPosition = cursorPosition;
        cursor1.moveToPosition(cursorPosition);
        text.setText(cursor1.getString(cursor1.getColumnIndex("message")));
        // A caption that is empty or only whitespace hides the text view.
        if (text.getText().toString().trim().isEmpty())
            text.setVisibility(View.GONE);
        else
            text.setVisibility(View.VISIBLE);

        jid = cursor1.getString(cursor1.getColumnIndex("JID"));
        date.setText(MediaActivity.getTimeString(Long.parseLong(cursor1.getString(cursor1.getColumnIndex("idChat")))));

        // With no media row, the fields keep their previous values and the registration stays as
        // it was.
        if (cursor.moveToFirst()) {
            String string = cursor.getString(cursor.getColumnIndex("thumbUrl"));
            if (string != null) {
                if (!string.startsWith("http"))
                    string = "file://" + string;
                image.setImageURI(Uri.parse(string));
            }
            chatID = cursor.getString(cursor.getColumnIndex("chatID"));
            uploadStatus = cursor.getInt(cursor.getColumnIndex("uploadState"));
            idDownloader = cursor.getLong(cursor.getColumnIndex("idDownloader"));
            media = MediaContract.getMediaObject(cursor);
            // Listens only while a download is pending or running, once however often it binds.
            ChatMediaFileManager.getInstance().unregister(this);
            if (uploadStatus == 1 || uploadStatus == 2)
                ChatMediaFileManager.getInstance().register(this);
        }

        initializePlayButton();
        loader.setClickable(false);
        cursor.close();
    }

    @OnClick(R.id.image)
    void showBigImage() {
        switch (uploadStatus) {
            case 1:
                // This local media hides the field of the same name, which is why the lines below
                // use this.media. The file goes in MediaActivity.folderPath under the app's
                // external DCIM files directory.
                File media = new File(ApplicationContext.getInstance().getExternalFilesDir(Environment.DIRECTORY_DCIM), MediaActivity.folderPath);
                // The current time in milliseconds names the file, so a time of 1234 gives
                // 1234.mp4.
                String filename = System.currentTimeMillis() + ".mp4";
                String filePath = media.getPath();
                // Status 2 and the target path are stored before the download starts, so a rebind
                // during the download already shows the downloading state.
                MediaContract.updateMediaStatusAndLocalUrl(ApplicationContext.getInstance(), this.media.getId(), 2, filePath + "/" + filename);
                Long idDownloader = ChatMediaFileManager.getInstance().download(this.media.getUrl(), filePath, filename);
                // Saving the id lets a later tap in status 2 resume this same download.
                MediaContract.updateIDdownloader(parentView.getContext(), this.media.getId(), "" + idDownloader);

                break;
            case 2:
                try {
                    ChatMediaFileManager.getInstance().resume(this.idDownloader);
                } catch (Exception e) {
                    e.printStackTrace();
                    // Any failure to resume sets the media back to status 1 with its current local
                    // path, so the next tap starts a new download.
                    MediaContract.updateMediaStatusAndLocalUrl(ApplicationContext.getInstance(), this.media.getId(), 1, this.media.getLocalPath());
                }
                break;
            case 3:
                this.parentView.getContext().startActivity(new Intent(this.parentView.getContext(), GalleryActivity.class)
                        .putExtra("images-list", chatID)
                        .putExtra("JID", jid)
                        .putExtra("position", cursorPosition));
                break;
        }

    }
}
