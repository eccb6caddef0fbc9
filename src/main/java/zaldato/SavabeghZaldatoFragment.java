/*
 * Lists earlier requests from the "jsonStr" argument and opens an invoice screen for a tapped
 * entry. onCreateView parses the "savabegh" array into objects, one [timeOff, dastorKar] list per
 * entry, and ItemAdapter shows both values with the user's preferred digits. Tapping row i sends a
 * "soratHesab" call for that entry's dastorKar. A reply with status "0" is handed on as "jsonStr"
 * to a SoratHesabFragment pushed onto the SavabeghActivity stack, so back returns here.
 */
package zaldato;

import android.app.Activity;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import database.EMDADDBAdapter;
import database.ISACODBAdapter;

import zaldato.WebService.AsyncResponse;
import zaldato.WebService.WebServiceClient;
import zaldato.calendar.Utils;

import ir.landatix.isaco.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.ksoap2.serialization.SoapObject;

public class SavabeghZaldatoFragment extends Fragment {
    public boolean online = false;
    // Store instance variables
    private String title;
    private int page;
    public Activity activity;
    public Utils utils = Utils.getInstance();
    public char[] digits;
    String jsonStr;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The JSON text arrives through the arguments, which SavabeghActivity fills from its
        // intent extras; onCreateView parses it.
        jsonStr = getArguments().getString("jsonStr");
    }

    /**
     * Row data in list order: index 0 holds the entry's timeOff and index 1 its dastorKar.
     */
    public ArrayList<ArrayList<Object>> objects;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout containing a title and body text.
        View view = inflater.inflate(R.layout.savabegh_zaldato_fragment, container, false);
        activity = getActivity();
        ISACODBAdapter handler = new ISACODBAdapter(activity);
        try {
            JSONObject root = new JSONObject(jsonStr);
            JSONArray array = new JSONArray(root.get("savabegh").toString());
            // The noData view is shown only for an empty array; the list is still set up, just
            // with no rows.
            if(array.length()==0){
                view.findViewById(R.id.noData).setVisibility(View.VISIBLE);
            }else{
                view.findViewById(R.id.noData).setVisibility(View.GONE);
            }

            objects = new ArrayList<ArrayList<Object>>();
            for(int i=0;i<array.length();i++){
                JSONObject obj = array.getJSONObject(i);
                ArrayList<Object> retStr = new ArrayList<Object>();
                retStr.add(obj.get("timeOff"));
                retStr.add(obj.get("dastorKar"));
                objects.add(retStr);
            }
            ListView zaldatoLogList = (ListView) view.findViewById(R.id.zaldato_log_list);
            ItemAdapter adapter = new ItemAdapter();
            zaldatoLogList.setAdapter(adapter);
            zaldatoLogList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    // Position i indexes objects directly, since the adapter shows objects in the
                    // same order.
                    getSoratHesab(i);
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return view;
    }

    /**
     * Sends the chosen entry's dastorKar, parsed as an integer, together with the current time
     * formatted as yyyy-MM-dd HH:mm:ss, to "soratHesab".
     */
    private void getSoratHesab(int i) {
        try {

            JSONObject params = new JSONObject();
            EMDADDBAdapter handler = new EMDADDBAdapter(getActivity());
            String eventId = handler.getRegistrationData("registerid");
            Date currentDate = new Date(System.currentTimeMillis());
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy");
            String getYear = sdf.format(currentDate);
            params.put("dastorKar", Integer.parseInt(objects.get(i).get(1).toString()));
            sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
            String date = sdf.format(currentDate);
            params.put("mobileDateTime", date);
            WebServiceClient webServiceClient = new WebServiceClient(getActivity(), new AsyncResponse() {
                @Override
                public void preExecute() {
                }

                @Override
                public void postExecute(Object out) {
                    SoapObject objTemp = null;
                    try {
                        objTemp = (SoapObject) out;
                        String jsonStr = objTemp.getProperty("return").toString();
                        JSONObject root = new JSONObject(jsonStr);
                        // Any status other than "0", a null reply or a parse error leaves the
                        // screen unchanged; errors are only printed.
                        if(root.getString("status").equals("0")){
                            SoratHesabFragment soratHesabFragment = new SoratHesabFragment();
                            Bundle args = new Bundle();
                            args.putString("jsonStr", jsonStr);
                            soratHesabFragment.setArguments(args);
                            ((SavabeghActivity) getActivity()).pushFragments(soratHesabFragment, true, true, 0, View.GONE, View.GONE);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            });
            webServiceClient.execute("soratHesab", params.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Keeps each row's timeOff text in menuTitles and loads the preferred digit set into the
     * fragment's digits before any row is drawn.
     */
    public class ItemAdapter extends BaseAdapter {
        private int item;
        private int itemSelected = -1;
        Utils utils = Utils.getInstance();
        /**
         * Sized from objects when the adapter is created, so objects must already be filled by
         * then.
         */
        private String[] menuTitles = new String[objects.size()];

        public ItemAdapter() {
            digits = utils.preferredDigits(getActivity());
            for(int i = 0; i < objects.size(); i++) {
                menuTitles[i] = (String) objects.get(i).get(0).toString();
            }
        }

        @Override
        public int getCount() {
            return menuTitles.length;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        public void setItemSelected(int position){
            this.itemSelected = position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            convertView = getActivity().getLayoutInflater().inflate(R.layout.two_text_list_item, parent, false);
            TextView item1 = (TextView) convertView.findViewById(R.id.item1);
            TextView item2 = (TextView) convertView.findViewById(R.id.item2);


            // The top line is a fixed label followed by the dastorKar, and the bottom line is the
            // timeOff text; both are reformatted with the preferred digits.
            String tempStr1 = "شماره فاکتور: "+utils.formatNumber(objects.get(position).get(1).toString(), digits);
            String tempStr2 = utils.formatNumber(menuTitles[position], digits);
            
            item1.setText(tempStr1);
            item2.setText(tempStr2);
            
            return convertView;
        }
    }
}
