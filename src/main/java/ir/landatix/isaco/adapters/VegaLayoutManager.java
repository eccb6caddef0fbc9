package ir.landatix.isaco.adapters;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Lays the fines out as a vertical list of cards (the caller gives no context: the base class only
 * needs the orientation).
 */
public class VegaLayoutManager extends LinearLayoutManager {

    public VegaLayoutManager() {
        super(null, RecyclerView.VERTICAL, false);
    }
}
