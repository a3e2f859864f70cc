/*
 * Pairs an image address with a UT string, both stored as given by the constructor and setters
 * with no validation.
 */
package com.selsarix.myapplication.DataModels;

public class AddsModel {
    private String imageAddress;
    private String UT;

    public AddsModel(String imageAddress, String UT) {
        this.imageAddress = imageAddress;
        this.UT = UT;
    }

    public String getImageAddress() {
        return imageAddress;
    }

    public void setImageAddress(String imageAddress) {
        this.imageAddress = imageAddress;
    }

    public String getUT() {
        return UT;
    }

    public void setUT(String UT) {
        this.UT = UT;
    }
}
