/*
 * Stores sale baskets in salebasket_table and their food lines in basketfoodrelation, and reads
 * them back as models. Each write first tries an update keyed by the basket id and falls back to
 * an insert. Only the insert path also writes food lines, through the inner relation helper, on
 * the same open database. Reading joins each basket to its address row and, for each basket, calls
 * getFoodsForBasket with the still-open database before closing it. getBiggestUT returns the
 * largest stored sbut, or "0" when there is none.
 */
package com.selsarix.myapplication.DatabasePack;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.selsarix.myapplication.DataModels.AddressModel;
import com.selsarix.myapplication.DataModels.BasketFood;
import com.selsarix.myapplication.DataModels.FoodModel;
import com.selsarix.myapplication.DataModels.SaleBasketModel;
import com.selsarix.myapplication.DataModels.TimeModel;

import java.util.ArrayList;
import java.util.List;

public class SaleBasketTableManager {
    /**
     * Each public method opens its own database from this manager and closes it before returning.
     */
    private DBManager dbManager;

    public SaleBasketTableManager(Context context) {
        dbManager = new DBManager(context);
    }

    public void insertSaleBasket(SaleBasketModel saleBasketModel) {
        SQLiteDatabase db = dbManager.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        // The model must carry an address, because getTheID is called on it directly. Its id is
        // the link that the join in getAllBaskets follows to addresstable.
        contentValues.put("sbaddress", saleBasketModel.getAddressModel().getTheID());
        contentValues.put("sbtime", saleBasketModel.getTimeModelString());
        contentValues.put("sbdescription", saleBasketModel.getDescription());
        // Booleans are stored as ints, and getAllBaskets turns them back into booleans by checking
        // for 1.
        contentValues.put("sbdelivery", saleBasketModel.getDeliveryAsInt());
        contentValues.put("sbpayintheplace", saleBasketModel.getPayInThePlaceAsInt());
        contentValues.put("sbpercent", saleBasketModel.getOffPercent());
        contentValues.put("sbpeykprice", saleBasketModel.getPeykPrice());
        contentValues.put("sbut", saleBasketModel.getUT());
        // update returns the number of rows it changed, so 0 means no basket with this id is
        // stored yet.
        int answer = db.update("salebasket_table", contentValues, "salebasket=?", new String[]{String.valueOf(saleBasketModel.getTheID())});
        // When the basket already exists, only its columns are refreshed and its food lines are
        // not touched.
        if (answer == 0) {
            // The id column is added only for the insert, since the update used it as its match
            // key rather than as a value.
            contentValues.put("salebasket", saleBasketModel.getTheID());
            db.insert("salebasket_table", null, contentValues);
            BasketFoodRelationManager basketFoodRelationManager = new BasketFoodRelationManager();
            // The open db is handed over so that the food rows are written before the close below.
            basketFoodRelationManager.insertFoodsForTable(saleBasketModel.getFoodModels(), saleBasketModel.getTheID(), db);
        }
        db.close();
    }

    /**
     * Does the same upsert as insertSaleBasket for each model, but opens the database once for the
     * whole list and closes it after the loop.
     */
    public void insertAll(List<SaleBasketModel> saleBasketModels) {
        SQLiteDatabase db = dbManager.getWritableDatabase();
        for (int i = 0; i < saleBasketModels.size(); i++) {
            SaleBasketModel saleBasketModel = saleBasketModels.get(i);
            ContentValues contentValues = new ContentValues();
            contentValues.put("sbaddress", saleBasketModel.getAddressModel().getTheID());
            contentValues.put("sbtime", saleBasketModel.getTimeModelString());
            contentValues.put("sbdescription", saleBasketModel.getDescription());
            contentValues.put("sbdelivery", saleBasketModel.getDeliveryAsInt());
            contentValues.put("sbpayintheplace", saleBasketModel.getPayInThePlaceAsInt());
            contentValues.put("sbpercent", saleBasketModel.getOffPercent());
            contentValues.put("sbpeykprice", saleBasketModel.getPeykPrice());
            contentValues.put("sbut", saleBasketModel.getUT());
            int answer = db.update("salebasket_table", contentValues, "salebasket=?", new String[]{String.valueOf(saleBasketModel.getTheID())});
            if (answer == 0) {
                contentValues.put("salebasket", saleBasketModel.getTheID());
                db.insert("salebasket_table", null, contentValues);
                BasketFoodRelationManager basketFoodRelationManager = new BasketFoodRelationManager();
                basketFoodRelationManager.insertFoodsForTable(saleBasketModel.getFoodModels(), saleBasketModel.getTheID(), db);

            }
        }
        db.close();
    }

