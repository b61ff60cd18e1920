/*
 * Holds one gallery category and carries it between Android components in a Parcel. writeToParcel
 * and the Parcel constructor must handle the fields in the same order, and CREATOR is what
 * rebuilds an instance on the receiving side.
 */
package fm.nassifzeytoun.datalayer.Models.ImageGallery;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * One category of image albums. The JSON keys are the field names, including "itemCateogryID".
 */
public class GalleryCategoryWrapper implements Parcelable {

    private ArrayList<GalleryAlbum> albums = null;
    private int itemCateogryID;
    private String name;

    public ArrayList<GalleryAlbum> getAlbums() {
        return albums;
    }

    public String getName() {
        return name;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // The order is albums, then itemCateogryID, then name. The constructor reads them back in
        // this same order, and swapping any two would shift the values into the wrong fields.
        parcel.writeTypedList(albums);
        parcel.writeInt(itemCateogryID);
        parcel.writeString(name);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    protected GalleryCategoryWrapper(Parcel in) {
        // Each album is rebuilt with GalleryAlbum.CREATOR, which pairs with writeTypedList above.
        albums = in.createTypedArrayList(GalleryAlbum.CREATOR);
        itemCateogryID = in.readInt();
        name = in.readString();
    }

    /**
     * Android calls this to rebuild single instances and arrays of this type from a Parcel.
     */
    public static final Creator<GalleryCategoryWrapper> CREATOR = new Creator<GalleryCategoryWrapper>() {
        @Override
        public GalleryCategoryWrapper createFromParcel(Parcel in) {
            return new GalleryCategoryWrapper(in);
        }

        @Override
        public GalleryCategoryWrapper[] newArray(int size) {
            return new GalleryCategoryWrapper[size];
        }
    };
}
