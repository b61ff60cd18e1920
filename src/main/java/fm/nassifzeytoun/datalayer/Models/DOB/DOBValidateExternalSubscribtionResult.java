/*
 * Holds a server result made of an image logo, a product message, a USSD string and an
 * isSubscribed flag that may be null. Gson fills it through the SerializedName keys, and it moves
 * between Android components as a Parcel. The three strings are written in a fixed order, followed
 * by one byte that encodes the flag in three states so that null survives the round trip. The
 * protected constructor reads all of these back in the same order.
 */
package fm.nassifzeytoun.datalayer.Models.DOB;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class DOBValidateExternalSubscribtionResult implements Parcelable {
    @SerializedName("imageLogo")
    private String imageLogo;

    @SerializedName("productMessage")
    private String productMessage;

    @SerializedName("USSD")
    private String USSD;

    /**
     * Boxed so that a response lacking this key stays null; the parcel code keeps that third state
     * rather than collapsing it to false.
     */
    @SerializedName("isSubscribed")
    private Boolean isSubscribed;

    public String getImageLogo() {
        return imageLogo;
    }

    public String getProductMessage() {
        return productMessage;
    }

    /**
     * May return null when the server omitted the key, so callers that unbox the result must
     * handle that case.
     */
    public Boolean getSubscribed() {
        return isSubscribed;
    }

    public String getUSSD() {
        return USSD;
    }

    public void setImageLogo(String imageLogo) {
        this.imageLogo = imageLogo;
    }

    public void setProductMessage(String productMessage) {
        this.productMessage = productMessage;
    }

    public void setSubscribed(Boolean subscribed) {
        isSubscribed = subscribed;
    }

    public void setUSSD(String USSD) {
        this.USSD = USSD;
    }

    public static final Creator<DOBValidateExternalSubscribtionResult> CREATOR = new Creator<DOBValidateExternalSubscribtionResult>() {
        @Override
        public DOBValidateExternalSubscribtionResult createFromParcel(Parcel in) {
            return new DOBValidateExternalSubscribtionResult(in);
        }

        @Override
        public DOBValidateExternalSubscribtionResult[] newArray(int size) {
            return new DOBValidateExternalSubscribtionResult[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The three strings come first, in this order, and the flag byte comes last; the
        // constructor reads them in that same order.
        dest.writeString(imageLogo);
        dest.writeString(productMessage);
        dest.writeString(USSD);
        // 0 = null, 1 = true, 2 = false
        dest.writeByte((byte) (isSubscribed == null ? 0 : isSubscribed ? 1 : 2));
    }

    protected DOBValidateExternalSubscribtionResult(Parcel in) {
        imageLogo = in.readString();
        productMessage = in.readString();
        USSD = in.readString();
        byte tmpIsSubscribed = in.readByte();
        // Reverses the byte encoding: 0 gives null and 1 gives true, while 2 or any other value
        // gives false.
        isSubscribed = tmpIsSubscribed == 0 ? null : tmpIsSubscribed == 1;
    }
}
