// Small working replacement of the ActiveAndroid ORM, written from the app's callers.
package com.activeandroid;

import android.database.sqlite.SQLiteDatabase;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Table descriptions per model class. The first getTableInfo of a class on an open database
 * creates its table (CREATE TABLE IF NOT EXISTS) and indexes. No model objects are cached.
 */
public final class Cache {
    private static final Map<Class<?>, TableInfo> sInfos = new HashMap<>();
    private static final Set<String> sCreated = new HashSet<>();

    private Cache() {
    }

    /** Forgets the table descriptions; the next use re-checks each table. Rows are untouched. */
    public static void clear() {
        synchronized (ActiveAndroid.class) {
            sInfos.clear();
            sCreated.clear();
        }
    }

    public static TableInfo getTableInfo(Class<? extends Model> type) {
        synchronized (ActiveAndroid.class) {
            SQLiteDatabase db = ActiveAndroid.getDatabase(); // first: it may reopen and clear this cache
            TableInfo info = sInfos.get(type);
            if (info == null) {
                info = new TableInfo(type);
                sInfos.put(type, info);
            }
            if (!sCreated.contains(info.getTableName())) {
                info.createTable(db);
                sCreated.add(info.getTableName());
            }
            return info;
        }
    }
}
