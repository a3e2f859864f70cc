/*
 * Reads and writes the address table through a DBManager helper that each instance builds for
 * itself. Writes are upserts keyed on the address id: an UPDATE runs first, and an INSERT follows
 * only when no row matched, so saving the same id twice still leaves one row. Every method opens
 * its own database handle and closes it before returning, so the methods can be called in any
 * order. getBiggestUT returns the largest stored UT value, or "0" when there is none.
 */
package com.selsarix.myapplication.DatabasePack;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.selsarix.myapplication.DataModels.AddressModel;

import java.util.ArrayList;
import java.util.List;

public class AddressTableManager {

    private DBManager dbManager;

    public AddressTableManager(Context context) {
        dbManager = new DBManager(context);
    }

    /**
     * Upserts one address. The id is added to values only after the update misses, so the update
     * never rewrites the primary key. Example: if id 5 is already stored, update returns 1 and
     * nothing is inserted; if id 6 is absent, update returns 0 and a row with address_id 6 is
     * inserted.
     */
    public void insert(AddressModel addressModel) {
        ContentValues values = new ContentValues();
        values.put(DBManager.AddressTable.ADDRESSNAME , addressModel.getAddressName());
        values.put(DBManager.AddressTable.ADDRESS , addressModel.getAddress());
        values.put(DBManager.AddressTable.UT , addressModel.getUT());
        SQLiteDatabase db = dbManager.getWritableDatabase();
        int rowUpdate = db.update(DBManager.AddressTable.TABLENAME , values , DBManager.AddressTable.ADDRESSID + "=?" , new String[]{ addressModel.getTheID() + ""});
        if(rowUpdate == 0) {
            values.put(DBManager.AddressTable.ADDRESSID , addressModel.getTheID());
            db.insert(DBManager.AddressTable.TABLENAME , null , values);
        }
        db.close();
    }
    /**
     * Runs the same upsert as insert for each element, over one shared handle. No transaction
     * wraps the loop, so each statement commits on its own and rows written before a failure stay
     * written. An empty list only opens and closes the database.
     */
    public void insertAll(List<AddressModel> addressModels) {
        SQLiteDatabase db = dbManager.getWritableDatabase();
        for (int i = 0; i < addressModels.size(); i++) {
            AddressModel addressModel = addressModels.get(i);
            ContentValues values = new ContentValues();
            values.put(DBManager.AddressTable.ADDRESSNAME , addressModel.getAddressName());
            values.put(DBManager.AddressTable.ADDRESS , addressModel.getAddress());
            values.put(DBManager.AddressTable.UT , addressModel.getUT());
            int rowUpdate = db.update(DBManager.AddressTable.TABLENAME , values , DBManager.AddressTable.ADDRESSID + "=?" , new String[]{ addressModel.getTheID() + ""});
            if(rowUpdate == 0) {
                values.put(DBManager.AddressTable.ADDRESSID , addressModel.getTheID());
                db.insert(DBManager.AddressTable.TABLENAME , null , values);
            }
        }
        db.close();
    }

    public void deleteAddress(int addId){
        SQLiteDatabase db = dbManager.getWritableDatabase();
        db.delete(DBManager.AddressTable.TABLENAME , DBManager.AddressTable.ADDRESSID + "=?" , new String[]{addId + ""});
        db.close();
    }

    public List<AddressModel> getAddresses() {
        List<AddressModel> addressModels = new ArrayList<>();
        SQLiteDatabase db = dbManager.getReadableDatabase();
        // With no selection and no ORDER BY, every row comes back and the order is whatever SQLite
        // returns.
        Cursor cursor = db.query(DBManager.AddressTable.TABLENAME , null , null , null , null , null , null );
        // An empty table skips the loop, so the result is an empty list, never null.
        if(cursor.getCount() > 0) {
            cursor.moveToFirst();
            do {
                int addId = cursor.getInt(cursor.getColumnIndexOrThrow(DBManager.AddressTable.ADDRESSID));
                String addname = cursor.getString(cursor.getColumnIndexOrThrow(DBManager.AddressTable.ADDRESSNAME));
                String address = cursor.getString(cursor.getColumnIndexOrThrow(DBManager.AddressTable.ADDRESS));
                String ut = cursor.getString(cursor.getColumnIndexOrThrow(DBManager.AddressTable.UT));
                AddressModel addressModel = new AddressModel(addId , addname , address , ut);
                addressModels.add(addressModel);
            } while(cursor.moveToNext());
        }
        cursor.close();
        db.close();
        return addressModels;
    }

    //get biggest ut.
    public String getBiggestUT() {
        SQLiteDatabase db = dbManager.getReadableDatabase();
        // The alias MAX names the aggregate column so that it can be looked up by name below.
        Cursor cursor = db.query(DBManager.AddressTable.TABLENAME, new String[] {"MAX(" + DBManager.AddressTable.UT + ") AS MAX" } , null , null , null , null , null);
        // An aggregate query always yields exactly one row, so this check passes even on an empty
        // table. In that case MAX is NULL, and the null check below turns it into "0".
        if(cursor.getCount() > 0) {
            cursor.moveToFirst();
            String ut = cursor.getString(cursor.getColumnIndexOrThrow("MAX"));
            cursor.close();
            db.close();
            if( ut == null) {
                return "0";
            } else {
                // A stored "" or the text "null" also counts as no value, so callers always
                // receive a non-empty string.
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
