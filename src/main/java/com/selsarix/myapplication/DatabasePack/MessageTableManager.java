/*
 * Keeps a local copy of message rows in an SQLite table and answers the queries built on it.
 * insertAll upserts by msg_id, getAllMessages lists the rows not flagged as deleted, and
 * setReadForAll and newPM manage the read flag. getBiggestUT gives the highest msgut, or "0" when
 * there is none. Each method opens and closes its own connection through DBManager.
 */
package com.selsarix.myapplication.DatabasePack;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.selsarix.myapplication.DataModels.MessageModel;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class MessageTableManager {

    private DBManager dbManager;

    /**
     * Removes every row from message_table, whatever its read or delete flag.
     */
    public void deleteAll() {

        SQLiteDatabase writableDatabase = dbManager.getWritableDatabase();

        writableDatabase.delete(
                "message_table",
                null,
                null
        );

        writableDatabase.close();
    }

    public MessageTableManager(Context context){
        dbManager = new DBManager(context);
    }

    /**
     * Upserts each message by its id over one connection, closed after the loop. The list must not
     * be null.
     */
    public void insertAll(@NotNull List<MessageModel> list){

        SQLiteDatabase writableDatabase = dbManager.getWritableDatabase();

        for (int i = 0; i < list.size(); i++) {

            MessageModel messageModel = list.get(i);

            ContentValues values = new ContentValues();

            values.put("msg_id", messageModel.getTheID());
            values.put("msgheader", messageModel.getHeader());
            values.put("msgcontent", messageModel.getContent());
            values.put("msgfooter", messageModel.getFooter());
            values.put("msgurl", messageModel.getImgURL());
            values.put("msgut", messageModel.getUT());
            values.put("msgisread", messageModel.getIsReadAsInt());
            // The boolean delete flag is stored as 1 or 0. getAllMessages filters on the 0 value.
            values.put("msisdelete", messageModel.getIsDelete() ? 1 : 0);


            // msg_id is already in the values, so the update keeps the same id, and the insert
            // path uses that id too.
            int result = writableDatabase.update(
                    "message_table",
                    values,
                    "msg_id=?",
                    new String[]{String.valueOf(messageModel.getTheID())}
            );

            // Nothing updated, so the row does not exist yet
            if (result == 0){
                writableDatabase.insert(
                        "message_table",
                        null,
                        values
                );
            }

        }

        writableDatabase.close();

    }

    /**
     * Returns the messages whose msisdelete is 0, sorted by msgut in descending order. It returns
     * an empty list when none match.
     */
    public List<MessageModel> getAllMessages(){

        List<MessageModel> list = new ArrayList<>();

        SQLiteDatabase readableDatabase = dbManager.getReadableDatabase();

        Cursor cursor = readableDatabase.query(
                "message_table",
                null,
                "msisdelete=?",
                new String[]{"0"},
                null,
                null,
                "msgut DESC"
        );

        if (cursor.getCount() > 0){
            cursor.moveToFirst();
            do {

                int theID = cursor.getInt(
                        cursor.getColumnIndexOrThrow("msg_id")
                );

                String header = cursor.getString(
                        cursor.getColumnIndexOrThrow("msgheader")
                );

                String content = cursor.getString(
                        cursor.getColumnIndexOrThrow("msgcontent")
                );

                String footer = cursor.getString(
                        cursor.getColumnIndexOrThrow("msgfooter")
                );

                String url = cursor.getString(
                        cursor.getColumnIndexOrThrow("msgurl")
                );

                String ut = cursor.getString(
                        cursor.getColumnIndexOrThrow("msgut")
                );

                int isReadAsInt = cursor.getInt(
                        cursor.getColumnIndexOrThrow("msgisread")
                );

                Log.d("messageDelete", header);
                int isDeleteAsInt = cursor.getInt(
                        cursor.getColumnIndexOrThrow("msisdelete")
                );

                Log.d("messageDelete", (isDeleteAsInt == 1) + "");
                boolean isRead = isReadAsInt == 1;
                // The delete flag is passed as false, because the query above only returns rows
                // whose msisdelete is 0.
                list.add(new MessageModel(theID, header, content, footer, url, ut, isRead, false));

            }while (cursor.moveToNext());

        }

        cursor.close();
        readableDatabase.close();

        return list;

    }

    /**
     * Sets msgisread to 1 on each row where it is currently 0. Rows that are already read are left
     * untouched.
     */
    public void setReadForAll() {

        SQLiteDatabase writableDatabase = dbManager.getWritableDatabase();

        ContentValues values = new ContentValues();

        values.put("msgisread", 1);

        writableDatabase.update(
                "message_table",
                values,
                "msgisread=?",
                new String[]{String.valueOf(0)}
        );

        writableDatabase.close();

    }

    /**
     * Counts the rows whose msgisread is 0 by running the query and reading the cursor's row
     * count.
     */
    public int newPM() {

        SQLiteDatabase readableDatabase = dbManager.getReadableDatabase();

        Cursor cursor = readableDatabase.query(
                "message_table",
                null,
                "msgisread=?",
                new String[]{"0"},
                null,
                null,
                null,
                null
        );

        int count = cursor.getCount();

        cursor.close();
        readableDatabase.close();

        return count;

    }

    /**
     * Works like the food version. MAX(msgut) returns one row even on an empty table, and a NULL,
     * empty or literal "null" result becomes "0".
     */
    public String getBiggestUT() {

        SQLiteDatabase readableDatabase = dbManager.getReadableDatabase();

        String aliasMax = "MAX";

        Cursor cursor = readableDatabase.query(
                "message_table",
                new String[]{"MAX(msgut) AS " + aliasMax},
                null,
                null,
                null,
                null,
                null
        );

        if (cursor.getCount() > 0){

            cursor.moveToFirst();

            String max = cursor.getString(cursor.getColumnIndexOrThrow(aliasMax));

            cursor.close();
            readableDatabase.close();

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
