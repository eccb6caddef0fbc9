package ir.landatix.isaco.adapters;

import android.content.Context;

import java.util.ArrayList;

import ir.landatix.isaco.models.vehicle.TurnHistory;

/**
 * Rows of a vehicle's service turns: vehicle, agent, date and time, and the turn's state.
 */
public class TurnHistoryAdapter extends HistoryRowAdapter<TurnHistory> {

    public TurnHistoryAdapter(Context context, ArrayList<TurnHistory> items) {
        super(context, items);
    }

    @Override
    String[] row(TurnHistory item) {
        return new String[]{item.getCarName(), item.getAgentName(), item.getTurnDate() + " - " + item.getTurnTime(), item.getTurnStateString()};
    }
}
