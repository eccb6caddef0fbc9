package ir.landatix.isaco.views;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.util.AttributeSet;
import android.webkit.WebView;

public class LollipopFixedWebView extends WebView {

    public LollipopFixedWebView(Context context, AttributeSet attrs) {
        // On Lollipop the WebView gets a context built from a new, unset Configuration rather than
        // the passed context itself; other versions get the passed context.
        super(isLollipop() ? withDefaultConfiguration(context) : context, attrs);
    }

    private static boolean isLollipop() {
        return Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP
                || Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP_MR1;
    }

    public static Context withDefaultConfiguration(Context context) {
        Configuration configuration = new Configuration();
        return context.createConfigurationContext(configuration);
    }
}
