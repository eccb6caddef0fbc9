/*
 * Hosts a web app in a single WebView and wires it to Android features. onCreate makes the window
 * edge-to-edge, installs a splash screen, binds the main layout, forces the US locale and prepares
 * a bottom loading dialog. onPostCreate then creates WebHelper and WebController, configures the
 * WebView and loads either the link from a VIEW intent or the home page; links that arrive later
 * come in through onNewIntent. Lifecycle methods pause and resume the WebView, and register with
 * EventBus only between onStart and onStop. Permission results go to the geolocation callback or
 * web permission request held by the controller, and a back press walks web history before a timed
 * double-press exit.
 */
package ir.landatix.isaco;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.webkit.PermissionRequest;
import android.webkit.ServiceWorkerController;
import android.webkit.ServiceWorkerWebSettings;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.window.SplashScreen;

import androidx.activity.OnBackPressedCallback;
import androidx.activity.OnBackPressedDispatcher;
import androidx.activity.result.ActivityResultLauncher;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.widget.ContentLoadingProgressBar;

import charsets.TextCharsets;

import com.google.android.material.progressindicator.LinearProgressIndicator;

import compat.CompatActivity;

import androidx.activity.result.contract.ActivityResultContracts.StartActivityForResult;

import databinding.ActivityMainBinding;

import helper.WebHelper;

import ir.landatix.isaco.view.FullScannerActivity;

import java.util.Locale;
import java.util.Objects;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import scan.ScanResultCallback;

import events.SmsReceivedEvent;

import splash.SplashExitListener;

import splashcompat.SplashScreenApi31;
import splashcompat.SplashScreenBase;

import web.ServiceWorkerHandler;
import web.WebChromeHandler;
import web.WebClient;
import web.WebController;

import windowcompat.DecorFitsApi30;
import windowcompat.DecorFitsBase;

public final class MainActivity extends CompatActivity {
    public static final int DEFAULT_MODE = 0;
    /**
     * Built at the end of onCreate but never shown there, so showMaterialDialog and
     * dismissMaterialDialog must only run after onCreate finishes.
     */
    public AlertDialog materialDialog;
    /**
     * Created in onPostCreate, which runs before onResume, so onResume, onPause and onNewIntent
     * can dereference it directly.
     */
    public WebController webController;
    public WebHelper webHelper;
    public ActivityMainBinding binding;
    // Launches the scanner and receives its result
    public final ActivityResultLauncher scannerLauncher = registerForActivityResult(
            new StartActivityForResult(), new ScanResultCallback(this));

