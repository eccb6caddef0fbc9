/*
 * Stores messages and a token check value in a local SQLite database with two tables, one per kind
 * of record. SQLiteOpenHelper creates the tables on first open and calls onUpgrade when the
 * version number rises. Each public method opens its own database handle and runs one query or
 * write. Most of them close the handle before returning. Messages are read back as MessageEntity
 * objects, newest lastdate first.
 */
package database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

public class MessageDBAdapter extends SQLiteOpenHelper {

    public static final String DATABASE_NAME = "MESSAGE.db";
    public static final int DATABASE_VERSION = 1;
    public static final String MSG_TABLE_NAME = "msg";
    public static final String TOK_TABLE_NAME = "tok";

    public static final String MSG_COLUMN_ID = "id";
    public static final String MSG_COLUMN_TITLE = "title";
    public static final String MSG_COLUMN_BODY = "body";
    public static final String MSG_COLUMN_EXTRA = "extra";
    public static final String MSG_CLOUMN_LASTDATE = "lastdate";
    public static final String TOK_COLUMN_ID = "id";
    public static final String TOK_COLUMN_CHECK = "mycheck";

    /**
     * The helper gets the literal 1 rather than DATABASE_VERSION, so onUpgrade runs only when this
     * literal is raised.
     */
    public MessageDBAdapter(Context context) {
        super(context, DATABASE_NAME , null, 1);
    }
    @Override
    public void onCreate(SQLiteDatabase db) {
        // Neither table has a primary key or unique constraint, so rows with the same id can
        // coexist.
        db.execSQL("create table "+MSG_TABLE_NAME+"("+
                MSG_COLUMN_ID+" text, "+
                MSG_COLUMN_TITLE+" text, "+
                MSG_COLUMN_BODY+" text, "+
                MSG_COLUMN_EXTRA+" blob, "+
                MSG_CLOUMN_LASTDATE+" text"+")"
        );

        db.execSQL("create table "+TOK_TABLE_NAME+"("+
                TOK_COLUMN_ID+" text, "+
                TOK_COLUMN_CHECK+" text"+")"
        );



    }
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // An upgrade drops both tables and rebuilds them empty, so every stored message and token
        // check is lost.
        db.execSQL("DROP TABLE IF EXISTS "+MSG_TABLE_NAME);
        db.execSQL("DROP TABLE IF EXISTS "+TOK_TABLE_NAME);
        onCreate(db);
    }

    public ArrayList<MessageEntity> getAllMessages() {
        ArrayList<MessageEntity> array_list = new ArrayList<>();
        SQLiteDatabase db = this.getReadableDatabase();
        // lastdate is a text column, so DESC sorts by string comparison; dates sort by time only
        // if their text does too.
        Cursor res =  db.rawQuery( "SELECT * FROM "+ MSG_TABLE_NAME +" ORDER BY "+MSG_CLOUMN_LASTDATE+" DESC", null );
        res.moveToFirst();
        // On an empty table moveToFirst leaves the cursor after the last row, so the loop is
        // skipped and an empty list is returned.
        while(res.isAfterLast() == false){
            MessageEntity messageEntity=new MessageEntity();
            messageEntity.setId(res.getString(res.getColumnIndex(MSG_COLUMN_ID)));
            messageEntity.setTitle(res.getString(res.getColumnIndex(MSG_COLUMN_TITLE)));
            messageEntity.setBody(res.getString(res.getColumnIndex(MSG_COLUMN_BODY)));
            messageEntity.setExtra(res.getString(res.getColumnIndex(MSG_COLUMN_EXTRA)));
            messageEntity.setLastDate(res.getString(res.getColumnIndex(MSG_CLOUMN_LASTDATE)));
            array_list.add(messageEntity);
            res.moveToNext();
        }
        res.close();
        db.close();
        return array_list;
    }

    public boolean insertMessage (MessageEntity messageEntity){
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put(MSG_COLUMN_ID, messageEntity.getId());
        contentValues.put(MSG_COLUMN_TITLE, messageEntity.getTitle());
        contentValues.put(MSG_COLUMN_BODY, messageEntity.getBody());
        contentValues.put(MSG_COLUMN_EXTRA, messageEntity.getExtra());
        contentValues.put(MSG_CLOUMN_LASTDATE, messageEntity.getLastDate());
        // The row id or -1 from insert is not read, and the method returns true in every case.
        db.insert(MSG_TABLE_NAME, null, contentValues);
        db.close();
        return true;
    }

    public int numberOfMsgRows(){
        SQLiteDatabase db = this.getReadableDatabase();
        // queryNumEntries returns a long, which the cast narrows to int.
        int numRows = (int) DatabaseUtils.queryNumEntries(db, MSG_TABLE_NAME);
        db.close();
        return numRows;
    }

    public String deleteMessage (String id){
        SQLiteDatabase db = this.getWritableDatabase();
        // Every row with this id is removed, so duplicates go together; the id passed in is
        // returned, not the number of rows deleted.
        db.delete(MSG_TABLE_NAME,
                MSG_COLUMN_ID + " = ? ",
                new String[] {id});
        db.close();
        return id;
    }

    public boolean insertTokenCheck (String id, String check){
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put(TOK_COLUMN_ID, "1");
        contentValues.put(TOK_COLUMN_CHECK, check);
        db.insert(TOK_TABLE_NAME, null, contentValues);
        db.close();
        return true;
    }

    public boolean updateTokenCheck(String id, String name){
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put(TOK_COLUMN_CHECK, name);
        // If no row has this id, nothing changes and the method still returns true.
        db.update(TOK_TABLE_NAME, contentValues, TOK_COLUMN_ID + " = ? ", new String[] {id});
        db.close();
        return true;
    }

    public String getTokenCheck(String id){

        SQLiteDatabase db = this.getReadableDatabase();
        // LIKE lets % and _ in the id match as wildcards, and without ORDER BY several matches
        // come back in no set order.
        Cursor res =  db.rawQuery( "select * from "+TOK_TABLE_NAME +" where id like ?", new String[] {String.valueOf(id)} );
        res.moveToFirst();
        // With no match, moveToFirst fails and reading the column throws; with several matches,
        // only the first row's check is returned.
        String check = res.getString(res.getColumnIndex(TOK_COLUMN_CHECK));
        res.close();
        return check;
    }

    public int numberOfCheckRows(){
        SQLiteDatabase db = this.getReadableDatabase();
        // The count covers every token row, duplicates included.
        int numRows = (int) DatabaseUtils.queryNumEntries(db, TOK_TABLE_NAME);
        db.close();
        return numRows;
    }

}
