/*
 * Keeps an app's registration state in ZALDATO.db as named values in user_info, and keeps a
 * growing history of registrations in user_info_log. onCreate builds both tables and seeds the
 * fixed keys; onUpgrade and deleteAllRegister reuse it to rebuild both tables from scratch.
 * updateRegistrationData and getRegistrationData read and write single values by key, and
 * zaldatoRegistered checks the registerid value. insertUserInfoLog appends log rows, and
 * getAllUserInfo reads them back by column position into UserInfo objects.
 */
package database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import zaldato.UserInfo;

import java.util.ArrayList;

/**
 * Helper for ZALDATO.db. user_info holds a fixed set of key/value settings, and user_info_log holds
 * one row per call to insertUserInfoLog.
 */
public class EMDADDBAdapter extends SQLiteOpenHelper {

    /**
     * DATABASE_VERSION is passed to the helper; raising it makes the helper call onUpgrade, which
     * wipes both tables.
     */
    public static final String DATABASE_NAME = "ZALDATO.db";
    public static final int DATABASE_VERSION=1;
    public static final String ZALDATO_USER_INFO = "user_info";
    public static final String ZALDATO_USER_INFO_LOG = "user_info_log";

    public EMDADDBAdapter(Context context){

        super(context, DATABASE_NAME, null, DATABASE_VERSION);

    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        //used for creating table for storing members information
        String query="create table "+ZALDATO_USER_INFO_LOG+"(" +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "firstname text ," +
                "lastname text," +
                "jensiat text , " +
                "mobile text," +
                "pelak text ," +
                "khedmat text, " +
                "shomareshasi text," +
                "shomaremotor text, " +
                "registerid text, " +
                "moshtarakid text)";//create the log table

        db.execSQL(query);

        // _id has no AUTOINCREMENT here because every row is inserted with an explicit id below.
        db.execSQL("create table " + ZALDATO_USER_INFO + "(_id INTEGER PRIMARY KEY , key text, value text)");

        // Seeds 15 keys with ids 1 to 15, each with an empty value. Empty is what
        // getRegistrationData and zaldatoRegistered treat as unset.
        db.execSQL("insert into " + ZALDATO_USER_INFO + " VALUES(1,'firstname','')");
        db.execSQL("insert into " + ZALDATO_USER_INFO + " VALUES(2,'lastname','')");
        db.execSQL("insert into " + ZALDATO_USER_INFO + " VALUES(3,'jensiat','')");
        db.execSQL("insert into " + ZALDATO_USER_INFO + " VALUES(4,'mobile','')");
        db.execSQL("insert into " + ZALDATO_USER_INFO + " VALUES(5,'pelak','')");
        db.execSQL("insert into " + ZALDATO_USER_INFO + " VALUES(6,'shomareshasi','')");
        db.execSQL("insert into " + ZALDATO_USER_INFO + " VALUES(7,'shomaremotor','')");
        db.execSQL("insert into " + ZALDATO_USER_INFO + " VALUES(8,'registerid','')");
        db.execSQL("insert into " + ZALDATO_USER_INFO + " VALUES(9,'moshtarakid','')");
        db.execSQL("insert into " + ZALDATO_USER_INFO + " VALUES(10,'smsmethod','')");
        db.execSQL("insert into " + ZALDATO_USER_INFO + " VALUES(11,'emdadlocation','')");
        db.execSQL("insert into " + ZALDATO_USER_INFO + " VALUES(12,'carparklocation','')");
        db.execSQL("insert into " + ZALDATO_USER_INFO + " VALUES(13,'sorathesab','')");
        db.execSQL("insert into " + ZALDATO_USER_INFO + " VALUES(14,'agentxmlversion','')");
        db.execSQL("insert into " + ZALDATO_USER_INFO + " VALUES(15,'khedmat','')");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Both tables are dropped before onCreate runs, otherwise its create statements would fail
        // on tables that already exist.
        db.execSQL("DROP TABLE IF EXISTS " + ZALDATO_USER_INFO);
        db.execSQL("DROP TABLE IF EXISTS " + ZALDATO_USER_INFO_LOG);
        onCreate(db);
    }

