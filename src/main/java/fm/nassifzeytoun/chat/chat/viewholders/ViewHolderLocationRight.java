/*
 * Shows one outgoing location message. setData moves the Cursor to the row, uses the message
 * column as both the map image URI and the saved link, formats creationDate for the date, and maps
 * status to an icon. Tapping the image runs openMap, which reads that saved link, so it depends on
 * setData having run first.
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
import fm.nassifzeytoun.chat.media.MediaActivity;
import fm.nassifzeytoun.utilities.FontUtils;

public class ViewHolderLocationRight extends RecyclerView.ViewHolder {
    View parentView;
    @BindView(R.id.location_image)
    public SimpleDraweeView image;

    @BindView(R.id.date)
    public AppCompatTextView date;

    @BindView(R.id.status_image)
    public ImageView statusImage;

    int cursorPosition;
    String link="";
    public ViewHolderLocationRight(View card)  {

        super(card);
        ButterKnife.bind(this, card);
        this.parentView=card;
        date.setTypeface(FontUtils.getTypeface(card.getContext()));

    }
    public static ViewHolderLocationRight newInstance(View parent) {
        return new ViewHolderLocationRight(parent);
    }

    @OnClick(R.id.location_image)
    void openMap() {
        // Coordinates sit between "staticmap?center=" and "&zoom=" in the static map URL
        String lat = link.substring(link.indexOf("staticmap?center=") + "staticmap?center=".length(), link.indexOf("&zoom="));

        // Example: a link containing staticmap?center=1.5,2.5&zoom=15 yields the lat text 1.5,2.5
        // and the URI geo:1.5,2.5.
        String geoUri = "geo:" + lat;
        Uri gmmIntentUri = Uri.parse(geoUri);
        Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
        mapIntent.setPackage("com.google.android.apps.maps");

        // resolveActivity returns null when no installed app in that package handles the intent,
        // and the tap is then ignored instead of throwing ActivityNotFoundException.
        if (mapIntent.resolveActivity(parentView.getContext().getPackageManager()) != null) {
            parentView.getContext().startActivity(mapIntent);
        }
    }

    public void setData(Cursor cursor, int cursorPosition) {
        this.cursorPosition=cursorPosition;
        cursor.moveToPosition(cursorPosition);
        link=cursor.getString(cursor.getColumnIndex("message"));
        image.setImageURI(Uri.parse(cursor.getString(cursor.getColumnIndex("message"))));
        date.setText(MediaActivity.getTimeString(Long.parseLong(cursor.getString(cursor.getColumnIndex("creationDate")))));
        statusImage.setImageResource(getImageStatus(cursor.getInt(cursor.getColumnIndex("status"))));
    }

    /**
     * Status 2, 3 and 4 pick the done, done_all and read icons, and any other value falls through
     * to the sending icon.
     */
    public int getImageStatus(int id){
        switch (id){
            case 2:return R.drawable.done;
            case 3:return R.drawable.done_all;
            case 4:return R.drawable.read;
        }
        return R.drawable.sending_icon;
    }
}
