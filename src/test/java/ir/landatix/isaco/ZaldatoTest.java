/*
 * Robolectric tests that drive the app's road-side help screens against the stub gateway provided
 * by the ServerTest base class. Helpers build the state that earlier steps would leave.
 * registered() calls the SOAP register operation and writes the returned registerId into the
 * phone's registration table. requested() opens a request and saves its id in the zaldato_info
 * preferences, which later steps read back. poll() runs ZaldatoRequestService once, as its alarm
 * would, so a test moves a request through its states by counting polls. Each test then builds an
 * activity, clicks views by id and checks started intents, toasts, preferences, scheduled alarms
 * and what ZaldatoRoutes recorded at the server.
 */
package ir.landatix.isaco;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import aftersales.Zaldato;
import database.EMDADDBAdapter;
import stubserver.ZaldatoRoutes;
import webservice.WebService;
import zaldato.NotificationReceiver;
import zaldato.NumberPickerFragmentDialog;
import zaldato.RegisterActivity;
import zaldato.RegisterFragment1;
import zaldato.RegisterFragment2;
import zaldato.RegisterFragment3;
import zaldato.LoadingFragmentDialog;
import zaldato.RequestZaldatoFragment;
import zaldato.RequestZaldatoFragment3;
import zaldato.SavabeghActivity;
import zaldato.SoratHesabContent;
import zaldato.SoratHesabFragment;
import zaldato.TrackZaldatoFragment;
import zaldato.ZaldatoActivity;
import zaldato.ZaldatoRequestService;
import zaldato.WebService.WebServiceClient;
import zaldato.custommap.TouchableMapFragment;
import zaldato.spinnerwheel.AbstractWheel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The older generation's road-side help: menu, registration, request, tracking, follow-up, history, notification, wheels. */
@RunWith(RobolectricTestRunner.class)
public class ZaldatoTest extends ServerTest {

    /**
     * The last eight characters of this VIN, KV123456, are typed on their own in the wrong-VIN
     * test and still resolve to the same car name there.
     */
    private static final String VIN = "NAAB21CE0KV123456";
    private Application app;
    /**
     * Preferences file in which the request flow keeps requestId and the follow-up states
     * (vazeeiat, vazeatZaldato, emdadgarID, zaldatoID); it is opened again before each test.
     */
    private SharedPreferences info;

