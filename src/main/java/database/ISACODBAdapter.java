/*
 * Keeps a local SQLite database of six text-only tables (state, mobile, city, office, agent and
 * dealer) and offers insert, lookup, count and list methods over them. Each data method gets the
 * database through the helper's getWritableDatabase or getReadableDatabase, and each insert method
 * closes it afterwards, so the next call reopens it. Rows come back as State, City, Office or
 * Agent objects, and dealer rows are also mapped onto Agent. The single-row getters read the first
 * row of their query, so a matching row must already exist. Raising DATABASE_VERSION makes
 * onUpgrade drop and recreate all six tables, which discards every stored row.
 */
package database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

/**
 * Subclasses SQLiteOpenHelper so the framework calls onCreate when the database file is first
 * created, and calls onUpgrade when the stored version is lower than DATABASE_VERSION.
 */
public class ISACODBAdapter extends SQLiteOpenHelper {

    /**
     * File name handed to SQLiteOpenHelper; the database is stored under this name in the app's
     * database directory.
     */
    public static final String DATABASE_NAME = "ISACO.db";
    // database version
    public static final int DATABASE_VERSION = 3;

    // table and column names
    public static final String STATE_TABLE_NAME = "state";
    /**
     * Both state columns are declared as text, so ids are stored and matched as strings even when
     * they look numeric.
     */
    public static final String STATE_COLUMN_ID = "id";
    public static final String STATE_COLUMN_NAME = "name";

    /**
     * The phone number column has the same name as its table, mobile; updateMobile rewrites that
     * column for a given id.
     */
    public static final String MOBILE_TABLE_NAME = "mobile";
    public static final String MOBILE_COLUMN_ID = "id";
    public static final String MOBILE_COLUMN_PHONE = "mobile";

    public static final String CITY_TABLE_NAME = "city";
    public static final String CITY_COLUMN_ID = "id";
    /**
     * Links a city row to a state value: getStateCity returns the cities whose sid matches its
     * argument, and getCity needs both id and sid to pick a row.
     */
    public static final String CITY_COLUMN_STATE = "sid";
    public static final String CITY_COLUMN_NAME = "name";

    /**
     * Office ids are stored as text, but getAllOffice reads them back with getInt.
     */
    public static final String OFFICE_TABLE_NAME = "office";
    public static final String OFFICE_COLUMN_ID = "id";
    public static final String OFFICE_COLUMN_NAME = "name";

    public static final String AGENT_TABLE_NAME = "agent";
    public static final String AGENT_COLUMN_ID = "id";
    /**
     * sid, cid and oid are the filter keys used by getStateAgent, getCityAgent and getOfficeAgent
     * respectively.
     */
    public static final String AGENT_COLUMN_SID = "sid";
    public static final String AGENT_COLUMN_CID = "cid";
    public static final String AGENT_COLUMN_OID = "oid";
    public static final String AGENT_COLUMN_CODE = "code";
    public static final String AGENT_COLUMN_ADDRESS = "address";
    public static final String AGENT_COLUMN_TEL = "tel";
    public static final String AGENT_COLUMN_FAX = "fax";
    /**
     * Latitude and longitude are stored as text, so they go in and come back out as strings, not
     * numbers.
     */
    public static final String AGENT_COLUMN_LAT = "lat";
    public static final String AGENT_COLUMN_LON = "lon";
    public static final String AGENT_COLUMN_CONCESSIONAIRE = "concessionaire";

    /**
     * The dealer table repeats the agent columns except oid; dealer rows are read into Agent
     * objects whose oid is never set.
     */
    public static final String DEALER_TABLE_NAME = "dealer";
    public static final String DEALER_COLUMN_ID = "id";
    public static final String DEALER_COLUMN_SID = "sid";
    public static final String DEALER_COLUMN_CID = "cid";
    public static final String DEALER_COLUMN_CODE = "code";
    public static final String DEALER_COLUMN_ADDRESS = "address";
    public static final String DEALER_COLUMN_TEL = "tel";
    public static final String DEALER_COLUMN_FAX = "fax";
    public static final String DEALER_COLUMN_LAT = "lat";
    public static final String DEALER_COLUMN_LON = "lon";
    public static final String DEALER_COLUMN_CONCESSIONAIRE = "concessionaire";


