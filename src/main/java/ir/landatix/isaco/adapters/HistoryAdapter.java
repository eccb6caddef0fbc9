/*
 * Builds TwoLineAdapter rows from IkcoHistory items. The first line joins the date and the message
 * type with three spaces. The second fills card_history_row with the amount, formatted as a price,
 * then the shop and the terminal.
 */
package ir.landatix.isaco.adapters;

import android.content.Context;

import ir.landatix.isaco.R;
import ir.landatix.isaco.models.vehicle.IkcoHistory;

import shared.app.core.utils.UiUtils;

import java.util.ArrayList;

/**
 * The card's transactions: date and kind, then amount, shop and terminal.
 */
public class HistoryAdapter extends TwoLineAdapter<IkcoHistory> {

    public HistoryAdapter(Context context, ArrayList<IkcoHistory> history) {
        super(context, history);
    }

    @Override
    String firstLine(IkcoHistory item) {
        return item.getReciveDtField() + "   " + item.getMsgTypeField();
    }

    @Override
    String secondLine(IkcoHistory item) {
        // The numeric fields are turned into strings first, and only the amount goes through
        // formatPrice.
        return context.getString(R.string.card_history_row, UiUtils.formatPrice(String.valueOf(item.getAmtField())),
                String.valueOf(item.getShopField()), String.valueOf(item.getPosField()));
    }
}
