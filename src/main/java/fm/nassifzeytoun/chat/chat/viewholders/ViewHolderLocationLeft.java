/*
 * Binds a location message whose text is a static-map image URL. setData shows that image and the
 * time, and keeps the URL in link. A tap on the image cuts the coordinates out of the URL and
 * opens them as a geo: URI in one maps app package, if that app is installed.
 */
package fm.nassifzeytoun.chat.chat.viewholders;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.facebook.drawee.view.SimpleDraweeView;

import fm.nassifzeytoun.R;
import fm.nassifzeytoun.chat.media.MediaActivity;
import fm.nassifzeytoun.utilities.FontUtils;

public class ViewHolderLocationLeft extends RecyclerView.ViewHolder {

    @BindView(R.id.location_image)
    public SimpleDraweeView image;
    @BindView(R.id.date)
    public AppCompatTextView date;
    View parentView;
    int cursorPosition;
    /**
     * Empty until setData stores the message text.
     */
    String link = "" ;

    public ViewHolderLocationLeft(View itemView) {
        super(itemView);
        ButterKnife.bind(this,itemView);
        parentView = itemView;
        date.setTypeface(FontUtils.getTypeface(itemView.getContext()));
    }

    public static ViewHolderLocationLeft newInstance(View view){
        return new ViewHolderLocationLeft(view);
    }

    @OnClick(R.id.location_image)
    void openMap(){
        // the coordinates sit between the static map's center and zoom parameters
        Uri gmmIntentUri = Uri.parse("geo:"+link.substring(link.indexOf("staticmap?center=")+"staticmap?center=".length(),link.indexOf("&zoom=")));
        // Example: a link containing staticmap?center=33.89,35.50&zoom=15 yields geo:33.89,35.50.
        Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
        mapIntent.setPackage("com.google.android.apps.maps");
        // When the maps package cannot handle the intent, the tap does nothing.
        if (mapIntent.resolveActivity(parentView.getContext().getPackageManager()) != null) {
            parentView.getContext().startActivity(mapIntent);
        }
    }

    public void setData(Cursor messagesCursor, int position) {
        cursorPosition = position;
        messagesCursor.moveToPosition(position);
        link = messagesCursor.getString(messagesCursor.getColumnIndex("message"));
        // The map picture is loaded straight from the message URL.
        image.setImageURI(Uri.parse(link));
        date.setText(MediaActivity.getTimeString(Long.parseLong(messagesCursor.getString(messagesCursor.getColumnIndex("idChat")))));
    }
}
