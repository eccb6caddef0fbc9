// Stand-in for the swipe-to-dismiss library's ViewAdapter (com.hudomju.swipe, served by no
// registry this build reaches): the list view a SwipeToDismissTouchListener works on.
package com.hudomju.swipe.adapter;

import android.content.Context;
import android.view.View;

public interface ViewAdapter {
    Context getContext();

    int getWidth();

    int getChildCount();

    void getLocationOnScreen(int[] locations);

    View getChildAt(int index);

    int getChildPosition(View position);

    void requestDisallowInterceptTouchEvent(boolean disallow);

    /** A scroll listener that turns swiping off while the list scrolls. */
    Object makeScrollListener(Runnable onScrollStart, Runnable onScrollEnd);
}