    public String getBiggestUT() {
        SQLiteDatabase db = dbManager.getReadableDatabase();
        // An aggregate without GROUP BY yields one row even on an empty table, where MAX is null.
        String[] columns = new String[]{"MAX(sbut) AS MAX"};
        Cursor cursor = db.query("salebasket_table", columns, null, null, null, null, null);
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            String result = cursor.getString(cursor.getColumnIndexOrThrow("MAX"));
            cursor.close();
            db.close();
            // A null, empty or "null" result all become "0", so callers always get a string.
            if (result == null) {
                return "0";
            }
            if (result.equals("") || result.equals("null")) {
                return "0";
            }
            return result;
        }
        cursor.close();
        db.close();
        return "0";
    }

    public List<SaleBasketModel> getAllBaskets() {
        SQLiteDatabase db = dbManager.getReadableDatabase();
        // With an inner join, a basket whose sbaddress matches no address_id is left out. Results
        // come newest sbut first.
        String query = "SELECT * FROM salebasket_table a INNER JOIN addresstable b ON a.sbaddress = b.address_id ORDER BY a.sbut DESC";
        Cursor cursorBaskets = db.rawQuery(query, null);
        List<SaleBasketModel> saleBasketModels = new ArrayList<>();
        if (cursorBaskets.getCount() > 0) {
            cursorBaskets.moveToFirst();
            do {
                long saleBasketID = cursorBaskets.getLong(cursorBaskets.getColumnIndexOrThrow("salebasket"));
                int offpercent = cursorBaskets.getInt(cursorBaskets.getColumnIndexOrThrow("sbpercent"));
                String date = cursorBaskets.getString(cursorBaskets.getColumnIndexOrThrow("sbtime"));
                String description = cursorBaskets.getString(cursorBaskets.getColumnIndexOrThrow("sbdescription"));
                String ut = cursorBaskets.getString(cursorBaskets.getColumnIndexOrThrow("sbut"));
                int deliveryAsInt = cursorBaskets.getInt(cursorBaskets.getColumnIndexOrThrow("sbdelivery"));
                int payInThePlaceAsInt = cursorBaskets.getInt(cursorBaskets.getColumnIndexOrThrow("sbpayintheplace"));
                // Any stored value other than 1, including 0, reads as false.
                boolean delivery = deliveryAsInt == 1;
                boolean payInThePlace = payInThePlaceAsInt == 1;
                long peykPrice = cursorBaskets.getLong(cursorBaskets.getColumnIndexOrThrow("sbpeykprice"));
                // This reuses this method's db, so it has to run before the close below.
                List<BasketFood> basketFoods = getFoodsForBasket(saleBasketID, db);

                int addressID = cursorBaskets.getInt(cursorBaskets.getColumnIndexOrThrow("address_id"));
                String addressName = cursorBaskets.getString(cursorBaskets.getColumnIndexOrThrow("addressname"));
                String address = cursorBaskets.getString(cursorBaskets.getColumnIndexOrThrow("theaddress"));
                String addressUT = cursorBaskets.getString(cursorBaskets.getColumnIndexOrThrow("address_UT"));
                AddressModel addressModel = new AddressModel(addressID, addressName, address, addressUT);
                SaleBasketModel saleBasketModel = new SaleBasketModel(saleBasketID, basketFoods, new TimeModel(date), description, addressModel, delivery, payInThePlace, peykPrice, offpercent, ut);
                saleBasketModels.add(saleBasketModel);
            } while (cursorBaskets.moveToNext());
        }
        cursorBaskets.close();
        db.close();
        return saleBasketModels;
    }

    /**
     * The caller owns db, and this method does not close it.
     */
    public List<BasketFood> getFoodsForBasket(long saleBasketID, SQLiteDatabase db) {
        List<BasketFood> allFoods = new ArrayList<>();
        String query = "SELECT * FROM basketfoodrelation a INNER JOIN food_table b ON a.bfr_foodid = b.food_id WHERE bfr_basketid = ?";
        Cursor cursorFoods = db.rawQuery(query, new String[]{String.valueOf(saleBasketID)});
        if (cursorFoods.getCount() > 0) {
            cursorFoods.moveToFirst();
            do {
                int count = cursorFoods.getInt(cursorFoods.getColumnIndexOrThrow("bfr_count"));
                int offpercent = cursorFoods.getInt(cursorFoods.getColumnIndexOrThrow("bfr_offpercent"));
                // Count, price and off percent are read from the relation row rather than from
                // food_table.
                long price = cursorFoods.getLong(cursorFoods.getColumnIndexOrThrow("bfr_price"));

                int foodID = cursorFoods.getInt(cursorFoods.getColumnIndexOrThrow("food_id"));
                String name = cursorFoods.getString(cursorFoods.getColumnIndexOrThrow("foodname"));
                String header = cursorFoods.getString(cursorFoods.getColumnIndexOrThrow("foodheader"));
                String description = cursorFoods.getString(cursorFoods.getColumnIndexOrThrow("fooddesc"));
                String imgURL = cursorFoods.getString(cursorFoods.getColumnIndexOrThrow("foodimgurl"));
                String imgURI = cursorFoods.getString(cursorFoods.getColumnIndexOrThrow("foodimguri"));
                String ut = cursorFoods.getString(cursorFoods.getColumnIndexOrThrow("foodut"));
                double rate = cursorFoods.getDouble(cursorFoods.getColumnIndexOrThrow("foodrate"));
                // The same count, off percent and price go both into the FoodModel and into the
                // BasketFood wrapper.
                BasketFood basketFood = new BasketFood(new FoodModel(foodID, name, header, price, count, description, null, offpercent, imgURL, imgURI, ut, rate, 0), count, offpercent, price);
                allFoods.add(basketFood);
            } while (cursorFoods.moveToNext());
        }
        cursorFoods.close();
        // Keep only the first entry for each food id
        List<BasketFood> filteredFoods = new ArrayList<>();
        // Example: relation rows for food ids 5, 7, 5 give 5 and 7, with the first row for 5
        // supplying its count and price. Each lookup scans the kept list, so the work grows with
        // the square of the row count.
        for (int i = 0; i < allFoods.size(); i++) {
            boolean foodRepeated = false;
            for (int j = 0; j < filteredFoods.size(); j++) {
                if (filteredFoods.get(j).getFoodModel().getTheID() == allFoods.get(i).getFoodModel().getTheID()) {
                    foodRepeated = true;
                    break;
                }
            }
            if (foodRepeated) {
                continue;
            } else {
                filteredFoods.add(allFoods.get(i));
            }
        }
        return filteredFoods;
    }

    private class BasketFoodRelationManager {
        public BasketFoodRelationManager() {

        }

        /**
         * Lines with a count of 0 are skipped. If every food in a basket has count 0, the basket
         * gets no relation rows and getFoodsForBasket returns an empty list for it.
         */
        public void insertFoodsForTable(List<BasketFood> basketFoodList, long saleBasketID, SQLiteDatabase db) {
            for (int i = 0; i < basketFoodList.size(); i++) {
                ContentValues contentValues = new ContentValues();
                BasketFood basketFood = basketFoodList.get(i);
                if (basketFood.getCount() != 0) {
                    contentValues.put("bfr_basketid", saleBasketID);
                    contentValues.put("bfr_foodid", basketFood.getFoodModel().getTheID());
                    contentValues.put("bfr_count", basketFood.getCount());
                    contentValues.put("bfr_price", basketFood.getPrice());
                    contentValues.put("bfr_offpercent", basketFood.getOffPercent());
                    db.insert("basketfoodrelation", null, contentValues);
                }
            }
        }

    }
}
