/*
 * Tracks three first-run flags, for the main, setup and basket steps, and persists them through
 * CheckFirstTableManager. The Context constructor loads the stored flags. Each FirstTime method
 * then reports whether its flag was still 0, sets it to 1 and passes the whole model to insert, so
 * all three current values are written on every such call.
 */
package com.selsarix.myapplication.DataModels;

import android.content.Context;

import com.selsarix.myapplication.DatabasePack.CheckFirstTableManager;

public class CheckFirstModel {
    private int mainChecker;
    private int setupChecker;
    private int basketChecker;

    public CheckFirstModel(int mainChecker, int setupChecker, int basketChecker) {
        this.mainChecker = mainChecker;
        this.setupChecker = setupChecker;
        this.basketChecker = basketChecker;
    }

    /**
     * Copies the three flags out of the model returned by getFirstModel rather than keeping that
     * object.
     */
    public CheckFirstModel(Context context) {
        CheckFirstModel checkFirstModel = new CheckFirstTableManager(context).getFirstModel();
        this.mainChecker = checkFirstModel.getMainChecker();
        this.setupChecker = checkFirstModel.getSetupChecker();
        this.basketChecker = checkFirstModel.getBasketChecker();
    }

    public boolean mainFirstTime(Context context){
        // The flag is read before it is overwritten, so the first call on a fresh flag returns
        // true and every later call returns false, even on the same object.
        boolean isFirst = this.mainChecker == 0;
        this.mainChecker = 1;
        new CheckFirstTableManager(context).insert(this);
        return isFirst;
    }

    public boolean setupFirstTime(Context context){
        boolean isFirst = this.setupChecker == 0;
        this.setupChecker = 1;
        new CheckFirstTableManager(context).insert(this);
        return isFirst;
    }

    public boolean basketFirstTime(Context context){
        boolean isFirst = this.basketChecker == 0;
        this.basketChecker = 1;
        new CheckFirstTableManager(context).insert(this);
        return isFirst;
    }

    public int getMainChecker() {
        return mainChecker;
    }

    public void setMainChecker(int mainChecker) {
        this.mainChecker = mainChecker;
    }

    public int getSetupChecker() {
        return setupChecker;
    }

    public void setSetupChecker(int setupChecker) {
        this.setupChecker = setupChecker;
    }

    public int getBasketChecker() {
        return basketChecker;
    }

    public void setBasketChecker(int basketChecker) {
        this.basketChecker = basketChecker;
    }
}
