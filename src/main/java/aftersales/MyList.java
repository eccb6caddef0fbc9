/*
 * Builds the after-sales home screen: it reads stored card record 1, splits its stringCode on '@',
 * and fills the card summary views according to the code in field 1. It then inflates one row per
 * icon in imageList and wires each row index to its own screen or action. Most rows start another
 * activity. Rows 6 and 7 check connectivity first, row 7 runs AsyncPass after a confirmation, and
 * row 17 deletes the stored record. passpan, pin, passTask and pbHeaderProgress are shared between
 * the row-7 handler and AsyncPass, and a "clubString" extra, if present, is shown in a dialog at
 * the end.
 */
package aftersales;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import androidx.core.content.res.ResourcesCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import database.DBAdapter;
import database.EMDADDBAdapter;

import zaldato.RegisterActivity;

import formstyle.TransparentProgressDialog;

import information.GasMap;
import information.IkcoList;
import information.IkcoMap;
import information.IsacoList;
import information.IsacoMap;

import ir.landatix.isaco.Aboutus;
import ir.landatix.isaco.BaseClass;
import ir.landatix.isaco.R;

import sales.Products;

import services.MessagesActivity;

import webservice.CheckNetwork;
import webservice.WebService;

public class MyList extends BaseClass {


	/**
	 * Read from the "pan" column of record 1 when row 7 is clicked, then read by AsyncPass on its
	 * background thread.
	 */
	String passpan;
	private DBAdapter mydb;
	/**
	 * Written by AsyncPass.doInBackground and read in onPostExecute; null there leads to the
	 * failure toast instead of the new-password dialog.
	 */
	String pin = null;

	/**
	 * Created anew each time the password change is confirmed; AsyncPass shows it before the call
	 * and cancels it afterwards.
	 */
	TransparentProgressDialog pbHeaderProgress;
	private AsyncPass passTask;

	/**
	 * Cancels a running password-change task and dismisses its dialog so neither touches this
	 * activity after it is gone; both fields stay null if row 7 was never confirmed, hence the
	 * checks.
	 */
	protected void onDestroy() {

		super.onDestroy();
		if (passTask != null) {
			passTask.cancel(true);
		}
		if (pbHeaderProgress != null) {
			pbHeaderProgress.dismiss();
		}
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.listhome);

		TextView footer = (TextView) findViewById(R.id.textView2);
		footer.setText(R.string.st_aftersale);

