/*
 * Drives the older card screens through Robolectric against the stub server, on top of the phone,
 * mobile and IMEI that OldCardBase prepares before each test. Most tests start from cardHome,
 * which stores the card so that Menu starts MyList by itself. They then tap rows of the card
 * home's container list and follow each started intent into the next screen. Server work is waited
 * for with settle. Results are read back from the screens, from the calls the stub server recorded
 * (AftersalesRoutes) and from the DBAdapter card table. Registration tests enter through Menu row
 * 1 and the Ikcocard form instead.
 */
package ir.landatix.isaco;

import android.Manifest;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import aftersales.AppointmentReport;
import aftersales.Barcode;
import aftersales.Controlparts;
import aftersales.History;
import aftersales.Ikcocard;
import aftersales.Menu;
import aftersales.MyList;
import aftersales.PriceList;
import aftersales.Appointment;
import database.City;
import database.DBAdapter;
import database.ISACODBAdapter;
import stubserver.AftersalesRoutes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The older generation's card: registration, the card home, PIN change, delete, history, devices. */
@RunWith(RobolectricTestRunner.class)
public class OldCardTest extends OldCardBase {

    /**
     * The card must be in the database before Menu is built: with a stored card, Menu starts
     * MyList on its own, with no row tapped, and that intent is replayed here to build the card
     * home.
     */
    private MyList cardHome() {
        storeCard();
        Menu menu = Robolectric.buildActivity(Menu.class).setup().get();
        return Robolectric.buildActivity(MyList.class, next(menu)).setup().get();
    }

    /**
     * Reads a TextView anywhere under root; the card home tests pass the window's decor view so
     * that header fields outside the content container are found too.
     */
    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    // J130-J135 from the card home
    @Test
    public void cardHomeRowsOpenTheInformationScreens() {
        // Taps each of the 18 rows and collects the class names they start; a row that starts
        // nothing adds null, which the HashSet accepts without affecting the checks below.
        MyList home = cardHome();
        java.util.Set<String> opened = new java.util.HashSet<>();
        for (int i = 0; i < 18; i++) {
            row(home, i).performClick();
            opened.add(started(home));
        }
        // Only membership is checked, so the test does not pin which row opens which of these
        // eight screens.
        for (Class<?> screen : new Class<?>[]{information.IkcoList.class, information.IkcoMap.class,
                information.IsacoList.class, information.IsacoMap.class, information.GasMap.class,
                sales.Products.class, aftersales.Knowledge.class, services.MessagesActivity.class})
            assertTrue(screen.getName(), opened.contains(screen.getName()));
    }

    // J108
    @Test
    public void cardHomeShowsTheCardAndItsRows() {
        MyList home = cardHome();
        // The header fields are all filled from the CODE string stored by storeCard: car name,
        // VIN, the two dates joined with a dash, and the km value 40000.
        assertEquals(app.getString(R.string.st_ikocard), text(home.getWindow().getDecorView(), R.id.cardtype));
        assertEquals("پژو ۲۰۶ تیپ ۵", text(home.getWindow().getDecorView(), R.id.cartype));
        assertEquals(VIN, text(home.getWindow().getDecorView(), R.id.vin));
        assertEquals("1398/01/15-1400/01/15", text(home.getWindow().getDecorView(), R.id.date));
        assertEquals("40000", text(home.getWindow().getDecorView(), R.id.km));
        assertEquals(18, ((ViewGroup) home.findViewById(R.id.container)).getChildCount());
        // Index i is the row position; null entries skip rows 0, 1 and 5, whose target this test
        // does not check.
        Class<?>[] opens = {null, null, AppointmentReport.class, Controlparts.class, PriceList.class, null, History.class};
        for (int i = 0; i < opens.length; i++) {
            if (opens[i] == null) continue;
            row(home, i).performClick();
            assertEquals(opens[i].getName(), started(home));
        }
    }

    @Test
    public void goldCardShowsItsLabelAndNoKm() {
        // The gold record puts the label طلایی before the car name and ends at the second date,
        // with no km value after it.
        new DBAdapter(app).insertContact("6280999988887777", MOBILE,
                "true@7777771@NAAM11CA5HK765432@147H0765432@طلایی@سمند@1399/06/01@1401/06/01", "01", "0107", "12@ب@345@11");
        // Built without an intent, the card home still shows the card, since it reads the stored
        // record from the database.
        MyList home = Robolectric.buildActivity(MyList.class).setup().get();
        assertEquals(app.getString(R.string.st_card) + " طلایی", text(home.getWindow().getDecorView(), R.id.cardtype));
        assertEquals("سمند", text(home.getWindow().getDecorView(), R.id.cartype));
        assertEquals(View.GONE, home.findViewById(R.id.km).getVisibility());
    }

