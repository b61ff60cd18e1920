/*
 * Describes a post shown on the wall: body, dates, media, type, comment count, mute status and the
 * author's subscriber details. The object passes between components through writeToParcel and the
 * Parcel constructor, which share one field order. Whether the author is a Nassif subscriber is
 * worked out from the string subscriberType.
 */
package fm.nassifzeytoun.datalayer.Models.Wall;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Common post on the Nassif Wall.
 */
public class WallPost implements Parcelable {
	/**
	 * Unlike the sibling models, these fields have no serialization annotations, so any name-based
	 * mapping uses these exact field names. Renaming one changes its key.
	 */
	private int numberOfComments;
	private String postBody;
	private String postDate;
	private String postDateUTC;
	private String postGuid;
	/**
	 * Held as long here, while WallPush keeps the post id as int.
	 */
	private long postId;
	private String postMedia;
	private String postThumbnail;
	private int postType;
	private String subscriberGuid;
	private String subscriberName;
	private String subscriberThumbnail;
	private int muteStatus;
	/**
	 * Held as a String here, while UserInfo keeps subscriberType as an Integer. isUserNassif
	 * compares it with the text "1".
	 */
	private String subscriberType;

	public WallPost() {
	}

	public boolean HasUserLiked() {
		return false;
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

	public long getPostId() {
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
		// Uses an exact string comparison: null gives false, "1" gives true, and "0", " 1" or "01"
		// give false.
		if (subscriberType == null) return false;
		else if (subscriberType.equals("1")) return true;
		else return false;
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

	public void setPostId(long postId) {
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
		// The write order is not the declaration order: postMedia and postThumbnail come after
		// subscriberThumbnail, and muteStatus and subscriberType come last. The Parcel constructor
		// must follow this sequence.
		dest.writeInt(this.numberOfComments);
		dest.writeString(this.postBody);
		dest.writeString(this.postDate);
		dest.writeString(this.postDateUTC);
		dest.writeString(this.postGuid);
		dest.writeLong(this.postId);
		dest.writeInt(this.postType);
		dest.writeString(this.subscriberGuid);
		dest.writeString(this.subscriberName);
		dest.writeString(this.subscriberThumbnail);
		dest.writeString(this.postMedia);
		dest.writeString(this.postThumbnail);
		dest.writeInt(this.muteStatus);
		dest.writeString(this.subscriberType);
	}

	/**
	 * Mirrors writeToParcel step by step, so a change to one method needs the same change in the
	 * other.
	 */
	protected WallPost(Parcel in) {
		this.numberOfComments = in.readInt();
		this.postBody = in.readString();
		this.postDate = in.readString();
		this.postDateUTC = in.readString();
		this.postGuid = in.readString();
		this.postId = in.readLong();
		this.postType = in.readInt();
		this.subscriberGuid = in.readString();
		this.subscriberName = in.readString();
		this.subscriberThumbnail = in.readString();
		this.postMedia = in.readString();
		this.postThumbnail = in.readString();
		this.muteStatus = in.readInt();
		this.subscriberType = in.readString();
	}

	public static final Creator<WallPost> CREATOR = new Creator<WallPost>() {
		@Override
		public WallPost createFromParcel(Parcel source) {
			return new WallPost(source);
		}

		@Override
		public WallPost[] newArray(int size) {
			return new WallPost[size];
		}
	};
}
