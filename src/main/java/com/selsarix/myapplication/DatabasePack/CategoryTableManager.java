/*
 * Stores categories and reads back those whose delete flag is not set. Writes are upserts on
 * cat_id: an UPDATE runs first, and an INSERT with the id follows only when no row matched. The
 * model's delete flag overwrites the stored one, and flagged rows stay in the table rather than
 * being removed. getAllCats filters on that flag and attaches a food list supplied by the caller,
 * while getBiggestUT scans all rows, flagged ones included. Each method opens and closes its own
 * handle.
 */
package com.selsarix.myapplication.DatabasePack;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.selsarix.myapplication.DataModels.CategoryModel;
import com.selsarix.myapplication.DataModels.FoodModel;

import java.util.ArrayList;
import java.util.List;

public class CategoryTableManager {

    private DBManager dbManager;

    public CategoryTableManager(Context context) {
        this.dbManager = new DBManager(context);
    }

    /**
     * Bulk form of insert over one handle; each upsert commits on its own because no transaction
     * is opened. Example: for a two-item list where cat_id 3 is stored and 4 is absent, the first
     * item updates one row, and the second updates none and is then inserted.
     */
    public void insertAllCats(List<CategoryModel> categoryModels) {
        SQLiteDatabase db = dbManager.getWritableDatabase();
        for (int i = 0; i < categoryModels.size(); i++) {
            CategoryModel categoryModel = categoryModels.get(i);
            ContentValues values = new ContentValues();
            values.put(DBManager.CategoryTable.NAME , categoryModel.getNAME());
            values.put(DBManager.CategoryTable.UT , categoryModel.getUT());
            values.put(DBManager.CategoryTable.ISDELETE , categoryModel.getIsDelete());
            int rowUpdate = db.update(DBManager.CategoryTable.TABLENAME , values , DBManager.CategoryTable.THEID + "=?" , new String[]{ categoryModel.getTHEID() + ""});
            if(rowUpdate == 0) {
                values.put(DBManager.CategoryTable.THEID , categoryModel.getTHEID());
                db.insert(DBManager.CategoryTable.TABLENAME , null , values);
            }
        }
        db.close();
    }

    public void insert(CategoryModel categoryModel) {
        SQLiteDatabase db = dbManager.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(DBManager.CategoryTable.NAME , categoryModel.getNAME());
        values.put(DBManager.CategoryTable.UT , categoryModel.getUT());
        values.put(DBManager.CategoryTable.ISDELETE , categoryModel.getIsDelete());
        int rowUpdate = db.update(DBManager.CategoryTable.TABLENAME , values , DBManager.CategoryTable.THEID + "=?" , new String[]{ categoryModel.getTHEID() + ""});
        if(rowUpdate == 0) {
            values.put(DBManager.CategoryTable.THEID , categoryModel.getTHEID());
            db.insert(DBManager.CategoryTable.TABLENAME , null , values);
        }
        db.close();
    }

    public List<CategoryModel> getAllCats(List<FoodModel> foodModels) {
        SQLiteDatabase db = dbManager.getReadableDatabase();
        List<CategoryModel> tempList = new ArrayList<>();
        // Only rows whose delete flag equals 0 are returned, ordered by UT ascending. UT is a TEXT
        // column, so it sorts as strings.
        Cursor cursor = db.query(DBManager.CategoryTable.TABLENAME , null , DBManager.CategoryTable.ISDELETE + "=?" , new String[]{0 + ""} , null , null , DBManager.CategoryTable.UT + " ASC");
       if(cursor.getCount() > 0) {
           cursor.moveToFirst();
           do {
               int theId = cursor.getInt(cursor.getColumnIndexOrThrow(DBManager.CategoryTable.THEID));
               String name = cursor.getString(cursor.getColumnIndexOrThrow(DBManager.CategoryTable.NAME));
               String UT = cursor.getString(cursor.getColumnIndexOrThrow(DBManager.CategoryTable.UT));
               // Every category receives the same foodModels list object passed in, with 0 as its
               // last argument. No per-category filtering happens here.
               CategoryModel categoryModel = new CategoryModel(theId , name , UT , foodModels , 0);
               tempList.add(categoryModel);
           } while (cursor.moveToNext());
       }
        cursor.close();
        db.close();
        return tempList;
    }

    //get biggest ut.
    public String getBiggestUT() {
        SQLiteDatabase db = dbManager.getReadableDatabase();
        // There is no ISDELETE filter, so a flagged category's UT still counts. The single
        // aggregate row holds NULL when the table is empty, and the null check maps that to "0".
        Cursor cursor = db.query(DBManager.CategoryTable.TABLENAME, new String[] {"MAX(" + DBManager.CategoryTable.UT + ") AS MAX" } , null , null , null , null , null);
        if(cursor.getCount() > 0) {
            cursor.moveToFirst();
            String ut = cursor.getString(cursor.getColumnIndexOrThrow("MAX"));
            cursor.close();
            db.close();
            if( ut == null) {
                return "0";
            } else {
                if( ut.equals("") || ut.equals("null")) {
                    return "0";
                } else {
                    return ut;
                }
            }
        } else {
            cursor.close();
            db.close();
            return "0";
        }
    }

}
