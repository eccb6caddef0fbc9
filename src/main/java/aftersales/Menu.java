/*
 * Shows the after-sales home screen, or skips straight to MyList. On creation it schedules a
 * repeating alarm that starts TokenService, then counts the rows returned by
 * DBAdapter.getAllCotacts. If there is at least one row it forwards to MyList, passing along any
 * clubString extra, and finishes. Otherwise it inflates one row per entry of imageList, labels
 * each row from the Persian and English string arrays, and ties each row index to its own
 * activity. A non-null clubString is then shown in a dialog that cannot be cancelled.
 */
package aftersales;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import androidx.core.content.res.ResourcesCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import database.DBAdapter;
import database.EMDADDBAdapter;

import zaldato.RegisterActivity;

import information.GasMap;
import information.IkcoList;
import information.IkcoMap;
import information.IsacoList;
import information.IsacoMap;

import ir.landatix.isaco.Aboutus;
import ir.landatix.isaco.BaseClass;
import ir.landatix.isaco.R;

import java.util.ArrayList;
import java.util.Calendar;

import sales.Products;

import services.MessagesActivity;
import services.TokenService;

import utility.Template;

public class Menu extends BaseClass
{
	/**
	 * Number of rows from getAllCotacts. It picks the path: 1 or more forwards to MyList, 0 builds
	 * the menu here.
	 */
	int count;
	DBAdapter mydb;
	/**
	 * Static handle assigned on every onCreate. It points at the latest Menu instance until
	 * another one is created.
	 */
	public static Activity fa;

	/**
	 * The alarm is registered before the branch, so it is scheduled whether this activity forwards
	 * or builds the menu.
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mainhome);
		fa = this;
		
		Intent myIntent = getIntent();
		// Null when the starting intent carries no clubString. It is either forwarded to MyList or
		// shown in the dialog, depending on the branch taken.
		final String stringExtra = myIntent.getStringExtra("clubString");

		TextView footer = (TextView)findViewById(R.id.textView2);
		footer.setText(R.string.st_aftersale);

		LinearLayout layout=(LinearLayout)findViewById(R.id.requestZaldatoLayout);
		ImageButton requestZaldatoBtn=(ImageButton)findViewById(R.id.zaldatoBtn);	
		
		requestZaldatoBtn.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View arg0) 
			{
				Intent intent;
				// Registration is read on each tap rather than once in onCreate. After
				// registering, the next tap opens Zaldato instead of RegisterActivity.
				EMDADDBAdapter isaco=new EMDADDBAdapter(getApplicationContext());
				
				// Checked on every tap, so finishing registration sends the next tap to Zaldato
				// instead of RegisterActivity.
				if(!isaco.zaldatoRegistered()){
					intent=new Intent(Menu.this, RegisterActivity.class);
					startActivity(intent);
				}
				else{
					intent=new Intent(Menu.this, Zaldato.class);
					startActivity(intent);	
				}
		
			}
		});
		
		/**Menu List Item Name*/
		final String[] listNameFa=getResources().getStringArray(R.array.afterSalesMenuFa);
		// Both name arrays are indexed by the same i as imageList, so each needs at least
		// imageList.length (16) entries or the loop throws ArrayIndexOutOfBoundsException.
		final String[] listNameEn=getResources().getStringArray(R.array.afterSalesMenuEn);

		/**Menu List Image*/
		final int[] imageList = { R.drawable.quickservice, R.drawable.ikcocard, R.drawable.notifications, R.drawable.appointmenticon, R.drawable.qricon, R.drawable.labouricon,
				R.drawable.customerclubicon,R.drawable.dealericon, R.drawable.ikcomapicon, R.drawable.isacomapicon, R.drawable.mapisacoicon, R.drawable.gasmapicon ,R.drawable.toplogo,R.drawable.knowledge, R.drawable.messageicon,R.drawable.ikcardlogo	
		}; 
		/**end menu List*/

		
		final Context context = getApplicationContext();
		final LayoutInflater mInflater = LayoutInflater.from(context);
		ViewGroup container = (ViewGroup)findViewById(R.id.container);
		Drawable drawable;

