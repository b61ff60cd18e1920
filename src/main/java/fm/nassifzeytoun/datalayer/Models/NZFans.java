/*
 * Holds a user entry (display name, distance, image paths, coordinates, XMPP JID, subscriber type
 * and block flag) and carries it between Android components as a Parcelable. Every field is a
 * String or a boxed wrapper, so each one can be null. writeToParcel and the Parcel constructor
 * move the fields in a fixed order and turn the two boxed fields into primitives on the way.
 */
package fm.nassifzeytoun.datalayer.Models;

import android.os.Parcel;
import android.os.Parcelable;

public class NZFans implements Parcelable {
    private String displayName;
    private String distance;
    private String fanGuid;
    private String imagePath;
    private String imageThumbNailPath;
    private String latitude;
    private String longitude;
    private String xmppJid;
    /**
     * This class has no setter for it; here only the Parcel constructor assigns it.
     */
    private Integer subscriberType;
    private Boolean isBlocked;

    public NZFans() {

    }

    /**
     * Can return null when the flag was never set, but not after a Parcel round trip, which always
     * gives true or false.
     */
    public Boolean getBlocked() {
        return isBlocked;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getDistance() {
        return distance;
    }

    public String getFanGuid() {
        return fanGuid;
    }

    public String getImagePath() {
        return imagePath;
    }

    public String getImageThumbNailPath() {
        return imageThumbNailPath;
    }

    /**
     * True only when subscriberType is exactly 1; the null check comes first because comparing a
     * null Integer with 1 unboxes it and throws NullPointerException. Example: null gives false, 1
     * gives true, 2 gives false.
     */
    public boolean isNassif() {
        return subscriberType != null && subscriberType == 1;
    }

    public String getLatitude() {
        return latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public String getXmppJid() {
        return xmppJid;
    }

    public void setBlocked(Boolean blocked) {
        isBlocked = blocked;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }

    public void setFanGuid(String fanGuid) {
        this.fanGuid = fanGuid;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public void setImageThumbNailPath(String imageThumbNailPath) {
        this.imageThumbNailPath = imageThumbNailPath;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public void setXmppJid(String xmppJid) {
        this.xmppJid = xmppJid;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.displayName);
        dest.writeString(this.distance);
        dest.writeString(this.fanGuid);
        dest.writeString(this.imagePath);
        dest.writeString(this.imageThumbNailPath);
        dest.writeString(this.latitude);
        dest.writeString(this.longitude);
        dest.writeString(this.xmppJid);
        // A null isBlocked is written as byte 0 and a null subscriberType as int 0, so after a
        // round trip they come back as false and 0, never null; isNassif returns false in both
        // cases.
        dest.writeByte(Boolean.TRUE.equals(this.isBlocked) ? (byte) 1 : (byte) 0);
        dest.writeInt(this.subscriberType != null ? this.subscriberType : 0);
    }

    /**
     * Reads in the order writeToParcel wrote: eight strings, then the block byte, then the
     * subscriber int.
     */
    protected NZFans(Parcel in) {
        this.displayName = in.readString();
        this.distance = in.readString();
        this.fanGuid = in.readString();
        this.imagePath = in.readString();
        this.imageThumbNailPath = in.readString();
        this.latitude = in.readString();
        this.longitude = in.readString();
        this.xmppJid = in.readString();
        this.isBlocked = in.readByte() != 0;
        this.subscriberType = in.readInt();
    }

    public static final Creator<NZFans> CREATOR = new Creator<NZFans>() {
        @Override
        public NZFans createFromParcel(Parcel source) {
            return new NZFans(source);
        }

        @Override
        public NZFans[] newArray(int size) {
            return new NZFans[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }
}
