package ir.landatix.isaco.adapters;

import android.content.Context;

import java.util.ArrayList;

import ir.landatix.isaco.models.profile.AutoClickZaldatoHistory;

/**
 * Rows of a vehicle's auto-click (on-site) services: vehicle, kind of help, request date and state.
 */
public class AutoclickHistoryAdapter extends HistoryRowAdapter<AutoClickZaldatoHistory> {

    public AutoclickHistoryAdapter(Context context, ArrayList<AutoClickZaldatoHistory> items) {
        super(context, items);
    }

    @Override
    String[] row(AutoClickZaldatoHistory item) {
        return new String[]{item.getBrandName(), item.getRescuerName(), item.getQsDate(), item.getState()};
    }
}
