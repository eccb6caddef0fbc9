/*
 * Exercises booking a service turn end to end against the stub server. The turn screen is opened
 * as a signed-in user, and the vehicle list and map screens are answered with hand-built results
 * instead of being run. The submit is checked through the dialog shown and through the turn the
 * stub server keeps under reservation code 5001. Further tests follow the booked turn into problem
 * entry and survey, final submit, calendar insert, history, details with call, route and cancel,
 * and the reminder alarm. openTurn and bookTurn set the shared fields turn and turnDate that later
 * steps read.
 */
package ir.landatix.isaco;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.provider.CalendarContract;
import android.speech.RecognizerIntent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.google.gson.Gson;
import com.mohamadamin.persianmaterialdatetimepicker.date.DatePickerDialog;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import ir.landatix.isaco.activities.MapActivity;
import ir.landatix.isaco.activities.ProblemSelectorActivity;
import ir.landatix.isaco.activities.ProblemsActivity;
import ir.landatix.isaco.activities.TakenTurnActivity;
import ir.landatix.isaco.activities.TurnActivity;
import ir.landatix.isaco.activities.TurnHistoryActivity;
import ir.landatix.isaco.activities.UrlActivity;
import ir.landatix.isaco.activities.VehicleListActivity;
import ir.landatix.isaco.models.agent.Agent;
import ir.landatix.isaco.models.agent.Problem;
import ir.landatix.isaco.models.agent.SelectableAgent;
import ir.landatix.isaco.models.vehicle.TurnIrad;
import shared.app.core.utils.JalaliDate;
import shared.app.core.utils.UiUtils;
import stubserver.ServiceRoutes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TurnTest extends ServiceTestBase {

    /**
     * Set by openTurn; every helper and step of a test works on this one activity.
     */
    private TurnActivity turn;
    /**
     * The picked day as the picker shows it; used to ask the stub server for agents and to check
     * what the map intent and the server received.
     */
    private String turnDate;

    private TurnActivity openTurn() {
        // Signs in with the stored profile first, since the form's name field shows it; 600 ms of
        // clock then lets the screen show its notice dialog, which pressOk closes.
        signedIn();
        turn = Robolectric.buildActivity(TurnActivity.class, TurnActivity.createIntent(app())).setup().get();
        advance(600);
        pressOk(); // the notice about body-work turns
        return turn;
    }

    /** Picks the second selectable day in the date picker; returns it as shown. */
    private String pickSecondDay() {
        turn.findViewById(R.id.iv_date_picker).performClick();
        // The picker is a fragment; executing pending transactions makes it findable by its tag at
        // once instead of after the next looper pass.
        turn.getFragmentManager().executePendingTransactions();
        DatePickerDialog picker = (DatePickerDialog) turn.getFragmentManager().findFragmentByTag("begin date picker");
        ListView days = picker.getView().findViewById(android.R.id.list);
        // Item 1 of the day list is the second selectable day; its text is what the screen later
        // shows as the turn date, and button1 is the picker's positive button.
        String day = (String) days.getAdapter().getItem(1);
        days.performItemClick(null, 1, 1);
        picker.getView().findViewById(android.R.id.button1).performClick();
        return day;
    }

    /** An agent with free turns on the day, as the turn map hands it back. */
    private SelectableAgent agent(String code, String jalaliDay) throws Exception {
        // The shown date is year/month/day in the Jalali calendar; its three parts are converted
        // to a Gregorian Date and formatted as the server expects.
        String[] d = jalaliDay.split("/");
        Date day = new JalaliDate(Integer.parseInt(d[0]), Integer.parseInt(d[1]), Integer.parseInt(d[2])).toGregorianCalendar().getTime();
        // Asks the stub server for free agents for the chassis in shift 1 directly, as the map
        // screen would, so the map's result can be handed back without running MapActivity.
        JSONArray agents = call("/GetFreeAgentsV1", new JSONObject().put("ChassisNumber", CHASSIS).put("Shift", "1")
                .put("TurnDate", UiUtils.formatServerDate(day))).getJSONObject("Data").getJSONArray("List");
        for (int i = 0; i < agents.length(); i++)
            if (agents.getJSONObject(i).getString("AgentCode").equals(code))
                return new Gson().fromJson(agents.getJSONObject(i).toString(), SelectableAgent.class);
        // Fails the test when the stub server lists no agent with that code on the day.
        throw new AssertionError("no agent " + code);
    }

    /** Names, vehicle, date, shift, agent on the map, then submit. */
    private TurnActivity bookTurn(boolean withPlate) throws Exception {
        openTurn();
        turn.findViewById(R.id.btn_turn).performClick();
        Intent picker = nextStarted(turn);
        assertEquals(VehicleListActivity.class.getName(), picker.getComponent().getClassName());
        // The vehicle list is answered with a stored vehicle; the turn button shows again once the
        // screen has taken it.
        answer(turn, picker, new Intent().putExtra("selectedVehicle", vehicle(withPlate)));
        settleUntil(() -> visible(turn, R.id.btn_turn));
        turnDate = pickSecondDay();
        turn.findViewById(R.id.btn_turn).performClick();
        Intent map = nextStarted(turn);
        // A copy of the map intent carries the agent and date back, as the map screen returns
        // them; the next press of the same turn button submits the turn.
        answer(turn, map, new Intent(map).putExtra("agent", (java.io.Serializable) agent("101", turnDate)).putExtra("date", turnDate));
        turn.findViewById(R.id.btn_turn).performClick();
        // Submission has finished once the loading overlay hides; the dialog on top then holds the
        // outcome.
        settleUntil(() -> !visible(turn, R.id.loading_container));
        return turn;
    }

    @Test
    public void j58_bookATurn() throws Exception {
        openTurn();
        assertEquals("مریم", text(turn, R.id.first_name_field));
        turn.findViewById(R.id.btn_turn).performClick();
        answer(turn, nextStarted(turn), new Intent().putExtra("selectedVehicle", vehicle(true)));
        settleUntil(() -> visible(turn, R.id.btn_turn));
        assertEquals("سمند LX", text(turn, R.id.tv_vehicle_name));
        assertEquals(CHASSIS, text(turn, R.id.tv_chasis_number));
        // Two shifts are offered for the picked vehicle.
        assertEquals(2, ((Spinner) turn.findViewById(R.id.shift_spinner)).getAdapter().getCount());

        turnDate = pickSecondDay();
        assertEquals(turnDate, text(turn, R.id.tv_turn_date));
        turn.findViewById(R.id.btn_turn).performClick();
        Intent map = nextStarted(turn);
        assertEquals(MapActivity.class.getName(), map.getComponent().getClassName());
        // The map opens in turn mode with the picked date, the chassis and the first shift's id
        // "1".
        assertTrue(map.getBooleanExtra("isTurnMode", false));
        assertEquals(turnDate, map.getStringExtra("turnDate"));
        assertEquals(CHASSIS, map.getStringExtra("chassisNumber"));
        assertEquals("1", map.getStringExtra("shiftId"));
        answer(turn, map, new Intent(map).putExtra("agent", (java.io.Serializable) agent("101", turnDate)).putExtra("date", turnDate));
        assertEquals("نمایندگی ۱۰۱", text(turn, R.id.tv_agent_name));
        assertEquals("021-11110101", text(turn, R.id.tv_agent_tell_number));

        turn.findViewById(R.id.btn_turn).performClick();
        settleUntil(() -> !visible(turn, R.id.loading_container));
        // The confirmation names reservation code 5001 and the 08:00 time, and the stub server's
        // record for 5001 must match the chosen agent, date, time, chassis and vehicle name.
        assertTrue(dialogText().startsWith("برای شما نوبتی با کد رزرو 5001 ثبت شد.\nلطفاً پیش از ساعت 08:00"));
        JSONObject kept = ServiceRoutes.of(server).turn(5001);
        assertEquals(101, kept.getInt("AgentId"));
        assertEquals(turnDate, kept.getString("TurnDate"));
        assertEquals("08:00", kept.getString("TurnTime"));
        assertEquals(CHASSIS, kept.getString("ChassisNumber"));
        assertEquals("سمند LX", kept.getString("CarName"));
        // Once booked, the screen offers adding problems and closing the turn, and the vehicle
        // fader view is shown.
        assertTrue(visible(turn, R.id.btn_add_problems));
        assertTrue(visible(turn, R.id.btn_close_turn));
        assertTrue(visible(turn, R.id.iv_vehicle_fader));
    }

    @Test
    public void aVehicleWithoutPlateIsNotBooked() throws Exception {
        // Without plate fields the vehicle is refused on submit, and the stub server keeps no turn
        // at all.
        bookTurn(false);
        assertTrue(dialogText().startsWith("برای خودروی انتخابی شما پلاکی ثبت نشده است"));
        assertTrue(ServiceRoutes.of(server).turns().isEmpty());
    }

    @Test
    public void aFullAgentRefusesTheTurn() throws Exception {
        openTurn();
        // Agent 102 takes one turn a shift; someone else has just booked it.
        turn.findViewById(R.id.btn_turn).performClick();
        answer(turn, nextStarted(turn), new Intent().putExtra("selectedVehicle", vehicle(true)));
        settleUntil(() -> visible(turn, R.id.btn_turn));
        turnDate = pickSecondDay();
        SelectableAgent agent = agent("102", turnDate);
        // Another client books agent 102's only slot in shift 1 on the same day; the agent was
        // read while still free, so the refusal must come from the submit itself.
        call("/SaveV1", new JSONObject().put("FirstName", "x").put("LastName", "y").put("TwoNumPelak", "11").put("AlphabetPelak", "ب")
                .put("ThreeNumPelak", "111").put("RegionPelak", "11").put("ChassisNumber", "87654321").put("TurnDate", turnDate)
                .put("TurnTime", "08:30").put("AgentCode", 102).put("Shift", "1").put("MobileNumber", "09129999999"));
        turn.findViewById(R.id.btn_turn).performClick();
        Intent map = nextStarted(turn);
        answer(turn, map, new Intent(map).putExtra("agent", (java.io.Serializable) agent).putExtra("date", turnDate));
        turn.findViewById(R.id.btn_turn).performClick();
        settleUntil(() -> !visible(turn, R.id.loading_container));
        assertEquals("ظرفیت نوبت این نمایندگی در این تاریخ و شیفت تکمیل است.", dialogText());
        // The refused booking leaves the add-problems button hidden.
        assertFalse(visible(turn, R.id.btn_add_problems));
    }

    @Test
    public void j59_addProblemsAndTakeTheSurvey() throws Exception {
        bookTurn(true);
        pressOk();
        turn.findViewById(R.id.btn_add_problems).performClick();
        Intent problemsIntent = nextStarted(turn);
        // The problems screen gets the reservation code as a string extra.
        assertEquals("5001", problemsIntent.getStringExtra("turnSery"));
        // ProblemsActivity is built by hand from the started intent, and its result is later fed
        // back to the turn screen with answer.
        ProblemsActivity problems = Robolectric.buildActivity(ProblemsActivity.class, problemsIntent).setup().get();
        problems.findViewById(R.id.btn_add_new).performClick();
        Intent selector = nextStarted(problems);
        assertEquals(ProblemSelectorActivity.class.getName(), selector.getComponent().getClassName());
        Gson gson = new Gson();
        // The selector's result is one fault as three tree levels plus a free-text description; it
        // becomes one row of the list.
        answer(problems, selector, new Intent()
                .putExtra("firstLayerProblem", gson.fromJson("{\"Code\":\"10\",\"Title\":\"موتور\"}", Problem.class))
                .putExtra("secondLayerProblem", gson.fromJson("{\"Code\":\"101\",\"Title\":\"سیستم خنک‌کاری\"}", Problem.class))
                .putExtra("thirdLayerProblem", gson.fromJson("{\"Code\":\"1011\",\"Title\":\"نشتی آب\"}", Problem.class))
                .putExtra("problemDescription", "زیر خودرو آب می‌ریزد"));
        assertEquals(1, ((ListView) problems.findViewById(R.id.lv_list)).getAdapter().getCount());
        problems.findViewById(R.id.btn_done).performClick();
        assertTrue(problems.isFinishing());

        // Handing the problems result back makes the turn screen send the faults; the stub server
        // keeps the third-level code and the description under turn 5001.
        answer(turn, problemsIntent, shadowOf(problems).getResultIntent());
        settleUntil(() -> !visible(turn, R.id.loading_container));
        JSONObject fault = ServiceRoutes.of(server).turn(5001).getJSONArray("Faults").getJSONObject(0);
        assertEquals("1011", fault.getString("FaultG3"));
        assertEquals("زیر خودرو آب می‌ریزد", fault.getString("FaultDesc"));
        // A survey offer follows; OK opens UrlActivity on the server's survey page for turn 5001
        // and finishes the turn screen.
        awaitDialog("نظر سنجی");
        pressOk();
        Intent survey = nextStarted(turn);
        assertEquals(UrlActivity.class.getName(), survey.getComponent().getClassName());
        assertEquals(server.url() + "/Survey/Turn5001", survey.getStringExtra(UrlActivity.EXTRA_URL));
        assertTrue(turn.isFinishing());
    }

    @Test
    public void theFinalSubmitWithNoSurveyLeft() throws Exception {
        bookTurn(true);
        pressOk();
        call("/vehicle/Survey", new JSONObject().put("TurnId", 5001)); // its survey was offered before
        // With the survey already marked as offered, closing the turn ends with a plain success
        // message, OK finishes the screen and nothing else is started.
        turn.findViewById(R.id.btn_close_turn).performClick();
        assertEquals("ثبت نوبت با موفقیت نهایی شد.", awaitDialog("نهایی"));
        pressOk();
        assertTrue(turn.isFinishing());
        assertNull(nextStarted(turn));
    }

    @Test
    public void j60_addTheTurnToTheCalendar() throws Exception {
        bookTurn(true);
        pressOk();
        // Once a turn is booked, the same turn button starts a calendar insert instead of a
        // submit.
        turn.findViewById(R.id.btn_turn).performClick();
        Intent insert = nextStarted(turn);
        assertEquals(Intent.ACTION_INSERT, insert.getAction());
        assertEquals(CalendarContract.Events.CONTENT_URI, insert.getData());
        String[] d = turnDate.split("/");
        // The expected times are the picked Jalali day converted to Gregorian at 08:00 and at
        // 11:30 local time, compared in milliseconds; the description names agent 101 and the
        // location is its address.
        GregorianCalendar day = new JalaliDate(Integer.parseInt(d[0]), Integer.parseInt(d[1]), Integer.parseInt(d[2])).toGregorianCalendar();
        day.set(Calendar.HOUR_OF_DAY, 8);
        assertEquals(day.getTimeInMillis(), insert.getLongExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, 0));
        day.set(Calendar.HOUR_OF_DAY, 11);
        day.set(Calendar.MINUTE, 30);
        assertEquals(day.getTimeInMillis(), insert.getLongExtra(CalendarContract.EXTRA_EVENT_END_TIME, 0));
        assertTrue(insert.getStringExtra(CalendarContract.Events.DESCRIPTION).contains("نمایندگی ۱۰۱"));
        assertEquals("تهران، خیابان آزادی، پلاک ۱۰", insert.getStringExtra(CalendarContract.Events.EVENT_LOCATION));
    }

    @Test
    public void j61_pickAProblemInTheTree() {
        signedIn();
        // A fault already picked for the turn, with levels 10, 101 and 1012; the selector is given
        // it in a list.
        TurnIrad picked = new TurnIrad("5001", "x", "10", "101", "1012", "موتور", "سیستم خنک‌کاری", "جوش آوردن موتور");
        Intent intent = ProblemSelectorActivity.createIntent(app(), "یکی را انتخاب کنید", true, new ArrayList<>(Arrays.asList(picked)));
        ProblemSelectorActivity selector = Robolectric.buildActivity(ProblemSelectorActivity.class, intent).setup().get();
        ListView list = selector.findViewById(R.id.lv_list);
        // The tree shows three first-level entries, then two under the first pick, and at the
        // third level only 1011 is left.
        settleUntil(() -> list.getAdapter().getCount() == 3);
        list.performItemClick(null, 0, 0);
        settleUntil(() -> list.getAdapter().getCount() == 2);
        list.performItemClick(null, 0, 0);
        settleUntil(() -> ((Problem) list.getAdapter().getItem(0)).getCode().equals("1011"));
        assertEquals(1, list.getAdapter().getCount()); // 1012 was picked before
        list.performItemClick(null, 0, 0);
        assertTrue(visible(selector, R.id.rl_problem_desc_container));

        // Saving before any description is entered does not finish the screen.
        selector.findViewById(R.id.btn_save_problem).performClick();
        assertFalse(selector.isFinishing());
        selector.findViewById(R.id.btn_voice_input).performClick();
        Intent speech = nextStarted(selector);
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, speech.getAction());
        shadowOf(selector).receiveResult(speech, android.app.Activity.RESULT_OK, new Intent()
                .putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, new ArrayList<>(Arrays.asList("نشتی از رادیاتور"))));
        settle(300);
        // The spoken text arrives in the field with a leading space, and that same text is what
        // the result extra carries.
        assertEquals(" نشتی از رادیاتور", text(selector, R.id.et_problem_desc_field));
        assertEquals("1011", ((Problem) list.getAdapter().getItem(0)).getCode()); // back from speech, still level 3

        selector.findViewById(R.id.btn_save_problem).performClick();
        Intent result = shadowOf(selector).getResultIntent();
        assertEquals("10", ((Problem) result.getSerializableExtra("firstLayerProblem")).getCode());
        assertEquals("101", ((Problem) result.getSerializableExtra("secondLayerProblem")).getCode());
        assertEquals("1011", ((Problem) result.getSerializableExtra("thirdLayerProblem")).getCode());
        assertEquals(" نشتی از رادیاتور", result.getStringExtra("problemDescription"));
    }

    @Test
    public void j62_turnHistoryOfAVehicle() throws Exception {
        bookTurn(true);
        TurnHistoryActivity history = Robolectric.buildActivity(TurnHistoryActivity.class,
                TurnHistoryActivity.createIntent(app(), CHASSIS)).setup().get();
        ListView list = history.findViewById(R.id.lv_list);
        // History for the chassis lists the one booked turn; clicking it opens TakenTurnActivity
        // with that turn as a serializable extra whose id is 5001.
        settleUntil(() -> list.getAdapter().getCount() == 1);
        assertFalse(visible(history, R.id.lyt_no_data));
        list.performItemClick(null, 0, 0);
        Intent details = nextStarted(history);
        assertEquals(TakenTurnActivity.class.getName(), details.getComponent().getClassName());
        assertEquals(Integer.valueOf(5001), ((ir.landatix.isaco.models.vehicle.TurnHistory) details.getSerializableExtra("turnHistory")).getId());
    }

    @Test
    public void j63_turnDetailsCallRouteAndCancel() throws Exception {
        bookTurn(true);
        // Saves agent 101 locally with the phone number, coordinates and address that the call and
        // route checks below expect.
        new Gson().fromJson("{\"ScusCus\":101,\"Nam\":\"نمایندگی ۱۰۱\",\"ScusLat\":35.7001,\"ScusLon\":51.4001,\"ScusAdr\":\"تهران، خیابان آزادی، پلاک ۱۰\",\"ScusCod-Phn\":\"021-11110101\",\"agentType\":1}",
                Agent.class).save();
        TurnHistoryActivity history = Robolectric.buildActivity(TurnHistoryActivity.class,
                TurnHistoryActivity.createIntent(app(), CHASSIS)).setup().get();
        ListView list = history.findViewById(R.id.lv_list);
        settleUntil(() -> list.getAdapter().getCount() == 1);
        list.performItemClick(null, 0, 0);
        TakenTurnActivity details = Robolectric.buildActivity(TakenTurnActivity.class, nextStarted(history)).setup().get();
        assertEquals("5001", text(details, R.id.tv_tracking_code));
        assertEquals("رزرو شده", text(details, R.id.tv_turn_state));
        assertEquals("خودروی سمند LX", text(details, R.id.tv_vehicle_name));

        details.findViewById(R.id.tv_agent_tell_number).performClick();
        Intent dial = nextStarted(details);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // The dial URI keeps only the digits of the agent's number, and routing goes through a
        // chooser wrapping a navigation intent to the agent's coordinates.
        assertEquals("tel:02111110101", dial.getDataString());
        details.findViewById(R.id.btn_direction).performClick();
        Intent chooser = nextStarted(details);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("google.navigation:q=35.7001,51.4001", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getDataString());

        // Cancelling asks for confirmation first; afterwards the stub server's record of turn 5001
        // has state 2.
        details.findViewById(R.id.btn_cancelation).performClick();
        pressOk(); // sure?
        settleUntil(() -> !visible(details, R.id.loading_container));
        assertEquals("انصراف شما از این نوبت با موفقیت ثبت شد.", dialogText());
        assertEquals(2, ServiceRoutes.of(server).turn(5001).getInt("TurnSt"));
        pressOk();
        assertTrue(details.isFinishing());
    }

    @Test
    public void j64_aBookedTurnIsReminded() throws Exception {
        bookTurn(true);
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE));
        // Booking schedules a reminder alarm; it must fire at 20:00 local time or more than 55
        // minutes from now.
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(alarm.getTriggerAtMs());
        assertTrue(at.get(Calendar.HOUR_OF_DAY) == 20 || alarm.getTriggerAtMs() - System.currentTimeMillis() > 55 * 60 * 1000L);

        // Firing the alarm's pending intent by hand posts a notification naming the vehicle, whose
        // tap opens the turn history for the chassis.
        alarm.operation.send();
        settle(200);
        NotificationManager manager = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        assertTrue(shadowOf(notification).getContentText().toString().contains("سمند LX"));
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(TurnHistoryActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(CHASSIS, open.getStringExtra("chasisNumber"));
        alarm.operation.send(); // shown once
        settle(200);
        assertEquals(1, shadowOf(manager).getAllNotifications().size());
    }
}
