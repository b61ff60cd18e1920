/*
 * A Parcelable holder for one search result: display name, full-size and thumbnail image paths,
 * and subscriber id and guid. Gson fills it from the annotated JSON keys, setters change it, and
 * writeToParcel together with the protected Parcel constructor carry it across component
 * boundaries.
 */
package fm.nassifzeytoun.datalayer.Models.Wall;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class UserInfoSearch implements Parcelable {
	@SerializedName("displayName")
	private String displayName;

	@SerializedName("imagePath")
	private String imagePath;

	@SerializedName("subscriberGuid")
	private String subscriberGuid;

	@SerializedName("subscriberId")
	private int subscriberId;

	@SerializedName("thumbImagePath")
	private String thumbImagePath;

	/**
	 * The only constructor takes a Parcel and is protected. Code outside this package and its
	 * subclasses gets instances through CREATOR or through deserialization such as Gson.
	 */
	protected UserInfoSearch(Parcel in) {
		this.displayName = in.readString();
		this.imagePath = in.readString();
		this.subscriberGuid = in.readString();
		// The int id sits between two strings. Its position here must match writeToParcel, or the
		// strings after it are read misaligned.
		this.subscriberId = in.readInt();
		this.thumbImagePath = in.readString();
	}

	public String getDisplayName() {
		return displayName;
	}

	public String getImagePath() {
		return imagePath;
	}

	public String getSubscriberGuid() {
		return subscriberGuid;
	}

	public int getSubscriberId() {
		return subscriberId;
	}

	public String getThumbImagePath() {
		return thumbImagePath;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	public void setImagePath(String imagePath) {
		this.imagePath = imagePath;
	}

	public void setSubscriberGuid(String subscriberGuid) {
		this.subscriberGuid = subscriberGuid;
	}

	public void setSubscriberId(int subscriberId) {
		this.subscriberId = subscriberId;
	}

	public void setThumbImagePath(String thumbImagePath) {
		this.thumbImagePath = thumbImagePath;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Writes in field declaration order. The Parcel constructor above reads in this same
		// order.
		dest.writeString(this.displayName);
		dest.writeString(this.imagePath);
		dest.writeString(this.subscriberGuid);
		dest.writeInt(this.subscriberId);
		dest.writeString(this.thumbImagePath);
	}

	public static final Creator<UserInfoSearch> CREATOR = new Creator<UserInfoSearch>() {
		@Override
		public UserInfoSearch createFromParcel(Parcel source) {
			return new UserInfoSearch(source);
		}

		@Override
		public UserInfoSearch[] newArray(int size) {
			return new UserInfoSearch[size];
		}
	};
}
