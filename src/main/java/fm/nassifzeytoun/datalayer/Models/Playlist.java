/*
 * Stores downloaded music tracks as database rows through SugarRecord, and also passes them
 * between Android components as a Parcelable. saveMusicTrackInPlaylist creates a row from a
 * MusicTrack with status 1. Static helpers then find, update or delete rows by querying either the
 * downloadID column or the musicID column, and getMusicTrack turns a row back into a MusicTrack.
 * Most lookups act on the first matching row only, so callers depend on each key being stored
 * once. writeToParcel and the Parcel constructor must keep the same field order.
 */
package fm.nassifzeytoun.datalayer.Models;

import android.os.Parcel;
import android.os.Parcelable;

import fm.nassifzeytoun.datalayer.Models.MusicGallery.MusicTrack;
import fm.nassifzeytoun.sugar_db.SugarRecord;
import fm.nassifzeytoun.sugar_db.helper.NamingHelper;

import java.util.ArrayList;
import java.util.List;

public class Playlist extends SugarRecord implements Parcelable {
    private String musicID;
    private String name;
    private String image;
    private String thumbnail;
    private String length;
    /**
     * The key that getPlaylist(long), updateStatus and delete(long) search on;
     * saveMusicTrackInPlaylist takes it from its caller.
     */
    private long downloadID;
    private boolean isPlaying;
    /**
     * saveMusicTrackInPlaylist stores 1 here and updateStatus overwrites it; getDownloadStatus
     * reports it, or -1 when no row exists.
     */
    private int status;


    /**
     * Used by saveMusicTrackInPlaylist before the setters fill the row in.
     */
    public Playlist() {
    }


