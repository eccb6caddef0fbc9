// Small working replacement of the ActiveAndroid ORM, written from the app's callers.
package com.activeandroid.query;

import com.activeandroid.Model;

/** {@code new Select().from(Type.class).where(...).orderBy(...).execute()}: all columns of the rows. */
public final class Select {
    public <T extends Model> From<T> from(Class<T> type) {
        return new From<>(type, false);
    }
}
