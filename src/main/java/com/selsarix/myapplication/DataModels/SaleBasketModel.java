/*
 * Describes one order: its basket lines, delivery time, address, description, delivery and
 * pay-in-place flags, a basket-wide discount percent, a peykPrice and a UT string.
 * calTotalPriceWithoutPeyk builds on calTotalPriceKhali, so both need foodModels set. The no-arg
 * constructor leaves foodModels, timeModel and the other references null, so setters must run
 * before these totals or getTimeModelString are used.
 */
package com.selsarix.myapplication.DataModels;

import java.util.List;

public class SaleBasketModel {
    private long theID;
    private String description;
    private List<BasketFood> foodModels;
    private TimeModel timeModel;
    private AddressModel addressModel;
    private boolean delivery;
    private boolean payInThePlace;
    private int offPercent;
    private long peykPrice;
    private String UT;

    public SaleBasketModel() {

    }

    /**
     * Argument order differs from the fields: peykPrice comes before offPercent here, and both are
     * numeric, so swapping them at a call site still compiles.
     */
    public SaleBasketModel(long theID, List<BasketFood> foodModels, TimeModel timeModel, String description, AddressModel addressModel,
                           boolean delivery, boolean payInThePlace, long peykPrice, int offPercent, String UT) {
        this.theID = theID;
        this.foodModels = foodModels;
        this.timeModel = timeModel;
        this.description = description;
        this.addressModel = addressModel;
        this.delivery = delivery;
        this.payInThePlace = payInThePlace;
        this.peykPrice = peykPrice;
        this.offPercent = offPercent;
        this.UT = UT;
    }

    /**
     * Gives 1 for delivery and 0 otherwise; getPayInThePlaceAsInt below does the same for paying
     * in place.
     */
    public int getDeliveryAsInt() {
        return isDelivery() ? 1 : 0;
    }

    public int getPayInThePlaceAsInt() {
        return isPayInThePlace() ? 1 : 0;
    }

    public void setUT(String UT) {
        this.UT = UT;
    }

    public String getUT() {
        return UT;
    }

    /**
     * peykPrice is never added here. With offPercent 10 and lines summing 2000 before discounts,
     * the result is 2000 - 200 = 1800; with offPercent 0, lines of 1000 at 10 percent and 500 at 0
     * percent give 900 + 500 = 1400.
     */
    public long calTotalPriceWithoutPeyk() {
        long totalPrice = 0;
        // a basket-wide discount replaces the per-item discounts
        if (offPercent != 0)
            totalPrice = calTotalPriceKhali() - (calTotalPriceKhali() * offPercent / 100);
        else
            for (int i = 0; i < foodModels.size(); i++)
                totalPrice += foodModels.get(i).getTotalRealPrice();

        return totalPrice;
    }

    public long getTheID() {
        return theID;
    }

    public void setTheID(long theID) {
        this.theID = theID;
    }

    public List<BasketFood> getFoodModels() {
        return foodModels;
    }

    public void setFoodModels(List<BasketFood> foodModels) {
        this.foodModels = foodModels;
    }

    public String getTimeModelString() {
        // A time of 00:00 is shown as a fixed label instead of the clock string, while any other
        // value, such as 13:45, is returned as is.
        if (timeModel.getHourComps().equals("00:00"))
            return "\u062a\u062d\u0648\u06cc\u0644 \u0641\u0648\u0631\u06cc";
        else
            return timeModel.getHourComps();
    }

    public void setTimeModel(TimeModel timeModel) {
        this.timeModel = timeModel;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public AddressModel getAddressModel() {
        return addressModel;
    }

    public void setAddressModel(AddressModel addressModel) {
        this.addressModel = addressModel;
    }

    public boolean isDelivery() {
        return delivery;
    }

    public void setDelivery(boolean delivery) {
        this.delivery = delivery;
    }

    public boolean isPayInThePlace() {
        return payInThePlace;
    }

    public void setPayInThePlace(boolean payInThePlace) {
        this.payInThePlace = payInThePlace;
    }

    public int getOffPercent() {
        return offPercent;
    }

    public void setOffPercent(int offPercent) {
        this.offPercent = offPercent;
    }

    public void setPeykPrice(long price) {
        peykPrice = price;
    }

    public long getPeykPrice() {
        return peykPrice;
    }

    public long calTotalPriceKhali() {
        long totalPrice = 0;
        // Uses unit price times count with no discount of any kind, so lines of 1000 × 2 and 500 ×
        // 1 give 2500.
        for (int i = 0; i < foodModels.size(); i++)
            totalPrice += (foodModels.get(i).getPrice() * foodModels.get(i).getCount());
        return totalPrice;
    }
}
