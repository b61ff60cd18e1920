/*
 * Wraps the image gallery's list of category wrappers together with a subscribed flag, and passes
 * both between components as a Parcelable. writeToParcel writes the typed list first and then a
 * single byte for the flag; the Parcel constructor reads them in that same order.
 */
package fm.nassifzeytoun.datalayer.Models.ImageGallery;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class GalleryWrapper implements Parcelable {

    public GalleryWrapper() {
    }

    public ArrayList<GalleryCategoryWrapper> getItems() {
        return itemCategories;
    }

    public boolean isSubscribed() {
        return subscribed;
    }

    public void setItems(ArrayList<GalleryCategoryWrapper> items) {
        this.itemCategories = items;
    }

    public void setSubscribed(boolean subscribed) {
        this.subscribed = subscribed;
    }

    private ArrayList<GalleryCategoryWrapper> itemCategories = null;
    private boolean subscribed;

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // writeTypedList writes a -1 length for a null list, and createTypedArrayList turns that
        // back into null, so a missing list stays null after the round trip.
        parcel.writeTypedList(itemCategories);
        // The flag goes out as byte 1 or 0, and the constructor treats any nonzero byte as true.
        parcel.writeByte(subscribed ? (byte) 1 : (byte) 0);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    protected GalleryWrapper(Parcel in) {
        // Each element is rebuilt through GalleryCategoryWrapper.CREATOR, which must match how
        // writeTypedList wrote those elements.
        itemCategories = in.createTypedArrayList(GalleryCategoryWrapper.CREATOR);
        subscribed = in.readByte() != 0;
    }

    public static final Creator<GalleryWrapper> CREATOR = new Creator<GalleryWrapper>() {
        @Override
        public GalleryWrapper createFromParcel(Parcel in) {
            return new GalleryWrapper(in);
        }

        @Override
        public GalleryWrapper[] newArray(int size) {
            return new GalleryWrapper[size];
        }
    };
}
