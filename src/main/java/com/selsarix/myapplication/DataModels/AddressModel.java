/*
 * Holds one address as an integer ID, a display name for it, the address text and a UT string,
 * with plain getters and setters that do no checks, so nulls pass straight through.
 */
package com.selsarix.myapplication.DataModels;

public class AddressModel {
    private int theID;
    private String addressName;
    private String address;
    private String UT;

    public AddressModel(int theID, String addressName, String address, String UT) {
        this.theID = theID;
        this.addressName = addressName;
        this.address = address;
        this.UT = UT;
    }

    public int getTheID() {
        return theID;
    }

    public void setTheID(int theID) {
        this.theID = theID;
    }

    public String getAddressName() {
        return addressName;
    }

    public void setAddressName(String addressName) {
        this.addressName = addressName;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getUT() {
        return UT;
    }

    public void setUT(String UT) {
        this.UT = UT;
    }
}
