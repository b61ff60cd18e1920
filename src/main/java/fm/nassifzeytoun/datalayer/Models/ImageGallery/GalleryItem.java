/*
 * Represents one gallery image with its like, comment, share and display data, filled by Gson from
 * the JSON keys on each field and passed between components as a Parcelable. The protected Parcel
 * constructor must read values in exactly the sequence writeToParcel writes them. Strings, ints
 * and booleans are interleaved there, and each boolean travels as a single byte. The like and
 * comment counts are stored as ints but returned only as strings built by AppUtils.formatCount, so
 * no getter exposes the raw numbers.
 */
package fm.nassifzeytoun.datalayer.Models.ImageGallery;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import fm.nassifzeytoun.utilities.AppUtils;

public class GalleryItem implements Parcelable {

    /**
     * Reads each value in writeToParcel's sequence. A read out of step would not fail here; it
     * would misalign every read after it.
     */
    protected GalleryItem(Parcel in) {
        date = in.readString();
        // A boolean comes back from its byte, and any nonzero value counts as true, which matches
        // the 1 or 0 written for isLiked.
        isLiked = in.readByte() != 0;
        itemId = in.readInt();
        numberOfComments = in.readInt();
        numberOfLikes = in.readInt();
        purchasability = in.readInt();
        shareText = in.readString();
        shared = in.readByte() != 0;
        type = in.readInt();
        displayLevel = in.readInt();
        image = in.readString();
        thumbnail = in.readString();
        id = in.readString();
        name = in.readString();
        shareText = in.readString();
    }

    /**
     * Android looks up this public static field when it unmarshals a GalleryItem; newArray gives
     * an array of nulls of the requested size.
     */
    public static final Creator<GalleryItem> CREATOR = new Creator<GalleryItem>() {
        @Override
        public GalleryItem createFromParcel(Parcel in) {
            return new GalleryItem(in);
        }

        @Override
        public GalleryItem[] newArray(int size) {
            return new GalleryItem[size];
        }
    };

    public String getDate() {
        return date;
    }

    public int getDisplayLevel() {
        return displayLevel;
    }

    public String getId() {
        return id;
    }

    public String getImage() {
        return image;
    }

    public int getItemId() {
        return itemId;
    }

    public String getName() {
        return name;
    }

    /**
     * Builds the String on every call from the stored int through AppUtils.formatCount. No setter
     * exists for this count, so it changes only through JSON or a parcel.
     */
    public String getNumberOfComments() {
        return AppUtils.formatCount(numberOfComments);
    }

    /**
     * Rebuilt from numberOfLikes on every call, so a value stored with setNumberOfLikes appears on
     * the next call.
     */
    public String getNumberOfLikes() {
        return AppUtils.formatCount(numberOfLikes);
    }

    public int getPurchasability() {
        return purchasability;
    }

    public String getShareText() {
        return shareText;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public int getType() {
        return type;
    }

    public boolean isLiked() {
        return isLiked;
    }

    public boolean isShared() {
        return shared;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setDisplayLevel(int displayLevel) {
        this.displayLevel = displayLevel;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public void setItemId(int itemId) {
        this.itemId = itemId;
    }

    public void setLiked(boolean liked) {
        isLiked = liked;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNumberOfLikes(int numberOfLikes) {
        this.numberOfLikes = numberOfLikes;
    }

    public void setPurchasability(int purchasability) {
        this.purchasability = purchasability;
    }

    public void setShareText(String shareText) {
        this.shareText = shareText;
    }

    public void setShared(boolean shared) {
        this.shared = shared;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * Filled from the JSON key "itemId". It is separate from id, which takes the "itemGuid" key.
     */
    @SerializedName("itemId")
    private int itemId;

    @SerializedName("purchasability")
    private int purchasability;

    @SerializedName("isLiked")
    private boolean isLiked;

    @SerializedName("displayLevel")
    private int displayLevel;

    @SerializedName("numberOfLikes")
    private int numberOfLikes;

    @SerializedName("numberOfComments")
    private int numberOfComments;

    @SerializedName("shared")
    private boolean shared;

    @SerializedName("shareText")
    private String shareText;

    @SerializedName("date")
    private String date;

    @SerializedName("type")
    private int type;

    /**
     * The JSON key "itemGuid" lands in the String id, while getItemId returns the int from
     * "itemId"; the two getters return different values.
     */
    @SerializedName("itemGuid")
    private String id;

    /**
     * "imageThumbPath" fills thumbnail and "imagePath" fills image, so these field names differ
     * from their JSON keys.
     */
    @SerializedName("imageThumbPath")
    private String thumbnail;

    @SerializedName("imagePath")
    private String image;

    @SerializedName("name")
    private String name;

    /**
     * Zero means the parcel carries no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(date);
        // Booleans are written as byte 1 or 0 because the matching reads compare that byte with
        // zero.
        parcel.writeByte((byte) (isLiked ? 1 : 0));
        parcel.writeInt(itemId);
        parcel.writeInt(numberOfComments);
        parcel.writeInt(numberOfLikes);
        parcel.writeInt(purchasability);
        parcel.writeString(shareText);
        parcel.writeByte((byte) (shared ? 1 : 0));
        parcel.writeInt(type);
        parcel.writeInt(displayLevel);
        parcel.writeString(image);
        parcel.writeString(thumbnail);
        parcel.writeString(id);
        parcel.writeString(name);
        parcel.writeString(shareText);
    }
}