    public static Playlist getPlaylist(long downloadID) {
        try {
            // The long is concatenated into its decimal text for the bind argument, so 42 becomes
            // "42". Any exception from the query is printed and reported as null, the same as no
            // match.
            List<Playlist> items = Playlist.find(Playlist.class, NamingHelper.toSQLNameDefault("downloadID")+" = ? ", ""+downloadID);

            if (items == null || items.size() == 0)
                return null;

            return items.get(0);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Unlike the long overload this one has no try/catch, so a failing query reaches the caller. A
     * null musicID is concatenated into the text "null".
     */
    public static Playlist getPlaylist(String musicID) {
        List<Playlist> items = Playlist.find(Playlist.class, NamingHelper.toSQLNameDefault("musicID")+" = ? ", ""+musicID);

        if (items == null || items.size() == 0)
            return null;

        return items.get(0);
    }


    /**
     * Copies the display fields of the track into a new row and leaves isPlaying false. Nothing
     * checks for an existing row with the same musicID, so calling this twice stores two rows.
     */
    public static void saveMusicTrackInPlaylist(MusicTrack musicTrack, long downloadID) {
        Playlist playlist = new Playlist();
        playlist.setMusicID(musicTrack.getMusicID());
        playlist.setName(musicTrack.getName());
        playlist.setImage(musicTrack.getImage());
        playlist.setThumbnail(musicTrack.getThumbnail());
        playlist.setLength(musicTrack.getLength());
        playlist.setDownloadID(downloadID);
        playlist.setStatus(1);
        playlist.save();
    }

    /**
     * Only the first matching row is changed and saved; if no row has this downloadID the call
     * does nothing.
     */
    public static void updateStatus(long downloadID, int status) {

        List<Playlist> items = Playlist.find(Playlist.class, NamingHelper.toSQLNameDefault("downloadID")+" = ? ", ""+downloadID);

        if (items == null || items.size() == 0)
            return;


        items.get(0).status = status;
        items.get(0).save();
    }

    /**
     * Any exception, including the NullPointerException from a null musicTrack, yields false
     * instead of reaching the caller.
     */
    public static boolean isSaved(MusicTrack musicTrack) {
        try {


            List<Playlist> items = Playlist.find(Playlist.class, NamingHelper.toSQLNameDefault("musicID")+" = ? ", musicTrack.getMusicID());

            if (items == null || items.size() == 0)
                return false;

            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Returns -1 when no row matches; a row just created by saveMusicTrackInPlaylist and never
     * updated gives 1.
     */
    public static int getDownloadStatus(String musicID){
        List<Playlist> items = Playlist.find(Playlist.class, NamingHelper.toSQLNameDefault("musicID")+" = ? ", ""+musicID);

        if (items == null || items.size() == 0)
            return -1;

        return items.get(0).getStatus();
    }

    /**
     * Removes every row carrying the track's musicID, not only the first.
     */
    public static void deletePlaylist(MusicTrack musicTrack) {

        List<Playlist> downloadItems = Playlist.find(Playlist.class, NamingHelper.toSQLNameDefault("musicID")+" = ? ", musicTrack.getMusicID());

        for (Playlist item : downloadItems) {
            item.delete();
        }
    }

    /**
     * The argument is compared with the musicID column; only the first matching row is deleted,
     * and no match does nothing.
     */
    public static void deleteSong(String downloadId) {

        List<Playlist> downloadItems = Playlist.find(Playlist.class, NamingHelper.toSQLNameDefault("musicID")+" = ? ", downloadId+"");

        if (downloadItems != null && downloadItems.size() != 0)
            downloadItems.get(0).delete();
    }

    /**
     * Deletes only the first row whose downloadID equals the argument; no match does nothing.
     */
    public static void delete(long downloadId) {

        List<Playlist> downloadItems = Playlist.find(Playlist.class, NamingHelper.toSQLNameDefault("downloadID")+" = ? ", downloadId+"");

        if (downloadItems != null && downloadItems.size() != 0)
            downloadItems.get(0).delete();
    }



    /**
     * Never returns null: if listing the table fails, the error is printed and an empty list comes
     * back.
     */
    public static ArrayList<Playlist> getAll() {
        ArrayList<Playlist> items = new ArrayList();
        try {
            items.addAll(Playlist.listAll(Playlist.class));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return items;
    }

    public long getDownloadID() {
        return downloadID;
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

    /**
     * Builds a new MusicTrack from the stored fields; downloadID and status are not carried over.
     */
    public MusicTrack getMusicTrack() {
        MusicTrack musicTrack = new MusicTrack();
        musicTrack.setMusicID(musicID);
        musicTrack.setImage(image);
        musicTrack.setLength(length);
        musicTrack.setName(name);
        musicTrack.setPlaying(isPlaying);
        musicTrack.setThumbnail(thumbnail);

        return musicTrack;
    }

    public String getName() {
        return name;
    }

    public int getStatus() {
        return status;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public boolean isPlaying() {
        return isPlaying;
    }

    public void setDownloadID(long downloadID) {
        this.downloadID = downloadID;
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

    public void setPlaying(boolean playing) {
        isPlaying = playing;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.musicID);
        dest.writeString(this.name);
        dest.writeString(this.image);
        dest.writeString(this.thumbnail);
        dest.writeString(this.length);
        dest.writeLong(this.downloadID);
        // isPlaying travels as one byte, 1 for true and 0 for false; the Parcel constructor reads
        // any nonzero byte as true.
        dest.writeByte(this.isPlaying ? (byte) 1 : (byte) 0);
        dest.writeInt(this.status);
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them; changing one side alone
     * shifts every later value.
     */
    protected Playlist(Parcel in) {
        this.musicID = in.readString();
        this.name = in.readString();
        this.image = in.readString();
        this.thumbnail = in.readString();
        this.length = in.readString();
        this.downloadID = in.readLong();
        this.isPlaying = in.readByte() != 0;
        this.status = in.readInt();
    }

    /**
     * The static CREATOR field that Parcel uses to rebuild Playlist objects and arrays.
     */
    public static final Parcelable.Creator<Playlist> CREATOR = new Parcelable.Creator<Playlist>() {
        @Override
        public Playlist createFromParcel(Parcel source) {return new Playlist(source);}

        @Override
        public Playlist[] newArray(int size) {return new Playlist[size];}
    };
}
