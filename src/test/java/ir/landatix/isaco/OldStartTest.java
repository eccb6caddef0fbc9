/*
 * Covers the older start flow: Intro forwarding to MobileValidation, entering the mobile and
 * checking the SMS code against CardMobileRoutes, the menu with its rows, club dialog and token
 * alarm, About us, and the base-class buttons. Network permissions are granted before each test.
 * The local next skips started intents that have no component, which are the permission requests
 * MobileValidation makes, so started and sendMobile see the real next screen. A mobile stored
 * through ISACODBAdapter, or a card stored through DBAdapter, makes a screen forward at once.
 */
package ir.landatix.isaco;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import aftersales.Appointment;
import aftersales.Menu;
import aftersales.MyList;
import database.DBAdapter;
import database.ISACODBAdapter;
import database.Mobile;
import quickservice.QuickService;
import quickservice.QuickServiceFinal;
import quickservice.QuickServicePayment;
import quickservice.QuickServicePreFinal;
import quickservice.QuickServiceReport;
import stubserver.CardMobileRoutes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The older generation's start: Intro, mobile and code check, the menu, about us, the base-class buttons. */
@RunWith(RobolectricTestRunner.class)
public class OldStartTest extends ServerTest {

    private Application app;

    @Before
    public void grantNetworkPermissions() {
        // Fetched in each test's setup, where Robolectric provides a fresh application.
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE);
    }

    private MobileValidation mobileScreen() {
        return Robolectric.buildActivity(MobileValidation.class).setup().get();
    }

    /** MobileValidation with this mobile typed and sent: the intent it starts CodeValidation with, or null. */
    private Intent sendMobile(String typed) {
        MobileValidation screen = mobileScreen();
        ((EditText) screen.findViewById(R.id.phone)).setText(typed);
        screen.findViewById(R.id.send).performClick();
        // Waits for the server's reply before reading which screen was started.
        settle(1500);
        return next(screen);
    }

    /** The next screen started (the permission requests MobileValidation makes left out), or null. */
    private static Intent next(Activity activity) {
        Intent next;
        // Each call removes intents from the shadow's queue, so a second call moves on to later
        // ones; the loop drops those with a null component and stops at the first real screen, or
        // at null when the queue is empty.
        do {
            next = shadowOf(activity).getNextStartedActivity();
        } while (next != null && next.getComponent() == null);
        return next;
    }

    private static String started(Activity activity) {
        Intent next = next(activity);
        return next == null ? null : next.getComponent().getClassName();
    }

    // J102
    @Test
    public void introLeadsToMobileValidation() {
        Intro intro = Robolectric.buildActivity(Intro.class).setup().get();
        assertEquals(MobileValidation.class.getName(), started(intro));
        // Intro finishes itself right after starting the mobile screen.
        assertTrue(intro.isFinishing());
    }

    // J100 (typed in Persian digits, sent in latin ones)
    @Test
    public void mobileGetsAnSmsCode() {
        Intent next = sendMobile("۰۹۱۲۱۲۳۴۵۶۷");
        assertEquals(CodeValidation.class.getName(), next.getComponent().getClassName());
        // The Persian digits typed into the field come through in the extra as Latin digits.
        assertEquals("09121234567", next.getStringExtra("mobile"));
        // The code the stub generated travels in the intent, so CodeValidation can compare a typed
        // code without another request.
        assertEquals(CardMobileRoutes.of(server).lastCode("09121234567"), next.getStringExtra("code"));
    }

    @Test
    public void emptyMobileAndOneTheServerRefusesShowTheirMessages() {
        MobileValidation screen = mobileScreen();
        // An empty field gives the mobile toast before any request is made.
        screen.findViewById(R.id.send).performClick();
        assertEquals(app.getString(R.string.st_alert_mobile), ShadowToast.getTextOfLatestToast());
        // The stub refuses "01234567890", so no screen starts and the connection-failed toast is
        // shown.
        assertNull(sendMobile("01234567890"));
        assertEquals(app.getString(R.string.st_alert_connectionfaild), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void storedMobileGoesStraightToTheMenu() {
        Mobile mobile = new Mobile();
        mobile.setId("1");
        mobile.setMobile("09121234567");
        // A stored mobile row with id 1 makes MobileValidation go straight to Menu and finish.
        new ISACODBAdapter(app).insertMobile(mobile);
        MobileValidation screen = mobileScreen();
        assertEquals(Menu.class.getName(), started(screen));
        assertTrue(screen.isFinishing());
    }

    // J101
    @Test
    public void codeResentAfterTheWaitThenClubCheckThenMenu() {
        CodeValidation screen = Robolectric.buildActivity(CodeValidation.class, sendMobile("09120000001")).setup().get();
        View resend = screen.findViewById(R.id.resendsms);
        // Resend stays disabled until 60 seconds have passed on the clock moved by advance.
        assertFalse(resend.isEnabled());
        advance(60_000);
        assertTrue(resend.isEnabled());
        String first = CardMobileRoutes.of(server).lastCode("09120000001");
        resend.performClick();
        settle(1500);
        String second = CardMobileRoutes.of(server).lastCode("09120000001");
        // Resend asks the stub for a new code; a different code shows that a fresh request was
        // made.
        assertNotEquals(first, second);

        ((EditText) screen.findViewById(R.id.phone)).setText(second);
        screen.findViewById(R.id.send).performClick();
        settle(1500);
        Intent menu = next(screen);
        assertEquals(Menu.class.getName(), menu.getComponent().getClassName());
        // For this mobile the stub's reply includes a club entry containing 5001, passed on as
        // clubString; 09121234567 in the next test gets no such extra.
        assertTrue(menu.getStringExtra("clubString").contains("5001"));
        assertEquals("09120000001", new ISACODBAdapter(app).getMobile("1"));
        assertTrue(screen.isFinishing());
        // CodeValidation also finishes the earlier mobile screen through the static mobileActivity
        // reference.
        assertTrue(MobileValidation.mobileActivity.isFinishing());
    }

    @Test
    public void wrongCodeIsRefusedAndNoClubMessageForOthers() {
        CodeValidation screen = Robolectric.buildActivity(CodeValidation.class, sendMobile("09121234567")).setup().get();
        EditText code = screen.findViewById(R.id.phone);
        code.setText("1");
        screen.findViewById(R.id.send).performClick();
        assertEquals(app.getString(R.string.st_alert_no_equal_code), ShadowToast.getTextOfLatestToast());
        assertNull(started(screen));
        // A wrong code stores no mobile row and sends nothing, which is why the toast is checked
        // without settle.
        assertEquals(0, new ISACODBAdapter(app).numberOfMobileRows());

        code.setText(CardMobileRoutes.of(server).lastCode("09121234567"));
        screen.findViewById(R.id.send).performClick();
        settle(1500);
        Intent menu = next(screen);
        assertEquals(Menu.class.getName(), menu.getComponent().getClassName());
        assertFalse(menu.hasExtra("clubString"));
    }

    // J103
    @Test
    public void menuShowsItsRowsTheClubMessageAndSetsTheTokenAlarm() {
        Intent intent = new Intent(app, Menu.class).putExtra("clubString", "عضو باشگاه هستید");
        Menu menu = Robolectric.buildActivity(Menu.class, intent).setup().get();
        ViewGroup rows = menu.findViewById(R.id.container);
        // Sixteen rows; index 3 is the appointment row, labelled with afterSalesMenuFa[3].
        assertEquals(16, rows.getChildCount());
        View appointment = rows.getChildAt(3);
        assertEquals(app.getResources().getStringArray(R.array.afterSalesMenuFa)[3],
                ((TextView) appointment.findViewById(R.id.textfa)).getText().toString());
        // A clubString extra is shown in an alert dialog.
        AlertDialog club = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("عضو باشگاه هستید", shadowOf(club).getMessage().toString());

        appointment.findViewById(R.id.listbutton).performClick();
        assertEquals(Appointment.class.getName(), started(menu));
        menu.findViewById(R.id.zaldatoBtn).performClick();
        assertEquals(zaldato.RegisterActivity.class.getName(), started(menu));
        // Menu schedules an alarm whose PendingIntent starts TokenService.
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        assertEquals(services.TokenService.class.getName(), shadowOf(shadowOf(alarms).getNextScheduledAlarm()
                .operation).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void storedCardForwardsToTheCardHome() {
        // A stored card makes Menu forward to MyList with the same clubString, then finish.
        new DBAdapter(app).insertContact("6037991234567890", "09121234567", "true@7777772@NAAB12345678@M1@x", "01", "0107", "12@b@345@11");
        Menu menu = Robolectric.buildActivity(Menu.class, new Intent(app, Menu.class).putExtra("clubString", "x")).setup().get();
        Intent next = next(menu);
        assertEquals(MyList.class.getName(), next.getComponent().getClassName());
        assertEquals("x", next.getStringExtra("clubString"));
        assertTrue(menu.isFinishing());
    }

    // J107
    @Test
    public void aboutUsFromTheMenu() {
        Menu menu = Robolectric.buildActivity(Menu.class).setup().get();
        ViewGroup rows = menu.findViewById(R.id.container);
        // Row 15, the last of the sixteen, opens About us.
        rows.getChildAt(15).findViewById(R.id.listbutton).performClick();
        Intent next = next(menu);
        assertEquals(Aboutus.class.getName(), next.getComponent().getClassName());
        Aboutus about = Robolectric.buildActivity(Aboutus.class, next).setup().get();
        assertEquals(app.getString(R.string.st_version, "1.3.4 GP"),
                ((TextView) about.findViewById(R.id.version)).getText().toString());
    }

    // J106
    @Test
    public void baseClassButtons() {
        Aboutus about = Robolectric.buildActivity(Aboutus.class).setup().get();
        about.findViewById(R.id.home).performClick();
        Intent home = next(about);
        assertEquals(Menu.class.getName(), home.getComponent().getClassName());
        // Home starts Menu with FLAG_ACTIVITY_CLEAR_TOP, so screens above an existing Menu are
        // closed.
        assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);

        View version = about.findViewById(R.id.version);
        InputMethodManager keyboard = (InputMethodManager) app.getSystemService(Context.INPUT_METHOD_SERVICE);
        keyboard.showSoftInput(version, 0);
        // onClick1 hides the soft keyboard that was just shown for this view.
        about.onClick1(version);
        assertFalse(shadowOf(keyboard).isSoftInputVisible());

        about.findViewById(R.id.back).performClick();
        assertTrue(about.isFinishing());

        // Five bare activities are put into the quick-service classes' static fields; cancelClick
        // on BaseClass2 must finish every one of them.
        Activity[] chain = new Activity[5];
        for (int i = 0; i < chain.length; i++) chain[i] = Robolectric.buildActivity(Activity.class).setup().get();
        QuickServiceReport.quickServicereportActivity = chain[0];
        QuickService.quickservice_2 = chain[1];
        QuickServicePreFinal.quickServicePreFinalActivity = chain[2];
        QuickServicePayment.quickServicePaymentActivity = chain[3];
        QuickServiceFinal.quickServiceFinalActivity = chain[4];
        BaseClass2 compat = Robolectric.buildActivity(BaseClass2.class).setup().get();
        compat.cancelClick(null);
        for (Activity screen : chain) assertTrue(screen.isFinishing());
    }
}
