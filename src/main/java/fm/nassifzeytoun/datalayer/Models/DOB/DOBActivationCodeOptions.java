/*
 * Holds server flags saying whether an activation code and a promotion code apply, together with
 * prefix and sampleMSISDN strings. Gson converts it to and from JSON using the SerializedName
 * keys, and the Parcelable members pass it between Android components. Each create and serialize
 * call builds its own Gson instance, so no converter state is shared between calls. The Parcel
 * path writes four values in a fixed order and the protected constructor reads them back in that
 * same order, so the two must always be changed together.
 */
package fm.nassifzeytoun.datalayer.Models.DOB;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

public class DOBActivationCodeOptions implements Parcelable {

    /**
     * Boxed rather than primitive, so a JSON response that lacks this key leaves the field null
     * instead of false.
     */
    @SerializedName("hasActivationCode")
    private Boolean hasActivationCode;

    @SerializedName("hasPromotionCode")
    private Boolean hasPromotionCode;

    @SerializedName("prefix")
    private String prefix;

    @SerializedName("sampleMSISDN")
    private String sampleMSISDN;
    public static DOBActivationCodeOptions create(String json)
    {
        // Gson fills only the fields whose SerializedName keys appear in the JSON, so any key
        // missing from the input leaves its field null.
        return new Gson().fromJson(json, DOBActivationCodeOptions.class);
    }

    public String serialize()
    {
        return new Gson().toJson(this);
    }

    public DOBActivationCodeOptions() {
    }
    public Boolean getHasActivationCode() {
        return hasActivationCode;
    }

    public Boolean getHasPromotionCode() {
        return hasPromotionCode;
    }

    public String getPrefix() {
        return prefix;
    }

    public String getSampleMSISDN() {
        return sampleMSISDN;
    }

    public void setHasActivationCode(Boolean hasActivationCode) {
        this.hasActivationCode = hasActivationCode;
    }

    public void setHasPromotionCode(Boolean hasPromotionCode) {
        this.hasPromotionCode = hasPromotionCode;
    }

    public void setPrefix(String prefix) {
        this.prefix = prefix;
    }

    public void setSampleMSISDN(String sampleMSISDN) {
        this.sampleMSISDN = sampleMSISDN;
    }

    public static final Creator<DOBActivationCodeOptions> CREATOR = new Creator<DOBActivationCodeOptions>() {
        @Override
        public DOBActivationCodeOptions createFromParcel(Parcel in) {
            return new DOBActivationCodeOptions(in);
        }

        @Override
        public DOBActivationCodeOptions[] newArray(int size) {
            return new DOBActivationCodeOptions[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Each flag travels as a full int, 1 for true and 0 for false, followed by the two
        // strings; the reading constructor expects exactly two ints and then two strings.
        dest.writeInt(hasActivationCode ? 1 : 0);
        dest.writeInt(hasPromotionCode ? 1 : 0);
        dest.writeString(prefix);
        dest.writeString(sampleMSISDN);
    }

    protected DOBActivationCodeOptions(Parcel in) {
        // Any int other than 1 reads back as false, so after a parcel round trip both flags are
        // non-null Booleans.
        hasActivationCode = in.readInt() == 1;
        hasPromotionCode = in.readInt() == 1;
        prefix = in.readString();
        sampleMSISDN = in.readString();
    }
}