    /**
     * Resets the database to its first-install state: all saved values go back to empty and every
     * log row is removed. The database version stays the same.
     */
    public void deleteAllRegister(){

        SQLiteDatabase sqLiteDatabase = getWritableDatabase();

        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS " + ZALDATO_USER_INFO);
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS " + ZALDATO_USER_INFO_LOG);
        onCreate(sqLiteDatabase);

    }
    /**
     * Only updates an existing row, so a key outside the seeded set matches nothing and nothing is
     * stored. For example, updateRegistrationData("mobile", "0912") changes row 4 and no other
     * row.
     */
    public void updateRegistrationData(String key , String data){

        SQLiteDatabase sqLiteDatabase = getWritableDatabase();

        // bound as text so a null value is still stored as "null"
        sqLiteDatabase.execSQL("UPDATE " + ZALDATO_USER_INFO + " SET value=? WHERE key=?",
                new Object[] { String.valueOf(data), String.valueOf(key) });

    }
    /**
     * True only when registerid holds a non-empty value, which a fresh or reset database does not.
     */
    public boolean zaldatoRegistered (){

        boolean retStr = false;

        String selectQuery = "SELECT  value FROM " + ZALDATO_USER_INFO + " WHERE key='registerid'";
        SQLiteDatabase sqLiteDatabase = getWritableDatabase();
        Cursor cursor = sqLiteDatabase.rawQuery(selectQuery, null);

        if (cursor.moveToFirst()) {
            if(!cursor.getString(0).equals("")){
                retStr = true;
            }
        }
        cursor.close();

        return retStr;
    }
    /**
     * Returns "" both when no row has the key and when its value is empty, so callers cannot tell
     * these cases apart. A value saved from a null reads back as the text "null".
     */
    public String getRegistrationData(String key){

        String retStr = "";

        String selectQuery = "SELECT value FROM " + ZALDATO_USER_INFO + " WHERE key=?";
        SQLiteDatabase sqLiteDatabase = getWritableDatabase();
        // The key goes through String.valueOf, so a null key becomes "null", matches no row and
        // gives "".
        Cursor cursor = sqLiteDatabase.rawQuery(selectQuery, new String[] { String.valueOf(key) });

        if (cursor.moveToFirst()) {
            if(!cursor.getString(0).equals("")){
                retStr = cursor.getString(0);
            }
        }else{
            retStr = "";
        }
        cursor.close();

        return retStr;

    }
    /**
     * An empty log gives an empty list, because moveToFirst fails and the loop is skipped.
     */
    public ArrayList<UserInfo> getAllUserInfo(){

        ArrayList<UserInfo> retStr = new ArrayList<>();

        String selectQuery = "SELECT * FROM " + ZALDATO_USER_INFO_LOG;

        SQLiteDatabase sqLiteDatabase = getWritableDatabase();
        Cursor cursor = sqLiteDatabase.rawQuery(selectQuery, null);

        // looping through all rows and adding to list
        if (cursor.moveToFirst()) {
            do {
                UserInfo userInfo = new UserInfo();

                // Index 0 is _id, which is skipped, so the fields start at 1 in the table's column
                // order.
                userInfo.firstname = cursor.getString(1);
                userInfo.lastname = cursor.getString(2);
                userInfo.jensiat = cursor.getString(3);
                userInfo.mobile = cursor.getString(4);
                userInfo.pelak = cursor.getString(5);
                userInfo.khedmat = cursor.getString(6);
                userInfo.shomareshasi = cursor.getString(7);
                userInfo.shomaremotor = cursor.getString(8);
                userInfo.registerid = cursor.getString(9);
                userInfo.moshtarakid = cursor.getString(10);

                retStr.add(userInfo);
            } while (cursor.moveToNext());
        }
        cursor.close();

        return retStr;
    }
    /**
     * Each call adds a new row with the next _id. Repeated calls with the same data are stored as
     * separate rows.
     */
    public void insertUserInfoLog(String FirstName , String LastName ,String Jensiat , String Mobile ,
                                  String Pelak , String khedmat , String ShomareShasi , String ShomareMotor ,
                                  String RegisterID , String MoshtarakID){

        SQLiteDatabase sqLiteDatabase = getWritableDatabase();
        ContentValues data = new ContentValues();


        data.put("firstname", FirstName);
        data.put("lastname", LastName);
        data.put("jensiat", Jensiat);
        data.put("mobile", Mobile);
        data.put("pelak", Pelak);
        data.put("khedmat", khedmat);
        data.put("shomareshasi", ShomareShasi);
        data.put("shomaremotor", ShomareMotor);
        data.put("registerid", RegisterID);
        data.put("moshtarakid", MoshtarakID);

        // Unlike the updates in DBAdapter, this leaves the database open, and the helper keeps it
        // for later calls.
        sqLiteDatabase.insert(ZALDATO_USER_INFO_LOG, null, data);

    }
}
