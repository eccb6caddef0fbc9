/*
 * Exposes one WebView JavaScript method that shows its first argument as a short toast, using the
 * context supplied at construction.
 */
package utility;

import android.content.Context;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

public class JavaScriptInterface implements JavascriptCallback {
    Context mContext; 
    public JavaScriptInterface(Context c) {
        mContext = c;
    }
    @JavascriptInterface
    public void DoAction(String toast, String any) {
        Toast.makeText(mContext, toast, Toast.LENGTH_SHORT).show();
    }
}
