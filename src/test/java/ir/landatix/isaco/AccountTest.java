/*
 * Robolectric tests that drive the account screens against a stub server. They cover the histories
 * menu and its vehicle picker, the bill list and agent search, the score history, profile editing,
 * log-out, and the routes from the home screen. Every test starts after a sign-in that seeds a
 * member. Screens are launched with start, and each following screen is fetched as an intent with
 * next. Asynchronous server replies are waited for with settle, settleUntil and advance, so
 * assertions run only after the UI has received its data.
 */
package ir.landatix.isaco;

import android.app.DialogFragment;
import android.content.Context;
import android.content.Intent;
import android.database.DataSetObserver;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import ir.landatix.isaco.activities.ActivationActivity;
import ir.landatix.isaco.activities.AutoclickHistoryActivity;
import ir.landatix.isaco.activities.BillListActivity;
import ir.landatix.isaco.activities.HistoryItemsActivity;
import ir.landatix.isaco.activities.HomeActivity;
import ir.landatix.isaco.activities.MapActivity;
import ir.landatix.isaco.activities.MessageListActivity;
import ir.landatix.isaco.activities.PartInquiryActivity;
import ir.landatix.isaco.activities.PartListActivity;
import ir.landatix.isaco.activities.WageListActivity;
import ir.landatix.isaco.activities.PaymentHistoryActivity;
import ir.landatix.isaco.activities.PlaceListActivity;
import ir.landatix.isaco.activities.ProfileActivity;
import ir.landatix.isaco.activities.ScoreListActivity;
import ir.landatix.isaco.activities.TurnHistoryActivity;
import ir.landatix.isaco.activities.UrlActivity;
import ir.landatix.isaco.activities.VehicleListActivity;
import ir.landatix.isaco.activities.ZaldatoHistoryActivity;
import ir.landatix.isaco.models.DataManager;
import ir.landatix.isaco.models.Statics;
import stubserver.HomeRoutes;
import stubserver.StubServer;

