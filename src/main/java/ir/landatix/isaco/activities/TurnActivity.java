/*
 * Runs a step-by-step booking screen for a vehicle service appointment: the user enters a name,
 * picks a vehicle, a date, a shift and an agent, submits the booking, and can then add fault
 * reports and finalise it. Each step is driven by the single turnButton, whose click handler
 * checks which of the selectedVehicle and selectedAgent fields is still null and launches the
 * matching picker; results come back through onActivityResult and fill the next card. Picking a
 * new vehicle, date or shift clears selectedAgent, because the agent choice depends on all three.
 * Network calls run as ApiRequest tasks that show progressContainer while in flight, and the
 * SaveV1 → SaveIrads → vehicle/Survey chain shares the TrackingCode field returned by the booking
 * call.
 */
package ir.landatix.isaco.activities;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.provider.CalendarContract;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.mohamadamin.persianmaterialdatetimepicker.date.DatePickerDialog;
import com.mohamadamin.persianmaterialdatetimepicker.utils.PersianCalendar;

import shared.app.core.network.ApiRequest;
import shared.app.core.dialogs.MessageDialog;
import shared.app.core.utils.JalaliDate;
import shared.app.core.utils.ImageLoadTask;
import shared.app.core.utils.JalaliDateValue;
import shared.app.core.utils.UiUtils;

import ir.landatix.isaco.R;
import ir.landatix.isaco.app.MyApplication;
import ir.landatix.isaco.models.DataManager;
import ir.landatix.isaco.models.Statics;
import ir.landatix.isaco.models.agent.SelectableAgent;
import ir.landatix.isaco.models.agent.Shift;
import ir.landatix.isaco.models.profile.Profile;
import ir.landatix.isaco.models.vehicle.TurnIrad;
import ir.landatix.isaco.models.vehicle.Vehicle;
import ir.landatix.isaco.services.ReminderService;

import java.lang.ref.WeakReference;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.Objects;

import me.toptas.fancyshowcase.FancyShowCaseQueue;
import me.toptas.fancyshowcase.FancyShowCaseView;
import me.toptas.fancyshowcase.FocusShape;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity holding the booking flow; the hidden MasActivity base supplies progressContainer and
 * calls afterResume.
 */
public class TurnActivity extends MasActivity {

    private CardView profileCard, vehicleCard, agentCard, dateCard, shiftCard;

    private ImageView editVehicleIcon, editDateIcon, editAgentIcon, editShiftIcon;

    /**
     * Overlay views that lockSections makes visible once a booking is saved, covering each card so
     * it can no longer be edited.
     */
    private View profileFader, vehicleFader, dateFader, shiftFader, agentFader;

    private ImageView vehicleLogoView, datePickerButton;

    private Spinner shiftSpinner;

    private TextView vehicleNameText, chassisNumberText,
            agentCodeText, agentNameText, agentAddressText, agentPhoneText,
            shiftLabelText,
            turnDateText;

    private EditText firstNameField, lastNameField;

    private Button turnButton, addProblemsButton, closeTurnButton;
    /**
     * Selection state for the flow; a null selectedVehicle or selectedAgent tells the turnButton
     * handler which step to run next.
     */
    private Vehicle selectedVehicle;
    private SelectableAgent selectedAgent;
    private Shift selectedShift;
    /**
     * Fault list returned from ProblemsActivity and sent again to it, so reopening the editor
     * starts from what was saved last.
     */
    private ArrayList<TurnIrad> problems = new ArrayList<>();
    /**
     * Parallel lists filled together by loadShifts: shiftNames.get(i) is the title of
     * shifts.get(i), so a spinner position can be used directly as an index into shifts.
     */
    private ArrayList<Shift> shifts = new ArrayList<>();
    private ArrayList<String> shiftNames = new ArrayList<>();
    private DatePickerDialog datePickerDialog;
    /**
     * Date string in year/MM/dd form sent as TurnDate; set by the date picker or overwritten by
     * the date the agent picker returns.
     */
    private String selectedDateText;
    /**
     * Turn date as Jalali year, month (1-based) and day; null until onPostCreate assigns it, so
     * showDateSection and addToCalendar must not run earlier.
     */
    private JalaliDateValue currentDate;
    /**
     * Hour of day (0–23) read once in onCreate; above 13 it moves both the default date and the
     * first selectable day one day later.
     */
    private int currentHour;
    /**
     * Booking code from the SaveV1 response; stays 0 until a booking succeeds and is then used by
     * the calendar, problems and survey steps.
     */
    private int TrackingCode = 0;
    /**
     * Extra message from the SaveV1 response; the literal "null" is the default and means no extra
     * line is shown.
     */
    private String TurnText = "";

    /**
     * Shows the chosen agent's card and makes the phone number dial on tap.
     */
    private void showAgent(SelectableAgent agent) {
        agentCard.setVisibility(View.VISIBLE);
        agentCard.requestFocus();

        // The number is read when tapped, not when the listener is set, so it always reflects the
        // text set below; hyphens are removed, e.g. "021-1234" becomes "0211234".
        agentPhoneText.setOnClickListener(view -> {
            String tel = agentPhoneText.getText().toString().replaceAll("-", "");
            Intent intent = new Intent(Intent.ACTION_DIAL);
            intent.setData(Uri.parse("tel:" + tel));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        });

        agentCodeText.setText(agent.getAgentCode());
        agentNameText.setText(agent.getAgentName());
        agentAddressText.setText(agent.getAddress());
        agentPhoneText.setText(agent.getPhone());
    }

