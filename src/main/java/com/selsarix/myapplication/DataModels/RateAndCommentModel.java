/*
 * Links a double rate and a comment string to a food ID and a basket ID, with its own long ID and
 * a UT string, all stored as given.
 */
package com.selsarix.myapplication.DataModels;

public class RateAndCommentModel {
    /**
     * theID and basketID are long, matching the long theID of SaleBasketModel, while foodID is an
     * int like the theID of FoodModel.
     */
    private long theID;
    private int foodID;
    private long basketID;
    private double rate;
    private String comment;
    private String UT;

    public RateAndCommentModel(long theID, int foodID, long basketID, double rate, String comment, String UT) {
        this.theID = theID;
        this.foodID = foodID;
        this.basketID = basketID;
        this.rate = rate;
        this.comment = comment;
        this.UT = UT;
    }

    public long getTheID() {
        return theID;
    }

    public void setTheID(long theID) {
        this.theID = theID;
    }

    public int getFoodID() {
        return foodID;
    }

    public void setFoodID(int foodID) {
        this.foodID = foodID;
    }

    public long getBasketID() {
        return basketID;
    }

    public void setBasketID(long basketID) {
        this.basketID = basketID;
    }

    /**
     * No range is enforced on the rate, so any double, including a negative one, is accepted.
     */
    public double getRate() {
        return rate;
    }

    public void setRate(double rate) {
        this.rate = rate;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public void setUT(String UT) {
        this.UT = UT;
    }

    public String getUT() {
        return UT;
    }
}
