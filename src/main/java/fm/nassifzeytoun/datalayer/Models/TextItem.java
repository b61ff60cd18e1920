/*
 * Wraps one text string so it can be sent in a Parcel. The single field is written by
 * writeToParcel and read back by the Parcel constructor.
 */
package fm.nassifzeytoun.datalayer.Models;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A block of text, filled from the JSON key "content".
 */
public class TextItem implements Parcelable {
    private String content;

    /**
     * Leaves content null until something fills it.
     */
    public TextItem() {
    }

    public String getContent() {
        return content;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Parcel.writeString accepts null, so a null content comes back as null.
        dest.writeString(this.content);
    }

    protected TextItem(Parcel in) {
        this.content = in.readString();
    }

    public static final Parcelable.Creator<TextItem> CREATOR = new Parcelable.Creator<TextItem>() {
        @Override
        public TextItem createFromParcel(Parcel source) {return new TextItem(source);}

        @Override
        public TextItem[] newArray(int size) {return new TextItem[size];}
    };
}
