// Small working replacement of the ActiveAndroid ORM, written from the app's callers.
package com.activeandroid;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.activeandroid.query.Select;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Base of the stored models. Each object is one row of its class's table. The row id is a
 * transient field, so Gson leaves it out; Java serialization (Serializable intent extras) keeps it
 * through writeObject/readObject, so a passed-on model still updates its own row.
 */
public abstract class Model implements Serializable {
    private static final long serialVersionUID = 1L;
    private transient Long mId;

    public Model() {
    }

    /** The row id, or null before the first save. */
    public Long getId() {
        return mId;
    }

    /**
     * Writes the @Column fields: an object with an id updates its row (inserting again if the row
     * is gone), one without inserts a new row. Unique columns follow their ON CONFLICT action, so
     * REPLACE drops the clashing row. Returns the row id.
     */
    public Long save() {
        // Unlike ActiveAndroid, which inserts when the id is null and otherwise only runs an
        // update, this stub falls through to an insert when the update changes no row. It also
        // never notifies the content resolver of the model's URI after saving, as the library
        // does.
        TableInfo info = Cache.getTableInfo(getClass());
        SQLiteDatabase db = ActiveAndroid.getDatabase();
        List<String> names = new ArrayList<>();
        List<Object> values = new ArrayList<>();
        Object key = null;
        try {
            for (Field field : info.getFields()) {
                Object value = toSql(field.get(this));
                if (info.isIdColumn(field)) {
                    if (value == null) continue;
                    key = value;
                }
                names.add(TableInfo.quote(info.getColumnName(field)));
                values.add(value);
            }
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
        String table = TableInfo.quote(info.getTableName());
        if (mId != null && !names.isEmpty()) {
            StringBuilder sql = new StringBuilder("UPDATE ").append(table).append(" SET ");
            for (int i = 0; i < names.size(); i++) sql.append(i > 0 ? ", " : "").append(names.get(i)).append("=?");
            sql.append(" WHERE ").append(TableInfo.quote(info.getIdName())).append("=?");
            values.add(mId);
            long changed = run(db, sql.toString(), values, false);
            values.remove(values.size() - 1);
            if (changed > 0) {
                if (key instanceof Long) mId = (Long) key;
                else if (key != null) mId = Long.valueOf(key.toString().trim());
                return mId;
            }
        }
        StringBuilder cols = new StringBuilder();
        StringBuilder marks = new StringBuilder();
        for (int i = 0; i < names.size(); i++) {
            cols.append(i > 0 ? ", " : "").append(names.get(i));
            marks.append(i > 0 ? ", ?" : "?");
        }
        String sql = names.isEmpty() ? "INSERT INTO " + table + " DEFAULT VALUES"
                : "INSERT INTO " + table + " (" + cols + ") VALUES (" + marks + ")";
        long id = run(db, sql, values, true);
        mId = id < 0 ? null : id;
        return mId;
    }

    /** Deletes this object's row (nothing happens before the first save). */
    public void delete() {
        // ActiveAndroid also removes the object from its entity cache and notifies the content
        // resolver, and with a null id it fails on the id's toString(). This stub only deletes the
        // row, and returns quietly before the first save.
        TableInfo info = Cache.getTableInfo(getClass());
        if (mId == null) return;
        ActiveAndroid.getDatabase().delete(TableInfo.quote(info.getTableName()),
                TableInfo.quote(info.getIdName()) + "=?", new String[]{String.valueOf(mId)});
    }

    /** Fills the id and the @Column fields from the cursor's current row (used by Select). */
    public final void loadFromCursor(Cursor cursor) {
        TableInfo info = Cache.getTableInfo(getClass());
        int idIndex = cursor.getColumnIndex(info.getIdName());
        if (idIndex >= 0 && !cursor.isNull(idIndex)) mId = cursor.getLong(idIndex);
        try {
            for (Field field : info.getFields()) {
                int i = cursor.getColumnIndex(info.getColumnName(field));
                if (i < 0) continue;
                Class<?> t = field.getType();
                if (cursor.isNull(i)) {
                    if (!t.isPrimitive()) field.set(this, null);
                } else {
                    field.set(this, read(cursor, i, t));
                }
            }
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    private void writeObject(ObjectOutputStream out) throws IOException {
        out.defaultWriteObject();
        out.writeObject(mId);
    }

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        mId = (Long) in.readObject();
    }

    private static long run(SQLiteDatabase db, String sql, List<Object> values, boolean insert) {
        try (SQLiteStatement st = db.compileStatement(sql)) {
            for (int i = 0; i < values.size(); i++) {
                Object v = values.get(i);
                if (v == null) st.bindNull(i + 1);
                else if (v instanceof Long) st.bindLong(i + 1, (Long) v);
                else if (v instanceof Double) st.bindDouble(i + 1, (Double) v);
                else if (v instanceof byte[]) st.bindBlob(i + 1, (byte[]) v);
                else st.bindString(i + 1, v.toString());
            }
            return insert ? st.executeInsert() : st.executeUpdateDelete();
        }
    }

    /** A field value as stored: Long, Double, String, byte[] or null. */
    private static Object toSql(Object v) {
        if (v == null || v instanceof String || v instanceof byte[]) return v;
        if (v instanceof Boolean) return (Boolean) v ? 1L : 0L;
        if (v instanceof Double || v instanceof Float) return ((Number) v).doubleValue();
        if (v instanceof Number) return ((Number) v).longValue();
        if (v instanceof Date) return ((Date) v).getTime();
        if (v instanceof Calendar) return ((Calendar) v).getTimeInMillis();
        if (v instanceof Enum) return ((Enum<?>) v).name();
        if (v instanceof Model) return ((Model) v).getId();
        return v.toString();
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static Object read(Cursor c, int i, Class<?> t) {
        if (t == int.class || t == Integer.class) return c.getInt(i);
        if (t == long.class || t == Long.class) return c.getLong(i);
        if (t == short.class || t == Short.class) return c.getShort(i);
        if (t == byte.class || t == Byte.class) return (byte) c.getInt(i);
        if (t == double.class || t == Double.class) return c.getDouble(i);
        if (t == float.class || t == Float.class) return c.getFloat(i);
        if (t == boolean.class || t == Boolean.class) return c.getInt(i) != 0;
        if (t == String.class) return c.getString(i);
        if (t == char.class || t == Character.class) {
            String s = c.getString(i);
            return s.isEmpty() ? '\0' : s.charAt(0);
        }
        if (t == byte[].class) return c.getBlob(i);
        if (t == Date.class) return new Date(c.getLong(i));
        if (Calendar.class.isAssignableFrom(t)) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(c.getLong(i));
            return calendar;
        }
        if (t.isEnum()) return Enum.valueOf((Class) t, c.getString(i));
        // ActiveAndroid first looks the id up in its entity cache. This stub has no such cache, so
        // each referenced model is loaded with a fresh query into a new object, and a missing row
        // gives null.
        if (Model.class.isAssignableFrom(t)) {
            Class<? extends Model> type = (Class<? extends Model>) t;
            return new Select().from(type)
                    .where(TableInfo.quote(Cache.getTableInfo(type).getIdName()) + "=?", c.getLong(i))
                    .executeSingle();
        }
        throw new IllegalArgumentException("Unsupported column type " + t.getName());
    }
}
