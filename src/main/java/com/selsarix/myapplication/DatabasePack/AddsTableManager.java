/*
 * Keeps the adds table as a copy of the last list given to insertAll, and reads the table back as
 * AddsModel objects. The table is replaced as a whole rather than merged, and row ids come from
 * AUTOINCREMENT, not from the models.
 */
package com.selsarix.myapplication.DatabasePack;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.selsarix.myapplication.DataModels.AddsModel;

import java.util.ArrayList;
import java.util.List;

public class AddsTableManager {

    private DBManager dbManager;

    public AddsTableManager(Context context) {
        this.dbManager = new DBManager(context);
    }

    /**
     * Every row is deleted before the inserts, so an empty list leaves the table empty. No
     * transaction spans the delete and the inserts, so a failure partway through leaves only the
     * rows inserted up to that point.
     */
    public void insertAll(List<AddsModel> addsModels) {
        SQLiteDatabase sqLiteDatabase = dbManager.getWritableDatabase();
        sqLiteDatabase.delete(DBManager.AddsTable.TABLENAME , null , null);
        for (int i = 0; i < addsModels.size(); i++) {
            AddsModel addsModel = addsModels.get(i);
            ContentValues values = new ContentValues();
            values.put(DBManager.AddsTable.IMAGEADDRESS , addsModel.getImageAddress());
            values.put(DBManager.AddsTable.UT , addsModel.getUT());
            sqLiteDatabase.insert(DBManager.AddsTable.TABLENAME , null , values);
        }
        sqLiteDatabase.close();
    }

    public List<AddsModel> getAllAdds() {
        List<AddsModel> addsModels = new ArrayList<>();
        SQLiteDatabase sqLiteDatabase = this.dbManager.getReadableDatabase();
        Cursor cursor = sqLiteDatabase.query(DBManager.AddsTable.TABLENAME , null , null , null , null , null , null);
        // An empty table gives an empty list.
        if(cursor.getCount() > 0) {
            cursor.moveToFirst();
            do {
                String imagAddress = cursor.getString(cursor.getColumnIndexOrThrow(DBManager.AddsTable.IMAGEADDRESS));
                String ut = cursor.getString(cursor.getColumnIndexOrThrow(DBManager.AddsTable.UT));
                addsModels.add(new AddsModel(imagAddress , ut));
            } while (cursor.moveToNext());
        }
        cursor.close();
        sqLiteDatabase.close();
        return addsModels;
    }

}
