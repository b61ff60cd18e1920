/*
 * Purchase record holding an OrderInfo, a list of OrderItems, a price, a purchase date string and
 * an id, built by Gson from JSON and passed between Android components as a Parcelable.
 * writeToParcel writes the primitives first, then info as a nested Parcelable and items as a
 * generic list. The protected constructor reads them back through CREATOR, using each class's own
 * loader to rebuild the nested objects.
 */
package fm.nassifzeytoun.datalayer.Models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class Order implements Parcelable {

    @SerializedName("info")
    private OrderInfo info;

    @SerializedName("items")
    private List<OrderItem> items;

    @SerializedName("price")
    private double price;

    @SerializedName("purchaseDate")
    private String purchaseDate;

    @SerializedName("purchaseId")
    private int purchaseId;

    /**
     * Reads price, purchaseDate, purchaseId, info and items in the same order writeToParcel writes them. Both
     * methods must change together, or each value lands in the wrong field.
     */
    protected Order(Parcel in) {
        price = in.readDouble();
        purchaseDate = in.readString();
        purchaseId = in.readInt();
        // readParcelable needs a loader that can find OrderInfo's CREATOR; a null info written by
        // writeParcelable reads back as null.
        info = in.readParcelable(OrderInfo.class.getClassLoader());
        // A new ArrayList is created here and readList fills it, with the OrderItem loader used to
        // rebuild each element.
        in.readList(items = new ArrayList<>(), OrderItem.class.getClassLoader());
    }

    public OrderInfo getInfo() {
        return info;
    }

    public void setInfo(OrderInfo info) {
        this.info = info;
    }

    public List<OrderItem> getItems() {
        return items;
    }

    public void setItems(List<OrderItem> items) {
        this.items = items;
    }

    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public String getPurchaseDate() {
        return purchaseDate;
    }

    public void setPurchaseDate(String purchaseDate) {
        this.purchaseDate = purchaseDate;
    }

    public int getPurchaseId() {
        return purchaseId;
    }

    public void setPurchaseId(int purchaseId) {
        this.purchaseId = purchaseId;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeDouble(price);
        dest.writeString(purchaseDate);
        dest.writeInt(purchaseId);
        // flags are passed on so info writes itself with the same flags.
        dest.writeParcelable(info, flags);
        // writeList writes each element through writeValue, so every element must be a type Parcel
        // can write.
        dest.writeList(items);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Order> CREATOR = new Creator<Order>() {
        @Override
        public Order createFromParcel(Parcel in) {
            return new Order(in);
        }

        @Override
        public Order[] newArray(int size) {
            return new Order[size];
        }
    };
}
