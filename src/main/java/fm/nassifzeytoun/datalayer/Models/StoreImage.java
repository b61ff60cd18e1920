/*
 * Pairs a full image path with its thumbnail path, mapped from the JSON keys imagePath and
 * imageThumbPath, and carries both as a Parcelable. Besides the empty constructor and the Parcel
 * constructor, a two-argument constructor sets both fields at once.
 */
package fm.nassifzeytoun.datalayer.Models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class StoreImage implements Parcelable {
    @SerializedName("imagePath")
    private String image;
    @SerializedName("imageThumbPath")
    private String thumb;

    public StoreImage() {
    }

    public String getImage() {
        return image;
    }

    public String getThumb() {
        return thumb;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public void setThumb(String thumb) {
        this.thumb = thumb;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.image);
        dest.writeString(this.thumb);
    }

    public StoreImage(String image, String thumb) {
        this.image = image;
        this.thumb = thumb;
    }

    /**
     * Reads image before thumb, the order writeToParcel writes them; swapping either side would
     * exchange the two paths.
     */
    protected StoreImage(Parcel in) {
        this.image = in.readString();
        this.thumb = in.readString();
    }

    public static final Parcelable.Creator<StoreImage> CREATOR = new Parcelable.Creator<StoreImage>() {
        @Override
        public StoreImage createFromParcel(Parcel source) {return new StoreImage(source);}

        @Override
        public StoreImage[] newArray(int size) {return new StoreImage[size];}
    };
}
