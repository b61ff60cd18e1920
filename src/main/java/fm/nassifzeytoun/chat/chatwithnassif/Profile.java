/*
 * Holds one friend's profile as Gson maps it from JSON: a friendGuid and friendXmppJid string, a
 * numeric friendId, the name and two image paths, a numeric subscriber type, and blocked, friend
 * and muted flags. Every field is a boxed type or a String, so any key missing from the JSON stays
 * null. The parcel wrapper writes each number and flag with a presence marker so that the null
 * survives the trip.
 */
package fm.nassifzeytoun.chat.chatwithnassif;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Profile {

    /**
     * These JSON keys are lower camel case, unlike the capitalised keys of the response and the
     * profile bundle. Gson matches names by exact case, so a key with other casing is not mapped.
     */
    @SerializedName("friendGuid")
    @Expose
    private String friendGuid;
    @SerializedName("friendId")
    @Expose
    private Integer friendId;
    @SerializedName("friendXmppJid")
    @Expose
    private String friendXmppJid;
    /**
     * The three flags are Booleans, so each can be true, false or unknown. The parcel wrapper
     * keeps all three states.
     */
    @SerializedName("isBlocked")
    @Expose
    private Boolean isBlocked;
    @SerializedName("isFriend")
    @Expose
    private Boolean isFriend;
    @SerializedName("isMuted")
    @Expose
    private Boolean isMuted;
    @SerializedName("fullName")
    @Expose
    private String fullName;
    @SerializedName("imagePath")
    @Expose
    private String imagePath;
    @SerializedName("imageThumbNailPath")
    @Expose
    private String imageThumbNailPath;
    /**
     * The parcel wrapper writes this as -1 when null, otherwise as 1 then the value.
     */
    @SerializedName("subscriberType")
    @Expose
    private Integer subscriberType;

    public String getFriendGuid() {
        return friendGuid;
    }

    public Integer getFriendId() {
        return friendId;
    }

    public String getFriendXmppJid() {
        return friendXmppJid;
    }

    public Boolean getIsBlocked() {
        return isBlocked;
    }

    public Boolean getIsFriend() {
        return isFriend;
    }

    public Boolean getIsMuted() {
        return isMuted;
    }

    public void setFriendGuid(String friendGuid) {
        this.friendGuid = friendGuid;
    }

    public void setFriendId(Integer friendId) {
        this.friendId = friendId;
    }

    public void setFriendXmppJid(String friendXmppJid) {
        this.friendXmppJid = friendXmppJid;
    }

    public void setIsBlocked(Boolean isBlocked) {
        this.isBlocked = isBlocked;
    }

    public void setIsFriend(Boolean isFriend) {
        this.isFriend = isFriend;
    }

    public void setIsMuted(Boolean isMuted) {
        this.isMuted = isMuted;
    }

    public String getFullName() {
        return fullName;
    }

    public void setFullName(String fullName) {
        this.fullName = fullName;
    }

    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public String getImageThumbNailPath() {
        return imageThumbNailPath;
    }

    public void setImageThumbNailPath(String imageThumbNailPath) {
        this.imageThumbNailPath = imageThumbNailPath;
    }

    public Integer getSubscriberType() {
        return subscriberType;
    }

    public void setSubscriberType(Integer subscriberType) {
        this.subscriberType = subscriberType;
    }

}
