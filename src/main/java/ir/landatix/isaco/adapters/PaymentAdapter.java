/*
 * Gives TwoLineAdapter the two texts of each payment; inflating and recycling the rows are left to
 * the base class.
 */
package ir.landatix.isaco.adapters;

import android.content.Context;

import ir.landatix.isaco.R;
import ir.landatix.isaco.models.Payment;

import shared.app.core.utils.UiUtils;

import java.util.ArrayList;

/**
 * Fine payments: amount and date, then the bill and payment ids.
 */
public class PaymentAdapter extends TwoLineAdapter<Payment> {

    public PaymentAdapter(Context context, ArrayList<Payment> payments) {
        super(context, payments);
    }

    @Override
    String firstLine(Payment payment) {
        // E.g. the amount formatted by UiUtils.formatPrice, a space, the rial word, three spaces,
        // then the pay date as stored.
        return UiUtils.formatPrice(payment.getAmount()) + " " + context.getString(R.string.rial) + "   " + payment.getPayDate();
    }

    @Override
    String secondLine(Payment payment) {
        // The bill id and the pay id fill the payment_ids format, in that order.
        return context.getString(R.string.payment_ids, payment.getBillId(), payment.getPayId());
    }
}
