/*
 * Holds one image-gallery album as Gson maps it from JSON through the @SerializedName keys, and
 * carries it between Android components as a Parcelable. writeToParcel writes seven String fields
 * in a fixed sequence, and the protected Parcel constructor reads them back in that same sequence,
 * so the two methods must always be edited together. The image list mapped from the "tracks" key
 * is reached through its getter and setter.
 */
package fm.nassifzeytoun.datalayer.Models.ImageGallery;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class GalleryAlbum implements Parcelable {

    /**
     * Rebuilds an album by reading the strings in the order writeToParcel wrote them. Every value
     * here is a String, so swapping two reads raises no error and quietly puts one field's value
     * into another.
     */
    protected GalleryAlbum(Parcel in) {
        albumDescription = in.readString();
        albumGuid = in.readString();
        albumName = in.readString();
        coverImagePath = in.readString();
        coverImageThumbImage = in.readString();
        isExclusive = in.readString();
        launchDate = in.readString();
    }

    /**
     * Android finds this public static field by name when it unmarshals a GalleryAlbum; newArray
     * returns an array of the requested size with every slot null.
     */
    public static final Creator<GalleryAlbum> CREATOR = new Creator<GalleryAlbum>() {
        @Override
        public GalleryAlbum createFromParcel(Parcel in) {
            return new GalleryAlbum(in);
        }

        @Override
        public GalleryAlbum[] newArray(int size) {
            return new GalleryAlbum[size];
        }
    };

    public String getAlbumDescription() {
        return albumDescription;
    }

    public String getAlbumGuid() {
        return albumGuid;
    }

    public String getAlbumName() {
        return albumName;
    }

    public String getCoverImageThumbImage() {
        return coverImageThumbImage;
    }

    /**
     * Returns the held list itself, not a copy, so a caller that changes it changes the album. It
     * stays null until Gson fills it from "tracks" or setImageItems is called.
     */
    public ArrayList<GalleryItem> getImageItems() {
        return ImageItems;
    }

    public String getIsExclusive() {
        return isExclusive;
    }

    public String getLaunchDate() {
        return launchDate;
    }

    public void setAlbumDescription(String albumDescription) {
        this.albumDescription = albumDescription;
    }

    public void setAlbumGuid(String albumGuid) {
        this.albumGuid = albumGuid;
    }

    public void setAlbumName(String albumName) {
        this.albumName = albumName;
    }

    public void setCoverImageThumbImage(String coverImageThumbImage) {
        this.coverImageThumbImage = coverImageThumbImage;
    }

    public void setImageItems(ArrayList<GalleryItem> imageItems) {
        ImageItems = imageItems;
    }

    public void setIsExclusive(String isExclusive) {
        this.isExclusive = isExclusive;
    }

    public void setLaunchDate(String launchDate) {
        this.launchDate = launchDate;
    }

    /**
     * Each string may be null, because Parcel.writeString accepts null and readString hands null
     * back.
     */
    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(albumDescription);
        parcel.writeString(albumGuid);
        parcel.writeString(albumName);
        parcel.writeString(coverImagePath);
        parcel.writeString(coverImageThumbImage);
        parcel.writeString(isExclusive);
        parcel.writeString(launchDate);
    }

    /**
     * Zero tells Android that the parcel holds no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @SerializedName("coverImagePath")
    private String coverImagePath;

    @SerializedName("albumGuid")
    private String albumGuid;

    @SerializedName("albumDescription")
    private String albumDescription;

    @SerializedName("coverImageThumbImage")
    private String coverImageThumbImage;

    @SerializedName("launchDate")
    private String launchDate;

    @SerializedName("isExclusive")
    private String isExclusive;

    /**
     * Gson fills this from the JSON key "tracks"; if that key is absent, the field keeps its null
     * start value.
     */
    @SerializedName("tracks")
    private ArrayList<GalleryItem> ImageItems = null;

    @SerializedName("albumName")
    private String albumName;
}
