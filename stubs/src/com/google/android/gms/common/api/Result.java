// Stand-in for Google Play services' Result (a host program on the phone, not rebuilt).
package com.google.android.gms.common.api;

public interface Result {
    Status getStatus();
}
