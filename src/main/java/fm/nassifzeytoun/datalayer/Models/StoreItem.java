/*
 * Models a store product with its description, price, favourite flag, thumbnail path, image list,
 * option list and SKU list. Gson fills it from JSON, renaming several fields through
 * SerializedName, and it passes between Android components as a Parcel. copy delegates to clone,
 * which gives the new item new option and SKU lists filled with clones of each element, but shares
 * the same images list with the original. The Parcel holds every field in one fixed order,
 * including three typed lists rebuilt through the CREATOR of each element class, so those element
 * classes must stay Parcelable.
 */
package fm.nassifzeytoun.datalayer.Models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class StoreItem implements Parcelable, Cloneable {

    /**
     * Fields without SerializedName use their Java names as JSON keys.
     */
    private String description;

    @SerializedName("favorite")
    private boolean isFavorite;

    @SerializedName("itemId")
    private int id;

    private String name;

    private double price;

    @SerializedName("thumbImagePath")
    private String image;

    private ArrayList<StoreImage> images;

    private ArrayList<StoreItemOption> options;

    @SerializedName("itemSku")
    private ArrayList<StoreItemSKU> itemSKU;

    @SerializedName("itemGuid")
    private String itemGuid;

    /**
     * Builds the copy by hand rather than calling super.clone, so no CloneNotSupportedException
     * can arise. Scalar fields are copied directly, while options and SKUs are copied element by
     * element through their own clone methods.
     */
    @Override
    protected Object clone()
    {
        StoreItem item = new StoreItem();
        item.setDescription(this.getDescription());
        item.setFavorite(this.isFavorite());
        item.setId(this.getId());
        item.setName(this.getName());
        item.setPrice(this.getPrice());
        item.setImage(this.getImage());
        // The copy receives the same images list object, so adding or removing images through
        // either item shows up in both.
        item.setImages(this.getImages());
        // New empty lists are installed before the loops below fill them, so the copy never holds
        // this item's own option or SKU lists.
        item.setOptions(new ArrayList<StoreItemOption>());
        item.setItemSKU(new ArrayList<StoreItemSKU>());
        item.setItemGuid(this.getItemGuid());
        // Each option is cloned through StoreItemOption.clone, which also gives it new value
        // lists; SKUs below are cloned through StoreItemSKU.clone.
        for (StoreItemOption option :  this.getOptions()) {
            item.getOptions().add((StoreItemOption) option.clone());
        }
        for (StoreItemSKU sku :  this.getItemSKU()) {
            item.getItemSKU().add((StoreItemSKU) sku.clone());
        }


        return item;
    }

    /**
     * Public wrapper around the protected clone; the cast always succeeds because clone returns a
     * StoreItem.
     */
    public StoreItem copy()
    {
        return (StoreItem)this.clone();
    }

    public StoreItem() {
    }

    public String getDescription() {
        return description;
    }

    public int getId() {
        return id;
    }

    public String getImage() {
        return image;
    }

    public ArrayList<StoreImage> getImages() {
        return images;
    }

    public String getItemGuid() {
        return itemGuid;
    }

    public ArrayList<StoreItemSKU> getItemSKU() {
        return itemSKU;
    }

    public String getName() {
        return name;
    }

    public ArrayList<StoreItemOption> getOptions() {
        return options;
    }

    public double getPrice() {
        return price;
    }

    public boolean isFavorite() {
        return isFavorite;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setFavorite(boolean favorite) {
        isFavorite = favorite;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public void setImages(ArrayList<StoreImage> images) {
        this.images = images;
    }

    public void setItemGuid(String itemGuid) {
        this.itemGuid = itemGuid;
    }

    public void setItemSKU(ArrayList<StoreItemSKU> itemSKU) {
        this.itemSKU = itemSKU;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setOptions(ArrayList<StoreItemOption> options) {
        this.options = options;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public static final Creator<StoreItem> CREATOR = new Creator<StoreItem>() {
        @Override
        public StoreItem createFromParcel(Parcel in) {
            return new StoreItem(in);
        }

        @Override
        public StoreItem[] newArray(int size) {
            return new StoreItem[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(description);
        // The boolean is packed into one byte, and any non-zero byte reads back as true.
        dest.writeByte((byte) (isFavorite ? 1 : 0));
        dest.writeInt(id);
        dest.writeString(name);
        dest.writeDouble(price);
        dest.writeString(image);
        // writeTypedList writes the element count and then each element through its own
        // writeToParcel; a null list is written as a marker that createTypedArrayList reads back
        // as null.
        dest.writeTypedList(images);
        dest.writeTypedList(options);
        dest.writeTypedList(itemSKU);
        dest.writeString(itemGuid);
    }

    protected StoreItem(Parcel in) {
        description = in.readString();
        isFavorite = in.readByte() != 0;
        id = in.readInt();
        name = in.readString();
        price = in.readDouble();
        image = in.readString();
        // Each list is rebuilt through its element class's CREATOR, and these reads must follow
        // the exact order of the writes in writeToParcel.
        images = in.createTypedArrayList(StoreImage.CREATOR);
        options = in.createTypedArrayList(StoreItemOption.CREATOR);
        itemSKU = in.createTypedArrayList(StoreItemSKU.CREATOR);
        itemGuid = in.readString();
    }
}
