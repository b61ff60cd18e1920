/*
 * Represents one music album, with its tracks, as Gson maps it from JSON and as it travels between
 * components as a Parcelable. The Parcel constructor reads six strings, the typed track list and
 * then isExclusive, in exactly the order writeToParcel writes them. Tracks nest through
 * MusicTrack.CREATOR, so parcelling an album also parcels every track inside it.
 */
package fm.nassifzeytoun.datalayer.Models.MusicGallery;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class MusicAlbum implements Parcelable {

    public MusicAlbum() {
    }

    /**
     * The reads follow writeToParcel's order field by field. The track list sits between
     * launchDate and isExclusive, so moving it on one side only would misread both.
     */
    protected MusicAlbum(Parcel in) {
        id = in.readString();
        name = in.readString();
        description = in.readString();
        image = in.readString();
        thumbnail = in.readString();
        launchDate = in.readString();
        // A list written as null comes back as null here, and an empty list comes back empty.
        tracks = in.createTypedArrayList(MusicTrack.CREATOR);
        isExclusive = in.readString();
    }

    /**
     * Android needs this public static field to recreate a MusicAlbum, including each album nested
     * in MusicPreWrapper's list.
     */
    public static final Creator<MusicAlbum> CREATOR = new Creator<MusicAlbum>() {
        @Override
        public MusicAlbum createFromParcel(Parcel in) {
            return new MusicAlbum(in);
        }

        @Override
        public MusicAlbum[] newArray(int size) {
            return new MusicAlbum[size];
        }
    };

    public String getDescription() {
        return description;
    }

    public String getId() {
        return id;
    }

    public String getImage() {
        return image;
    }

    public String getIsExclusive() {
        return isExclusive;
    }

    public String getLaunchDate() {
        return launchDate;
    }

    public String getName() {
        return name;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    /**
     * Returns the held list itself, so any change a caller makes to it shows up in the album.
     */
    public ArrayList<MusicTrack> getTracks() {
        return tracks;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public void setIsExclusive(String isExclusive) {
        this.isExclusive = isExclusive;
    }

    public void setLaunchDate(String launchDate) {
        this.launchDate = launchDate;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public void setTracks(ArrayList<MusicTrack> tracks) {
        this.tracks = tracks;
    }

    /**
     * Zero means no file descriptors are written into the parcel.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(id);
        parcel.writeString(name);
        parcel.writeString(description);
        parcel.writeString(image);
        parcel.writeString(thumbnail);
        parcel.writeString(launchDate);
        parcel.writeTypedList(tracks);
        parcel.writeString(isExclusive);
    }

    /**
     * The JSON keys "albumGuid", "albumName", "albumDescription", "coverImagePath" and
     * "coverImageThumbImage" fill id, name, description, image and thumbnail in turn.
     */
    @SerializedName("albumGuid")
    private String id;

    @SerializedName("albumName")
    private String name;

    @SerializedName("albumDescription")
    private String description;

    @SerializedName("coverImagePath")
    private String image;

    @SerializedName("coverImageThumbImage")
    private String thumbnail;

    @SerializedName("launchDate")
    private String launchDate;

    @SerializedName("tracks")
    private ArrayList<MusicTrack> tracks = null;

    private String isExclusive;
}
