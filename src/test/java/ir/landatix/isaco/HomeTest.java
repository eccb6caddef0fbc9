/*
 * Covers the home screen against the stub server. activated writes the seeded member's token,
 * application id, mobile number and name into Statics, and openHome builds HomeActivity and steps
 * the clock through its resume chain before tests assert. The job tests click tiles, drawer rows
 * and icons, then check the next started intent, the latest dialog, the tour overlays, or the
 * reports the server received. The rule tests cover the splash route, the payment return link,
 * profile caching, an unknown token and the back-press prompt. controller is kept so destroyHome
 * can tear Home down after each test.
 */
package ir.landatix.isaco;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.viewpager.widget.ViewPager;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import ir.landatix.isaco.activities.AboutIsacoActivity;
import ir.landatix.isaco.activities.GhabziNoKhalafiActivity;
import ir.landatix.isaco.activities.HomeActivity;
import ir.landatix.isaco.activities.VehicleListActivity;
import ir.landatix.isaco.activities.MapActivity;
import ir.landatix.isaco.activities.SplashScreen;
import ir.landatix.isaco.activities.UrlActivity;
import ir.landatix.isaco.adapters.DrawerListAdapter;
import ir.landatix.isaco.models.DataManager;
import ir.landatix.isaco.models.Statics;

import me.toptas.fancyshowcase.FancyShowCaseView;

