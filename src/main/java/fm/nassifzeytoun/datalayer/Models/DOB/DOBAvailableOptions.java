/*
 * Describes which subscription actions are offered to a subscriber (subscribe, unsubscribe,
 * activation and unsubscribe PIN) along with a subscriberMSISDN string. Gson maps all five fields
 * to and from JSON through their SerializedName keys. The Parcel form carries the four flags only,
 * written as ints in the order unsubscribe, subscribe, activation, unsubscribe PIN. The protected
 * constructor reads them back in that same order, so reordering one side alone would swap flags
 * between fields.
 */
package fm.nassifzeytoun.datalayer.Models.DOB;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

public class DOBAvailableOptions implements Parcelable {

    /**
     * Set from JSON or through its setter; it takes no part in the Parcel form.
     */
    @SerializedName("subscriberMSISDN")
    private String subscriberMSISDN;

    @SerializedName("hasUnsubscribe")
    private Boolean hasUnsubscribe;

    @SerializedName("hasSubscribe")
    private Boolean hasSubscribe;

    @SerializedName("hasActivation")
    private Boolean hasActivation;

    @SerializedName("hasUnsubscribePIN")
    private Boolean hasUnsubscribePIN;

    public static DOBAvailableOptions create(String json)
    {
        // Creates a fresh Gson for each call; keys missing from the JSON leave their Boolean or
        // String fields null.
        return new Gson().fromJson(json, DOBAvailableOptions.class);
    }

    public String serialize()
    {
        // By default Gson leaves null fields out of its output, so unset flags produce no key at
        // all rather than a JSON null.
        return new Gson().toJson(this);
    }
    public DOBAvailableOptions() {
    }
    public Boolean getHasActivation() {
        return hasActivation;
    }

    public Boolean getHasSubscribe() {
        return hasSubscribe;
    }

    public Boolean getHasUnsubscribe() {
        return hasUnsubscribe;
    }

    public Boolean getHasUnsubscribePIN() {
        return hasUnsubscribePIN;
    }

    public String getSubscriberMSISDN() {
        return subscriberMSISDN;
    }

    public void setHasActivation(Boolean hasActivation) {
        this.hasActivation = hasActivation;
    }

    public void setHasSubscribe(Boolean hasSubscribe) {
        this.hasSubscribe = hasSubscribe;
    }

    public void setHasUnsubscribe(Boolean hasUnsubscribe) {
        this.hasUnsubscribe = hasUnsubscribe;
    }

    public void setHasUnsubscribePIN(Boolean hasUnsubscribePIN) {
        this.hasUnsubscribePIN = hasUnsubscribePIN;
    }

    public void setSubscriberMSISDN(String subscriberMSISDN) {
        this.subscriberMSISDN = subscriberMSISDN;
    }

    public static final Creator<DOBAvailableOptions> CREATOR = new Creator<DOBAvailableOptions>() {
        @Override
        public DOBAvailableOptions createFromParcel(Parcel in) {
            return new DOBAvailableOptions(in);
        }

        @Override
        public DOBAvailableOptions[] newArray(int size) {
            return new DOBAvailableOptions[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order here (unsubscribe, subscribe, activation, unsubscribe PIN) must match the
        // reads in the protected constructor one for one.
        dest.writeInt(hasUnsubscribe ? 1 : 0);
        dest.writeInt(hasSubscribe ? 1 : 0);
        dest.writeInt(hasActivation ? 1 : 0);
        dest.writeInt(hasUnsubscribePIN ? 1 : 0);
    }

    protected DOBAvailableOptions(Parcel in) {
        // Only the value 1 becomes true and anything else becomes false; subscriberMSISDN is not
        // assigned here, so a parcelled copy has it null.
        hasUnsubscribe = in.readInt() == 1;
        hasSubscribe = in.readInt() == 1;
        hasActivation = in.readInt() == 1;
        hasUnsubscribePIN = in.readInt() == 1;
    }
}
