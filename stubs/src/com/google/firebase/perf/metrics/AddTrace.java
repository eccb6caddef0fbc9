// Stand-in for Firebase Performance Monitoring's @AddTrace (Google's cloud service, not rebuilt):
// marks a method to be timed; nothing here times or reports it.
package com.google.firebase.perf.metrics;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.CLASS)
@Target({ElementType.METHOD})
public @interface AddTrace {
    String name();
}