import stubserver.HomeRoutes;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HomeTest extends ServerTest {

    private static final String MOBILE = "09120000001"; // seeded member, code 5001, score 120

    /**
     * Set by activated and openHome and read by the helpers. Tests that build Home themselves
     * still assign controller so teardown runs.
     */
    private StubServer.Member member;
    private ActivityController<HomeActivity> controller;
    private HomeActivity home;

    /** The state activation leaves (RegistrationActivity), for the seeded member. */
    private void activated() {
        member = server.member(MOBILE);
        // The same fixed token is put on the server's member record and stored locally, so Home's
        // requests authenticate as this member. anUnknownUserGetsTheServersMessage overwrites the
        // local copy afterwards.
        member.stoken = "home-test-token";
        Statics.setServerToken(member.stoken);
        // The member's clm becomes the application id; homeClosesWhenTheAppIsNotActivated sets it
        // to 0 instead.
        Statics.setApplicationId(member.clm);
        Statics.setMobileNumber(MOBILE);
        Statics.setUsername(member.name + " " + member.family);
    }

    /** Opens Home as activation does and lets its resume chain (news, score, plates, profile) run. */
    private HomeActivity openHome(Intent intent) {
        activated();
        controller = Robolectric.buildActivity(HomeActivity.class, intent).setup();
        home = controller.get();
        // Waits alternate with clock jumps of 1000 and 1100 ms. aStoredProfileIsNotFetchedAgain
        // repeats the same sequence after a resume to run the chain a second time.
        settle(300);
        advance(1000);
        settle(1500);
        advance(1100);
        return home;
    }

    private HomeActivity openHome() {
        return openHome(HomeActivity.createIntent(RuntimeEnvironment.getApplication()));
    }

    /** Destroying Home cancels its banner timer, which would otherwise tick into later tests. */
    @After
    public void destroyHome() {
        // controller stays null if a test fails before Home is built.
        if (controller != null)
            controller.pause().stop().destroy();
    }

    private Intent nextStarted() {
        return shadowOf(home).getNextStartedActivity();
    }

    private void clickDrawerRow(int position) {
        ListView drawer = home.findViewById(R.id.drawer);
        // The row view comes from the adapter, so the click reaches the list's item listener with
        // the position passed as both position and id.
        drawer.performItemClick(drawer.getAdapter().getView(position, null, drawer), position, position);
    }

    /** Where the chooser reports the picked target (API 35 names the extra anew). */
    private static IntentSender chosenTargetSender(Intent chooser) {
        // Reads the older extra first and falls back to the newer one, so the test passes on SDK
        // levels before and after the rename.
        IntentSender sender = chooser.getParcelableExtra(Intent.EXTRA_CHOSEN_COMPONENT_INTENT_SENDER);
        return sender != null ? sender : chooser.getParcelableExtra(Intent.EXTRA_CHOOSER_RESULT_INTENT_SENDER);
    }

    private static String dialogText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Asserting that the dialog is showing keeps the text of an already dismissed dialog from
        // passing.
        assertTrue(dialog.isShowing());
        return ((TextView) dialog.findViewById(R.id.message_text)).getText().toString();
    }

    /** Draws the window once, as the screen would (the drawer's slide moves on when drawn). */
    private void frame() {
        View decor = home.getWindow().getDecorView();
        // createBitmap rejects zero sizes, so a decor that has not been laid out is drawn on a 1×1
        // bitmap.
        decor.draw(new Canvas(Bitmap.createBitmap(
                Math.max(1, decor.getWidth()), Math.max(1, decor.getHeight()), Bitmap.Config.ARGB_8888)));
    }

    private List<FancyShowCaseView> tourSteps() {
        ViewGroup decor = (ViewGroup) home.getWindow().getDecorView();
        List<FancyShowCaseView> steps = new ArrayList<>();
        // Only the decor's direct children are scanned, since the tour overlays are expected
        // there. The list is rebuilt on every call, so it reflects the steps showing now.
        for (int i = 0; i < decor.getChildCount(); i++)
            if (decor.getChildAt(i) instanceof FancyShowCaseView)
                steps.add((FancyShowCaseView) decor.getChildAt(i));
        return steps;
    }

    private static String texts(View view) {
        // Collects every TextView text under a view, one per line, so assertions can use contains
        // without knowing the layout; other leaves add empty lines.
        if (view instanceof TextView)
            return ((TextView) view).getText().toString();
        StringBuilder out = new StringBuilder();
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                out.append(texts(((ViewGroup) view).getChildAt(i))).append('\n');
        return out.toString();
    }

    private JSONObject lastReport(String event) {
        // Keeps the last report with a matching Event field, so a repeated event is checked on its
        // newest report, and fails the test when none arrived.
        JSONObject found = null;
        for (JSONObject report : server.reports())
            if (event.equals(report.optString("Event")))
                found = report;
        assertNotNull("no " + event + " report", found);
        return found;
    }

    // ------------------------------------------------------------------ jobs

    @Test
    public void homeShowsNewsBannerScoreAndUnreadBadge() { // J12
        openHome();
        ViewPager banner = home.findViewById(R.id.banner_pager);
        assertEquals(3, banner.getAdapter().getCount());
        assertTrue(texts(banner).contains("سرویس رایگان زمستانه"));
        assertEquals("امتیاز: 120", ((TextView) home.findViewById(R.id.tv_score_text)).getText().toString());
        ListView drawer = home.findViewById(R.id.drawer);
        // Drawer row 1 carries an unread badge of 2, and the menu dot is visible to match it.
        assertEquals(2, ((DrawerListAdapter) drawer.getAdapter()).getItems().get(1).getBadge());
        assertEquals(View.VISIBLE, home.findViewById(R.id.include_menu_dot).getVisibility());
    }

    @Test
    public void mapAndParkingTilesOpenTheMap() { // J28, J33 from Home
        openHome();
        // Tile 3 opens MapActivity without parking mode and tile 7 opens it with parking mode; the
        // parking intent is then launched to check the map screen's title.
        home.findViewById(R.id.rl_container_item_3).performClick();
        Intent map = nextStarted();
        assertEquals(MapActivity.class.getName(), map.getComponent().getClassName());
        assertFalse(map.getBooleanExtra("isParkingMode", false));
        home.findViewById(R.id.rl_container_item_7).performClick();
        Intent parking = nextStarted();
        assertTrue(parking.getBooleanExtra("isParkingMode", false));
        MapActivity shown = Robolectric.buildActivity(MapActivity.class, parking).setup().get();
        assertEquals(shown.getString(R.string.title_map), shown.getTitle().toString());
    }

    @Test
    public void vehiclesRowAndFinesTileOpenTheirScreens() { // J41, J52 from Home
        openHome();
        clickDrawerRow(2);
        Intent vehicles = nextStarted();
        assertEquals(VehicleListActivity.class.getName(), vehicles.getComponent().getClassName());
        // The vehicles row starts the list in picker mode, which the list shows through a visible
        // tv_scen_label.
        assertTrue(vehicles.getBooleanExtra("pickerMode", false));
        home.findViewById(R.id.rl_container_item_9).performClick();
        assertEquals(GhabziNoKhalafiActivity.class.getName(), nextStarted().getComponent().getClassName());
        VehicleListActivity list = Robolectric.buildActivity(VehicleListActivity.class, vehicles).setup().get();
        assertEquals(View.VISIBLE, list.findViewById(R.id.tv_scen_label).getVisibility());
    }

    @Test
    public void resumeSyncsPlateLettersSupportNumberAndProfile() { // J13
        openHome();
        // Sixteen plate letters are synced, starting with "الف"; the support number and the
        // member's profile name arrive in the same chain.
        assertEquals(16, DataManager.getPlates().size());
        assertEquals("الف", DataManager.getPlates().get(0).getName());
        assertTrue(((TextView) home.findViewById(R.id.txt_phone_support)).getText().toString().contains("02161930000"));
        assertEquals(member.name, DataManager.getProfile().getName());
    }

    @Test
    public void autoClickTileOpensTheServersPageInApp() { // J14
        openHome();
        home.findViewById(R.id.rl_container_item_4).performClick();
        settle(1000);
        Intent page = nextStarted();
        assertEquals(UrlActivity.class.getName(), page.getComponent().getClassName());
        // Only the prefix is fixed: the stub server's address followed by /Emd/Click/.
        assertTrue(page.getStringExtra("url").startsWith(server.url() + "/Emd/Click/"));
        assertEquals(home.getString(R.string.auto_click), page.getStringExtra("title"));
    }

    @Test
    public void subscriptionTileOpensThePaymentPageInApp() { // J15
        openHome();
        home.findViewById(R.id.rl_container_item_5).performClick();
        settle(1000);
        Intent page = nextStarted();
        assertEquals(UrlActivity.class.getName(), page.getComponent().getClassName());
        assertTrue(page.getStringExtra("url").startsWith(server.url() + "/Emd/Subscription/"));
        assertEquals(home.getString(R.string.buy_subscription), page.getStringExtra("title"));
    }

    @Test
    public void supportTextDialsTheServersNumber() { // J16
        openHome();
        home.findViewById(R.id.txt_phone_support).performClick();
        Intent dial = nextStarted();
        // ACTION_DIAL only fills in the dialer, with the number from the server as a tel: URI.
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:02161930000", dial.getDataString());
    }

    @Test
    public void socialIconsOpenTheAppOrElseTheBrowser() { // J17
        openHome();
        home.findViewById(R.id.img_instagram).performClick();
        Intent app = nextStarted();
        // With checkActivities off, Robolectric records the package-bound intent even though that
        // app is not installed.
        assertEquals("com.instagram.android", app.getPackage());
        assertEquals("https://www.instagram.com/sample.page/", app.getDataString());

        // Aparat's app is not installed: the page opens in any viewer.
        shadowOf(home.getApplication()).checkActivities(true);
        Intent browser = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.aparat.com/sample.page"));
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "browser";
        info.activityInfo.name = "browser.Main";
        shadowOf(home.getPackageManager()).addResolveInfoForIntent(browser, info);
        home.findViewById(R.id.img_aparat).performClick();
        Intent opened = nextStarted();
        // A null package shows the fallback intent is not bound to any app.
        assertNull(opened.getPackage());
        assertEquals("https://www.aparat.com/sample.page", opened.getDataString());
    }

    @Test
    public void helpReplaysTheTourAndSlideOpensTheDrawerWithItsTour() { // J18
        openHome();
        assertEquals(1, tourSteps().size());           // first visit: the welcome step
        tourSteps().get(0).performClick();
        // Pause and resume run the resume path again; the 1100 ms advance matches the wait
        // openHome ends with, so a repeated welcome step would be visible by now.
        controller.pause().resume();
        advance(1100);
        assertTrue(tourSteps().isEmpty());              // shown once only

        home.findViewById(R.id.help_icon).performClick();
        // The help icon asks for confirmation first; its OK button restarts the tour from the
        // welcome step.
        ShadowDialog.getLatestDialog().findViewById(R.id.ok_button).performClick();
        advance(1100);
        assertTrue(texts(tourSteps().get(0)).contains("خوش آمدید"));
        tourSteps().get(0).performClick();

        home.findViewById(R.id.btn_slide).performClick();
        // After the 600 ms wait, two drawn frames 20 ms apart carry the drawer's slide to its end
        // before isDrawerOpen is checked on the right edge.
        advance(600);
        frame();
        advance(20);
        frame();
        assertTrue(((DrawerLayout) home.findViewById(R.id.drawer_layout)).isDrawerOpen(Gravity.RIGHT));
        assertTrue(texts(tourSteps().get(0)).contains("امتیاز"));
        // Dismissing one step makes the next queued step the only overlay, so index 0 is always
        // the current step.
        tourSteps().get(0).performClick();              // the queue goes on to the profile row
        assertTrue(texts(tourSteps().get(0)).contains("پروفایل"));
    }

    @Test
    public void infoRowShowsTheAccountDetails() { // J19
        openHome();
        clickDrawerRow(4);
        // Drawer row 4 opens a dialog that must include the mobile number and member code 5001.
        String text = dialogText();
        assertTrue(text.contains(MOBILE));
        assertTrue(text.contains("5001"));
    }

    @Test
    public void shareRowSendsTheReferralCodeThroughTheChooser() { // J20
        openHome();
        clickDrawerRow(6);
        Intent chooser = nextStarted();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // The referral code appears in double quotes inside the shared text.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("\"5001\""));
        assertNotNull(chosenTargetSender(chooser));
    }

    @Test
    public void shareReceiverReportsTheChosenApp() throws Exception { // J21
        openHome();
        clickDrawerRow(6);
        IntentSender sender = chosenTargetSender(nextStarted());
        // The chooser (the host) tells which app was picked.
        ComponentName picked = new ComponentName("org.telegram.messenger", "org.telegram.ui.LaunchActivity");
        Context context = RuntimeEnvironment.getApplication();
        // The picked component goes in EXTRA_CHOSEN_COMPONENT. The resulting report's App field
        // must equal ComponentName.toString(), which has the form ComponentInfo{package/class}.
        sender.sendIntent(context, 0, new Intent().putExtra(Intent.EXTRA_CHOSEN_COMPONENT, picked), null, null);
        settle(1000);
        JSONObject report = lastReport("InstallReport");
        assertEquals(picked.toString(), report.getString("App"));
        assertEquals(MOBILE, report.getString("MobileNumber"));
    }

    @Test
    public void paymentReturnLinkShowsTheTrackingCode() { // J22
        // Success=true with Type and Code makes Home show a dialog: the tracking-code label, the
        // code 482913, a newline, then the percent-decoded Desc.
        openHome(new Intent(Intent.ACTION_VIEW,
                Uri.parse("isaco://home?Success=true&Type=Subscription&Code=482913&Desc=%D8%A7%D8%B4%D8%AA%D8%B1%D8%A7%DA%A9_%D9%81%D8%B9%D8%A7%D9%84")));
        assertEquals(home.getString(R.string.tracking_code) + "482913\nاشتراک فعال", dialogText());
    }

    @Test
    public void aboutRowOpensAboutWhoseRowsOpenTheirPages() { // J23
        openHome();
        clickDrawerRow(7);
        Intent aboutIntent = nextStarted();
        assertEquals(AboutIsacoActivity.class.getName(), aboutIntent.getComponent().getClassName());
        AboutIsacoActivity about = Robolectric.buildActivity(AboutIsacoActivity.class, aboutIntent).setup().get();
        // Each About row opens UrlActivity under its own title, the first from a string resource
        // and the second with a literal Persian title.
        about.findViewById(R.id.ll_about_us_container).performClick();
        Intent page = shadowOf(about).getNextStartedActivity();
        assertEquals(UrlActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(about.getString(R.string.title_about_us), page.getStringExtra("title"));
        about.findViewById(R.id.ll_contact_us_container).performClick();
        assertEquals("تماس با ما", shadowOf(about).getNextStartedActivity().getStringExtra("title"));
    }

    @Test
    public void urlActivityShowsTheGivenPageUnderItsTitle() { // J24
        openHome();
        home.findViewById(R.id.rl_container_item_4).performClick();
        settle(1000);
        Intent intent = nextStarted();
        UrlActivity page = Robolectric.buildActivity(UrlActivity.class, intent).setup().get();
        assertEquals(home.getString(R.string.auto_click), ((TextView) page.findViewById(R.id.title)).getText().toString());
        // The page's WebView must load exactly the URL passed in the intent's url extra.
        assertEquals(intent.getStringExtra("url"), shadowOf((WebView) page.findViewById(R.id.url_web_view)).getLastLoadedUrl());
    }

    @Test
    public void usageReportsReachTheServer() { // J26
        openHome();
        home.findViewById(R.id.txt_phone_support).performClick();
        home.findViewById(R.id.img_instagram).performClick();
        clickDrawerRow(5);
        settle(1000);
        // Drawer row 5 produces the third event. Each event's newest report must carry the
        // member's mobile number and Clm 5001.
        for (String event : new String[]{"SupportCall", "SocialVisit", "ZaldatoCall"}) {
            JSONObject report = lastReport(event);
            assertEquals(MOBILE, report.optString("MobileNumber"));
            assertEquals(5001, report.optLong("Clm"));
        }
    }

    // ------------------------------------------------------------------ rules

    @Test
    public void anActivatedStartLandsOnHome() {
        activated();
        SplashScreen splash =
                Robolectric.buildActivity(SplashScreen.class).setup().get();
        // With Statics already showing an activated member, the splash's startup work and the 3600
        // ms advance end with Home started.
        settle(1500);
        advance(3600);
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        // Opening Home from the splash's own intent checks that this route also loads the score.
        openHome(next);
        assertEquals("امتیاز: 120", ((TextView) home.findViewById(R.id.tv_score_text)).getText().toString());
    }

    @Test
    public void thePaidSubscriptionPageReturnsToHomeWithItsTrackingCode() throws Exception {
        openHome();
        home.findViewById(R.id.rl_container_item_5).performClick();
        settle(1000);
        Intent intent = nextStarted();
        UrlActivity page = Robolectric.buildActivity(UrlActivity.class, intent).setup().get();
        // The page's pay link (played by the test, as the WebView would follow it) ends on a
        // return link to the app, which the page hands to the system.
        String paid = get(intent.getStringExtra("url") + "/pay");
        Matcher link = Pattern.compile("href=\"(isaco://[^\"]+)\"").matcher(paid);
        assertTrue(link.find());
        WebView web = page.findViewById(R.id.url_web_view);
        // true means the WebView client handled the custom scheme itself and did not load it in
        // the page.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link.group(1)));
        Intent back = shadowOf(page).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(),
                page.getPackageManager().resolveActivity(back, 0).activityInfo.name);
        String code = HomeRoutes.of(server).subscription(MOBILE);
        // The link's Code must match the tracking code the stub server stored for this member's
        // subscription.
        assertEquals(code, back.getData().getQueryParameter("Code"));
    }

    private static String get(String url) throws Exception {
        // A plain blocking GET against the stub server; the body is read whole as UTF-8, and
        // try-with-resources closes the stream.
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try (InputStream in = connection.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    @Test
    public void homeClosesWhenTheAppIsNotActivated() {
        // Application id 0 marks the app as not activated, so Home finishes during setup.
        Statics.setApplicationId(0);
        controller = Robolectric.buildActivity(HomeActivity.class).setup();
        assertTrue(controller.get().isFinishing());
    }

    @Test
    public void aStoredProfileIsNotFetchedAgain() throws Exception {
        openHome();
        // The server's profile name changes after the first fetch. After a resume and the same
        // clock steps, the stored name is still the original, so the profile is read locally.
        HomeRoutes.of(server).profile(member).put("Nam", "تغییر");
        controller.pause().resume();
        advance(1000);
        settle(1500);
        advance(1100);
        assertEquals(member.name, DataManager.getProfile().getName());
    }

    @Test
    public void anUnknownUserGetsTheServersMessage() {
        activated();
        // The server does not know this token, so it answers the score request with its own
        // message, which Home shows in the dialog.
        Statics.setServerToken("someone-else");
        controller = Robolectric.buildActivity(HomeActivity.class).setup();
        advance(1000);
        settle(1500);
        assertEquals("کاربر یافت نشد.", dialogText());      // the score request failed
    }

    @Test
    public void aFailedPaymentReturnShowsAnErrorAndBackAsksBeforeLeaving() {
        openHome(new Intent(Intent.ACTION_VIEW, Uri.parse("isaco://home?Success=false&Code=0&Desc=cancelled")));
        // A failed return ends the dialog text with Desc after a newline and colours the type bar
        // with the error colour.
        assertTrue(dialogText().endsWith("\ncancelled"));
        View typeBar = ShadowDialog.getLatestDialog().findViewById(R.id.message_type_bar);
        assertEquals(home.getColor(R.color.error), ((ColorDrawable) typeBar.getBackground()).getColor());
        // The error dialog is dismissed first, so dialogText reads the exit prompt and not the
        // older error.
        ShadowDialog.getLatestDialog().dismiss();
        home.onBackPressed();
        assertEquals(home.getString(R.string.exit_text), dialogText());
        // Back only shows the prompt; Home keeps running until the prompt is answered.
        assertFalse(home.isFinishing());
    }
}
