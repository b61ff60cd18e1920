/*
 * Wraps the list of video categories from a JSON response together with a subscribed flag, and
 * parcels both so the whole gallery can be passed between Android components. writeToParcel writes
 * the category list and then the flag as one byte. The Parcel constructor reads them in that same
 * order.
 */
package fm.nassifzeytoun.datalayer.Models.VideoGallery;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class VideoCategoryWrapper implements  Parcelable{

    @SerializedName("itemCategories")
    private ArrayList<VideoCategory> categories;

    private boolean subscribed;

    public VideoCategoryWrapper() {
    }

    public ArrayList<VideoCategory> getCategories() {
        return categories;
    }

    public boolean isSubscribed() {
        return subscribed;
    }

    public void setCategories(ArrayList<VideoCategory> categories) {
        this.categories = categories;
    }

    public void setSubscribed(boolean subscribed) {
        this.subscribed = subscribed;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeTypedList(categories);
        parcel.writeByte((byte) (subscribed ? 1 : 0));
    }

    /**
     * Mirrors writeToParcel: the list comes first, then one byte in which any nonzero value means
     * subscribed.
     */
    protected VideoCategoryWrapper(Parcel in) {
        categories = in.createTypedArrayList(VideoCategory.CREATOR);
        subscribed = in.readByte() != 0;
    }

    public static final Creator<VideoCategoryWrapper> CREATOR = new Creator<VideoCategoryWrapper>() {
        @Override
        public VideoCategoryWrapper createFromParcel(Parcel in) {
            return new VideoCategoryWrapper(in);
        }

        @Override
        public VideoCategoryWrapper[] newArray(int size) {
            return new VideoCategoryWrapper[size];
        }
    };
}
