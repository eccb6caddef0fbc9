// Stand-in for Firebase's instance id (Google's cloud service, not rebuilt): the push token is an
// id made on the device, the same for the whole run.
package com.google.firebase.iid;

import com.google.android.gms.tasks.Task;

import java.util.UUID;

public class FirebaseInstanceId {

    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();
    private final String token = UUID.randomUUID().toString().replace("-", "");

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    /** The push token (the older API). */
    public String getToken() {
        return token;
    }

    public Task<InstanceIdResult> getInstanceId() {
        return Task.forResult(() -> token);
    }
}
