/*
 * Stores ratings and comments, each tied to a food id and a basket id, in a local SQLite table.
 * Unlike the other managers, its writes are plain inserts with no matching on an existing row, so
 * each call adds new rows. Reads return either every stored entry or only those for one basket,
 * rebuilt as RateAndCommentModel objects. Each method opens and closes its own connection.
 */
package com.selsarix.myapplication.DatabasePack;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.selsarix.myapplication.DataModels.RateAndCommentModel;

import java.util.ArrayList;
import java.util.List;

public class RateAndCommentTableManager {

    private DBManager dbManager;


    public RateAndCommentTableManager(Context context){
        dbManager = new DBManager(context);
    }

    /**
     * Always adds a new row. Saving the same model twice stores two rows, and ract_id is not set
     * from the model.
     */
    public void insert(RateAndCommentModel model){

        ContentValues values = new ContentValues();
        values.put("ractfoodid", model.getFoodID());
        values.put("ractsbid", model.getBasketID());
        values.put("ractrate", model.getRate());
        values.put("ractcomment", model.getComment());
        values.put("ractut", model.getUT());

        SQLiteDatabase writable = dbManager.getWritableDatabase();
        writable.insert(
                "rateandcommenttbl",
                null,
                values
        );

        writable.close();

    }


    /**
     * Inserts each model in list order over one connection, closed after the loop. An empty list
     * writes nothing.
     */
    public void insertAll(List<RateAndCommentModel> list){

        SQLiteDatabase writable = dbManager.getWritableDatabase();

        for (int i = 0; i < list.size(); i++) {

            RateAndCommentModel model = list.get(i);

            ContentValues values = new ContentValues();
            values.put("ractfoodid", model.getFoodID());
            values.put("ractsbid", model.getBasketID());
            values.put("ractrate", model.getRate());
            values.put("ractcomment", model.getComment());
            values.put("ractut", model.getUT());

            writable.insert(
                    "rateandcommenttbl",
                    null,
                    values
            );

        }

        writable.close();

    }

    /**
     * Returns every stored rating in the order the query yields them. It returns an empty list
     * when the table has no rows.
     */
    public List<RateAndCommentModel> getAllRates(){

        SQLiteDatabase readableDatabase = dbManager.getReadableDatabase();

        List<RateAndCommentModel> list = new ArrayList<>();

        Cursor cursor = readableDatabase.query(
                "rateandcommenttbl",
                null,
                null,
                null,
                null,
                null,
                null
        );

        if (cursor.getCount() > 0){
            cursor.moveToFirst();

            do{

                // The id is read with getInt and widened to long to fit the model's constructor.
                long theID = cursor.getInt(cursor.getColumnIndexOrThrow(
                        "ract_id"
                ));

                int foodID = cursor.getInt(cursor.getColumnIndexOrThrow(
                        "ractfoodid"
                ));

                int sbID = cursor.getInt(cursor.getColumnIndexOrThrow(
                        "ractsbid"
                ));

                double rate = cursor.getDouble(cursor.getColumnIndexOrThrow(
                        "ractrate"
                ));

                String comment = cursor.getString(cursor.getColumnIndexOrThrow(
                        "ractcomment"
                ));

                String ut = cursor.getString(cursor.getColumnIndexOrThrow(
                        "ractut"
                ));

                list.add(new RateAndCommentModel(
                        theID,
                        foodID,
                        sbID,
                        rate,
                        comment,
                        ut
                ));

            }while (cursor.moveToNext());
        }

        cursor.close();
        readableDatabase.close();

        return list;
    }

    /**
     * Returns only the rows whose ractsbid equals basketID. The id is bound as a string argument,
     * so for example 42 is sent as "42".
     */
    public List<RateAndCommentModel> getRatesOfBasket(long basketID){

        SQLiteDatabase readableDatabase = dbManager.getReadableDatabase();

        List<RateAndCommentModel> list = new ArrayList<>();

        Cursor cursor = readableDatabase.query(
                "rateandcommenttbl",
                null,
                "ractsbid=?",
                new String[]{String.valueOf(basketID)},
                null,
                null,
                null,
                null
        );

        if (cursor.getCount() > 0){
            cursor.moveToFirst();

            do{


                long theID = cursor.getInt(cursor.getColumnIndexOrThrow(
                        "ract_id"
                ));

                int foodID = cursor.getInt(cursor.getColumnIndexOrThrow(
                        "ractfoodid"
                ));

                double rate = cursor.getDouble(cursor.getColumnIndexOrThrow(
                        "ractrate"
                ));

                String comment = cursor.getString(cursor.getColumnIndexOrThrow(
                        "ractcomment"
                ));

                String ut = cursor.getString(cursor.getColumnIndexOrThrow(
                        "ractut"
                ));

                // The basketID argument is reused instead of reading ractsbid, since the filter
                // guarantees they are equal for every row returned.
                list.add(new RateAndCommentModel(
                        theID,
                        foodID,
                        basketID,
                        rate,
                        comment,
                        ut
                ));

            }while (cursor.moveToNext());
        }

        cursor.close();
        readableDatabase.close();

        return list;
    }

}