    /**
     * Runs before every test, granting network, location and phone-state permissions so the
     * screens and services under test can use them without a runtime request.
     */
    @Before
    public void grantPermissions() {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.READ_PHONE_STATE);
        info = app.getSharedPreferences("zaldato_info", Context.MODE_PRIVATE);
        // zaldatoActivity is static, so a menu built by an earlier test would still be held there;
        // clearing it starts each test without one.
        Zaldato.zaldatoActivity = null;
    }

    /** One gateway call as the app makes it: the reply's JSON. */
    private static JSONObject gateway(String op, JSONObject in) throws Exception {
        // The WebServiceClient is built with nulls only to read its NAMESPACE; the request JSON
        // travels as its text in the single arg0 property.
        SoapObject call = new SoapObject(new WebServiceClient(null, null).NAMESPACE, op);
        call.addProperty("arg0", in.toString());
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        envelope.setOutputSoapObject(call);
        // Posts to the same gateway URL the app uses, with a null SOAP action; the reply's
        // "return" property carries JSON text, and a reply without it ends the test with an
        // exception.
        new WebService.HttpTransportSE(WebServiceClient.EKI_WEBSERVICE_URL).call(null, envelope);
        return new JSONObject(((SoapObject) envelope.bodyIn).getProperty("return").toString());
    }

    /** A vehicle registered at the gateway and on the phone (as registration leaves it): its registerId. */
    private String registered() throws Exception {
        JSONObject reply = gateway("register", new JSONObject().put("shomareshasi", VIN).put("shomaremotor", "124K0012345")
                .put("mobile", "09121234567").put("firstname", "سارا").put("lastname", "کاظمی")
                .put("pelak", "ایران11 345ب12").put("VersionApp", "1.3.4 GP"));
        // Writing registerId under "registerid" is what marks the car as registered on the phone;
        // the menu test later sees zaldatoRegistered() turn false once the car is deleted.
        new EMDADDBAdapter(app).updateRegistrationData("registerid", reply.getString("registerId"));
        return reply.getString("registerId");
    }

    /** A request opened at the gateway and stored as the request screen stores it. */
    private String requested(String problems) throws Exception {
        // The position is fixed at X 35.7 and Y 51.4 with 45000 km, and problems is a
        // comma-separated id list such as "2,3"; the RegisterID comes from whatever registered()
        // stored.
        String id = gateway("requestZaldato", new JSONObject().put("X", "35.7").put("Y", "51.4").put("Address", "")
                .put("ExtAddress", "").put("RegisterID", new EMDADDBAdapter(app).getRegistrationData("registerid"))
                .put("Kilometer", "45000").put("Irad", problems)).getString("requestId");
        // commit() writes synchronously, so an activity built on the next line already finds the
        // requestId.
        info.edit().putString("requestId", id).commit();
        return id;
    }

    /** The follow-up service run once, as its alarm starts it. */
    private static void poll(Intent intent) {
        // Builds a fresh service for each run and sends one start command (no flags, start id 1),
        // so anything a test counts on across polls has to be kept outside the service instance.
        Robolectric.buildService(ZaldatoRequestService.class, intent).create().startCommand(0, 1);
        // The 1200 ms settle lets the gateway call that the run makes and its reply be handled
        // before the caller asserts.
        settle(1200);
    }

    /**
     * Sends a plain intent with no extras, unlike followUpStoresEachStateAndStopsAtTheEnd, which
     * polls with the intent saved in the scheduled alarm.
     */
    private void poll() {
        poll(new Intent(app, ZaldatoRequestService.class));
    }

    private static Intent next(Activity activity) {
        Intent next;
        do {
            // Started intents are popped oldest first, and implicit ones (no component, only an
            // action) are skipped. The result is the first intent with an explicit target, or null
            // once the queue is empty.
            next = shadowOf(activity).getNextStartedActivity();
        } while (next != null && next.getComponent() == null);
        return next;
    }

    private static String text(View parent, int id) {
        // Throws ClassCastException if the id is not a TextView, and NullPointerException if the
        // id is absent under parent.
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static void row(ViewGroup rows, int i) {
        // Each menu row carries its own listbutton, so clicking it is the user tapping row i.
        rows.getChildAt(i).findViewById(R.id.listbutton).performClick();
    }

    private static Fragment shown(FragmentActivity screen) {
        // The short settle gives a fragment swap queued by the last click a chance to commit
        // before mainContent is read.
        settle(100);
        return screen.getSupportFragmentManager().findFragmentById(R.id.mainContent);
    }

    private static GoogleMap map(Fragment fragment) {
        // getMapAsync hands the map over through a callback, so a one-element array carries it out
        // of the lambda; if the callback has not run after settle(50), null is returned and the
        // caller's next map call fails.
        GoogleMap[] map = new GoogleMap[1];
        ((TouchableMapFragment) fragment.getChildFragmentManager().findFragmentById(R.id.map)).getMapAsync(m -> map[0] = m);
        settle(50);
        return map[0];
    }

    private AlarmManager alarms() {
        return (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
    }

    // J142
    @Test
    public void menuOpensRequestAndHistoryAndDeletesTheCar() throws Exception {
        registered();
        // With a registered car and no request id stored, the menu has three rows: request,
        // history and delete car.
        Zaldato menu = Robolectric.buildActivity(Zaldato.class).setup().get();
        ViewGroup rows = menu.findViewById(R.id.container);
        assertEquals(3, rows.getChildCount());
        assertEquals("درخواست امداد", text(rows.getChildAt(0), R.id.textfa));
        row(rows, 0);
        // Row 0 starts ZaldatoActivity, the request screen.
        assertEquals(ZaldatoActivity.class.getName(), next(menu).getComponent().getClassName());
        row(rows, 1);
        // The history row asks the gateway for past requests before starting SavabeghActivity, so
        // the intent appears only after the reply.
        settle(1500);
        Intent history = next(menu);
        assertEquals(SavabeghActivity.class.getName(), history.getComponent().getClassName());
        // The reply travels as the jsonStr extra; its savabegh array is empty because this car has
        // made no request.
        assertEquals(0, new JSONObject(history.getStringExtra("jsonStr")).getJSONArray("savabegh").length());

        row(rows, 2);
        // Deleting asks for confirmation first; the positive button confirms, after which the
        // registration is gone and the menu finishes.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle(50);
        assertFalse(new EMDADDBAdapter(app).zaldatoRegistered());
        assertTrue(menu.isFinishing());
    }

    @Test
    public void openRequestIsFollowedUpAndKeepsTheCar() throws Exception {
        registered();
        // A stored requestId marks an open request, which changes row 0 into follow-up.
        requested("3");
        Zaldato menu = Robolectric.buildActivity(Zaldato.class).setup().get();
        ViewGroup rows = menu.findViewById(R.id.container);
        assertEquals("Follow Up Request", text(rows.getChildAt(0), R.id.texten));
        row(rows, 2);
        // Confirming the delete here is refused: a toast explains the unfinished request, and the
        // car stays registered.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle(50);
        assertEquals(app.getString(R.string.st_zaldato_unfinished_rokhdad_delete_car_alert), ShadowToast.getTextOfLatestToast());
        assertTrue(new EMDADDBAdapter(app).zaldatoRegistered());
    }

    private static View page(RegisterActivity screen, Class<? extends Fragment> type) {
        settle(100);
        // Every pager page sits in the activity's fragment manager, so the first fragment of the
        // wanted type is taken; the AssertionError names the page type that was not found.
        for (Fragment f : screen.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) return f.getView();
        }
        throw new AssertionError("no page " + type.getSimpleName());
    }

    private static void typeVin(View vehicle, String vin) {
        ((EditText) vehicle.findViewById(R.id.ShomareShasi)).setText(vin);
        settle(600); // the check waits for half a second of real time without typing
        // The clock is then moved a further second and the test settles long enough for the VIN
        // lookup reply, which fills NameKhodro or shows a toast.
        advance(1000);
        settle(1500);
    }

    // J143
    @Test
    public void registrationTakesNameVinAndPlateThenRegisters() throws Exception {
        TelephonyManager phone = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        // Device id and SIM serial are set here so the registration can send them; they must reach
        // the server as DeviceID and DeviceSimID.
        shadowOf(phone).setDeviceId("356938035643809");
        shadowOf(phone).setSimSerialNumber("8998011234567890123");
        RegisterActivity screen = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        View person = page(screen, RegisterFragment1.class);
        ((EditText) person.findViewById(R.id.RegisterName)).setText("سارا");
        ((EditText) person.findViewById(R.id.RegisterFamily)).setText("کاظمی");
        ((EditText) person.findViewById(R.id.RegisterPhone)).setText("09121234567");
        // Next is pressed while the phone field holds focus, as it would right after typing.
        shadowOf(screen).setCurrentFocus(person.findViewById(R.id.RegisterPhone));
        person.findViewById(R.id.Next).performClick();
        // mPager index 1 is the vehicle page, 2 the confirmation page.
        assertEquals(1, screen.mPager.getCurrentItem());

        View vehicle = page(screen, RegisterFragment2.class);
        typeVin(vehicle, VIN);
        assertEquals("پژو ۲۰۶ تیپ ۲", text(vehicle, R.id.NameKhodro));
        ((EditText) vehicle.findViewById(R.id.plakNo1)).setText("12");
        ((Spinner) vehicle.findViewById(R.id.plakSpinner)).setSelection(1);
        ((EditText) vehicle.findViewById(R.id.plakNo3)).setText("345");
        ((EditText) vehicle.findViewById(R.id.plakNo4)).setText("11");
        settle(100);
        vehicle.findViewById(R.id.Next).performClick();
        assertEquals(2, screen.mPager.getCurrentItem());

        // Confirming on the third page sends the registration and, once the reply arrives, opens
        // the request screen.
        page(screen, RegisterFragment3.class).findViewById(R.id.confirm).performClick();
        settle(1500);
        assertEquals(ZaldatoActivity.class.getName(), next(screen).getComponent().getClassName());
        String registerId = new EMDADDBAdapter(app).getRegistrationData("registerid");
        // ZaldatoRoutes keeps each registration body it received, keyed by the registerId it
        // handed out.
        JSONObject sent = ZaldatoRoutes.of(server).registration(registerId);
        assertEquals("124K0012345", sent.getString("shomaremotor"));
        assertEquals("ایران11 345ب12", sent.getString("pelak"));
        assertEquals("356938035643809", sent.getString("DeviceID"));
        assertEquals("8998011234567890123", sent.getString("DeviceSimID"));
        // The service level from the registration reply is stored on the phone under "khedmat".
        assertEquals("طلایی", new EMDADDBAdapter(app).getRegistrationData("khedmat"));
    }

    @Test
    public void wrongVinIsRefusedAndRefusedDeviceIdsFallBack() throws Exception {
        // With READ_PHONE_STATE refused at the telephony shadow, the ids cannot be read, and the
        // registration must send "NoPhone" and "NO-SIM" instead.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setReadPhoneStatePermission(false);
        EMDADDBAdapter stored = new EMDADDBAdapter(app);
        // Filling the first page's data straight into the table lets the test jump to the vehicle
        // page without typing it.
        stored.updateRegistrationData("firstname", "سارا");
        stored.updateRegistrationData("lastname", "کاظمی");
        stored.updateRegistrationData("mobile", "09121234567");
        RegisterActivity screen = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        screen.mPager.setCurrentItem(1);
        View vehicle = page(screen, RegisterFragment2.class);
        // A VIN the gateway does not know gives an error toast and leaves the car name empty.
        typeVin(vehicle, "NAAB21CE0KV999999");
        assertEquals("شماره شاسی در سامانه یافت نشد.", ShadowToast.getTextOfLatestToast());
        assertEquals("", text(vehicle, R.id.NameKhodro));

        typeVin(vehicle, "KV123456");
        assertEquals("پژو ۲۰۶ تیپ ۲", text(vehicle, R.id.NameKhodro));
        // The plate is stored directly instead of typed, and the pager is moved to the
        // confirmation page by hand.
        stored.updateRegistrationData("pelak", "ایران11 345ب12");
        screen.mPager.setCurrentItem(2);
        page(screen, RegisterFragment3.class).findViewById(R.id.confirm).performClick();
        settle(1500);
        JSONObject sent = ZaldatoRoutes.of(server).registration(stored.getRegistrationData("registerid"));
        assertEquals("NoPhone", sent.getString("DeviceID"));
        assertEquals("NO-SIM", sent.getString("DeviceSimID"));
    }

    private static Location fix(double lat, double lon) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lon);
        // Accuracy of 5 m and current wall-clock and elapsed times make the reading look fresh and
        // precise to any code that checks age or accuracy.
        location.setAccuracy(5);
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(android.os.SystemClock.elapsedRealtimeNanos());
        return location;
    }

    // J144
    @Test
    public void requestTakesThePlaceProblemsAndKilometer() throws Exception {
        registered();
        ZaldatoActivity screen = Robolectric.buildActivity(ZaldatoActivity.class).setup().get();
        Fragment place = shown(screen);
        assertTrue(place instanceof RequestZaldatoFragment);
        // The map is taken before the location arrives, so the camera move below is caused by the
        // simulated position.
        GoogleMap map = map(place);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix(35.7, 51.4));
        settle(1500);
        assertEquals(35.7, map.getCameraPosition().target.latitude, 1e-9);
        // After the location arrives the map holds two markers, and the label reports two rescue
        // vehicles.
        assertEquals(2, map.getMarkers().size());
        assertEquals("2 خودروی امدادی", text(place.getView(), R.id.textView2));
        ((EditText) place.getView().findViewById(R.id.extAddressTextView)).setText("روبروی پارک");
        // setMarker accepts the chosen place and moves on to the problems page.
        place.getView().findViewById(R.id.setMarker).performClick();

        Fragment problems = shown(screen);
        assertTrue(problems instanceof RequestZaldatoFragment3);
        ListView list = problems.getView().findViewById(R.id.iradListView);
        // Rows 1 and 2 go out as Irad "2,3", so list row i stands for problem id i+1.
        list.getChildAt(1).performClick();
        list.getChildAt(2).performClick();
        ((EditText) problems.getView().findViewById(R.id.kilometerEditText)).setText("45000");
        problems.getView().findViewById(R.id.confirm).performClick();
        settle(1500);
        String id = info.getString("requestId", null);
        JSONObject sent = ZaldatoRoutes.of(server).request(id);
        assertEquals("2,3", sent.getString("Irad"));
        assertEquals("45000", sent.getString("Kilometer"));
        // X carries the latitude, 35.7, as in requested().
        assertEquals("35.7", sent.getString("X"));
        assertEquals("روبروی پارک", sent.getString("ExtAddress"));
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms()).getNextScheduledAlarm();
        // The alarm set after a request is sent repeats every 30 s, while the one set when the
        // screen opens on an existing request repeats every 20 s.
        assertEquals(30_000, alarm.interval);
        assertTrue(shown(screen) instanceof TrackZaldatoFragment);
    }

    @Test
    public void gpsPromptStillOpensTheSettingsAfterTheScreenIsRecreated() {
        // With GPS off, the request screen shows its enable-location prompt as a
        // LoadingFragmentDialog holding an AlertDialog.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        ActivityController<ZaldatoActivity> controller = Robolectric.buildActivity(ZaldatoActivity.class).setup();
        settle(100);
        // After recreation the prompt is the dialog fragment restored by the fragment manager, and
        // its positive button must still open the location settings.
        controller.recreate();
        settle(100);
        int prompts = 0;
        for (Fragment fragment : controller.get().getSupportFragmentManager().getFragments()) {
            if (fragment instanceof LoadingFragmentDialog) {
                prompts++;
                ((AlertDialog) ((LoadingFragmentDialog) fragment).getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
                settle(50);
                assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(controller.get()).getNextStartedActivity().getAction());
            }
        }
        // Guards against the loop passing with no prompt found at all.
        assertTrue(prompts > 0);
    }

    @Test
    public void requestNeedsKilometerAndOneOpenRequestAtATime() throws Exception {
        registered();
        requested("1");
        // The request stays open at the gateway but the phone forgets its id, so the screen lets a
        // second request be composed.
        info.edit().remove("requestId").commit();
        ZaldatoActivity screen = Robolectric.buildActivity(ZaldatoActivity.class).setup().get();
        shown(screen).getView().findViewById(R.id.setMarker).performClick();
        View problems = shown(screen).getView();
        problems.findViewById(R.id.confirm).performClick();
        // Confirming without a kilometer value is stopped with a toast before anything else
        // happens.
        assertEquals("کیلومتر را وارد نمایید.", ShadowToast.getTextOfLatestToast());
        ((EditText) problems.findViewById(R.id.kilometerEditText)).setText("1000");
        problems.findViewById(R.id.confirm).performClick();
        settle(1500);
        // With a kilometer value the gateway refuses a second open request; the error is toasted
        // and no requestId is stored.
        assertEquals(app.getString(R.string.st_zaldato_unfinished_rokhdad_error), ShadowToast.getTextOfLatestToast());
        assertNull(info.getString("requestId", null));
    }

    // J145
    @Test
    public void trackingShowsTheStateAndTheRescuerThenCloses() throws Exception {
        registered();
        requested("2");
        // Each poll moves the request one state along (0, 1, 2, 4 in order), so three polls leave
        // it at state 2 with rescuer 301 assigned.
        poll();
        poll();
        poll();
        ZaldatoActivity screen = Robolectric.buildActivity(ZaldatoActivity.class).setup().get();
        Fragment track = shown(screen);
        settle(1500);
        assertTrue(text(track.getView(), R.id.peygiriText).contains("امدادگر با کد 301"));
        // peygiriBack is hidden while a rescuer is assigned.
        assertEquals(View.GONE, track.getView().findViewById(R.id.peygiriBack).getVisibility());
        GoogleMap map = map(track);
        // The first marker is the rescuer: its title and snippet carry name and phone, its info
        // window is open, and the camera is centred on it.
        Marker rescuer = map.getMarkers().get(0);
        assertTrue(rescuer.getTitle().contains("رضا احمدی"));
        assertTrue(rescuer.getSnippet().contains("09121110001"));
        assertTrue(rescuer.isVisible() && rescuer.isInfoWindowShown());
        assertEquals(rescuer.getPosition().latitude, map.getCameraPosition().target.latitude, 1e-9);
        // The expected latitude is the mean of 35.704 and the request's 35.7, that is 35.702.
        assertEquals((35.704 + 35.7) / 2, rescuer.getPosition().latitude, 1e-9);

        // The fourth poll reaches the final state; after the clock moves 30 s the open screen
        // shows the end toast, clears requestId and finishes.
        poll();
        advance(30_000);
        assertEquals("امداد شما پایان یافته است", ShadowToast.getTextOfLatestToast());
        assertNull(info.getString("requestId", null));
        assertTrue(screen.isFinishing());
    }

    // J146
    @Test
    public void followUpStoresEachStateAndStopsAtTheEnd() throws Exception {
        registered();
        String id = requested("2");
        // Opening the request screen with a requestId stored schedules the follow-up alarm without
        // any poll.
        Robolectric.buildActivity(ZaldatoActivity.class).setup();
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms()).peekNextScheduledAlarm();
        assertEquals(20_000, alarm.interval);
        // The intent saved in the alarm's PendingIntent is what the service would receive, so the
        // polls below use exactly that intent.
        Intent started = shadowOf(alarm.operation).getSavedIntent();
        String[] states = {"0", "1", "2", "4"};
        for (String state : states) {
            poll(started);
            // vazeeiat holds the state of the latest poll; the loop checks 0, 1, 2 and 4 in turn.
            assertEquals(state, info.getString("vazeeiat", null));
        }
        assertEquals("2", info.getString("vazeatZaldato", null));
        assertEquals("301", info.getString("emdadgarID", null));
        // The invoice number is 90000 plus the request id, e.g. request 7 gives "90007".
        assertEquals(String.valueOf(90000 + Integer.parseInt(id)), info.getString("zaldatoID", null));
        assertNull(shadowOf(alarms()).peekNextScheduledAlarm()); // the follow-up alarm is cancelled
    }

    @Test
    public void requestTheGatewayDoesNotKnowEndsTheFollowUp() throws Exception {
        registered();
        // Request id "1" was never opened at the gateway in this test, so the first poll stores
        // state "3" and leaves no alarm.
        info.edit().putString("requestId", "1").commit();
        Robolectric.buildActivity(ZaldatoActivity.class).setup();
        poll();
        assertEquals("3", info.getString("vazeeiat", null));
        assertNull(shadowOf(alarms()).getNextScheduledAlarm());
    }

    // J147
    @Test
    public void historyOpensTheInvoiceAndItsParts() throws Exception {
        registered();
        String id = requested("2,3");
        // Four polls take the request to its final state, so it becomes a finished entry in the
        // history.
        for (int i = 0; i < 4; i++) poll();
        // Clearing the preferences removes the open request, so the menu's second row is history
        // again.
        info.edit().clear().commit();
        Zaldato menu = Robolectric.buildActivity(Zaldato.class).setup().get();
        row(menu.findViewById(R.id.container), 1);
        settle(1500);
        // The history screen is built from the intent the menu started, carrying the gateway's
        // jsonStr.
        SavabeghActivity history = Robolectric.buildActivity(SavabeghActivity.class, next(menu)).setup().get();
        ListView rows = shown(history).getView().findViewById(R.id.zaldato_log_list);
        String invoice = String.valueOf(90000 + Integer.parseInt(id));
        // The list shows the invoice number in Persian digits, while the bill page shows it in
        // Latin digits.
        assertEquals("شماره فاکتور: " + persian(invoice), text(rows.getChildAt(0), R.id.item1));
        rows.performItemClick(rows.getChildAt(0), 0, 0);
        settle(1500);

        Fragment bill = shown(history);
        assertTrue(bill instanceof SoratHesabFragment);
        assertEquals("شماره فاکتور:" + invoice, text(bill.getView(), R.id.shomareDastorKar));
        // The three amounts come formatted with thousands separators.
        assertEquals("3,200,000", text(bill.getView(), R.id.gheteInfo));
        assertEquals("550,000", text(bill.getView(), R.id.ojratInfo));
        assertEquals("300,000", text(bill.getView(), R.id.ayabzahabInfo));
        bill.getView().findViewById(R.id.gheteLayout).performClick();
        View part = ((ListView) shown(history).getView().findViewById(R.id.list)).getChildAt(0);
        assertEquals("باتری ۶۰ آمپر", text(part, R.id.info2));
        // Back leaves the parts list and returns to the bill page, where the costs row is opened
        // next.
        history.onBackPressed();
        shown(history).getView().findViewById(R.id.hazinehaLayout).performClick();
        View costs = ((ListView) shown(history).getView().findViewById(R.id.list)).getChildAt(0);
        assertTrue(text(costs, R.id.info1).contains("4,415,000"));
        assertTrue(text(costs, R.id.info3).contains("3,200,000"));
        assertEquals(View.VISIBLE, costs.findViewById(R.id.info6).getVisibility());
        assertTrue(shown(history) instanceof SoratHesabContent);
    }

    private static String persian(String digits) {
        StringBuilder out = new StringBuilder();
        // Each ASCII digit is shifted to the Persian digit at the same offset from '۰', e.g.
        // "90007" becomes "۹۰۰۰۷". The input must be digits only.
        for (char c : digits.toCharArray()) out.append((char) ('۰' + c - '0'));
        return out.toString();
    }

    // J148
    @Test
    public void notificationScreenShowsItsTextAndClearsTheNotification() {
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // A notification is posted first so the test can see the screen remove it: the manager
        // must hold none afterwards.
        notifications.notify(1, new Notification.Builder(app, "zaldato").setContentTitle("وضعیت امداد").build());
        // The screen shows value and completeDetail in their own views, with the type "Peygiri".
        Intent intent = new Intent(app, NotificationReceiver.class).putExtra("type", "Peygiri")
                .putExtra("value", "امدادگر اعزام شد").putExtra("completeDetail", "امدادگر با کد 301 اعزام شده است.");
        NotificationReceiver screen = Robolectric.buildActivity(NotificationReceiver.class, intent).setup().get();
        assertEquals("وضعیت امداد", text(screen.getWindow().getDecorView(), R.id.notificationTitle));
        assertEquals("امدادگر اعزام شد", text(screen.getWindow().getDecorView(), R.id.notificationDetail));
        assertEquals("امدادگر با کد 301 اعزام شده است.", text(screen.getWindow().getDecorView(), R.id.notificationComplete));
        assertEquals(0, shadowOf(notifications).size());
        screen.onBackPressed();
        // Back from the notification screen starts Intro.
        assertEquals(Intro.class.getName(), next(screen).getComponent().getClassName());
    }

    private static void turn(AbstractWheel wheel, int items) {
        // Drags by whole rows: down at three row heights, move up by items × height, then release.
        // For example, a height of 40 and items 2 drag from y 120 to y 40; negative items drag
        // downward.
        int height = wheel.getChildAt(0).getHeight();
        long now = android.os.SystemClock.uptimeMillis();
        wheel.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 3 * height, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 10, 3 * height - items * height, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 10, 3 * height - items * height, 0));
    }

    private static NumberPickerFragmentDialog picker(FragmentActivity host, int type, TextView field) {
        NumberPickerFragmentDialog picker = new NumberPickerFragmentDialog();
        // Type and range 0 to 9 are set on the fields before show(); the picked value is written
        // into textView.
        picker.type = type;
        picker.min = 0;
        picker.max = 9;
        picker.textView = field;
        picker.show(host.getSupportFragmentManager(), "NumberPickerDialog");
        settle(100);
        return picker;
    }

    // J149
    @Test
    public void wheelsPickANumberAndALetter() {
        // RegisterActivity serves only as a host for the dialog.
        RegisterActivity host = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        TextView field = new TextView(host);
        NumberPickerFragmentDialog picker = picker(host, 1, field);
        View view = picker.getView();
        // The three turns of type 1 must join into "349" in the field, and the select button
        // closes the dialog.
        turn(view.findViewById(R.id.number_picker1), 2);
        turn(view.findViewById(R.id.number_picker2), 4);
        turn(view.findViewById(R.id.number_picker3), -1);
        view.findViewById(R.id.select).performClick();
        assertEquals("349", field.getText().toString());
        assertFalse(picker.getDialog().isShowing());

        picker = picker(host, 2, field);
        // Type 2 hides the first wheel, and one step on the third wheel picks the letter "ب".
        assertEquals(View.GONE, picker.getView().findViewById(R.id.number_picker1).getVisibility());
        turn(picker.getView().findViewById(R.id.number_picker3), 1);
        picker.getView().findViewById(R.id.select).performClick();
        assertEquals("ب", field.getText().toString());
    }
}
