/*
 * Keeps one row of three integer check flags in the check-first table, and reads it back as a
 * CheckFirstModel. insert creates that row under _id 1 on first use and updates _id 1 afterwards.
 * getFirstModel returns zero for every flag until a row exists.
 */
package com.selsarix.myapplication.DatabasePack;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.selsarix.myapplication.DataModels.CheckFirstModel;

public class CheckFirstTableManager {

    private DBManager dbManager;

    public CheckFirstTableManager(Context context) {
        dbManager = new DBManager(context);
    }

    public void insert(CheckFirstModel checkFirstModel) {
        ContentValues values = new ContentValues();
        values.put(DBManager.CheckFirstActivityTable.MAIN, checkFirstModel.getMainChecker());
        values.put(DBManager.CheckFirstActivityTable.SETUP, checkFirstModel.getSetupChecker());
        values.put(DBManager.CheckFirstActivityTable.BASKET, checkFirstModel.getBasketChecker());
        SQLiteDatabase db = dbManager.getWritableDatabase();
        // This query only tests whether any row exists. If one does, the update targets _id 1, the
        // same id that the insert branch assigns.
        Cursor cursor = db.query(DBManager.CheckFirstActivityTable.TABLENAME, null, null,
                null, null, null, null);
        if (cursor.getCount() > 0) {
            db.update(DBManager.CheckFirstActivityTable.TABLENAME, values, DBManager.CheckFirstActivityTable.THEID + "=?",
                    new String[]{1 + ""});
        } else {
            // The id is fixed at 1 so that later calls take the update branch and find this row.
            values.put(DBManager.CheckFirstActivityTable.THEID, 1);
            db.insert(DBManager.CheckFirstActivityTable.TABLENAME, null, values);
        }
        cursor.close();
        db.close();
    }

    public CheckFirstModel getFirstModel() {
        SQLiteDatabase db = dbManager.getReadableDatabase();
        // Starts with every flag at 0, so an empty table yields zeros, matching the column
        // defaults.
        CheckFirstModel checkFirstModel = new CheckFirstModel(0, 0, 0);
        Cursor cursor = db.query(DBManager.CheckFirstActivityTable.TABLENAME, null, null,
                null, null, null, null);
        if (cursor.getCount() > 0) {
            // Only the first row is read; the setters copy each stored flag over the zero
            // defaults.
            cursor.moveToFirst();
            int mainCheck = cursor.getInt(cursor.getColumnIndexOrThrow(DBManager.CheckFirstActivityTable.MAIN));
            int basketCheck = cursor.getInt(cursor.getColumnIndexOrThrow(DBManager.CheckFirstActivityTable.BASKET));
            int setupCheck = cursor.getInt(cursor.getColumnIndexOrThrow(DBManager.CheckFirstActivityTable.SETUP));
            checkFirstModel.setMainChecker(mainCheck);
            checkFirstModel.setBasketChecker(basketCheck);
            checkFirstModel.setSetupChecker(setupCheck);
        }
        cursor.close();
        db.close();
        return checkFirstModel;
    }
}
