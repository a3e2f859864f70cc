/*
 * Describes a category by ID, name, UT and a delete flag, and keeps only those foods whose own
 * category carries the same ID. The constructor assigns theID before calling setFoods, which is
 * what lets that filter compare against the right value.
 */
package com.selsarix.myapplication.DataModels;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class CategoryModel implements Serializable {
    private int theID;
    private String name;
    private String UT;
    private List<FoodModel> foods;
    private int isDelete;

    public CategoryModel(int theID, String name, String UT, List<FoodModel> foodModels, int isDelete) {
        this.theID = theID;
        this.name = name;
        this.UT = UT;
        setFoods(foodModels);
        this.isDelete = isDelete;
    }

    /**
     * A null list leaves foods unchanged, so it stays null when the constructor receives null;
     * otherwise foods is replaced by a new list, so a later call drops earlier matches.
     */
    public void setFoods(List<FoodModel> foodModels) {
        if (foodModels == null)
            return;

        this.foods = new ArrayList<>();
        for (int i = 0; i < foodModels.size(); i++) {
            FoodModel foodModel = foodModels.get(i);
            // Each food passed in must have a category set, since that category's ID decides
            // membership.
            if (foodModel.getCategoryModel().getTHEID() == this.theID)
                this.foods.add(foodModel);
        }
    }

    public int getIsDelete() {
        return isDelete;
    }

    public void setIsDelete(int isDelete) {
        this.isDelete = isDelete;
    }

    public List<FoodModel> getFoods() {
        return foods;
    }

    public int getTHEID() {
        return theID;
    }

    public void setTHEID(int THEID) {
        this.theID = THEID;
    }

    public String getNAME() {
        return name;
    }

    public void setNAME(String NAME) {
        this.name = NAME;
    }

    public String getUT() {
        return UT;
    }

    public void setUT(String UT) {
        this.UT = UT;
    }
}
