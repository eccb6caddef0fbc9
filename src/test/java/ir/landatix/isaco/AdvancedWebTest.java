/*
 * Checks the desktop-mode web screen against a page on the test server. The first test checks the
 * URL it loads, the empty X-Requested-With header, a user agent without "Mobile", the wide
 * viewport and the title taken from the intent. It also checks that the web view stays hidden
 * while a page loads and is shown once loading ends. The second test checks that Back steps back
 * through the page history and closes the screen only when there is no history left.
 */
package ir.landatix.isaco;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

import ir.landatix.isaco.activities.AdvancedWebActivity;
import ir.landatix.isaco.activities.ParsiMapActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J99: a page in the desktop-mode web view. */
@RunWith(RobolectricTestRunner.class)
public class AdvancedWebTest extends ServerTest {

    /**
     * Builds a ParsiMapActivity only to serve as the Activity context that createIntent takes,
     * then fully sets up the web screen with that intent, so both tests start it the way a caller
     * would.
     */
    private AdvancedWebActivity open(String url) {
        Activity host = Robolectric.buildActivity(ParsiMapActivity.class).setup().get();
        Intent intent = AdvancedWebActivity.createIntent(host, url, "Test page");
        return Robolectric.buildActivity(AdvancedWebActivity.class, intent).setup().get();
    }

    @Test
    public void pageOpensInDesktopModeAndShowsWhenLoaded() {
        String url = server.url() + "/app/";
        AdvancedWebActivity screen = open(url);
        WebView web = screen.findViewById(R.id.webview);
        ShadowWebView shadow = shadowOf(web);
        assertEquals(url, shadow.getLastLoadedUrl());
        // The shadow records the extra headers passed to loadUrl, so this checks that the header
        // is sent with an empty value rather than left out.
        assertEquals("", shadow.getLastAdditionalHttpHeaders().get("X-Requested-With"));
        assertFalse(web.getSettings().getUserAgentString().contains("Mobile"));
        assertTrue(web.getSettings().getUseWideViewPort());
        assertEquals("Test page", ((TextView) screen.findViewById(R.id.title)).getText().toString());

        // Robolectric's WebView loads nothing itself, so the test calls the client's callbacks
        // directly and in a browser's order: started hides the view, finished shows it again.
        shadow.getWebViewClient().onPageStarted(web, url, null);
        assertEquals(View.INVISIBLE, web.getVisibility());
        shadow.getWebViewClient().onPageFinished(web, url);
        assertEquals(View.VISIBLE, web.getVisibility());
    }

    @Test
    public void backGoesBackInThePageThenCloses() {
        AdvancedWebActivity screen = open(server.url() + "/app/");
        WebView web = screen.findViewById(R.id.webview);
        // Fakes a history entry: with canGoBack true, Back must call goBack exactly once and keep
        // the activity open; once it is false, the same Back finishes the screen.
        shadowOf(web).setCanGoBack(true);
        screen.onBackPressed();
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        assertFalse(screen.isFinishing());
        shadowOf(web).setCanGoBack(false);
        screen.onBackPressed();
        assertTrue(screen.isFinishing());
    }
}
