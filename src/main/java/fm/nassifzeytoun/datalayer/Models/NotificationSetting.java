/*
 * Notification setting with an id, a name and a muted flag, filled by Gson from its JSON keys and
 * parceled by hand for Android. writeToParcel writes isMuted as a byte, then name, then the id,
 * and the protected Parcel constructor reads them back in that order through CREATOR, so the two
 * must stay in step. The public no-argument constructor leaves the id 0, the name null and muted
 * false.
 */
package fm.nassifzeytoun.datalayer.Models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class NotificationSetting implements Parcelable {

    @SerializedName("notificationSettingID")
    private int notificationSettingID;
    @SerializedName("name")
    private String name;
    @SerializedName("isMuted")
    private boolean isMuted;

    public NotificationSetting(){

    }

    public String getName() {
        return name;
    }

    public int getNotificationSettingID() {
        return notificationSettingID;
    }

    public boolean isMuted() {
        return isMuted;
    }

    public void setMuted(boolean muted) {
        isMuted = muted;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNotificationSettingID(int notificationSettingID) {
        this.notificationSettingID = notificationSettingID;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // true goes out as byte 1 and false as 0; the reading constructor treats any non-zero byte
        // as muted.
        dest.writeByte(this.isMuted ? (byte) 1 : (byte) 0);
        dest.writeString(this.name);
        dest.writeInt(this.notificationSettingID);
    }

    /**
     * Called by CREATOR.createFromParcel; reads the flag, the name and the id in the order
     * writeToParcel writes them.
     */
    protected NotificationSetting(Parcel in) {
        this.isMuted = in.readByte() != 0;
        this.name = in.readString();
        this.notificationSettingID = in.readInt();
    }

    public static final Creator<NotificationSetting> CREATOR = new Creator<NotificationSetting>() {
        @Override
        public NotificationSetting createFromParcel(Parcel source) {
            return new NotificationSetting(source);
        }

        @Override
        public NotificationSetting[] newArray(int size) {
            return new NotificationSetting[size];
        }
    };
}
