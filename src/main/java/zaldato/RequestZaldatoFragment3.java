/*
 * Builds a checklist screen and submits a roadside request from it. createIradList reads the
 * irad_list raw JSON into array as (id, text) pairs, listAdapter draws them and records taps in
 * selectedItems, and the confirm handler joins the checked ids with the saved location and the
 * entered kilometer into a "requestZaldato" web service call. A successful reply stores the
 * request id in the "zaldato_info" preferences, shows a dialog, schedules ZaldatoRequestService
 * every 30 seconds and moves the host ZaldatoActivity to TrackZaldatoFragment. createIradList must
 * run before listAdapter is built, because the adapter sizes selectedItems from array.
 */
package zaldato;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;
import androidx.fragment.app.Fragment;
import androidx.core.util.Pair;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnticipateOvershootInterpolator;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import database.EMDADDBAdapter;

import zaldato.WebService.AsyncResponse;
import zaldato.WebService.PositiveLoadingButtonFunction;
import zaldato.WebService.WebServiceClient;
import zaldato.spinnerwheel.AbstractWheel;
import zaldato.widget.WheelView;
import zaldato.widget.adapters.NumericWheelAdapter;

import ir.landatix.isaco.R;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.ksoap2.serialization.SoapObject;

/**
 * Shows a checklist of items read from the irad_list raw resource. The confirm button sends a
 * "requestZaldato" call built from the location saved in the "zaldato_info" preferences, the entered
 * kilometer and the ids of the checked items.
 */
public class RequestZaldatoFragment3 extends Fragment {

    // Store instance variables
    private String title;
    private int page;
    /**
     * One flag per row of array, indexed by list position; the listAdapter constructor allocates
     * it and the confirm handler reads it to pick which ids go into the request.
     */
    public boolean[] selectedItems;
    // newInstance constructor for creating fragment with arguments
    public static RequestZaldatoFragment3 newInstance(int page, String title) {
        RequestZaldatoFragment3 fragmentFirst = new RequestZaldatoFragment3();
        Bundle args = new Bundle();
        args.putInt("someInt", page);
        args.putString("someTitle", title);
        fragmentFirst.setArguments(args);
        return fragmentFirst;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Builds a NumericWheelAdapter with bounds 0 and max, starts the wheel at a random item from 0
     * to 9 (Math.random() * 10 truncated to int), and makes it wrap around with an
     * anticipate-overshoot scroll animation.
     */
    private void initNumbericWheel(WheelView wheel,int min,int max) {
        // Numeric
        wheel.setViewAdapter(new NumericWheelAdapter(getActivity(), 0, max));
        wheel.setCurrentItem((int)(Math.random() * 10));
        wheel.setCyclic(true);
        wheel.setInterpolator(new AnticipateOvershootInterpolator());
    }

    /**
     * Looks the wheel up inside the fragment's inflated view, so it works only after onCreateView
     * has set view.
     */
    private AbstractWheel getWheel(int id) {
        return (AbstractWheel) view.findViewById(id);
    }

    /**
     * Root of the inflated layout, set in onCreateView; the confirm handler reads the kilometer
     * field through it.
     */
    public View view;
    /**
     * Host activity captured in onCreateView; used as the Context for the service PendingIntent
     * and the AlarmManager lookup.
     */
    Activity context;
    /**
     * Reads the raw resource fully as UTF-8 in 1024-char chunks, parses it as a JSON array and
     * builds one Pair per element in file order, with first set to its "id" and second to its
     * "irad" text. Any failure (I/O, bad JSON, a missing key) is only logged under the tag
     * "isaco".
     */
    public void createIradList() {
        Resources resources = getResources();
        InputStream inputstream = resources.openRawResource(R.raw.irad_list);
        try {
            Writer writer = new StringWriter();

            char[] buffer = new char[1024];
            try {
                Reader reader = new BufferedReader(
                        new InputStreamReader(inputstream, "UTF-8"));
                int n;
                while ((n = reader.read(buffer)) != -1) {
                    writer.write(buffer, 0, n);
                }
            } finally {
                // Runs in finally, so the stream is closed even when reading throws.
                inputstream.close();
            }
            String jsonString = writer.toString();
            JSONArray arrayJson = new JSONArray(jsonString);
            // A fresh list on each call, so re-creating the view does not duplicate rows.
            array = new ArrayList<Pair<String,String>>();
            for(int i=0;i<arrayJson.length();i++){
                String onvan = arrayJson.getJSONObject(i).getString("irad");
                String id = arrayJson.getJSONObject(i).getString("id");
                array.add(new Pair<String, String>(id,onvan));
            }
        } catch (Exception e) {
            Log.e("isaco", e.getMessage());
        }
    }

    /**
     * Checklist entries as (id, label); the index in this list is also the row position and the
     * index into selectedItems.
     */
    private List<Pair<String,String>> array;

    /**
     * Adapter over array; constructing it clears every selection by allocating a new all-false
     * selectedItems of the same length.
     */
    public class listAdapter extends BaseAdapter {
        public listAdapter(){
            selectedItems = new boolean[array.size()];
        }
        @Override
        public int getCount() {
            return array.size();
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(final int position, View oldView, ViewGroup viewGroup) {
            // A new row is inflated on every call instead of reusing oldView, so each row's
            // checkbox and background are set from selectedItems alone.
            final View view = getActivity().getLayoutInflater().inflate(R.layout.list_item_check, viewGroup, false);
            final TextView listItemText = (TextView) view.findViewById(R.id.listItemText);
            listItemText.setText(array.get(position).second);
            final CheckBox checkBox = (CheckBox) view.findViewById(R.id.checkBox);
            // The checkbox id is set to the row position, which the checks below compare against.
            checkBox.setId(position);

            // Selected rows get a white background and a checked box, unselected ones a
            // transparent background and an empty box; because the state lives in selectedItems,
            // it survives rows scrolling out and back in.
            if (selectedItems[position]) {
                view.setBackgroundColor(Color.WHITE);
                if(checkBox.getId()==position){
                    checkBox.setChecked(true);
                }
            } else {
                if(checkBox.getId()==position){
                    checkBox.setChecked(false);
                }
                view.setBackgroundColor(Color.TRANSPARENT);
            }

            // Tapping anywhere on the row flips selectedItems[position], then repaints the
            // checkbox and background to match the new value.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (selectedItems[position]) {
                        selectedItems[position] = false;
                    } else {
                        selectedItems[position] = true;
                    }

                    if (selectedItems[position]) {
                        if(checkBox.getId()==position){
                            checkBox.setChecked(true);
                        }
                        view.setBackgroundColor(Color.WHITE);
                    } else {
                        if(checkBox.getId()==position){
                            checkBox.setChecked(false);
                        }
                        view.setBackgroundColor(Color.TRANSPARENT);
                    }
                }
            });

