// Small working replacement of the ActiveAndroid ORM, written from the app's callers.
package com.activeandroid;

import android.database.sqlite.SQLiteDatabase;

import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A model class's table: its name (@Table name, else the simple class name), its id column
 * (@Table id, default "Id", INTEGER PRIMARY KEY AUTOINCREMENT) and the @Column fields of the class
 * and its superclasses. A @Column named like the id column shares that column (its value is the
 * row id, and its unique/onUniqueConflict go on the primary key).
 */
public final class TableInfo {
    private final Class<? extends Model> mType;
    private final String mTableName;
    private final String mIdName;
    private final Map<Field, String> mColumns = new LinkedHashMap<>();

    TableInfo(Class<? extends Model> type) {
        mType = type;
        Table table = type.getAnnotation(Table.class);
        mTableName = table != null && !table.name().isEmpty() ? table.name() : type.getSimpleName();
        mIdName = table != null && !table.id().isEmpty() ? table.id() : "Id";
        List<Class<?>> chain = new ArrayList<>();
        for (Class<?> c = type; c != null && c != Model.class && c != Object.class; c = c.getSuperclass()) {
            chain.add(0, c);
        }
        for (Class<?> c : chain) {
            for (Field field : c.getDeclaredFields()) {
                Column column = field.getAnnotation(Column.class);
                if (column == null || Modifier.isStatic(field.getModifiers())) continue;
                String name = column.name().isEmpty() ? field.getName() : column.name();
                if (mColumns.containsValue(name)) continue;
                field.setAccessible(true);
                mColumns.put(field, name);
            }
        }
    }

    public Class<? extends Model> getType() {
        return mType;
    }

    public String getTableName() {
        return mTableName;
    }

    public String getIdName() {
        return mIdName;
    }

    public Collection<Field> getFields() {
        return mColumns.keySet();
    }

    public String getColumnName(Field field) {
        return mColumns.get(field);
    }

    boolean isIdColumn(Field field) {
        return mIdName.equalsIgnoreCase(mColumns.get(field));
    }

    /**
     * ActiveAndroid builds every model's table in its database helper's onCreate from a scan of
     * the model classes. Here a table is created with IF NOT EXISTS only when Cache first meets
     * the class. An existing table therefore never gains columns added later to the class.
     */
    void createTable(SQLiteDatabase db) {
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(quote(mTableName))
                .append(" (").append(quote(mIdName)).append(" INTEGER PRIMARY KEY");
        List<String> indexes = new ArrayList<>();
        for (Field field : getFields()) {
            Column column = field.getAnnotation(Column.class);
            if (isIdColumn(field)) {
                if (column.unique()) sql.append(" ON CONFLICT ").append(column.onUniqueConflict().name());
            }
        }
        sql.append(" AUTOINCREMENT");
        for (Field field : getFields()) {
            if (isIdColumn(field)) continue;
            Column column = field.getAnnotation(Column.class);
            String name = mColumns.get(field);
            sql.append(", ").append(quote(name)).append(' ').append(sqlType(field.getType()));
            if (column.unique()) sql.append(" UNIQUE ON CONFLICT ").append(column.onUniqueConflict().name());
            if (column.index()) {
                indexes.add("CREATE INDEX IF NOT EXISTS " + quote("index_" + mTableName + "_" + name)
                        + " ON " + quote(mTableName) + " (" + quote(name) + ")");
            }
        }
        db.execSQL(sql.append(')').toString());
        for (String index : indexes) db.execSQL(index);
    }

    static String quote(String identifier) {
        return '"' + identifier.replace("\"", "\"\"") + '"';
    }

    static String sqlType(Class<?> t) {
        if (t == int.class || t == Integer.class || t == long.class || t == Long.class
                || t == short.class || t == Short.class || t == byte.class || t == Byte.class
                || t == boolean.class || t == Boolean.class
                || t == Date.class || Calendar.class.isAssignableFrom(t) || Model.class.isAssignableFrom(t)) {
            return "INTEGER";
        }
        if (t == double.class || t == Double.class || t == float.class || t == Float.class) return "REAL";
        if (t == String.class || t == char.class || t == Character.class || t.isEnum()) return "TEXT";
        if (t == byte[].class) return "BLOB";
        throw new IllegalArgumentException("Unsupported column type " + t.getName());
    }
}