import static ir.landatix.isaco.AfterSalesSupport.clickDialog;
import static ir.landatix.isaco.AfterSalesSupport.dialogText;
import static ir.landatix.isaco.AfterSalesSupport.next;
import static ir.landatix.isaco.AfterSalesSupport.settleUntil;
import static ir.landatix.isaco.AfterSalesSupport.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J72-J77: the histories menu, repair bills, score history, profile, log-out. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest extends ServerTest {

    /**
     * The chassis number the vehicle picker is expected to return for its first row.
     */
    private static final String VIN = "NAAM01CA9KK123456";

    /**
     * The signed-in member, used later to read the profile the server stored.
     */
    private StubServer.Member member;

    @Before
    public void signIn() {
        // Runs before each test, so every screen sees an activated, signed-in member.
        member = AfterSalesSupport.signIn(server);
    }

    private static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Builds a fresh row view from the adapter, with no convertView, and reads the TextView with
     * the given id.
     */
    private static String row(ListView list, int position, int line) {
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(line)).getText().toString();
    }

    // ------------------------------------------------------------------ histories and bills

    @Test
    public void j72_eachHistoryRowPicksAVehicleThenOpensItsHistory() {
        HistoryItemsActivity menu = start(HistoryItemsActivity.class, HistoryItemsActivity.newIntent(app()));
        menu.findViewById(R.id.ll_bills_container).performClick();
        // The bills row asks for a vehicle pick for result, with request code 4 and the scenario
        // extra.
        ShadowActivity.IntentForResult pick = shadowOf(menu).getNextStartedActivityForResult();
        assertEquals(4, pick.requestCode);
        assertEquals("GetBillReport", pick.intent.getStringExtra("scenario"));
        VehicleListActivity picker = start(VehicleListActivity.class, pick.intent);
        ((ListView) picker.findViewById(R.id.lv_list)).performItemClick(null, 0, 0);
        Intent picked = shadowOf(picker).getResultIntent();
        // Hands the picker's result back to the menu by hand, since Robolectric does not route
        // activity results between shadows.
        shadowOf(menu).receiveResult(pick.intent, shadowOf(picker).getResultCode(), picked);
        assertEquals(VIN, next(menu, BillListActivity.class).getStringExtra("chassisNumber"));

        // Each entry pairs a menu row's id with the history screen expected after a vehicle is
        // picked.
        Object[][] rows = {{R.id.ll_turn_history_container, TurnHistoryActivity.class},
                {R.id.ll_zaldato_history_container, ZaldatoHistoryActivity.class},
                {R.id.ll_ikco_card_history_container, PaymentHistoryActivity.class},
                {R.id.ll_autoclick_history_container, AutoclickHistoryActivity.class}};
        for (Object[] row : rows) {
            menu.findViewById((Integer) row[0]).performClick();
            pick = shadowOf(menu).getNextStartedActivityForResult();
            // Reuses the vehicle chosen in the first pick, with RESULT_OK, for every row.
            shadowOf(menu).receiveResult(pick.intent, android.app.Activity.RESULT_OK, picked);
            next(menu, (Class<?>) row[1]);
            // A plain start, recorded with request code -1, comes before the picker is started
            // again with the same request code.
            assertEquals(-1, shadowOf(menu).getNextStartedActivityForResult().requestCode);
            assertEquals(pick.requestCode, shadowOf(menu).getNextStartedActivityForResult().requestCode); // the picker again
        }
        // The score row opens its screen without a vehicle pick.
        menu.findViewById(R.id.ll_ikco_score_history_container).performClick();
        next(menu, ScoreListActivity.class);
    }

    @Test
    public void j73_billsOfTheVehicleOpenTheirPages() throws Exception {
        BillListActivity bills = start(BillListActivity.class, BillListActivity.createIntent(app(), VIN));
        ListView list = bills.findViewById(R.id.lv_list);
        assertEquals(1, list.getAdapter().getCount());
        // The bill title is shown in the first line of the single row.
        assertEquals("صورتحساب 101-0045", row(list, 0, android.R.id.text1));
        list.performItemClick(null, 0, 0);
        Intent page = next(bills, UrlActivity.class);
        assertEquals("صورتحساب 101-0045", page.getStringExtra(UrlActivity.EXTRA_TITLE));
        // Fetches the bill page's URL and checks that the HTML carries the bill total.
        String html = VehicleSupport.call(page.getStringExtra(UrlActivity.EXTRA_URL), null, null);
        assertTrue(html, html.contains("<p id=\"total\">900000</p>"));
    }

    @Test
    public void j73_aBillNotFoundByMobileIsSearchedAtAnAgent() {
        BillListActivity bills = start(BillListActivity.class, BillListActivity.createIntent(app(), VIN));
        AutoCompleteTextView agent = bills.findViewById(R.id.edt_agent);
        // The first click reveals the agent field and only shows it.
        bills.findViewById(R.id.btn_bill_not_found).performClick();
        assertTrue(agent.isShown());
        agent.setText("12");
        bills.findViewById(R.id.btn_bill_not_found).performClick();
        // A two-digit code is refused with the wrong-agent-code error.
        assertEquals(bills.getString(R.string.wrong_agent_code), agent.getError().toString());

        // A one-element array lets the anonymous observer record a thread, because captured locals
        // must be effectively final.
        Thread[] invalidatedOn = new Thread[1];
        agent.getAdapter().registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onInvalidated() {
                invalidatedOn[0] = Thread.currentThread();
            }
        });
        agent.setText("1010101"); // a well-formed code of no agent: no bills, no agent matched
        bills.findViewById(R.id.btn_bill_not_found).performClick();
        settle(600);
        // The suggestion adapter is invalidated on the test's main thread, not on a worker thread.
        assertEquals(Thread.currentThread(), invalidatedOn[0]);
        ListView list = bills.findViewById(R.id.lv_list);
        assertEquals(0, list.getAdapter().getCount());
        // No bills and no agent match leave the list empty and show the no-data layout.
        assertTrue(bills.findViewById(R.id.lyt_no_data).isShown());

        // The drop-down popup is not shown here, so the listener is given a ListView over the same
        // adapter.
        ListView dropDown = new ListView(bills); // the agent picked from the drop-down
        dropDown.setAdapter(agent.getAdapter());
        // Position 1 and id 1 pick the second suggestion. After that, the field holds that agent's
        // code and the list holds its bill.
        agent.getOnItemClickListener().onItemClick(dropDown, null, 1, 1);
        settle(600);
        assertEquals("102", agent.getText().toString());
        assertEquals("صورتحساب 102-0311", row(list, 0, android.R.id.text1));
    }

    @Test
    public void j74_theScoreHistoryIsListed() {
        ScoreListActivity scores = start(ScoreListActivity.class, ScoreListActivity.getStartIntent(app()));
        ListView list = scores.findViewById(R.id.lv_list);
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("ثبت نام در برنامه", row(list, 0, android.R.id.text1));
        // The second line joins the date and the signed score, with three spaces between them.
        assertEquals("1402/01/10   +100", row(list, 0, android.R.id.text2));
        assertEquals("1402/09/01   -20", row(list, 2, android.R.id.text2));
    }

    @Test
    public void j74_anUnknownUserIsToldSo() {
        // Requests then carry an id the stub server has no member for.
        Statics.setApplicationId(1); // not this member's code
        start(ScoreListActivity.class, ScoreListActivity.getStartIntent(app()));
        assertEquals("کاربر یافت نشد.", dialogText());
    }

    // ------------------------------------------------------------------ profile

    private ProfileActivity openProfile() {
        ProfileActivity profile = start(ProfileActivity.class, ProfileActivity.createIntent(app()));
        // A filled city spinner shows that the profile and its place lists have loaded.
        settleUntil(() -> ((Spinner) profile.findViewById(R.id.city_spinner)).getCount() > 0);
        return profile;
    }

    private static void select(Spinner spinner, int position) {
        spinner.setSelection(position);
        settleUntil(() -> spinner.getSelectedItemPosition() == position);
        // Extra time for loads that a selection triggers, such as a province reloading its cities.
        settle(600);
    }

    @Test
    public void j75_theProfileIsShownEditedAndStored() throws Exception {
        ProfileActivity profile = openProfile();
        assertEquals("علی", text(profile, R.id.first_name_field));
        assertEquals("محمدی", text(profile, R.id.last_name_field));

        ((EditText) profile.findViewById(R.id.last_name_field)).setText("محمدی‌نژاد");
        Spinner provinces = profile.findViewById(R.id.province_spinner);
        select(provinces, 3); // اصفهان (05)
        Spinner cities = profile.findViewById(R.id.city_spinner);
        // The city list changes asynchronously after the province selection, so the test waits for
        // the new entries before selecting one.
        settleUntil(() -> "کاشان".equals(String.valueOf(cities.getAdapter().getItem(2))));
        select(cities, 2);
        ((Spinner) profile.findViewById(R.id.sex_spinner)).setSelection(1);
        ((CheckBox) profile.findViewById(R.id.cb_is_deaf)).setChecked(true);
        profile.findViewById(R.id.tv_birthdate).performClick();
        settle(200);
        // button1 is the dialog's positive button, so the picker's preset date is accepted.
        DialogFragment picker = (DialogFragment) profile.getFragmentManager().findFragmentByTag("begin date picker");
        picker.getDialog().findViewById(android.R.id.button1).performClick();
        String birthDate = text(profile, R.id.tv_birthdate);
        // The date is shown as a 13xx year followed by a two-digit month and day.
        assertTrue(birthDate, birthDate.matches("13\\d\\d/\\d\\d/\\d\\d"));

        EditText email = profile.findViewById(R.id.email_address_field);
        email.setText("ali@mail");
        // A first store with an address the app rejects leaves an error on the field and saves
        // nothing.
        profile.findViewById(R.id.btn_store).performClick();
        assertEquals("آدرس ایمیل وارد شده صحیح نیست.", email.getError().toString());
        email.setText("ali@mail.example");
        profile.findViewById(R.id.btn_store).performClick();
        settle(800);
        assertEquals("پروفایل شما با موفقیت ذخیره شد.", dialogText());
        JSONObject stored = HomeRoutes.of(server).profile(member);
        assertEquals("محمدی‌نژاد", stored.getString("Fml"));
        assertEquals("05", stored.getString("Prov"));
        assertEquals("0503", stored.getString("Cit"));
        // Sex spinner position 1 is stored as 2.
        assertEquals(2, stored.getInt("Sex"));
        assertEquals("1", stored.getString("IsDeaf"));
        // The server keeps the birth date in the same text form as the screen.
        assertEquals(birthDate, stored.getString("BrtDte"));
        assertEquals("ali@mail.example", stored.getString("Email"));
        clickDialog(R.id.ok_button);
        assertTrue(profile.isFinishing());
        // After the dialog is confirmed, the screen finishes and DataManager holds the updated
        // last name.
        assertEquals("محمدی‌نژاد", DataManager.getProfile().getLastName());
    }

    @Test
    public void j75_nothingIsSentWhenNothingChanged() {
        ProfileActivity profile = openProfile();
        ((EditText) profile.findViewById(R.id.first_name_field)).setText("");
        profile.findViewById(R.id.btn_store).performClick();
        // An empty first name blocks storing and puts an error on the field.
        assertEquals("خالی است", ((EditText) profile.findViewById(R.id.first_name_field)).getError().toString());
        ((EditText) profile.findViewById(R.id.first_name_field)).setText("علی");
        ((EditText) profile.findViewById(R.id.email_address_field)).setText("ali@mail.example");
        // Storing the changed email first makes the server copy match the shown fields.
        profile.findViewById(R.id.btn_store).performClick();
        settle(800);
        clickDialog(R.id.ok_button);
        ProfileActivity again = openProfile();
        // With no edits, a freshly opened profile reports that nothing changed and stays open.
        again.findViewById(R.id.btn_store).performClick();
        settle(400);
        assertEquals("تغییری برای ثبت وجود ندارد.", dialogText());
        assertFalse(again.isFinishing());
    }

    @Test
    public void j76_logOutWipesTheDataAndReturnsToActivation() {
        ProfileActivity profile = openProfile();
        profile.findViewById(R.id.ll_logout_container).performClick();
        assertEquals("آیا به خروج از پروفایل خود اطمینان دارید؟", dialogText());
        clickDialog(R.id.ok_button);
        Intent activation = next(profile, ActivationActivity.class);
        // The activation screen is started with CLEAR_TASK, so no earlier screen is left under it.
        assertTrue((activation.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertTrue(profile.isFinishing());
        assertFalse(Statics.isAppActivated());
        // Log-out clears both the activated flag and the cached profile.
        assertNull(DataManager.getProfile());
    }

    @Test
    public void j77_myVehiclesAndMyPlacesOpenFromTheProfile() {
        ProfileActivity profile = openProfile();
        profile.findViewById(R.id.ll_my_vehicles_container).performClick();
        Intent vehicles = next(profile, VehicleListActivity.class);
        // Both lists open with pickerMode false, which means for management rather than for
        // picking.
        assertFalse(vehicles.getBooleanExtra("pickerMode", true));
        assertEquals("UserCarsList", vehicles.getStringExtra("scenario"));
        profile.findViewById(R.id.ll_my_places_container).performClick();
        assertFalse(next(profile, PlaceListActivity.class).getBooleanExtra("pickerMode", true));
    }

    // ------------------------------------------------------------------ from Home

    @Test
    public void homeTilesAndDrawerRowsOpenTheseScreens() {
        // setup() drives create, start and resume. The settle and advance calls then let the home
        // screen's loads and timer-driven steps run.
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class, HomeActivity.createIntent(app())).setup();
        HomeActivity home = controller.get();
        settle(300);
        advance(1000);
        settle(1500);
        ListView drawer = home.findViewById(R.id.drawer);
        // Each entry is a tile id or drawer position, the screen expected, and that screen's title
        // resource.
        Object[][] entries = {{R.id.rl_container_item_2, PartInquiryActivity.class, R.string.title_part_inquiry},
                {R.id.rl_container_item_8, PartListActivity.class, R.string.title_part_list},
                {R.id.tv_score_text, ScoreListActivity.class, R.string.title_score_list},
                {0, ProfileActivity.class, R.string.title_profile},
                {1, MessageListActivity.class, R.string.title_message_list},
                {3, HistoryItemsActivity.class, R.string.title_history_items}};
        for (Object[] entry : entries) {
            int id = (Integer) entry[0];
            // Resource ids are large, so values above 10 are tile views and small values are
            // drawer positions 0 to 3.
            if (id > 10)
                home.findViewById(id).performClick();
            else
                drawer.performItemClick(drawer.getAdapter().getView(id, null, drawer), id, id);
            @SuppressWarnings("unchecked")
            android.app.Activity shown = start((Class<? extends android.app.Activity>) entry[1], next(home, (Class<?>) entry[1]));
            // Each opened screen shows its own title string.
            assertEquals(shown.getString((Integer) entry[2]), shown.getTitle().toString());
        }
        drawer.performItemClick(drawer.getAdapter().getView(2, null, drawer), 2, 2); // wages: vehicle, agent
        ShadowActivity.IntentForResult vehicle = shadowOf(home).getNextStartedActivityForResult();
        VehicleListActivity picker = start(VehicleListActivity.class, vehicle.intent);
        ((ListView) picker.findViewById(R.id.lv_list)).performItemClick(null, 0, 0);
        assertEquals(picker.getString(R.string.vehicle_not_allowed), dialogText()); // the seeded car has no wage list
        // Skips the refusal by returning the first stored vehicle to home directly as the pick
        // result.
        Intent car = new Intent().putExtra("selectedVehicle", DataManager.getVehicles().get(0));
        shadowOf(home).receiveResult(vehicle.intent, android.app.Activity.RESULT_OK, car);
        ShadowActivity.IntentForResult map = shadowOf(home).getNextStartedActivityForResult();
        // After a vehicle is chosen, home asks the map screen to choose an agent.
        assertEquals(MapActivity.class.getName(), map.intent.getComponent().getClassName());
        ir.landatix.isaco.models.agent.Agent agent = new ir.landatix.isaco.models.agent.Agent();
        agent.setAgentId("101");
        agent.setAgentName("نمایندگی ۱۰۱");
        shadowOf(home).receiveResult(map.intent, android.app.Activity.RESULT_OK, new Intent().putExtra("agent", agent));
        WageListActivity wages = start(WageListActivity.class, next(home, WageListActivity.class));
        // The wage list for agent 101 and that vehicle has two rows.
        assertEquals(2, ((ListView) wages.findViewById(R.id.lv_list)).getAdapter().getCount());
        controller.pause().stop().destroy(); // cancels the banner timer
    }
}
