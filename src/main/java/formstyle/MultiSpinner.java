/*
 * setItems must run first: it stores the list, ticks every entry and shows the all-items text, and
 * until then performClick refuses to open. Tapping opens a dialog whose checkboxes write straight
 * into the shared selected array through onClick. The accept button cancels the dialog, so both
 * accepting and backing out end in onCancel. onCancel rebuilds the shown text and passes that same
 * array to the listener.
 */
package formstyle;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import ir.landatix.isaco.R;

import java.util.List;

/**
 * A spinner whose dialog lets several items be ticked. It shows (and getSelectedItem gives) the
 * ticked items joined by ", ", or the all-items text when every item is ticked, as it is after
 * setItems. The listener hears the choice when the dialog closes.
 */
public class MultiSpinner extends Spinner implements DialogInterface.OnMultiChoiceClickListener,
		DialogInterface.OnCancelListener {

	public interface MultiSpinnerListener {
		void onItemsSelected(boolean[] selected);
	}

	private List<String> items;
	/**
	 * Indexed like items. The dialog edits this array in place, and the listener receives this
	 * same array rather than a copy.
	 */
	private boolean[] selected;
	private String defaultText;
	private MultiSpinnerListener listener;

	public MultiSpinner(Context context) {
		super(context);
	}

	public MultiSpinner(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MultiSpinner(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	public void setItems(List<String> items, String allText, MultiSpinnerListener listener) {
		this.items = items;
		this.defaultText = allText;
		this.listener = listener;
		selected = new boolean[items.size()];
		for (int i = 0; i < selected.length; i++)
			selected[i] = true;
		show(allText);
	}

	@Override
	public void onClick(DialogInterface dialog, int which, boolean isChecked) {
		selected[which] = isChecked;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		StringBuilder text = new StringBuilder();
		// Example: with items A, B and C and B unticked, the text is "A, C" and someUnselected is
		// true, so "A, C" is shown. With nothing ticked the text is empty, so an empty entry is
		// shown.
		boolean someUnselected = false;
		for (int i = 0; i < items.size(); i++) {
			if (selected[i]) {
				if (text.length() > 0)
					text.append(", ");
				text.append(items.get(i));
			} else {
				someUnselected = true;
			}
		}
		show(someUnselected ? text.toString() : defaultText);
		listener.onItemsSelected(selected);
	}

	@Override
	public boolean performClick() {
		if (items == null)
			return false;
		new AlertDialog.Builder(getContext())
				.setMultiChoiceItems(items.toArray(new CharSequence[0]), selected, this)
				.setPositiveButton(R.string.st_accept, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				})
				.setOnCancelListener(this)
				.show();
		return true;
	}

	private void show(String text) {
		setAdapter(new ArrayAdapter<String>(getContext(), R.layout.custom_spinner, new String[] { text }));
	}
}
