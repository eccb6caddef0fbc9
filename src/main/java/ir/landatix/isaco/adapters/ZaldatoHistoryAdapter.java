package ir.landatix.isaco.adapters;

import android.content.Context;

import java.util.ArrayList;

import ir.landatix.isaco.models.vehicle.ZaldatoHistory;

/**
 * Rows of a vehicle's road-side help requests: vehicle, problem, request time and state.
 */
public class ZaldatoHistoryAdapter extends HistoryRowAdapter<ZaldatoHistory> {

    public ZaldatoHistoryAdapter(Context context, ArrayList<ZaldatoHistory> items) {
        super(context, items);
    }

    @Override
    String[] row(ZaldatoHistory item) {
        return new String[]{item.getVehicleName(), item.getProblemName(), item.getRequestDateTime(), item.getStatus()};
    }
}
