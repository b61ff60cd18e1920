/*
 * Models one option of a store item: an id, a name, a list of values and a second list,
 * filteredValues, of the same element type. clone gives the copy new lists and fills them with
 * clones of each value, so edits to the copy do not reach the original. The Parcel holds id, name
 * and values, in that order, and the protected constructor reads them in that same order;
 * filteredValues is not part of the Parcel form.
 */
package fm.nassifzeytoun.datalayer.Models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class StoreItemOption implements Parcelable, Cloneable {

    private int id;

    private String name;

    private ArrayList<StoreItemOptionValue> values;

    /**
     * Treated as optional by clone, which copies it only when it is non-null; after a parcel round
     * trip this field is null.
     */
    private ArrayList<StoreItemOptionValue> filteredValues;

    @Override
    protected Object clone() {
        StoreItemOption option = new StoreItemOption();
        option.setId(this.getId());
        option.setName(this.getName());
        // Both lists are replaced with new ones before being filled, so the copy always ends up
        // with a non-null filteredValues list, which may be empty.
        option.setValues(new ArrayList<StoreItemOptionValue>());
        option.setFilteredValues(new ArrayList<StoreItemOptionValue>());
        for (StoreItemOptionValue optionValue :  this.getValues()) {
            option.getValues().add((StoreItemOptionValue) optionValue.clone());
        }
        // An option whose filteredValues is null clones into one holding an empty list rather than
        // null.
        if (this.getFilteredValues() != null) {
            for (StoreItemOptionValue optionValue :  this.getFilteredValues()) {
                option.getFilteredValues().add((StoreItemOptionValue) optionValue.clone());
            }
        }
        return option;
    }
    public StoreItemOption() {
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public ArrayList<StoreItemOptionValue> getValues() {
        return values;
    }

    public ArrayList<StoreItemOptionValue> getFilteredValues() {
        return filteredValues;
    }

    public void setFilteredValues(ArrayList<StoreItemOptionValue> filteredValues) {
        this.filteredValues = filteredValues;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setValues(ArrayList<StoreItemOptionValue> values) {
        this.values = values;
    }
    public static final Creator<StoreItemOption> CREATOR = new Creator<StoreItemOption>() {
        @Override
        public StoreItemOption createFromParcel(Parcel in) {
            return new StoreItemOption(in);
        }

        @Override
        public StoreItemOption[] newArray(int size) {
            return new StoreItemOption[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(name);
        // values is written as a typed list, and the constructor rebuilds it through
        // StoreItemOptionValue.CREATOR.
        dest.writeTypedList(values);
    }

    protected StoreItemOption(Parcel in) {
        id = in.readInt();
        name = in.readString();
        values = in.createTypedArrayList(StoreItemOptionValue.CREATOR);
    }
}