    /**
     * The decor-fitting and splash setup run before super.onCreate; the layout, locale and dialog
     * are set up after it.
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {


        final Window window = getWindow();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            // Passing false lets the content draw behind the status and navigation bars.
            DecorFitsApi30.setDecorFitsSystemWindows(window, false);
        } else {
            DecorFitsBase.setDecorFitsSystemWindows(window, false);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {

            SplashScreenApi31 splashScreen;
            splashScreen = new SplashScreenApi31(this);
            splashScreen.install();
        } else {
            SplashScreenBase splashScreen;

            splashScreen = new SplashScreenBase(this);
            splashScreen.install();
        }


        super.onCreate(savedInstanceState);

        // Bind the layout's views, failing on a missing one
        View rootView = getLayoutInflater().inflate(R.layout.activity_main, null, false);
        ActivityMainBinding inflatedBinding = null;
        RelativeLayout rootLayout = null;
        // viewId always holds the ID of the view being looked up, so when a lookup returns null
        // the exception below names that view; for example, a missing offlineHeading reports
        // R.id.offlineHeading.
        int viewId = R.id.imageView;
        ImageView imageView = (ImageView) rootView.findViewById(R.id.imageView);
        if (imageView != null) {
            viewId = R.id.offlineContainer;
            LinearLayout offlineContainer = (LinearLayout) rootView.findViewById(R.id.offlineContainer);
            if (offlineContainer != null) {
                viewId = R.id.offlineDescription;
                TextView offlineDescription = (TextView) rootView.findViewById(R.id.offlineDescription);
                if (offlineDescription != null) {
                    viewId = R.id.offlineHeading;
                    TextView offlineHeading = (TextView) rootView.findViewById(R.id.offlineHeading);
                    if (offlineHeading != null) {
                        viewId = R.id.progressBarBottom;
                        LinearProgressIndicator progressBarBottom =
                                (LinearProgressIndicator) rootView.findViewById(R.id.progressBarBottom);
                        if (progressBarBottom != null) {
                            viewId = R.id.progressSpinner;
                            ContentLoadingProgressBar progressSpinner =
                                    (ContentLoadingProgressBar) rootView.findViewById(R.id.progressSpinner);
                            if (progressSpinner != null) {
                                viewId = R.id.webView;
                                WebView webView = (WebView) rootView.findViewById(R.id.webView);
                                if (webView != null) {
                                    // The root of activity_main is cast to RelativeLayout, so it
                                    // must be one.
                                    rootLayout = (RelativeLayout) rootView;
                                    inflatedBinding = new ActivityMainBinding(rootLayout,
                                            imageView, offlineContainer, offlineDescription, offlineHeading,
                                            progressBarBottom, progressSpinner, webView);
                                }
                            }
                        }
                    }
                }
            }
        }
        if (inflatedBinding == null) {
            throw new NullPointerException(
                    "Missing required view with ID: ".concat(rootView.getResources().getResourceName(viewId)));
        }
        binding = inflatedBinding;
        setContentView(rootLayout);

        // Force the US locale
        Context applicationContext = getApplicationContext();
        Locale locale = Locale.US;
        Resources resources = applicationContext.getResources();
        Configuration config = resources.getConfiguration();
        // API 24 and later keep a locale list and the first entry is used; older versions only
        // have the single config.locale field.
        Locale currentLocale = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) ? config.getLocales().get(0) : config.locale;
        // The configuration is only rebuilt when the current locale differs, so a second onCreate
        // with US already active changes nothing. Locale.setDefault also changes formatting for
        // the whole process.
        if (!Objects.equals(currentLocale, locale)) {
            Locale.setDefault(locale);
            Configuration configuration = new Configuration(config);
            configuration.setLocale(locale);
            resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        }
        ((RelativeLayout) binding.rootView).setKeepScreenOn(true);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            SplashScreen splashScreen = getSplashScreen();
            splashScreen.setOnExitAnimationListener(new SplashExitListener());
        }


        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        View dialogView = getLayoutInflater().inflate(R.layout.loading_layout, null);
        TextView view = dialogView.findViewById(R.id.textView);

        // The alpha runs from 0 to 1 in 150 ms, then reverses, and repeats forever after a 20 ms
        // start offset, so the text keeps fading in and out while the dialog is visible.
        final Animation animation = new AlphaAnimation(0.00f, 1.00f);
        animation.setDuration(150); // Manage this to your requirement
        animation.setStartOffset(20);
        animation.setRepeatMode(Animation.REVERSE);
        animation.setRepeatCount(Animation.INFINITE);
        view.startAnimation(animation);

        builder.setView(dialogView);

        AlertDialog dialog = builder.create();


        Window materialDialogWindow = dialog.getWindow();
        if (materialDialogWindow != null) {
            // Gravity is set on the dialog's own window, so the dialog appears at the bottom of
            // the screen instead of the center.
            materialDialogWindow.setGravity(Gravity.BOTTOM);
        }
        materialDialog = dialog;


    }

    /**
     * True for 2 seconds after a back press that found no web history; a second press in that
     * window finishes the activity.
     */
    public boolean exitPending;
    /**
     * Once set, onPostCreate loads the home page even if the intent is still a VIEW intent.
     */
    public boolean intentHandled;

