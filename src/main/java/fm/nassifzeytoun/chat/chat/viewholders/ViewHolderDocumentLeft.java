/*
 * Binds an incoming document message to a list item and drives its download from that item.
 * setData reads the message row at the given position, then the first row of a separate media
 * cursor, which supplies the file name, thumbnail, state, downloader id and the Medium object. It
 * closes that media cursor before returning. initializePlayButton turns the stored state into the
 * loader and label. A click starts, resumes or opens the download according to the same state.
 * While the state is 1 or 2, the holder is registered with the ChatMediaFileManager singleton; its
 * callbacks keep only events whose URL matches this media and write new states through
 * MediaContract.
 */
package fm.nassifzeytoun.chat.chat.viewholders;

import android.database.Cursor;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import fm.nassifzeytoun.ApplicationContext;
import fm.nassifzeytoun.R;
import fm.nassifzeytoun.chat.chatMediaFileManager.ChatMediaFileListener;
import fm.nassifzeytoun.chat.chatMediaFileManager.ChatMediaFileManager;
import fm.nassifzeytoun.chat.media.MediaActivity;
import fm.nassifzeytoun.chat.models.Medium;
import fm.nassifzeytoun.chat.provider.MediaContract;
import fm.nassifzeytoun.uploader.download.DownloadTask;
import fm.nassifzeytoun.uploader.download.FileDownloader;
import fm.nassifzeytoun.utilities.FontUtils;

public class ViewHolderDocumentLeft extends RecyclerView.ViewHolder implements ChatMediaFileListener {
    /**
     * Built from the media cursor in setData, so a bind that finds a media row must come before
     * any click or download callback, since those read its id, URL and paths.
     */
    Medium media;
    @BindView(R.id.image)
    public ImageView image;
    @BindView(R.id.title)
    public AppCompatTextView text;
    @BindView(R.id.date)
    public AppCompatTextView date;
    String jid;

    @BindView(R.id.loader)
    public ProgressBar loader;
    @BindView(R.id.text_downloader)
    public AppCompatTextView textView;
    View parentView;

    int cursorPosition;
    String chatID;
    /**
     * State code from the uploadState column (0 to 3, as listed above initializePlayButton); it
     * selects both the label shown and what a click does.
     */
    int uploadStatus;
    /**
     * Id returned by ChatMediaFileManager.download and stored via MediaContract; case 2 of the
     * click handler passes it back to resume.
     */
    long idDownloader;

    public ViewHolderDocumentLeft(View itemView) {
        super(itemView);
        ButterKnife.bind(this, itemView);
        parentView = itemView;

        // The typeface is applied once per holder, not on every bind, because recycled holders
        // keep the same views.
        date.setTypeface(FontUtils.getTypeface(itemView.getContext()));
        text.setTypeface(FontUtils.getTypeface(itemView.getContext()));

    }

    public static ViewHolderDocumentLeft newInstance(View view) {
        return new ViewHolderDocumentLeft(view);
    }

    // uploadState: 0 compressing, 1 not downloaded, 2 downloading, 3 downloaded
    void initializePlayButton() {
        // Values outside 0 to 3 match no case and leave the loader and label as the previous bind
        // left them.
        switch (uploadStatus) {
            case 0: {
                textView.setText("COMPRESSING");
                textView.setVisibility(View.VISIBLE);
                break;
            }
            case 1: {
                loader.setVisibility(View.GONE);
                textView.setText("Download");
                textView.setVisibility(View.VISIBLE);
                break;
            }
            case 2: {
                loader.setVisibility(View.VISIBLE);
                textView.setText("DOWNLOADING");
                textView.setVisibility(View.VISIBLE);
                break;
            }
            case 3:
                loader.setVisibility(View.GONE);
                textView.setText("");
                textView.setVisibility(View.GONE);
                break;
        }
    }

