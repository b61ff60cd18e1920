/*
 * Groups the music albums of one category with that category's numeric ID and name, and parcels
 * them as one unit. writeToParcel writes the album list, then the int ID, then the name, and the
 * protected constructor reads them in that same sequence. Each album is rebuilt through
 * MusicAlbum.CREATOR, so every track nested inside it is rebuilt as well.
 */
package fm.nassifzeytoun.datalayer.Models.MusicGallery;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class MusicPreWrapper implements Parcelable {

    public MusicPreWrapper() {
    }

    public ArrayList<MusicAlbum> getAlbums() {
        return albums;
    }

    /**
     * Returns the field spelled itemCateogryID; the getter and setter use the spelling "Category"
     * while the field keeps its own.
     */
    public int getItemCategoryID() {
        return itemCateogryID;
    }

    public String getName() {
        return name;
    }

    public void setAlbums(ArrayList<MusicAlbum> albums) {
        this.albums = albums;
    }

    public void setItemCategoryID(int itemCateogryID) {
        this.itemCateogryID = itemCateogryID;
    }

    public void setName(String name) {
        this.name = name;
    }

    private ArrayList<MusicAlbum> albums = null;
    private int itemCateogryID;
    private String name;

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // A null album list is written as length -1 and read back as null by createTypedArrayList.
        parcel.writeTypedList(albums);
        parcel.writeInt(itemCateogryID);
        parcel.writeString(name);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    protected MusicPreWrapper(Parcel in) {
        // The list has to be read first because it was written first; the int and the string
        // follow it in the parcel.
        albums = in.createTypedArrayList(MusicAlbum.CREATOR);
        itemCateogryID = in.readInt();
        name = in.readString();
    }

    /**
     * Android uses this public static field to recreate each category, including those held in
     * MusicWrapper's list.
     */
    public static final Creator<MusicPreWrapper> CREATOR = new Creator<MusicPreWrapper>() {
        @Override
        public MusicPreWrapper createFromParcel(Parcel in) {
            return new MusicPreWrapper(in);
        }

        @Override
        public MusicPreWrapper[] newArray(int size) {
            return new MusicPreWrapper[size];
        }
    };
}
