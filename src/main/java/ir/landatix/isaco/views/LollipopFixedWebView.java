package ir.landatix.isaco.views;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.webkit.WebView;

public class LollipopFixedWebView extends WebView {

    public LollipopFixedWebView(Context context, AttributeSet attrs) {
        // The WebView gets a context built from a new, unset Configuration rather than the passed
        // context itself.
        super(withDefaultConfiguration(context), attrs);
    }

    public static Context withDefaultConfiguration(Context context) {
        Configuration configuration = new Configuration();
        return context.createConfigurationContext(configuration);
    }
}
