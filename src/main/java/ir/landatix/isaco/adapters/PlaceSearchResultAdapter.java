package ir.landatix.isaco.adapters;

import android.content.Context;

import java.util.List;

import ir.landatix.isaco.models.PlaceSearchResult;

/**
 * Results of a map search: the agent's name, then its address (the agent or the selectable agent,
 * whichever the result holds).
 */
public class PlaceSearchResultAdapter extends TwoLineAdapter<PlaceSearchResult> {

    public PlaceSearchResultAdapter(Context context, List<PlaceSearchResult> results) {
        super(context, results);
    }

    @Override
    String firstLine(PlaceSearchResult result) {
        return result.getAgent() != null ? result.getAgent().getAgentName() : result.getSelectableAgent().getAgentName();
    }

    @Override
    String secondLine(PlaceSearchResult result) {
        return result.getAgent() != null ? result.getAgent().getAddress() : result.getSelectableAgent().getAddress();
    }
}
