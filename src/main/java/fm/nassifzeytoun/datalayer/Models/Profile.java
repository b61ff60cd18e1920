/*
 * Holds a user's account profile, filled from JSON by Gson through the @SerializedName keys and
 * passed between Android components as a Parcelable. The shipping address is nested as a
 * ShippingInformation object and parceled through that class's own CREATOR. isUserNassif derives a
 * yes/no flag from the subscriberType string. The parcel field order differs from the declaration
 * order, so writeToParcel and the Parcel constructor must be changed together. The only declared
 * constructor reads from a Parcel.
 */
package fm.nassifzeytoun.datalayer.Models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Profile implements Parcelable {

    /**
     * Each annotation pins the JSON key, so renaming the Java field does not change which key Gson
     * reads.
     */
    @SerializedName("birthDate")
    private String birthDate;
    @SerializedName("displayName")
    private String displayName;
    @SerializedName("email")
    private String email;
    @SerializedName("favoriteItems")
    private List<Object> favoriteItems = null;
    @SerializedName("fullName")
    private String fullName;
    /**
     * Stored as an int, so it is 0 when nothing sets it.
     */
    @SerializedName("gender")
    private int gender;
    @SerializedName("loginId")
    private String loginId;
    @SerializedName("loginType")
    private int loginType;
    @SerializedName("phoneNumber")
    private String phoneNumber;
    @SerializedName("profileImage")
    private String profileImage;

    @SerializedName("shippingInformation")
    private ShippingInformation shippingInformation;

    @SerializedName("subscriberGuid")
    private String subscriberGuid;
    @SerializedName("subscriberType")
    private String subscriberType;
    @SerializedName("xmppGeneratedPassword")
    private String xmppGeneratedPassword;
    @SerializedName("xmppJid")
    private String xmppJid;

    /**
     * The order must stay identical to writeToParcel, from phoneNumber first to subscriberType
     * last.
     */
    protected Profile(Parcel in) {
        this.phoneNumber = in.readString();
        this.birthDate = in.readString();
        this.displayName = in.readString();
        this.email = in.readString();
        this.fullName = in.readString();
        this.gender = in.readInt();
        this.loginId = in.readString();
        this.loginType = in.readInt();
        this.profileImage = in.readString();
        // readParcelable needs a class loader that can see ShippingInformation; a null written by
        // writeToParcel is read back as null.
        this.shippingInformation = in.readParcelable(ShippingInformation.class.getClassLoader());
        this.subscriberGuid = in.readString();
        this.xmppGeneratedPassword = in.readString();
        this.xmppJid = in.readString();
        this.subscriberType = in.readString();
    }

    public String getBirthDate() {
        return birthDate;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getEmail() {
        return email;
    }

    public List<Object> getFavoriteItems() {
        return favoriteItems;
    }

    public String getFullName() {
        return fullName;
    }

    public int getGender() {
        return gender;
    }

    public String getLoginId() {
        return loginId;
    }

    public int getLoginType() {
        return loginType;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public String getProfileImage() {
        return profileImage;
    }

    public ShippingInformation getShippingInformation() {
        return shippingInformation;
    }

    public String getSubscriberGuid() {
        return subscriberGuid;
    }

    public String getSubscriberType() {
        return subscriberType;
    }

    public String getXmppGeneratedPassword() {
        return xmppGeneratedPassword;
    }

    public String getXmppJid() {
        return xmppJid;
    }

    /**
     * Returns true only when subscriberType is exactly the string "1". Null or any other text,
     * such as "01" or " 1", gives false.
     */
    public boolean isUserNassif(){
        if (subscriberType == null)
            return false;

        else if (subscriberType.equals("1"))
            return true;
        else
            return false;

    }

    public void setBirthDate(String birthDate) {
        this.birthDate = birthDate;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setFavoriteItems(List<Object> favoriteItems) {
        this.favoriteItems = favoriteItems;
    }

    public void setFullName(String fullName) {
        this.fullName = fullName;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public void setLoginId(String loginId) {
        this.loginId = loginId;
    }

    public void setLoginType(int loginType) {
        this.loginType = loginType;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public void setProfileImage(String profileImage) {
        this.profileImage = profileImage;
    }

    public void setShippingInformation(ShippingInformation shippingInformation) {
        this.shippingInformation = shippingInformation;
    }

    public void setSubscriberGuid(String subscriberGuid) {
        this.subscriberGuid = subscriberGuid;
    }

    public void setSubscriberType(String subscriberType) {
        this.subscriberType = subscriberType;
    }

    public void setXmppGeneratedPassword(String xmppGeneratedPassword) {
        this.xmppGeneratedPassword = xmppGeneratedPassword;
    }

    public void setXmppJid(String xmppJid) {
        this.xmppJid = xmppJid;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.phoneNumber);
        dest.writeString(this.birthDate);
        dest.writeString(this.displayName);
        dest.writeString(this.email);
        dest.writeString(this.fullName);
        dest.writeInt(this.gender);
        dest.writeString(this.loginId);
        dest.writeInt(this.loginType);
        dest.writeString(this.profileImage);
        // writeParcelable records the class before delegating to
        // ShippingInformation.writeToParcel, which is why the matching read passes that class's
        // loader.
        dest.writeParcelable(this.shippingInformation, flags);
        dest.writeString(this.subscriberGuid);
        dest.writeString(this.xmppGeneratedPassword);
        dest.writeString(this.xmppJid);
        dest.writeString(this.subscriberType);
    }



    /**
     * The static CREATOR field that Parcel uses to rebuild Profile objects and arrays.
     */
    public static final Creator<Profile> CREATOR = new Creator<Profile>() {
        @Override
        public Profile createFromParcel(Parcel source) {return new Profile(source);}

        @Override
        public Profile[] newArray(int size) {return new Profile[size];}
    };
}
