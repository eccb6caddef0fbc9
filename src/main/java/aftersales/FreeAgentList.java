/*
 * Builds a scrolling list of agents with free appointment times, one inflated card per entry
 * returned by Template.getFreeagent(). Each card shows the agent code, the day and date, a first
 * time range, an optional second range and a shortened address. Tapping a card opens
 * AppointmentFinal and passes that card's code and its four time strings as extras. onCreate also
 * publishes the instance through a static field, and it adds extra bottom space to the last card
 * only.
 */
package aftersales;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import ir.landatix.isaco.BaseClass;
import ir.landatix.isaco.R;

import java.util.List;

import utility.AgentFree;
import utility.Template;

public class FreeAgentList extends BaseClass {

    /**
     * Assigned in onCreate, so it holds whichever instance was created most recently.
     */
    public static Activity freeagentlist;
    List<AgentFree> turnFree = null;
    /**
     * Filled only inside a card's click handler, just before being copied into the intent, so they
     * hold the values of the card tapped last.
     */
    String starttime1 = null, starttime2 = null, endtime1 = null, endtime2 = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.productsdetail);
        TextView footer = (TextView) findViewById(R.id.textView2);
        footer.setText(R.string.st_appointment);
        freeagentlist = this;
        turnFree = Template.getFreeagent();
        Context context = getApplicationContext();
        LayoutInflater mInflater = LayoutInflater.from(context);
        ViewGroup container = (ViewGroup) findViewById(R.id.container);
        // Counts down once per card so the loop can tell when it is on the last entry.
        int count = turnFree.size();
        for (final AgentFree agentFree : turnFree) {
            View myLayout = mInflater.inflate(R.layout.freeagentcontainer, null);
            TextView textfa = (TextView) myLayout.findViewById(R.id.textfa);

            TextView time1 = (TextView) myLayout.findViewById(R.id.appointment1);
            TextView time2 = (TextView) myLayout.findViewById(R.id.appointment2);

            textfa.setText(getResources().getString(R.string.st_agent) + agentFree.getCode());

            TextView datetime = (TextView) myLayout.findViewById(R.id.datetime);
            String date = agentFree.getDay() + " " + agentFree.getDate();
            String myTime1 = agentFree.getStarttime1() + getResources().getString(R.string.st_ela) + agentFree.getEndtime1();
            time1.setText(getResources().getString(R.string.st_nobatsobh) + myTime1);

            // The second range appears only when its start is neither null nor the literal text
            // "null". The end is appended only under the same test, so start "16:00" with end
            // "null" shows "16:00" alone.
            String myTime2 = "";
            if (agentFree.getStarttime2() != null && !agentFree.getStarttime2().equals("null")) {
                myTime2 = agentFree.getStarttime2();
                if (agentFree.getEndtime2() != null && !agentFree.getEndtime2().equals("null")) {
                    myTime2 += getResources().getString(R.string.st_ela) + agentFree.getEndtime2();
                }
            }
            // When there is no second range, time2 keeps whatever text the layout gives it.
            if ((!myTime2.equals("")) && (myTime2.length() > 1)) {
                time2.setText(getResources().getString(R.string.st_nobatasr) + myTime2);
            }

            datetime.setText(date);
            TextView texten = (TextView) myLayout.findViewById(R.id.texten);
            String address = agentFree.getAdd();
            // Addresses longer than 40 characters show their first 40 plus "...". A 45-character
            // address therefore shows 40 characters and the ellipsis.
            if (address.length() > 40) {
                texten.setText(getResources().getString(R.string.st_address) + address.substring(0, 40) + "...");
            } else {
                texten.setText(getResources().getString(R.string.st_address) + address);
            }
            LinearLayout btn = (LinearLayout) myLayout.findViewById(R.id.listbutton);
            // The button's view id carries the agent code for the click handler, which reads it
            // back with view.getId(). The code must parse as an int, and "007" reaches the intent
            // as "7".
            btn.setId(Integer.parseInt(agentFree.getCode()));
            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(FreeAgentList.this, AppointmentFinal.class);
                    Integer id = view.getId();
                    starttime1 = agentFree.getStarttime1();
                    starttime2 = agentFree.getStarttime2();
                    endtime1 = agentFree.getEndtime1();
                    endtime2 = agentFree.getEndtime2();
                    intent.putExtra("CODE", id.toString());
                    intent.putExtra("STARTTIME1", starttime1);
                    intent.putExtra("STARTTIME2", starttime2);
                    intent.putExtra("ENDTIME1", endtime1);
                    intent.putExtra("ENDTIME2", endtime2);
                    startActivity(intent);
                }
            });
            // Count reaches zero only on the final entry, which alone gets a 50-pixel bottom
            // margin.
            if (--count == 0) {
                LinearLayout layout = (LinearLayout) myLayout.findViewById(R.id.linearlayout);
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) layout.getLayoutParams();
                params.setMargins(0, 0, 0, 50);
                layout.setLayoutParams(params);
            }
            container.addView(myLayout);
        }
    }

}
