/*
 * Keeps an option value's id, name and selection flag. clone() copies all three into a separate
 * object, and writeToParcel and the Parcel constructor pass them in one fixed order: id, name,
 * selected.
 */
package fm.nassifzeytoun.datalayer.Models;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One value of a store item option, filled from the JSON keys "id" and "name". selected marks the
 * value picked in the option spinner.
 */
public class StoreItemOptionValue implements Parcelable, Cloneable {
    private int id;
    private String name;
    /**
     * The public constructor does not set this, so a new value starts unselected (false).
     */
    private boolean selected;

    public StoreItemOptionValue(int id, String name) {
        this.id = id;
        this.name = name;
    }

    @Override
    protected Object clone() {
        // Builds a fresh object from id and name instead of calling super.clone, then copies the
        // flag. Selecting or clearing the copy therefore leaves the original's flag unchanged.
        StoreItemOptionValue value = new StoreItemOptionValue(id, name);
        value.setSelected(selected);
        return value;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(name);
        // The flag travels as a single byte: 1 for true, 0 for false.
        dest.writeByte(selected ? (byte) 1 : (byte) 0);
    }

    protected StoreItemOptionValue(Parcel in) {
        id = in.readInt();
        name = in.readString();
        // Any nonzero byte reads back as true. The reads follow the same order as writeToParcel.
        selected = in.readByte() != 0;
    }

    public static final Creator<StoreItemOptionValue> CREATOR = new Creator<StoreItemOptionValue>() {
        @Override
        public StoreItemOptionValue createFromParcel(Parcel in) {
            return new StoreItemOptionValue(in);
        }

        @Override
        public StoreItemOptionValue[] newArray(int size) {
            return new StoreItemOptionValue[size];
        }
    };
}
