/*
 * Shows one incoming text message. The constructor binds the text and date views and applies the
 * shared typeface once. setData then moves the Cursor to the row, copies the message column into
 * the text view and formats the idChat column through MediaActivity.getTimeString for the date.
 */
package fm.nassifzeytoun.chat.chat.viewholders;

import android.database.Cursor;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import fm.nassifzeytoun.R;
import fm.nassifzeytoun.chat.media.MediaActivity;
import fm.nassifzeytoun.utilities.FontUtils;

public class ViewHolderTextLeft extends RecyclerView.ViewHolder {

    @BindView(R.id.text)
    public AppCompatTextView text;
    @BindView(R.id.date)
    public AppCompatTextView date;
    int cursorPosition;

    public ViewHolderTextLeft(View card) {

        super(card);
        ButterKnife.bind(this,card);
        text.setTypeface(FontUtils.getTypeface(card.getContext()));
        date.setTypeface(FontUtils.getTypeface(card.getContext()));
    }

    public static ViewHolderTextLeft newInstance(View parent) {
        return new ViewHolderTextLeft(parent);
    }

    public void setData(Cursor cursor, int cursorPosition) {

        this.cursorPosition = cursorPosition;
        cursor.moveToPosition(cursorPosition);
        text.setText(cursor.getString(cursor.getColumnIndex("message")));
        // Long.parseLong throws NumberFormatException if the idChat value is null or not a whole
        // number.
        date.setText(MediaActivity.getTimeString(Long.parseLong(cursor.getString(cursor.getColumnIndex("idChat")))));

    }

}
