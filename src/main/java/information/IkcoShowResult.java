/*
 * Lists agents that match the intent extras, either by province and city codes or by one agent
 * code. onCreate reads the extras and starts a worker thread that runs run(). run() waits in 200
 * ms steps until Template reports the agent list checked, then posts the view building to the main
 * thread through handler. Each row opens IkcoDetailResult with the agent's code. A "not found"
 * layout is added when nothing matches, and a toast is shown when the list is null. onDestroy
 * interrupts the worker, so an unfinished wait returns without touching the UI.
 */
package information;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import ir.landatix.isaco.BaseClass;
import ir.landatix.isaco.R;

import java.util.List;

import utility.AgentEntity;
import utility.Template;

public class IkcoShowResult extends BaseClass implements Runnable {

    LayoutInflater mInflater = null;
    ViewGroup container = null;
    List<AgentEntity> list;
    String ostan, shahr, agent;
    /**
     * Set true whenever a row is added. Afterwards it decides whether the "not found" layout is
     * shown.
     */
    Boolean check;
    int count;
    /**
     * Created in onCreate with no Looper argument, so it binds to the main thread and its posts
     * run there.
     */
    private Handler handler;
    /**
     * The worker thread, which also serves as the lock object for the wait in run().
     */
    private Thread thread;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.productsdetail);

        TextView footer = (TextView) findViewById(R.id.textView2);
        footer.setText(R.string.st_agent_all);

        // Reset on each creation, so an earlier instance's matches never suppress the "not found"
        // view.
        check = false;

        Context context =getApplicationContext();
        mInflater = LayoutInflater.from(context);
        container = (ViewGroup) findViewById(R.id.container);



        Intent intent = getIntent();
        // ostan and shahr are compared with each entity's province and city codes. agent selects
        // the search mode.
        ostan = intent.getStringExtra("ostan");
        shahr = intent.getStringExtra("shahr");
        agent = intent.getStringExtra("agent");

        // Read early, but run() rereads the list once Template reports the agent list checked.
        list = Template.getAgentList(IkcoShowResult.this);

        handler = new Handler();
        thread = new Thread(this, "ProgressDialogThread");
        thread.start();
    }

    @Override
    protected void onDestroy() {
        // The interrupt wakes wait(200) with InterruptedException, and run() returns before
        // posting any UI.
        thread.interrupt();
        super.onDestroy();
    }

    public void run() {
        try {
            // wait() needs the monitor of the object it is called on, otherwise it throws
            // IllegalMonitorStateException. wait(200) releases that monitor while it sleeps.
            synchronized (thread) {
                // There is no upper bound. The loop ends only when the flag is set or the thread
                // is interrupted.
                while (Template.isAgentCheck() == false) {
                    thread.wait(200);

                    handler.post(new Runnable() {
                        @Override
                        public void run() {

                        }
                    });

                }
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
            // Returning here means that no UI work is posted after onDestroy.
            return;
        }

        // Views may only be touched on the main thread, so all row building happens in this posted
        // Runnable.
        handler.post(new Runnable() {
            @Override
            public void run() {
                // the agent list is ready; update the UI here

                try {

                    list = Template.getAgentList(IkcoShowResult.this);

                    if (list != null)
                    {
                        // An empty agent, or one shorter than 4 characters, selects the location
                        // search. For example, "12" lists agents by ostan and shahr, while "1234"
                        // goes to the code search.
                        if(agent.equals("") || agent.length() < 4)
                        {
                            // The first pass only counts the matches, so the second pass can tell
                            // which added row is the last one.
                            int countitem = 0;
                            int counti = 0;

                            for (AgentEntity entity : list) {

                                // If the ostan or shahr extra is absent, equals with null is
                                // false, so no entity matches.
                                if (entity.getProvinceCode().equals(ostan) &&
                                        entity.getCityCode().equals(shahr)) {

                                    countitem++;
                                }
                            }

                            for (AgentEntity entity : list) {

                                //Start UI
                                if (entity.getProvinceCode().equals(ostan) &&
                                        entity.getCityCode().equals(shahr)) {

                                    // inflate the agent item layout and add it to the container
                                    View myLayout = mInflater.inflate(R.layout.agentcontainer, null);

                                    TextView textfa = (TextView) myLayout.findViewById(R.id.textfa);
                                    textfa.setText(getResources().getString(R.string.st_agent) + entity.getCode());

                                    TextView texten = (TextView) myLayout.findViewById(R.id.texten);
                                    // Long addresses are cut. For example, a 45-character address
                                    // shows its first 40 characters plus "...".
                                    String address = entity.getAddress().toString();
                                    if (address.length() > 40)
                                        texten.setText(getResources().getString(R.string.st_address) + address.substring(0, 40).toString() + "...");
                                    else
                                        texten.setText(getResources().getString(R.string.st_address) + address);

                                    LinearLayout btn = (LinearLayout) myLayout.findViewById(R.id.listbutton);

                                    // The click passes the agent code as the CODE extra, so a
                                    // non-numeric code works too.
                                    final String code = entity.getCode();
                                    btn.setOnClickListener(new View.OnClickListener() {

                                        @Override
                                        public void onClick(View v) {

                                            Intent intent = new Intent(IkcoShowResult.this, IkcoDetailResult.class);
                                            intent.putExtra("CODE", code);

                                            startActivity(intent);

                                        }
                                    });

                                    // Only the last matching row gets a 50-unit bottom margin.
                                    // With 3 matches, countitem is 3 and the row with counti 2
                                    // gets the margin.
                                    if (counti == countitem - 1) {
                                        LinearLayout layout = (LinearLayout) myLayout.findViewById(R.id.linearlayout);
                                        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) layout.getLayoutParams();
                                        params.setMargins(0, 0, 0, 50);
                                        layout.setLayoutParams(params);
                                    }

                                    check = true;

                                    container.addView(myLayout);
                                    counti++;
                                }
                            }
                        }
                        else
                        {
                            // An agent of exactly 4 characters gets the prefix, so "1234" becomes
                            // "4001234". Longer codes are compared as given.
                            if(agent.length() == 4)
                                agent = "400" + agent;

                            for (AgentEntity entity : list) {

                                // Every entity with an equal code is added, so duplicate codes
                                // each produce a row.
                                if(entity.getCode().equals(agent)){

                                    // inflate the agent item layout and add it to the container
                                    View myLayout = mInflater.inflate(R.layout.agentcontainer, null);

                                    TextView textfa = (TextView) myLayout.findViewById(R.id.textfa);
                                    textfa.setText(getResources().getString(R.string.st_agent) + entity.getCode());

                                    TextView texten = (TextView) myLayout.findViewById(R.id.texten);
                                    String address = entity.getAddress().toString();
                                    if (address.length() > 40)
                                        texten.setText(getResources().getString(R.string.st_address) + address.substring(0, 40).toString() + "...");
                                    else
                                        texten.setText(getResources().getString(R.string.st_address) + address);

                                    LinearLayout btn = (LinearLayout) myLayout.findViewById(R.id.listbutton);

                                    final String code = entity.getCode();
                                    btn.setOnClickListener(new View.OnClickListener() {

                                        @Override
                                        public void onClick(View v) {

                                            Intent intent = new Intent(IkcoShowResult.this, IkcoDetailResult.class);
                                            intent.putExtra("CODE", code);

                                            startActivity(intent);

                                        }
                                    });

                                    check = true;

                                    container.addView(myLayout);
                                }
                            }
                        }

                        // This covers zero matches in either search mode.
                        if( check == false) {

                            // nothing matched: show the "not found" layout
                            View myLayout = mInflater.inflate(R.layout.notfound, null);
                            container.addView(myLayout);
                        }

                    }
                    else
                        Toast.makeText(getApplicationContext(), R.string.st_webservice_notfound_alert, Toast.LENGTH_LONG).show();
                }
                catch(Exception ex)
                {
                    // An exception while building rows is printed and swallowed. Rows added before
                    // it stay in the container.
                    ex.printStackTrace();
                }
            }
        });

        synchronized (thread) {
            thread.interrupt();
        }
    }

}
