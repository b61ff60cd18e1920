/*
 * Represents a store category with a name, an image and its list of StoreItem objects, read from
 * JSON by Gson and passed as a Parcelable. The JSON keys imageThumbPath and storeCategoryId map
 * onto image and id. The items are parceled as a typed list through StoreItem.CREATOR.
 */
package fm.nassifzeytoun.datalayer.Models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class StoreCategory implements Parcelable {
    @SerializedName("imageThumbPath")
    private String image;
    private String name;

    private ArrayList<StoreItem> items;
    @SerializedName("storeCategoryId")
    private int id;

    public StoreCategory() {
    }

    public int getId() {
        return id;
    }

    public String getImage() {
        return image;
    }

    public ArrayList<StoreItem> getItems() {
        return items;
    }

    public String getName() {
        return name;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public void setItems(ArrayList<StoreItem> items) {
        this.items = items;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.image);
        dest.writeString(this.name);
        dest.writeInt(this.id);
        // writeTypedList writes the item count followed by each item; a null list is written so
        // that createTypedArrayList reads it back as null.
        dest.writeTypedList(items);
    }

    /**
     * Reads image, name, id and then items, matching writeToParcel; changing either side alone
     * breaks every later read.
     */
    protected StoreCategory(Parcel in) {
        this.image = in.readString();
        this.name = in.readString();
        this.id = in.readInt();
        this.items = in.createTypedArrayList(StoreItem.CREATOR);
    }

    public static final Creator<StoreCategory> CREATOR = new Creator<StoreCategory>() {
        @Override
        public StoreCategory createFromParcel(Parcel source) {return new StoreCategory(source);}

        @Override
        public StoreCategory[] newArray(int size) {return new StoreCategory[size];}
    };
}
