/*
 * Holds an image logo string and a product message string returned for a subscribe call. Gson
 * fills them through their SerializedName keys, and they travel as a Parcel that writes and reads
 * the two strings in the same order.
 */
package fm.nassifzeytoun.datalayer.Models.DOB;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class DOBSubscribeResult implements Parcelable {

    @SerializedName("imageLogo")
    private String imageLogo;

    @SerializedName("productMessage")
    private String productMessage;

    /**
     * Leaves both fields null until they are set through setters or by Gson.
     */
    public DOBSubscribeResult() {
    }
    public String getImageLogo() {
        return imageLogo;
    }

    public String getProductMessage() {
        return productMessage;
    }

    public void setImageLogo(String imageLogo) {
        this.imageLogo = imageLogo;
    }

    public void setProductMessage(String productMessage) {
        this.productMessage = productMessage;
    }

    public static final Creator<DOBSubscribeResult> CREATOR = new Creator<DOBSubscribeResult>() {
        @Override
        public DOBSubscribeResult createFromParcel(Parcel in) {
            return new DOBSubscribeResult(in);
        }

        @Override
        public DOBSubscribeResult[] newArray(int size) {
            return new DOBSubscribeResult[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // imageLogo is written before productMessage, and the protected constructor reads them
        // back in that order.
        dest.writeString(imageLogo);
        dest.writeString(productMessage);
    }

    protected DOBSubscribeResult(Parcel in) {
        imageLogo = in.readString();
        productMessage = in.readString();
    }
}
