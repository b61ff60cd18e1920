/*
 * Binds one image message row. setData reads the text, JID, status and time from the message
 * cursor, and the local file, ids and upload state from the first row of the media cursor. When
 * that state is 1, the holder registers with the UploadStatusObserver instance and starts the
 * upload through UploadDocumentsService. uploadProgress then feeds the circular loader, and
 * progressFinish hides it and unregisters. Tapping the image opens GalleryActivity for the chat.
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

import fm.nassifzeytoun.R;
import fm.nassifzeytoun.chat.media.GalleryActivity;
import fm.nassifzeytoun.chat.media.MediaActivity;
import fm.nassifzeytoun.chat.media.uploader.UploadDocumentsService;
import fm.nassifzeytoun.chat.media.uploader.UploadStatusObserver;
import fm.nassifzeytoun.chat.models.Medium;
import fm.nassifzeytoun.chat.models.XmppMessage;
import fm.nassifzeytoun.utilities.FontUtils;
import fm.nassifzeytoun.widget.circleprogressview.CircleProgressView;

import java.util.ArrayList;

import org.parceler.Parcels;

public class ViewHolderImageRight  extends RecyclerView.ViewHolder implements UploadStatusObserver.UploadStatusListener{

    @BindView(R.id.image)
    public SimpleDraweeView image;
    @BindView(R.id.text)
    public AppCompatTextView text;
    @BindView(R.id.date)
    public AppCompatTextView date;
    @BindView(R.id.loader)
    public CircleProgressView loader;
    @BindView(R.id.status_image)
    public ImageView statusImage;
    View parentView;
    String chatID;
    /**
     * Adapter position given to setData; it is forwarded to GalleryActivity under the "position"
     * key.
     */
    int cursorPosition;
    String jid;
    int uploadStatus;
    Medium media;
    String mediaID;


    public ViewHolderImageRight(View itemView) {
        super(itemView);
        ButterKnife.bind(this,itemView);
        parentView = itemView;
        // Fonts are set once here because RecyclerView reuses the holder for many rows; setData
        // only changes content.
        date.setTypeface(FontUtils.getTypeface(itemView.getContext()));
        text.setTypeface(FontUtils.getTypeface(itemView.getContext()));

    }

    public static ViewHolderImageRight newInstance(View itemView){
        return new ViewHolderImageRight(itemView);
    }

    @Override
    public void progressFinish(UploadStatusObserver.UploadStatusListener listener, String messageID) {
        // The observer passes in the listener that each event belongs to. Only events for this
        // holder hide the loader, and the holder then unregisters so no further callbacks arrive.
        if (listener == this) {
            loader.setVisibility(View.GONE);
            UploadStatusObserver.getInstance().RemoveListener(this);


        }
    }

    public void setData(Cursor mediaCursor,Cursor messageCursor,int position){
        this.cursorPosition = position;
        // The message cursor is shared by all rows, so it must be moved to this position before
        // any column is read.
        messageCursor.moveToPosition(position);
        text.setText(messageCursor.getString(messageCursor.getColumnIndex("message")));
        jid = messageCursor.getString(messageCursor.getColumnIndex("JID"));
        statusImage.setImageResource(getImageStatus(messageCursor.getInt(messageCursor.getColumnIndex("status"))));
        date.setText(MediaActivity.getTimeString(Long.parseLong(messageCursor.getString(messageCursor.getColumnIndex("creationDate")))));
        chatID = messageCursor.getString(messageCursor.getColumnIndex("idChat"));
        // Drops any registration left over from the row this holder showed before. It is added
        // back below only if this row's image is still pending.
        UploadStatusObserver.getInstance().RemoveListener(this);
        // Only the first media row is used. With an empty media cursor, the image and loader are
        // left unchanged.
        if(mediaCursor.moveToFirst()){
            uploadStatus = mediaCursor.getInt(mediaCursor.getColumnIndex("uploadState"));

            image.setImageURI(Uri.parse("file://"+mediaCursor.getString(mediaCursor.getColumnIndex("localUrl"))));
            mediaID = mediaCursor.getString(mediaCursor.getColumnIndex("chatID"));
            // upload state 1: the image still has to be uploaded
            if(mediaCursor.getInt(mediaCursor.getColumnIndex("uploadState"))==
                    1){
                // Builds a message with empty text whose only medium is this image, with empty
                // remote URLs and the local paths filled in. It is handed to the upload service
                // wrapped by Parcels.
                XmppMessage msg = new XmppMessage();
                msg.setMsg("");
                ArrayList<Medium> list = new ArrayList<Medium>();
                Medium m = new Medium();
                m.setId(mediaCursor.getString(mediaCursor.getColumnIndex("idMedia")));
                m.setType(1);
                m.setUrl("");
                m.setThumbUrl("");
                m.setTimeStamp(m.getId());
                m.setLocalPath(mediaCursor.getString(mediaCursor.getColumnIndex("localUrl")));
                m.setlocalthumbUrl(mediaCursor.getString(mediaCursor.getColumnIndex("localThumbUrl")));
                media = m;
                list.add(m);
                msg.setMedia(list);
                // Registering before the upload starts lets the holder receive progress from the
                // first event. The loader stays visible until progressFinish hides it.
                UploadStatusObserver.getInstance().AddListener(this);
                loader.setVisibility(View.VISIBLE);
                UploadDocumentsService.uploadFile(parentView.getContext(),messageCursor.getString(messageCursor.getColumnIndex("idChat")),mediaCursor.getString(mediaCursor.getColumnIndex("idMedia")),
                        mediaCursor.getString(mediaCursor.getColumnIndex("localUrl")),
                        Parcels.wrap(msg), jid,messageCursor.getString(messageCursor.getColumnIndex("creationDate")),
                        mediaCursor.getInt(mediaCursor.getColumnIndex("type")));

            }else{
                loader.setVisibility(View.GONE);
            }
        }


    }
    @OnClick(R.id.image)
    void showBigImage(){

        // Opens the gallery with the chat id, JID and this row's position, rather than the image
        // itself.
        parentView.getContext().startActivity(new Intent(parentView.getContext(), GalleryActivity.class).putExtra("images-list",chatID).putExtra("JID",jid).putExtra("position",cursorPosition));


    }

    @Override
    public void uploadProgress(UploadStatusObserver.UploadStatusListener listener, int progress, String messageID) {
        if(listener==this){
            // Progress goes to the circular loader unchanged; events for other holders are
            // ignored.
            loader.setValue(progress);
        }
    }

    // maps the message status code to its delivery icon
    public int getImageStatus(int i){
        // Example: status 3 gives done_all; 0, 1 or anything above 4 falls to sending_icon.
        switch(i){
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


    }
