/*
 * Holds one notification entry that Gson fills from the JSON keys named in the @SerializedName
 * annotations, and lets it travel between Android components as a Parcelable. writeToParcel
 * flattens the eleven fields in one fixed order, and the Parcel constructor, reached through
 * CREATOR, reads them back in that same order. The getters and setters only read and assign
 * fields. The read and write order must stay in step, or every later field is decoded from the
 * wrong bytes.
 */
package fm.nassifzeytoun.datalayer.Models.NotificationCenter;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class NZ_Notification implements Parcelable {

    /**
     * The JSON key has the same spelling as the field, so the field can be renamed as long as this
     * annotation string stays as it is.
     */
    @SerializedName("actionSubcriberID")
    private int actionSubcriberID;

    @SerializedName("actionSubscriberGUID")
    private String actionSubscriberGUID;

    /**
     * The date is kept as the raw JSON string and is not parsed anywhere in this class.
     */
    @SerializedName("dateIn")
    private String dateIn;

    @SerializedName("imagePath")
    private String imagePath;

    @SerializedName("isRead")
    private boolean isRead;

    @SerializedName("notification")
    private String notification;

    @SerializedName("notificationCenterID")
    private int notificationCenterID;

    @SerializedName("notificationType")
    private int notificationType;

    @SerializedName("screen")
    private String screen;

    @SerializedName("thumbImagePath")
    private String thumbImagePath;

    @SerializedName("wallPostID")
    private int wallPostID;



    /**
     * Reads values in the exact order writeToParcel wrote them, which starts with screen rather
     * than following declaration order. A new field needs its read here and its write in
     * writeToParcel at the same position.
     */
    protected NZ_Notification(Parcel in) {
        screen = in.readString();
        actionSubcriberID = in.readInt();
        actionSubscriberGUID = in.readString();
        dateIn = in.readString();
        imagePath = in.readString();
        // The flag travels as one byte: 1 for true and 0 for false. Any nonzero byte reads back as
        // true.
        isRead = in.readByte() != 0;
        notification = in.readString();
        notificationCenterID = in.readInt();
        notificationType = in.readInt();
        thumbImagePath = in.readString();
        wallPostID = in.readInt();
    }

    /**
     * Android uses this factory to rebuild instances from a Parcel and to size arrays of them. It
     * must stay public, static and named CREATOR for Parcel to find it.
     */
    public static final Creator<NZ_Notification> CREATOR = new Creator<NZ_Notification>() {
        @Override
        public NZ_Notification createFromParcel(Parcel in) {
            return new NZ_Notification(in);
        }

        @Override
        public NZ_Notification[] newArray(int size) {
            return new NZ_Notification[size];
        }
    };




    public int getActionSubcriberID() {
        return actionSubcriberID;
    }

    public String getActionSubscriberGUID() {
        return actionSubscriberGUID;
    }

    public String getDateIn() {
        return dateIn;
    }

    public String getImagePath() {
        return imagePath;
    }

    public String getNotification() {
        return notification;
    }

    public int getNotificationCenterID() {
        return notificationCenterID;
    }

    public int getNotificationType() {
        return notificationType;
    }

    public String getScreen() {
        return screen;
    }

    public String getThumbImagePath() {
        return thumbImagePath;
    }

    public int getWallPostID() {
        return wallPostID;
    }

    public boolean isRead() {
        return isRead;
    }

    public void setActionSubcriberID(int actionSubcriberID) {
        this.actionSubcriberID = actionSubcriberID;
    }

    public void setActionSubscriberGUID(String actionSubscriberGUID) {
        this.actionSubscriberGUID = actionSubscriberGUID;
    }

    public void setDateIn(String dateIn) {
        this.dateIn = dateIn;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public void setNotification(String notification) {
        this.notification = notification;
    }

    public void setNotificationCenterID(int notificationCenterID) {
        this.notificationCenterID = notificationCenterID;
    }

    public void setNotificationType(int notificationType) {
        this.notificationType = notificationType;
    }

    public void setRead(boolean read) {
        isRead = read;
    }

    public void setScreen(String screen) {
        this.screen = screen;
    }

    public void setThumbImagePath(String thumbImagePath) {
        this.thumbImagePath = thumbImagePath;
    }

    public void setWallPostID(int wallPostID) {
        this.wallPostID = wallPostID;
    }

    /**
     * Returns 0 because no field is a file descriptor or another special object that would need a
     * flag.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes fields in the same order the Parcel constructor reads them. The flags argument i is
     * not consulted, because no field is a nested Parcelable.
     */
    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(screen);
        parcel.writeInt(actionSubcriberID);
        parcel.writeString(actionSubscriberGUID);
        parcel.writeString(dateIn);
        parcel.writeString(imagePath);
        parcel.writeByte((byte) (isRead ? 1 : 0));
        parcel.writeString(notification);
        parcel.writeInt(notificationCenterID);
        parcel.writeInt(notificationType);
        parcel.writeString(thumbImagePath);
        parcel.writeInt(wallPostID);
    }
}
