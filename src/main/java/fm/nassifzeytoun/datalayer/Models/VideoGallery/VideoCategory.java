/*
 * Groups video albums under a category id and name, read by Gson from JSON and passed between
 * components as a Parcelable. Each album is parceled through VideoAlbum's own methods. The Parcel
 * constructor reads id, then name, then the album list, which is the order writeToParcel writes
 * them.
 */
package fm.nassifzeytoun.datalayer.Models.VideoGallery;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class VideoCategory implements Parcelable {

    /**
     * The key string must match the JSON key byte for byte, as written here. The field name itself
     * can change freely.
     */
    @SerializedName("itemCateogryID")
    private int id;

    @SerializedName("name")
    private String name;

    @SerializedName("albums")
    private ArrayList<VideoAlbum> videosAlbum;


    protected VideoCategory(Parcel in) {
        id = in.readInt();
        name = in.readString();
        // A category whose album list was null when written comes back with a null list, not an
        // empty one.
        videosAlbum = in.createTypedArrayList(VideoAlbum.CREATOR);
    }

    public static final Creator<VideoCategory> CREATOR = new Creator<VideoCategory>() {
        @Override
        public VideoCategory createFromParcel(Parcel in) {
            return new VideoCategory(in);
        }

        @Override
        public VideoCategory[] newArray(int size) {
            return new VideoCategory[size];
        }
    };

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public ArrayList<VideoAlbum> getVideosAlbum() {
        return videosAlbum;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setVideosAlbum(ArrayList<VideoAlbum> videosAlbum) {
        this.videosAlbum = videosAlbum;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(id);
        parcel.writeString(name);
        parcel.writeTypedList(videosAlbum);
    }
}