    /**
     * Passes a null CursorFactory so queries use the default cursor; the database file is not
     * opened here but on the first getReadableDatabase or getWritableDatabase call.
     */
    public ISACODBAdapter(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * Runs once, when the database file is first created, inside the helper's transaction. No
     * table declares a primary key, a unique constraint or any column type other than text, so
     * duplicate ids are accepted and every value is compared as text.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {

        // create state table
        db.execSQL("create table " + STATE_TABLE_NAME + "(id text, name text)");

        // create mobile table
        db.execSQL("create table " + MOBILE_TABLE_NAME + "(id text, mobile text)");

        // create city table
        db.execSQL("create table " + CITY_TABLE_NAME + "(id text, sid text, name text)");

        // create office table
        db.execSQL("create table " + OFFICE_TABLE_NAME + "(id text, name text)");

        // create agent table
        db.execSQL("create table " + AGENT_TABLE_NAME + "(id text, sid text, cid text, oid text, code text, address text, tel text, fax text, lat text, lon text, concessionaire text)");

        // create dealer table
        db.execSQL("create table " + DEALER_TABLE_NAME + "(id text, sid text, cid text, code text, address text, tel text, fax text, lat text, lon text, concessionaire text)");

    }

    /**
     * Ignores oldVersion and newVersion: any version rise drops all six tables and rebuilds them
     * through onCreate, so every stored row is lost and must be inserted again. DROP TABLE IF
     * EXISTS keeps this step from failing when a table was never created.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // drop state table for updates
        db.execSQL("DROP TABLE IF EXISTS " + STATE_TABLE_NAME);

        // drop mobile table for updates
        db.execSQL("DROP TABLE IF EXISTS " + MOBILE_TABLE_NAME);

        // drop city table for updates
        db.execSQL("DROP TABLE IF EXISTS " + CITY_TABLE_NAME);

        // drop office table for updates
        db.execSQL("DROP TABLE IF EXISTS " + OFFICE_TABLE_NAME);

        // drop agent table for updates
        db.execSQL("DROP TABLE IF EXISTS " + AGENT_TABLE_NAME);

        // drop dealer table for updates
        db.execSQL("DROP TABLE IF EXISTS " + DEALER_TABLE_NAME);

        // Recreating through onCreate keeps the schema in one place, so a column change made there
        // also takes effect after an upgrade.
        onCreate(db);
    }

    /**
     * Writes one state row and then closes the database. Nothing checks for an existing id, so
     * calling this twice with the same state leaves two rows. The value db.insert returns (the new
     * row id, or -1) is not read, and the method returns true whenever it does not throw.
     */
    public boolean insertState(State state) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues stateValues = new ContentValues();
        stateValues.put(STATE_COLUMN_ID, state.getId());
        stateValues.put(STATE_COLUMN_NAME, state.getName());

        db.insert(STATE_TABLE_NAME, null, stateValues);
        // Closing releases the helper's cached connection; the next getReadableDatabase or
        // getWritableDatabase call opens it again.
        db.close();
        return true;
    }

    /**
     * Returns the name from the first state row whose id matches. LIKE without wildcards compares
     * the whole value but ignores ASCII case, and any % or _ inside id acts as a wildcard, so more
     * than one row can match.
     */
    public String getState(String id) {
        SQLiteDatabase db = this.getReadableDatabase();

        // String.valueOf turns a null id into the text null instead of binding SQL NULL, so a null
        // argument searches for that word.
        Cursor res = db.rawQuery("select * from " + STATE_TABLE_NAME + " where id like ?", new String[]{String.valueOf(id)});
        // On an empty result moveToFirst returns false and the getString below throws, so the
        // caller must pass an id that is already stored.
        res.moveToFirst();

        // getColumnIndex finds the column by name, so this read keeps working if the column order
        // in onCreate changes.
        String name = res.getString(res.getColumnIndex(STATE_COLUMN_NAME));
        res.close();
        return name;
    }

    /**
     * DatabaseUtils.queryNumEntries returns a long, which is cast to int; duplicate rows are
     * counted too.
     */
    public int numberOfStateRows() {
        SQLiteDatabase db = this.getReadableDatabase();
        int numRows = (int) DatabaseUtils.queryNumEntries(db, STATE_TABLE_NAME);
        return numRows;
    }

    /**
     * Follows the same steps as insertState: one row per call, no duplicate check, database closed
     * afterwards, and true returned whatever insert reports.
     */
    public boolean insertMobile(Mobile mobile) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues stateValues = new ContentValues();
        stateValues.put(MOBILE_COLUMN_ID, mobile.getId());
        stateValues.put(MOBILE_COLUMN_PHONE, mobile.getMobile());

