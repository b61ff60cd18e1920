/*
 * Binds one chat row showing a video with a thumbnail, caption, time, delivery icon and an upload
 * control, and drives its upload. setData reads the message row from one cursor and the media row
 * from a second cursor, then picks the play/upload view state from the media's uploadState (0 to
 * 3). A tap on play either starts an upload through UploadDocumentsService or opens
 * GalleryActivity. While an upload runs, the holder is registered with the shared
 * UploadStatusObserver, and its progress callbacks move the circular loader; it unregisters on
 * finish and at each rebind.
 */
package fm.nassifzeytoun.chat.chat.viewholders;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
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
import fm.nassifzeytoun.chat.media.GalleryActivity;
import fm.nassifzeytoun.chat.media.MediaActivity;
import fm.nassifzeytoun.chat.media.uploader.UploadDocumentsService;
import fm.nassifzeytoun.chat.media.uploader.UploadStatusObserver;
import fm.nassifzeytoun.chat.models.Medium;
import fm.nassifzeytoun.chat.models.XmppMessage;
import fm.nassifzeytoun.chat.provider.MediaContract;
import fm.nassifzeytoun.utilities.FontUtils;
import fm.nassifzeytoun.widget.circleprogressview.CircleProgressView;

import java.util.ArrayList;

import org.parceler.Parcels;

import pl.droidsonroids.gif.GifTextView;

public class ViewHolderVideoRight extends RecyclerView.ViewHolder implements UploadStatusObserver.UploadStatusListener {

    @BindView(R.id.gif_image)
    public GifTextView gifTextView;

    @BindView(R.id.status_image)
    public ImageView statusImage;

    @BindView(R.id.loader)
    public CircleProgressView loader;

    @BindView(R.id.image)
    public SimpleDraweeView image;

    @BindView(R.id.play)
    public ImageView play;

    @BindView(R.id.date)
    public AppCompatTextView date;

    @BindView(R.id.text)
    public AppCompatTextView text;

    @BindView(R.id.text_downloader)
    public AppCompatTextView textView;

    /**
     * Row index in the message cursor, set by setData and passed to GalleryActivity as "position".
     */
    int cursorPosition;
    String chatID;
    String jid;
    String creationDate;
    Medium media;
    /**
     * Media upload state from the "uploadState" column; only 0, 1, 2 and 3 have a branch in
     * playVideo and initializePlayButton, so any other value changes nothing there.
     */
    int uploadStatus;

    /**
     * Item root view, kept as the Context source for starting activities and the upload service.
     */
    View parentView;

    public ViewHolderVideoRight(View view) {
        super(view);
        parentView = view;
        ButterKnife.bind(this, view);
        date.setTypeface(FontUtils.getTypeface(view.getContext()));
        text.setTypeface(FontUtils.getTypeface(view.getContext()));
    }


    public static ViewHolderVideoRight newInstance(View itemView) {
        return new ViewHolderVideoRight(itemView);
    }

    @OnClick(R.id.play)
    void playVideo() {
        // State 0 ignores the tap; state 1 starts an upload only when a compressed file path
        // exists; states 2 and 3 open the gallery.
        switch (uploadStatus) {
            case 0://COMPRESSING:
                break;
            case 1://LOCAL:
                if (media.getCompressedLink() != null && !media.getCompressedLink().isEmpty()) {
                    // The upload needs the medium wrapped in a message with empty text, parcelled
                    // with Parcels; this local list shadows the field, so the field is reached as
                    // this.media.
                    ArrayList<Medium> media = new ArrayList<>();
                    XmppMessage message = new XmppMessage();
                    message.setMsg("");
                    message.setMedia(media);
                    media.add(this.media);


                    // Registering before the service starts lets the first progress events find
                    // this holder.
                    UploadStatusObserver.getInstance().AddListener(this);
                    UploadDocumentsService.uploadFile(parentView.getContext(), this.chatID, this.media.getId(), this.media.getCompressedLink(), Parcels.wrap(message), jid, creationDate, this.media.getType());
                }

                break;
            case 2://SENDING:

                // The chat id goes under the "images-list" key, with the row position, so the
                // gallery can open at this item.
                parentView.getContext().startActivity(new Intent(parentView.getContext(), GalleryActivity.class).putExtra("images-list", this.chatID).putExtra("JID", this.jid).putExtra("position", this.cursorPosition));
                break;
            case 3://uploaded: play
                parentView.getContext().startActivity(new Intent(parentView.getContext(), GalleryActivity.class).putExtra("images-list", this.chatID).putExtra("JID", this.jid).putExtra("position", this.cursorPosition));
                break;

        }
    }

    @OnClick(R.id.image)
    void showBigImage() {
    }

    /**
     * Matches the given id against the compressed file path, not the medium id, ignoring case.
     */
    public boolean isBelongToViewHolder(String mediaId) {
        return mediaId.equalsIgnoreCase(media.getCompressedLink());
    }