    @Test
    public void menuRowsOpenTheCardAppointmentPartAndPriceScreens() {
        // With no card stored, Menu stays on its own list, so its rows can be tapped; null entries
        // mark rows left unchecked.
        Menu menu = Robolectric.buildActivity(Menu.class).setup().get();
        Class<?>[] opens = {null, Ikcocard.class, null, Appointment.class, Controlparts.class, PriceList.class};
        for (int i = 0; i < opens.length; i++) {
            if (opens[i] == null) continue;
            row(menu, i).performClick();
            assertEquals(opens[i].getName(), started(menu));
        }
    }

    // J109
    @Test
    public void changeThePinShowsTheNewOne() {
        MyList home = cardHome();
        // Row 7 asks for confirmation first; once it is accepted, settle(1500) gives the server
        // call time to answer before the new PIN is read back from the stub server.
        row(home, 7).performClick();
        accept(dialog());
        settle(1500);
        String pin = AftersalesRoutes.of(server).pin(PAN);
        // The stub's new PIN must differ from 1234, so the message check below cannot pass on an
        // unchanged PIN.
        assertNotEquals("1234", pin);
        assertEquals(app.getString(R.string.st_alert_yournewpass) + pin, message(dialog()));
    }

    // J110
    @Test
    public void deleteTheCardGoesBackToTheMenu() {
        MyList home = cardHome();
        // Row 17 is the last of the 18 rows; after confirmation the card record is removed, Menu
        // is started and the card home finishes, leaving zero rows in the card table.
        row(home, 17).performClick();
        accept(dialog());
        assertEquals(Menu.class.getName(), started(home));
        assertTrue(home.isFinishing());
        assertEquals(0, new DBAdapter(app).numberOfRows());
    }

    /** Ikcocard as Menu's row 1 starts it, with the READ_PHONE_STATE grant. */
    private Ikcocard cardForm() {
        // Sending the form needs READ_PHONE_STATE, presumably to read the IMEI;
        // sendingNeedsThePhonePermission shows the toast shown without it.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        Menu menu = Robolectric.buildActivity(Menu.class).setup().get();
        row(menu, 1).performClick();
        Ikcocard form = Robolectric.buildActivity(Ikcocard.class, next(menu)).setup().get();
        // Lets the form finish loading its provinces, cities and stored mobile before the test
        // reads or types into it.
        settle(1000);
        return form;
    }

    /**
     * Only card groups 2 to 4, the PIN and three plate fields are typed; the first card group and
     * the plate letter keep the form's own values, and the registration test expects the stored
     * plaque to carry الف as that letter.
     */
    private static void type(Ikcocard form, String pin) {
        ((EditText) form.findViewById(R.id.cardNo2)).setText("1234");
        ((EditText) form.findViewById(R.id.cardNo3)).setText("1234");
        ((EditText) form.findViewById(R.id.cardNo4)).setText("1234");
        ((EditText) form.findViewById(R.id.cardPass)).setText(pin);
        ((EditText) form.findViewById(R.id.plakNo1)).setText("12");
        ((EditText) form.findViewById(R.id.plakNo3)).setText("345");
        ((EditText) form.findViewById(R.id.plakNo4)).setText("11");
        form.findViewById(R.id.send).performClick();
        // Two seconds covers both server round trips, validating the card and binding the device,
        // before the caller checks the result.
        settle(2000);
    }

    // J111
    @Test
    public void registerTheCardBindsThePhoneAndOpensTheCardHome() {
        // The mobile field is filled from the Mobile row inserted in phone(), and the second
        // spinner preselects Tehran to match the 01 province code.
        Ikcocard form = cardForm();
        assertEquals(MOBILE, ((EditText) form.findViewById(R.id.mobile)).getText().toString());
        assertEquals("تهران", ((Spinner) form.findViewById(R.id.spinner2)).getSelectedItem().toString());
        type(form, "1234");
        // On success, the form and Menu (through its static fa reference) both finish, leaving
        // MyList as the only screen.
        assertEquals(MyList.class.getName(), started(form));
        assertTrue(form.isFinishing());
        assertTrue(Menu.fa.isFinishing());
        // The stub records the binding call's arguments per card number: arg1 is the stored mobile
        // and arg2 is the IMEI set on the telephony shadow.
        assertEquals(MOBILE, AftersalesRoutes.of(server).device(PAN).get("arg1"));
        assertEquals(IMEI, AftersalesRoutes.of(server).device(PAN).get("arg2"));
        // Row id 1 is the only row, because the card table starts empty; it must hold the
        // validation answer unchanged plus the chosen province, city and plate.
        android.database.Cursor row = new DBAdapter(app).getData(1);
        row.moveToFirst();
        assertEquals(CODE, row.getString(row.getColumnIndex("stringCode")));
        assertEquals("01", row.getString(row.getColumnIndex("sid")));
        assertEquals("0107", row.getString(row.getColumnIndex("cid")));
        assertEquals("12@الف@345@11", row.getString(row.getColumnIndex("plaque")));
        row.close();
    }

