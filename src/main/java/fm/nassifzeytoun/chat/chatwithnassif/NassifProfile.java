/*
 * Holds the subscription flag, profile and watermark URL that Gson reads from the "IsSubscribed",
 * "Profile" and "WaterMarkURL" keys.
 */
package fm.nassifzeytoun.chat.chatwithnassif;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class NassifProfile {

    /**
     * A Boolean rather than a boolean, so a missing key stays null, and the parcel wrapper keeps
     * that third state with its -1 flag.
     */
    @SerializedName("IsSubscribed")
    @Expose
    private Boolean isSubscribed;
    @SerializedName("Profile")
    @Expose
    private Profile profile;
    @SerializedName("WaterMarkURL")
    @Expose
    private String waterMarkURL;

    public Boolean getIsSubscribed() {
        return isSubscribed;
    }

    public Profile getProfile() {
        return profile;
    }

    public String getWaterMarkURL() {
        return waterMarkURL;
    }

    public void setIsSubscribed(Boolean isSubscribed) {
        this.isSubscribed = isSubscribed;
    }

    public void setProfile(Profile profile) {
        this.profile = profile;
    }

    public void setWaterMarkURL(String waterMarkURL) {
        this.waterMarkURL = waterMarkURL;
    }

}
