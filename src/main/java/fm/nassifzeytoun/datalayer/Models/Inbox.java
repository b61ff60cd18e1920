/*
 * Holds one inbox entry read from JSON by Gson and passes it between Android components as a
 * Parcelable. The SerializedName keys map JSON names to fields whose names differ, such as
 * itemGuid to id and imagePath to image. writeToParcel and the Parcel constructor keep the same
 * order over twelve values; the badge count is not among them, so an Inbox rebuilt from a Parcel
 * has a null badge and reports 0.
 */
package fm.nassifzeytoun.datalayer.Models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class Inbox implements Parcelable {

    @SerializedName("itemGuid")
    private String id;

    @SerializedName("name")
    private String name;

    @SerializedName("altName")
    private String altName;

    @SerializedName("imagePath")
    private String image;

    @SerializedName("imageThumbPath")
    private String imageThumbPath;

    @SerializedName("itemFilePath")
    private String itemFilePath;

    /**
     * Kept as the raw JSON string; no parsing to a number happens here.
     */
    @SerializedName("itemLength")
    private String itemLength;

    @SerializedName("itemLyricsPath")
    private String itemLyricsPath;

    /**
     * Kept as the raw JSON string, without parsing or formatting.
     */
    @SerializedName("date")
    private String date;

    /**
     * Nullable; getBadgeCount turns a missing badge into 0.
     */
    @SerializedName("badge")
    private Integer badge;

    @SerializedName("shareText")
    private String shareText;

    /**
     * Primitive, so an entry without the shared key stays false.
     */
    @SerializedName("shared")
    private boolean shared;

    @SerializedName("itemAudioPath")
    private String itemAudioPath;

    /**
     * Leaves every field at its default, so a Gson-built entry keeps null for any key absent from
     * the JSON.
     */
    public Inbox() {

    }

    public String getAltName() {
        return altName;
    }

    /**
     * Example: an entry without badge leaves the field null and this returns 0; a badge of 3
     * returns 3.
     */
    public Integer getBadgeCount() {
        return (badge == null) ? 0 : badge;
    }

    public String getDate() {
        return date;
    }

    public String getId() {
        return id;
    }

    public String getImage() {
        return image;
    }

    public String getImageThumbPath() {
        return imageThumbPath;
    }

    public String getItemAudioPath() {
        return itemAudioPath;
    }

    public String getItemFilePath() {
        return itemFilePath;
    }

    public String getItemLength() {
        return itemLength;
    }

    public String getItemLyricsPath() {
        return itemLyricsPath;
    }

    public String getName() {
        return name;
    }

    public String getShareText() {
        return shareText;
    }

    public boolean isShared() {
        return shared;
    }

    public void setAltName(String altName) {
        this.altName = altName;
    }

    public void setBadgeCount(Integer badge) {
        this.badge = badge;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public void setImageThumbPath(String imageThumbPath) {
        this.imageThumbPath = imageThumbPath;
    }

    public void setItemAudioPath(String itemAudioPath) {
        this.itemAudioPath = itemAudioPath;
    }

    public void setItemFilePath(String itemFilePath) {
        this.itemFilePath = itemFilePath;
    }

    public void setItemLength(String itemLength) {
        this.itemLength = itemLength;
    }

    public void setItemLyricsPath(String itemLyricsPath) {
        this.itemLyricsPath = itemLyricsPath;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setShareText(String shareText) {
        this.shareText = shareText;
    }

    public void setShared(boolean shared) {
        this.shared = shared;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.name);
        dest.writeString(this.altName);
        dest.writeString(this.image);
        dest.writeString(this.imageThumbPath);
        dest.writeString(this.itemFilePath);
        dest.writeString(this.itemLength);
        dest.writeString(this.itemLyricsPath);
        dest.writeString(this.date);
        dest.writeString(this.shareText);
        // One byte for the boolean, 1 for true; the constructor reads it back at the same
        // position.
        dest.writeByte(this.shared ? (byte) 1 : (byte) 0);
        dest.writeString(this.itemAudioPath);
    }

    /**
     * Must read in exactly the order writeToParcel wrote; adding a field to only one of them
     * shifts every later value.
     */
    protected Inbox(Parcel in) {
        this.id = in.readString();
        this.name = in.readString();
        this.altName = in.readString();
        this.image = in.readString();
        this.imageThumbPath = in.readString();
        this.itemFilePath = in.readString();
        this.itemLength = in.readString();
        this.itemLyricsPath = in.readString();
        this.date = in.readString();
        this.shareText = in.readString();
        this.shared = in.readByte() != 0;
        this.itemAudioPath = in.readString();
    }

    public static final Parcelable.Creator<Inbox> CREATOR = new Parcelable.Creator<Inbox>() {
        @Override
        public Inbox createFromParcel(Parcel source) {
            return new Inbox(source);
        }

        @Override
        public Inbox[] newArray(int size) {
            return new Inbox[size];
        }
    };
}
