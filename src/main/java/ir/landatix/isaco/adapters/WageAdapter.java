package ir.landatix.isaco.adapters;

import android.content.Context;

import java.util.List;

import ir.landatix.isaco.models.agent.Wage;
import shared.app.core.utils.UiUtils;

/**
 * An agent's wages for a vehicle: the service, then its price (rounded up to a thousand rials) and
 * the vehicle type it is for.
 */
public class WageAdapter extends TwoLineAdapter<Wage> {

    public WageAdapter(Context context, List<Wage> wages) {
        super(context, wages);
    }

    @Override
    String firstLine(Wage wage) {
        return wage.getOjratDescription();
    }

    @Override
    String secondLine(Wage wage) {
        return UiUtils.formatPrice(wage.getRoundedPrice()) + " ریال   " + wage.getCarDescription();
    }
}
