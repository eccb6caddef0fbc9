/*
 * Robolectric tests of the card flow reached from the first vehicle in the user's car list: PIN
 * login, remembering the PIN, making a new PIN, the card home and its transaction history. Each
 * test signs in first, then cardLogin walks list, vehicle and card screen in turn, and cardHome
 * adds a correct PIN on top of that. PINs are read and written per chassis through Statics, so
 * every check uses CHASSIS, which must equal the chassis number the card home displays.
 */
package ir.landatix.isaco;

import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ir.landatix.isaco.activities.AddVehicleActivity;
import ir.landatix.isaco.activities.IKCOCardAuthenticationActivity;
import ir.landatix.isaco.activities.IKCOCardHomeActivity;
import ir.landatix.isaco.activities.IkcoCardHistoryActivity;
import ir.landatix.isaco.activities.VehicleListActivity;
import ir.landatix.isaco.models.Statics;

import static ir.landatix.isaco.VehicleSupport.clickDialog;
import static ir.landatix.isaco.VehicleSupport.dialogText;
import static ir.landatix.isaco.VehicleSupport.start;
import static ir.landatix.isaco.VehicleSupport.startNext;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class IkcoCardTest extends ServerTest {

    /**
     * Must equal the chassis shown on the card home; j50 asserts exactly that.
     */
    private static final String CHASSIS = "KK123456";

    @Before
    public void signIn() {
        // Runs before every test, so each test starts already signed in.
        VehicleSupport.signIn();
    }

    /** The card screen, opened from the IKCO-card row of my vehicle. */
    private IKCOCardAuthenticationActivity cardLogin() {
        // Row 0 of the user-car list opens that vehicle, whose card row opens the authentication
        // screen; each startNext takes the activity its predecessor just launched, so the clicks
        // must happen in this order.
        VehicleListActivity list = start(VehicleListActivity.class,
                VehicleListActivity.createIntent(RuntimeEnvironment.getApplication(), "", false, "UserCarsList"));
        ((ListView) list.findViewById(R.id.lv_list)).performItemClick(null, 0, 0);
        AddVehicleActivity vehicle = startNext(list, AddVehicleActivity.class);
        vehicle.findViewById(R.id.ll_ikco_card_container).performClick();
        return startNext(vehicle, IKCOCardAuthenticationActivity.class);
    }

    /**
     * Settles after pressing validate so callers can assert as soon as this returns, without a
     * wait of their own.
     */
    private static void enterPin(IKCOCardAuthenticationActivity login, String pin) {
        ((EditText) login.findViewById(R.id.et_pin_field)).setText(pin);
        login.findViewById(R.id.btn_validate).performClick();
        settle(800);
    }

    /**
     * "1234" is the PIN these tests treat as correct, as the first login test confirms.
     */
    private IKCOCardHomeActivity cardHome() {
        IKCOCardAuthenticationActivity login = cardLogin();
        enterPin(login, "1234");
        return startNext(login, IKCOCardHomeActivity.class);
    }

    @Test
    public void j48_logsIntoTheCardWithItsPinAndRemembersIt() {
        IKCOCardAuthenticationActivity login = cardLogin();
        // The login screen arrives prefilled with the dashed card number and expiry, so only the
        // PIN is typed.
        assertEquals("6037-9912-3456-7890", ((EditText) login.findViewById(R.id.et_pan_field)).getText().toString());
        assertEquals("1405/12", ((EditText) login.findViewById(R.id.et_exp_date_field)).getText().toString());
        enterPin(login, "1234");
        // A good PIN finishes the login screen, opens the card home and stores the PIN under this
        // chassis.
        assertTrue(login.isFinishing());
        startNext(login, IKCOCardHomeActivity.class);
        assertEquals("1234", Statics.getIkcoCardPin(login, CHASSIS));
    }

    @Test
    public void j48_aWrongPinIsRefusedAndAShortOneNotSent() {
        IKCOCardAuthenticationActivity login = cardLogin();
        // A two-digit PIN fails on the field with the short-field error and is not sent; "4321"
        // passes the length check but is refused in a dialog, the screen stays open and the stored
        // PIN stays empty.
        enterPin(login, "12");
        assertEquals(login.getString(R.string.short_field_error_fa), ((EditText) login.findViewById(R.id.et_pin_field)).getError());
        enterPin(login, "4321");
        assertEquals("رمز وارد شده صحیح نیست. لطفاً مجددا تلاش نمایید.", dialogText());
        assertFalse(login.isFinishing());
        assertEquals("", Statics.getIkcoCardPin(login, CHASSIS));
    }

    @Test
    public void j48_aStoredPinLogsInAtOnce() {
        // With a PIN already stored, opening the card screen logs in without pressing validate;
        // the settle gives that time before the finishing check.
        Statics.setIkcoCardPin(CHASSIS, "1234");
        IKCOCardAuthenticationActivity login = cardLogin();
        settle(600);
        assertTrue(login.isFinishing());
        startNext(login, IKCOCardHomeActivity.class);
    }

    @Test
    public void j49_makesANewPinForTheCard() throws Exception {
        IKCOCardHomeActivity home = cardHome();
        // The change-password row reopens the authentication screen in a mode with a different
        // button label, where entering the current PIN generates a new one.
        home.findViewById(R.id.ll_ikco_card_change_password_container).performClick();
        IKCOCardAuthenticationActivity change = startNext(home, IKCOCardAuthenticationActivity.class);
        assertEquals("تولید رمز جدید", ((TextView) change.findViewById(R.id.btn_validate)).getText().toString());
        enterPin(change, "1234");
        // The stored PIN is replaced by the generated one, which the dialog shows; it is then
        // checked against the stub server's ControlPassword using the card number as plain digits,
        // and must differ from "1234".
        String pin = Statics.getIkcoCardPin(change, CHASSIS);
        assertEquals("رمز جدید شما:\n" + pin, dialogText());
        JSONObject check = VehicleSupport.post(server.url() + "/iko/ControlPassword",
                new JSONObject().put("Pan", "6037991234567890").put("Pin", pin));
        assertTrue(check.getBoolean("Data"));
        assertFalse("1234".equals(pin));
        // Pressing OK on the new-PIN dialog closes the screen.
        clickDialog(R.id.ok_button);
        assertTrue(change.isFinishing());
    }

    @Test
    public void j50_theCardHomeShowsTheCardAndLogsOut() {
        IKCOCardHomeActivity home = cardHome();
        // The home shows the card number grouped with spaces, unlike the dashes on the login
        // screen.
        assertEquals("6037 9912 3456 7890", ((TextView) home.findViewById(R.id.tv_ikco_card_pan)).getText().toString());
        assertEquals("دنا پلاس", ((TextView) home.findViewById(R.id.tv_ikco_card_vehicle_name)).getText().toString());
        assertEquals(CHASSIS, ((TextView) home.findViewById(R.id.tv_ikco_card_chassis_number)).getText().toString());
        // Logout clears the stored PIN, finishes the home and opens a login screen that stays
        // open, since no PIN remains to log in with automatically.
        home.findViewById(R.id.ll_ikco_card_logout_container).performClick();
        assertEquals("", Statics.getIkcoCardPin(home, CHASSIS));
        assertTrue(home.isFinishing());
        IKCOCardAuthenticationActivity login = startNext(home, IKCOCardAuthenticationActivity.class);
        assertFalse(login.isFinishing());
    }

    @Test
    public void j51_showsTheCardTransactions() {
        IKCOCardHomeActivity home = cardHome();
        home.findViewById(R.id.ll_ikco_card_history_container).performClick();
        IkcoCardHistoryActivity history = startNext(home, IkcoCardHistoryActivity.class);
        ListView list = history.findViewById(R.id.lv_list);
        // The stub server holds two transactions; row 0's second line joins amount, acceptor and
        // terminal.
        assertEquals(2, list.getAdapter().getCount());
        TextView row = list.getAdapter().getView(0, null, list).findViewById(android.R.id.text2);
        assertEquals("مبلغ 1,500,000 ریال، پذیرنده 8801، پایانه 4411", row.getText().toString());
    }
}
