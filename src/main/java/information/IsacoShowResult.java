/*
 * Lists dealers from the shared shop list, chosen either by province and city codes or by one
 * dealer code from the intent extras. onCreate starts a worker thread whose run waits until
 * Template reports the shop data ready. It then posts a runnable to the UI thread that inflates
 * one row per matching dealer into the container. Each row opens IsacoDetailResult with the dealer
 * code as the CODE extra. A "not found" view is added when nothing matches, and a toast is shown
 * when the list is null.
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

public class IsacoShowResult extends BaseClass implements Runnable
{
    /**
     * Intent extras; an agent value equal to the literal "null" selects filtering by province and
     * city, and any other value is matched against dealer codes.
     */
    String ostan,shahr,agent;
    /**
     * Set true as soon as any row is added; it decides whether the "not found" view appears.
     */
    Boolean check;
    int count;
    List<AgentEntity> list;
    LayoutInflater mInflater;
    ViewGroup container;
    private Handler handler;
    private Thread thread;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.productsdetail);

        TextView tvTitle = (TextView) findViewById(R.id.textView2);
        tvTitle.setText(R.string.st_dealer);
        check=false;
        Context context=getApplicationContext();
        mInflater = LayoutInflater.from(context);
        container = (ViewGroup) findViewById(R.id.container);

        Intent intent = getIntent();
        ostan = intent.getStringExtra("ostan");
        shahr = intent.getStringExtra("shahr");
        agent = intent.getStringExtra("agent");
        list = Template.getShopList(IsacoShowResult.this);

        // Created in onCreate on the UI thread, so runnables posted from the worker run on the
        // main thread, where views may be touched.
        handler = new Handler();
        thread = new Thread(this, "ProgressDialogThread");
        thread.start();
    }

    @Override
    protected void onDestroy()
    {
        // Interrupting wakes the wait below; run then returns through its catch and posts no rows
        // to a destroyed activity.
        thread.interrupt();
        super.onDestroy();
    }

    public void run()
    {
        try
        {
            // wait needs the monitor of the object it is called on, hence the lock on thread. Each
            // wait(200) releases the lock and rechecks about every 200 ms with no time limit.
            synchronized (thread)
            {
                while (!Template.isShopCheck())
                {
                    thread.wait(200);
                    handler.post(new Runnable()
                    {
                        public void run()
                        {
                        }
                    });
                }
            }
        }
        catch (InterruptedException e)
        {
            e.printStackTrace();
            return;
        }
        // Runs once the shop check passes; the list is read inside, on the UI thread, so it
        // reflects the loaded data.
        handler.post(new Runnable()
        {
            public void run()
            {
                try
                {
                    list = Template.getShopList(IsacoShowResult.this);
                    if (list != null)
                    {

                        // If the agent extra was never supplied, agent is null and this call
                        // throws; the catch below absorbs it and no rows are shown.
                        if(agent.equals("null"))
                        {
                            // temp counts the matching dealers first so the last row can be found,
                            // and temp1 is the index of the row being added.
                            int temp=0;
                            int temp1=0;

                            for (AgentEntity agentEntity : list)
                            {
                                if (agentEntity.getProvinceCode().equals(ostan) && agentEntity.getCityCode().equals(shahr))
                                {
                                    temp++;
                                }
                            }
                            for (AgentEntity agentEntity : list)
                            {

                                if (agentEntity.getProvinceCode().equals(ostan) && agentEntity.getCityCode().equals(shahr))
                                {
                                    View myLayout = mInflater.inflate(R.layout.agentcontainer, null);
                                    TextView textfa=(TextView)myLayout.findViewById(R.id.textfa);
                                    textfa.setText(getResources().getString(R.string.st_dealer_desc)+agentEntity.getCode());
                                    TextView texten=(TextView)myLayout.findViewById(R.id.texten);
                                    String address=agentEntity.getAddress();
                                    // Addresses longer than 40 characters are cut to their first
                                    // 40 plus "...", so a 55-character address shows 40 characters
                                    // and the ellipsis.
                                    if(address.length()>40)
                                        texten.setText( getResources().getString(R.string.st_address)+
                                                address.substring(0,40)+"...");
                                    else
                                        texten.setText( getResources().getString(R.string.st_address)+
                                                address);

                                    LinearLayout btn = (LinearLayout) myLayout.findViewById(R.id.listbutton);
                                    // The click passes the dealer code as the CODE extra, so a
                                    // non-numeric code works too.
                                    final String code = agentEntity.getCode();
                                    btn.setOnClickListener(new View.OnClickListener()
                                    {
                                        @Override
                                        public void onClick(View view)
                                        {
                                            Intent i = new Intent(IsacoShowResult.this, IsacoDetailResult.class);
                                            i.putExtra("CODE", code);
                                            startActivity(i);
                                        }
                                    });
                                    // Only the last matching row gets a 50 px bottom margin. For
                                    // example, with three matches temp is 3, and the row with
                                    // temp1 == 2 gets it.
                                    if (temp1 == temp - 1)
                                    {
                                        LinearLayout layout = (LinearLayout) myLayout.findViewById(R.id.linearlayout);
                                        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) layout.getLayoutParams();
                                        params.setMargins(0, 0, 0, 50);
                                        layout.setLayoutParams(params);
                                    }
                                    check=true;
                                    container.addView(myLayout);
                                    temp1++;
                                }
                            }
                        }
                        else
                        {
                            for (AgentEntity agentEntity :list)
                            {

                                // In code mode every entry with an equal code is added, and no row
                                // gets the extra bottom margin.
                                if(agentEntity.getCode().equals(agent))
                                {
                                    View myLayout = mInflater.inflate(R.layout.agentcontainer, null);
                                    TextView textfa=(TextView)myLayout.findViewById(R.id.textfa);
                                    textfa.setText(getResources().getString(R.string.st_dealer_desc)+agentEntity.getCode());
                                    TextView texten=(TextView)myLayout.findViewById(R.id.texten);
                                    String address=agentEntity.getAddress();
                                    if(address.length()>40)
                                        texten.setText( getResources().getString(R.string.st_address)+
                                                address.substring(0,40)+"...");
                                    else
                                        texten.setText( getResources().getString(R.string.st_address)+
                                                address);



                                    LinearLayout btn = (LinearLayout) myLayout.findViewById(R.id.listbutton);
                                    final String code = agentEntity.getCode();
                                    btn.setOnClickListener(new View.OnClickListener()
                                    {
                                        @Override
                                        public void onClick(View view)
                                        {
                                            Intent i = new Intent(IsacoShowResult.this, IsacoDetailResult.class);
                                            i.putExtra("CODE", code);
                                            startActivity(i);
                                        }
                                    });
                                    container.addView(myLayout);
                                    check=true;
                                }
                            }
                        }
                        // Covers both modes: when no entry matched, a single "not found" layout
                        // replaces the list.
                        if (!check)
                        {
                            View myLayout = mInflater.inflate(R.layout.notfound, null);
                            container.addView(myLayout);
                        }
                    }
                    else
                    {
                        Toast.makeText(getApplicationContext(),R.string.st_webservice_notfound_alert, Toast.LENGTH_LONG).show();
                    }
                }
                catch (Exception ex)
                {
                    // Any failure while building rows is only printed; rows added before it stay
                    // on screen.
                    ex.printStackTrace();
                }
            }
        });

        synchronized (thread)
        {
            // Sets the worker's own interrupt flag just before run returns.
            thread.interrupt();
        }
    }
}
