/*
 * Holds a server result made of an image logo, a product message, a transactionID and a
 * correctMSISDN flag. Gson fills it through the SerializedName keys and it moves between Android
 * components as a Parcel. The three strings are written first and the flag last as a single byte,
 * and the protected constructor reads them back in that same sequence.
 */
package fm.nassifzeytoun.datalayer.Models.DOB;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class DOBPendingSubscriptionResult implements Parcelable {

    @SerializedName("imageLogo")
    private String imageLogo;

    @SerializedName("productMessage")
    private String productMessage;

    @SerializedName("transactionID")
    private String transactionID;

    /**
     * Primitive boolean, so a JSON response without this key leaves it false rather than null.
     */
    @SerializedName("correctMSISDN")
    private boolean correctMSISDN;

    public String getImageLogo() {
        return imageLogo;
    }

    public String getProductMessage() {
        return productMessage;
    }

    public String getTransactionID() {
        return transactionID;
    }

    public boolean isCorrectMSISDN() {
        return correctMSISDN;
    }

    public void setCorrectMSISDN(boolean correctMSISDN) {
        this.correctMSISDN = correctMSISDN;
    }

    public void setImageLogo(String imageLogo) {
        this.imageLogo = imageLogo;
    }

    public void setProductMessage(String productMessage) {
        this.productMessage = productMessage;
    }

    public void setTransactionID(String transactionID) {
        this.transactionID = transactionID;
    }

    public static final Creator<DOBPendingSubscriptionResult> CREATOR = new Creator<DOBPendingSubscriptionResult>() {
        @Override
        public DOBPendingSubscriptionResult createFromParcel(Parcel in) {
            return new DOBPendingSubscriptionResult(in);
        }

        @Override
        public DOBPendingSubscriptionResult[] newArray(int size) {
            return new DOBPendingSubscriptionResult[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order (three strings, then the flag byte) must match the reads in the
        // protected constructor exactly.
        dest.writeString(imageLogo);
        dest.writeString(productMessage);
        dest.writeString(transactionID);
        // The flag is packed into one byte, 1 for true and 0 for false.
        dest.writeByte((byte) (correctMSISDN ? 1 : 0));
    }

    protected DOBPendingSubscriptionResult(Parcel in) {
        imageLogo = in.readString();
        productMessage = in.readString();
        transactionID = in.readString();
        // Any non-zero byte reads back as true.
        correctMSISDN = in.readByte() != 0;
    }
}
