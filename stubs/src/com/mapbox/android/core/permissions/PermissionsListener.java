// Stand-in for Mapbox core's PermissionsListener (the SDK's permission helper, not rebuilt).
package com.mapbox.android.core.permissions;

import java.util.List;

public interface PermissionsListener {
    void onExplanationNeeded(List<String> permissionsToExplain);

    void onPermissionResult(boolean granted);
}
