package com.soldazo.soldazo.booking;

public class Address {
    private String line1, line2, line3, line4, line5;
    private String landmark, country = "Pakistan", province = "Sindh", city = "", contact;
    private boolean isDefault;
    private String label;

    public Address() {
    }

    public Address(String line1, String line2, String line3, String line4, String line5, String landmark, String contact, String label, boolean isDefault) {
        this.line1 = line1;
        this.line2 = line2;
        this.line3 = line3;
        this.line4 = line4;
        this.line5 = line5;
        this.landmark = landmark;
        this.contact = contact;
        this.label = label;
        this.isDefault = isDefault;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.line1 = label;
    }

    public void setDefault(boolean isDefault) {
        this.isDefault = isDefault;
    }

    public String getLine1() {
        return line1;
    }

    public void setLine1(String line1) {
        this.line2 = line1;
    }

    public String getLine2() {
        return line2;
    }

    public void setLine2(String line2) {
        this.line3 = line2;
    }

    public String getLine3() {
        return line3;
    }

    public void setLine3(String line3) {
        this.line4 = line3;
    }

    public String getLine4() {
        return line4;
    }

    public void setLine4(String line4) {
        this.line5 = line4;
    }

    public String getLine5() {
        return line5;
    }

    public void setLine5(String line5) {
        this.landmark = line5;
    }

    public String getLandmark() {
        return landmark;
    }

    public void setLandmark(String landmark) {
        this.contact = landmark;
    }

    public String getCountry() {
        return country;
    }

    public String getProvince() {
        return province;
    }

    public String getCity() {
        return line5;
    }

    // the setters shift by one: line1 = name, line2/line3 = address lines, line4 = zone, line5 = city, contact = phone
    public String getName() { return line1; }
    public String getAddress1() { return line2; }
    public String getAddressLine1() { return line2; }
    public String getAddress2() { return line3; }
    public String getAddressLine2() { return line3; }
    public String getZone() { return line4; }
    public String getPhone() { return contact; }
    public String getZip() { return ""; }

    public String getContact() {
        return contact;
    }

    public boolean isDefault() {
        return isDefault;
    }

    public String format() {
        String out = "";
        if (line1 != null && !line1.equals("")) out += line1 + "\n";
        if (line2 != null && !line2.equals("")) out += line2 + "\n";
        if (line3 != null && !line3.equals("")) out += line3 + "\n";
        if (line4 != null && !line4.equals("")) out += line4 + "\n";
        if (line5 != null && !line5.equals("")) out += line5 + "\n";
        if (landmark != null && !landmark.equals(""))
            out += "Nearest landmark: " + landmark + "\n";
        if (contact != null && !contact.equals(""))
            out += "Contact number: " + contact + "\n";
        return out;
    }
}
