/*
 * Binds an outgoing document message to a list item and lets the user retry or open the upload.
 * setData reads the message row at the given position for caption, delivery icon, chat id, JID and
 * creation date. It then reads the first media row for file name, upload state, Medium and
 * file-type icon, and closes the media cursor. initializePlayButton maps the state to loader and
 * label. A click on main_layout sends state 1 back to UploadDocumentsService and opens the local
 * file in states 2 and 3. Unlike the incoming holder, it registers no download listener.
 */
package fm.nassifzeytoun.chat.chat.viewholders;

import android.database.Cursor;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import fm.nassifzeytoun.R;
import fm.nassifzeytoun.chat.media.MediaActivity;
import fm.nassifzeytoun.chat.media.uploader.UploadDocumentsService;
import fm.nassifzeytoun.chat.models.Medium;
import fm.nassifzeytoun.chat.models.XmppMessage;
import fm.nassifzeytoun.chat.provider.MediaContract;
import fm.nassifzeytoun.utilities.FontUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.parceler.Parcels;

public class ViewHolderDocumentRight extends RecyclerView.ViewHolder {
    Medium media;
    @BindView(R.id.image)
    public ImageView image;
    @BindView(R.id.title)
    public AppCompatTextView text;
    @BindView(R.id.date)
    public AppCompatTextView date;
    String jid;
    @BindView(R.id.status_image)
    public ImageView statusImage;
    @BindView(R.id.loader)
    public ProgressBar loader;
    @BindView(R.id.text_downloader)
    public AppCompatTextView textView;
    View parentView;

    int cursorPosition;
    String chatID;
    /**
     * Creation timestamp string from the message row; it feeds both the date label and the upload
     * request.
     */
    String creationDate;
    int uploadStatus;

    public ViewHolderDocumentRight(View itemView) {
        super(itemView);
        ButterKnife.bind(this, itemView);
        parentView = itemView;

        date.setTypeface(FontUtils.getTypeface(itemView.getContext()));
        text.setTypeface(FontUtils.getTypeface(itemView.getContext()));

    }

    public static ViewHolderDocumentRight newInstance(View view) {
        return new ViewHolderDocumentRight(view);
    }

    // uploadState: 0 compressing, 1 not uploaded, 2 uploading, 3 uploaded
    void initializePlayButton() {
        // Unlike the incoming holder, state 0 here also shows the loader.
        switch (uploadStatus) {
            case 0: {
                loader.setVisibility(View.VISIBLE);
                textView.setText("COMPRESSING");
                textView.setVisibility(View.VISIBLE);
                break;
            }
            case 1: {
                loader.setVisibility(View.GONE);
                textView.setText("upload");
                textView.setVisibility(View.VISIBLE);
                break;
            }
            case 2: {
                loader.setVisibility(View.VISIBLE);
                textView.setText("uploading");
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

    @OnClick(R.id.main_layout)
    void playVideo() {
        switch (uploadStatus) {
            case 1: {

                // The upload request carries the media inside an XmppMessage with an empty text,
                // wrapped with Parcels so it can be passed through the service call.
                List<Medium> media = new ArrayList<>();
                XmppMessage xmppMessage = new XmppMessage();
                xmppMessage.setMsg("");
                xmppMessage.setMedia(media);
                media.add(this.media);

                // The upload is keyed by the chat id, media id and local path saved in setData, so
                // setData must have run with a media row.
                UploadDocumentsService.uploadFile(parentView.getContext(), chatID, this.media.getId(), this.media.getLocalPath(), Parcels.wrap(xmppMessage), jid, creationDate, this.media.getType());
                break;
            }
            case 2: {

                // While uploading, a click opens the local copy, just as in state 3.
                MediaActivity.openDocument(media.getLocalPath(), media.getlocalthumbUrl(), parentView.getContext());

                break;
            }
            case 3:
                MediaActivity.openDocument(media.getLocalPath(), media.getlocalthumbUrl(), parentView.getContext());
                break;
        }
    }

    public void setData(Cursor cursor, Cursor cursorMessages, int cursorPosition) {
        this.cursorPosition = cursorPosition;
        cursorMessages.moveToPosition(cursorPosition);

        text.setText(cursorMessages.getString(cursorMessages.getColumnIndex("message")));
        if (text.getText().toString().trim().isEmpty())
            text.setVisibility(View.GONE);
        else
            text.setVisibility(View.VISIBLE);
        // getImageStatus maps the message's status column to a delivery icon.
        statusImage.setImageResource(getImageStatus(cursorMessages.getInt(cursorMessages.getColumnIndex("status"))));
        // chatID here comes from the message row's idChat, whereas the incoming holder reads it
        // from the media row.
        chatID = cursorMessages.getString(cursorMessages.getColumnIndex("idChat"));
        jid = cursorMessages.getString(cursorMessages.getColumnIndex("JID"));
        creationDate = cursorMessages.getString(cursorMessages.getColumnIndex("creationDate"));
        // A non-numeric creationDate throws NumberFormatException here.
        String time = MediaActivity.getTimeString(Long.parseLong(creationDate));
        date.setText(time);
        if (cursor.moveToFirst()) {
            text.setText(cursor.getString(cursor.getColumnIndex("fileName")));
            // The icon key prefers localThumbUrl and falls back to thumbUrl when it is null or
            // empty.
            String thumbUrl = cursor.getString(cursor.getColumnIndex("localThumbUrl"));
            if (thumbUrl == null || thumbUrl.isEmpty())
                thumbUrl = cursor.getString(cursor.getColumnIndex("thumbUrl"));

            uploadStatus = cursor.getInt(cursor.getColumnIndex("uploadState"));
            media = MediaContract.getMediaObject(cursor);
            // When both columns are null, the key is derived from the file itself: its localUrl
            // goes through the "fm.nassifzeytoun.provider" FileProvider to a URI, then to a MIME
            // type, then to the form getApplicationType returns. An empty but non-null thumbUrl
            // skips this step.
            if (thumbUrl == null) {
                File file = new File(cursor.getString(cursor.getColumnIndex("localUrl")));
                Uri uri = FileProvider.getUriForFile(parentView.getContext(), "fm.nassifzeytoun.provider", file);
                thumbUrl = MediaActivity.getMimeType(parentView.getContext(), uri);
                thumbUrl = MediaActivity.getApplicationType(thumbUrl);
            }
            // Outgoing documents always show a file-type icon; no thumbnail URI is loaded into the
            // image.
            int documentImageID = MediaActivity.getIconForFile(thumbUrl);
            image.setImageResource(documentImageID);
        }
        initializePlayButton();
        // The media cursor is closed here, so callers must not read it after setData.
        cursor.close();
    }

    /**
     * Status 2 maps to done, 3 to done_all and 4 to read; any other value, including 0 and 1,
     * shows the sending icon.
     */
    public int getImageStatus(int status) {
        switch (status) {
            case 2:
                return R.drawable.done;
            case 3:
                return R.drawable.done_all;
            case 4:
                return R.drawable.read;
            default:
                return R.drawable.sending_icon;
        }
    }

    @OnClick(R.id.image)
    void showBigImage() {
    }
}
