/*
 * Represents one comment on a video, filled by Gson from keys that often differ from the field
 * names, and passed between Android components as a Parcelable. writeToParcel and the Parcel
 * constructor move the twelve fields in the same fixed order, so the two must change together.
 * isUserNassif derives a flag from the subscriber type string. Most other methods just read and
 * assign fields.
 */
package fm.nassifzeytoun.datalayer.Models.VideoGallery;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class Comment implements Parcelable {

    @SerializedName("commentType")
    private int commentType;
    @SerializedName("filePath")
    private String filePath;
    @SerializedName("thumbPath")
    private String thumbPath;
    /**
     * The JSON key commentGuid lands in commentID, and commentBody lands in text. Look up the
     * server key in these annotations, not by field name.
     */
    @SerializedName("commentGuid")
    private String commentID;
    /**
     * Two date strings arrive, commentDate and commentDateUTC. Both are stored as raw strings and
     * neither is parsed here.
     */
    @SerializedName("commentDate")
    private String dateIn;
    @SerializedName("commentDateUTC")
    private String dateInUTC;
    @SerializedName("status")
    private int status;
    @SerializedName("subscriberThumbnail")
    private String imageSubscriber;
    @SerializedName("subscriberName")
    private String nameSubscriber;
    @SerializedName("commentBody")
    private String text;
    @SerializedName("subscriberType")
    private String subscriberType;


    private String subscriberGuid;

    /**
     * The no-argument constructor lets a comment be built locally and filled with setters.
     */
    public Comment() {
    }

    /**
     * Reads the twelve values in the order writeToParcel wrote them, ending with subscriberGuid. A
     * mismatch shifts every later read.
     */
    protected Comment(Parcel in) {
        commentType = in.readInt();
        filePath = in.readString();
        thumbPath = in.readString();
        commentID = in.readString();
        dateIn = in.readString();
        dateInUTC = in.readString();
        status = in.readInt();
        imageSubscriber = in.readString();
        nameSubscriber = in.readString();
        text = in.readString();
        subscriberType = in.readString();
        subscriberGuid = in.readString();
    }

    public static final Creator<Comment> CREATOR = new Creator<Comment>() {
        @Override
        public Comment createFromParcel(Parcel in) {
            return new Comment(in);
        }

        @Override
        public Comment[] newArray(int size) {
            return new Comment[size];
        }
    };

    public String getCommentID() {
        return commentID;
    }

    public int getCommentType() {
        return commentType;
    }

    public String getDateIn() {
        return dateIn;
    }

    public String getDateInUTC() {
        return dateInUTC;
    }

    public String getFilePath() {
        return filePath;
    }

    public String getImageSubscriber() {
        return imageSubscriber;
    }

    public String getNameSubscriber() {
        return nameSubscriber;
    }

    public int getStatus() {
        return status;
    }

    public String getSubscriberGuid() {
        return subscriberGuid;
    }

    public String getSubscriberType() {
        return subscriberType;
    }

    /**
     * Returns true only when subscriberType is exactly the string "1". A null type, such as when
     * the key was missing from the JSON, returns false. Values such as "01" or " 1" also return
     * false, because equals compares the whole string.
     */
    public boolean isUserNassif() {

        // Checking for null first keeps the equals call below from throwing a
        // NullPointerException.
        if (subscriberType == null)
            return false;

        if (subscriberType.equals("1"))
            return true;

        return false;

    }

    public String getText() {
        return text;
    }

    public String getThumbPath() {
        return thumbPath;
    }

    public void setCommentID(String commentID) {
        this.commentID = commentID;
    }

    public void setCommentType(int commentType) {
        this.commentType = commentType;
    }

    public void setDateIn(String dateIn) {
        this.dateIn = dateIn;
    }

    public void setDateInUTC(String dateInUTC) {
        this.dateInUTC = dateInUTC;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public void setImageSubscriber(String imageSubscriber) {
        this.imageSubscriber = imageSubscriber;
    }

    public void setNameSubscriber(String nameSubscriber) {
        this.nameSubscriber = nameSubscriber;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setSubscriberGuid(String subscriberGuid) {
        this.subscriberGuid = subscriberGuid;
    }

    public void setSubscriberType(String subscriberType) {
        this.subscriberType = subscriberType;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setThumbPath(String thumbPath) {
        this.thumbPath = thumbPath;
    }

    /**
     * Returns 0 because no field needs special marshalling, such as a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes in the same order the Parcel constructor reads: commentType first, subscriberGuid
     * last.
     */
    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(commentType);
        parcel.writeString(filePath);
        parcel.writeString(thumbPath);
        parcel.writeString(commentID);
        parcel.writeString(dateIn);
        parcel.writeString(dateInUTC);
        parcel.writeInt(status);
        parcel.writeString(imageSubscriber);
        parcel.writeString(nameSubscriber);
        parcel.writeString(text);
        parcel.writeString(subscriberType);
        parcel.writeString(subscriberGuid);
    }


    public boolean HasUserLiked(){
        return false;
    }
}
