/*
 * Holds one media entry, an image or a video with its links, counters and like and share flags,
 * which Gson maps from JSON and Android carries between components as a Parcelable. Gson fills the
 * fields by their SerializedName keys, and the setters let callers update counters and flags.
 * writeToParcel and the Parcel constructor move all fifteen fields in one fixed order.
 */
package fm.nassifzeytoun.datalayer.Models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class MediaItem implements Parcelable {
    /**
     * These are the values for the type field; type is a plain int, so Gson and the Parcel code
     * accept any other number too, and nothing here checks it against these two.
     */
    public static final int TYPE_IMAGE = 0;
    public static final int TYPE_VIDEO = 1;

    @SerializedName("itemId")
    private int itemID;
    @SerializedName("date")
    private String date;
    @SerializedName("name")
    private String name;
    @SerializedName("imagePath")
    private String imagePath;
    @SerializedName("imageThumbPath")
    private String imageThumbPath;
    @SerializedName("itemFilePath")
    private String itemFilePath;
    @SerializedName("hyperLink")
    private String hyperLink;
    @SerializedName("displayLevel")
    private int displayLevel;
    @SerializedName("purchasability")
    private int purchasability;
    @SerializedName("itemGuid")
    private String itemGuid;
    @SerializedName("numberOfLikes")
    private int numberOfLikes;
    /**
     * The JSON key isLiked maps to a field of the same name; its accessors are isLiked() and
     * setLiked(), and it crosses the Parcel as a single byte.
     */
    @SerializedName("isLiked")
    private boolean isLiked;
    @SerializedName("numberOfComments")
    private int numberOfComments;
    @SerializedName("shared")
    private boolean shared;
    @SerializedName("type")
    private int type;

    /**
     * Gson uses this constructor and then sets the fields, so any key missing from the JSON leaves
     * its field at null, 0 or false.
     */
    public MediaItem() {

    }

    public String getDate() {
        return date;
    }

    public int getDisplayLevel() {
        return displayLevel;
    }

    public String getHyperLink() {
        return hyperLink;
    }

    public String getImagePath() {
        return imagePath;
    }

    public String getImageThumbPath() {
        return imageThumbPath;
    }

    public String getItemFilePath() {
        return itemFilePath;
    }

    public String getItemGuid() {
        return itemGuid;
    }

    public int getItemID() {
        return itemID;
    }

    public String getName() {
        return name;
    }

    public int getNumberOfComments() {
        return numberOfComments;
    }

    public int getNumberOfLikes() {
        return numberOfLikes;
    }

    public int getPurchasability() {
        return purchasability;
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

    public void setHyperLink(String hyperLink) {
        this.hyperLink = hyperLink;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public void setImageThumbPath(String imageThumbPath) {
        this.imageThumbPath = imageThumbPath;
    }

    public void setItemFilePath(String itemFilePath) {
        this.itemFilePath = itemFilePath;
    }

    public void setItemGuid(String itemGuid) {
        this.itemGuid = itemGuid;
    }

    public void setItemID(int itemID) {
        this.itemID = itemID;
    }

    public void setLiked(boolean liked) {
        isLiked = liked;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNumberOfComments(int numberOfComments) {
        this.numberOfComments = numberOfComments;
    }

    public void setNumberOfLikes(int numberOfLikes) {
        this.numberOfLikes = numberOfLikes;
    }

    public void setPurchasability(int purchasability) {
        this.purchasability = purchasability;
    }

    public void setShared(boolean shared) {
        this.shared = shared;
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * The write order is not the declaration order, and the Parcel constructor must read in
     * exactly this order. Each boolean goes out as one byte, 1 for true and 0 for false; for
     * example, a liked, unshared item writes byte 1 right after itemFilePath and byte 0 right
     * after purchasability.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.date);
        dest.writeInt(this.displayLevel);
        dest.writeString(this.hyperLink);
        dest.writeString(this.imagePath);
        dest.writeString(this.imageThumbPath);
        dest.writeString(this.itemFilePath);
        dest.writeByte(this.isLiked ? (byte) 1 : (byte) 0);
        dest.writeString(this.itemGuid);
        dest.writeInt(this.itemID);
        dest.writeString(this.name);
        dest.writeInt(this.numberOfComments);
        dest.writeInt(this.numberOfLikes);
        dest.writeInt(this.purchasability);
        dest.writeByte(this.shared ? (byte) 1 : (byte) 0);
        dest.writeInt(this.type);
    }

    /**
     * Reads in writeToParcel's order, and any nonzero byte restores true, so a written 1 comes
     * back true and 0 comes back false. A new field has to go at the same position in both
     * methods.
     */
    protected MediaItem(Parcel in) {
        this.date = in.readString();
        this.displayLevel = in.readInt();
        this.hyperLink = in.readString();
        this.imagePath = in.readString();
        this.imageThumbPath = in.readString();
        this.itemFilePath = in.readString();
        this.isLiked = in.readByte() != 0;
        this.itemGuid = in.readString();
        this.itemID = in.readInt();
        this.name = in.readString();
        this.numberOfComments = in.readInt();
        this.numberOfLikes = in.readInt();
        this.purchasability = in.readInt();
        this.shared = in.readByte() != 0;
        this.type = in.readInt();
    }

    /**
     * Android uses this to rebuild MediaItem objects and arrays, for instance when News reads its
     * media list with createTypedArrayList.
     */
    public static final Creator<MediaItem> CREATOR = new Creator<MediaItem>() {
        @Override
        public MediaItem createFromParcel(Parcel source) {
            return new MediaItem(source);
        }

        @Override
        public MediaItem[] newArray(int size) {
            return new MediaItem[size];
        }
    };

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }
}
