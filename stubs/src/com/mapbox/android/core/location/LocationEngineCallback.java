// Stand-in for Mapbox core's LocationEngineCallback (the SDK's location part, not rebuilt).
package com.mapbox.android.core.location;

public interface LocationEngineCallback<T> {
    void onSuccess(T result);

    void onFailure(Exception exception);
}
