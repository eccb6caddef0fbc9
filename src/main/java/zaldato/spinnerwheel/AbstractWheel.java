/*
 * A vertical LinearLayout that showItems rebuilds whenever the adapter, the cyclic flag, the
 * current item or the adapter's data changes. Each rebuild removes all children and adds three
 * rows, for current-1, current and current+1, with blank rows where a non-cyclic index falls
 * outside the items. Touch moves turn drag distance into whole-item steps for setCurrentItem,
 * which wraps or clamps the index.
 */
package zaldato.spinnerwheel;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

import zaldato.widget.adapters.WheelViewAdapter;

/**
 * A wheel of items: shows the item before, the current item and the item after, one above the
 * other; dragging up or down by an item's height turns it by one item. A cyclic wheel wraps
 * around at its ends.
 */
public abstract class AbstractWheel extends LinearLayout {

    private WheelViewAdapter viewAdapter;
    private int currentItem;
    private boolean cyclic;
    private float lastY;
    private final DataSetObserver dataObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            showItems();
        }
    };

    public AbstractWheel(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void setViewAdapter(WheelViewAdapter viewAdapter) {
        // Unregistering the old adapter stops its later data changes from rebuilding this wheel.
        if (this.viewAdapter != null) this.viewAdapter.unregisterDataSetObserver(dataObserver);
        this.viewAdapter = viewAdapter;
        viewAdapter.registerDataSetObserver(dataObserver);
        // Re-applies the kept index, so it is wrapped or clamped against the new adapter's count.
        setCurrentItem(currentItem);
    }

    public void setCyclic(boolean cyclic) {
        this.cyclic = cyclic;
        showItems();
    }

    public int getCurrentItem() {
        return currentItem;
    }

    public void setCurrentItem(int index) {
        int count = viewAdapter == null ? 0 : viewAdapter.getItemsCount();
        // With count 5, a cyclic wheel maps -1 to ((-1 % 5) + 5) % 5 = 4, and a non-cyclic one
        // clamps 7 to 4. A count of 0 leaves the index unchanged.
        if (count > 0) index = cyclic ? ((index % count) + count) % count : Math.max(0, Math.min(index, count - 1));
        currentItem = index;
        showItems();
    }

    private void showItems() {
        removeAllViews();
        if (viewAdapter == null) return;
        int count = viewAdapter.getItemsCount();
        for (int i = currentItem - 1; i <= currentItem + 1; i++) {
            // With zero items the raw i is kept, so the range test below picks the empty row.
            int index = cyclic && count > 0 ? ((i % count) + count) % count : i;
            addView(index >= 0 && index < count ? viewAdapter.getItem(index, null, this)
                    : viewAdapter.getEmptyItem(null, this));
            // Only the middle row, the one equal to currentItem, is marked selected.
            getChildAt(getChildCount() - 1).setSelected(i == currentItem);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            lastY = event.getY();
        } else if (event.getAction() == MotionEvent.ACTION_MOVE && getChildCount() > 0) {
            // The floor of 1 avoids dividing by zero before layout, while the first row still has
            // height 0.
            int itemHeight = Math.max(1, getChildAt(0).getHeight());
            // Example with lastY 100, event y 30 and row height 40: (100 - 30) / 40 = 1 step.
            // lastY becomes 60, so the remaining 30 px carry over to the next move, and dragging
            // up raises the index.
            int steps = (int) ((lastY - event.getY()) / itemHeight);
            if (steps != 0) {
                lastY -= steps * itemHeight;
                setCurrentItem(currentItem + steps);
            }
        }
        // Consumes every event, including ACTION_DOWN, so that the following MOVE events are
        // delivered here.
        return true;
    }
}
