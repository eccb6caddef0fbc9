// Stand-in for Google Play services' ResultCallback (a host program on the phone, not rebuilt).
package com.google.android.gms.common.api;

public interface ResultCallback<R extends Result> {
    void onResult(R result);
}
