package zaldato;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import ir.landatix.isaco.R;

import zaldato.WebService.NegativeLoadingButtonFunction;
import zaldato.WebService.PositiveLoadingButtonFunction;

/**
 * A message (argument "message") with an accept button and, when a negative action is set, a
 * cancel button; each button runs the action set for it.
 */
public class LoadingFragmentDialog extends DialogFragment {

    private PositiveLoadingButtonFunction positive;
    private NegativeLoadingButtonFunction negative;

    public void setPositiveButton(PositiveLoadingButtonFunction positive) {
        this.positive = positive;
    }

    public void setNegativeButton(NegativeLoadingButtonFunction negative) {
        this.negative = negative;
    }

    // The actions live in the screen that set them and are not kept, so a dialog the system
    // recreates closes; the screen shows its prompt again when it is created anew.
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            dismiss();
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                .setMessage(getArguments().getString("message"))
                .setPositiveButton(R.string.st_accept, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        if (positive != null) positive.onClick();
                    }
                });
        if (negative != null) {
            builder.setNegativeButton(R.string.reject, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    negative.onClick();
                }
            });
        }
        return builder.create();
    }
}
