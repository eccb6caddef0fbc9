// Small working replacement of the ActiveAndroid ORM, written from the app's callers.
package com.activeandroid;

import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens the app's database. The file name is the manifest's {@code <meta-data android:name="AA_DB_NAME">},
 * default "Application.db". Tables are created on first use of each model class (see {@link Cache}).
 */
public final class ActiveAndroid {
    private static SQLiteOpenHelper sHelper;

    private ActiveAndroid() {
    }

    /** Opens (creating if needed) the database; calling it again reopens it for the new context. */
    public static void initialize(Context context) {
        Context app = context instanceof Application || context.getApplicationContext() == null
                ? context : context.getApplicationContext();
        String name = null;
        try {
            ApplicationInfo ai = app.getPackageManager()
                    .getApplicationInfo(app.getPackageName(), PackageManager.GET_META_DATA);
            if (ai.metaData != null) name = ai.metaData.getString("AA_DB_NAME");
        } catch (PackageManager.NameNotFoundException | RuntimeException ignored) {
            // no meta-data: default name
        }
        if (name == null || name.isEmpty()) name = "Application.db";
        synchronized (ActiveAndroid.class) {
            if (sHelper != null) sHelper.close();
            sHelper = new SQLiteOpenHelper(app, name, null, 1) {
                @Override
                public void onCreate(SQLiteDatabase db) {
                }

                @Override
                public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                }
            };
            Cache.clear();
            sHelper.getWritableDatabase();
        }
    }

    /** The open database. */
    public static SQLiteDatabase getDatabase() {
        synchronized (ActiveAndroid.class) {
            if (sHelper == null) {
                throw new IllegalStateException("ActiveAndroid.initialize(Context) has not been called");
            }
            return sHelper.getWritableDatabase();
        }
    }

    public static void execSQL(String sql) {
        getDatabase().execSQL(sql);
    }
}
