/*
 * Holds one delivery address with a default flag and fixed country and province values, and
 * renders it as text. format appends each non-null, non-empty field on its own line in a fixed
 * order, adding a label before landmark and phone, so missing parts leave no blank lines.
 */
package com.soldazo.soldazo.booking;

public class Address {
    private String name, addressLine1, addressLine2, zone, city;
    /**
     * country and province have no setters and neither constructor sets them, so they always keep
     * these values.
     */
    private String landmark, country = "Pakistan", province = "Sindh", phone;
    private boolean isDefault;
    private String id;

    /**
     * Leaves every field except country and province null, and isDefault false.
     */
    public Address() {
    }

    public Address(String name, String addressLine1, String addressLine2, String zone, String city, String landmark, String phone, String id, boolean isDefault) {
        this.name = name;
        this.addressLine1 = addressLine1;
        this.addressLine2 = addressLine2;
        this.zone = zone;
        this.city = city;
        this.landmark = landmark;
        this.phone = phone;
        this.id = id;
        this.isDefault = isDefault;
    }

    public String getId() {
        return id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setDefault(boolean isDefault) {
        this.isDefault = isDefault;
    }

    public String getName() {
        return name;
    }

    public void setAddressLine1(String addressLine1) {
        this.addressLine1 = addressLine1;
    }

    public String getAddressLine1() {
        return addressLine1;
    }

    public void setAddressLine2(String addressLine2) {
        this.addressLine2 = addressLine2;
    }

    public String getAddressLine2() {
        return addressLine2;
    }

    public void setZone(String zone) {
        this.zone = zone;
    }

    public String getZone() {
        return zone;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getCity() {
        return city;
    }

    public void setLandmark(String landmark) {
        this.landmark = landmark;
    }

    public String getLandmark() {
        return landmark;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getCountry() {
        return country;
    }

    public String getProvince() {
        return province;
    }

    /**
     * The zip is always an empty string.
     */
    public String getZip() { return ""; }

    public String getPhone() {
        return phone;
    }

    public boolean isDefault() {
        return isDefault;
    }

    /**
     * For example, name "Home" and phone "123" with all other fields empty give "Home\nContact
     * number: 123\n". Every line, including the last, ends with a newline, and an address with no
     * fields set gives "".
     */
    public String format() {
        String out = "";
        if (name != null && !name.equals("")) out += name + "\n";
        if (addressLine1 != null && !addressLine1.equals("")) out += addressLine1 + "\n";
        if (addressLine2 != null && !addressLine2.equals("")) out += addressLine2 + "\n";
        if (zone != null && !zone.equals("")) out += zone + "\n";
        if (city != null && !city.equals("")) out += city + "\n";
        if (landmark != null && !landmark.equals(""))
            out += "Nearest landmark: " + landmark + "\n";
        if (phone != null && !phone.equals(""))
            out += "Contact number: " + phone + "\n";
        return out;
    }
}
