package shared.app.core.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import ir.landatix.isaco.R;

/**
 * Asks which station layer the map shows: petrol (6), CNG (5) or LPG (4), the current one
 * checked. A choice closes the dialog and hands the layer's type to the listener as its first
 * argument.
 */
public class LayerSelectDialog extends Dialog {

    public interface OnLayerSelected {
        void onSelected(Object... args);
    }

    private static final int[] TYPES = {6, 5, 4};
    private static final int[] LABELS = {R.string.station_fuel, R.string.station_cng, R.string.station_lpg};

    private final int current;
    private final OnLayerSelected listener;

    public LayerSelectDialog(Context context, int current, OnLayerSelected listener) {
        super(context);
        this.current = current;
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.station_layers);
        RadioGroup group = new RadioGroup(getContext());
        for (int i = 0; i < TYPES.length; i++) {
            RadioButton button = new RadioButton(getContext());
            button.setId(TYPES[i]);
            button.setText(LABELS[i]);
            button.setChecked(TYPES[i] == current);
            group.addView(button);
        }
        group.setOnCheckedChangeListener((radioGroup, checkedId) -> {
            dismiss();
            listener.onSelected(checkedId);
        });
        setContentView(group);
    }
}
