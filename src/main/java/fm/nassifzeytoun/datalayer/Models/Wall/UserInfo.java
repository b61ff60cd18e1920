/*
 * Holds one friend or user record that Gson fills from the JSON keys named in the annotations, and
 * that can be passed between Android components as a Parcelable. It also has static helpers that
 * keep the logged-in user id in SecurePreferences under the key "user_id". The value read there is
 * cached in a static field that every instance shares, and SetUserID keeps the cache and the
 * stored value the same.
 */
package fm.nassifzeytoun.datalayer.Models.Wall;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import fm.nassifzeytoun.datalayer.local.SecurePreferences;

public class UserInfo implements Parcelable {
	@SerializedName("friendGuid")
	private String friendGuid;

	@SerializedName("friendId")
	private int friendId;

	@SerializedName("friendXmppJid")
	private String friendXmppJid;

	@SerializedName("fullName")
	private String fullName;

	@SerializedName("isBlocked")
	private boolean isBlocked;

	@SerializedName("isFriend")
	private boolean isFriend;

	@SerializedName("isMuted")
	private boolean isMuted;

	@SerializedName("subscriberType")
	private Integer subscriberType;

	/**
	 * Process-wide cache of the stored user id. An empty string means it has not been loaded yet,
	 * so GetUserID reads the preferences again.
	 */
	private static String loggedInUserID = "";

	public UserInfo() {
	}

	/**
	 * Returns the cached id when it is non-empty; otherwise reads "user_id" from preferences and
	 * caches it. If the stored value is also empty, the cache stays empty and every call reads the
	 * preferences again.
	 */
	public static String GetUserID(Context context) {
		if (loggedInUserID != null && !loggedInUserID.isEmpty()) {
			return loggedInUserID;
		}

		loggedInUserID = SecurePreferences.getInstance(context).getString("user_id");

		return loggedInUserID;
	}

	public static void SetUserID(Context context, String userID) {
		// Null is turned into "" so that neither the preferences nor the cache ever holds null.
		// After SetUserID(ctx, null), isUserLoggedin returns false.
		if (userID == null) {
			userID = "";
		}

		// Preferences are written before the cache, so the next GetUserID returns the new id in
		// either case.
		SecurePreferences.getInstance(context).put("user_id", userID);
		loggedInUserID = userID;
	}

	/**
	 * Reads the preferences directly and skips the static cache, so it reflects only what
	 * SetUserID stored. It returns true for any non-empty id.
	 */
	public static boolean isUserLoggedin(Context context) {
		String userID = SecurePreferences.getInstance(context).getString("user_id");

		return !userID.isEmpty();
	}

	public String getFriendGuid() {
		return friendGuid;
	}

	public int getFriendId() {
		return friendId;
	}

	public String getFriendXmppJid() {
		return friendXmppJid;
	}

	public String getFullName() {
		return fullName;
	}

	public boolean isBlocked() {
		return isBlocked;
	}

	public boolean isFriend() {
		return isFriend;
	}

	public boolean isMuted() {
		return isMuted;
	}

	/**
	 * Boxed Integer: the null check comes first because comparing null with 1 would unbox it and
	 * throw. Null (key absent) gives false, 1 gives true, and 0 or 2 gives false.
	 */
	public boolean isNassif() {
		return subscriberType != null && subscriberType == 1;
	}

	public void setBlocked(boolean blocked) {
		isBlocked = blocked;
	}

	public void setFriend(boolean friend) {
		isFriend = friend;
	}

	public void setFriendGuid(String friendGuid) {
		this.friendGuid = friendGuid;
	}

	public void setFriendId(int friendId) {
		this.friendId = friendId;
	}

	public void setFriendXmppJid(String friendXmppJid) {
		this.friendXmppJid = friendXmppJid;
	}

	public void setFullName(String fullName) {
		this.fullName = fullName;
	}

	public void setIsNassif(boolean isNassif) {
		// Writes 1 or 0, so setIsNassif(true) followed by isNassif() returns true.
		this.subscriberType = isNassif ? 1 : 0;
	}

	public void setMuted(boolean muted) {
		isMuted = muted;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.friendGuid);
		dest.writeInt(this.friendId);
		dest.writeString(this.friendXmppJid);
		dest.writeString(this.fullName);
		// Each boolean is written as a single byte, 1 or 0. The constructor reads any non-zero
		// byte as true.
		dest.writeByte(this.isBlocked ? (byte) 1 : (byte) 0);
		dest.writeByte(this.isFriend ? (byte) 1 : (byte) 0);
		dest.writeByte(this.isMuted ? (byte) 1 : (byte) 0);
		// Null is written as 0, so after a parcel round trip subscriberType is 0 instead of null.
		// isNassif() returns false in both cases, so its result does not change.
		dest.writeInt(this.subscriberType == null ? 0 : this.subscriberType);
	}

	/**
	 * Must read the fields in exactly the order writeToParcel writes them. Changing the order, or
	 * adding a field to only one side, misassigns every later value.
	 */
	protected UserInfo(Parcel in) {
		this.friendGuid = in.readString();
		this.friendId = in.readInt();
		this.friendXmppJid = in.readString();
		this.fullName = in.readString();
		this.isBlocked = in.readByte() != 0;
		this.isFriend = in.readByte() != 0;
		this.isMuted = in.readByte() != 0;
		this.subscriberType = in.readInt();
	}

	public static final Creator<UserInfo> CREATOR = new Creator<UserInfo>() {
		@Override
		public UserInfo createFromParcel(Parcel source) {
			return new UserInfo(source);
		}

		@Override
		public UserInfo[] newArray(int size) {
			return new UserInfo[size];
		}
	};
}
