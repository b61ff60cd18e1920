/*
 * Extends a video item with its comment list. It parcels the inherited fields first through
 * VideoItem and then the comments, and reads them back in that same order.
 */
package fm.nassifzeytoun.datalayer.Models.VideoGallery;

import android.os.Parcel;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class VideoWrapper extends VideoItem {

    /**
     * Filled from the JSON key commentList, and null if that key is absent.
     */
    @SerializedName("commentList")
    private ArrayList<Comment> comments;

    public VideoWrapper() {
    }

    /**
     * super(in) must run first so the parent's eighteen values are consumed before the comment
     * list is read.
     */
    protected VideoWrapper(Parcel in) {
        super(in);
        comments = in.createTypedArrayList(Comment.CREATOR);
    }

    public static final Creator<VideoWrapper> CREATOR = new Creator<VideoWrapper>() {
        @Override
        public VideoWrapper createFromParcel(Parcel in) {
            return new VideoWrapper(in);
        }

        @Override
        public VideoWrapper[] newArray(int size) {
            return new VideoWrapper[size];
        }
    };

    public ArrayList<Comment> getComments() {
        return comments;
    }

    public void setComments(ArrayList<Comment> comments) {
        this.comments = comments;
    }

    /**
     * Mirrors the constructor: parent fields first, then the comments, each written by Comment's
     * own writeToParcel.
     */
    @Override
    public void writeToParcel(Parcel parcel, int i) {
        super.writeToParcel(parcel, i);
        parcel.writeTypedList(comments);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
