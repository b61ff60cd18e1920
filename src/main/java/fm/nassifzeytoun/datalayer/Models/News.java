/*
 * Bundles a list of text news entries and a list of media items from one JSON response and passes
 * both through a Parcel.
 */
package fm.nassifzeytoun.datalayer.Models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class News implements Parcelable {
    /**
     * Has no SerializedName, so Gson reads it from the JSON key news.
     */
    private ArrayList<TextItem> news;
    @SerializedName("media")
    private ArrayList<MediaItem> mediaItems;

    public News() {

    }

    public ArrayList<MediaItem> getMediaItems() {
        return mediaItems;
    }

    public ArrayList<TextItem> getNews() {
        return news;
    }

    public void setMediaItems(ArrayList<MediaItem> mediaItems) {
        this.mediaItems = mediaItems;
    }

    public void setNews(ArrayList<TextItem> news) {
        this.news = news;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeTypedList records a null list as -1 and createTypedArrayList turns that back into
        // null, so either list can be null; the news list must be written and read before the
        // media list.
        dest.writeTypedList(this.news);
        dest.writeTypedList(this.mediaItems);
    }

    protected News(Parcel in) {
        this.news = in.createTypedArrayList(TextItem.CREATOR);
        this.mediaItems = in.createTypedArrayList(MediaItem.CREATOR);
    }

    public static final Creator<News> CREATOR = new Creator<News>() {
        @Override
        public News createFromParcel(Parcel source) {
            return new News(source);
        }

        @Override
        public News[] newArray(int size) {
            return new News[size];
        }
    };
}
