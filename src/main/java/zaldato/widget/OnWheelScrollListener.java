/*
 * Callbacks marking the start and end of scrolling on a WheelView.
 */
package zaldato.widget;

public interface OnWheelScrollListener {
    void onScrollingStarted(WheelView wheel);
    void onScrollingFinished(WheelView wheel);
}
