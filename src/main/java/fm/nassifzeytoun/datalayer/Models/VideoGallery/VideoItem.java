/*
 * Holds one video entry with its media paths, metadata and counters, as Gson fills it from JSON
 * keys, and parcels it between Android components. The Parcel constructor and writeToParcel move
 * eighteen fields in one shared order, with booleans as single bytes. Comment and like counts are
 * exposed two ways: a display string built by AppUtils.formatCount and a raw int for arithmetic.
 * VideoWrapper extends this class and appends its own data after these fields, so this layout is
 * also the start of every parceled VideoWrapper.
 */
package fm.nassifzeytoun.datalayer.Models.VideoGallery;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import fm.nassifzeytoun.utilities.AppUtils;

public class VideoItem implements Parcelable {

    /**
     * There are two identifiers: id holds the string from itemGuid, and itemId holds the integer
     * from the itemId key.
     */
    @SerializedName("itemGuid")
    private String id;
    @SerializedName("imagePath")
    private String image;
    @SerializedName("imageThumbPath")
    private String thumbnail;
    @SerializedName("itemFilePath")
    private String path;
    @SerializedName("name")
    private String name;
    @SerializedName("displayLevel")
    private int displayLevel;
    @SerializedName("shareText")
    private String shareText;
    @SerializedName("date")
    private String date;
    @SerializedName("itemId")
    private int itemId;
    /**
     * The length arrives as a string and is not parsed here.
     */
    @SerializedName("itemLength")
    private String itemLength;
    @SerializedName("numberOfViews")
    private int numberOfViews;
    @SerializedName("shared")
    private boolean shared;
    @SerializedName("type")
    private int type;
    @SerializedName("isLiked")
    private boolean isLiked;
    @SerializedName("numberOfComments")
    private int numberOfComments;
    @SerializedName("numberOfLikes")
    private int numberOfLikes;
    @SerializedName("purchasability")
    private int purchasability;
    @SerializedName("videoType")
    private int videoType;

    /**
     * Needed by subclasses such as VideoWrapper, and lets an item be built with setters.
     */
    public VideoItem() {
    }

    /**
     * Reads eighteen values in writeToParcel's order. VideoWrapper calls this first and then reads
     * its comment list. A field added here must also be written at the same position in
     * writeToParcel, or the subclass's list is read from the wrong offset.
     */
    protected VideoItem(Parcel in) {
        id = in.readString();
        image = in.readString();
        thumbnail = in.readString();
        path = in.readString();
        name = in.readString();
        displayLevel = in.readInt();
        shareText = in.readString();
        date = in.readString();
        itemId = in.readInt();
        itemLength = in.readString();
        numberOfViews = in.readInt();
        // Each boolean arrives as one byte, and any nonzero value reads as true.
        shared = in.readByte() != 0;
        type = in.readInt();
        isLiked = in.readByte() != 0;
        numberOfComments = in.readInt();
        numberOfLikes = in.readInt();
        purchasability = in.readInt();
        videoType = in.readInt();
    }

    public static final Creator<VideoItem> CREATOR = new Creator<VideoItem>() {
        @Override
        public VideoItem createFromParcel(Parcel in) {
            return new VideoItem(in);
        }

        @Override
        public VideoItem[] newArray(int size) {
            return new VideoItem[size];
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

    public String getItemLength() {
        return itemLength;
    }

    public String getName() {
        return name;
    }

    /**
     * Returns the count formatted for display by AppUtils.formatCount. Use getNumberOfCommentsint
     * when the number itself is needed, for example to compute a new total.
     */
    public String getNumberOfComments() {
        return AppUtils.formatCount(numberOfComments);
    }

    public int getNumberOfCommentsint() {
        return numberOfComments;
    }

    public int getNumberOfViews() {
        return numberOfViews;
    }

    /**
     * Works the same way as the comment count: this returns display text, and getNumberOfLikesint
     * returns the raw value.
     */
    public String getNumberOfLikes() {
        return AppUtils.formatCount(numberOfLikes);
    }

    public int getNumberOfLikesint() {
        return numberOfLikes;
    }

    public String getPath() {
        return path;
    }

    public String getShareText() {
        return shareText;
    }

    public int getType() {
        return type;
    }

    public int getVideoType() {
        return videoType;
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

    public void setItemLength(String itemLength) {
        this.itemLength = itemLength;
    }

    /**
     * Only flips the flag and leaves numberOfLikes unchanged. A caller that changes both must also
     * call setNumberOfLikes.
     */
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

    public void setNumberOfViews(int numberOfViews) {
        this.numberOfViews = numberOfViews;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setShareText(String shareText) {
        this.shareText = shareText;
    }

    public void setShared(boolean shared) {
        this.shared = shared;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setVideoType(int videoType) {
        this.videoType = videoType;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public int getPurchasability() {
        return purchasability;
    }

    public void setPurchasability(int purchasability) {
        this.purchasability = purchasability;
    }

    /**
     * Returns 0 because no field needs special marshalling.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes in the order the Parcel constructor reads. VideoWrapper calls this before writing its
     * comments.
     */
    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(id);
        parcel.writeString(image);
        parcel.writeString(thumbnail);
        parcel.writeString(path);
        parcel.writeString(name);
        parcel.writeInt(displayLevel);
        parcel.writeString(shareText);
        parcel.writeString(date);
        parcel.writeInt(itemId);
        parcel.writeString(itemLength);
        parcel.writeInt(numberOfViews);
        parcel.writeByte((byte) (shared ? 1 : 0));
        parcel.writeInt(type);
        parcel.writeByte((byte) (isLiked ? 1 : 0));
        parcel.writeInt(numberOfComments);
        parcel.writeInt(numberOfLikes);
        parcel.writeInt(purchasability);
        parcel.writeInt(videoType);
    }
}
