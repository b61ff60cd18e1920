/*
 * Models one SKU of a store item: an id (JSON key itemSkuId), an available quantity and a list of
 * Integer values. clone copies the two ints but gives the copy the same values list, so changes
 * made to that list through either object appear in both. The Parcel holds availableQuantity, id
 * and then the list, and the protected constructor reads them back in that same order.
 */
package fm.nassifzeytoun.datalayer.Models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class StoreItemSKU implements Parcelable, Cloneable {

    private int availableQuantity;

    @SerializedName("itemSkuId")
    private int id;

    private ArrayList<Integer> values;

    @Override
    protected Object clone() {
        StoreItemSKU itemSKU = new StoreItemSKU();
        itemSKU.setId(this.getId());
        itemSKU.setAvailableQuantity(this.getAvailableQuantity());
        // The list reference is shared, not copied, so a StoreItem copied through StoreItem.clone
        // still shares each SKU's values with the original.
        itemSKU.setValues(this.getValues());
        return itemSKU;
    }

    public StoreItemSKU() {
    }

    public int getAvailableQuantity() {
        return availableQuantity;
    }

    public int getId() {
        return id;
    }

    public ArrayList<Integer> getValues() {
        return values;
    }

    public void setAvailableQuantity(int availableQuantity) {
        this.availableQuantity = availableQuantity;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setValues(ArrayList<Integer> values) {
        this.values = values;
    }

    public static final Creator<StoreItemSKU> CREATOR = new Creator<StoreItemSKU>() {
        @Override
        public StoreItemSKU createFromParcel(Parcel in) {
            return new StoreItemSKU(in);
        }

        @Override
        public StoreItemSKU[] newArray(int size) {
            return new StoreItemSKU[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(availableQuantity);
        dest.writeInt(id);
        // writeList tags each element with its type, so reading it back needs a class loader,
        // supplied here as Integer's.
        dest.writeList(values);
    }

    protected StoreItemSKU(Parcel in) {
        availableQuantity = in.readInt();
        id = in.readInt();
        // readList appends into an existing list, so a new one is created first; a list written as
        // null therefore comes back empty rather than null.
        values = new ArrayList<Integer>();
        in.readList(values, Integer.class.getClassLoader());
    }
}
