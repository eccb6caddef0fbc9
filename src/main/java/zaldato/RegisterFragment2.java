/*
 * Builds the second registration wizard page, which collects a chassis number and a four-part
 * licence plate. Typing in the chassis field clears any earlier result and schedules
 * input_finish_checker on postHandler. After typing stops, runMethod checks the network and the
 * length, normalises the text with Template.validateVin, and runs AsyncValidateChs2. That task
 * calls WebService.doValidateChs2 off the main thread and stores the result in vehicleEntity and
 * in registration data. The Next button needs every plate part, a selected letter in p, and a
 * vehicleEntity holding both VIN and motor. It then saves VIN, engine number and plate, and moves
 * the activity's pager to item 2.
 */
package zaldato;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import androidx.fragment.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import database.DBAdapter;
import database.EMDADDBAdapter;

import formstyle.TransparentProgressDialog;

import ir.landatix.isaco.R;

import utility.Template;
import utility.VehicleEntity;

import webservice.CheckNetwork;
import webservice.WebService;

/**
 * The Registration Page 2 Fragment class <br>
 * Contains the properties and methods for the Second Registration Wizard page
 *
 */
public class RegisterFragment2 extends Fragment {
    /**
     * The Fragment's page number
     */
    private int page;
    /**
     * The Fragment's Title
     */
    private String title;

    String os;


    /**
     * Fragment instantiation
     * @return RegisterFragment2 Object
     */
    public static RegisterFragment2 newInstance(int page, String title) {
        RegisterFragment2 fragmentFirst = new RegisterFragment2();
        Bundle args = new Bundle();
        args.putInt("someInt", page);
        args.putString("someTitle", title);
        fragmentFirst.setArguments(args);
        return fragmentFirst;
    }

    /**
     * Onload method <br>
     * get the page number and the title from the arguments
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        page = getArguments().getInt("someInt", 0);
        title = getArguments().getString("someTitle");
    }

    @Override
    public void onDestroy() {
        // Removes any pending check so runMethod cannot run after the fragment is gone, when its
        // views and activity are no longer usable.
        postHandler.removeCallbacks(input_finish_checker);
        super.onDestroy();
    }

    /**
     * Chassis number strings
     */
    String shasi, ss;
    /**
     * Plaque NO 1
     */
    EditText plakNo1;
    /**
     * Plaque NO 3
     */
    EditText plakNo3;
    /**
     * TextView of the Vehicle name
     */
    public TextView nameKhodroTextView;
    /**
     * EditTextView of the Vin
     */
    public EditText shomareShasiEditText;

    /**
     * Plaque NO 4
     */
    EditText plakNo4;
    /**
     * Spinner of the Plaque alphabet
     */
    Spinner plakSpinner;

    EditText vin;
    String plaque;
    /**
     * Progress dialog shown during the webservice call
     */
    TransparentProgressDialog pbHeaderProgress;
    /**
     * The Vehicle Object
     */
    VehicleEntity vehicleEntity;
    /**
     * Handler for postDelay
     */
    Handler postHandler = new Handler();

    /**
     * Registration data database adapter
     */
    EMDADDBAdapter handler;
    /**
     * Runnable that starts the Vin validation once typing has stopped
     */
    private Runnable input_finish_checker = new Runnable() {
        // Posted with a delay of delay ms after the last edit, so the time test normally passes.
        // E.g. an edit at t=10000 runs at about t=11000, which is greater than 10000+1000-500, and
        // runMethod starts.
        public void run() {
            if (System.currentTimeMillis() > (last_text_edit + delay - 500)) {
                runMethod();
            }
        }
    };
    /**
     * Delay in milliseconds before validating
     */
    long delay = 1000;
    /**
     * Time of the last text edit in milliseconds
     */
    long last_text_edit = 0;
    /**
     * TextWatcher Object
     */
    private final TextWatcher mTextEditorWatcher = new TextWatcher() {
        // When the text has 8 or 17 characters and no engine number is stored, it calls
        // doValidateChs2 directly on the calling thread and copies VIN, name and motor into the
        // field, label and registration data.
        public void beforeTextChanged(CharSequence s, int start,
                                      int count, int after) {
        }

        public void onTextChanged(CharSequence s, int start,
                                  int before, int count) {
            String shomareMotor = handler.getRegistrationData("shomaremotor");
            if ((s.length() == 8 || s.length() == 17) && shomareMotor.equals("") || shomareMotor == null) {
                new WebService();
                VehicleEntity vehicleEntity = WebService.doValidateChs2(String.valueOf(s));
                shomareShasiEditText.setText(vehicleEntity.getVin());
                nameKhodroTextView.setText(vehicleEntity.getName());
                handler.updateRegistrationData("shomaremotor", vehicleEntity.getMotor());

            }
        }

        public void afterTextChanged(Editable s) {
        }
    };


