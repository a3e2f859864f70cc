/*
 * Represents one basket line: a food, how many of it, a discount percent and a unit price, with
 * helpers that apply the discount using whole-number division.
 */
package com.selsarix.myapplication.DataModels;

public class BasketFood {
    private FoodModel foodModel;
    private int Count;
    private int OffPercent;
    private long Price;

    public BasketFood(FoodModel foodModel, int count, int offPercent, long price) {
        this.foodModel = foodModel;
        Count = count;
        OffPercent = offPercent;
        Price = price;
    }

    public FoodModel getFoodModel() {
        return foodModel;
    }

    public void setFoodModel(FoodModel foodModel) {
        this.foodModel = foodModel;
    }

    public int getCount() {
        return Count;
    }

    public void setCount(int count) {
        Count = count;
    }

    public int getOffPercent() {
        return OffPercent;
    }

    public void setOffPercent(int offPercent) {
        OffPercent = offPercent;
    }

    public long getPrice() {
        return Price;
    }

    public void setPrice(long price) {
        Price = price;
    }

    /**
     * Discounts one unit: price 1000 at 15 percent gives 1000 - 150 = 850, and because the
     * division truncates, 999 at 10 percent gives 999 - 99 = 900.
     */
    public long getOneItemRealPrice() {
        long perPrice = getPrice();
        return perPrice -= (perPrice * this.OffPercent) / 100;
    }

    /**
     * Discounts the whole line at once, so 1000 × 3 at 15 percent gives 3000 - 450 = 2550; with
     * truncation it can differ from three one-item prices, as 999 × 3 at 10 percent gives 2997 -
     * 299 = 2698, not 2700.
     */
    public long getTotalRealPrice() {
        long perPrice = Price * Count;
        return perPrice -= (this.OffPercent * perPrice) / 100;
    }
}
