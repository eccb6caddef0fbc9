/*
 * Robolectric tests of the older appointment screens, run against the stub server through helpers
 * from OldCardBase. search walks the card home screens, building each screen from the intent the
 * previous one started. freeAgents then sends the search, and form picks the first agent. The
 * tests check toasts, dialog messages, static Template state, static activity references and the
 * turns AftersalesRoutes records. WebService.InsertTurnFree books turns directly to fill a shift
 * or seed the report.
 */
package ir.landatix.isaco;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Date;
import java.util.List;

import aftersales.Appointment;
import aftersales.AppointmentFinal;
import aftersales.AppointmentReport;
import aftersales.FreeAgentList;
import aftersales.Menu;
import aftersales.MyList;
import stubserver.AftersalesRoutes;
import utility.Template;
import utility.Utility;
import webservice.WebService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The older generation's appointments: free agents, the form, my appointments and cancelling one. */
@RunWith(RobolectricTestRunner.class)
public class OldAppointmentTest extends OldCardBase {

    /**
     * One day in milliseconds. The L keeps days * DAY in long arithmetic.
     */
    private static final long DAY = 24L * 3600 * 1000;

    /** Today + days as the screens write dates (Jalali yyyy/MM/dd). */
    private static String day(int days) {
        // Built from the current clock on each call, so day(1) is tomorrow in the same format the
        // Appointment screen shows.
        return new Utility().GetShortDate(new Date(System.currentTimeMillis() + days * DAY));
    }

    /** The chain from the card home: Menu -> MyList -> AppointmentReport -> Appointment. */
    private Appointment search() {
        // A card is stored first, since the chain starts from the card home.
        storeCard();
        Menu menu = Robolectric.buildActivity(Menu.class).setup().get();
        MyList home = Robolectric.buildActivity(MyList.class, next(menu)).setup().get();
        // The third MyList row leads to the appointments report, and the report's first row leads
        // to the search form.
        row(home, 2).performClick();
        AppointmentReport mine = Robolectric.buildActivity(AppointmentReport.class, next(home)).setup().get();
        // The report loads from the server, so the test waits before tapping its first row.
        settle(1000);
        row(mine, 0).performClick();
        return Robolectric.buildActivity(Appointment.class, next(mine)).setup().get();
    }

    private FreeAgentList freeAgents() {
        Appointment search = search();
        // Sending with the prefilled VIN and tomorrow's date leads to FreeAgentList, after time
        // for the server reply.
        search.findViewById(R.id.send).performClick();
        settle(2000);
        return Robolectric.buildActivity(FreeAgentList.class, next(search)).setup().get();
    }

    private AppointmentFinal form() {
        FreeAgentList agents = freeAgents();
        ((ViewGroup) agents.findViewById(R.id.container)).getChildAt(0).findViewById(4001234).performClick();
        return Robolectric.buildActivity(AppointmentFinal.class, next(agents)).setup().get();
    }

    // J114
    @Test
    public void freeAgentsOfTheCityForTomorrow() {
        Appointment search = search();
        // The search form is prefilled with the card's VIN and tomorrow's date.
        assertEquals(VIN, ((EditText) search.findViewById(R.id.vin)).getText().toString());
        Button date = search.findViewById(R.id.date);
        assertEquals(day(1), date.getText().toString());
        date.performClick();
        // The third child of the picker dialog's custom view is the day NumberPicker.
        NumberPicker days = (NumberPicker) ((ViewGroup) ((ViewGroup) dialog().findViewById(android.R.id.custom))
                .getChildAt(0)).getChildAt(2);
        // substring(8) takes the day of month from yyyy/MM/dd, for example "05" becomes 5.
        assertEquals(Integer.parseInt(day(1).substring(8)), days.getValue());
        accept(dialog());
        assertEquals(day(1), date.getText().toString());

        search.findViewById(R.id.send).performClick();
        settle(2000);
        assertEquals(FreeAgentList.class.getName(), started(search));
        // The free-agent reply is kept in static Template state: two agents in server order,
        // together with the province code, city code and date that were searched.
        List<utility.AgentFree> free = Template.getFreeagent();
        assertEquals(2, free.size());
        assertEquals("4001234", free.get(0).getCode());
        assertEquals("4001307", free.get(1).getCode());
        assertEquals("01", Template.getAppclass().getOstan());
        assertEquals("0107", Template.getAppclass().getShahr());
        assertEquals(day(1), Template.getAppclass().getDate());
    }

