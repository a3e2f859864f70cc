/*
 * Saves and loads profile data in a local SQLite table. insert upserts by phone number: it updates
 * the matching row, or adds one when none exists. getProfile rebuilds a ProfileModel from the
 * first row the query returns, or returns null when the table is empty. Each method opens and
 * closes its own connection.
 */
package com.selsarix.myapplication.DatabasePack;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.selsarix.myapplication.DataModels.ProfileModel;

public class ProfileTableManager {


    private DBManager dbManager;


    public ProfileTableManager(Context context){
        dbManager = new DBManager(context);
    }


    /**
     * Upserts a profile using the phone number as the match key. An update runs first, and a row
     * is inserted only if no row has that phone.
     */
    public void insert(ProfileModel profileModel){

        SQLiteDatabase writableDatabase = dbManager.getWritableDatabase();

        ContentValues values = new ContentValues();

        values.put("proname", profileModel.getName());
        values.put("prolastname", profileModel.getLastName());
        values.put("proauthcode", profileModel.getAuthCode());
        values.put("proemail", profileModel.getEmail());
        values.put("prout", profileModel.getUT());

        int result = writableDatabase.update(
                "profile_table",
                values,
                "prophone=?",
                new String[]{String.valueOf(profileModel.getPhoneNum())}
        );

        // No profile with this phone yet, so add one
        if (result == 0) {
            // The phone is added only when inserting. On update it is the WHERE key and is already
            // equal.
            values.put("prophone", profileModel.getPhoneNum());
            writableDatabase.insert(
                    "profile_table",
                    null,
                    values
            );
        }

        writableDatabase.close();

    }

    /**
     * Reads only the first row of profile_table, with no filter or ordering. An empty table gives
     * null, so callers must check for it.
     */
    public ProfileModel getProfile() {

        SQLiteDatabase readableDatabase = dbManager.getReadableDatabase();

        Cursor cursor = readableDatabase.query(
                "profile_table",
                null,
                null,
                null,
                null,
                null,
                null,
                null
        );

        if (cursor.getCount() > 0){
            cursor.moveToFirst();

            int theID = cursor.getInt(cursor.getColumnIndexOrThrow(
                    "prof_id"
            ));

            String phone = cursor.getString(cursor.getColumnIndexOrThrow(
                    "prophone"
            ));

            String name = cursor.getString(cursor.getColumnIndexOrThrow(
                    "proname"
            ));

            String lastName = cursor.getString(cursor.getColumnIndexOrThrow(
                    "prolastname"
            ));

            String email = cursor.getString(cursor.getColumnIndexOrThrow(
                    "proemail"
            ));

            String authCode = cursor.getString(cursor.getColumnIndexOrThrow(
                    "proauthcode"
            ));

            String ut = cursor.getString(cursor.getColumnIndexOrThrow(
                    "prout"
            ));

            cursor.close();
            readableDatabase.close();

            return new ProfileModel(
                    theID,
                    name,
                    lastName,
                    email,
                    phone,
                    authCode,
                    ut
            );
        }

        cursor.close();
        readableDatabase.close();
        return null;
    }


}
