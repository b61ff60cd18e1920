/*
 * Holds four strings returned by the server: an image logo, a product message, an SMS body and an
 * SMS destination. Gson fills them through their SerializedName keys and they travel between
 * Android components as a Parcel. writeToParcel emits the four strings in a fixed order and the
 * protected constructor reads them back in that same order, so the two must change together.
 */
package fm.nassifzeytoun.datalayer.Models.DOB;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class DOBPendingSubscriptionMOResult implements Parcelable {

    @SerializedName("imageLogo")
    private String imageLogo;

    @SerializedName("productMessage")
    private String productMessage;

    /**
     * Gson matches this key case-sensitively, so the response must spell it exactly "SMSBody".
     */
    @SerializedName("SMSBody")
    private String SMSBody;

    @SerializedName("SMSTo")
    private String SMSTo;

    public String getImageLogo() {
        return imageLogo;
    }

    public String getProductMessage() {
        return productMessage;
    }

    public String getSMSBody() {
        return SMSBody;
    }

    public String getSMSTo() {
        return SMSTo;
    }

    public void setImageLogo(String imageLogo) {
        this.imageLogo = imageLogo;
    }

    public void setProductMessage(String productMessage) {
        this.productMessage = productMessage;
    }

    public void setSMSBody(String SMSBody) {
        this.SMSBody = SMSBody;
    }

    public void setSMSTo(String SMSTo) {
        this.SMSTo = SMSTo;
    }

    public static final Creator<DOBPendingSubscriptionMOResult> CREATOR = new Creator<DOBPendingSubscriptionMOResult>() {
        @Override
        public DOBPendingSubscriptionMOResult createFromParcel(Parcel in) {
            return new DOBPendingSubscriptionMOResult(in);
        }

        @Override
        public DOBPendingSubscriptionMOResult[] newArray(int size) {
            return new DOBPendingSubscriptionMOResult[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeString accepts null and readString returns it as null, so unset fields survive the
        // round trip unchanged; the order of these four writes is the order the constructor reads.
        dest.writeString(imageLogo);
        dest.writeString(productMessage);
        dest.writeString(SMSBody);
        dest.writeString(SMSTo);
    }

    protected DOBPendingSubscriptionMOResult(Parcel in) {
        imageLogo = in.readString();
        productMessage = in.readString();
        SMSBody = in.readString();
        SMSTo = in.readString();
    }
}
