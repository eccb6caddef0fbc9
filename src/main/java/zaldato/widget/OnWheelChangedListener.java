/*
 * Callback for a WheelView whose current item changed from oldValue to newValue.
 */
package zaldato.widget;

public interface OnWheelChangedListener
{
    void onChanged(WheelView wheel, int oldValue, int newValue);
}
