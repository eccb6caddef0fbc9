// Small working replacement of the ActiveAndroid ORM, written from the app's callers.
package com.activeandroid.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** Marks a field stored in a column. An empty name means the field's own name. */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Column {
    enum ConflictAction { ROLLBACK, ABORT, FAIL, IGNORE, REPLACE }

    String name() default "";

    /** Adds UNIQUE ON CONFLICT {@link #onUniqueConflict()} to the column. */
    boolean unique() default false;

    ConflictAction onUniqueConflict() default ConflictAction.FAIL;

    /** Creates an index on the column. */
    boolean index() default false;
}