    /**
     * Maps message status to the delivery icon: 2 gives done, 3 done_all, 4 read; 0, 1 and any
     * other value fall back to sending_icon.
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

    @Override
    public void progressFinish(UploadStatusObserver.UploadStatusListener listener, String jobId) {
        // The observer calls every registered listener, so the identity check keeps this row from
        // reacting to another row's job; the play button state is not changed here.
        if (listener == this) {
            loader.setVisibility(View.GONE);
            UploadStatusObserver.getInstance().RemoveListener(this);
        }


    }

    @Override
    public void uploadProgress(UploadStatusObserver.UploadStatusListener listener, int progress, String id) {
        if (listener == this) {
            // The loader only moves forward: with the value at 40, a late event with 35 is
            // ignored.
            if (progress > this.loader.getCurrentValue()) {
                this.loader.setValue(progress);
            }
        }
    }

    /**
     * Sets loader, play icon, GIF and label visibility for the four upload states; any other state
     * leaves the views as the previous bind left them.
     */
    void initializePlayButton() {
        switch (uploadStatus) {
            case 0://COMPRESSING:
                loader.setVisibility(View.VISIBLE);
                play.setImageResource(R.drawable.chat_upload);
                gifTextView.setVisibility(View.GONE);
                play.setVisibility(View.VISIBLE);
                textView.setText("COMPRESSING");
                textView.setVisibility(View.VISIBLE);

                break;
            case 1://LOCAL:
                loader.setVisibility(View.GONE);
                play.setImageResource(R.drawable.chat_upload);
                gifTextView.setVisibility(View.GONE);
                play.setVisibility(View.VISIBLE);
                textView.setText("upload");
                textView.setVisibility(View.VISIBLE);

                break;
            case 2://SENDING:
                loader.setVisibility(View.VISIBLE);
                play.setImageResource(R.drawable.chat_upload);
                gifTextView.setVisibility(View.VISIBLE);
                play.setVisibility(View.GONE);
                textView.setText("uploading");
                textView.setVisibility(View.VISIBLE);
                break;
            case 3://uploaded: play
                loader.setVisibility(View.GONE);
                play.setImageResource(R.drawable.chat_play);
                gifTextView.setVisibility(View.GONE);
                play.setVisibility(View.VISIBLE);
                textView.setText("");
                textView.setVisibility(View.GONE);
                break;
        }
    }

    public void setData(Cursor data, Cursor cursor, int position) {
        // A recycled holder may still be registered for the previous row's upload; without
        // removing it, that job's progress would draw on this row.
        UploadStatusObserver.getInstance().RemoveListener(this);
        cursorPosition = position;
        // Must reset to 0 because uploadProgress only accepts values above the current one.
        loader.setValue(0);
        // Position must be valid for the message cursor; the message cursor is repositioned but
        // not closed here.
        cursor.moveToPosition(position);
        text.setText(cursor.getString(cursor.getColumnIndex("message")));

        statusImage.setImageResource(getImageStatus(cursor.getInt(cursor.getColumnIndex("status"))));
        this.chatID = cursor.getString(cursor.getColumnIndex("idChat"));
        this.jid = cursor.getString(cursor.getColumnIndex("JID"));
        this.creationDate = cursor.getString(cursor.getColumnIndex("creationDate"));
        //set date and time
        date.setText(MediaActivity.getTimeString(Long.parseLong(this.creationDate)));

        // Only the first media row is used; an empty media cursor leaves the thumbnail, state and
        // media field from the previous bind.
        if (data.moveToFirst()) {
            String path = data.getString(data.getColumnIndex("localThumbUrl"));
            // Prefers the local thumbnail path and falls back to the remote thumbUrl when it is
            // null or empty.
            if (path == null || path.isEmpty()) {
                path = data.getString(data.getColumnIndex("thumbUrl"));
            }
            if (path != null && !path.equalsIgnoreCase(""))
                if (!path.startsWith("http"))
                    this.image.setImageURI(Uri.parse("file://" + path));
                else
                    this.image.setImageURI(Uri.parse(path));

            // State and the media object must be read before data.close below.
            uploadStatus = (data.getInt(data.getColumnIndex("uploadState")));
            media = MediaContract.getMediaObject(data);
            initializePlayButton();

            // This method closes the media cursor on both branches, so the caller must not use it
            // afterwards.
            data.close();
            loader.setClickable(false);
            // setOnClickListener makes the view clickable again, so the empty listener leaves the
            // loader absorbing taps without acting on them.
            loader.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                }
            });
            // A medium in state 1 with a compressed file starts uploading as soon as it is bound,
            // without a tap.
            if (media.getCompressedLink() != null && !media.getCompressedLink().isEmpty() && uploadStatus == 1) {
                ArrayList<Medium> media = new ArrayList<>();
                XmppMessage message = new XmppMessage();
                message.setMsg("");
                message.setMedia(media);
                media.add(this.media);
                // Shows the file name with its leading slash: "/storage/v/clip.mp4" gives
                // "/clip.mp4".
                text.setText(this.media.getCompressedLink().substring(this.media.getCompressedLink().lastIndexOf("/")));
                text.setVisibility(View.VISIBLE);
                UploadStatusObserver.getInstance().AddListener(this);

                // Writes state 2 for the medium before starting the service, so a later bind that
                // reads the updated row skips this branch.
                MediaContract.updateMediaStatusAndLocalUrl(ApplicationContext.getInstance(), media.get(0).getId(), 2, "");

                // This call passes this.jid, while playVideo passes jid; both read the same field.
                UploadDocumentsService.uploadFile(parentView.getContext(), this.chatID, this.media.getId(), this.media.getCompressedLink(), Parcels.wrap(message), this.jid, creationDate, media.get(0).getType());
            }
        } else {
            data.close();
        }
    }
}
