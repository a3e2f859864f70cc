/*
 * Holds a menu food with its price, count, discount percent, rating, image references, delete flag
 * and owning category, and computes discounted prices from them. It is Serializable and its
 * categoryModel field is not transient, so serializing a food also carries its category and that
 * category's food list.
 */
package com.selsarix.myapplication.DataModels;

import java.io.Serializable;

public class FoodModel implements Serializable {
    private int theID;
    private String name;
    private String header;
    private long price;
    private int count;
    private String desc;
    private String UT;
    private String imageURL;
    private String imageURI;
    private CategoryModel categoryModel;
    private double foodRate;
    private int offPercent;
    /**
     * Delete flag kept as an int, unlike the boolean used in MessageModel.
     */
    private int isDelete;

    /**
     * Sets only the ID; every other field keeps its default, so strings and the category are null
     * and numbers are 0.
     */
    public FoodModel(int theID) {
        this.theID = theID;
    }

    /**
     * Arguments come in a different order than the fields: imgURL and imgURI map to imageURL and
     * imageURI, and UT and rate follow them.
     */
    public FoodModel(int theID, String name, String header, long price, int count, String desc, CategoryModel categoryModel, int offPercent, String imgURL,
                     String imgURI, String UT, double rate, int isDelete) {
        this.theID = theID;
        this.name = name;
        this.header = header;
        this.price = price;
        this.count = count;
        this.desc = desc;
        this.categoryModel = categoryModel;
        this.offPercent = offPercent;
        this.imageURL = imgURL;
        this.imageURI = imgURI;
        this.UT = UT;
        this.foodRate = rate;
        this.isDelete = isDelete;

    }

    /**
     * Applies the discount to price times count: price 500, count 4 at 20 percent gives 2000 - 400
     * = 1600, with the division truncating toward zero.
     */
    public long getTotalRealPrice() {
        long perPrice = price * count;
        return perPrice -= (this.offPercent * perPrice) / 100;
    }

    /**
     * Same discount on a single unit, ignoring count, so price 500 at 20 percent gives 500 - 100 =
     * 400.
     */
    public long getOneItemRealPrice() {
        long perPrice = getPrice();
        return perPrice -= (this.offPercent * perPrice) / 100;
    }

    public int getOffPercent() {
        return offPercent;
    }

    public void setOffPercent(int offPercent) {
        this.offPercent = offPercent;
    }

    public int getTheID() {
        return theID;
    }

    public void setTheID(int theID) {
        this.theID = theID;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getHeader() {
        return header;
    }

    public void setHeader(String header) {
        this.header = header;
    }

    public long getPrice() {
        return price;
    }

    public void setPrice(long price) {
        this.price = price;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getUT() {
        return UT;
    }

    public void setUT(String UT) {
        this.UT = UT;
    }

    public String getImageURL() {
        return imageURL;
    }

    public void setImageURL(String imageURL) {
        this.imageURL = imageURL;
    }

    public CategoryModel getCategoryModel() {
        return categoryModel;
    }

    public void setCategoryModel(CategoryModel categoryModel) {
        this.categoryModel = categoryModel;
    }

    public String getImageURI() {
        return imageURI;
    }

    public void setImageURI(String imageURI) {
        this.imageURI = imageURI;
    }

    public double getFoodRate() {
        return foodRate;
    }

    public void setFoodRate(double foodRate) {
        this.foodRate = foodRate;
    }

    public int getIsDelete() {
        return isDelete;
    }

    public void setIsDelete(int isDelete) {
        this.isDelete = isDelete;
    }
}