    @Test
    public void aWrongPinIsRefusedAndNothingIsStored() {
        Ikcocard form = cardForm();
        // The stub refuses PIN 9999, so nothing after validation runs: a toast, no next screen, no
        // device binding and no stored card.
        type(form, "9999");
        assertEquals(app.getString(R.string.st_alert_cardpass), ShadowToast.getTextOfLatestToast());
        assertNull(started(form));
        assertNull(AftersalesRoutes.of(server).device(PAN));
        assertEquals(0, new DBAdapter(app).numberOfRows());
    }

    @Test
    public void theFormIsBuiltWhenOnlyTheCitiesWereLoaded() {
        // Inserts seven cities of province 01 (ids 0101 to 0107) and no province rows, a partial
        // load that must still leave the form usable.
        for (int i = 1; i <= 7; i++) {
            City city = new City();
            city.setId("010" + i);
            city.setSid("01");
            city.setName("شهر " + i);
            new ISACODBAdapter(app).insertCity(city);
        }
        Ikcocard form = cardForm();
        assertNotNull(((Spinner) form.findViewById(R.id.spinner1)).getAdapter());
        assertTrue(form.findViewById(R.id.send).hasOnClickListeners());
    }

    @Test
    public void sendingNeedsThePhonePermission() {
        // Same path as cardForm but without the READ_PHONE_STATE grant, so tapping send ends at
        // the permission toast.
        Menu menu = Robolectric.buildActivity(Menu.class).setup().get();
        row(menu, 1).performClick();
        Ikcocard form = Robolectric.buildActivity(Ikcocard.class, next(menu)).setup().get();
        settle(1000);
        form.findViewById(R.id.send).performClick();
        assertEquals(app.getString(R.string.st_alert_read_phone_state_permission), ShadowToast.getTextOfLatestToast());
    }

    /**
     * These screens add one TableLayout as the first child of their container; its row 0 is not
     * checked, and the data rows start at 1.
     */
    private static TableLayout table(android.app.Activity screen) {
        return (TableLayout) ((ViewGroup) screen.findViewById(R.id.container)).getChildAt(0);
    }

    /**
     * Column order follows the history table: place, outcome, date, service and count.
     */
    private static String cell(TableLayout table, int row, int column) {
        return ((TextView) ((TableRow) table.getChildAt(row)).getChildAt(column)).getText().toString();
    }

    // J112
    @Test
    public void cardHistoryListsTheCardsTransactions() {
        MyList home = cardHome();
        // Row 6 opens History; the stub server answers with two transactions, one successful and
        // one not, which makes three table rows.
        row(home, 6).performClick();
        History history = Robolectric.buildActivity(History.class, next(home)).setup().get();
        settle(1500);
        TableLayout table = table(history);
        assertEquals(3, table.getChildCount());
        assertEquals("نمایندگی ۴۰۰۱۲۳۴", cell(table, 1, 0));
        assertEquals(app.getString(R.string.st_successful), cell(table, 1, 1));
        assertEquals("1398/07/12", cell(table, 1, 2));
        assertEquals("سرویس دوره‌ای", cell(table, 1, 3));
        assertEquals("1", cell(table, 1, 4));
        assertEquals(app.getString(R.string.st_unsuccessful), cell(table, 2, 1));
    }

    @Test
    public void aCardWithNoHistoryShowsNoInformationAndCloses() {
        // Stores the gold card instead of CODE, so the history request is made for a different
        // card than the other tests use.
        new DBAdapter(app).insertContact("6280999988887777", MOBILE,
                "true@7777771@NAAM11CA5HK765432@147H0765432@طلایی@سمند@1399/06/01@1401/06/01", "01", "0107", "12@ب@345@11");
        // Closed before a slow reply, the screen shows nothing.
        answerLateWithAFault(AftersalesRoutes.CRM + "CardHistoryServices", "getCardHistory");
        // The first History is destroyed before the late fault arrives, and the reply must then
        // show no dialog; the second screen, kept open, gets the same fault and shows
        // no-information.
        Robolectric.buildActivity(History.class).setup().pause().stop().destroy();
        settle(1500);
        assertNull(dialog());
        History history = Robolectric.buildActivity(History.class).setup().get();
        settle(1500);
        assertEquals(app.getString(R.string.st_alert_noinformation), message(dialog()));
        accept(dialog());
        // Accepting the no-information dialog closes the History screen.
        assertTrue(history.isFinishing());
    }

    // J113
    @Test
    public void barcodeDevicesOfMyVin() {
        // Only the stored card is needed here: the Barcode screen asks the server for the devices
        // of the card's VIN and lists two of them after the table's first row.
        storeCard();
        Barcode devices = Robolectric.buildActivity(Barcode.class).setup().get();
        settle(1500);
        TableLayout table = table(devices);
        assertEquals(3, table.getChildCount());
        assertEquals("TRK5501277", cell(table, 1, 0));
        assertEquals("ردیاب خودرو", cell(table, 1, 1));
        assertEquals("ALM8812045", cell(table, 2, 0));
    }
}
