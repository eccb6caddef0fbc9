/*
 * Shows the final record of a quick-service request. onCreate only binds views, registers the map
 * callback and may show a registration-info dialog, so all data binding waits for onMapReady. When
 * the map arrives, onMapReady reads the shared history entity from Template, centers the map on
 * the selected location with a marker, and fills the text views with status, payment, driver and
 * price details. It then builds a table of service rows in code, first appending transport,
 * discount and tax rows that the entity's list lacks. A static field exposes the live instance to
 * other screens until it is destroyed.
 */
package quickservice;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import formstyle.MyTextView;
import formstyle.WorkaroundMapFragment;

import ir.landatix.isaco.BaseClass2;
import ir.landatix.isaco.R;

import java.util.List;

import utility.CheckGooglePlayService;
import utility.Template;

public class QuickServiceFinal extends BaseClass2 implements OnMapReadyCallback {

	/**
	 * Static handle to the current instance so other activities can reach it; onDestroy clears it.
	 */
	public static Activity quickServiceFinalActivity;
	private WorkaroundMapFragment mapFragment;
	TextView chs, state, peigiri, date, carType, paymentState, gateway,
			paymentDate;
	TextView name, price, code;
	ScrollView mScrollView;
	ImageView image;
	GoogleMap googleMap;
	MarkerOptions marker1;
	/**
	 * Copied from the entity's selected location in onMapReady and used to build the camera
	 * target.
	 */
	double latitude, longitude;
	LinearLayout payLinear;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.quickservice_final);
		mapFragment = (WorkaroundMapFragment) getSupportFragmentManager()
				.findFragmentById(R.id.map);
		// Registers this activity as the map callback; since onMapReady does all the data binding,
		// the views keep their layout defaults until the map is delivered.
		mapFragment.getMapAsync(this);
		quickServiceFinalActivity = this;
		TextView subText = (TextView) findViewById(R.id.textView2);
		subText.setText(R.string.st_quickservice);
		chs = (TextView) findViewById(R.id.vin);
		state = (TextView) findViewById(R.id.state);
		paymentState = (TextView) findViewById(R.id.paymentState);
		gateway = (TextView) findViewById(R.id.gateway);
		paymentDate = (TextView) findViewById(R.id.paymentdetail);
		carType = (TextView) findViewById(R.id.cartype);
		peigiri = (TextView) findViewById(R.id.peigiri);
		date = (TextView) findViewById(R.id.date);
		name = (TextView) findViewById(R.id.name);
		code = (TextView) findViewById(R.id.code);
		price = (TextView) findViewById(R.id.price);
		payLinear = (LinearLayout) findViewById(R.id.payLinear);
		image = (ImageView) findViewById(R.id.driverPhoto);
		// QuickServicePayment sets this to true when it opens this screen after a successful info
		// fetch, which shows the registered dialog; other launches default to false and skip it.
		boolean checkMessage = getIntent().getBooleanExtra("checkMessage",
				false);
		if (checkMessage) {

			new AlertDialog.Builder(this)
					.setTitle(R.string.st_info_register)
					.setMessage(R.string.st_info_registered)
					.setCancelable(false)
					.setPositiveButton(R.string.st_accept,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.cancel();
								}
							}).setIcon(android.R.drawable.ic_dialog_info)
					.show();
		}
	}

	@Override
	public void onMapReady(GoogleMap gMap) {

		googleMap = gMap;
		// Reads the entity left in Template's shared state; when it is null nothing below runs and
		// the screen keeps its layout defaults.
		final MemberServiceHistoryEntity memberServiceHistoryEntity = Template
				.getMemberServiceHistoryEntity();
		if (memberServiceHistoryEntity != null) {
			mScrollView = (ScrollView) findViewById(R.id.scrollView);
			// The map sits inside a scroll view, so on touch the scroll view is told not to
			// intercept events, letting drags pan the map instead of scrolling the page.
			mapFragment
					.setListener(new WorkaroundMapFragment.OnTouchListener() {
						@Override
						public void onTouch() {
							mScrollView.requestDisallowInterceptTouchEvent(true);
						}
					});
			latitude = memberServiceHistoryEntity.getSelectedLocation().latitude;
			longitude = memberServiceHistoryEntity.getSelectedLocation().longitude;
			// Map setup needs both a delivered map and a passing Play services check; otherwise a
			// dialog opens the update link in a browser and then finishes this activity.
			if (googleMap != null
					&& CheckGooglePlayService
							.checkGooglePlayServiceAvailability(
									getApplicationContext(), 6587000)) {
				// Animates to zoom 14 on the selected location, and the marker uses the same point
				// with a custom icon.
				CameraPosition cameraPosition = new CameraPosition.Builder()
						.target(new LatLng(latitude, longitude)).zoom(14)
						.build();
				googleMap.animateCamera(CameraUpdateFactory
						.newCameraPosition(cameraPosition));

				marker1 = new MarkerOptions().position(memberServiceHistoryEntity.getSelectedLocation());
				marker1.icon(BitmapDescriptorFactory
						.fromResource(R.drawable.mylocation));
				googleMap.addMarker(marker1);

			} else {
				new AlertDialog.Builder(this)
						.setTitle(R.string.st_alert_map)
						.setMessage(R.string.st_alert_update_playservices)
						.setCancelable(false)
						.setPositiveButton(R.string.st_accept,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										Intent browserIntent = new Intent(
												Intent.ACTION_VIEW,
												Uri.parse(getString(R.string.update_play_service_link)));
										startActivity(browserIntent);
										finish();
									}
								})
						.setIcon(android.R.drawable.ic_dialog_alert).show();
			}
			// The detail fields below are filled whether or not the map branch succeeded.
			chs.setText(memberServiceHistoryEntity.getChs());
			state.setText(getString(R.string.st_lastState) + " "
					+ memberServiceHistoryEntity.getStatus());
			// Payment type labels: type "1" maps to index 0 and "2" to index 1; any other type
			// shows the unknown label instead.
			final String[] paymentlist = getResources().getStringArray(
					R.array.paymentType);
			// The image bytes are decoded only when present; otherwise the ImageView keeps
			// whatever the layout set.
			if (memberServiceHistoryEntity.getImage() != null) {
				Bitmap b1 = BitmapFactory.decodeByteArray(
						memberServiceHistoryEntity.getImage(), 0,
						memberServiceHistoryEntity.getImage().length);
				image.setImageBitmap(b1);
			}
			// A null paid flag leaves the payment state text untouched; "1" tints the panel and
			// says paid, and any other value says unpaid and hides the detail line.
			if (memberServiceHistoryEntity.getIsPayed() != null) {
				if (memberServiceHistoryEntity.getIsPayed().equals("1")) {
					payLinear.setBackgroundColor(0xff72a642);
					paymentState.setText(getString(R.string.st_paymentState)
							+ " " + getString(R.string.st_pardakhtshode));
				} else {
					paymentState.setText(getString(R.string.st_paymentState)
							+ " " + getString(R.string.st_pardakhtnashode));
					paymentDate.setVisibility(View.GONE);
				}
			}
			// All three branches write the same tracking code and time line and differ only in the
			// gateway label, so payType "2" shows paymentlist[1] with that line.
			if (memberServiceHistoryEntity.getPayType() != null) {
				if (memberServiceHistoryEntity.getPayType().equals("2")) {
					gateway.setText(getString(R.string.st_paymentGateWay) + " "
							+ paymentlist[1]);
					paymentDate.setText(getString(R.string.st_peigiriCode) + " "
							+ memberServiceHistoryEntity.getPayCode() + "  "
							+ getString(R.string.st_date)
							+ memberServiceHistoryEntity.getPayTime());
				} else if (memberServiceHistoryEntity.getPayType().equals("1")) {
					gateway.setText(getString(R.string.st_paymentGateWay) + " "
							+ paymentlist[0]);
					paymentDate.setText(getString(R.string.st_peigiriCode) + " "
							+ memberServiceHistoryEntity.getPayCode() + "  "
							+ getString(R.string.st_date)
							+ memberServiceHistoryEntity.getPayTime());
				} else {
					gateway.setText(getString(R.string.st_paymentGateWay) + " "
							+ getString(R.string.st_unkown));
					paymentDate.setText(getString(R.string.st_peigiriCode) + " "
							+ memberServiceHistoryEntity.getPayCode() + "  "
							+ getString(R.string.st_date)
							+ memberServiceHistoryEntity.getPayTime());
				}
			}
			peigiri.setText(memberServiceHistoryEntity.getCode());
			date.setText(memberServiceHistoryEntity.getDate() + " "
					+ memberServiceHistoryEntity.getTime());
			price.setText(getString(R.string.st_amount) + ": "
					+ memberServiceHistoryEntity.getAmount());
			// matches("") is true only for an empty name, so an empty car name leaves the layout's
			// text in place.
			if (!memberServiceHistoryEntity.getCarName().matches("")) {
				carType.setText(memberServiceHistoryEntity.getCarName());
			}
			name.setText(memberServiceHistoryEntity.getDriverName());
			code.setText(memberServiceHistoryEntity.getDriverCode());
			// Append transport, discount and tax rows when the list lacks them
			boolean checkTax = false;
			boolean checkDiscount = false;
			boolean checkTransport = false;
			List<ServiceType> serviceTypes = memberServiceHistoryEntity
					.getServiceTypesList();
			// Compares each row name with the localized transport, discount and tax labels, and
			// stops early once all three have been seen.
			for (ServiceType serviceType : serviceTypes) {
				if (serviceType.getName().equals(getString(R.string.st_tax))) {
					checkTax = true;
				}
				if (serviceType.getName().equals(
						getString(R.string.st_discount))) {
					checkDiscount = true;
				}
				if (serviceType.getName().equals(
						getString(R.string.st_transport))) {
					checkTransport = true;
				}

				if (checkDiscount && checkTax && checkTransport) {
					break;
				}
			}
			// Added rows get ids that continue from the list size, in the fixed order transport,
			// discount, tax; for example, three existing rows without transport or tax give
			// transport id "4" and tax id "5".
			Integer myId = serviceTypes.size();
			if (!checkTransport) {
				ServiceType serviceType3 = new ServiceType();
				myId = myId + 1;
				serviceType3.setId(myId.toString());
				serviceType3.setName(getString(R.string.st_transport));
				serviceType3.setPrice(memberServiceHistoryEntity
						.getTransportationFee());
				// Added rows go at the end of the list, after the rows that came with the entity.
				serviceTypes.add(serviceType3);
			}

			if (!checkDiscount) {
				ServiceType serviceType2 = new ServiceType();
				myId = myId + 1;
				serviceType2.setId(myId.toString());
				serviceType2.setName(getString(R.string.st_discount));
				serviceType2.setPrice(memberServiceHistoryEntity.getDisount());
				serviceTypes.add(serviceType2);
			}
			if (!checkTax) {
				ServiceType serviceType = new ServiceType();
				myId = myId + 1;
				serviceType.setId(myId.toString());
				serviceType.setName(getString(R.string.st_tax));
				serviceType.setPrice(memberServiceHistoryEntity.getTaxFee());
				serviceTypes.add(serviceType);
			}
			Context context = this.getApplicationContext();
			final ViewGroup container = (ViewGroup) findViewById(R.id.container);
			// rowParams gives each row zero height with weight 1, and params1 gives every cell
			// weight 1 so the three cells share the row width equally.
			TableLayout.LayoutParams tableParams = new TableLayout.LayoutParams(
					TableRow.LayoutParams.MATCH_PARENT,
					TableRow.LayoutParams.MATCH_PARENT);
			android.widget.TableRow.LayoutParams rowParams = new android.widget.TableRow.LayoutParams(
					android.widget.TableRow.LayoutParams.MATCH_PARENT,
					0,
					1.0f);
			android.widget.TableRow.LayoutParams params1 = new android.widget.TableRow.LayoutParams(
					android.widget.TableRow.LayoutParams.MATCH_PARENT,
					TableRow.LayoutParams.MATCH_PARENT,
					1.0f);
			// The header row sits on an opaque colored background, and its cells are added as
			// price, service name, row number, the same order the data rows use below.
			TableLayout table = new TableLayout(context);
			table.setLayoutParams(tableParams);
			android.widget.TableRow tr1 = new android.widget.TableRow(context);
			tr1.setLayoutParams(rowParams);
			tr1.setPadding(2, 10, 2, 10);
			tr1.setBackgroundColor(0xff0072bc);

			MyTextView part1 = new MyTextView(context);
			// One typeface loaded from assets is shared by every cell in the table.
			Typeface myFont = Typeface.createFromAsset(getAssets(),
					"fonts/traffic.ttf");

			part1.setTypeface(myFont);
			part1.setLayoutParams(params1);
			part1.setText(R.string.st_serviceName);
			part1.setGravity(Gravity.CENTER);
			part1.setTextColor(Color.WHITE);
			MyTextView partno1 = new MyTextView(context);
			partno1.setTypeface(myFont);
			partno1.setLayoutParams(params1);
			partno1.setText(R.string.st_price);
			partno1.setGravity(Gravity.CENTER);
			partno1.setTextColor(Color.WHITE);
			MyTextView id1 = new MyTextView(context);
			id1.setTypeface(myFont);
			id1.setLayoutParams(params1);
			id1.setText(R.string.st_radif);
			id1.setGravity(Gravity.CENTER);
			id1.setTextColor(Color.WHITE);
			tr1.addView(partno1);
			tr1.addView(part1);
			tr1.addView(id1);

			table.addView(tr1);
			// Row numbers come from this counter starting at 1, not from the ServiceType ids, so
			// they run 1, 2, 3 in list order.
			Integer index = 1;
			for (final ServiceType serType : serviceTypes) {
				android.widget.TableRow tr = new android.widget.TableRow(context);

				tr.setLayoutParams(rowParams);
				// Alternates shading: odd rows, including the first, get one gray shade and even
				// rows the other.
				if (index % 2 == 0) {
					tr.setBackgroundColor(0xffe6e7e8);
				} else {
					tr.setBackgroundColor(0xffd1d3d4);
				}
				tr.setPadding(2, 10, 2, 10);
				MyTextView part = new MyTextView(context);
				part.setTypeface(myFont);
				part.setLayoutParams(params1);
				part.setGravity(Gravity.CENTER);
				part.setTextColor(Color.BLACK);
				MyTextView partno = new MyTextView(context);
				partno.setTypeface(myFont);
				partno.setLayoutParams(params1);
				partno.setGravity(Gravity.CENTER);
				partno.setTextColor(Color.BLACK);
				MyTextView id = new MyTextView(context);
				id.setTypeface(myFont);
				id.setLayoutParams(params1);
				id.setGravity(Gravity.CENTER);
				id.setTextColor(Color.BLACK);

				partno.setText(serType.getPrice());
				part.setText(serType.getName());
				id.setText(index.toString());
				index++;
				tr.addView(partno);
				tr.addView(part);
				tr.addView(id);

				table.addView(tr);
			}
			// The finished table is attached to the container in one step after all rows are
			// built.
			container.addView(table);
		}
	}

	@Override
	protected void onDestroy() {
		// Clears the static handle only if it still points at this instance, so a newer instance
		// that has replaced it keeps its reference.
		if (quickServiceFinalActivity == this) {
			quickServiceFinalActivity = null;
		}
		super.onDestroy();
	}

}