    @Override
    public final void onNewIntent(@NonNull Intent intent) {
        super.onNewIntent(intent);
        final String action = intent.getAction();
        final Uri data = intent.getData();
        // Only VIEW intents that carry data are handled; any other intent is ignored.
        if (Intent.ACTION_VIEW.equals(action) && data != null) {
            // The last path segment is appended to a fixed content URI that is used only in the
            // debug log.
            String id = data.getLastPathSegment();
            if (id != null) {
                Uri uri = Uri.parse("content://ir.isaco/").buildUpon().appendPath(id).build();
                Log.d("TAG", "handleIntent: " + uri);

            }
            // The link opens in the running web app, as onPostCreate opens the first one.
            setIntent(intent);
            webController.loadUrl(data.toString());
        }
    }


    @Override
    public final void onPause() {
        // The WebView is paused before the superclass call, mirroring onResume, which resumes it.
        webController.webView.onPause();
        super.onPause();
    }

    @Override
    public final void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);


        // Init helpers/controllers
        webHelper = new WebHelper(this, binding);
        // WebController is given the same WebHelper and binding, and its webSettings and webView
        // are configured below.
        webController = new WebController(this, webHelper, binding);
        // Set up wrapper WebView
        android.webkit.CookieManager.getInstance().setAcceptCookie(true);
        final WebSettings webSettings = webController.webSettings;
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setSupportMultipleWindows(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setDefaultTextEncodingName(TextCharsets.DEFAULT.name());
        webSettings.setUseWideViewPort(true);
        webSettings.setDatabaseEnabled(true);
        webSettings.setGeolocationEnabled(true);
        webSettings.setLoadsImagesAutomatically(true);


        // Init WebView
        final WebView webView = webController.webView;
        webView.setInitialScale(1);
        // The value 2 is View.OVER_SCROLL_NEVER, so no overscroll glow or stretch is drawn.
        webView.setOverScrollMode(2);
        webSettings.setGeolocationEnabled(true);
        webSettings.setPluginState(android.webkit.WebSettings.PluginState.ON);
        webSettings.setDatabaseEnabled(true);
        WebView.setWebContentsDebuggingEnabled(false);


        // Compatibility mode lets an HTTPS page load some HTTP subresources instead of blocking
        // all of them.
        webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        // Called again in onResume, so the controller's state is refreshed both at setup and on
        // every return to the foreground.
        webController.refreshState();

        webSettings.getUserAgentString();

        webSettings.setUserAgentString("Mozilla/5.0 (Linux; Android 11; sdk_gphone_arm64 Build/RSR1.210722.003; wv) AppleWebKit/537.36 (KHTML, like Gecko) Version/4.0 Chrome/96.0.4664.104 Mobile Safari/537.36 AndroidApp#GOOGLE_PLAY#153");

        // Both handlers receive the controller, which holds the geolocationCallback,
        // geolocationOrigin and permissionRequest fields that onRequestPermissionsResult reads
        // later.
        webView.setWebChromeClient(new WebChromeHandler(webController));
        webView.setWebViewClient(new WebClient(webController));


        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            ServiceWorkerController controller = ServiceWorkerController.getInstance();
            // The service worker client and settings are set through the process-wide
            // ServiceWorkerController, which exists only on API 24 and later.
            controller.setServiceWorkerClient(new ServiceWorkerHandler());

            ServiceWorkerWebSettings workerWebSettings = controller.getServiceWorkerWebSettings();
            workerWebSettings.setAllowContentAccess(true);
        }

        // Show the app's icon, name and primary color in the recent apps list
        MainActivity activity = webHelper.activity;
        Bitmap icon = BitmapFactory.decodeResource(activity.getResources(), R.drawable.ic_isaco_white);
        TypedValue typedValue = new TypedValue();
        // The true flag resolves references, so typedValue.data holds the theme's primary color
        // value.
        activity.getTheme().resolveAttribute(R.attr.colorPrimary, typedValue, true);
        int color = typedValue.data;
        String label = activity.getResources().getString(R.string.app_name);
        activity.setTaskDescription(new ActivityManager.TaskDescription(label, icon, color));
        icon.recycle();

        try {
            Intent intent = getIntent();
            String action = intent.getAction();
            // The home page loads when the intent was already handled, has no action, or is not a
            // VIEW intent.
            if (intentHandled || action == null || !action.equals(Intent.ACTION_VIEW)) {
                webController.loadHome();
            } else {
                Uri intentUri = intent.getData();
                // A VIEW intent without data leaves targetUrl empty, and then nothing is loaded
                // here.
                String targetUrl = intentUri != null ? intentUri.toString() : "";
                if (!targetUrl.equals("")) {
                    intentHandled = true;
                    webController.loadUrl(targetUrl);
                }
            }
        } catch (Exception e) {
            // Any exception while reading the intent falls back to the home page.
            webController.loadHome();
        }


        // Created enabled with this activity as owner, so the dispatcher removes it when the
        // activity is destroyed.
        OnBackPressedCallback callback = new OnBackPressedCallback(true) {
            @Override
            public final void handleOnBackPressed() {
                // Back first walks web history; exit handling runs only when goBack reports there
                // was nothing to go back to.
                if (!webController.goBack()) {
                    if (exitPending) {
                        finish();
                    } else {
                        exitPending = true;
                        AnalyticsApplication.SnackbarHelper.showSnackbar(MainActivity.this, R.string.double_click_to_exit);
                        // The reset is posted to the main looper, the same thread that reads
                        // exitPending, after 2000 ms.
                        new Handler(Looper.getMainLooper()).postDelayed(() -> exitPending = false, 2000L);
                    }
                }
            }
        };
        OnBackPressedDispatcher dispatcher = getOnBackPressedDispatcher();
        dispatcher.addCallback(this, callback);



    }

    @Subscribe
    public final void onReceiveSms(@NonNull SmsReceivedEvent retrievalEvent) {

        runOnUiThread(() -> {
        });
    }

    @Override
    public final void onRequestPermissionsResult(
            int requestCode,
            @NonNull String[] permissions,
            @NonNull int[] grantResults
    ) {

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first result is checked; an empty array, as when the request is interrupted,
        // counts as denied.
        boolean permissionGranted = (grantResults.length != 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED);
        switch (requestCode) {
            // Location permission
            case 100 -> {
                if (webController != null && webController.geolocationCallback != null) {
                    // The third argument, false, tells WebView not to remember this decision for
                    // the origin.
                    webController.geolocationCallback.invoke(webController.geolocationOrigin, permissionGranted, false);
                }
            }
            // Camera permission
            case 110 -> {
                PermissionRequest permissionRequest = webController != null ? webController.permissionRequest : null;
                if (permissionGranted) {
                    if (permissionRequest != null)
                        permissionRequest.grant(permissionRequest.getResources());
                    Intent intent = new Intent(this, FullScannerActivity.class);
                    scannerLauncher.launch(intent);

                } else {
                    // On denial the user sees a snackbar and the WebView steps back one page.
                    AnalyticsApplication.SnackbarHelper.showSnackbar(this, R.string.camera_permission_unavailable);
                    if (webController != null)
                        webController.goBack();
                }
            }
        }
    }


    @Override
    public final void onResume() {
        webController.webView.onResume();
        // Runs on every resume, so the controller's state reflects any changes made while the
        // activity was in the background.
        webController.refreshState();
        super.onResume();
    }

    @Override
    public final void onStart() {
        super.onStart();
        // Paired with unregister in onStop, so @Subscribe methods such as onReceiveSms get events
        // only while the activity is started.
        EventBus.getDefault().register(this);
    }


    @Override
    public final void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();

        // Stop the page's local media stream
        ((WebView) binding.webView).evaluateJavascript("if(window.localStream){window.localStream.stop();}", null);
    }

    public final void dismissMaterialDialog() {
        // Dismissing only while showing lets this be called any number of times.
        if (materialDialog.isShowing()) {
            materialDialog.dismiss();
        }

    }

    public final void showMaterialDialog() {
        try {
            // A finishing activity is skipped, and any exception from show is ignored, so calling
            // this late in the lifecycle does nothing instead of crashing.
            if (isFinishing()) {
                return;
            }
            if (!materialDialog.isShowing()) {
                materialDialog.show();
            }
        } catch (Exception ignored) {

        }
    }

}
