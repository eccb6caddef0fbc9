// Small working replacement of the ActiveAndroid ORM, written from the app's callers.
package com.activeandroid.query;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.Cache;
import com.activeandroid.Model;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The rest of a Select or Delete. where/and clauses are joined with AND and their arguments are
 * bound as strings (booleans as 1/0, models as their id, dates as millis, enums by name); SQLite
 * compares them with the column's affinity. A null argument cannot be bound and throws.
 */
public final class From<T extends Model> {
    private final Class<T> mType;
    private final boolean mDelete;
    private final List<String> mWhere = new ArrayList<>();
    private final List<String> mArgs = new ArrayList<>();
    private String mOrderBy;

    From(Class<T> type, boolean delete) {
        mType = type;
        mDelete = delete;
    }

    public From<T> where(String clause, Object... args) {
        mWhere.add(clause);
        if (args != null) for (Object arg : args) mArgs.add(toArg(arg));
        return this;
    }

    public From<T> and(String clause, Object... args) {
        return where(clause, args);
    }

    public From<T> orderBy(String orderBy) {
        mOrderBy = orderBy;
        return this;
    }

    /** Select: the matching rows as objects. Delete: deletes them and returns an empty list. */
    public List<T> execute() {
        if (!mDelete) return query(0);
        String table = quote(Cache.getTableInfo(mType).getTableName());
        try (SQLiteStatement st = ActiveAndroid.getDatabase().compileStatement("DELETE FROM " + table + whereSql())) {
            st.bindAllArgsAsStrings(mArgs.toArray(new String[0]));
            st.executeUpdateDelete();
        }
        return new ArrayList<>();
    }

    /** Select: the first matching row, or null. Delete: deletes and returns null. */
    public T executeSingle() {
        if (mDelete) {
            execute();
            return null;
        }
        List<T> rows = query(1);
        return rows.isEmpty() ? null : rows.get(0);
    }

    private List<T> query(int limit) {
        String table = quote(Cache.getTableInfo(mType).getTableName());
        SQLiteDatabase db = ActiveAndroid.getDatabase();
        String sql = "SELECT * FROM " + table + whereSql()
                + (mOrderBy != null ? " ORDER BY " + mOrderBy : "") + (limit > 0 ? " LIMIT " + limit : "");
        List<T> rows = new ArrayList<>();
        try (Cursor cursor = db.rawQuery(sql, mArgs.toArray(new String[0]))) {
            Constructor<T> constructor = mType.getDeclaredConstructor();
            constructor.setAccessible(true);
            while (cursor.moveToNext()) {
                T row = constructor.newInstance();
                row.loadFromCursor(cursor);
                rows.add(row);
            }
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException("Cannot create " + mType.getName(), e);
        }
        return rows;
    }

    private String whereSql() {
        if (mWhere.isEmpty()) return "";
        StringBuilder sb = new StringBuilder(" WHERE ");
        for (int i = 0; i < mWhere.size(); i++) sb.append(i > 0 ? " AND (" : "(").append(mWhere.get(i)).append(')');
        return sb.toString();
    }

    private static String quote(String identifier) {
        return '"' + identifier.replace("\"", "\"\"") + '"';
    }

    private static String toArg(Object arg) {
        if (arg == null) return null;
        if (arg instanceof Boolean) return (Boolean) arg ? "1" : "0";
        if (arg instanceof Model) return String.valueOf(((Model) arg).getId());
        if (arg instanceof Date) return String.valueOf(((Date) arg).getTime());
        if (arg instanceof Enum) return ((Enum<?>) arg).name();
        return arg.toString();
    }
}
