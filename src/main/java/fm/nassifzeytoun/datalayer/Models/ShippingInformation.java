/*
 * Holds a delivery address as seven string fields and carries it across Android components as a
 * Parcelable, for example nested inside Profile through writeParcelable. The public no-argument
 * constructor lets callers build one and fill it through setters. The Parcel constructor rebuilds
 * one in the same field order writeToParcel uses.
 */
package fm.nassifzeytoun.datalayer.Models;

import android.os.Parcel;
import android.os.Parcelable;

public class ShippingInformation implements Parcelable {
    private String building;
    private String cityName;
    private String countryName;
    private String floor;
    private String fullName;
    private String phoneNumber;
    private String street;

    public ShippingInformation() {
    }

    public String getBuilding() {
        return building;
    }

    public String getCityName() {
        return cityName;
    }

    public String getCountryName() {
        return countryName;
    }

    public String getFloor() {
        return floor;
    }

    public String getFullName() {
        return fullName;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public String getStreet() {
        return street;
    }

    public void setBuilding(String building) {
        this.building = building;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    public void setCountryName(String countryName) {
        this.countryName = countryName;
    }

    public void setFloor(String floor) {
        this.floor = floor;
    }

    public void setFullName(String fullName) {
        this.fullName = fullName;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public void setStreet(String street) {
        this.street = street;
    }

    /**
     * Reads building, cityName, countryName, floor, fullName, phoneNumber and street, the
     * alphabetical order writeToParcel also uses, so a mismatch is easy to spot.
     */
    protected ShippingInformation(Parcel in) {
        this.building = in.readString();
        this.cityName = in.readString();
        this.countryName = in.readString();
        this.floor = in.readString();
        this.fullName = in.readString();
        this.phoneNumber = in.readString();
        this.street = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Null strings are written and read back as null, so fields left unset stay unset after the
     * round trip.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.building);
        dest.writeString(this.cityName);
        dest.writeString(this.countryName);
        dest.writeString(this.floor);
        dest.writeString(this.fullName);
        dest.writeString(this.phoneNumber);
        dest.writeString(this.street);
    }

    /**
     * The CREATOR that Parcel uses to rebuild this class, including when Profile reads its nested
     * address.
     */
    public static final Creator<ShippingInformation> CREATOR = new Creator<ShippingInformation>() {
        @Override
        public ShippingInformation createFromParcel(Parcel source) {return new ShippingInformation(source);}

        @Override
        public ShippingInformation[] newArray(int size) {return new ShippingInformation[size];}
    };
}
