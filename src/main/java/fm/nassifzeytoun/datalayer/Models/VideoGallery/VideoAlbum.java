/*
 * Describes one video album with its cover images and its list of VideoItem tracks, as Gson fills
 * it from JSON, and parcels the whole album, tracks included, between Android components.
 * writeToParcel writes the seven strings and then the typed track list. The Parcel constructor
 * reads them back in the same order and hands each track to VideoItem.CREATOR. Getters and setters
 * hand out and replace field references directly.
 */
package fm.nassifzeytoun.datalayer.Models.VideoGallery;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class VideoAlbum implements Parcelable {

    @SerializedName("albumDescription")
    private String albumDescription;
    @SerializedName("albumGuid")
    private String albumGuid;
    @SerializedName("albumName")
    private String albumName;
    @SerializedName("coverImagePath")
    private String coverImagePath;
    @SerializedName("coverImageThumbImage")
    private String coverImageThumbImage;
    /**
     * Kept as the raw JSON string, not converted to a boolean.
     */
    @SerializedName("isExclusive")
    private String isExclusive;
    @SerializedName("launchDate")
    private String launchDate;
    /**
     * Filled from the JSON key tracks, and stays null when that key is absent.
     */
    @SerializedName("tracks")
    private ArrayList<VideoItem> VideoItems = null;

    /**
     * Reads in the order writeToParcel writes. The track list comes last and is rebuilt element by
     * element with VideoItem.CREATOR.
     */
    protected VideoAlbum(Parcel in) {
        albumDescription = in.readString();
        albumGuid = in.readString();
        albumName = in.readString();
        coverImagePath = in.readString();
        coverImageThumbImage = in.readString();
        isExclusive = in.readString();
        launchDate = in.readString();
        // createTypedArrayList returns null when a null list was written, so VideoItems can still
        // be null after unparceling.
        VideoItems = in.createTypedArrayList(VideoItem.CREATOR);
    }

    public static final Creator<VideoAlbum> CREATOR = new Creator<VideoAlbum>() {
        @Override
        public VideoAlbum createFromParcel(Parcel in) {
            return new VideoAlbum(in);
        }

        @Override
        public VideoAlbum[] newArray(int size) {
            return new VideoAlbum[size];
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

    public String getCoverImagePath() {
        return coverImagePath;
    }

    public String getCoverImageThumbImage() {
        return coverImageThumbImage;
    }

    public String getIsExclusive() {
        return isExclusive;
    }

    public String getLaunchDate() {
        return launchDate;
    }

    /**
     * Returns the live list, not a copy, so changes made through it alter this album's tracks.
     */
    public ArrayList<VideoItem> getVideoItems() {
        return VideoItems;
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

    public void setCoverImagePath(String coverImagePath) {
        this.coverImagePath = coverImagePath;
    }

    public void setCoverImageThumbImage(String coverImageThumbImage) {
        this.coverImageThumbImage = coverImageThumbImage;
    }

    public void setIsExclusive(String isExclusive) {
        this.isExclusive = isExclusive;
    }

    public void setLaunchDate(String launchDate) {
        this.launchDate = launchDate;
    }

    public void setVideoItems(ArrayList<VideoItem> videoItems) {
        VideoItems = videoItems;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(albumDescription);
        parcel.writeString(albumGuid);
        parcel.writeString(albumName);
        parcel.writeString(coverImagePath);
        parcel.writeString(coverImageThumbImage);
        parcel.writeString(isExclusive);
        parcel.writeString(launchDate);
        // writeTypedList calls each VideoItem's own writeToParcel. Track order and each item's
        // field layout must therefore match what VideoItem's Parcel constructor reads.
        parcel.writeTypedList(VideoItems);
    }
}
