/*
 * Text source for a wheel: each item by index, the item count and a maximum length.
 */
package zaldato.widget;

public interface WheelAdapter
{
    public String getItem(int index);

    public int getItemsCount();

    public int getMaximumLength();
}
