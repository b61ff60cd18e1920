/*
 * Shows one outgoing text message. setData positions the Cursor, fills the text from the message
 * column, picks a delivery icon from the status column through getImageStatus, and formats
 * creationDate for the date label. Both labels get the shared typeface once, in the constructor,
 * so rebinding does not apply it again.
 */
package fm.nassifzeytoun.chat.chat.viewholders;

import android.database.Cursor;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import fm.nassifzeytoun.R;
import fm.nassifzeytoun.chat.media.MediaActivity;
import fm.nassifzeytoun.utilities.FontUtils;

public class ViewHolderTextRight extends RecyclerView.ViewHolder {

    @BindView(R.id.text)
    public AppCompatTextView text;
    @BindView(R.id.date)
    public AppCompatTextView date;
    @BindView(R.id.status_image)
    public ImageView statusImage;
    int cursorPosition;

    public ViewHolderTextRight(View card) {

        super(card);
        ButterKnife.bind(this,card);
        date.setTypeface(FontUtils.getTypeface(card.getContext()));
        text.setTypeface(FontUtils.getTypeface(card.getContext()));
    }

    public static ViewHolderTextRight newInstance(View parent) {
        return new ViewHolderTextRight(parent);
    }

    public void setData(Cursor cursor, int cursorPosition) {
        this.cursorPosition=cursorPosition;
        // Every column read below comes from the row that this move selects, so it has to come
        // first.
        cursor.moveToPosition(cursorPosition);
        text.setText(cursor.getString(cursor.getColumnIndex("message")));
        statusImage.setImageResource(getImageStatus(cursor.getInt(cursor.getColumnIndex("status"))));
        date.setText(MediaActivity.getTimeString(Long.parseLong(cursor.getString(cursor.getColumnIndex("creationDate")))));

    }

    /**
     * Example: status 4 returns the read drawable, while 0 or 7 fall through the switch to the
     * sending icon.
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
