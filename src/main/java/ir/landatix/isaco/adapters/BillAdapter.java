package ir.landatix.isaco.adapters;

import android.content.Context;

import java.util.List;

import ir.landatix.isaco.R;
import ir.landatix.isaco.models.vehicle.BillItem;

/**
 * Repair bills of a vehicle: the bill's card (dealer sequence) number, then its date.
 */
public class BillAdapter extends TwoLineAdapter<BillItem> {

    public BillAdapter(Context context, List<BillItem> bills) {
        super(context, bills);
    }

    @Override
    String firstLine(BillItem bill) {
        return context.getString(R.string.title_bill) + " " + bill.getCardNumber();
    }

    @Override
    String secondLine(BillItem bill) {
        return bill.getDate();
    }
}
