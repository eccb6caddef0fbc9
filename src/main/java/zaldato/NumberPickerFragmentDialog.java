/*
 * Full-screen dialog that lets the user pick a number or a letter on up to three wheels and writes
 * the choice into a TextView the caller supplies. The caller sets the public fields type, min, max
 * and textView before showing the fragment. It must be shown under the tag "NumberPickerDialog",
 * since each Select handler looks the fragment up by that tag to dismiss it. onCreateDialog
 * supplies a transparent, untitled window, and onCreateView inflates the wheels, configures them
 * by type and attaches the Select handler that computes and writes the value.
 */
package zaldato;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import androidx.fragment.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.TextView;

import zaldato.spinnerwheel.AbstractWheel;
import zaldato.widget.adapters.ArrayWheelAdapter;
import zaldato.widget.adapters.NumericWheelAdapter;

import ir.landatix.isaco.R;

public class NumberPickerFragmentDialog extends DialogFragment {

	/**
	 * type selects the layout: 0 and 3 give a two-wheel number, 1 a three-wheel number and 2 a
	 * single letter wheel; min and max bound the numeric wheel ranges.
	 */
	public int type, min, max;
	public TextView textView;

	/**
	 * Saves nothing and skips super, so a recreated instance comes back with default fields and a
	 * null textView, which the onCreate check below catches.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
	}

	// A picker the system recreates has lost its type and the field it fills, so it closes.
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (textView == null)
			dismiss();
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		RelativeLayout root = new RelativeLayout(getActivity());
		root.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

		Dialog dialog = new Dialog(getActivity());
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(root);
		// The transparent background and MATCH_PARENT size let the inflated picker layout cover
		// the whole screen without the default dialog frame.
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		return dialog;

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.number_picker_fragment_dialog, container);

		// Within this branch type is 0, so the inner type == 1 and type == 3 tests fail: the
		// second wheel runs 1..max, the third 0..max, and the first wheel is hidden.
		if (type == 0)
		{

			final AbstractWheel mins = (AbstractWheel) view.findViewById(R.id.number_picker1);
			mins.setCyclic(true);
			NumericWheelAdapter minAdapter = new NumericWheelAdapter(getActivity(), 1, max, "%1d");
			minAdapter.setItemResource(R.layout.wheel_text_centered_dark_back);
			minAdapter.setItemTextResource(R.id.text);
			mins.setViewAdapter(minAdapter);

			final AbstractWheel mins2 = (AbstractWheel) view.findViewById(R.id.number_picker2);
			mins2.setCyclic(true);
			NumericWheelAdapter minAdapter2 = null;
			if (type == 1) {
				minAdapter2 = new NumericWheelAdapter(getActivity(), min, max, "%1d");
			} else {
				minAdapter2 = new NumericWheelAdapter(getActivity(), 1, max, "%1d");
			}
			minAdapter2.setItemResource(R.layout.wheel_text_centered_dark_back);
			minAdapter2.setItemTextResource(R.id.text);
			mins2.setViewAdapter(minAdapter2);

			final AbstractWheel mins3 = (AbstractWheel) view.findViewById(R.id.number_picker3);
			mins3.setCyclic(true);
			NumericWheelAdapter minAdapter3 = new NumericWheelAdapter(getActivity(), 0, max, "%1d");
			minAdapter3.setItemResource(R.layout.wheel_text_centered_dark_back);
			minAdapter3.setItemTextResource(R.id.text);
			mins3.setViewAdapter(minAdapter3);

			if (type == 0)
				view.findViewById(R.id.number_picker1).setVisibility(View.GONE);
			else if (type == 1) {
			} else if (type == 3) {
				view.findViewById(R.id.number_picker1).setVisibility(View.GONE);
			}

			view.findViewById(R.id.select).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					int submitValue = 0;
					if (type == 1) // three digits
					{
						submitValue = ((mins.getCurrentItem() + 1) * 100) + (mins2.getCurrentItem() * 10) + (mins3.getCurrentItem());
					} else {
						// Index 3 on the second wheel and 7 on the third give (3 + 1) * 10 + 7 =
						// 47; the + 1 matches the second wheel starting at 1 while the third
						// starts at 0.
						submitValue = ((mins2.getCurrentItem() + 1) * 10) + (mins3.getCurrentItem());
					}

					textView.setText(submitValue + "");

					// The fragment is found by tag rather than through this, so it must have been
					// shown under that tag or the lookup returns null and the dismiss call fails.
					NumberPickerFragmentDialog dialog = (NumberPickerFragmentDialog) getFragmentManager().findFragmentByTag("NumberPickerDialog");
					dialog.getDialog().dismiss();

				}
			});

		} else if (type == 1 || type == 3) {

			// Type 1 keeps all three wheels and starts the second at min; type 3 hides the first
			// wheel and starts the second at 1, as type 0 does.
			final AbstractWheel mins = (AbstractWheel) view.findViewById(R.id.number_picker1);
			mins.setCyclic(true);
			NumericWheelAdapter minAdapter = new NumericWheelAdapter(getActivity(), 1, max, "%1d");
			minAdapter.setItemResource(R.layout.wheel_text_centered_dark_back);
			minAdapter.setItemTextResource(R.id.text);
			mins.setViewAdapter(minAdapter);

			final AbstractWheel mins2 = (AbstractWheel) view.findViewById(R.id.number_picker2);
			mins2.setCyclic(true);
			NumericWheelAdapter minAdapter2 = null;
			if (type == 1) {
				minAdapter2 = new NumericWheelAdapter(getActivity(), min, max, "%1d");
			} else {
				minAdapter2 = new NumericWheelAdapter(getActivity(), 1, max, "%1d");
			}
			minAdapter2.setItemResource(R.layout.wheel_text_centered_dark_back);
			minAdapter2.setItemTextResource(R.id.text);
			mins2.setViewAdapter(minAdapter2);

			final AbstractWheel mins3 = (AbstractWheel) view.findViewById(R.id.number_picker3);
			mins3.setCyclic(true);
			NumericWheelAdapter minAdapter3 = new NumericWheelAdapter(getActivity(), 0, max, "%1d");
			minAdapter3.setItemResource(R.layout.wheel_text_centered_dark_back);
			minAdapter3.setItemTextResource(R.id.text);
			mins3.setViewAdapter(minAdapter3);

			if (type == 0)
				view.findViewById(R.id.number_picker1).setVisibility(View.GONE);
			else if (type == 1) {
			} else if (type == 3) {
				view.findViewById(R.id.number_picker1).setVisibility(View.GONE);
			}

			view.findViewById(R.id.select).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					int submitValue = 0;
					if (type == 1) // three digits
					{
						// Works on wheel indices, not on the shown values: indices 2, 5 and 8 give
						// (2 + 1) * 100 + 5 * 10 + 8 = 358.
						submitValue = ((mins.getCurrentItem() + 1) * 100) + (mins2.getCurrentItem() * 10) + (mins3.getCurrentItem());
					} else {
						submitValue = ((mins2.getCurrentItem() + 1) * 10) + (mins3.getCurrentItem());
					}

					textView.setText(submitValue + "");

					NumberPickerFragmentDialog dialog = (NumberPickerFragmentDialog) getFragmentManager().findFragmentByTag("NumberPickerDialog");
					dialog.getDialog().dismiss();

				}
			});

		} else if (type == 2) {

			view.findViewById(R.id.number_picker1).setVisibility(View.GONE);
			view.findViewById(R.id.number_picker2).setVisibility(View.GONE);

			final AbstractWheel ampm = (AbstractWheel) view.findViewById(R.id.number_picker3);

			// Letters come from the alphabet string array, and the selected index is written back
			// as that array's entry.
			final String[] horof = getResources().getStringArray(R.array.alphabet);

			ArrayWheelAdapter<String> ampmAdapter = new ArrayWheelAdapter<String>(getActivity(), horof);

			ampmAdapter.setItemResource(R.layout.wheel_text_centered_dark_back);
			ampmAdapter.setItemTextResource(R.id.text);
			ampm.setViewAdapter(ampmAdapter);

			view.findViewById(R.id.select).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					textView.setText(horof[ampm.getCurrentItem()]);
					NumberPickerFragmentDialog dialog = (NumberPickerFragmentDialog) getFragmentManager().findFragmentByTag("NumberPickerDialog");
					dialog.getDialog().dismiss();

				}
			});

		}

		// Any type outside 0 to 3 returns the layout with no Select handler attached.
		return view;
	}

}