		LinearLayout layout=(LinearLayout)findViewById(R.id.requestZaldatoLayout);
		ImageButton requestZaldatoBtn=(ImageButton)findViewById(R.id.zaldatoBtn);
		requestZaldatoBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				// A new adapter is made on each click, so registration is checked at click time:
				// without one the user goes to RegisterActivity, otherwise to Zaldato.
				EMDADDBAdapter zaldatoDb=new EMDADDBAdapter(MyList.this.getApplicationContext());
				if(!zaldatoDb.zaldatoRegistered()){
					Intent intent=new Intent(MyList.this, RegisterActivity.class);
					startActivity(intent);
				}else{
					Intent intent=new Intent(MyList.this, Zaldato.class);
					startActivity(intent);
				}

			}
		});
		
		Intent myIntent = getIntent();
		// Null when the caller passed no such extra; the dialog at the end of onCreate is shown
		// only when it is non-null.
		String stringExtra = myIntent.getStringExtra("clubString");

		TextView cardtype = (TextView) findViewById(R.id.cardtype);
		TextView cartype = (TextView) findViewById(R.id.cartype);
		TextView vin = (TextView) findViewById(R.id.vin);
		TextView motor = (TextView) findViewById(R.id.motor);
		TextView date = (TextView) findViewById(R.id.date);
		TextView km = (TextView) findViewById(R.id.km);
		TextView tkm = (TextView) findViewById(R.id.tkm);
		TextView datedetail = (TextView) findViewById(R.id.datedetail);

		// Kept in a field because the row-7 and row-17 handlers use it long after onCreate
		// returns.
		mydb = new DBAdapter(this);

		// The stored card record is an '@'-separated list; field 1 is the card type code
		Cursor rs = mydb.getData(1);
		// The screen expects record 1 to exist; the code does not check whether the cursor has a
		// row before reading stringCode.
		rs.moveToFirst();
		String string = rs.getString(rs.getColumnIndex("stringCode"));
		// How fields are used depends on detail[1]; for the first code, fields 2 and 3 go to vin
		// and motor, 4 is appended to the card title, 5 is the car type, and 6 and 7 are joined
		// with a hyphen, e.g. "a-b", as the date.
		String[] detail = string.split("@");
		rs.close();

		// Only this branch hides the two km views; the other branches show field 7 in km instead.
		if (detail[1].equals("7777771")) {
			cardtype.setText(getResources().getString(R.string.st_card) + " "
					+ detail[4]);
			cartype.setText(detail[5]);
			vin.setText(detail[2]);
			motor.setText(detail[3]);
			date.setText(detail[6] + "-" + detail[7]);
			km.setVisibility(View.GONE);
			tkm.setVisibility(View.GONE);
		} else if (detail[1].equals("7777772")) {
			datedetail.setText(R.string.st_garanti_date);
			cardtype.setText(R.string.st_ikocard);
			cartype.setText(detail[4]);
			vin.setText(detail[2]);
			motor.setText(detail[3]);
			date.setText(detail[5] + "-" + detail[6]);
			km.setText(detail[7]);
		} else if (detail[1].equals("7777773")) {
			datedetail.setText(R.string.st_garanti_date);
			cardtype.setText(R.string.st_ikocard);
			cartype.setText(detail[4]);
			vin.setText(detail[2]);
			motor.setText(detail[3]);
			date.setText(detail[5] + "-" + detail[6]);
			km.setText(detail[7]);
		}

		// Both arrays are indexed with the same i as imageList, so each needs at least 18 entries
		// in the same order, or the loop throws ArrayIndexOutOfBoundsException.
		String[] listNameFa = getResources().getStringArray(R.array.afterSalesFa);
		String[] listNameEn = getResources().getStringArray(R.array.afterSalesEn);
		int[] imageList = {R.drawable.quickservice, R.drawable.notifications,
				R.drawable.appointmenticon, R.drawable.qricon,
				R.drawable.labouricon, R.drawable.customerclubicon,
				R.drawable.historyicon, R.drawable.passwordicon,R.drawable.dealericon,
				R.drawable.ikcomapicon,R.drawable.isacomapicon,R.drawable.mapisacoicon
				,R.drawable.gasmapicon,R.drawable.toplogo ,R.drawable.knowledge
				,R.drawable.messageicon,R.drawable.ikcardlogo,R.drawable.deleteicon};

		Context context = getApplicationContext();
		LayoutInflater mInflater = LayoutInflater.from(context);
		ViewGroup container = (ViewGroup) findViewById(R.id.container);

		// The row's action depends only on i, so changing the order of imageList also requires
		// reordering the string arrays and the if blocks below.
		for (int i = 0; i < imageList.length; i++) {
			// Inflated without a parent, so the row gets its layout params only when addView
			// attaches it at the end of the loop.
			View myLayout = mInflater.inflate(R.layout.container, null);

			final TextView textfa = (TextView) myLayout.findViewById(R.id.textfa);
			textfa.setText(listNameFa[i]);

			TextView texten = (TextView) myLayout.findViewById(R.id.texten);
			texten.setText(listNameEn[i]);

			ImageView image = (ImageView) myLayout.findViewById(R.id.image1);
			Drawable drawable = ResourcesCompat.getDrawable(
					getResources(), imageList[i], null);
			image.setImageDrawable(drawable);

			ImageView imageCorner = (ImageView) myLayout
					.findViewById(R.id.corner);
			// Hidden on every row here; only row 0 switches it back to visible.
			imageCorner.setVisibility(View.GONE);

			LinearLayout btn = (LinearLayout) myLayout
					.findViewById(R.id.listbutton);

			if (i == 0) {
				imageCorner.setVisibility(View.VISIBLE);
				btn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(MyList.this,
								QuickService.class);
						startActivity(intent);

					}
				});

			}

			if (i == 1) {
				btn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(MyList.this,
								InformationWeb.class);
						startActivity(intent);

					}
				});

			}

			if (i == 2) {
				btn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(MyList.this,
								AppointmentReport.class);
						startActivity(intent);

					}
				});

			}

			if (i == 3) {
				btn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(MyList.this,
								Controlparts.class);
						startActivity(intent);

					}
				});

			}

			if (i == 4) {
				btn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(MyList.this,
								PriceList.class);
						startActivity(intent);

					}
				});

			}

			if (i == 5) {
				btn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(MyList.this,
								CustomerClub.class);
						startActivity(intent);

					}
				});

			}

			if (i == 6) {
				btn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Without a connection the History screen is not opened; a non-cancelable
						// alert is shown instead.
						if (!CheckNetwork.haveNetworkConnection(getApplicationContext())) {
							new AlertDialog.Builder(MyList.this)
									.setTitle(R.string.st_alert_nointernet)
									.setMessage(R.string.st_alert_checkinternet)
									.setCancelable(false)
									.setPositiveButton(R.string.st_accept,
											new DialogInterface.OnClickListener() {
												public void onClick(DialogInterface dialog,
														int id) {

													dialog.dismiss();

												}
											})

									.setIcon(android.R.drawable.ic_dialog_alert).show();
						}

						else {

							Intent intent = new Intent(MyList.this,
									History.class);
							startActivity(intent);
						}

					}

				});

			}

			if (i == 7) {
				btn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {

						if (!CheckNetwork.haveNetworkConnection(getApplicationContext())) {
							new AlertDialog.Builder(MyList.this)
									.setTitle(R.string.st_alert_nointernet)
									.setMessage(R.string.st_alert_checkinternet)
									.setCancelable(false)
									.setPositiveButton(R.string.st_accept,
											new DialogInterface.OnClickListener() {
												public void onClick(DialogInterface dialog,
														int id) {

													dialog.dismiss();

												}
											})

									.setIcon(android.R.drawable.ic_dialog_alert).show();
						} else {

							// Read at click time, before the confirmation, so AsyncPass sends the
							// pan value stored when the button was pressed.
							Cursor rs = mydb.getData(1);
							rs.moveToFirst();
							passpan = rs.getString(rs
									.getColumnIndex("pan"));
							rs.close();


							new AlertDialog.Builder(MyList.this)
									.setTitle(R.string.st_alert_changepass)
									.setMessage(R.string.st_alert_changepass_accept)
									.setCancelable(true)
									.setPositiveButton(R.string.st_accept,
											new DialogInterface.OnClickListener() {
												public void onClick(DialogInterface dialog,
														int id) {
													dialog.cancel();
													// The dialog must exist before execute, because
													// onPreExecute calls show on it.
													pbHeaderProgress = new TransparentProgressDialog(
															MyList.this,
															R.drawable.loading);

													// A new task is made on each confirmation, because
													// an AsyncTask instance can run only once; the field
													// keeps only the latest, which is the one onDestroy
													// cancels.
													passTask = new AsyncPass();
													passTask.execute();

												}

											})
									.setNegativeButton(R.string.reject,
											new DialogInterface.OnClickListener() {
												public void onClick(DialogInterface dialog,
														int id) {

													dialog.cancel();

												}
											})
									.setIcon(android.R.drawable.ic_dialog_alert).show();
						}

					}
				});

			}

			if (i == 8) {
				btn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(MyList.this,
								IkcoList.class);
						startActivity(intent);

					}
				});

			}

			if (i == 9) {
				btn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(MyList.this,
								IkcoMap.class);
						startActivity(intent);

					}
				});

			}

			if (i == 10) {

				btn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(MyList.this,
								IsacoList.class);
						startActivity(intent);

					}
				});

			}

			if (i == 11) {

				btn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(MyList.this,
								IsacoMap.class);
						startActivity(intent);

					}
				});

			}

			if (i == 12) {

				btn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(MyList.this,
								GasMap.class);
						startActivity(intent);

					}
				});

			}

			if (i == 13) {

				btn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(MyList.this,
								Products.class);
						startActivity(intent);

					}
				});

			}

			if (i == 14) {

				btn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(MyList.this,
								Knowledge.class);
						startActivity(intent);

					}
				});

			}
			if (i == 15) {

				btn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(MyList.this, MessagesActivity.class);
						startActivity(intent);

					}
				});

			}
			if (i == 16) {

				btn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(MyList.this, Aboutus.class);
						startActivity(intent);

					}
				});

			}
			if (i == 17) {

				btn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {

						new AlertDialog.Builder(MyList.this)
								.setTitle(R.string.st_alert_carddelete)
								.setMessage(R.string.st_alert_carddelete_accept)
								.setCancelable(true)
								.setPositiveButton(R.string.st_accept,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
														int id) {
										// After record 1 is removed, the code opens Menu and
										// finishes this screen so that going back cannot return to
										// a list built from deleted card data.
										mydb.deleteContact(1);
										Intent intent = new Intent(MyList.this,
												Menu.class);
										startActivity(intent);
										finish();

									}

								})
								.setNegativeButton(R.string.reject,
										new DialogInterface.OnClickListener() {
											public void onClick(DialogInterface dialog,
													int id) {
												dialog.cancel();

											}
										}).setIcon(android.R.drawable.ic_delete).show();

					}
				});


			}

			// Extra bottom margin for the last entry
			if (i == 17) {

				LinearLayout layout1 = (LinearLayout) myLayout
						.findViewById(R.id.linearlayout);
				// The cast needs the linearlayout view to sit inside a LinearLayout in
				// R.layout.container; the 50 passed to setMargins is in pixels, not dp.
				LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) layout1
						.getLayoutParams();
				params.setMargins(0, 0, 0, 50);

				layout1.setLayoutParams(params);
			}
			container.addView(myLayout);

		}

		// Runs after every row has been added, so the dialog appears over the finished list; its
		// message is the extra text exactly as the caller sent it.
		if (stringExtra != null) {
			new AlertDialog.Builder(this)
					.setTitle(R.string.st_customerclub)
					.setMessage(stringExtra)
					.setCancelable(false)
					.setPositiveButton(R.string.st_accept,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {

									dialog.cancel();

								}
							})

					.setIcon(android.R.drawable.ic_dialog_alert).show();

		}
	


	}

	/**
	 * Runs the password-change call off the UI thread. onPreExecute shows the progress dialog,
	 * doInBackground stores WebService.ChangePass(passpan) in pin, and onPostExecute cancels the
	 * dialog and reports the result; execute is called with no arguments.
	 */
	private class AsyncPass extends AsyncTask<String, Void, Void> {

		@Override
		protected Void doInBackground(String... params) {

			// Runs on a worker thread; AsyncTask runs onPostExecute on the UI thread only after
			// this returns, so pin is set by then.
			pin = WebService.ChangePass(passpan);

			return null;

		}

		@Override
		protected void onPreExecute() {
			pbHeaderProgress.show();
		}

		@Override
		protected void onPostExecute(Void result) {

			pbHeaderProgress.cancel();
			if (pin != null) {
				new AlertDialog.Builder(MyList.this)
						.setTitle(R.string.st_alert_newpass)
						.setMessage(getResources().getString(R.string.st_alert_yournewpass) + pin)
						.setCancelable(false)
						.setPositiveButton(R.string.st_accept,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int id) {
										dialog.cancel();
									}

								})

						.setIcon(android.R.drawable.ic_dialog_info).show();

			} else {
				// The literal 1 is the value of Toast.LENGTH_LONG.
				Toast.makeText(getApplicationContext(),
						R.string.st_alert_connectionfaild, 1).show();

			}

		}

	}

}