		/**open table */
		mydb = new DBAdapter(this);
		// Only the size of this list is used, to decide between the two paths below.
		ArrayList array_list = mydb.getAllCotacts();
		count=array_list.size();
		
		// Kept in a static field of Template together with alarmIntent, so other code shares the
		// same manager and pending intent.
		Template.alarmMgr = (AlarmManager)getApplicationContext().getSystemService(Context.ALARM_SERVICE);
		
		
        //Registering AlarmManager to invoke TokenService
        Intent alarmServiceIntent = new Intent(this, TokenService.class);
        // The same intent and request code 0 yield a matching PendingIntent each time. Scheduling
        // it again replaces the earlier alarm instead of adding another one.
        Template.alarmIntent = PendingIntent.getService(getApplicationContext(), 0, alarmServiceIntent, PendingIntent.FLAG_IMMUTABLE);
       
        Calendar calendar = Calendar.getInstance();
        // The first trigger time is the current moment, so TokenService is started right away.
        calendar.setTimeInMillis(System.currentTimeMillis());
        
        if(Template.alarmIntent != null && Template.alarmMgr != null) 
        {
          //Register TokenService to be invoked in each 10 minutes 
          Template.alarmMgr.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), Template.alarmIntent);
          // Because the PendingIntent is the same, this replaces the one-shot alarm set just
          // above. The interval is 1000 * 60 * 10 = 600000 ms, so it repeats every ten minutes.
          Template.alarmMgr.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), 
										 1000 * 60 * 10, Template.alarmIntent);
        }
        
        if(count>=1)
		{
			Intent intent = new Intent(getApplicationContext(),MyList.class);
			if(stringExtra!=null)
				intent.putExtra("clubString",stringExtra);
			
			startActivity(intent);
			// Finishing removes Menu from the back stack, so pressing Back in MyList does not
			// return to this screen.
			finish();
        }
		else
		if(count<1)
		{
		// Rows are added in array order, so index i matches both its labels and its icon.
		for (int i = 0; i < imageList.length; i++) 
		{
			View myLayout = mInflater.inflate(R.layout.container, null);

			TextView textfa = (TextView)myLayout.findViewById(R.id.textfa);
			textfa.setText(listNameFa[i]);

			TextView texten = (TextView)myLayout.findViewById(R.id.texten);
			texten.setText(listNameEn[i]);


			ImageView image = (ImageView)myLayout.findViewById(R.id.image1);
			drawable = ResourcesCompat.getDrawable(getResources(), imageList[i], null);
			image.setImageDrawable(drawable);

			final ImageView imageCorner = (ImageView)myLayout.findViewById(R.id.corner);
			// The corner marker is hidden by default; only row 0 (QuickService) shows it again
			// below.
			imageCorner.setVisibility(View.GONE);
			final LinearLayout btn = (LinearLayout)myLayout.findViewById(R.id.listbutton); 
			// Each index matches exactly one of these if blocks, so every row gets one listener.
			// For example, i = 4 opens Controlparts and i = 11 opens GasMap.
			if(i ==0)
			{
				imageCorner.setVisibility(View.VISIBLE);
				btn.setOnClickListener(new View.OnClickListener()
				{
					public void onClick(View arg0) 
					{
						Intent intent = new Intent(Menu.this, QuickService.class);
						startActivity(intent);
					}
				});
			}
			if(i ==1)
			{
				btn.setOnClickListener(new View.OnClickListener()
				{
					public void onClick(View arg0) 
					{
						Intent intent = new Intent(Menu.this, Ikcocard.class);
						startActivity(intent);
					}
				});
			}
			if(i ==2)
			{
			btn.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View arg0) 
				{
					Intent intent =new Intent(Menu.this, InformationWeb.class);
					startActivity(intent);
				}
			});
			}
			if(i ==3)
			{
				btn.setOnClickListener(new View.OnClickListener()
				{
					public void onClick(View arg0) 
					{
						Intent intent = new Intent(Menu.this, Appointment.class);
						startActivity(intent);
						
					}
				});
			}
			
			if(i ==4)
			{
				btn.setOnClickListener(new View.OnClickListener()
				{
					public void onClick(View arg0) 
					{
						Intent intent = new Intent(Menu.this, Controlparts.class);
						startActivity(intent);
					}
				});
			}
			
			if(i ==5)
			{
				btn.setOnClickListener(new View.OnClickListener()
				{
					public void onClick(View arg0) 
					{
						Intent intent = new Intent(Menu.this, PriceList.class);
						startActivity(intent);
					}
				});
			}

			if(i ==6)
			{
				btn.setOnClickListener(new View.OnClickListener()
				{
					public void onClick(View arg0) 
					{
						Intent intent = new Intent(Menu.this, CustomerClub.class);
						startActivity(intent);
					}
				});
			}
			if(i ==7)
			{
				btn.setOnClickListener(new View.OnClickListener()
				{
					public void onClick(View arg0) 
					{
						Intent intent = new Intent(Menu.this, IkcoList.class);
						startActivity(intent);
					}
				});
			}
			if(i ==8)
			{
				btn.setOnClickListener(new View.OnClickListener()
				{
					public void onClick(View arg0) 
					{
						Intent intent = new Intent(Menu.this, IkcoMap.class);
						startActivity(intent);
					}
				});
			}
			if(i ==9)
			{
				btn.setOnClickListener(new View.OnClickListener()
				{
					public void onClick(View arg0) 
					{
						Intent intent = new Intent(Menu.this, IsacoList.class);
						startActivity(intent);
					}
				});
			}
			
			if(i == 10)
			{
				btn.setOnClickListener(new View.OnClickListener()
				{
					public void onClick(View arg0) 
					{
						Intent intent = new Intent(Menu.this, IsacoMap.class);
						startActivity(intent);
					}
				});
			}
			
			if(i == 11)
			{
				btn.setOnClickListener(new View.OnClickListener()
				{
					public void onClick(View arg0) 
					{
						Intent intent = new Intent(Menu.this, GasMap.class);
						startActivity(intent);
					}
				});
			}
			if(i == 12)//Product
			{
				btn.setOnClickListener(new View.OnClickListener()
				{
					public void onClick(View arg0) 
					{
						// Inside this listener the name i refers to the new Intent, not the loop
						// index.
						Intent i = new Intent(Menu.this, Products.class);
						startActivity(i); 
					}
				});
			}
			if(i == 13)//Knowledge
			{
				btn.setOnClickListener(new View.OnClickListener()
				{
					public void onClick(View arg0){
						Intent in = new Intent(Menu.this, Knowledge.class);
						startActivity(in); 
					}
					
				});
			}
			if(i == 14)
			{
				btn.setOnClickListener(new View.OnClickListener()
				{
					public void onClick(View arg0){
						Intent in = new Intent(Menu.this, MessagesActivity.class);
						startActivity(in);
					}
					
				});
			}
			if(i == 15)
			{
				btn.setOnClickListener(new View.OnClickListener()
				{
					public void onClick(View arg0){
						Intent in = new Intent(Menu.this, Aboutus.class);
						startActivity(in); 
						
					}
				});
			}
			// Only the final row (i = 15) gets a 50-pixel bottom margin, which leaves space under
			// the list.
			if(i == imageList.length-1)
			{
				LinearLayout lay = (LinearLayout)myLayout.findViewById(R.id.linearlayout);
				// The inner layout's params come from its parent in the inflated row, so they can
				// be cast to LinearLayout.LayoutParams.
				LinearLayout.LayoutParams params=(LinearLayout.LayoutParams) lay.getLayoutParams();
				params.setMargins(0,0,0,50);
				lay.setLayoutParams(params);
			}
			container.addView(myLayout);
			
		}
		
		// Reached only on the menu path; on the forwarding path the text goes to MyList instead.
		if(stringExtra!=null){
				
			// Because setCancelable(false) is set, Back or an outside tap cannot close the dialog;
			// the accept button is the only way out.
			new AlertDialog.Builder(this)
				.setTitle(R.string.st_customerclub)
				.setMessage(stringExtra)
				.setCancelable(false)
				.setPositiveButton(R.string.st_accept, new DialogInterface.OnClickListener() 
				{
					public void onClick(DialogInterface dialog, int which) {
						// Closes the dialog with no other effect.
						dialog.cancel();
					}
	
				})
				.setIcon(android.R.drawable.ic_dialog_alert).show();
			
			}
		}
	}
}
