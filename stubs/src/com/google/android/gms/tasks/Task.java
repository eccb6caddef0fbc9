// Stand-in for Google Play services' Task (a host service on the phone, not rebuilt): a task that
// is already complete, whose listeners run on the main thread like the real ones.
package com.google.android.gms.tasks;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class Task<T> {

    private final T result;
    private final Exception exception;

    private Task(T result, Exception exception) {
        this.result = result;
        this.exception = exception;
    }

    public static <T> Task<T> forResult(T result) {
        return new Task<>(result, null);
    }

    public static <T> Task<T> forException(Exception exception) {
        return new Task<>(null, exception);
    }

    public boolean isSuccessful() {
        return exception == null;
    }

    public T getResult() {
        return result;
    }

    public Exception getException() {
        return exception;
    }

    public Task<T> addOnCompleteListener(OnCompleteListener<T> listener) {
        post(() -> listener.onComplete(this));
        return this;
    }

    public Task<T> addOnSuccessListener(OnSuccessListener<? super T> listener) {
        if (isSuccessful())
            post(() -> listener.onSuccess(result));
        return this;
    }

    /** As addOnSuccessListener(listener); the activity's end doesn't remove it here. */
    public Task<T> addOnSuccessListener(Activity activity, OnSuccessListener<? super T> listener) {
        return addOnSuccessListener(listener);
    }

    public Task<T> addOnFailureListener(OnFailureListener listener) {
        if (!isSuccessful())
            post(() -> listener.onFailure(exception));
        return this;
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
