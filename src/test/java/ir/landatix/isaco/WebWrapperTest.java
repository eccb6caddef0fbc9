/*
 * Tests the web wrapper app: the splash screen's VPN check and hand-off, the main screen's web
 * view, deep links, back handling, page permission prompts, the barcode scanner round trip and SMS
 * retriever codes. Activities are built with Robolectric and driven through their own callbacks,
 * such as onNewIntent, onRequestPermissionsResult, the WebChromeClient and the back dispatcher,
 * while shadows record loaded URLs, started intents, requested permissions and evaluated scripts.
 * Time is moved with advance and settle to reach the splash delay and the back-exit window. The
 * web view is read from the main screen's webController field.
 */
package ir.landatix.isaco;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.Uri;
import android.webkit.GeolocationPermissions;
import android.webkit.PermissionRequest;
import android.webkit.WebView;

import androidx.appcompat.app.AlertDialog;
import org.robolectric.RuntimeEnvironment;

import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import java.util.ArrayList;
import java.util.List;

import events.SmsReceivedEvent;
import ir.landatix.isaco.view.FullScannerActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J90-J95: the web wrapper (SplashScreenActivity -> MainActivity -> FullScannerActivity). */
@RunWith(RobolectricTestRunner.class)
public class WebWrapperTest extends ServerTest {

