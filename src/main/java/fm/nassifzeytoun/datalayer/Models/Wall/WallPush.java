/*
 * Holds a post payload with its comment list, as Gson reads it from the annotated keys, and it can
 * travel through a Parcel. It carries the same post fields as WallPostReplies except the separate
 * isPostMuted flag, and it keeps postId as an int rather than a long. The comment list is written
 * first as typed Comment parcelables, and the scalar fields follow in an order that writeToParcel
 * and the protected constructor must keep identical.
 */
package fm.nassifzeytoun.datalayer.Models.Wall;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import fm.nassifzeytoun.datalayer.Models.VideoGallery.Comment;

import java.util.ArrayList;

public class WallPush implements Parcelable {
	/**
	 * Here the field name matches its JSON key, while WallPostReplies maps the same key to
	 * commentsList.
	 */
	@SerializedName("customCommentList")
	private ArrayList<Comment> customCommentList;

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
	 * Held as int, while WallPost and WallPostReplies use long. Copying an id from them into this
	 * field needs a narrowing cast.
	 */
	@SerializedName("postId")
	private int postId;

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

	@SerializedName("muteStatus")
	private int muteStatus;

	@SerializedName("subscriberType")
	private String subscriberType;

	/**
	 * A public no-argument constructor, so callers can build an instance and fill it through the
	 * setters.
	 */
	public WallPush() {
	}

	public ArrayList<Comment> getCustomCommentList() {
		// Returns the internal list itself, not a copy. Changes a caller makes show up in this
		// object and in what is later parcelled.
		return customCommentList;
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

	public int getPostId() {
		return postId;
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

	public boolean isUserNassif() {
		// Only the exact text "1" counts as a Nassif subscriber; null and any other value give
		// false.
		if (subscriberType == null) return false;
		else if (subscriberType.equals("1")) return true;
		else return false;
	}

	public void setCustomCommentList(ArrayList<Comment> customCommentList) {
		this.customCommentList = customCommentList;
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

	public void setPostId(int postId) {
		this.postId = postId;
	}

	public void setPostMedia(String postMedia) {
		this.postMedia = postMedia;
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

	public void setSubscriberName(String strSubscriberName) {
		this.subscriberName = strSubscriberName;
	}

	public void setSubscriberThumbnail(String strSubscriberThumbnail) {
		this.subscriberThumbnail = strSubscriberThumbnail;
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
		// The list is written first, as a count followed by each Comment, and a null list is
		// written as a negative count. The constructor reads it back before any scalar field.
		dest.writeTypedList(this.customCommentList);
		dest.writeInt(this.numberOfComments);
		dest.writeString(this.postBody);
		dest.writeString(this.postDate);
		dest.writeString(this.postDateUTC);
		dest.writeString(this.postGuid);
		// Written as an int to match the field type. Changing postId to long means changing both
		// this line and readInt in the constructor.
		dest.writeInt(this.postId);
		dest.writeInt(this.postType);
		dest.writeString(this.subscriberGuid);
		dest.writeString(this.subscriberName);
		dest.writeString(this.subscriberThumbnail);
		dest.writeString(this.postMedia);
		dest.writeString(this.postThumbnail);
		// muteStatus comes after postThumbnail, not next to the other ints. The constructor reads
		// it in the same spot.
		dest.writeInt(this.muteStatus);
		dest.writeString(this.subscriberType);
	}

	protected WallPush(Parcel in) {
		// A list written as null comes back as null, and an empty list comes back empty. Each
		// element is rebuilt through Comment.CREATOR.
		this.customCommentList = in.createTypedArrayList(Comment.CREATOR);
		this.numberOfComments = in.readInt();
		this.postBody = in.readString();
		this.postDate = in.readString();
		this.postDateUTC = in.readString();
		this.postGuid = in.readString();
		this.postId = in.readInt();
		this.postType = in.readInt();
		this.subscriberGuid = in.readString();
		this.subscriberName = in.readString();
		this.subscriberThumbnail = in.readString();
		this.postMedia = in.readString();
		this.postThumbnail = in.readString();
		this.muteStatus = in.readInt();
		// subscriberType is the last value read, matching the last write in writeToParcel.
		this.subscriberType = in.readString();
	}

	public static final Creator<WallPush> CREATOR = new Creator<WallPush>() {
		@Override
		public WallPush createFromParcel(Parcel source) {
			return new WallPush(source);
		}

		@Override
		public WallPush[] newArray(int size) {
			return new WallPush[size];
		}
	};
}
