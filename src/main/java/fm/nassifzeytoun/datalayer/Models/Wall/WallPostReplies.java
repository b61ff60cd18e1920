/*
 * Holds a single post together with its list of comments, as Gson reads it from the annotated
 * keys, plus a separate boolean mute flag. It round-trips through a Parcel: the comment list is
 * written as a typed list of Comment parcelables and rebuilt with Comment.CREATOR, and the scalar
 * fields follow in a fixed order shared by writeToParcel and the protected constructor. Whether
 * the author is a Nassif subscriber comes from comparing subscriberType with "1".
 */
package fm.nassifzeytoun.datalayer.Models.Wall;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import fm.nassifzeytoun.datalayer.Models.VideoGallery.Comment;

import java.util.ArrayList;

public class WallPostReplies implements Parcelable {
	/**
	 * A boolean flag kept beside the int muteStatus. No code here derives one from the other, so
	 * each must be set on its own.
	 */
	@SerializedName("isPostMuted")
	private boolean isPostMuted;

	/**
	 * The JSON key "customCommentList" maps to a field with a different name, so renaming the
	 * field does not change the key.
	 */
	@SerializedName("customCommentList")
	private ArrayList<Comment> commentsList;

	@SerializedName("muteStatus")
	private int muteStatus;

	@SerializedName("numberOfComments")
	private int numberOfComments;

	@SerializedName("postBody")
	private String postBody;

	@SerializedName("postDate")
	private String postDate;

	@SerializedName("postDateUTC")
	private String postDateUTC;

	@SerializedName("postGuid")
	private String postGuid;

	/**
	 * The JSON key "postId" fills the field postID; the getter and setter use the postID spelling.
	 */
	@SerializedName("postId")
	private long postID;

	@SerializedName("postType")
	private int postType;

	@SerializedName("subscriberGuid")
	private String subscriberGuid;

	@SerializedName("subscriberName")
	private String subscriberName;

	@SerializedName("subscriberThumbnail")
	private String subscriberThumbnail;

	@SerializedName("postMedia")
	private String postMedia;

	@SerializedName("postThumbnail")
	private String postThumbnail;

	@SerializedName("subscriberType")
	private String subscriberType;

	/**
	 * The only constructor reads from a Parcel. The first two reads must be the mute byte and then
	 * the comment list, matching writeToParcel.
	 */
	protected WallPostReplies(Parcel in) {
		this.isPostMuted = in.readByte() != 0;
		// Rebuilds each Comment through its CREATOR. A list written as null by writeTypedList
		// comes back as null, not as an empty list.
		this.commentsList = in.createTypedArrayList(Comment.CREATOR);
		this.muteStatus = in.readInt();
		this.numberOfComments = in.readInt();
		this.postBody = in.readString();
		this.postDate = in.readString();
		this.postDateUTC = in.readString();
		this.postGuid = in.readString();
		this.postID = in.readLong();
		this.postType = in.readInt();
		this.subscriberGuid = in.readString();
		this.subscriberName = in.readString();
		this.subscriberThumbnail = in.readString();
		this.postMedia = in.readString();
		this.postThumbnail = in.readString();
		this.subscriberType = in.readString();
	}

	public ArrayList<Comment> getCommentsList() {
		// Returns the internal list itself, so a caller that adds or removes comments changes this
		// object.
		return commentsList;
	}

	public int getMuteStatus() {
		return muteStatus;
	}

	public int getNumberOfComments() {
		return numberOfComments;
	}

	public String getPostBody() {
		return postBody;
	}

	public String getPostDate() {
		return postDate;
	}

	public String getPostDateUTC() {
		return postDateUTC;
	}

	public String getPostGuid() {
		return postGuid;
	}

	public long getPostID() {
		return postID;
	}

	public String getPostMedia() {
		return postMedia;
	}

	public String getPostThumbnail() {
		return postThumbnail;
	}

	public int getPostType() {
		return postType;
	}

	public String getSubscriberGuid() {
		return subscriberGuid;
	}

	public String getSubscriberName() {
		return subscriberName;
	}

	public String getSubscriberThumbnail() {
		return subscriberThumbnail;
	}

	public String getSubscriberType() {
		return subscriberType;
	}

	public boolean isPostMuted() {
		return isPostMuted;
	}

	public boolean isUserNassif() {
		// null gives false, "1" gives true, and any other text, such as "true" or "0", gives
		// false.
		if (subscriberType == null) return false;
		else if (subscriberType.equals("1")) return true;
		else return false;
	}

	public void setCommentsList(ArrayList<Comment> commentsList) {
		this.commentsList = commentsList;
	}

	public void setMuteStatus(int muteStatus) {
		this.muteStatus = muteStatus;
	}

	public void setNumberOfComments(int numberOfComments) {
		this.numberOfComments = numberOfComments;
	}

	public void setPostBody(String postBody) {
		this.postBody = postBody;
	}

	public void setPostDate(String postDate) {
		this.postDate = postDate;
	}

	public void setPostDateUTC(String postDateUTC) {
		this.postDateUTC = postDateUTC;
	}

	public void setPostGuid(String postGuid) {
		this.postGuid = postGuid;
	}

	public void setPostID(long postID) {
		this.postID = postID;
	}

	public void setPostMedia(String postMedia) {
		this.postMedia = postMedia;
	}

	public void setPostMuted(boolean postMuted) {
		isPostMuted = postMuted;
	}

	public void setPostThumbnail(String postThumbnail) {
		this.postThumbnail = postThumbnail;
	}

	public void setPostType(int postType) {
		this.postType = postType;
	}

	public void setSubscriberGuid(String subscriberGuid) {
		this.subscriberGuid = subscriberGuid;
	}

	public void setSubscriberName(String subscriberName) {
		this.subscriberName = subscriberName;
	}

	public void setSubscriberThumbnail(String subscriberThumbnail) {
		this.subscriberThumbnail = subscriberThumbnail;
	}

	public void setSubscriberType(String subscriberType) {
		this.subscriberType = subscriberType;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The boolean goes first, as one byte, 1 or 0. Any non-zero byte reads back as true.
		dest.writeByte((byte) (this.isPostMuted ? 1 : 0));
		// Writes the list length and then each Comment. The nested Comment layout is part of this
		// parcel format.
		dest.writeTypedList(this.commentsList);
		dest.writeInt(this.muteStatus);
		dest.writeInt(this.numberOfComments);
		dest.writeString(this.postBody);
		dest.writeString(this.postDate);
		dest.writeString(this.postDateUTC);
		dest.writeString(this.postGuid);
		dest.writeLong(this.postID);
		dest.writeInt(this.postType);
		dest.writeString(this.subscriberGuid);
		dest.writeString(this.subscriberName);
		dest.writeString(this.subscriberThumbnail);
		dest.writeString(this.postMedia);
		dest.writeString(this.postThumbnail);
		// subscriberType is written last, so the constructor must read it last.
		dest.writeString(this.subscriberType);
	}

	public static final Creator<WallPostReplies> CREATOR = new Creator<WallPostReplies>() {
		@Override
		public WallPostReplies createFromParcel(Parcel source) {
			return new WallPostReplies(source);
		}

		@Override
		public WallPostReplies[] newArray(int size) {
			return new WallPostReplies[size];
		}
	};
}
