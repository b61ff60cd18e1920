/*
 * Holds a biography text item and a list of video items, filled from JSON through Gson and passed
 * between Android components as a Parcelable. writeToParcel and the Parcel constructor must keep
 * the same order: the text item first, then the typed video list.
 */
package fm.nassifzeytoun.datalayer.Models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import fm.nassifzeytoun.datalayer.Models.VideoGallery.VideoItem;

import java.util.ArrayList;

public class Biography implements Parcelable {
    @SerializedName("biographyText")
    private TextItem biography;

    @SerializedName("videos")
    private ArrayList<VideoItem> videos;

    /**
     * Leaves both fields null until they are set or filled by Gson from the biographyText and
     * videos keys.
     */
    public Biography() {

    }

    public TextItem getBiography() {
        return biography;
    }

    public ArrayList<VideoItem> getVideos() {
        return videos;
    }

    public void setBiography(TextItem biography) {
        this.biography = biography;
    }

    public void setVideos(ArrayList<VideoItem> videos) {
        this.videos = videos;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(this.biography, flags);
        dest.writeTypedList(this.videos);
    }

    protected Biography(Parcel in) {
        this.biography = in.readParcelable(TextItem.class.getClassLoader());
        // createTypedArrayList rebuilds each video through VideoItem.CREATOR; a null list written
        // by writeTypedList reads back as null, not as an empty list.
        this.videos = in.createTypedArrayList(VideoItem.CREATOR);
    }

    public static final Parcelable.Creator<Biography> CREATOR = new Parcelable.Creator<Biography>() {
        @Override
        public Biography createFromParcel(Parcel source) {
            return new Biography(source);
        }

        @Override
        public Biography[] newArray(int size) {
            return new Biography[size];
        }
    };
}
