/*
 * Holds an order's address details: building, city and country names, floor, full name and street,
 * all kept as strings as they come from JSON. Gson fills the fields by their JSON keys. On the
 * Parcelable side writeToParcel writes the six strings in declaration order and the protected
 * constructor reads them back in that same order through CREATOR. Because every field is a String
 * read with readString, a swapped pair in either method does not fail: the values quietly land in
 * the wrong fields, so writer and reader must change together.
 */
package fm.nassifzeytoun.datalayer.Models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class OrderInfo implements Parcelable {

    @SerializedName("building")
    private String building;

    @SerializedName("cityName")
    private String cityName;

    @SerializedName("countryName")
    private String countryName;


    /**
     * Stored as text, not a number, so no conversion or range check is applied.
     */
    @SerializedName("floor")
    private String floor;


    @SerializedName("fullName")
    private String fullName;


    @SerializedName("street")
    private String street;

    /**
     * Null strings survive the round trip, since writeString and readString both accept and return
     * null.
     */
    protected OrderInfo(Parcel in) {
        building = in.readString();
        cityName = in.readString();
        countryName = in.readString();
        floor = in.readString();
        fullName = in.readString();
        street = in.readString();
    }

    public String getBuilding() {
        return building;
    }

    public void setBuilding(String building) {
        this.building = building;
    }

    public String getCityName() {
        return cityName;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    public String getCountryName() {
        return countryName;
    }

    public void setCountryName(String countryName) {
        this.countryName = countryName;
    }

    public String getFloor() {
        return floor;
    }

    public void setFloor(String floor) {
        this.floor = floor;
    }

    public String getFullName() {
        return fullName;
    }

    public void setFullName(String fullName) {
        this.fullName = fullName;
    }

    public String getStreet() {
        return street;
    }

    public void setStreet(String street) {
        this.street = street;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This sequence, building through street, sets the parcel layout the constructor reads.
        dest.writeString(building);
        dest.writeString(cityName);
        dest.writeString(countryName);
        dest.writeString(floor);
        dest.writeString(fullName);
        dest.writeString(street);
    }

    public static final Creator<OrderInfo> CREATOR = new Creator<OrderInfo>() {
        @Override
        public OrderInfo createFromParcel(Parcel in) {
            return new OrderInfo(in);
        }

        @Override
        public OrderInfo[] newArray(int size) {
            return new OrderInfo[size];
        }
    };
}
