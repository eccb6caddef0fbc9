/*
 * Shows one part of an invoice as a list. onCreate reads a type and a JSON string from the
 * fragment's arguments, and the adapter turns that data into rows of the ListView built in
 * onCreateView. For "qate" and "ojrat" the string is a JSON array, with one row per element. For
 * "hazine" it is a whole JSON object, shown as a single row of totals. numberWithSeparator formats
 * every amount before it goes into a TextView.
 */
package zaldato;

import android.os.Bundle;
import androidx.fragment.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import zaldato.calendar.Utils;

import ir.landatix.isaco.R;

import java.math.BigDecimal;
import java.text.NumberFormat;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SoratHesabContent extends Fragment {
	JSONArray array;
	String jsonStr;
	public View view;
	public String type = "";
	public String qate = "";
	public Utils utils = Utils.getInstance();
	public char[] digits;

	/**
	 * At construction type is still empty. onCreate later replaces type, jsonStr and array from
	 * the fragment's arguments, so anything set here lasts only until then.
	 */
	public SoratHesabContent() {
		jsonStr = "";
		try {
			if (type.equals("hazine"))
				jsonStr = qate;
			else
				array = new JSONArray(qate);
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The arguments must hold both "type" and "jsonStr". SoratHesabFragment puts both into the
		// Bundle before it pushes this fragment.
		type = getArguments().getString("type");
		jsonStr = getArguments().getString("jsonStr");
		// For "hazine" the text is a JSON object, so this parse fails and the failure is ignored,
		// leaving array unset. That type never reads array: getCount returns 1 for it, and getView
		// parses jsonStr again as an object.
		try {
			array = new JSONArray(jsonStr);
		} catch (Exception exc) {

		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		view = inflater.inflate(R.layout.sorat_hesab_content_fragment,
				container, false);
		// The adapter reads type and array only when the list asks for rows, so both must already
		// be set by onCreate, which runs before this method.
		ListView lst = (ListView) view.findViewById(R.id.list);
		ItemAdapter adapter = new ItemAdapter();
		lst.setAdapter(adapter);
		return view;
	}

	public class ItemAdapter extends BaseAdapter {
		private int item;
		private String[] menuTitles;
		private int itemSelected = -1;

		public ItemAdapter() {
			digits = utils.preferredDigits(getActivity());
		}

		@Override
		public int getCount() {
			// A "hazine" invoice is one row of totals. Any other type gives one row per array
			// element, so a three-element "qate" array gives three rows.
			return type.equals("hazine") ? 1 : array.length();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		public void setItemSelected(int position) {
			itemSelected = position;
		}

		@Override
		public View getView(int index, View convertView, ViewGroup parent) {
			View itemView = getActivity().getLayoutInflater().inflate(
					R.layout.list_item_info, parent, false);
			// type decides which keys are read, and a row for an unknown type comes back as
			// inflated. A missing key throws JSONException, which is printed, and the row keeps
			// only the fields set before it.
			try {
				// Each "qate" element must carry nameQate, mablagh, tedad and shomareFanni.
				if (type.equals("qate")) {
					JSONObject objInfo = array.getJSONObject(index);
					((TextView) itemView.findViewById(R.id.info2))
							.setText(objInfo.get("nameQate").toString());
					((TextView) itemView.findViewById(R.id.info4))
							.setText("مبلغ: "
									+ numberWithSeparator(objInfo
											.get("mablagh").toString())
									+ " ریال");
					((TextView) itemView.findViewById(R.id.info3))
							.setText(objInfo.get("tedad").toString() + " عدد");

					((TextView) itemView.findViewById(R.id.info1))
							.setText("شماره فنی:"
									+ objInfo.get("shomareFanni").toString());
				}
				// This if is separate from the "qate" one, but type holds a single value, so at
				// most one branch runs. "ojrat" rows blank info4, since they fill only three
				// fields.
				if (type.equals("ojrat")) {
					JSONObject objInfo = array.getJSONObject(index);
					((TextView) itemView.findViewById(R.id.info2))
							.setText(objInfo.get("sharhOjrat").toString());
					((TextView) itemView.findViewById(R.id.info3))
							.setText("مبلغ: "
									+ numberWithSeparator(objInfo
											.get("mablagh").toString())
									+ " ریال");
					((TextView) itemView.findViewById(R.id.info1))
							.setText(" کد اجرت:"
									+ objInfo.get("codOjrat").toString());
					((TextView) itemView.findViewById(R.id.info4))
							.setText("");
				} else if (type.equals("hazine")) {
					// the whole invoice is shown as a single item
					JSONObject objInfo = new JSONObject(jsonStr);
					// info5 and info6 are made visible only here, for the tax and customer
					// amounts. "qate" and "ojrat" rows leave them as the layout defines them.
					View maliat = itemView.findViewById(R.id.info5);
					View khesarat = itemView.findViewById(R.id.info6);
					maliat.setVisibility(View.VISIBLE);
					khesarat.setVisibility(View.VISIBLE);
					((TextView) itemView.findViewById(R.id.info1))
							.setText("مبلغ کل:" + "\n"
									+ numberWithSeparator(objInfo
											.get("jamMablaghKol").toString())
									+ "ریال ");

					((TextView) itemView.findViewById(R.id.info2))
							.setText("مبلغ به حساب کارت طلایی:"
									+ "\n"
									+ numberWithSeparator(objInfo
											.get("jamMablaghKartTalaee")
											.toString()) + " ریال");

					((TextView) itemView.findViewById(R.id.info3))
							.setText("جمع مبلغ به حساب گارانتی:"
									+ "\n"
									+ numberWithSeparator(objInfo
											.get("jamMablaghGaranti").toString())
									+ " ریال");

					((TextView) itemView.findViewById(R.id.info4))
							.setText("جمع مبلغ به حساب شرکت:"
									+ "\n"
									+ numberWithSeparator(objInfo
											.get("jamMablaghSherkat").toString())
									+ " ریال");
					((TextView) itemView.findViewById(R.id.info6))
							.setText(" مبلغ قابل پرداخت توسط مشتری:" + "\n"
									+ numberWithSeparator(objInfo
											.get("jamMablaghMoshtari").toString())
									+ "ریال ");
					((TextView) itemView.findViewById(R.id.info5))
							.setText("مبلغ مالیات ارزش افزوده:"
									+ "\n"
									+ numberWithSeparator(objInfo
											.get("maliatArzeshAfzoode")
											.toString())
									+ "ریال ");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return itemView;
		}

	}

	/**
	 * For example, "1250000" becomes "1,250,000". Locale.US keeps comma grouping and Latin digits
	 * whatever the device locale is. Text that is not a decimal number throws
	 * NumberFormatException, and the JSONException handlers in getView do not catch it.
	 */
	public String numberWithSeparator(String number) {

		BigDecimal no = new BigDecimal(number);

		String str = NumberFormat.getNumberInstance(Locale.US).format(no);
		return str;
	}
}