    @Test
    public void todayTooLateAndUnknownVinAreRefused() {
        Appointment search = search();
        Button date = search.findViewById(R.id.date);
        // Three refusals on one form: today, 20 days ahead, and an unknown VIN. Each gets its own
        // toast and starts no screen.
        date.setText(day(0));
        search.findViewById(R.id.send).performClick();
        settle(1500);
        assertEquals(app.getString(R.string.st_alert_noappointment_today), ShadowToast.getTextOfLatestToast());
        date.setText(day(20));
        search.findViewById(R.id.send).performClick();
        settle(1500);
        assertEquals(app.getString(R.string.st_alert_noappointment_2weak), ShadowToast.getTextOfLatestToast());
        date.setText(day(1));
        ((EditText) search.findViewById(R.id.vin)).setText("NAAP03ED9KJ999999");
        search.findViewById(R.id.send).performClick();
        settle(1500);
        // For an unknown VIN the toast shows the server's own text instead of a string resource.
        assertEquals("شماره شاسی در سامانه یافت نشد.", ShadowToast.getTextOfLatestToast());
        assertNull(started(search));
    }

    // J115
    @Test
    public void chooseAnAgentAndItsShifts() {
        FreeAgentList agents = freeAgents();
        ViewGroup cards = agents.findViewById(R.id.container);
        // Each free agent gets one card.
        assertEquals(2, cards.getChildCount());
        // A shift line is the morning label, the start time, the ela label and the end time.
        String morning = app.getString(R.string.st_nobatsobh) + "08:00" + app.getString(R.string.st_ela) + "12:00";
        assertEquals(morning, ((TextView) cards.getChildAt(0).findViewById(R.id.appointment1)).getText().toString());
        // The second agent's second shift line is empty.
        assertEquals("", ((TextView) cards.getChildAt(1).findViewById(R.id.appointment2)).getText().toString());
        cards.getChildAt(0).findViewById(4001234).performClick();
        Intent chosen = next(agents);
        assertEquals(AppointmentFinal.class.getName(), chosen.getComponent().getClassName());
        // The chosen agent's code and shift times travel as extras, such as STARTTIME1 08:00 and
        // ENDTIME2 17:00, to AppointmentFinal.
        assertEquals("4001234", chosen.getStringExtra("CODE"));
        assertEquals("08:00", chosen.getStringExtra("STARTTIME1"));
        assertEquals("17:00", chosen.getStringExtra("ENDTIME2"));
    }

    private static void fill(AppointmentFinal form) {
        ((EditText) form.findViewById(R.id.name)).setText("علی");
        ((EditText) form.findViewById(R.id.family)).setText("محمدی");
        ((EditText) form.findViewById(R.id.tel)).setText("02144445555");
        ((EditText) form.findViewById(R.id.km)).setText("41000");
    }

    // J116
    @Test
    public void submitTheFormAndGetTheTrackingNumber() {
        AppointmentFinal form = form();
        // The VIN, city and mobile come prefilled from earlier screens and the stored card.
        assertEquals(VIN, ((TextView) form.findViewById(R.id.vin)).getText().toString());
        assertEquals("تهران", ((TextView) form.findViewById(R.id.shahr)).getText().toString());
        assertEquals(MOBILE, ((EditText) form.findViewById(R.id.mobile)).getText().toString());
        fill(form);
        form.findViewById(R.id.send).performClick();
        // The first dialog is a confirmation. The booking is sent only after it is accepted.
        accept(dialog());
        settle(2000);
        AftersalesRoutes.Turn turn = AftersalesRoutes.of(server).turns(VIN).get(0);
        // The success message is the save text, a newline, the tracking label, ":" and the serial
        // the server assigned.
        assertEquals(app.getString(R.string.st_alert_appointment_save) + "\n" + app.getString(R.string.st_traking_no)
                + ":" + turn.serial, message(dialog()));
        // The form fields the server receives include the year of the chosen date in String_3 and
        // the agent, shift "1" and values passed on from earlier screens.
        assertEquals(day(1).substring(0, 4), turn.form.get("String_3"));
        assertEquals("4001234", turn.agent);
        assertEquals("1", turn.shift);
        assertEquals("12", turn.form.get("String_6"));
        assertEquals("ب", turn.form.get("String_7"));
        accept(dialog());
        assertTrue(form.isFinishing());
        // Accepting the success dialog finishes the form and the Appointment and FreeAgentList
        // instances held in their static fields, then starts Menu.
        assertTrue(Appointment.appointment.isFinishing());
        assertTrue(FreeAgentList.freeagentlist.isFinishing());
        assertEquals(Menu.class.getName(), started(form));
    }