            return view;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Order matters: the list must be loaded before listAdapter is created, and view must be
        // set before the confirm handler reads the kilometer field.
        view = inflater.inflate(R.layout.request_zaldato_fragment3, container, false);
        createIradList();
        context = getActivity();
        final ListView lst = (ListView)view.findViewById(R.id.iradListView);

        ListAdapter adapter = new listAdapter() ;
        lst.setAdapter(adapter);
        // Toggles only the tapped view's selected state; the request is built from selectedItems,
        // which the row's own click listener maintains.
        lst.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                if(view.isSelected()){
                    view.setSelected(false);
                }else{
                    view.setSelected(true);
                }
            }
        });


        view.findViewById(R.id.confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EMDADDBAdapter handler = new EMDADDBAdapter(getActivity());
                try {
                    JSONObject params = new JSONObject();
                    // Location and address come from the "zaldato_info" preferences with "" as the
                    // default, so missing values are sent as empty strings.
                    SharedPreferences zaldato_info = getActivity().getSharedPreferences("zaldato_info", 0);
                    String lat = zaldato_info.getString("latitude", "");
                    String lon = zaldato_info.getString("longitude", "");
                    String address = zaldato_info.getString("address", "");
                    String extAddress = zaldato_info.getString("extAddress", "");
                    String regID = handler.getRegistrationData("registerid");
                    String kilometer = ((EditText)RequestZaldatoFragment3.this.view.findViewById(R.id.kilometerEditText)).getText().toString();
                    // An empty kilometer field stops here with a toast and sends nothing; any
                    // non-empty text is sent as typed.
                    if(kilometer.length()>0) {
                        params.put("X", lat);
                        params.put("Y", lon);
                        params.put("Address", address);
                        params.put("ExtAddress",extAddress);
                        // LocationDetectionType is sent as the fixed string "2", and Sayer further
                        // down as "1".
                        params.put("LocationDetectionType", "2");
                        // Joins the ids of checked rows with commas in list order; for example,
                        // rows 0 and 2 checked with ids "3" and "7" give "3,7", and no checked
                        // rows give "".
                        String iradha = "";
                        for(int i=0;i<lst.getCount();i++){
                            if(selectedItems[i]){
                                if(iradha.length()!=0){
                                    iradha+=",";
                                }
                                String itemIndex = array.get(i).first;
                                iradha+=itemIndex;
                            }
                        }

                        params.put("RegisterID", regID);
                        params.put("Kilometer",kilometer);
                        params.put("Irad",iradha);
                        params.put("Sayer","1");
                        Date currentDate = new Date(System.currentTimeMillis());
                        // Minute-precision local time; Locale.US keeps the digits ASCII whatever
                        // the device language.
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US);
                        String date = sdf.format(currentDate);
                        params.put("MobileDateTime", date);
                        WebServiceClient webServiceClient = new WebServiceClient(getActivity(), new AsyncResponse() {
                            @Override
                            public void preExecute() {

                            }

                            @Override
                            public void postExecute(Object out) {
                                // A null reply is ignored without any message.
                                if (out != null) {
                                    try {
                                        SoapObject objTemp = (SoapObject) out;
                                        String jsonStr = objTemp.getProperty("return").toString();
                                        JSONObject obj = new JSONObject(jsonStr);
                                        // A missing requestId becomes null and then "", so the
                                        // success branch below needs both status "0" and a
                                        // non-empty id.
                                        String reqID = obj.optString("requestId", null);
                                        String status = (String) obj.get("status");
                                        System.out.println(status + "regId" + reqID);
                                        if (reqID == null)
                                            reqID = "";

                                        // Statuses "-1", "2", "5" and "12" each show their own
                                        // error string; any other status, or "0" without an id,
                                        // falls through to the generic not-registered toast.
                                        if (status.equals("-1")) {
                                            Toast.makeText(getActivity(), getString(R.string.st_zaldato_unknown_error), Toast.LENGTH_LONG).show();
                                        } else if (status.equals("2")) {
                                            Toast.makeText(getActivity(), getString(R.string.st_zaldato_not_registered_user_error), Toast.LENGTH_LONG).show();
                                        } else if (status.equals("5")) {
                                            Toast.makeText(getActivity(), getString(R.string.st_zaldato_double_register_error), Toast.LENGTH_LONG).show();
                                        } else if (status.equals("12")) {
                                            Toast.makeText(getActivity(), getString(R.string.st_zaldato_unfinished_rokhdad_error), Toast.LENGTH_LONG).show();
                                        } else if (status.equals("0") && reqID.length() != 0) {
                                            createNotification(getString(R.string.st_zaldato_register_zaldato), getString(R.string.st_zaldato_request_registered));
                                            Date currentDate = new Date(System.currentTimeMillis());
                                            // Saves the request id and the Date's toString() text
                                            // under "zaldato_info"; commit writes synchronously,
                                            // before the service is scheduled.
                                            SharedPreferences.Editor zaldatoShareEditor = getActivity().getSharedPreferences("zaldato_info", 0).edit();
                                            zaldatoShareEditor.putString("requestId", reqID);
                                            zaldatoShareEditor.putString("date", currentDate.toString());
                                            zaldatoShareEditor.commit();

                                            String message = getResources().getString(R.string.zaldato_request_submited);
                                            final LoadingFragmentDialog alertDialog = new LoadingFragmentDialog();
                                            Bundle args = new Bundle();
                                            args.putString("message", message);
                                            alertDialog.setArguments(args);
                                            alertDialog.setPositiveButton(new PositiveLoadingButtonFunction() {
                                                @Override
                                                public void onClick() {
                                                    // The dialog's positive button only dismisses it.
                                                    alertDialog.dismiss();
                                                }
                                            });
                                            alertDialog.show(getActivity().getSupportFragmentManager(), "alert_fragment_dialog");

                                            // The same request code 0 and intent are used every
                                            // time, so setRepeating replaces any earlier alarm for
                                            // this PendingIntent rather than adding a second one.
                                            Intent intent = new Intent(context, ZaldatoRequestService.class);
                                            PendingIntent pintent = PendingIntent.getService(context, 0, intent, PendingIntent.FLAG_IMMUTABLE);
                                            AlarmManager alarm = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                                            // First run 1000 ms from now, then every 30 * 1000 =
                                            // 30000 ms; RTC_WAKEUP wakes the device for each run.
                                            alarm.setRepeating(AlarmManager.RTC_WAKEUP, Calendar.getInstance().getTimeInMillis() + 1000, 30 * 1000, pintent);

                                            ((ZaldatoActivity) getActivity()).pushFragments(new TrackZaldatoFragment(), true, false, 0);
                                        } else {
                                            Toast.makeText(getActivity(), getString(R.string.st_zaldato_request_not_registered), Toast.LENGTH_LONG).show();
                                        }

                                    } catch (JSONException e) {
                                        // A "return" value that is not valid JSON, or that lacks
                                        // "status", shows the unknown-error toast.
                                        e.printStackTrace();
                                        Toast.makeText(getActivity(), getString(R.string.st_zaldato_unknown_error), Toast.LENGTH_LONG).show();
                                    }
                                }
                            }
                        });
                        // Runs the call asynchronously through WebServiceClient; postExecute above
                        // receives the SOAP result.
                        webServiceClient.execute("requestZaldato", params.toString());
                    }else{
                        Toast.makeText(getActivity(),"کیلومتر را وارد نمایید.",Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    // A JSONException while building params is printed, and no request is sent.
                    e.printStackTrace();
                }
            }
        });

        return view;
    }

    /**
     * Reports whether the GPS provider is enabled according to Settings.Secure.
     */
    private Boolean displayGpsStatus() {
        ContentResolver contentResolver = getActivity().getBaseContext()
                .getContentResolver();
        Boolean gpsStatus = Settings.Secure
                .isLocationProviderEnabled(contentResolver,
                        LocationManager.GPS_PROVIDER);
        if (gpsStatus) {
            return true;

        } else {
            return false;
        }
    }

    private void createNotification(String title, String detail) {
    }
}