    public void setData(Cursor cursor, Cursor cursorMessages, int cursorPosition) {

        this.cursorPosition = cursorPosition;
        // Every cursorMessages read below refers to this row, so the move must come first.
        cursorMessages.moveToPosition(cursorPosition);

        text.setText(cursorMessages.getString(cursorMessages.getColumnIndex("message")));
        // A blank or whitespace-only message hides the title; if a media row exists the text is
        // then replaced by the file name, but this visibility is kept.
        if (text.getText().toString().trim().isEmpty())
            text.setVisibility(View.GONE);
        else
            text.setVisibility(View.VISIBLE);
        jid = cursorMessages.getString(cursorMessages.getColumnIndex("JID"));
        // The time label is derived from idChat parsed as a long; a non-numeric value throws
        // NumberFormatException here.
        String time = MediaActivity.getTimeString(Long.parseLong((cursorMessages.getString(cursorMessages.getColumnIndex("idChat")))));
        date.setText(time);
        if (cursor.moveToFirst()) {
            text.setText(cursor.getString(cursor.getColumnIndex("fileName")));
            String thumbUrl = cursor.getString(cursor.getColumnIndex("thumbUrl"));
            if (!thumbUrl.startsWith("http")) {
                thumbUrl = "file://" + thumbUrl;
            }
            image.setImageURI(Uri.parse(thumbUrl));
            chatID = cursor.getString(cursor.getColumnIndex("chatID"));
            uploadStatus = cursor.getInt(cursor.getColumnIndex("uploadState"));
            idDownloader = cursor.getLong(cursor.getColumnIndex("idDownloader"));
            media = MediaContract.getMediaObject(cursor);
            // Only rows not yet downloaded or still downloading subscribe to progress events;
            // the registration from an earlier bind is dropped first. Other states replace the
            // thumbnail with a file-type icon.
            ChatMediaFileManager.getInstance().unregister(this);
            if (uploadStatus == 1 || uploadStatus == 2) {
                ChatMediaFileManager.getInstance().register(this);
            } else {
                String localThumbUrl = cursor.getString(cursor.getColumnIndex("localThumbUrl"));
                // The icon key is localThumbUrl when it is non-null and non-empty, otherwise
                // thumbUrl.
                String type = localThumbUrl == null || localThumbUrl.isEmpty() ? cursor.getString(cursor.getColumnIndex("thumbUrl")) : localThumbUrl;
                int documentImageID = MediaActivity.getIconForFile(type);
                image.setImageResource(documentImageID);
            }
        }
        // Runs even when the media cursor is empty, using whatever uploadStatus the holder already
        // had.
        initializePlayButton();
        // The caller's media cursor is closed here and cannot be reused after setData.
        cursor.close();
    }


    @OnClick(R.id.linearlayout)
    void showBigImage() {
        // State 1 starts the download, state 2 resumes it by idDownloader. If resume throws, the
        // record goes back to state 1 and keeps its local path. State 3 opens the file.
        switch (uploadStatus) {
            case 1: {
                // Downloads go under the app-specific external DCIM directory, in the
                // MediaActivity.folderPath subfolder.
                java.io.File folder = new java.io.File(ApplicationContext.getInstance().getExternalFilesDir(android.os.Environment.DIRECTORY_DCIM), MediaActivity.folderPath);
                // The millisecond prefix keeps repeated downloads of the same name apart, e.g.
                // "1234_report.pdf".
                String fileName = System.currentTimeMillis() + "_" + media.getFileName();
                // The record is set to state 2 with its target path before the download starts;
                // the id returned by download is then stored as a string.
                MediaContract.updateMediaStatusAndLocalUrl(ApplicationContext.getInstance(), media.getId(), 2, folder.getPath() + "/" + fileName);
                MediaContract.updateIDdownloader(parentView.getContext(), media.getId(), "" + ChatMediaFileManager.getInstance().download(media.getUrl(), folder.getPath(), fileName));
                break;
            }
            case 2: {
                try {
                    ChatMediaFileManager.getInstance().resume(idDownloader);
                } catch (Exception e) {
                    e.printStackTrace();
                    MediaContract.updateMediaStatusAndLocalUrl(ApplicationContext.getInstance(), media.getId(), 1, media.getLocalPath());
                }
                break;
            }
            case 3:
                MediaActivity.openDocument(media.getLocalPath(), media.getlocalthumbUrl(), parentView.getContext());
                break;
        }
    }

    public boolean isBelongToViewHolder(DownloadTask downloadTask) {
        // Ownership is a case-insensitive match on the request URL, so every registered holder
        // showing the same URL reacts to the same task.
        return downloadTask.getRequest().getUrl().equalsIgnoreCase(media.getUrl());
    }

    @Override
    public void notifyOnChatMediaFilePaused(DownloadTask downloadTask) {
        if (!isBelongToViewHolder(downloadTask)) return;
    }

    @Override
    public void notifyOnChatMediaFileResumed(DownloadTask downloadTask) {
        if (!isBelongToViewHolder(downloadTask)) return;
    }

    @Override
    public void notifyOnChatMediaFileProgress(DownloadTask downloadTask, int i) {
        if (!isBelongToViewHolder(downloadTask)) return;
        // Only the label changes on progress, e.g. i = 40 shows "downloading 40%"; the loader is
        // left as initializePlayButton set it.
        textView.setText("downloading " + i + "%");
    }

    @Override
    public void notifyOnChatMediaFileError(DownloadTask downloadTask, FileDownloader.DownloadError downloadError) {
        if (!isBelongToViewHolder(downloadTask)) return;
        // A failed download returns the record to state 1 with the task's local path, so the next
        // click starts a new download.
        MediaContract.updateMediaStatusAndLocalUrl(ApplicationContext.getInstance(), media.getId(), 1, downloadTask.getLocalFilePath());
    }

    @Override
    public void notifyOnDownloadFinish(DownloadTask downloadTask) {
        if (!isBelongToViewHolder(downloadTask)) return;
        // Completion stores state 3 and the request's file path, which case 3 of the click handler
        // later opens.
        MediaContract.updateMediaStatusAndLocalUrl(ApplicationContext.getInstance(), media.getId(), 3, downloadTask.getRequest().getFilePath());
    }
}
