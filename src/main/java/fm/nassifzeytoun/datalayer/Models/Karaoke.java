/*
 * Models one karaoke track that Gson fills from JSON, SugarRecord stores locally and Android
 * passes between components as a Parcelable. The static helpers act on the whole Karaoke table:
 * deleteAllKaraoke clears it, storeInDb saves a list one record at a time and getAllKaraoke reads
 * rows back through SugarRecord.find. Parcel transport goes through writeToParcel and the Parcel
 * constructor, and the two must keep the same field order.
 */
package fm.nassifzeytoun.datalayer.Models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import fm.nassifzeytoun.sugar_db.SugarRecord;

import java.util.List;

public class Karaoke extends SugarRecord implements Parcelable {

    @SerializedName("name")
    private String name;
    @SerializedName("imagePath")
    private String image;
    @SerializedName("imageThumbPath")
    private String imageThumbnail;
    @SerializedName("itemLength")
    private String duration;
    @SerializedName("itemLyricsPath")
    private String lyricsVideoPath;
    @SerializedName("itemFilePath")
    private String videoPath;
    @SerializedName("itemGuid")
    private String id;
    @SerializedName("itemAudioPath")
    private String audioPath;
    /**
     * Has no SerializedName, so Gson maps it from a JSON key with the same name as the field,
     * purchasability; it stays 0 when that key is absent.
     */
    private int purchasability;

    public Karaoke() {

    }

    public static void deleteAllKaraoke() {
        SugarRecord.deleteAll(Karaoke.class);
    }

    public static List<Karaoke> getAllKaraoke() {
        List<Karaoke> karaokes = SugarRecord.find(Karaoke.class, null, new String[]{""});
        return karaokes;
    }

    /**
     * Saves each element in list order with its own save call; an empty list does nothing, and a
     * null list throws NullPointerException from the for-each loop.
     */
    public static void storeInDb(List<Karaoke> karaokeList) {
        for (Karaoke karaoke : karaokeList) {
            SugarRecord.save(karaoke);
        }
    }

    public String getAudioPath() {
        return audioPath;
    }

    public String getDuration() {
        return duration;
    }

    public String getID() {
        return id;
    }

    public String getImage() {
        return image;
    }

    public String getImageThumbnail() {
        return imageThumbnail;
    }

    public String getLyricsVideoPath() {
        return lyricsVideoPath;
    }

    public String getName() {
        return name;
    }

    public int getPurchasability() {
        return purchasability;
    }

    public String getVideoPath() {
        return videoPath;
    }

    public void setAudioPath(String audioPath) {
        this.audioPath = audioPath;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public void setId(String Id) {
        this.id = Id;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public void setImageThumbnail(String imageThumbnail) {
        this.imageThumbnail = imageThumbnail;
    }

    public void setLyricsVideoPath(String lyricsVideoPath) {
        this.lyricsVideoPath = lyricsVideoPath;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPurchasability(int purchasability) {
        this.purchasability = purchasability;
    }

    public void setVideoPath(String videoPath) {
        this.videoPath = videoPath;
    }

    /**
     * Lets Android rebuild Karaoke objects and arrays from a Parcel; createFromParcel hands the
     * Parcel to the protected constructor.
     */
    public static final Parcelable.Creator<Karaoke> CREATOR = new Parcelable.Creator<Karaoke>() {
        @Override
        public Karaoke createFromParcel(Parcel source) {
            return new Karaoke(source);
        }

        @Override
        public Karaoke[] newArray(int size) {
            return new Karaoke[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Parcel values are read back by position, not by name, so this order (image, thumbnail,
        // audio, video, id, lyrics video, duration, name, then purchasability as an int) must
        // match the reads in Karaoke(Parcel) exactly.
        dest.writeString(image);
        dest.writeString(imageThumbnail);
        dest.writeString(audioPath);
        dest.writeString(videoPath);
        dest.writeString(id);
        dest.writeString(lyricsVideoPath);
        dest.writeString(duration);
        dest.writeString(name);
        dest.writeInt(purchasability);
    }

    /**
     * Only the nine fields written by writeToParcel are restored here; the SugarRecord superclass
     * is set up only by its implicit no-argument super call.
     */
    protected Karaoke(Parcel in) {
        this.image = in.readString();
        this.imageThumbnail = in.readString();
        this.audioPath = in.readString();
        this.videoPath = in.readString();
        this.id = in.readString();
        this.lyricsVideoPath = in.readString();
        this.duration = in.readString();
        this.name = in.readString();
        this.purchasability = in.readInt();
    }
}
