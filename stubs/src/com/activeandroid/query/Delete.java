// Small working replacement of the ActiveAndroid ORM, written from the app's callers.
package com.activeandroid.query;

import com.activeandroid.Model;

/** {@code new Delete().from(Type.class).where(...).execute()}: nothing is deleted until execute(). */
public final class Delete {
    public <T extends Model> From<T> from(Class<T> type) {
        return new From<>(type, true);
    }
}