    /**
     * The Fragment after onLoad and before onStart <br>
     * Contains Input Text fields, initial data, callbacks and listeners object implementations
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        final View view = inflater.inflate(R.layout.register_fragment2, container, false);

        // Must be assigned before any listener below can fire, since the watchers, the Next button
        // and the async task all write through it.
        handler = new EMDADDBAdapter(getActivity());
        String shomareshasi = handler.getRegistrationData("shomareshasi");
        String shomaremotor = handler.getRegistrationData("shomaremotor");
        String nameKhodro = "";
        shomareShasiEditText = (EditText) view.findViewById(R.id.ShomareShasi);
        nameKhodroTextView = (TextView) view.findViewById(R.id.NameKhodro);
        // Each change cancels the pending check and clears shasi, vehicleEntity and the shown
        // name, so Next cannot accept a result for older text. Fast typing keeps cancelling and
        // reposting, so runMethod runs once, about delay ms after the last keystroke.
        shomareShasiEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                postHandler.removeCallbacks(input_finish_checker);
                shasi = null;
                vehicleEntity = null;
                nameKhodroTextView.setText("");
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Clearing the field schedules nothing, so no validation runs on empty text.
                if (s.length() > 0) {
                    last_text_edit = System.currentTimeMillis();
                    postHandler.postDelayed(input_finish_checker, delay);
                }


            }
        });


        // Row 1 of DBAdapter supplies defaults: stringCode is split on "@", with field 2 as
        // chassis number (used only if none is stored) and field 4 as vehicle name. E.g.
        // "a@b@VIN1@c@Car" gives five parts, so shomareshasi becomes "VIN1" and nameKhodro becomes
        // "Car". With exactly four parts only the chassis number is taken.
        DBAdapter check = new DBAdapter(getActivity());
        Cursor rs = check.getData(1);
        if (rs.getCount() > 0) {
            rs.moveToFirst();
            String dbStringCode = rs.getString(rs.getColumnIndex("stringCode"));
            String[] detail = dbStringCode.split("@");

            String dbplaque = rs.getString(rs.getColumnIndex("plaque"));
            // The stored plaque is split on "@" into the detail1 field.
            detail1 = dbplaque.split("@");
            if (detail.length > 3) {
                if (shomareshasi.equals("")) {
                    shomareshasi = detail[2];
                }
                if (shomaremotor.equals("")) {
                }
                if (detail.length > 4) {
                    nameKhodro = detail[4];
                }

            }
        }
        // The cursor is closed whether or not a row was found.
        rs.close();
        handler.getRegistrationData("Pelak");
        // Pre-fill happens only when the activity's firstUserInfo flag is true. Setting the text
        // fires the chassis watcher, so validation is scheduled just as if the user had typed.
        if (!shomareshasi.equals("")) {
            if (((RegisterActivity) getActivity()).firstUserInfo == true)
                shomareShasiEditText.setText(shomareshasi);
        }

        if (!nameKhodro.equals("") && ((RegisterActivity) getActivity()).firstUserInfo == true) {
            nameKhodroTextView.setText(nameKhodro);
        }

        plakNo1 = (EditText) view.findViewById(R.id.plakNo1);
        plakNo3 = (EditText) view.findViewById(R.id.plakNo3);
        plakNo4 = (EditText) view.findViewById(R.id.plakNo4);

        // Focus moves forward on its own: two characters in plakNo1 go to the spinner, three in
        // plakNo3 go to plakNo4, and two in plakNo4 go to Next. plakSpinner is assigned further
        // down, which comes before any text change can fire this watcher.
        plakNo1.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            public void afterTextChanged(Editable s) {
                if (plakNo1.length() == 2)
                    plakSpinner.requestFocus();
            }
        });
        plakNo3.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            public void afterTextChanged(Editable s) {
                if (plakNo3.length() == 3)
                    plakNo4.requestFocus();
            }
        });
        plakNo4.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            public void afterTextChanged(Editable s) {
                if (plakNo4.length() == 2)
                    view.findViewById(R.id.Next).requestFocus();
            }
        });

        // The spinner lists the alphabet resource, and the selected entry is kept in p for
        // building the plate.
        String[] pl = getResources().getStringArray(R.array.alphabet);
        plakSpinner = (Spinner) view.findViewById(R.id.plakSpinner);
        ArrayAdapter<String> adapter2 = new ArrayAdapter<String>(getActivity(),
                R.layout.custom_spinner, pl);
        plakSpinner.setAdapter(adapter2);
        plakSpinner.requestFocus();

        plakSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {

                // p tracks the current selection; onNothingSelected resets it to null, which
                // blocks the Next button.
                p = (String) (parent.getItemAtPosition(position));

            }

            public void onNothingSelected(AdapterView<?> adapterView) {
                p = null;
            }
        });

        view.findViewById(R.id.Next).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The plate text is a fixed prefix followed by plakNo4, a space, plakNo3, the
                // letter p and plakNo1. E.g. "12", "345", letter X and "67" give prefix+"12
                // 345X67". It is built before the checks but stored only after they pass.
                String pelak = ("\u0627\u06cc\u0631\u0627\u0646") + plakNo4.getText().toString() + " " + plakNo3.getText().toString() + p + plakNo1.getText().toString();

                try {
                    // Checks in order: any empty plate part or no letter, then no validation
                    // result, then a result missing motor or VIN. Each failure shows a long toast
                    // at the top, 100 px down, and returns without saving.
                    if (plakNo4.getText().toString().equals("") || plakNo3.getText().toString().equals("") || plakNo1.getText().toString().equals("") || p == null) {
                        Toast toast = Toast.makeText(getActivity(), "لطفا پلاک خودرو را به طور کامل وارد نمایید", Toast.LENGTH_LONG);
                        toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 100);
                        toast.show();
                        return;
                    } else if (vehicleEntity == null) {
                        Toast toast = Toast.makeText(getActivity(), "لطفا شماره شاسی خودرو را طور صحیح وارد نمایید", Toast.LENGTH_LONG);
                        toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 100);
                        toast.show();
                        return;
                    } else if (vehicleEntity.getMotor() == null || vehicleEntity.getVin() == null) {
                        Toast toast = Toast.makeText(getActivity(), "لطفا شماره شاسی خودرو را طور صحیح وارد نمایید", Toast.LENGTH_LONG);
                        toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 100);
                        toast.show();
                        return;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(getActivity(), "اطلاعات را کامل تکمیل فرمایید", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (vehicleEntity != null) {
                    if (vehicleEntity.getVin() != null && vehicleEntity.getMotor() != null) {
                        // VIN, engine number and plate are saved under the keys later pages read;
                        // then the pager moves to item 2 and the adapter is asked for item 2.
                        handler.updateRegistrationData("shomareshasi", vehicleEntity.getVin());
                        handler.updateRegistrationData("shomaremotor", vehicleEntity.getMotor());
                        handler.updateRegistrationData("pelak", pelak);
                        ((RegisterActivity) getActivity()).mPager.setCurrentItem(2);
                        ((RegisterActivity) getActivity()).mAdapter.getItem(2);
                    } else {
                        // Stored values are cleared and validation is run again on the current
                        // field text.
                        handler.updateRegistrationData("shomareshasi", "");
                        handler.updateRegistrationData("shomaremotor", "");
                        handler.updateRegistrationData("pelak", "");
                        runMethod();
                    }
                } else {
                    handler.updateRegistrationData("shomareshasi", "");
                    handler.updateRegistrationData("shomaremotor", "");
                    handler.updateRegistrationData("pelak", "");
                    runMethod();
                }
            }
        });
        return view;
    }

    /**
     * Method Supporting the webservice call
     */
    public void runMethod() {
        // Without a connection, a non-cancelable alert with one accept button is shown instead.
        // With a connection, only an enabled field of 17 or 8 characters proceeds; other lengths
        // do nothing.
        if (CheckNetwork.haveNetworkConnection(getActivity())) {
            if ((shomareShasiEditText.getText().length() == 17 || shomareShasiEditText.getText().length() == 8) && shomareShasiEditText.isEnabled()) {
                // A null from Template.validateVin means the text was rejected and a toast is
                // shown; otherwise the returned value is what the task sends to the service.
                shasi = Template.validateVin(shomareShasiEditText.getText().toString());
                if (shasi != null) {
                    // The progress dialog is created on first use and reused by every later call.
                    if (pbHeaderProgress == null) {
                        pbHeaderProgress = new TransparentProgressDialog(getContext(), R.drawable.loading);

                    }
                    // A new task is created per call because an AsyncTask instance may be executed
                    // only once.
                    AsyncValidateChs2 taskChs = new AsyncValidateChs2(shasi);
                    taskChs.execute(new String[]{});
                } else {
                    Toast.makeText(getActivity(), R.string.st_alert_noappointment_faild_vin, Toast.LENGTH_LONG).show();
                }
            }
        } else {
            AlertDialog diaBox = new AlertDialog.Builder(getActivity())
                    .setTitle(R.string.st_alert_nointernet)
                    .setMessage(R.string.st_alert_checkinternet)
                    .setCancelable(false)
                    .setPositiveButton(R.string.st_accept, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            dialog.cancel();
                        }
                    })
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .show();
        }
    }

    /**
     * Filled from the DBAdapter plaque column split on "@".
     */
    String[] detail1 = null;

    /**
     * Selected plate letter; null until the spinner reports a selection.
     */
    String p = null;

    /**
     * AsyncTask Service
     * Service to get Vin number based on the supplied parameters asynchronously
     */
    private class AsyncValidateChs2 extends AsyncTask<String, Void, VehicleEntity> {
        /**
         * myReturn carries the service result from the background thread to onPostExecute, which
         * reads it instead of its response parameter.
         */
        String myChs;
        VehicleEntity myReturn;

        public AsyncValidateChs2(String chs) {
            myChs = chs;
        }

        @Override
        protected void onPreExecute() {
            // The dialog is shared across runs, so it is shown only if not already visible.
            if (!pbHeaderProgress.isShowing()) {
                pbHeaderProgress.show();
            }

        }


        @Override
        protected VehicleEntity doInBackground(String... strings) {
            // The network call runs on the worker thread; a null chassis skips it and leaves
            // myReturn null, which onPostExecute treats as failure.
            if (myChs != null)
                myReturn = webservice.WebService.doValidateChs2(myChs);
            else
                myReturn = null;
            return null;
        }

        @Override
        protected void onPostExecute(VehicleEntity response) {
            // The dialog is dismissed first in both outcomes. On success vehicleEntity is set, but
            // VIN and motor are stored and the name shown only when both are present.
            pbHeaderProgress.dismiss();
            if (myReturn != null) {
                vehicleEntity = myReturn;
                if (vehicleEntity.getVin() != null && vehicleEntity.getMotor() != null) {
                    handler.updateRegistrationData("shomareshasi", vehicleEntity.getVin());
                    handler.updateRegistrationData("shomaremotor", vehicleEntity.getMotor());
                    nameKhodroTextView.setText(vehicleEntity.getName());
                }
            } else {
                // On failure, the service's return message from Template is shown if there is one,
                // else a generic connection error. The result and stored VIN and motor are then
                // cleared so Next stays blocked.
                Toast toast = null;
                if (Template.getReturnMsg() != null) {
                    toast = Toast.makeText(getActivity(), Template.getReturnMsg(), Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 100);
                    toast.show();
                } else {
                    toast = Toast.makeText(getActivity(), R.string.st_alert_connectionfaild, Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 100);
                    toast.show();
                }
                vehicleEntity = null;
                handler.updateRegistrationData("shomareshasi", "");
                handler.updateRegistrationData("shomaremotor", "");
            }
        }
    }

}
