// Stand-in for the Mapbox Maps SDK's OfflineManager (a native map renderer, not rebuilt): keeps
// the ambient cache size; there is no tile cache to size.
package com.mapbox.mapboxsdk.offline;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class OfflineManager {

    private static OfflineManager instance;
    private long maximumAmbientCacheSize = 50L * 1024 * 1024;

    private OfflineManager() {
    }

    public static synchronized OfflineManager getInstance(Context context) {
        if (instance == null)
            instance = new OfflineManager();
        return instance;
    }

    public void setMaximumAmbientCacheSize(long size, FileSourceCallback callback) {
        maximumAmbientCacheSize = size;
        if (callback != null)
            new Handler(Looper.getMainLooper()).post(callback::onSuccess);
    }

    public long getMaximumAmbientCacheSize() {
        return maximumAmbientCacheSize;
    }

    public interface FileSourceCallback {
        void onSuccess();

        void onError(String message);
    }
}
