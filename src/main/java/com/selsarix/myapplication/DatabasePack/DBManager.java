/*
 * Defines the app's SQLite schema and opens the database named by DBNAME through SQLiteOpenHelper.
 * Each nested interface holds one table's name, column names and CREATE statement, and the table
 * managers build their queries from those constants. onCreate builds every table with the current
 * schema on a fresh install, while onUpgrade patches databases made under an older DBVERSION.
 * truncateAll empties five tables and leaves the others untouched.
 */
package com.selsarix.myapplication.DatabasePack;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.support.annotation.Nullable;

public class DBManager extends SQLiteOpenHelper {

    private static final String DBNAME = "resturantDB";
    /**
     * Raising this number makes SQLiteOpenHelper call onUpgrade the next time an existing database
     * is opened, so each schema change needs a matching branch there.
     */
    private static final int DBVERSION = 2;

    /**
     * Opening is lazy: no file is touched until a get…Database call. Each table manager creates
     * its own instance.
     */
    public DBManager(@Nullable Context context) {
        super(context, DBNAME, null, DBVERSION);
    }

    /**
     * Runs only when the database does not yet exist. Its statements already include msisdelete,
     * so fresh installs never need the version-2 ALTER.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(AddressTable.BUILDTABLE);
        db.execSQL(AddsTable.BUILDTABLE);
        db.execSQL(FoodTable.BUILDTABLE);
        db.execSQL(MessageTable.BUILDTABLE);
        db.execSQL(ProfileTable.BUILDTABLE);
        db.execSQL(SaleBasketTable.BUILDTABLE);
        db.execSQL(CategoryTable.BUILDTABLE);
        db.execSQL(BasketFoodRelationTable.BUILDTABLE);
        db.execSQL(RateAndCommentTable.BUILDTABLE);
        db.execSQL(CheckFirstActivityTable.BUILDTABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // A version-1 database lacks msisdelete on message_table; the ALTER adds it with default
        // 0, so existing rows read as 0. Any exception is caught and printed, so a failing ALTER,
        // for example on a column that already exists, does not stop the database from opening.
        if(oldVersion < 2) {
            try {
                db.execSQL(MessageTable.ALTERVERSION6);
            } catch (Exception e) {
                e.printStackTrace();

            }
        }
    }

    /**
     * Deletes all rows from the address, profile, sale basket, basket-food relation and
     * rate-and-comment tables, while adds, food, message, category and check-first keep their
     * rows. The deletes are not wrapped in a transaction.
     */
    public void truncateAll() {
        SQLiteDatabase db = getWritableDatabase();
        db.delete(AddressTable.TABLENAME , null  , null);
        db.delete(ProfileTable.TABLENAME , null , null);
        db.delete(SaleBasketTable.TABLENAME , null , null);
        db.delete(BasketFoodRelationTable.TABLENAME , null , null);
        db.delete(RateAndCommentTable.TABLENAME , null , null);
        db.close();
    }

    /**
     * address_id is INTEGER PRIMARY KEY without AUTOINCREMENT, so it stores the id supplied by the
     * model, which the upsert in AddressTableManager relies on.
     */
    public interface AddressTable {
        String TABLENAME = "addresstable";
        String ADDRESSID = "address_id";
        String ADDRESSNAME = "addressname";
        String ADDRESS = "theaddress";
        String UT = "address_UT";
        String BUILDTABLE = "CREATE TABLE IF NOT EXISTS addresstable(address_id INTEGER PRIMARY KEY, addressname TEXT, theaddress TEXT, address_UT TEXT)";
    }

    /**
     * add_id uses AUTOINCREMENT, which is why AddsTableManager never sets it.
     */
    public interface AddsTable {
        String TABLENAME = "adds_table";
        String THEID = "add_id";
        String IMAGEADDRESS = "imgaddress";
        String UT = "add_UT";
        String BUILDTABLE = "CREATE TABLE IF NOT EXISTS adds_table(add_id INTEGER PRIMARY KEY AUTOINCREMENT, imgaddress TEXT, add_UT TEXT)";
    }

    public interface FoodTable {
        String TABLENAME = "food_table";
        String THEID = "food_id";
        String NAME = "foodname";
        String HEADER = "foodheader";
        String PRICE = "foodprice";
        String COUNT = "foodcount";
        String DESC = "fooddesc";
        String OFFPERCENT = "foodoffpercent";
        String IMAGEURL = "foodimgurl";
        String IMAGEURI = "foodimguri";
        String UT = "foodut";
        String CATEGORYID = "foodcatid";
        String FOODRATE = "foodrate";
        String ISDELETE = "foodisdelete";
        String BUILDTABLE = "CREATE TABLE IF NOT EXISTS food_table(food_id INTEGER PRIMARY KEY, foodname TEXT, foodheader TEXT, foodprice INTEGER, foodcount INTEGER, fooddesc TEXT, foodoffpercent INTEGER, foodimgurl TEXT, foodimguri TEXT, foodut TEXT, foodcatid INTEGER, foodrate REAL,foodisdelete INTEGER)";
    }

