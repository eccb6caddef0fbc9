package web;

import android.webkit.ServiceWorkerClient;

/** The web app's service-worker client: the service worker's requests go to the network as they are. */
public class ServiceWorkerHandler extends ServiceWorkerClient {
}
