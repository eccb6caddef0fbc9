/*
 * Holds the views of one screen as final fields, so callers need not look each one up by id. The
 * constructor only stores its arguments and never inflates or finds views, and nothing checks that
 * the views belong to the given root layout.
 */
package databinding;

import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.widget.ContentLoadingProgressBar;

import com.google.android.material.progressindicator.LinearProgressIndicator;

/** View binding of R.layout.activity_main (the web wrapper's screen). */
public final class ActivityMainBinding {
    /**
     * Typed as View even though the constructor takes a RelativeLayout, so a caller that needs
     * layout methods must cast.
     */
    public final View rootView;
    public final ImageView imageView;
    public final LinearLayout offlineContainer;
    public final TextView offlineDescription;
    public final TextView offlineHeading;
    public final LinearProgressIndicator progressBarBottom;
    public final ContentLoadingProgressBar progressSpinner;
    public final WebView webView;

    public ActivityMainBinding(RelativeLayout rootView, ImageView imageView, LinearLayout offlineContainer,
                               TextView offlineDescription, TextView offlineHeading,
                               LinearProgressIndicator progressBarBottom, ContentLoadingProgressBar progressSpinner,
                               WebView webView) {
        this.rootView = rootView;
        this.imageView = imageView;
        this.offlineContainer = offlineContainer;
        this.offlineDescription = offlineDescription;
        this.offlineHeading = offlineHeading;
        this.progressBarBottom = progressBarBottom;
        this.progressSpinner = progressSpinner;
        this.webView = webView;
    }
}
