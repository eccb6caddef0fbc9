/*
 * Replaces ServiceWorkerController.getInstance under Robolectric with one in-process controller
 * whose settings object stores each value set on it and returns it from the matching getter, so
 * app code that configures service workers runs without a device WebView provider. The controller
 * and its settings are static, so values and the registered client last across calls in the same
 * class loader. The client is kept in a package-visible field that tests can read.
 */
package ir.landatix.isaco;

import android.webkit.ServiceWorkerClient;
import android.webkit.ServiceWorkerController;
import android.webkit.ServiceWorkerWebSettings;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** The device's WebView provider plays the service-worker controller: this one keeps what is set. */
@Implements(ServiceWorkerController.class)
public class ShadowServiceWorkerController {

    /**
     * A plain holder: each setter writes one field and the matching getter returns it; cache mode
     * starts at WebSettings.LOAD_DEFAULT and the three flags start false.
     */
    static final class Settings extends ServiceWorkerWebSettings {
        int cacheMode = android.webkit.WebSettings.LOAD_DEFAULT;
        boolean contentAccess;
        boolean fileAccess;
        boolean blockNetworkLoads;

        @Override public void setCacheMode(int mode) { cacheMode = mode; }
        @Override public int getCacheMode() { return cacheMode; }
        @Override public void setAllowContentAccess(boolean allow) { contentAccess = allow; }
        @Override public boolean getAllowContentAccess() { return contentAccess; }
        @Override public void setAllowFileAccess(boolean allow) { fileAccess = allow; }
        @Override public boolean getAllowFileAccess() { return fileAccess; }
        @Override public void setBlockNetworkLoads(boolean flag) { blockNetworkLoads = flag; }
        @Override public boolean getBlockNetworkLoads() { return blockNetworkLoads; }
    }

    static ServiceWorkerClient client;
    private static final Settings SETTINGS = new Settings();
    private static final ServiceWorkerController INSTANCE = new ServiceWorkerController() {
        @Override public ServiceWorkerWebSettings getServiceWorkerWebSettings() { return SETTINGS; }
        @Override public void setServiceWorkerClient(ServiceWorkerClient c) { client = c; }
    };

    @Implementation
    protected static ServiceWorkerController getInstance() {
        return INSTANCE;
    }
}
