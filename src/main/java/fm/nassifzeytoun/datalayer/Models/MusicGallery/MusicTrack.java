/*
 * Represents one music track with its media paths, comments, display and share data, plus a
 * playing flag, filled by Gson from JSON and carried between components as a Parcelable. The
 * Parcel constructor reads fourteen values in exactly the order writeToParcel writes them, mixing
 * strings, ints, a typed comment list and single-byte booleans. Comments nest through
 * Comment.CREATOR, so a track's parcel also holds all of its comments. Four fields lack a
 * @SerializedName key, unlike the rest.
 */
package fm.nassifzeytoun.datalayer.Models.MusicGallery;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import fm.nassifzeytoun.datalayer.Models.VideoGallery.Comment;

import java.util.ArrayList;

public class MusicTrack implements Parcelable {

    public MusicTrack() {
    }

    /**
     * Reads follow writeToParcel's sequence; a change to one list has to be made in the other.
     */
    protected MusicTrack(Parcel in) {
        musicID = in.readString();
        name = in.readString();
        image = in.readString();
        thumbnail = in.readString();
        path = in.readString();
        shareText = in.readString();
        displayLevel = in.readInt();
        // The comment list is rebuilt through Comment.CREATOR; a null list that was written as -1
        // comes back as null.
        comments = in.createTypedArrayList(Comment.CREATOR);
        length = in.readString();
        date = in.readString();
        // Any nonzero byte reads as true, matching the 1 or 0 written for shared and isPlaying.
        shared = in.readByte() != 0;
        purchasability = in.readInt();
        itemId = in.readString();
        isPlaying = in.readByte() != 0;
    }

    /**
     * Android looks up this public static field to recreate each track, including the tracks held
     * in a MusicAlbum's list.
     */
    public static final Creator<MusicTrack> CREATOR = new Creator<MusicTrack>() {
        @Override
        public MusicTrack createFromParcel(Parcel in) {
            return new MusicTrack(in);
        }

        @Override
        public MusicTrack[] newArray(int size) {
            return new MusicTrack[size];
        }
    };

    public ArrayList<Comment> getComments() {
        return comments;
    }

    public String getDate() {
        return date;
    }

    public int getDisplayLevel() {
        return displayLevel;
    }

    public String getImage() {
        return image;
    }

    public String getLength() {
        return length;
    }

    public String getMusicID() {
        return musicID;
    }

    public String getName() {
        return name;
    }

    public String getPath() {
        return path;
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

    /**
     * Returns the String itemId from the JSON key "itemId"; the key "itemGuid" fills musicID
     * instead.
     */
    public String getitemId() {
        return itemId;
    }

    /**
     * isPlaying has no JSON key and is set only through setPlaying or read from a parcel.
     */
    public boolean isPlaying() {
        return isPlaying;
    }

    public boolean isShared() {
        return shared;
    }

    public void setComments(ArrayList<Comment> comments) {
        this.comments = comments;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setDisplayLevel(int displayLevel) {
        this.displayLevel = displayLevel;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public void setLength(String length) {
        this.length = length;
    }

    public void setMusicID(String musicID) {
        this.musicID = musicID;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setPlaying(boolean playing) {
        isPlaying = playing;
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

    public void setitemId(String itemId) {
        this.itemId = itemId;
    }

    /**
     * Zero means the parcel holds no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(musicID);
        parcel.writeString(name);
        parcel.writeString(image);
        parcel.writeString(thumbnail);
        parcel.writeString(path);
        parcel.writeString(shareText);
        parcel.writeInt(displayLevel);
        // writeTypedList writes each Comment through its own writeToParcel, after a length, or -1
        // for a null list.
        parcel.writeTypedList(comments);
        parcel.writeString(length);
        parcel.writeString(date);
        parcel.writeByte((byte) (shared ? 1 : 0));
        parcel.writeInt(purchasability);
        parcel.writeString(itemId);
        // isPlaying is the last value in the parcel, matching the last read in the constructor.
        parcel.writeByte((byte) (isPlaying ? 1 : 0));
    }

    /**
     * "itemGuid", "imagePath", "imageThumbPath" and "itemFilePath" fill musicID, image, thumbnail
     * and path, so these names differ from their JSON keys.
     */
    @SerializedName("itemGuid")
    private String musicID;

    @SerializedName("name")
    private String name;

    @SerializedName("imagePath")
    private String image;

    @SerializedName("imageThumbPath")
    private String thumbnail;

    @SerializedName("itemFilePath")
    private String path;

    @SerializedName("shareText")
    private String shareText;

    @SerializedName("displayLevel")
    private int displayLevel;

    @SerializedName("commentList")
    private ArrayList<Comment> comments = null;

    @SerializedName("itemLength")
    private String length;

    private String date;
    private boolean shared;
    private int purchasability;

    @SerializedName("itemId")
    private String itemId;

    private boolean isPlaying;
}
