/*
 * Describes another user in a friends list: ids, display name, image paths, an XMPP id string,
 * blocked, friend and muted flags, and a subscriber type. As a Parcelable, writeToParcel and the
 * Parcel constructor must handle the ten fields in the same order with matching write and read
 * calls. isBlocked is a nullable Boolean and goes through writeValue and readValue so null
 * survives, while subscriberType is an Integer written with writeInt.
 */
package fm.nassifzeytoun.datalayer.Models;

import android.os.Parcel;
import android.os.Parcelable;

public class Friend implements Parcelable {
    private String friendGuid;
    private String friendId;
    private String fullName;
    private String imagePath;
    private String imageThumbNailPath;
    private String friendXmppJid;
    /**
     * Nullable, so getBlocked can return null; null stays distinct from false through parceling.
     */
    private Boolean isBlocked;
    private boolean isFriend;
    private boolean isMuted;
    /**
     * Must be set before isNassif or writeToParcel is called, since both unbox it.
     */
    private Integer subscriberType;


    public Friend() {

    }

    public String getFriendGuid() {
        return friendGuid;
    }

    public String getFriendId() {
        return friendId;
    }

    public String getFullName() {
        return fullName;
    }

    public String getImagePath() {
        return imagePath;
    }

    public String getImageThumbNailPath() {
        return imageThumbNailPath;
    }

    public String getFriendXmppJid() {
        return friendXmppJid;
    }

    public Boolean getBlocked() {
        return isBlocked;
    }

    public boolean isFriend() {
        return isFriend;
    }

    public boolean isMuted() {
        return this.isMuted;
    }

    public void setFriendGuid(String friendGuid) {
        this.friendGuid = friendGuid;
    }

    public void setFriendId(String friendId) {
        this.friendId = friendId;
    }

    public void setFullName(String fullName) {
        this.fullName = fullName;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public void setImageThumbNailPath(String imageThumbNailPath) {
        this.imageThumbNailPath = imageThumbNailPath;
    }

    public void setFriendXmppJid(String friendXmppJid) {
        this.friendXmppJid = friendXmppJid;
    }

    public void setBlocked(Boolean blocked) {
        isBlocked = blocked;
    }

    public void setFriend(boolean friend) {
        isFriend = friend;
    }

    public void setMuted(boolean muted) {
        this.isMuted = muted;
    }

    /**
     * True only when subscriberType equals 1; the Integer is unboxed for the comparison.
     */
    public boolean isNassif() {
        return this.subscriberType == 1;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.friendGuid);
        dest.writeString(this.friendId);
        dest.writeString(this.fullName);
        dest.writeString(this.imagePath);
        dest.writeString(this.imageThumbNailPath);
        dest.writeString(this.friendXmppJid);
        // writeValue tags the value with its type, so a null Boolean reads back as null rather
        // than false.
        dest.writeValue(this.isBlocked);
        // Each primitive flag travels as one byte, 1 for true; the constructor reads them back in
        // the same order.
        dest.writeByte(this.isFriend ? (byte) 1 : (byte) 0);
        dest.writeByte(this.isMuted ? (byte) 1 : (byte) 0);
        dest.writeInt(this.subscriberType);
    }

    protected Friend(Parcel in) {
        this.friendGuid = in.readString();
        this.friendId = in.readString();
        this.fullName = in.readString();
        this.imagePath = in.readString();
        this.imageThumbNailPath = in.readString();
        this.friendXmppJid = in.readString();
        this.isBlocked = (Boolean) in.readValue(Boolean.class.getClassLoader());
        this.isFriend = in.readByte() != 0;
        this.isMuted = in.readByte() != 0;
        this.subscriberType = in.readInt();
    }

    public static final Parcelable.Creator<Friend> CREATOR = new Parcelable.Creator<Friend>() {
        @Override
        public Friend createFromParcel(Parcel source) {
            return new Friend(source);
        }

        @Override
        public Friend[] newArray(int size) {
            return new Friend[size];
        }
    };
}
