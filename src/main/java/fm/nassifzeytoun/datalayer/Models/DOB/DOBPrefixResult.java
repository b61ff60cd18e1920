/*
 * Holds a prefix string and a sampleMSISDN string, filled from JSON by Gson through the
 * SerializedName keys. It passes between Android components as a Parcel containing both strings in
 * the order prefix, then sampleMSISDN.
 */
package fm.nassifzeytoun.datalayer.Models.DOB;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class DOBPrefixResult implements Parcelable {

    @SerializedName("prefix")
    private String prefix;

    @SerializedName("sampleMSISDN")
    private String sampleMSISDN;

    /**
     * A public no-argument constructor, so Gson and callers can build an empty instance; both
     * fields start out null.
     */
    public DOBPrefixResult() {
    }
    public String getPrefix() {
        return prefix;
    }

    public String getSampleMSISDN() {
        return sampleMSISDN;
    }

    public void setPrefix(String prefix) {
        this.prefix = prefix;
    }

    public void setSampleMSISDN(String sampleMSISDN) {
        this.sampleMSISDN = sampleMSISDN;
    }

    public static final Creator<DOBPrefixResult> CREATOR = new Creator<DOBPrefixResult>() {
        @Override
        public DOBPrefixResult createFromParcel(Parcel in) {
            return new DOBPrefixResult(in);
        }

        @Override
        public DOBPrefixResult[] newArray(int size) {
            return new DOBPrefixResult[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Reads in the protected constructor follow this same order, and a null string written
        // here comes back as null.
        dest.writeString(prefix);
        dest.writeString(sampleMSISDN);
    }

    protected DOBPrefixResult(Parcel in) {
        prefix = in.readString();
        sampleMSISDN = in.readString();
    }
}