    /**
     * msisdelete appears both in BUILDTABLE, which serves new installs, and in ALTERVERSION6,
     * which onUpgrade runs on version-1 databases.
     */
    public interface MessageTable {
        String TABLENAME = "message_table";
        String THEID = "msg_id";
        String HEADER = "msgheader";
        String CONTENT = "msgcontent";
        String FOOTER = "msgfooter";
        String IMGURL = "msgurl";
        String UT = "msgut";
        String ISREAD = "msgisread";
        String ISDELETE = "msisdelete";
        String BUILDTABLE = "CREATE TABLE IF NOT EXISTS message_table(msg_id INTEGER PRIMARY KEY, msgheader TEXT, msgcontent TEXT, msgfooter TEXT, msgurl TEXT, msgut TEXT, msgisread INTEGER, msisdelete INTEGER)";
        String ALTERVERSION6 = "ALTER TABLE message_table ADD COLUMN msisdelete INTEGER DEFAULT 0";
    }

    public interface ProfileTable {
        String TABLENAME = "profile_table";
        String THEID = "prof_id";
        String PHONENUM = "prophone";
        String NAME = "proname";
        String LASTNAME = "prolastname";
        String EMAIL = "proemail";
        String AUTHCODE = "proauthcode";
        String UT = "prout";
        String BUILDTABLE = "CREATE TABLE IF NOT EXISTS profile_table(prof_id INTEGER PRIMARY KEY AUTOINCREMENT, prophone TEXT, proname TEXT, prolastname TEXT, proemail TEXT, proauthcode TEXT, prout TEXT)";
    }

    public interface SaleBasketTable {
        String TABLENAME = "salebasket_table";
        String THEID = "salebasket";
        String TIME = "sbtime";
        String DESCRIPTION = "sbdescription";
        String ADDRESS = "sbaddress";
        String DELIVERY = "sbdelivery";
        String PAYINTHEPLACE = "sbpayintheplace";
        String OFFPERCENT = "sbpercent";
        String UT = "sbut";
        String PEYKPRICE = "sbpeykprice";
        String BUILDTABLE = "CREATE TABLE IF NOT EXISTS salebasket_table(salebasket INTEGER PRIMARY KEY, sbtime TEXT, sbdescription TEXT, sbaddress INTEGER, sbdelivery INTEGER, sbpayintheplace INTEGER, sbpercent INTEGER, sbut TEXT, sbpeykprice INTEGER)";

    }

    public interface CategoryTable {
        String TABLENAME = "category_table";
        String THEID = "cat_id";
        String NAME = "catname";
        String UT = "catut";
        String ISDELETE = "catisdelete";
        String BUILDTABLE = "CREATE TABLE IF NOT EXISTS category_table(cat_id INTEGER PRIMARY KEY, catname TEXT, catut TEXT, catisdelete INTEGER)";
    }

    /**
     * Each row pairs a basket id with a food id and stores count, price and off percent alongside
     * them; row ids come from AUTOINCREMENT.
     */
    public interface BasketFoodRelationTable {
        String TABLENAME = "basketfoodrelation";
        String THEID = "bfr_id";
        String BASKETID = "bfr_basketid";
        String FOODID = "bfr_foodid";
        String COUNT = "bfr_count";
        String PRICE = "bfr_price";
        String OFFPERCENT = "bfr_offpercent";
        String BUILDTABLE = "CREATE TABLE IF NOT EXISTS basketfoodrelation(bfr_id INTEGER PRIMARY KEY AUTOINCREMENT, bfr_basketid INTEGER, bfr_foodid INTEGER, bfr_count INTEGER, bfr_price INTEGER, bfr_offpercent INTEGER)";
    }
    public interface RateAndCommentTable {
        String TABLENAME = "rateandcommenttbl";
        String THEID = "ract_id";
        String FOODID = "ractfoodid";
        String SALEBASKETID = "ractsbid";
        String RATE = "ractrate";
        String COMMENT = "ractcomment";
        String UT = "ractut";
        String BUILDTABLE = "CREATE TABLE IF NOT EXISTS rateandcommenttbl(ract_id INTEGER PRIMARY KEY AUTOINCREMENT, ractfoodid INTEGER, ractsbid INTEGER, ractrate REAL, ractcomment TEXT, ractut TEXT)";
    }
    /**
     * CheckFirstTableManager writes only _id 1 here, and each flag defaults to 0 when an insert
     * omits it.
     */
    public interface CheckFirstActivityTable {
        String TABLENAME = "checkfirsttable";
        String THEID = "_id";
        String MAIN = "checkmain";
        String SETUP = "checksetup";
        String BASKET = "checkbasket";
        String BUILDTABLE = "CREATE TABLE IF NOT EXISTS checkfirsttable(_id INTEGER PRIMARY KEY, checkmain INTEGER DEFAULT 0, checksetup INTEGER DEFAULT 0, checkbasket INTEGER DEFAULT 0)";
    }
}