    /**
     * Shows the date card with currentDate and wires the picker icon, date text and edit icon to
     * one listener that opens the Persian date picker.
     */
    @SuppressLint("SetTextI18n")
    private void showDateSection() {
        dateCard.setVisibility(View.VISIBLE);
        dateCard.requestFocus();

        // Month and day are zero-padded with an English locale so digits stay ASCII, e.g. 1402, 5,
        // 7 gives "1402/05/07".
        turnDateText.setText(currentDate.year + "/" + String.format(Locale.ENGLISH, "%02d", currentDate.month) + "/" + String.format(Locale.ENGLISH, "%02d", currentDate.day));

        View.OnClickListener listener = view -> {
            // Opening the picker drops the current agent, since the agent was chosen for the old
            // date.
            selectedAgent = null;
            agentCard.setVisibility(View.GONE);
            DatePickerDialog.OnDateSetListener onDateSetListener = (view1, year, monthOfYear, dayOfMonth) -> {
                currentDate.year = year;
                // The picker reports a 0-based month, so 4 becomes month 5 before formatting.
                currentDate.month = monthOfYear + 1;
                currentDate.day = dayOfMonth;
                selectedDateText = year + "/" + String.format(Locale.ENGLISH, "%02d", currentDate.month) + "/" + String.format(Locale.ENGLISH, "%02d", dayOfMonth);
                turnDateText.setText(selectedDateText);
                // A date has now been chosen, so the shift spinner is enabled again and the button
                // returns to the agent-selection label.
                shiftSpinner.setEnabled(true);
                turnButton.setText("انتخاب نمایندگی");
            };
            datePickerDialog = DatePickerDialog.newInstance(onDateSetListener, currentDate.year, currentDate.month - 1, currentDate.day);
            // Selectable days start tomorrow; after 13:00 they start one day later
            PersianCalendar[] dates = new PersianCalendar[MyApplication.turnDaysLimit];
            // Builds turnDaysLimit selectable days; each loop pass starts again from the current
            // time rather than from the previous day.
            for (int i = 0; i < MyApplication.turnDaysLimit; i++) {
                Date now = new Date();
                Date myDate = new Date(now.getTime() + (1000 * 60 * 60 * 24));
                GregorianCalendar calendar = new PersianCalendar(now.getTime());
                // For hours above 13 the base moves one day later; with turnDaysLimit 3 at 10:00
                // the days are +1, +2, +3, and at 14:00 they are +2, +3, +4.
                if (currentHour > 13) {
                    calendar = new PersianCalendar(myDate.getTime());
                }
                calendar.add(Calendar.DAY_OF_YEAR, i + 1);
                dates[i] = new PersianCalendar(calendar.getTime().getTime());
            }
            datePickerDialog.setSelectableDays(dates);
            datePickerDialog.setThemeDark(true);
            datePickerDialog.show(getFragmentManager(), "begin date picker");
        };

        datePickerButton.setOnClickListener(listener);
        turnDateText.setOnClickListener(listener);
        editDateIcon.setOnClickListener(listener);
    }

    /**
     * Prefills the name fields from the stored profile; onCreate calls it only when a profile
     * exists.
     */
    private void fillProfile(Profile profile) {
        firstNameField.setText(profile.getName());
        lastNameField.setText(profile.getLastName());
    }

