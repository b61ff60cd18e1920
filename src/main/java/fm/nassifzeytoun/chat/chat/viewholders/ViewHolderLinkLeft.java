/*
 * Binds a message whose text is a web link. setData reads the link and looks it up in the
 * LinksContract store. A stored row fills the title, description, site name, image and link views
 * and hides the loader; a miss shows the loader and requests a preview from LinkUtil. onSuccess
 * only writes the result to the store, so this holder shows the preview on a later bind. A tap on
 * the main layout sends the link to whatever app handles ACTION_VIEW.
 */
package fm.nassifzeytoun.chat.chat.viewholders;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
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

public class ViewHolderLinkLeft extends RecyclerView.ViewHolder implements GetLinkPreviewListener {

    @BindView(R.id.date)
    public AppCompatTextView date;
    @BindView(R.id.link)
    public AppCompatTextView linkTV;
    @BindView(R.id.description)
    public AppCompatTextView description;
    @BindView(R.id.title)
    public AppCompatTextView title;
    @BindView(R.id.site_name)
    public AppCompatTextView site_name;
    @BindView(R.id.image)
    public SimpleDraweeView image;
    @BindView(R.id.loader)
    public ProgressBar loader;
    View parent;
    int cursorPosition;
    String linkPreview;


    public ViewHolderLinkLeft(View itemView) {
        super(itemView);
        ButterKnife.bind(this,itemView);
        parent = itemView;
        date.setTypeface(FontUtils.getTypeface(itemView.getContext()));
        linkTV.setTypeface(FontUtils.getTypeface(itemView.getContext()));
    }

    public static ViewHolderLinkLeft newInstance(View view){
        return new ViewHolderLinkLeft(view);
    }

    @Override
    public void onSuccess(LinkUtil.LinkPreview linkPreview) {
        // Saves the fetched preview into the links store. The holder's views are not updated here,
        // so the preview appears when a later setData finds it.
        LinksContract.insertLink(linkPreview,ApplicationContext.getInstance());
    }

    @Override
    public void onFailed(Exception e) {

    }

    /**
     * Opens the message text that setData put in linkPreview.
     */
    @OnClick(R.id.main_layout)
    void openLink(){
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse(linkPreview));
        parent.getContext().startActivity(i);
    }

    public void setData(Cursor messagesCursor, int position) {
        cursorPosition = position;
        messagesCursor.moveToPosition(position);
        date.setText(MediaActivity.getTimeString(Long.parseLong(messagesCursor.getString(messagesCursor.getColumnIndex("idChat")))));
        linkPreview = messagesCursor.getString(messagesCursor.getColumnIndex("message"));
        // Looks up a cached preview whose link equals the message text exactly. String.valueOf
        // turns a null message into the string "null".
        Cursor c = parent.getContext().getContentResolver().query(LinksContract.Entry.CONTENT_URI, null, "link = ?", new String[]{String.valueOf(linkPreview)}, null);
        if(c.moveToFirst()){
            loader.setVisibility(View.GONE);
            description.setText(c.getString(c.getColumnIndex("description")));
            title.setText(c.getString(c.getColumnIndex("title")));
            site_name.setText(c.getString(c.getColumnIndex("siteName")));
            // Without an image link, the image view is left as it was.
            if(!TextUtils.isEmpty(c.getString(c.getColumnIndex("imageLink")))){
                image.setImageURI(Uri.parse(c.getString(c.getColumnIndex("imageLink"))));
            }
            linkTV.setText(c.getString(c.getColumnIndex("link")));
        }else{
            loader.setVisibility(View.VISIBLE);
            // Not cached yet: LinkUtil is asked for the preview, and this holder receives
            // onSuccess or onFailed.
            LinkUtil.getInstance().getLinkPreview(parent.getContext(),linkPreview,this);
        }
        // The query cursor is closed on both paths.
        c.close();
    }

}
