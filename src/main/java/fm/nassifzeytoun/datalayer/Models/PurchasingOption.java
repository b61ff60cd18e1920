/*
 * Describes one purchasable option and carries it between Android components as a Parcelable. An
 * option has an amount with a symbol, a length in days, product and price-list identifiers,
 * display text and logo, and the moMessage, moSender, prefix and sampleMSISDN values. The only
 * declared constructor reads from a Parcel, and the setters adjust fields afterwards.
 * writeToParcel and that constructor use one fixed field order that both must keep.
 */
package fm.nassifzeytoun.datalayer.Models;

import android.os.Parcel;
import android.os.Parcelable;

public class PurchasingOption implements Parcelable {

    private String description;
    private String symbol;
    private int valueInDays;
    /**
     * Held as a double, so a value such as 9.99 crosses the parcel bit for bit unchanged.
     */
    private double amount;
    private String productID;
    private String title;
    private String productMessage;
    /**
     * The field name begins with a capital letter, so its setter assigns it without this.
     */
    private String ServicePriceListID;
    private String imageLogo;
    private String moMessage;
    private String moSender;
    private int type;
    private String prefix;
    private String sampleMSISDN;

    /**
     * Reads the fourteen fields in the exact order writeToParcel writes them; swapping a string
     * and an int read would misparse every later value.
     */
    protected PurchasingOption(Parcel in) {
        description = in.readString();
        symbol = in.readString();
        valueInDays = in.readInt();
        amount = in.readDouble();
        productID = in.readString();
        title = in.readString();
        productMessage = in.readString();
        ServicePriceListID = in.readString();
        imageLogo = in.readString();
        moMessage = in.readString();
        moSender = in.readString();
        type = in.readInt();
        prefix = in.readString();
        sampleMSISDN = in.readString();
    }

    public double getAmount() {
        return amount;
    }

    public String getDescription() {
        return description;
    }

    public String getImageLogo() {
        return imageLogo;
    }

    public String getMoMessage() {
        return moMessage;
    }

    public String getMoSender() {
        return moSender;
    }

    public String getPrefix() {
        return prefix;
    }

    public String getProductID() {
        return productID;
    }

    public String getProductMessage() {
        return productMessage;
    }

    public String getSampleMSISDN() {
        return sampleMSISDN;
    }

    public String getServicePriceListID() {
        return ServicePriceListID;
    }

    public String getSymbol() {
        return symbol;
    }

    public String getTitle() {
        return title;
    }

    public int getType() {
        return type;
    }

    public int getValueInDays() {
        return valueInDays;
    }

    public void setAmount(double amount) {
        this.amount = amount;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setImageLogo(String imageLogo) {
        this.imageLogo = imageLogo;
    }

    public void setMoMessage(String moMessage) {
        this.moMessage = moMessage;
    }

    public void setMoSender(String moSender) {
        this.moSender = moSender;
    }

    public void setPrefix(String prefix) {
        this.prefix = prefix;
    }

    public void setProductID(String productID) {
        this.productID = productID;
    }

    public void setProductMessage(String productMessage) {
        this.productMessage = productMessage;
    }

    public void setSampleMSISDN(String sampleMSISDN) {
        this.sampleMSISDN = sampleMSISDN;
    }

    /**
     * The parameter name differs from the field only in case, so the plain assignment reaches the
     * field.
     */
    public void setServicePriceListID(String servicePriceListID) {
        ServicePriceListID = servicePriceListID;
    }

    public void setSymbol(String symbol) {
        this.symbol = symbol;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setValueInDays(int valueInDays) {
        this.valueInDays = valueInDays;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes eleven strings, the two ints valueInDays and type, and the double amount, in the
        // order the Parcel constructor reads them.
        dest.writeString(description);
        dest.writeString(symbol);
        dest.writeInt(valueInDays);
        dest.writeDouble(amount);
        dest.writeString(productID);
        dest.writeString(title);
        dest.writeString(productMessage);
        dest.writeString(ServicePriceListID);
        dest.writeString(imageLogo);
        dest.writeString(moMessage);
        dest.writeString(moSender);
        dest.writeInt(type);
        dest.writeString(prefix);
        dest.writeString(sampleMSISDN);
    }

    /**
     * The static CREATOR field that Parcel uses to rebuild PurchasingOption objects and arrays.
     */
    public static final Creator<PurchasingOption> CREATOR = new Creator<PurchasingOption>() {
        @Override
        public PurchasingOption createFromParcel(Parcel in) {
            return new PurchasingOption(in);
        }

        @Override
        public PurchasingOption[] newArray(int size) {
            return new PurchasingOption[size];
        }
    };
}