    @Test
    public void aFullShiftIsRefusedWithTheServersText() {
        AppointmentFinal form = form();
        // Two other VINs book the same agent, date and @shift1 first, which makes the stub refuse
        // the next booking as full.
        for (String vin : new String[] {"NAAM11CA5HK765432", "NAAA46FE1LJ000777"}) {
            WebService.InsertTurnFree("4001234", vin, day(1), "22", "ب", "333", "44", "08:00", "x", "y",
                    "02100000000", "09120000002", "", "1000", "01", "0107", "@shift1");
        }
        fill(form);
        form.findViewById(R.id.send).performClick();
        accept(dialog());
        settle(2000);
        assertEquals("ظرفیت این نوبت پر شده است.", message(dialog()));
        // A refused booking leaves no turn recorded for this VIN.
        assertTrue(AftersalesRoutes.of(server).turns(VIN).isEmpty());
    }

    @Test
    public void anEmptyNameIsAskedFor() {
        AppointmentFinal form = form();
        form.findViewById(R.id.send).performClick();
        assertEquals(app.getString(R.string.st_alert_name), ShadowToast.getTextOfLatestToast());
    }

    // J117
    @Test
    public void myAppointmentsAndCancelOne() {
        storeCard();
        // Books a turn directly for the card's VIN two days ahead in the afternoon shift. The
        // returned serial also becomes the id of the turn's cancel button.
        String serial = WebService.InsertTurnFree("4001234", VIN, day(2), "12", "ب", "345", "11", "14:00", "محمدی", "علی",
                "02144445555", MOBILE, "", "41000", "01", "0107", "@shift2");
        AppointmentReport mine = Robolectric.buildActivity(AppointmentReport.class).setup().get();
        settle(1500);
        ViewGroup rows = mine.findViewById(R.id.container);
        // The report container has two children, and child 1 holds the booked turn.
        assertEquals(2, rows.getChildCount());
        ViewGroup turn = (ViewGroup) rows.getChildAt(1);
        assertEquals(app.getString(R.string.st_traking_no) + ": " + serial,
                ((TextView) turn.findViewById(R.id.serial)).getText().toString());
        assertEquals(app.getString(R.string.st_shift) + " " + app.getString(R.string.st_asr) + " 14:00",
                ((TextView) turn.findViewById(R.id.no)).getText().toString());
        // Cancelling is confirmed by dialog. The server then marks the turn with status "2", and
        // the report restarts itself with a new intent and finishes.
        turn.findViewById(Integer.parseInt(serial)).performClick();
        accept(dialog());
        settle(1500);
        assertEquals(app.getString(R.string.st_alert_appointment_delete), ShadowToast.getTextOfLatestToast());
        assertEquals("2", AftersalesRoutes.of(server).turns(VIN).get(0).status);
        Intent again = next(mine);
        assertEquals(AppointmentReport.class.getName(), again.getComponent().getClassName());
        assertTrue(mine.isFinishing());

        AppointmentReport fresh = Robolectric.buildActivity(AppointmentReport.class, again).setup().get();
        settle(1500);
        ViewGroup cancelled = (ViewGroup) ((ViewGroup) fresh.findViewById(R.id.container)).getChildAt(1);
        // In the reloaded report, the cancelled turn's delete view has no click listener, so it
        // cannot be cancelled again.
        assertFalse(cancelled.findViewById(R.id.delete).hasOnClickListeners());
    }
}
