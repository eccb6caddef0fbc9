/*
 * Contract for a viewfinder that sets itself up and reports a framing rectangle and size.
 */
package Scanner;

import android.graphics.Rect;

public interface IViewFinder {
	public void setupViewFinder();

	public Rect getFramingRect();

	public int getWidth();

	public int getHeight();
}
