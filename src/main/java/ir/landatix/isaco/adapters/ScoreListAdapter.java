package ir.landatix.isaco.adapters;

import android.content.Context;

import java.util.List;

import ir.landatix.isaco.models.profile.IkcoScore;

/**
 * The user's score history: what the points were for, then the date and the points won (+) or
 * lost (-).
 */
public class ScoreListAdapter extends TwoLineAdapter<IkcoScore> {

    public ScoreListAdapter(Context context, List<IkcoScore> scores) {
        super(context, scores);
    }

    @Override
    String firstLine(IkcoScore score) {
        return score.getDescription();
    }

    @Override
    String secondLine(IkcoScore score) {
        Integer won = score.getIncPoint();
        String points = won != null && won > 0 ? "+" + won : "-" + score.getDecPoint();
        return score.getDateTime() + "   " + points;
    }
}
