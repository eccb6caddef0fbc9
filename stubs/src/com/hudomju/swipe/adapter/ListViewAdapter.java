// Stand-in for the swipe-to-dismiss library's ListViewAdapter (com.hudomju.swipe, served by no
// registry this build reaches): a ListView as a ViewAdapter.
package com.hudomju.swipe.adapter;

import android.content.Context;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

/**
 * Forwards each ViewAdapter call to the wrapped ListView; makeScrollListener returns a scroll
 * listener that runs onScrollStart when a touch scroll begins, onScrollEnd when scrolling goes
 * idle, and nothing on a fling.
 */
public class ListViewAdapter implements ViewAdapter {

    private final ListView listView;

    public ListViewAdapter(ListView listView) {
        this.listView = listView;
    }

    @Override
    public Context getContext() {
        return listView.getContext();
    }

    @Override
    public int getWidth() {
        return listView.getWidth();
    }

    @Override
    public int getChildCount() {
        return listView.getChildCount();
    }

    @Override
    public void getLocationOnScreen(int[] locations) {
        listView.getLocationOnScreen(locations);
    }

    @Override
    public View getChildAt(int index) {
        return listView.getChildAt(index);
    }

    @Override
    public int getChildPosition(View position) {
        return listView.getPositionForView(position);
    }

    @Override
    public void requestDisallowInterceptTouchEvent(boolean disallow) {
        listView.requestDisallowInterceptTouchEvent(disallow);
    }

    @Override
    public Object makeScrollListener(Runnable onScrollStart, Runnable onScrollEnd) {
        return new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL)
                    onScrollStart.run();
                else if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE)
                    onScrollEnd.run();
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        };
    }
}