    /**
     * Shows the shift card; with shifts it fills the spinner and shows turnButton, otherwise it
     * shows a "no service on this date" message and hides the spinner.
     */
    private void showShiftSection() {
        shiftCard.setVisibility(View.VISIBLE);
        shiftCard.requestFocus();

        // turnButton is made visible only here; after a vehicle pick it stays hidden when the
        // shift list comes back empty, so the flow cannot continue without shifts.
        if (shiftNames.size() > 0) {
            shiftLabelText.setText("شیفت:");
            shiftSpinner.setVisibility(View.VISIBLE);
            turnButton.setVisibility(View.VISIBLE);

            // The adapter wraps shiftNames itself, keeping spinner positions aligned with the
            // shifts list.
            ArrayAdapter<String> shiftNameAdapter = new ArrayAdapter<>(this, R.layout.item_spinner, shiftNames);
            shiftSpinner.setAdapter(shiftNameAdapter);

        } else {
            shiftLabelText.setText("برای خودرو شما در تاریخ مشخص شده خدمات ارايه نمی شود.");
            shiftSpinner.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the chosen vehicle's name and chassis number and loads its image from the app server
     * address plus the vehicle's image path.
     */
    private void showVehicle(Vehicle vehicle) {
        vehicleCard.setVisibility(View.VISIBLE);

        vehicleNameText.setText(vehicle.getVehicleName());
        chassisNumberText.setText(vehicle.getChasisNumber());
        // The image task holds the view only through a WeakReference, so it does not keep the view
        // alive after the activity goes away.
        new ImageLoadTask(new WeakReference<>(vehicleLogoView)).execute(Statics.getBaseAppServerAddress() + vehicle.getImage());
    }

    /**
     * Intent factory; the screen needs no extras because all choices are made inside it.
     */
    public static Intent createIntent(Context context) {
        return new Intent(context, TurnActivity.class);
    }

    /**
     * Sends the fault list for a booking to SaveIrads and, on success, posts the survey request;
     * finalSubmit is passed through to postSurvey to decide which confirmation is shown and
     * whether the screen closes.
     */
    private void saveProblems(ArrayList<TurnIrad> problems, String TrackingCode, Boolean finalSubmit) {
        JSONObject body = new JSONObject();
        JSONArray nodes = new JSONArray();
        try {
            // Each fault becomes one node with its description and three group fields; an empty
            // list sends an empty FaultsList array.
            for (TurnIrad problem : problems) {
                JSONObject node = new JSONObject();

                node.put("FaultDesc", problem.getFaultDesc());

                node.put("FaultG1", problem.getFaultG1());
                node.put("FaultG2", problem.getFaultG2());
                node.put("FaultG3", problem.getFaultG3());
                nodes.put(node);
            }
            body.put("FaultsList", nodes);
            body.put("TrackingCode", TrackingCode);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        ApiRequest request = new ApiRequest("/SaveIrads", body, true) {

            @Override
            public void onFailure(String message, String code) {
                UiUtils.showDialog(TurnActivity.this, new MessageDialog(TurnActivity.this, message, null, 3, null));
            }

            @Override
            public void onError(String message, String code) {
                UiUtils.showDialog(TurnActivity.this, new MessageDialog(TurnActivity.this, message, null, 3, null));
            }

            @Override
            public void onSuccess(JSONObject response) {
                // Uses the activity's TrackingCode field set by the SaveV1 response, not the
                // string parameter, for the survey call.
                postSurvey(Statics.getMobileNumber(), Long.toString(Statics.getApplicationId()), TurnActivity.this.TrackingCode, finalSubmit);
            }

            @Override
            protected void onComplete(JSONObject json) {
                super.onComplete(json);
                progressContainer.setVisibility(View.GONE);
            }
        };
        // The request runs on the shared thread pool; the progress overlay is shown right after
        // and hidden again in onComplete.
        request.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        progressContainer.bringToFront();
        progressContainer.invalidate();
        progressContainer.setVisibility(View.VISIBLE);
    }

    /**
     * Validates the form and posts the booking to SaveV1; on success it switches the screen into
     * post-booking mode with calendar, problems and finalise actions.
     */
    private void saveTurn(String turnDate, String shift,
                          String startTime, String endTime,
                          String firstName, String lastName,
                          String agentCode, String chassesNumber,
                          String twoNumPelak,
                          String regionPelak,
                          String threeNumPelak,
                          String alphabetPelak) {
        View focusParent = null;
        boolean cancel = false;
        // Checks run in order first name, last name, then the vehicle's plate, and the first
        // failure decides which view receives focus.
        if (TextUtils.isEmpty(firstName)) {
            cancel = true;
            firstNameField.setError(getString(R.string.empty_field_error_fa));
            focusParent = firstNameField;
        } else if (TextUtils.isEmpty(lastName)) {
            cancel = true;
            lastNameField.setError(getString(R.string.empty_field_error_fa));
            focusParent = lastNameField;
        } else if (selectedVehicle.getTwoNumPelak() == null || TextUtils.isEmpty(selectedVehicle.getTwoNumPelak())) {
            cancel = true;
            focusParent = firstNameField;
            UiUtils.showDialog(TurnActivity.this, new MessageDialog(TurnActivity.this,
                    "برای خودروی انتخابی شما پلاکی ثبت نشده است، لطفاً در پروفایل خود، در قسمت خودروهای من، خودرو مورد نظر را انتخاب و پلاک آن را به درستی وارد نموده و سپس مجددا تلاش نمایید.", null, 0, null));
        }

        if (cancel) {
            focusParent.requestFocus();
        } else {
            // A separate local that shadows the currentDate field; it is built with argument 0 and
            // used only for RegisterDate, which is not added to the body.
            JalaliDateValue currentDate = new JalaliDateValue(0);
            String RegisterDate = currentDate.year + "/" + String.format(Locale.ENGLISH, "%02d", currentDate.month) + "/" + String.format(Locale.ENGLISH, "%02d", currentDate.day);

            JSONObject body = new JSONObject();
            try {
                JSONArray faults = new JSONArray();

                body.put("FirstName", firstName);
                body.put("LastName", lastName);
                body.put("TwoNumPelak", twoNumPelak);
                body.put("ThreeNumPelak", threeNumPelak);
                // The wheelchair symbol used in the plate's letter slot is replaced by a plain
                // letter before sending.
                body.put("AlphabetPelak", alphabetPelak.equals("♿") ? "ژ" : alphabetPelak);
                body.put("RegionPelak", regionPelak);
                body.put("MobileNumber", Statics.getMobileNumber());
                // With org.json, putting null removes the key, so Kilometer is not present in the
                // request body.
                body.put("Kilometer", null);

                // The year is the first four characters of the date, e.g. "1402/05/07" gives 1402;
                // a shorter date string would throw here before the request is built.
                int year = Integer.parseInt(turnDate.substring(0, 4));

                body.put("TurnYear", year);
                body.put("TurnDate", turnDate);
                body.put("TurnTime", startTime);
                // agentCode must be numeric text; Integer.parseInt throws NumberFormatException
                // otherwise, and only JSONException is caught here.
                body.put("AgentCode", Integer.parseInt(agentCode));
                body.put("ChassisNumber", chassesNumber);
                body.put("CustomerStatement", "");

                body.put("CurrentUser", "1");
                // Wraps the empty faults array in another array, so FaultsList is sent as [[]];
                // actual faults are sent later through saveProblems.
                body.putOpt("FaultsList", new JSONArray(Collections.singletonList(faults)));
                body.put("Shift", shift);

            } catch (JSONException e) {
                e.printStackTrace();
            }

            ApiRequest request = new ApiRequest("/SaveV1", body, true) {

                @Override
                public void onFailure(String message, String code) {
                    UiUtils.showDialog(TurnActivity.this, new MessageDialog(TurnActivity.this, message, null, 3, null));
                }

                @Override
                public void onError(String message, String code) {
                    UiUtils.showDialog(TurnActivity.this, new MessageDialog(TurnActivity.this, message, null, 3, null));
                }

                @Override
                public void onSuccess(JSONObject response) {

                    // Reads Data.result from the response; TrackingCode defaults to 0 and Text to
                    // the string "null" when missing.
                    JSONObject dataObj = response.optJSONObject("Data");
                    JSONObject resultObj = dataObj.optJSONObject("result");

                    TrackingCode = resultObj.optInt("TrackingCode", 0);
                    TurnText = resultObj.optString("Text", "null");
                    // After a booking turnButton no longer advances the flow; its listener is
                    // replaced below to add the booking to the calendar.
                    turnButton.setText("ثبت نوبت در تقویم شما");
                    addProblemsButton.setVisibility(View.VISIBLE);
                    closeTurnButton.setVisibility(View.VISIBLE);

                    addProblemsButton.setOnClickListener(v -> {
                        // Request code 2 brings the edited fault list back to onActivityResult,
                        // which posts it with finalSubmit false.
                        startActivityForResult(ProblemsActivity.createIntent(TurnActivity.this, String.valueOf(TrackingCode), problems), 2);
                    });

                    turnButton.setOnClickListener(v -> {
                        addToCalendar(startTime, endTime, String.valueOf(TrackingCode));
                    });

                    closeTurnButton.setOnClickListener(view -> {
                        // Finalising posts the current fault list with finalSubmit true, which
                        // leads postSurvey to close the screen.
                        saveProblems(problems, String.valueOf(TrackingCode), true);
                    });

                    // Locks all earlier sections so the saved booking's vehicle, date, shift and
                    // agent can no longer be changed.
                    lockSections();

                    // Registers a reminder with the full name as typed in the fields plus the
                    // vehicle's chassis number and name.
                    ReminderService.getInstance().registerTurn(firstNameField.getText().toString() + " " + lastNameField.getText().toString(), selectedVehicle.getChasisNumber(), selectedVehicle.getVehicleName());

                    // The confirmation shows the tracking code and, when the response had one, the
                    // extra text on a new line; closing it starts the three-step tour.
                    MessageDialog dialog = new MessageDialog(TurnActivity.this, String.format(Locale.ENGLISH, "برای شما نوبتی با کد رزرو %d ثبت شد.", TrackingCode) + (TurnText.equals("null") ? "" : ("\n" + TurnText)), view1 -> {

                        FancyShowCaseView.Builder sb21 = new FancyShowCaseView.Builder(TurnActivity.this);
                        sb21.backgroundColor(Color.parseColor("#CC000000"));
                        sb21.focusBorderColor(Color.YELLOW);
                        sb21.focusOn(turnButton);
                        sb21.title("میتوانید نوبت ثبت شده را به تقویم خود اضافه کنید تا بعدا یادتان نرود!");
                        sb21.focusShape(FocusShape.ROUNDED_RECTANGLE);
                        sb21.roundRectRadius(50);
                        // showOnce ids keep each tour step from being shown again once seen.
                        FancyShowCaseView buttonCartShowcase = sb21.showOnce("34").build();

                        FancyShowCaseView.Builder sb31 = new FancyShowCaseView.Builder(TurnActivity.this);
                        sb31.backgroundColor(Color.parseColor("#CC000000"));
                        sb31.focusBorderColor(Color.YELLOW);
                        sb31.focusOn(addProblemsButton);
                        sb31.title("توصیه میشود به منظور بالا بردن کیفیت خدمات در نمایندگی انتخابی تان، از اینجا لیست ایرادات خودرو را وارد نمایید.");
                        sb31.focusShape(FocusShape.ROUNDED_RECTANGLE);
                        sb31.roundRectRadius(50);
                        FancyShowCaseView cartShowcase = sb31.showOnce("35").build();

                        FancyShowCaseView.Builder sb41 = new FancyShowCaseView.Builder(TurnActivity.this);
                        sb41.backgroundColor(Color.parseColor("#CC000000"));
                        sb41.focusBorderColor(Color.YELLOW);
                        sb41.focusOn(closeTurnButton);
                        sb41.title("و سپس نوبت ثبت شده را ثبت نهایی کنید.");
                        sb41.focusShape(FocusShape.ROUNDED_RECTANGLE);
                        sb41.roundRectRadius(50);
                        FancyShowCaseView orderShowcase = sb41.showOnce("36").build();

                        // The queue shows the calendar, problems and finalise hints one after
                        // another in the order added.
                        FancyShowCaseQueue sequence1 = new FancyShowCaseQueue();

                        sequence1.add(buttonCartShowcase);
                        sequence1.add(cartShowcase);
                        sequence1.add(orderShowcase);

                        sequence1.show();
                    }, 0, null);

                    UiUtils.showDialog(TurnActivity.this, dialog);
                }

                @Override
                protected void onComplete(JSONObject json) {
                    super.onComplete(json);
                    progressContainer.setVisibility(View.GONE);
                }
            };
            request.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            progressContainer.bringToFront();
            progressContainer.invalidate();
            progressContainer.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Opens the system calendar insert screen for the booking on currentDate between the given
     * start and end times, with the vehicle, agent name and tracking code in the event text.
     */
    private void addToCalendar(String timeInFarsi, String endStartInFarsi, String TrackingCode) {
        try {
            // Times are read at fixed positions as HH:mm, e.g. "08:30" gives hour 8 and minute 30.
            String hourOfDayFromPicker = timeInFarsi.substring(0, 2);
            String minuteOfDayFromPicker = timeInFarsi.substring(3, 5);

            String endHourOfDayFromPicker = endStartInFarsi.substring(0, 2);
            String endMinuteOfDayFromPicker = endStartInFarsi.substring(3, 5);

            // The Jalali date is converted to Gregorian because the calendar provider takes epoch
            // milliseconds.
            JalaliDate jalaliDate2 = new JalaliDate(currentDate.year, currentDate.month, currentDate.day);
            GregorianCalendar gregorianCalendar = jalaliDate2.toGregorianCalendar();

            // Calendar.MONTH is 0-based both when read and when passed to the constructor, so the
            // month carries over unchanged.
            GregorianCalendar beginTime = new GregorianCalendar(gregorianCalendar.get(Calendar.YEAR), gregorianCalendar.get(Calendar.MONTH), gregorianCalendar.get(Calendar.DATE), Integer.parseInt(hourOfDayFromPicker), Integer.parseInt(minuteOfDayFromPicker));
            GregorianCalendar endTime = new GregorianCalendar(gregorianCalendar.get(Calendar.YEAR), gregorianCalendar.get(Calendar.MONTH), gregorianCalendar.get(Calendar.DATE), Integer.parseInt(endHourOfDayFromPicker), Integer.parseInt(endMinuteOfDayFromPicker));

            Intent intent = new Intent(Intent.ACTION_INSERT)
                    .setData(CalendarContract.Events.CONTENT_URI)
                    .putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, beginTime.getTimeInMillis())
                    .putExtra(CalendarContract.EXTRA_EVENT_END_TIME, endTime.getTimeInMillis())
                    .putExtra(CalendarContract.Events.TITLE, String.format("نوبت خدمات Acme برای خودرو %s", selectedVehicle.getVehicleName()))
                    .putExtra(CalendarContract.Events.DESCRIPTION, String.format("نوبت خدمات Acme برای خودرو %s در نمایندگی %s که با کد پیگیری %s ثبت شده است.", selectedVehicle.getVehicleName(), selectedAgent.getAgentName(), TrackingCode))
                    .putExtra(CalendarContract.Events.EVENT_LOCATION, selectedAgent.getAddress())
                    .putExtra(CalendarContract.Events.AVAILABILITY, CalendarContract.Events.AVAILABILITY_BUSY);
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Freezes the booking form: disables the cards, hides the edit icons and shows the faders over
     * each section.
     */
    private void lockSections() {
        vehicleCard.setEnabled(false);
        agentCard.setEnabled(false);
        dateCard.setEnabled(false);
        shiftCard.setEnabled(false);

        editAgentIcon.setVisibility(View.GONE);
        editShiftIcon.setVisibility(View.GONE);
        editVehicleIcon.setVisibility(View.GONE);
        editDateIcon.setVisibility(View.GONE);

        profileFader.setVisibility(View.VISIBLE);
        vehicleFader.setVisibility(View.VISIBLE);
        dateFader.setVisibility(View.VISIBLE);
        shiftFader.setVisibility(View.VISIBLE);
        agentFader.setVisibility(View.VISIBLE);

        // Swallows clicks so the faded sections can no longer be edited
        View.OnClickListener lockListener = view -> {
        };

        profileFader.setOnClickListener(lockListener);
        vehicleFader.setOnClickListener(lockListener);
        dateFader.setOnClickListener(lockListener);
        shiftFader.setOnClickListener(lockListener);
        agentFader.setOnClickListener(lockListener);
    }

    /**
     * Posts the mobile number, application id and booking id to the survey endpoint, then shows
     * either a survey prompt or a plain success message.
     */
    private void postSurvey(String mobileNumber, String applicationId, long TrackingCode,
                            Boolean finalSubmit) {
        JSONObject body = new JSONObject();

        try {
            body.put("MobileNumber", mobileNumber);
            body.put("DclmId", applicationId);
            body.put("TurnId", TrackingCode);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        ApiRequest request = new ApiRequest("/vehicle/Survey", body, true) {

            @Override
            public void onFailure(String message, String error) {
                UiUtils.showDialog(TurnActivity.this, new MessageDialog(TurnActivity.this, error, null, 3, null));
            }

            @Override
            public void onError(String error, String code) {
                UiUtils.showDialog(TurnActivity.this, new MessageDialog(TurnActivity.this, error, null, 3, null));
            }

            @Override
            public void onSuccess(JSONObject response) {
                try {
                    // getJSONObject throws when Data is missing; that case is caught and logged,
                    // and no dialog is shown.
                    JSONObject survey = response.getJSONObject("Data");
                    String link = survey.optString("Link", "");
                    boolean visible = survey.optBoolean("Visible", false);

                    // When the server marks the survey visible, both dialog buttons close the
                    // screen, and the positive one opens the survey link first.
                    if (visible) {
                        MessageDialog dialog = new MessageDialog(TurnActivity.this, "ثبت نوبت شما با موفقیت نهایی شد.\n" +
                                "لطفاً با شرکت در نظر سنجی ما را در افزایش کیفیت خدمات به مشتریان یاری نمایید.", v -> {
                            UrlActivity.start(TurnActivity.this, link, "نظرسنجی");
                            finish();
                        },1,v -> finish());
                        UiUtils.showDialog(TurnActivity.this, dialog);
                    } else {

                        // Without a survey, a final submit closes the screen after the message,
                        // while a problems-only save leaves the screen open for more edits.
                        if (finalSubmit) {
                            MessageDialog dialog1 = new MessageDialog(TurnActivity.this, "ثبت نوبت با موفقیت نهایی شد.", v -> finish(),0,null);
                            UiUtils.showDialog(TurnActivity.this, dialog1);
                        } else {
                            MessageDialog dialog1 = new MessageDialog(TurnActivity.this, "ثبت ایرادات با موفقیت انجام شد.", null,0,null);
                            UiUtils.showDialog(TurnActivity.this, dialog1);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onComplete(JSONObject response) {
                progressContainer.setVisibility(View.GONE);
            }
        };
        request.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        progressContainer.bringToFront();
        progressContainer.invalidate();
        progressContainer.setVisibility(View.VISIBLE);
    }

    @Override
    void afterResume() {
        FancyShowCaseView.Builder sb11 = new FancyShowCaseView.Builder(this);
        sb11.backgroundColor(Color.parseColor("#CC000000"));
        sb11.focusBorderColor(Color.YELLOW);
        sb11.focusOn(profileCard);
        sb11.title("ابتدا نام و نام خانوادگی خود را وارد نمایید.");
        sb11.focusShape(FocusShape.ROUNDED_RECTANGLE);
        sb11.roundRectRadius(50);
        FancyShowCaseView profileShowcase = sb11.showOnce("29").build();

        FancyShowCaseView.Builder sb21 = new FancyShowCaseView.Builder(this);
        sb21.backgroundColor(Color.parseColor("#CC000000"));
        sb21.focusBorderColor(Color.YELLOW);
        sb21.focusOn(turnButton);
        sb21.title("سپس با لمس این دکمه خودرو خود را انتخاب نمایید.");
        sb21.focusShape(FocusShape.ROUNDED_RECTANGLE);
        sb21.roundRectRadius(50);
        FancyShowCaseView menuShowcase = sb21.showOnce("30").build();

        FancyShowCaseQueue sequence = new FancyShowCaseQueue();
        sequence.add(profileShowcase);
        sequence.add(menuShowcase);
        sequence.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 0:
                if (resultCode == RESULT_OK) {
                    // A vehicle result must contain the vehicle; requireNonNull throws at once if
                    // it is missing instead of failing later in showVehicle.
                    selectedVehicle = (Vehicle) data.getSerializableExtra("selectedVehicle");
                    showVehicle(Objects.requireNonNull(selectedVehicle));
                    showDateSection();
                    // Shifts are reloaded for every vehicle pick; turnButton stays hidden until
                    // showShiftSection shows it when the list is not empty.
                    loadShifts();
                    turnButton.setText("انتخاب نمایندگی");
                    turnButton.setVisibility(View.GONE);
                    // A new vehicle invalidates any agent chosen for the previous one.
                    selectedAgent = null;
                    agentCard.setVisibility(View.GONE);
                }
                break;
            case 2:
                if (resultCode == RESULT_OK) {

                    // Replaces the whole problems field with the result, which may be null; the
                    // tracking code sent is taken from the first fault.
                    problems = data.getParcelableArrayListExtra("problems");
                    if (problems != null && !problems.isEmpty()) {
                        saveProblems(problems, problems.get(0).getTrackingCode(), false);
                    } else {
                        Toast.makeText(getApplicationContext(), "لیست ایراد ها خالی است", Toast.LENGTH_LONG).show();
                    }


                }
                break;
            case 107:
                if (resultCode == RESULT_OK) {
                    selectedAgent = (SelectableAgent) data.getSerializableExtra("agent");
                    showAgent(Objects.requireNonNull(selectedAgent));
                    // The returned date replaces the date text and selectedDateText, which is the
                    // value saveTurn sends.
                    selectedDateText = data.getExtras().getString("date", "");
                    turnDateText.setText(selectedDateText);

                    // With name, vehicle and agent all set, the next button press takes the final
                    // branch of the click handler and calls saveTurn.
                    turnButton.setText("ثبت نوبت");

                    FancyShowCaseView.Builder sb20 = new FancyShowCaseView.Builder(TurnActivity.this);
                    sb20.backgroundColor(Color.parseColor("#CC000000"));
                    sb20.focusBorderColor(Color.YELLOW);
                    sb20.focusOn(turnButton);
                    sb20.title("حالا با لمس دکمه ثبت نوبت درخواست خود را به Acme ارسال نمایید.");
                    sb20.focusShape(FocusShape.ROUNDED_RECTANGLE);
                    sb20.roundRectRadius(50);
                    FancyShowCaseView showcaseView = sb20.showOnce("62").build();
                    showcaseView.show();
                }
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_turn);


        progressContainer = findViewById(R.id.loading_container);

        profileCard = findViewById(R.id.cv_profile);
        vehicleCard = findViewById(R.id.cv_vehicle);
        agentCard = findViewById(R.id.cv_agent);
        dateCard = findViewById(R.id.cv_date);
        shiftCard = findViewById(R.id.cv_shift);

        profileFader = findViewById(R.id.iv_profile_fader);
        vehicleFader = findViewById(R.id.iv_vehicle_fader);
        dateFader = findViewById(R.id.iv_date_fader);
        shiftFader = findViewById(R.id.iv_shift_fader);
        agentFader = findViewById(R.id.iv_agent_fader);

        editVehicleIcon = findViewById(R.id.iv_edit_vehicle);
        editDateIcon = findViewById(R.id.iv_edit_date);
        editShiftIcon = findViewById(R.id.iv_edit_shift);
        editAgentIcon = findViewById(R.id.iv_edit_agent);

        turnDateText = findViewById(R.id.tv_turn_date);
        datePickerButton = findViewById(R.id.iv_date_picker);
        turnButton = findViewById(R.id.btn_turn);
        addProblemsButton = findViewById(R.id.btn_add_problems);
        closeTurnButton = findViewById(R.id.btn_close_turn);

        firstNameField = findViewById(R.id.first_name_field);
        lastNameField = findViewById(R.id.last_name_field);

        // Views inside the cards are looked up from their card so ids can repeat across card
        // layouts.
        vehicleNameText = vehicleCard.findViewById(R.id.tv_vehicle_name);
        chassisNumberText = vehicleCard.findViewById(R.id.tv_chasis_number);
        vehicleLogoView = vehicleCard.findViewById(R.id.iv_vehicle_logo);

        agentCodeText = agentCard.findViewById(R.id.tv_agent_code);
        agentNameText = agentCard.findViewById(R.id.tv_agent_name);
        agentAddressText = agentCard.findViewById(R.id.tv_agent_address);
        agentPhoneText = agentCard.findViewById(R.id.tv_agent_tell_number);

        shiftLabelText = shiftCard.findViewById(R.id.tv_shift_label);
        shiftSpinner = shiftCard.findViewById(R.id.shift_spinner);

        Calendar now = Calendar.getInstance();
        currentHour = now.get(Calendar.HOUR_OF_DAY);
        UiUtils.log("currentHourIn24Format", "currentHourIn24Format " + currentHour);

        // Editing the vehicle clears it and reopens the vehicle list with request code 0,
        // restarting the flow from the vehicle step.
        editVehicleIcon.setOnClickListener(v -> {
            selectedVehicle = null;
            turnButton.setText("انتخاب خودرو");
            vehicleCard.setVisibility(View.GONE);
            startActivityForResult(VehicleListActivity.createIntent(this,
                    "برای کدام یک از خودروهای خودتان میخواهید نوبت اخذ نمایید؟",
                    true, "SaveV1"), 0);
        });

        // Position read before any adapter is set; selections that report this same position are
        // ignored so they do not clear the agent.
        int initialPosition = shiftSpinner.getSelectedItemPosition();
        shiftSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (initialPosition == position) {
                    return;
                }
                // A real shift change drops the agent, since it was chosen for the previous shift.
                selectedAgent = null;
                agentCard.setVisibility(View.GONE);
                turnButton.setText("انتخاب نمایندگی");
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        editShiftIcon.setOnClickListener(v -> {
            shiftSpinner.performClick();
        });

        editAgentIcon.setOnClickListener(v -> {
            selectedAgent = null;
            agentCard.setVisibility(View.GONE);
            turnButton.setText("انتخاب نمایندگی");
            // The map picker is opened only when shifts are loaded, because it needs the selected
            // shift's code.
            if (shifts.size() > 0)
                MapActivity.startTurnMode(this, turnDateText.getText().toString(), selectedVehicle.getChasisNumber(), shifts.get(shiftSpinner.getSelectedItemPosition()).getCode());
        });

        // Main button advancing one step per press: name fields, then vehicle, then agent, then
        // saving the booking.
        turnButton.setOnClickListener(v -> {
            String firstName = firstNameField.getText().toString();

            String lastName = lastNameField.getText().toString();

            if (TextUtils.isEmpty(firstName)) {
                firstNameField.setError(getString(R.string.empty_field_error_fa));
                firstNameField.requestFocus();
            } else if (TextUtils.isEmpty(lastName)) {
                lastNameField.setError(getString(R.string.empty_field_error_fa));
                lastNameField.requestFocus();
            } else if (selectedVehicle == null) {
                startActivityForResult(VehicleListActivity.createIntent(this,
                        "برای کدام یک از خودروهای خودتان میخواهید نوبت اخذ نمایید؟",
                        true, "SaveV1"), 0);
                turnButton.setText("انتخاب خودرو");
            } else if (selectedAgent == null) {
                // Uses the spinner position as an index into shifts; this branch is reached only
                // after a vehicle pick, which also starts loadShifts.
                MapActivity.startTurnMode(this, turnDateText.getText().toString(), selectedVehicle.getChasisNumber(), shifts.get(shiftSpinner.getSelectedItemPosition()).getCode());
                turnButton.setText("انتخاب نمایندگی");
            } else {
                if (shifts.size() > 0) {
                    String start, end;
                    selectedShift = shifts.get(shiftSpinner.getSelectedItemPosition());
                    // Shift codes "1" and "0" use the agent's first-shift hours, and any other
                    // code uses the second-shift hours.
                    if (selectedShift.getCode().equals("1") || selectedShift.getCode().equals("0")) {
                        start = selectedAgent.getShiftOneStartTime();
                        end = selectedAgent.getShiftOneEndTime();
                    } else {
                        start = selectedAgent.getShiftTwoStartTime();
                        end = selectedAgent.getShiftTwoEndTime();
                    }

                    saveTurn(selectedDateText, selectedShift.getCode(),
                            start,
                            end,
                            firstName, lastName,
                            selectedAgent.getAgentCode(),
                            selectedVehicle.getChasisNumber(), selectedVehicle.getTwoNumPelak(),
                            selectedVehicle.getRegionPelak(), selectedVehicle.getThreeNumPelak(), selectedVehicle.getAlphabetPelak());
                }
            }
        });

        Profile profile = DataManager.getProfile();
        if (profile != null) {
            fillProfile(profile);
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        new Handler().postDelayed(() -> UiUtils.showDialog(TurnActivity.this,
                new MessageDialog(TurnActivity.this, "اخذ نوبت براي خدمات صافکاري و نقاشي به صورت حضوري يا هماهنگي تلفني با نمايندگي مي‌باشد.", null, 0, null)), 500);

        // Uses the same hour threshold as the date picker, passing 2 above 13 o'clock and 1
        // otherwise.
        currentDate = new JalaliDateValue(currentHour > 13 ? 2 : 1);
    }

    /**
     * Fetches the shift list, rebuilds shifts and shiftNames together, shows the shift section and
     * queues the date, shift and agent tour steps.
     */
    protected void loadShifts() {
        JSONObject body = new JSONObject();

        ApiRequest request = new ApiRequest("/shiftsv1", body, false) {
            @Override
            public void onFailure(String message, String code) {
                UiUtils.showDialog(TurnActivity.this, new MessageDialog(TurnActivity.this, message, null, 3, null));
            }

            @Override
            public void onError(String message, String code) {
                UiUtils.showDialog(TurnActivity.this, new MessageDialog(TurnActivity.this, message, null, 3, null));
            }

            @Override
            public void onSuccess(JSONObject response) {
                // Assumes Data is present in the response; a missing List only leaves both lists
                // empty.
                JSONObject dataObj = response.optJSONObject("Data");
                JSONArray listJArray = dataObj.optJSONArray("List");
                GsonBuilder builder = new GsonBuilder();
                // Final, transient and static fields of Shift are skipped when mapping JSON;
                // serializeNulls only affects writing, not this parsing.
                builder.excludeFieldsWithModifiers(Modifier.FINAL, Modifier.TRANSIENT, Modifier.STATIC);
                builder.serializeNulls();

                Gson gson = builder.create();

                // Both lists are cleared together so a reload after picking another vehicle does
                // not mix old and new shifts.
                shiftNames.clear();
                shifts.clear();
                if (listJArray != null) {
                    for (int i = 0; i < listJArray.length(); i++) {
                        JSONObject shiftObj = listJArray.optJSONObject(i);
                        Shift shift = gson.fromJson(shiftObj.toString(), Shift.class);
                        shifts.add(shift);
                        shiftNames.add(shift.getTitle());
                    }
                }

                showShiftSection();

                FancyShowCaseView.Builder sb11 = new FancyShowCaseView.Builder(TurnActivity.this);
                sb11.backgroundColor(Color.parseColor("#CC000000"));
                sb11.focusBorderColor(Color.YELLOW);
                sb11.focusOn(dateCard);
                sb11.title("تاریخ مورد نظر خود را مشخص نمایید.");
                sb11.focusShape(FocusShape.ROUNDED_RECTANGLE);
                sb11.roundRectRadius(50);
                sb11.titleGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
                FancyShowCaseView dateShowcase = sb11.showOnce("31").build();

                FancyShowCaseView.Builder sb21 = new FancyShowCaseView.Builder(TurnActivity.this);
                sb21.backgroundColor(Color.parseColor("#CC000000"));
                sb21.focusBorderColor(Color.YELLOW);
                sb21.focusOn(shiftCard);
                sb21.title("سپس شیفت نوبت را انتخاب نمایید.");
                sb21.focusShape(FocusShape.ROUNDED_RECTANGLE);
                sb21.roundRectRadius(50);
                sb21.titleGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
                FancyShowCaseView menuShowcase = sb21.showOnce("32").build();

                FancyShowCaseView.Builder sb31 = new FancyShowCaseView.Builder(TurnActivity.this);
                sb31.backgroundColor(Color.parseColor("#CC000000"));
                sb31.focusBorderColor(Color.YELLOW);
                sb31.focusOn(turnButton);
                sb31.title("سپس نمایندگی را انتخاب نمایید.");
                sb31.focusShape(FocusShape.ROUNDED_RECTANGLE);
                sb31.roundRectRadius(50);
                FancyShowCaseView chooseShowcase = sb31.showOnce("33").build();

                FancyShowCaseQueue sequence1 = new FancyShowCaseQueue();
                sequence1.add(dateShowcase);
                sequence1.add(menuShowcase);
                sequence1.add(chooseShowcase);
                // Starts the three-step tour; steps already shown under their showOnce ids are not
                // shown again.
                sequence1.show();
            }

            @Override
            public void onComplete(JSONObject json) {
                progressContainer.setVisibility(View.GONE);
            }
        };
        request.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        // The overlay is raised and shown after the request starts; onComplete hides it when the
        // call ends.
        progressContainer.bringToFront();
        progressContainer.invalidate();
        progressContainer.setVisibility(View.VISIBLE);
    }
}
