/*
 * Opens the loading dialog when a page starts and closes it when the page finishes or the main
 * page fails. In both of those cases it updates the WebController's offline state.
 */
package web;

import android.graphics.Bitmap;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/** Shows the loading dialog while a page loads, and the offline notice when the main page fails. */
public class WebClient extends WebViewClient {
    private final WebController controller;

    public WebClient(WebController controller) {
        this.controller = controller;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        controller.activity.showMaterialDialog();
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        controller.activity.dismissMaterialDialog();
        controller.refreshState();
    }

    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        // Failed images or scripts are ignored; only a failed main page sets offline, which stays
        // set until the next loadUrl or goBack clears it.
        if (request.isForMainFrame()) {
            controller.offline = true;
            controller.activity.dismissMaterialDialog();
            controller.refreshState();
        }
    }
}
