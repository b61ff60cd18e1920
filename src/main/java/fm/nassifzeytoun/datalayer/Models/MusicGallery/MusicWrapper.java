/*
 * Holds the list of music categories together with a subscribed flag, and parcels both as one
 * unit. writeToParcel writes the typed category list and then one byte for the flag, and the
 * protected constructor reads them in that order. Parcelling it rebuilds the whole tree of
 * categories, albums, tracks and comments through each nested CREATOR.
 */
package fm.nassifzeytoun.datalayer.Models.MusicGallery;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class MusicWrapper implements Parcelable {

    public MusicWrapper() {
    }

    public ArrayList<MusicPreWrapper> getItemCategories() {
        return itemCategories;
    }

    public boolean isSubscribed() {
        return subscribed;
    }

    /**
     * Despite its parameter name, this setter replaces itemCategories, which is the same list that
     * getItemCategories returns.
     */
    public void setAlbums(ArrayList<MusicPreWrapper> albums) {
        this.itemCategories = albums;
    }

    public void setSubscribed(boolean subscribed) {
        this.subscribed = subscribed;
    }

    private ArrayList<MusicPreWrapper> itemCategories = null;

    private boolean subscribed;

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // A null category list is written as length -1 and comes back as null in the constructor.
        parcel.writeTypedList(itemCategories);
        parcel.writeByte(subscribed ? (byte) 1 : (byte) 0);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    protected MusicWrapper(Parcel in) {
        // Each category is rebuilt through MusicPreWrapper.CREATOR before the flag byte is read,
        // because that is the order they were written.
        itemCategories = in.createTypedArrayList(MusicPreWrapper.CREATOR);
        subscribed = in.readByte() != 0;
    }

    public static final Creator<MusicWrapper> CREATOR = new Creator<MusicWrapper>() {
        @Override
        public MusicWrapper createFromParcel(Parcel in) {
            return new MusicWrapper(in);
        }

        @Override
        public MusicWrapper[] newArray(int size) {
            return new MusicWrapper[size];
        }
    };
}
