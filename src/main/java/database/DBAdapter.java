/*
 * Stores member records (pan, mobile, stringCode, sid, cid, plaque) in one SQLite table of
 * MyDB.db, with insert, update, delete, single-row lookup, row count and a list of every stored
 * stringCode. SQLiteOpenHelper creates the table on first open and calls onUpgrade when
 * DATABASE_VERSION rises. Each write method opens the writable database and closes it before
 * returning, so the next call reopens it.
 */
package database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

public class DBAdapter extends SQLiteOpenHelper {

    /**
     * Passed to the helper constructor; raising the version makes the helper call onUpgrade on the
     * existing file.
     */
    public static final String DATABASE_NAME = "MyDB.db";
    public static final int DATABASE_VERSION=1;
    /**
     * onCreate and the put calls spell these names as literals, so renaming a column means
     * changing both the constant and those strings.
     */
    public static final String MEMBER_TABLE_NAME = "member";
    public static final String MEMBER_COLUMN_ID = "id";
    public static final String MEMBER_COLUMN_PAN = "pan";
    public static final String MEMBER_COLUMN_MOBILE = "mobile";
    public static final String  MEMBER_COLUMN_stringCode = "stringCode";
    public static final String  MEMBER_COLUMN_SID = "sid";
    public static final String  MEMBER_COLUMN_CID = "cid";
    public static final String  MEMBER_COLUMN_Plaque = "plaque";


    public DBAdapter(Context context)
    {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db)
    {
        // id is an integer primary key with no value supplied on insert, so SQLite assigns it.
        String query="create table member "+
                "(id integer primary key, pan text,mobile text,stringCode text,sid text,cid text, plaque text)";//create the member table
        db.execSQL(query);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db,int oldVersion,int newVersion)
    {
        // Dropping before recreating discards every stored member, so an upgrade keeps no data.
        db.execSQL("DROP TABLE IF EXISTS member");//used for destroying or dropping table
        onCreate(db);


    }

    /**
     * Returns true without looking at the row id that insert reports.
     */
    public boolean insertContact  (String pan,String mobile, String stringCode, String Sid, String Cid, String Plaque)
    {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("pan", pan);
        contentValues.put("mobile", mobile);
        contentValues.put("stringCode", stringCode);
        contentValues.put("sid", Sid);
        contentValues.put("cid", Cid);
        contentValues.put("plaque", Plaque);
        db.insert(MEMBER_TABLE_NAME, null, contentValues);
        db.close();
        return true;
    }

    /**
     * The cursor is returned open and positioned before the first row; the caller must move and
     * close it. An id with no match gives an empty cursor.
     */
    public Cursor getData(int id)
    {
        SQLiteDatabase db = getReadableDatabase();
        Cursor res =  db.rawQuery( "select * from member where id="+id+"", null );
        return res;
    }
    public  int numberOfRows()
    {
        SQLiteDatabase db = getReadableDatabase();
        // queryNumEntries gives a long, so the cast to int relies on the table staying under the
        // int range.
        int numRows = (int) DatabaseUtils.queryNumEntries(db, MEMBER_TABLE_NAME);
        return numRows;
    }
    /**
     * stringCode is not written here, so an update keeps the stored stringCode. A missing id
     * updates no rows and the method still returns true.
     */
    public boolean updateContact (Integer id, String pan, String mobile, String Sid, String Cid, String Plaque  )
    {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("pan", pan);
        contentValues.put("mobile", mobile);
        contentValues.put("sid", Sid);
        contentValues.put("cid", Cid);
        contentValues.put("plaque", Plaque);
        db.update("member", contentValues, MEMBER_COLUMN_ID+" = ? ", new String[] { Integer.toString(id) } );
        db.close();
        return true;
    }

    /**
     * Returns the id it was given, not how many rows were removed.
     */
    public Integer deleteContact (Integer id)
    {
        SQLiteDatabase db = getWritableDatabase();
        db.delete("member",
                MEMBER_COLUMN_ID+" = ? ",
                new String[] { Integer.toString(id) });
        db.close();
        return id;

    }
    /**
     * Collects only the stringCode column of each row, in the order the query returns them.
     */
    public ArrayList<String> getAllCotacts()
    {
        ArrayList<String> array_list = new ArrayList<String>();
        SQLiteDatabase db = getReadableDatabase();
        Cursor res =  db.rawQuery( "select * from member", null );
        res.moveToFirst();

        // With an empty table moveToFirst leaves the cursor after the last row, so the loop body
        // never runs and an empty list is returned.
        while(res.isAfterLast() == false){
            array_list.add(res.getString(res.getColumnIndex(MEMBER_COLUMN_stringCode)));
            res.moveToNext();
        }
        res.close();
        db.close();
        return array_list;
    }
}
