/*
 * Shows the summary of one invoice from a JSON object passed as the "jsonStr" argument: the
 * invoice number, the kilometer reading, the end time and four jamMablagh totals. obj is parsed in
 * onCreateView and shared with three click listeners. Each listener opens a SoratHesabContent
 * through the host SavabeghActivity's pushFragments. The qate and ojrat listeners hand over the
 * "qate" or "ojrat" array, and the hazineha listener hands over the whole object, each with a
 * matching type.
 */
package zaldato;

import android.os.Bundle;
import androidx.fragment.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import zaldato.calendar.Utils;

import ir.landatix.isaco.R;

import java.text.NumberFormat;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class SoratHesabFragment extends Fragment {
	public JSONObject obj;
	public View view;
	public String jsonStr;
	private Utils utils = Utils.getInstance();
	public char[] digits;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			// With no arguments the exception is printed and jsonStr stays null. onCreateView then
			// fails to parse it, and its catch shows the error toast.
			jsonStr = getArguments().getString("jsonStr");
		} catch (Exception exc) {
			System.out.println(exc.toString());
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.sorat_hesab_fragment, container, false);
		// digits is fetched before parsing and passed to utils.formatNumber to render zamanPayan.
		digits = utils.preferredDigits(getActivity());
		// One handler covers every field. A missing key, or an amount or kilometer value that is
		// not a whole number within long range, stops the filling at that point, keeps the fields
		// already set and shows the toast.
		try {
			obj = new JSONObject(jsonStr);
			((TextView) view.findViewById(R.id.shomareDastorKar))
					.setText("شماره فاکتور:" + obj.get("dastorKar"));
			((TextView) view.findViewById(R.id.kilometer))
					.setText("کیلومتر کارکرد :"
							+ numberWithSeparator(obj.getString("kilometer")));
			((TextView) view.findViewById(R.id.zamanePayan))
					.setText("زمان پایان کار:"
							+ utils.formatNumber(
									obj.getString("zamanPayan"), digits));

			((TextView) view.findViewById(R.id.gheteInfo)).setText(
					numberWithSeparator(obj.get("jamMablaghQate").toString()));
			((TextView) view.findViewById(R.id.ojratInfo)).setText(
					numberWithSeparator(obj.get("jamMablaghOjrat").toString()));
			((TextView) view.findViewById(R.id.ayabzahabInfo)).setText(
					numberWithSeparator(obj.get("jamMablaghAyabZahab").toString()));
			((TextView) view.findViewById(R.id.hazinehaInfo)).setText(
					numberWithSeparator(obj.get("jamMablaghKol").toString()));
		} catch (Exception exc) {
			Toast.makeText(getActivity(),
					"خطا در دریافت اطلاعات.", Toast.LENGTH_LONG).show();
		}
		// Listeners are attached even after a failed parse. If obj is then null, the
		// NullPointerException raised on click is caught and printed, and nothing opens.
		view.findViewById(R.id.gheteLayout).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						try {
							SoratHesabContent soratHesabContent = new SoratHesabContent();
							Bundle args = new Bundle();
							// SoratHesabContent reads this array text under type "qate" and shows
							// one row per element.
							args.putString("jsonStr", obj.get("qate").toString());
							args.putString("type", "qate");
							// The cast needs the host activity to be a SavabeghActivity. Any other
							// host throws ClassCastException, which the catch below prints.
							soratHesabContent.setArguments(args);
							((SavabeghActivity) getActivity())
									.pushFragments(soratHesabContent, true, true,
											0, 8, 8);

						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
		view.findViewById(R.id.ojratLayout).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						try {
							SoratHesabContent soratHesabContent = new SoratHesabContent();
							Bundle args = new Bundle();
							args.putString("jsonStr", obj.get("ojrat").toString());
							args.putString("type", "ojrat");
							soratHesabContent.setArguments(args);
							((SavabeghActivity) getActivity())
									.pushFragments(soratHesabContent, true, true,
											0, 8, 8);

						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
		view.findViewById(R.id.hazinehaLayout).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						try {
							SoratHesabContent soratHesabContent = new SoratHesabContent();
							Bundle args = new Bundle();
							// "hazine" gets the whole object, because its single row reads
							// jamMablaghKol, the other jamMablagh totals and maliatArzeshAfzoode
							// from the top level.
							args.putString("jsonStr", obj.toString());
							args.putString("type", "hazine");
							soratHesabContent.setArguments(args);
							((SavabeghActivity) getActivity())
									.pushFragments(soratHesabContent, true, true,
											0, 8, 8);

						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});

		return view;
	}

	/**
	 * Groups the digits: "1250000" gives "1,250,000", and a fraction or a value
	 * beyond long range throws.
	 */
	public String numberWithSeparator(String number) {

		long no = Long.parseLong(number);

		String str = NumberFormat.getNumberInstance(Locale.US).format(no);
		return str;
	}

}
