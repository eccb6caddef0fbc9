package zaldato.spinnerwheel;

/**
 * Wheel scrolled listener interface.
 * <p>The onScrollingStarted() method is called whenever user starts scrolling the wheel.
 * <p>The onScrollingFinished() method is called whenever user finishes scrolling the wheel.
 * <li> User touched the wheel and started scrolling
 * <li> Wheel was scrolled and just touched (but not scrolling now)
 */
public interface OnWheelScrollListener {
    /**
     * Callback method to be invoked when scrolling started.
     */
    void onScrollingStarted(AbstractWheel wheel);
    /**
     * Callback method to be invoked when scrolling finished.
     */
    void onScrollingFinished(AbstractWheel wheel);
}
