/*
 * Binds a link message with a status icon, taking its date from creationDate. setData reads the
 * message text as the link and queries LinksContract for an exact match. A hit fills the preview
 * views and hides the loader; a miss blanks them, shows the loader and asks LinkUtil for a
 * preview. onSuccess only stores the preview, so it appears when the row is bound again. Tapping
 * the main layout opens the link with ACTION_VIEW.
 */
package fm.nassifzeytoun.chat.chat.viewholders;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.facebook.drawee.view.SimpleDraweeView;

import fm.nassifzeytoun.ApplicationContext;
import fm.nassifzeytoun.R;
import fm.nassifzeytoun.chat.media.MediaActivity;
import fm.nassifzeytoun.chat.media.linkPreview.GetLinkPreviewListener;
import fm.nassifzeytoun.chat.media.linkPreview.LinkUtil;
import fm.nassifzeytoun.chat.provider.LinksContract;
import fm.nassifzeytoun.utilities.FontUtils;

public class ViewHolderLinkRight extends RecyclerView.ViewHolder implements GetLinkPreviewListener {

    @BindView(R.id.date)
    public AppCompatTextView date;
    @BindView(R.id.description)
    public AppCompatTextView description;
    @BindView(R.id.link)
    public AppCompatTextView linkTV;
    @BindView(R.id.title)
    public AppCompatTextView title;
    @BindView(R.id.site_name)
    public AppCompatTextView site_name;
    @BindView(R.id.status_image)
    public ImageView status_image;
    @BindView(R.id.image)
    public SimpleDraweeView image;
    @BindView(R.id.loader)
    public ProgressBar loader;
    View parent;
    int cursorPosition;
    String linkPreview;


    public ViewHolderLinkRight(View itemView) {
        super(itemView);
        ButterKnife.bind(this,itemView);
        parent = itemView;
        date.setTypeface(FontUtils.getTypeface(parent.getContext()));
        linkTV.setTypeface(FontUtils.getTypeface(parent.getContext()));
    }

    public static ViewHolderLinkRight newInstance(View view){
        return new ViewHolderLinkRight(view);
    }

    @Override
    public void onSuccess(LinkUtil.LinkPreview linkPreview) {
        // Writes the fetched preview to the links store only; this holder's views are not touched.
        LinksContract.insertLink(linkPreview,ApplicationContext.getInstance());
    }

    @Override
    public void onFailed(Exception e) {

    }

    @OnClick(R.id.main_layout)
    void openLink(){
        Intent i = new Intent(Intent.ACTION_VIEW);
        // linkPreview holds the raw message text stored by setData.
        i.setData(Uri.parse(linkPreview));
        parent.getContext().startActivity(i);
    }

    public void setData(Cursor messagesCursor, int position) {
        cursorPosition = position;
        messagesCursor.moveToPosition(position);
        // creationDate is text holding a long timestamp; a non-numeric value makes Long.parseLong
        // throw NumberFormatException.
        date.setText(MediaActivity.getTimeString(Long.parseLong(messagesCursor.getString(messagesCursor.getColumnIndex("creationDate")))));
        status_image.setImageResource(getImageStatus(messagesCursor.getInt(messagesCursor.getColumnIndex("status"))));
        linkPreview = messagesCursor.getString(messagesCursor.getColumnIndex("message"));
        // String.valueOf turns a null message into the text "null" before the exact-match query.
        Cursor c = parent.getContext().getContentResolver().query(LinksContract.Entry.CONTENT_URI, null, "link = ?", new String[]{String.valueOf(linkPreview)}, null);
        if(c.moveToFirst()){
            loader.setVisibility(View.GONE);
            description.setText(c.getString(c.getColumnIndex("description")));
            title.setText(c.getString(c.getColumnIndex("title")));
            site_name.setText(c.getString(c.getColumnIndex("siteName")));
            if(!TextUtils.isEmpty(c.getString(c.getColumnIndex("imageLink")))){
                image.setImageURI(Uri.parse(c.getString(c.getColumnIndex("imageLink"))));
            }
            linkTV.setText(c.getString(c.getColumnIndex("link")));
        }else{
            // On a miss, the reused holder's previous preview text is cleared and an empty URI is
            // given to the image before the loader appears.
            description.setText("");
            title.setText("");
            site_name.setText("");
            linkTV.setText("");
            image.setImageURI("");
            loader.setVisibility(View.VISIBLE);
            LinkUtil.getInstance().getLinkPreview(parent.getContext(),linkPreview,this);
        }
        // Closed on both paths once the columns are read.
        c.close();
    }

    // maps the message status code to its delivery icon
    public int getImageStatus(int i){
        // Example: status 2 gives done and 4 gives read; any code other than 2, 3 or 4 gives
        // sending_icon.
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