        db.insert(MOBILE_TABLE_NAME, null, stateValues);
        db.close();
        return true;
    }

    /**
     * Returns the phone number from the first mobile row whose id matches under LIKE; as with
     * getState, a missing id makes getString throw.
     */
    public String getMobile(String id) {
        SQLiteDatabase db = this.getReadableDatabase();

        Cursor res = db.rawQuery("select * from " + MOBILE_TABLE_NAME + " where id like ?", new String[]{String.valueOf(id)});
        res.moveToFirst();

        String phone = res.getString(res.getColumnIndex(MOBILE_COLUMN_PHONE));
        res.close();
        return phone;
    }

    /**
     * With no unique key this count includes repeated ids, so it can be higher than the number of
     * distinct ids.
     */
    public int numberOfMobileRows() {
        SQLiteDatabase db = this.getReadableDatabase();
        int numRows = (int) DatabaseUtils.queryNumEntries(db, MOBILE_TABLE_NAME);
        return numRows;
    }

    /**
     * Overwrites the phone column of every row whose id equals the argument exactly. It uses =
     * rather than the LIKE used by getMobile, so case and the characters % and _ matter here. If
     * no row has that id, nothing is written and no row is added, yet the method still returns
     * true. Unlike the insert methods, it leaves the database open.
     */
    public boolean updateMobile(String id, String mobile) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues mobileValues = new ContentValues();
        mobileValues.put(MOBILE_COLUMN_PHONE, mobile);
        db.update(MOBILE_TABLE_NAME, mobileValues, MOBILE_COLUMN_ID + " = ? ", new String[]{id});
        return true;
    }

    /**
     * Builds a State for each row of the state table, in the order the query returns them. For an
     * empty table the cursor reports isAfterLast right after moveToFirst, so the loop is skipped
     * and an empty list is returned.
     */
    public ArrayList<State> getAllStates() {
        ArrayList<State> array_list = new ArrayList<>();

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor res = db.rawQuery("select * from " + STATE_TABLE_NAME, null);
        res.moveToFirst();

        // Each pass reads the current row and then calls moveToNext; after the last row
        // isAfterLast becomes true and ends the loop.
        while (!res.isAfterLast()) {
            State state = new State();
            state.setId(res.getString(res.getColumnIndex(STATE_COLUMN_ID)));
            state.setName(res.getString(res.getColumnIndex(STATE_COLUMN_NAME)));
            array_list.add(state);
            res.moveToNext();
        }
        res.close();
        return array_list;
    }

    /**
     * Stores the city's sid next to its id and name; that sid is what getStateCity and getCity
     * later select on.
     */
    public boolean insertCity(City city) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues cityValues = new ContentValues();
        cityValues.put(CITY_COLUMN_ID, city.getId());
        cityValues.put(CITY_COLUMN_STATE, city.getSid());
        cityValues.put(CITY_COLUMN_NAME, city.getName());

        db.insert(CITY_TABLE_NAME, null, cityValues);
        db.close();
        return true;
    }

    /**
     * Matches both id and sid with LIKE, so one city id can appear under several sid values and
     * still resolve to a single name. Example: with rows (1, 10, A) and (1, 20, B), getCity("1",
     * "10") gives A and getCity("1", "20") gives B. A pair with no row makes getString throw.
     */
    public String getCity(String id, String sid) {
        SQLiteDatabase db = this.getReadableDatabase();

        Cursor res = db.rawQuery("select * from " + CITY_TABLE_NAME + " where id like ? and " + CITY_COLUMN_STATE + " like ?", new String[]{String.valueOf(id), String.valueOf(sid)});
        res.moveToFirst();

        String name = res.getString(res.getColumnIndex(CITY_COLUMN_NAME));
        res.close();
        return name;
    }

    public int numberOfCityRows() {
        SQLiteDatabase db = this.getReadableDatabase();
        int numRows = (int) DatabaseUtils.queryNumEntries(db, CITY_TABLE_NAME);
        return numRows;
    }

    /**
     * Returns every city whose sid matches the argument under LIKE, each as a City carrying id,
     * sid and name, or an empty list when none match.
     */
    public ArrayList<City> getStateCity(String sid) {
        ArrayList<City> array_list = new ArrayList<>();
        SQLiteDatabase db = this.getReadableDatabase();

        Cursor res = db.rawQuery("select * from " + CITY_TABLE_NAME + " where " + CITY_COLUMN_STATE + " like ?", new String[]{String.valueOf(sid)});

        res.moveToFirst();

        while (!res.isAfterLast()) {
            City city = new City();
            city.setId(res.getString(res.getColumnIndex(CITY_COLUMN_ID)));
            city.setSid(res.getString(res.getColumnIndex(CITY_COLUMN_STATE)));
            city.setName(res.getString(res.getColumnIndex(CITY_COLUMN_NAME)));
            array_list.add(city);
            res.moveToNext();
        }
        res.close();
        return array_list;
    }

    /**
     * Lists every city row, each copied into a new City, in query order; an empty table gives an
     * empty list.
     */
    public ArrayList<City> getAllCity() {
        ArrayList<City> array_list = new ArrayList<>();
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor res = db.rawQuery("select * from " + CITY_TABLE_NAME, null);
        res.moveToFirst();

        while (!res.isAfterLast()) {
            City city = new City();
            city.setId(res.getString(res.getColumnIndex(CITY_COLUMN_ID)));
            city.setSid(res.getString(res.getColumnIndex(CITY_COLUMN_STATE)));
            city.setName(res.getString(res.getColumnIndex(CITY_COLUMN_NAME)));
            array_list.add(city);
            res.moveToNext();
        }
        return array_list;
    }

    /**
     * Writes one office row with its id and name, closes the database and returns true whatever
     * insert reports.
     */
    public boolean insertOffice(Office office) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues officeValues = new ContentValues();
        officeValues.put(OFFICE_COLUMN_ID, office.getId());
        officeValues.put(OFFICE_COLUMN_NAME, office.getName());

        db.insert(OFFICE_TABLE_NAME, null, officeValues);
        db.close();
        return true;
    }

    /**
     * Returns the name from the first office row whose id matches under LIKE; a missing id makes
     * getString throw.
     */
    public String getOffice(String id) {
        SQLiteDatabase db = this.getReadableDatabase();

        Cursor res = db.rawQuery("select * from " + OFFICE_TABLE_NAME + " where id like ?", new String[]{String.valueOf(id)});
        res.moveToFirst();

        return res.getString(res.getColumnIndex(OFFICE_COLUMN_NAME));
    }

    public int numberOfOfficeRows() {
        SQLiteDatabase db = this.getReadableDatabase();
        int numRows = (int) DatabaseUtils.queryNumEntries(db, OFFICE_TABLE_NAME);
        return numRows;
    }

    /**
     * Reads each office row into a new Office, returning an empty list for an empty table.
     */
    public ArrayList<Office> getAllOffice() {
        ArrayList<Office> array_list = new ArrayList<>();

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor res = db.rawQuery("select * from " + OFFICE_TABLE_NAME, null);
        res.moveToFirst();

        while (!res.isAfterLast()) {
            Office office = new Office();
            // The id column holds text but is read with getInt, so SQLite converts it: stored text
            // 12 becomes 12, while text that does not start with digits becomes 0.
            office.setId(res.getInt(res.getColumnIndex(OFFICE_COLUMN_ID)));
            office.setName(res.getString(res.getColumnIndex(OFFICE_COLUMN_NAME)));
            array_list.add(office);
            res.moveToNext();
        }
        res.close();
        return array_list;
    }

    /**
     * Copies all eleven agent fields into one row, including oid, which the dealer table does not
     * have.
     */
    public boolean insertAgent(Agent agent) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues agentValues = new ContentValues();
        agentValues.put(AGENT_COLUMN_ID, agent.getId());
        agentValues.put(AGENT_COLUMN_SID, agent.getSid());
        agentValues.put(AGENT_COLUMN_CID, agent.getCid());
        agentValues.put(AGENT_COLUMN_OID, agent.getOid());
        agentValues.put(AGENT_COLUMN_CODE, agent.getCode());
        agentValues.put(AGENT_COLUMN_ADDRESS, agent.getAddress());
        agentValues.put(AGENT_COLUMN_TEL, agent.getTel());
        agentValues.put(AGENT_COLUMN_FAX, agent.getFax());
        agentValues.put(AGENT_COLUMN_LAT, agent.getLAT());
        agentValues.put(AGENT_COLUMN_LON, agent.getLON());
        agentValues.put(AGENT_COLUMN_CONCESSIONAIRE, agent.getConcessionaire());

        db.insert(AGENT_TABLE_NAME, null, agentValues);
        db.close();
        return true;
    }

    /**
     * Builds an Agent from the first agent row whose id matches under LIKE and sets all eleven
     * fields. If no row matches, the first getString throws, so the id must be known to exist.
     */
    public Agent getAgentByid(String id) {
        SQLiteDatabase db = this.getReadableDatabase();
        Agent agent = new Agent();
        Cursor res = db.rawQuery("select * from " + AGENT_TABLE_NAME + " where id like ?", new String[]{String.valueOf(id)});
        res.moveToFirst();

        agent.setId(res.getString(res.getColumnIndex(AGENT_COLUMN_ID)));
        agent.setSid(res.getString(res.getColumnIndex(AGENT_COLUMN_SID)));
        agent.setCid(res.getString(res.getColumnIndex(AGENT_COLUMN_CID)));
        agent.setOid(res.getString(res.getColumnIndex(AGENT_COLUMN_OID)));
        agent.setCode(res.getString(res.getColumnIndex(AGENT_COLUMN_CODE)));
        agent.setAddress(res.getString(res.getColumnIndex(AGENT_COLUMN_ADDRESS)));
        agent.setTel(res.getString(res.getColumnIndex(AGENT_COLUMN_TEL)));
        agent.setFax(res.getString(res.getColumnIndex(AGENT_COLUMN_FAX)));
        agent.setLAT(res.getString(res.getColumnIndex(AGENT_COLUMN_LAT)));
        agent.setLON(res.getString(res.getColumnIndex(AGENT_COLUMN_LON)));
        agent.setConcessionaire(res.getString(res.getColumnIndex(AGENT_COLUMN_CONCESSIONAIRE)));

        res.close();
        return agent;
    }

    /**
     * Looks the agent up by code with =, which is exact and case-sensitive, whereas getDealer uses
     * LIKE on its code column. Example: a stored code AB12 is found here by AB12 but not by ab12,
     * while getDealer would accept either spelling.
     */
    public Agent getAgent(String code) {
        SQLiteDatabase db = this.getReadableDatabase();
        Agent agent = new Agent();
        Cursor res = db.rawQuery("select * from " + AGENT_TABLE_NAME + " where code = ?", new String[]{String.valueOf(code)});
        res.moveToFirst();

        agent.setId(res.getString(res.getColumnIndex(AGENT_COLUMN_ID)));
        agent.setSid(res.getString(res.getColumnIndex(AGENT_COLUMN_SID)));
        agent.setCid(res.getString(res.getColumnIndex(AGENT_COLUMN_CID)));
        agent.setOid(res.getString(res.getColumnIndex(AGENT_COLUMN_OID)));
        agent.setCode(res.getString(res.getColumnIndex(AGENT_COLUMN_CODE)));
        agent.setAddress(res.getString(res.getColumnIndex(AGENT_COLUMN_ADDRESS)));
        agent.setTel(res.getString(res.getColumnIndex(AGENT_COLUMN_TEL)));
        agent.setFax(res.getString(res.getColumnIndex(AGENT_COLUMN_FAX)));
        agent.setLAT(res.getString(res.getColumnIndex(AGENT_COLUMN_LAT)));
        agent.setLON(res.getString(res.getColumnIndex(AGENT_COLUMN_LON)));
        agent.setConcessionaire(res.getString(res.getColumnIndex(AGENT_COLUMN_CONCESSIONAIRE)));

        res.close();
        return agent;
    }

    public int numberOfAgentRows() {
        SQLiteDatabase db = this.getReadableDatabase();
        int numRows = (int) DatabaseUtils.queryNumEntries(db, AGENT_TABLE_NAME);
        return numRows;
    }

    /**
     * Takes an Integer, which String.valueOf turns into its decimal text before binding, so sid 7
     * becomes "7" and matches stored text 7. A null argument becomes the text null instead of
     * failing.
     */
    public ArrayList<Agent> getStateAgent(Integer sid) {
        ArrayList<Agent> array_list = new ArrayList<>();
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor res = db.rawQuery("select * from " + AGENT_TABLE_NAME + " where " + AGENT_COLUMN_SID + " like ?", new String[]{String.valueOf(sid)});

        res.moveToFirst();

        while (!res.isAfterLast()) {
            Agent agent = new Agent();
            agent.setId(res.getString(res.getColumnIndex(AGENT_COLUMN_ID)));
            agent.setSid(res.getString(res.getColumnIndex(AGENT_COLUMN_SID)));
            agent.setCid(res.getString(res.getColumnIndex(AGENT_COLUMN_CID)));
            agent.setOid(res.getString(res.getColumnIndex(AGENT_COLUMN_OID)));
            agent.setCode(res.getString(res.getColumnIndex(AGENT_COLUMN_CODE)));
            agent.setAddress(res.getString(res.getColumnIndex(AGENT_COLUMN_ADDRESS)));
            agent.setTel(res.getString(res.getColumnIndex(AGENT_COLUMN_TEL)));
            agent.setFax(res.getString(res.getColumnIndex(AGENT_COLUMN_FAX)));
            agent.setLAT(res.getString(res.getColumnIndex(AGENT_COLUMN_LAT)));
            agent.setLON(res.getString(res.getColumnIndex(AGENT_COLUMN_LON)));
            agent.setConcessionaire(res.getString(res.getColumnIndex(AGENT_COLUMN_CONCESSIONAIRE)));
            array_list.add(agent);
            res.moveToNext();
        }
        res.close();
        return array_list;
    }

    /**
     * Returns the agents whose cid matches under LIKE, in query order, or an empty list when none
     * match.
     */
    public ArrayList<Agent> getCityAgent(String cid) {
        ArrayList<Agent> array_list = new ArrayList<>();
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor res = db.rawQuery("select * from " + AGENT_TABLE_NAME + " where " + AGENT_COLUMN_CID + " like ?", new String[]{String.valueOf(cid)});

        res.moveToFirst();

        while (!res.isAfterLast()) {
            Agent agent = new Agent();
            agent.setId(res.getString(res.getColumnIndex(AGENT_COLUMN_ID)));
            agent.setSid(res.getString(res.getColumnIndex(AGENT_COLUMN_SID)));
            agent.setCid(res.getString(res.getColumnIndex(AGENT_COLUMN_CID)));
            agent.setOid(res.getString(res.getColumnIndex(AGENT_COLUMN_OID)));
            agent.setCode(res.getString(res.getColumnIndex(AGENT_COLUMN_CODE)));
            agent.setAddress(res.getString(res.getColumnIndex(AGENT_COLUMN_ADDRESS)));
            agent.setTel(res.getString(res.getColumnIndex(AGENT_COLUMN_TEL)));
            agent.setFax(res.getString(res.getColumnIndex(AGENT_COLUMN_FAX)));
            agent.setLAT(res.getString(res.getColumnIndex(AGENT_COLUMN_LAT)));
            agent.setLON(res.getString(res.getColumnIndex(AGENT_COLUMN_LON)));
            agent.setConcessionaire(res.getString(res.getColumnIndex(AGENT_COLUMN_CONCESSIONAIRE)));
            array_list.add(agent);
            res.moveToNext();
        }
        return array_list;
    }

    /**
     * Returns the agents whose oid matches under LIKE, in query order, or an empty list when none
     * match.
     */
    public ArrayList<Agent> getOfficeAgent(String oid) {
        ArrayList<Agent> array_list = new ArrayList<>();
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor res = db.rawQuery("select * from " + AGENT_TABLE_NAME + " where " + AGENT_COLUMN_OID + " like ?", new String[]{String.valueOf(oid)});

        res.moveToFirst();

        while (!res.isAfterLast()) {
            Agent agent = new Agent();
            agent.setId(res.getString(res.getColumnIndex(AGENT_COLUMN_ID)));
            agent.setSid(res.getString(res.getColumnIndex(AGENT_COLUMN_SID)));
            agent.setCid(res.getString(res.getColumnIndex(AGENT_COLUMN_CID)));
            agent.setOid(res.getString(res.getColumnIndex(AGENT_COLUMN_OID)));
            agent.setCode(res.getString(res.getColumnIndex(AGENT_COLUMN_CODE)));
            agent.setAddress(res.getString(res.getColumnIndex(AGENT_COLUMN_ADDRESS)));
            agent.setTel(res.getString(res.getColumnIndex(AGENT_COLUMN_TEL)));
            agent.setFax(res.getString(res.getColumnIndex(AGENT_COLUMN_FAX)));
            agent.setLAT(res.getString(res.getColumnIndex(AGENT_COLUMN_LAT)));
            agent.setLON(res.getString(res.getColumnIndex(AGENT_COLUMN_LON)));
            agent.setConcessionaire(res.getString(res.getColumnIndex(AGENT_COLUMN_CONCESSIONAIRE)));
            array_list.add(agent);
            res.moveToNext();
        }
        return array_list;
    }

    /**
     * Lists every agent row as a fully filled Agent; an empty table gives an empty list.
     */
    public ArrayList<Agent> getAllAgent() {
        ArrayList<Agent> array_list = new ArrayList<>();
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor res = db.rawQuery("select * from " + AGENT_TABLE_NAME, null);
        res.moveToFirst();
        while (!res.isAfterLast()) {
            Agent agent = new Agent();
            agent.setId(res.getString(res.getColumnIndex(AGENT_COLUMN_ID)));
            agent.setSid(res.getString(res.getColumnIndex(AGENT_COLUMN_SID)));
            agent.setCid(res.getString(res.getColumnIndex(AGENT_COLUMN_CID)));
            agent.setOid(res.getString(res.getColumnIndex(AGENT_COLUMN_OID)));
            agent.setCode(res.getString(res.getColumnIndex(AGENT_COLUMN_CODE)));
            agent.setAddress(res.getString(res.getColumnIndex(AGENT_COLUMN_ADDRESS)));
            agent.setTel(res.getString(res.getColumnIndex(AGENT_COLUMN_TEL)));
            agent.setFax(res.getString(res.getColumnIndex(AGENT_COLUMN_FAX)));
            agent.setLAT(res.getString(res.getColumnIndex(AGENT_COLUMN_LAT)));
            agent.setLON(res.getString(res.getColumnIndex(AGENT_COLUMN_LON)));
            agent.setConcessionaire(res.getString(res.getColumnIndex(AGENT_COLUMN_CONCESSIONAIRE)));
            array_list.add(agent);
            res.moveToNext();
        }
        res.close();
        return array_list;
    }

    /**
     * Takes an Agent because dealer rows have the same shape. Any oid the Agent carries is not
     * stored, since the dealer table has no such column.
     */
    public boolean insertDealer(Agent dealer) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues dealerValues = new ContentValues();
        dealerValues.put(DEALER_COLUMN_ID, dealer.getId());
        dealerValues.put(DEALER_COLUMN_SID, dealer.getSid());
        dealerValues.put(DEALER_COLUMN_CID, dealer.getCid());
        dealerValues.put(DEALER_COLUMN_CODE, dealer.getCode());
        dealerValues.put(DEALER_COLUMN_ADDRESS, dealer.getAddress());
        dealerValues.put(DEALER_COLUMN_TEL, dealer.getTel());
        dealerValues.put(DEALER_COLUMN_FAX, dealer.getFax());
        dealerValues.put(DEALER_COLUMN_LAT, dealer.getLAT());
        dealerValues.put(DEALER_COLUMN_LON, dealer.getLON());
        dealerValues.put(DEALER_COLUMN_CONCESSIONAIRE, dealer.getConcessionaire());

        db.insert(DEALER_TABLE_NAME, null, dealerValues);
        db.close();
        return true;
    }

    /**
     * Reads the dealer table the same way getAgentByid reads the agent table, but oid is never set
     * on the returned Agent because there is no column to read it from. A missing id makes
     * getString throw.
     */
    public Agent getDealerByid(String id) {
        SQLiteDatabase db = this.getReadableDatabase();
        Agent agent = new Agent();
        Cursor res = db.rawQuery("select * from " + DEALER_TABLE_NAME + " where id like ?", new String[]{String.valueOf(id)});
        res.moveToFirst();

        agent.setId(res.getString(res.getColumnIndex(DEALER_COLUMN_ID)));
        agent.setSid(res.getString(res.getColumnIndex(DEALER_COLUMN_SID)));
        agent.setCid(res.getString(res.getColumnIndex(DEALER_COLUMN_CID)));
        agent.setCode(res.getString(res.getColumnIndex(DEALER_COLUMN_CODE)));
        agent.setAddress(res.getString(res.getColumnIndex(DEALER_COLUMN_ADDRESS)));
        agent.setTel(res.getString(res.getColumnIndex(DEALER_COLUMN_TEL)));
        agent.setFax(res.getString(res.getColumnIndex(DEALER_COLUMN_FAX)));
        agent.setLAT(res.getString(res.getColumnIndex(DEALER_COLUMN_LAT)));
        agent.setLON(res.getString(res.getColumnIndex(DEALER_COLUMN_LON)));
        agent.setConcessionaire(res.getString(res.getColumnIndex(DEALER_COLUMN_CONCESSIONAIRE)));

        return agent;
    }

    /**
     * Matches code with LIKE, so the lookup ignores ASCII case and treats % and _ as wildcards;
     * the first matching row is returned, and no match makes getString throw.
     */
    public Agent getDealer(String code) {
        SQLiteDatabase db = this.getReadableDatabase();
        Agent agent = new Agent();
        Cursor res = db.rawQuery("select * from " + DEALER_TABLE_NAME + " where " + DEALER_COLUMN_CODE + " like ?", new String[]{String.valueOf(code)});

        res.moveToFirst();

        agent.setId(res.getString(res.getColumnIndex(DEALER_COLUMN_ID)));
        agent.setSid(res.getString(res.getColumnIndex(DEALER_COLUMN_SID)));
        agent.setCid(res.getString(res.getColumnIndex(DEALER_COLUMN_CID)));
        agent.setCode(res.getString(res.getColumnIndex(DEALER_COLUMN_CODE)));
        agent.setAddress(res.getString(res.getColumnIndex(DEALER_COLUMN_ADDRESS)));
        agent.setTel(res.getString(res.getColumnIndex(DEALER_COLUMN_TEL)));
        agent.setFax(res.getString(res.getColumnIndex(DEALER_COLUMN_FAX)));
        agent.setLAT(res.getString(res.getColumnIndex(DEALER_COLUMN_LAT)));
        agent.setLON(res.getString(res.getColumnIndex(DEALER_COLUMN_LON)));
        agent.setConcessionaire(res.getString(res.getColumnIndex(DEALER_COLUMN_CONCESSIONAIRE)));
        res.close();
        return agent;
    }

    /**
     * Counts every dealer row with queryNumEntries, narrowed from long to int.
     */
    public int numberOfDealerRows() {
        SQLiteDatabase db = this.getReadableDatabase();
        int numRows = (int) DatabaseUtils.queryNumEntries(db, DEALER_TABLE_NAME);
        return numRows;
    }

    /**
     * Takes sid as a String, whereas getStateAgent takes an Integer; in both cases the value is
     * matched as text under LIKE. Returns an empty list when no dealer matches.
     */
    public ArrayList<Agent> getStateDEALER(String sid) {
        ArrayList<Agent> array_list = new ArrayList<>();
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor res = db.rawQuery("select * from " + DEALER_TABLE_NAME + " where " + DEALER_COLUMN_SID + " like ?", new String[]{String.valueOf(sid)});

        res.moveToFirst();

        while (!res.isAfterLast()) {
            Agent agent = new Agent();
            agent.setId(res.getString(res.getColumnIndex(DEALER_COLUMN_ID)));
            agent.setSid(res.getString(res.getColumnIndex(DEALER_COLUMN_SID)));
            agent.setCid(res.getString(res.getColumnIndex(DEALER_COLUMN_CID)));
            agent.setCode(res.getString(res.getColumnIndex(DEALER_COLUMN_CODE)));
            agent.setAddress(res.getString(res.getColumnIndex(DEALER_COLUMN_ADDRESS)));
            agent.setTel(res.getString(res.getColumnIndex(DEALER_COLUMN_TEL)));
            agent.setFax(res.getString(res.getColumnIndex(DEALER_COLUMN_FAX)));
            agent.setLAT(res.getString(res.getColumnIndex(DEALER_COLUMN_LAT)));
            agent.setLON(res.getString(res.getColumnIndex(DEALER_COLUMN_LON)));
            agent.setConcessionaire(res.getString(res.getColumnIndex(DEALER_COLUMN_CONCESSIONAIRE)));

            array_list.add(agent);
            res.moveToNext();
        }
        return array_list;
    }

    /**
     * Returns the dealers whose cid matches under LIKE as Agent objects without oid, or an empty
     * list when none match.
     */
    public ArrayList<Agent> getCityDealer(String cid) {
        ArrayList<Agent> array_list = new ArrayList<>();
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor res = db.rawQuery("select * from " + DEALER_TABLE_NAME + " where " + DEALER_COLUMN_CID + " like ?", new String[]{String.valueOf(cid)});

        res.moveToFirst();

        while (!res.isAfterLast()) {
            Agent agent = new Agent();
            agent.setId(res.getString(res.getColumnIndex(DEALER_COLUMN_ID)));
            agent.setSid(res.getString(res.getColumnIndex(DEALER_COLUMN_SID)));
            agent.setCid(res.getString(res.getColumnIndex(DEALER_COLUMN_CID)));
            agent.setCode(res.getString(res.getColumnIndex(DEALER_COLUMN_CODE)));
            agent.setAddress(res.getString(res.getColumnIndex(DEALER_COLUMN_ADDRESS)));
            agent.setTel(res.getString(res.getColumnIndex(DEALER_COLUMN_TEL)));
            agent.setFax(res.getString(res.getColumnIndex(DEALER_COLUMN_FAX)));
            agent.setLAT(res.getString(res.getColumnIndex(DEALER_COLUMN_LAT)));
            agent.setLON(res.getString(res.getColumnIndex(DEALER_COLUMN_LON)));
            agent.setConcessionaire(res.getString(res.getColumnIndex(DEALER_COLUMN_CONCESSIONAIRE)));
            array_list.add(agent);
            res.moveToNext();
        }
        return array_list;
    }


    /**
     * Lists every dealer row as an Agent whose oid is never set, in the order the query returns
     * the rows.
     */
    public ArrayList<Agent> getAllDealer() {
        ArrayList<Agent> array_list = new ArrayList<>();
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor res = db.rawQuery("select * from " + DEALER_TABLE_NAME, null);
        res.moveToFirst();

        while (!res.isAfterLast()) {
            Agent agent = new Agent();
            agent.setId(res.getString(res.getColumnIndex(DEALER_COLUMN_ID)));
            agent.setSid(res.getString(res.getColumnIndex(DEALER_COLUMN_SID)));
            agent.setCid(res.getString(res.getColumnIndex(DEALER_COLUMN_CID)));
            agent.setCode(res.getString(res.getColumnIndex(DEALER_COLUMN_CODE)));
            agent.setAddress(res.getString(res.getColumnIndex(DEALER_COLUMN_ADDRESS)));
            agent.setTel(res.getString(res.getColumnIndex(DEALER_COLUMN_TEL)));
            agent.setFax(res.getString(res.getColumnIndex(DEALER_COLUMN_FAX)));
            agent.setLAT(res.getString(res.getColumnIndex(DEALER_COLUMN_LAT)));
            agent.setLON(res.getString(res.getColumnIndex(DEALER_COLUMN_LON)));
            agent.setConcessionaire(res.getString(res.getColumnIndex(DEALER_COLUMN_CONCESSIONAIRE)));
            array_list.add(agent);
            res.moveToNext();
        }
        res.close();
        return array_list;
    }
}
