/*
 * Carries a single payment gateway URL string and passes it between Android components as a
 * Parcelable.
 */
package fm.nassifzeytoun.datalayer.Models;

import android.os.Parcel;
import android.os.Parcelable;

public class CheckoutResult implements Parcelable {
    private String paymentGatewayUrl;

    public CheckoutResult() {

    }

    public String getPaymentGatewayUrl() {
        return paymentGatewayUrl;
    }

    public void setPaymentGatewayUrl(String paymentGatewayUrl) {
        this.paymentGatewayUrl = paymentGatewayUrl;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.paymentGatewayUrl);
    }

    /**
     * Reads back the one string written by writeToParcel; a null URL survives the round trip as
     * null.
     */
    protected CheckoutResult(Parcel in) {
        this.paymentGatewayUrl = in.readString();
    }

    public static final Creator<CheckoutResult> CREATOR = new Creator<CheckoutResult>() {
        @Override
        public CheckoutResult createFromParcel(Parcel source) {
            return new CheckoutResult(source);
        }

        @Override
        public CheckoutResult[] newArray(int size) {
            return new CheckoutResult[size];
        }
    };
}
