package ir.landatix.isaco.adapters;

import android.content.Context;

import java.util.ArrayList;

import ir.landatix.isaco.models.vehicle.TurnIrad;

/**
 * Rows of the problems reported with a turn: the chosen titles of the three levels and the user's description.
 */
public class TurnIradListAdapter extends HistoryRowAdapter<TurnIrad> {

    public TurnIradListAdapter(Context context, ArrayList<TurnIrad> items) {
        super(context, items);
    }

    @Override
    String[] row(TurnIrad item) {
        return new String[]{item.getTitlePath(), item.getFaultDesc(), "", ""};
    }
}
