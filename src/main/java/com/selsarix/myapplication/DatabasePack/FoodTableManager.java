/*
 * Stores and reads food rows in a local SQLite table, each linked to a category row by its
 * category id. Writes are upserts keyed on the food id: they try an update first and insert only
 * when no row matched. Reads join each food to its category and rebuild FoodModel objects sorted
 * by price. getBiggestUT reports the highest stored foodut value, or "0" when there is none. Every
 * method opens its own connection through DBManager and closes it before returning, so no
 * connection state is shared between calls.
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

public class FoodTableManager {

    /**
     * Opens the database for each method. It is created once per manager, and each call closes the
     * connection it opened.
     */
    private DBManager dbManager;


    public FoodTableManager(Context context){
        dbManager = new DBManager(context);
    }


    /**
     * Upserts one food by its id. The fields are copied into ContentValues, an update keyed on
     * food_id is tried, and a row is inserted only when that update changed nothing.
     */
    public void insert(FoodModel foodModel){

        SQLiteDatabase writableDatabase = dbManager.getWritableDatabase();

        ContentValues values = new ContentValues();

        values.put("foodname", foodModel.getName());
        values.put("foodheader", foodModel.getHeader());
        values.put("foodprice", foodModel.getPrice());
        values.put("foodcount", foodModel.getCount());
        values.put("fooddesc", foodModel.getDesc());
        values.put("foodoffpercent", foodModel.getOffPercent());
        values.put("foodimgurl", foodModel.getImageURL());
        values.put("foodimguri", foodModel.getImageURI());
        values.put("foodut", foodModel.getUT());
        values.put("foodisdelete", foodModel.getIsDelete());
        // The food must carry a category model, or this line throws a NullPointerException. Its id
        // is the foreign key that getAllFoods joins on.
        values.put("foodcatid", foodModel.getCategoryModel().getTHEID());
        values.put("foodrate", foodModel.getFoodRate());

        // update returns how many rows matched food_id. That count alone decides whether an insert
        // is needed.
        int result = writableDatabase.update(
                "food_table",
                values,
                "food_id=?",
                new String[]{String.valueOf(foodModel.getTheID())}
        );

        // Nothing updated, so the row does not exist yet
        if (result == 0){
            // The id is added only on the insert path. On the update path it is already the match
            // key, so the values need not rewrite it.
            values.put("food_id", foodModel.getTheID());

            writableDatabase.insert(
                    "food_table",
                    null,
                    values
            );
        }

        // The connection is closed once the write is done. Any later call must open a new one
        // through dbManager.
        writableDatabase.close();

    }

    /**
     * Applies the same upsert as insert to each food in list order, over one connection that is
     * closed after the last item. An empty list opens and closes the database without writing
     * anything.
     */
    public void insertAll(List<FoodModel> foodModels){

        SQLiteDatabase writableDatabase = dbManager.getWritableDatabase();

        for (int i = 0; i < foodModels.size(); i++) {

            FoodModel foodModel = foodModels.get(i);

            ContentValues values = new ContentValues();

            values.put("foodname", foodModel.getName());
            values.put("foodheader", foodModel.getHeader());
            values.put("foodprice", foodModel.getPrice());
            values.put("foodcount", foodModel.getCount());
            values.put("fooddesc", foodModel.getDesc());
            values.put("foodoffpercent", foodModel.getOffPercent());
            values.put("foodimgurl", foodModel.getImageURL());
            values.put("foodimguri", foodModel.getImageURI());
            values.put("foodut", foodModel.getUT());
            values.put("foodisdelete", foodModel.getIsDelete());
            values.put("foodcatid", foodModel.getCategoryModel().getTHEID());
            values.put("foodrate", foodModel.getFoodRate());

            int result = writableDatabase.update(
                    "food_table",
                    values,
                    "food_id=?",
                    new String[]{String.valueOf(foodModel.getTheID())}
            );

            if (result == 0){
                values.put("food_id", foodModel.getTheID());

                writableDatabase.insert(
                        "food_table",
                        null,
                        values
                );
            }

        }

        writableDatabase.close();

    }



    /**
     * Returns every food whose foodcatid matches a cat_id in category_table, cheapest first.
     * Because of the inner join, a food whose category row is absent is left out of the result.
     */
    public List<FoodModel> getAllFoods(){

        List<FoodModel> list = new ArrayList<>();

        SQLiteDatabase readableDatabase = dbManager.getReadableDatabase();

        Cursor cursor = readableDatabase.rawQuery(
                "SELECT * FROM food_table" +
                " a INNER JOIN category_table" +
                " b ON a.foodcatid" +
                " = b.cat_id" +
                " ORDER BY foodprice ASC"
                , null);

        // If the query returns no rows, the loop is skipped and an empty list is returned, not
        // null.
        if (cursor.getCount() > 0){
            cursor.moveToFirst();

            do{

                int theID = cursor.getInt(
                        cursor.getColumnIndexOrThrow(
                                "food_id"
                        )
                );

                String name = cursor.getString(
                        cursor.getColumnIndexOrThrow(
                                "foodname"
                        )
                );

                String header = cursor.getString(
                        cursor.getColumnIndexOrThrow(
                                "foodheader"
                        )
                );

                long price = cursor.getInt(
                        cursor.getColumnIndexOrThrow(
                                "foodprice"
                        )
                );

                int count = cursor.getInt(
                        cursor.getColumnIndexOrThrow(
                                "foodcount"
                        )
                );

                String desc = cursor.getString(
                        cursor.getColumnIndexOrThrow(
                                "fooddesc"
                        )
                );


                int percent = cursor.getInt(
                        cursor.getColumnIndexOrThrow(
                                "foodoffpercent"
                        )
                );

                String imgStrURL = cursor.getString(
                        cursor.getColumnIndexOrThrow(
                                "foodimgurl"
                        )
                );

                String imgStrURI = cursor.getString(
                        cursor.getColumnIndexOrThrow(
                                "foodimguri"
                        )
                );

                String ut = cursor.getString(
                        cursor.getColumnIndexOrThrow(
                                "foodut"
                        )
                );

                double rate = cursor.getDouble(
                        cursor.getColumnIndexOrThrow(
                                "foodrate"
                        )
                );

                int isDelete = cursor.getInt(cursor.getColumnIndexOrThrow(
                        "foodisdelete"
                ));

                // The column names are unqualified, so they must differ between the two tables for
                // getColumnIndexOrThrow to resolve each one to the intended table.
                int cattheID = cursor.getInt(cursor.getColumnIndexOrThrow(
                        "cat_id"
                ));

                String catName = cursor.getString(cursor.getColumnIndexOrThrow(
                        "catname"
                ));

                String catUt = cursor.getString(cursor.getColumnIndexOrThrow(
                        "catut"
                ));

                // Only the id, name and ut of the category are available from this join. The other
                // two constructor arguments are filled with null and 0.
                CategoryModel categoryModel = new CategoryModel(cattheID, catName, catUt, null, 0);

                list.add(new FoodModel(
                        theID,
                        name,
                        header,
                        price,
                        count,
                        desc,
                        categoryModel,
                        percent,
                        imgStrURL,
                        imgStrURI,
                        ut,
                        rate,
                        isDelete
                ));

            }while (cursor.moveToNext());
        }

        cursor.close();
        readableDatabase.close();

        return list;

    }

    /**
     * Returns true when food_table holds at least one row of any kind, and false on an empty
     * table. Both paths close the cursor and the connection before returning.
     */
    public boolean isAnyThingInserted() {

        SQLiteDatabase readableDatabase = dbManager.getReadableDatabase();

        Cursor cursor = readableDatabase.query(
                "food_table",
                null,
                null,
                null,
                null,
                null,
                null,
                null
        );

        if (cursor.getCount() > 0){
            cursor.close();
            readableDatabase.close();
            return true;
        }
        cursor.close();
        readableDatabase.close();
        return false;
    }

    /**
     * Returns the largest foodut in the table as a string, or "0" when nothing usable is stored.
     */
    public String getBiggestUT() {

        SQLiteDatabase readableDatabase = dbManager.getReadableDatabase();

        String aliasMax = "MAX";

        Cursor cursor = readableDatabase.query(
                "food_table",
                new String[]{"MAX(foodut) AS " + aliasMax},
                null,
                null,
                null,
                null,
                null
        );

        // A MAX aggregate yields one row even on an empty table, so this branch is taken in
        // practice. The fallback at the end still returns "0".
        if (cursor.getCount() > 0){

            cursor.moveToFirst();

            String max = cursor.getString(cursor.getColumnIndexOrThrow(aliasMax));

            cursor.close();
            readableDatabase.close();

            // On an empty table MAX gives SQL NULL, so getString returns null and the method
            // returns "0". An empty string or the literal text "null" also maps to "0".
            if (max == null){
                return "0";
            } else {
                if (max.equals("") || max.equals("null"))
                return "0";
                else
                    return max;
            }
        }

        cursor.close();
        readableDatabase.close();

        return "0";

    }


}