    /**
     * Lets the splash delay run out, then returns the intent the splash started so the caller can
     * build the next screen from it.
     */
    private static Intent startAfterSplash(Intent intent) {
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class, intent).setup().get();
        advance(2000);
        assertTrue(splash.isFinishing());
        return shadowOf(splash).getNextStartedActivity();
    }

    private static MainActivity startMain(Intent intent) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        settle(100);
        return main;
    }

    private static WebView webView(MainActivity main) {
        return main.webController.webView;
    }

    @Test
    public void vpnOnOffersExitOrVpnSettings() {
        // Marks the active network as a VPN transport before the splash is built, so its check
        // finds the VPN.
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkCapabilities caps = ShadowNetworkCapabilities.newInstance();
        shadowOf(caps).addTransportType(NetworkCapabilities.TRANSPORT_VPN);
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), caps);

        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The negative button opens the system VPN settings and ends the splash.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        settle(100);
        assertEquals("android.net.vpn.SETTINGS", shadowOf(splash).getNextStartedActivity().getAction());
        assertTrue(splash.isFinishing());
        advance(2000);
        // Two seconds later nothing else was started, so choosing VPN settings also stops the
        // splash's normal hand-off.
        assertEquals(null, shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void noVpnOpensTheWebAppHomeFromServerAddress() {
        Intent next = startAfterSplash(new Intent());
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        MainActivity main = startMain(next);
        // With no data in the intent, the web view loads the server's /app/ page.
        assertEquals(server.url() + "/app/", shadowOf(webView(main)).getLastLoadedUrl());
    }

    @Test
    public void deepLinkIsLoggedAndLoadedInTheWebApp() {
        String link = server.url() + "/app/orders";
        Intent next = startAfterSplash(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
        // The logged form uses the content scheme with host ir.isaco and keeps only the last path
        // segment, orders here and 7 below, while the web view loads the full link unchanged.
        assertTrue(ShadowLog.getLogsForTag("TAG").stream()
                .anyMatch(l -> l.msg.equals("handleIntent: content://ir.isaco/orders")));
        MainActivity main = startMain(next);
        assertEquals(link, shadowOf(webView(main)).getLastLoadedUrl());

        // A link arriving at the running screen goes through the same handling as the first one.
        main.onNewIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(link + "/7")));
        assertTrue(ShadowLog.getLogsForTag("TAG").stream()
                .anyMatch(l -> l.msg.equals("handleIntent: content://ir.isaco/7")));
        assertEquals(link + "/7", shadowOf(webView(main)).getLastLoadedUrl());
    }

    @Test
    public void backGoesBackThenTwoBacksExit() {
        MainActivity main = startMain(new Intent());
        shadowOf(webView(main)).setCanGoBack(true);
        // While the page has history, back goes back in the web view and does not start exiting.
        main.getOnBackPressedDispatcher().onBackPressed();
        assertEquals(1, shadowOf(webView(main)).getGoBackInvocations());
        assertFalse(main.isFinishing());

        shadowOf(webView(main)).setCanGoBack(false);
        // With no history, the first back only arms the exit and the second one finishes.
        main.getOnBackPressedDispatcher().onBackPressed();
        assertTrue(main.exitPending);
        assertFalse(main.isFinishing());
        main.getOnBackPressedDispatcher().onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void singleBackExitWindowCloses() {
        MainActivity main = startMain(new Intent());
        main.getOnBackPressedDispatcher().onBackPressed();
        // After 2.1 seconds the armed exit has lapsed, so the next back arms it again instead of
        // finishing.
        advance(2100);
        assertFalse(main.exitPending);
        main.getOnBackPressedDispatcher().onBackPressed();
        assertFalse(main.isFinishing());
    }

    @Test
    public void pageGeolocationIsGrantedAfterThePermission() {
        MainActivity main = startMain(new Intent());
        boolean[] answer = new boolean[2];
        // The callback records that it was called and with what allow flag; the prompt itself only
        // triggers a location permission request with code 100.
        shadowOf(webView(main)).getWebChromeClient().onGeolocationPermissionsShowPrompt(server.url(),
                (origin, allow, retain) -> { answer[0] = true; answer[1] = allow; });
        assertEquals(100, shadowOf(main).getLastRequestedPermission().requestCode);

        shadowOf((Application) RuntimeEnvironment.getApplication())
                .grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // The page's geolocation callback is answered with allow true only once this permission
        // result arrives.
        main.onRequestPermissionsResult(100, new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                new int[]{PackageManager.PERMISSION_GRANTED});
        assertTrue(answer[0]);
        assertTrue(answer[1]);
    }

    /**
     * A fake page request asking only for video capture; it records the resources it is granted,
     * and deny keeps nothing.
     */
    private static final class CameraRequest extends PermissionRequest {
        String[] granted;

        @Override public Uri getOrigin() { return Uri.parse("http://page"); }
        @Override public String[] getResources() { return new String[]{RESOURCE_VIDEO_CAPTURE}; }
        @Override public void grant(String[] resources) { granted = resources; }
        @Override public void deny() { }
    }

    @Test
    public void pageCameraOpensTheScannerAndTheCodeReturnsToThePage() {
        MainActivity main = startMain(new Intent());
        CameraRequest request = new CameraRequest();
        shadowOf(webView(main)).getWebChromeClient().onPermissionRequest(request);
        // The page's camera request becomes an app permission request with code 110.
        assertEquals(110, shadowOf(main).getLastRequestedPermission().requestCode);
        main.onRequestPermissionsResult(110, new String[]{Manifest.permission.CAMERA},
                new int[]{PackageManager.PERMISSION_GRANTED});
        // Once the camera permission is granted, the page request is granted too and the scanner
        // screen is started for a result.
        assertNotNull(request.granted);
        Intent scan = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(FullScannerActivity.class.getName(), scan.getComponent().getClassName());

        FullScannerActivity scanner = Robolectric.buildActivity(FullScannerActivity.class, scan).create().get();
        // A decoded QR code makes the scanner finish with that text as its result.
        scanner.handleResult(new Result("ISACO-123", null, null, BarcodeFormat.QR_CODE));
        assertTrue(scanner.isFinishing());
        Intent data = shadowOf(scanner).getResultIntent();
        shadowOf(main).receiveResult(scan, shadowOf(scanner).getResultCode(), data);
        // The code is handed back to the page as a quoted string inside evaluated JavaScript.
        assertTrue(shadowOf(webView(main)).getLastEvaluatedJavascript().contains("\"ISACO-123\""));
    }

    @Test
    public void cameraRefusedShowsTheNoticeAndGoesBack() {
        MainActivity main = startMain(new Intent());
        shadowOf(webView(main)).getWebChromeClient().onPermissionRequest(new CameraRequest());
        shadowOf(webView(main)).setCanGoBack(true);
        main.onRequestPermissionsResult(110, new String[]{Manifest.permission.CAMERA},
                new int[]{PackageManager.PERMISSION_DENIED});
        Intent started;
        // Any intents started after the refusal carry no component, so the scanner screen was not
        // opened; the web view then goes back one page.
        while ((started = shadowOf(main).getNextStartedActivity()) != null)
            assertEquals(null, started.getComponent());
        assertEquals(1, shadowOf(webView(main)).getGoBackInvocations());
    }

    public static final class Listener {
        final List<SmsReceivedEvent> events = new ArrayList<>();

        @Subscribe
        public void on(SmsReceivedEvent event) {
            events.add(event);
        }
    }

    @Test
    public void smsRetrieverBroadcastPostsTheCodeToMainActivity() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // Setup registers the main screen on the default EventBus.
        assertTrue(EventBus.getDefault().isRegistered(controller.get()));
        Listener listener = new Listener();
        EventBus.getDefault().register(listener);
        try {
            Context context = RuntimeEnvironment.getApplication();
            context.sendBroadcast(new Intent(SmsRetriever.SMS_RETRIEVED_ACTION)
                    .putExtra(SmsRetriever.EXTRA_STATUS, new Status(CommonStatusCodes.SUCCESS))
                    .putExtra(SmsRetriever.EXTRA_SMS_MESSAGE, "<#> code: 4821"));
            // A TIMEOUT status carries no message, and the count below shows it posts no event.
            context.sendBroadcast(new Intent(SmsRetriever.SMS_RETRIEVED_ACTION)
                    .putExtra(SmsRetriever.EXTRA_STATUS, new Status(CommonStatusCodes.TIMEOUT)));
            settle(100);
            assertEquals(1, listener.events.size());
            assertEquals("<#> code: 4821", listener.events.get(0).message);
        } finally {
            // The default EventBus is shared across tests, so the listener is removed even if an
            // assertion fails.
            EventBus.getDefault().unregister(listener);
        }
        controller.stop();
        // Stopping the screen takes it off the EventBus.
        assertFalse(EventBus.getDefault().isRegistered(controller.get()));
    }
}
