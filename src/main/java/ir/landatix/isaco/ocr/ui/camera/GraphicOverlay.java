package ir.landatix.isaco.ocr.ui.camera;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * A view which renders a series of custom graphics to be overlaid on top of an associated preview
 * (i.e., the camera preview).  The creator can add graphics objects, update the objects, and remove
 * them, triggering the appropriate drawing and invalidation within the view.
 * <p>
 * Supports scaling and mirroring of the graphics relative the camera's preview properties.  The
 * idea is that detection items are expressed in terms of a preview size, but need to be scaled up
 * to the full view size, and also mirrored in the case of the front-facing camera.
 * <p>
 * Associated {@link OverlayGraphic} items should use the following methods to convert to view coordinates
 * for the graphics that are drawn:
 * <p>
 * <ol>
 * <li>{@link OverlayGraphic#scaleX(float)} and {@link OverlayGraphic#scaleY(float)} adjust the size of the
 * supplied value from the preview scale to the view scale.</li>
 * <li>{@link OverlayGraphic#translateX(float)} and {@link OverlayGraphic#translateY(float)} adjust the
 * coordinate from the preview's coordinate system to the view coordinate system.</li>
 * </ol>
 */

public class GraphicOverlay<T extends GraphicOverlay.OverlayGraphic> extends View {
    /**
     * Guards graphics, preview size, facing and both scales. The camera thread writes them and the
     * UI thread reads them in onDraw.
     */
    private final Object lock = new Object();
    private int previewWidth;
    private float widthScale = 1.0f;
    private int previewHeight;
    private float heightScale = 1.0f;
    /**
     * Only the value 1 mirrors horizontally. Any other value draws unmirrored.
     */
    private int facing = 0;
    /**
     * A HashSet, so adding the same graphic twice keeps one copy, and drawing and hit-testing
     * order is unspecified.
     */
    private Set<T> graphics = new HashSet<>();

    /**
     * Base class for a custom graphics object to be rendered within the graphics overlay.  Subclass
     * this and implement the {@link OverlayGraphic#draw(Canvas)} method to define the
     * graphics element.  Add instances to the overlay using {@link GraphicOverlay#addGraphic(OverlayGraphic)}.
     */
    public static abstract class OverlayGraphic {
        private GraphicOverlay overlay;

        public OverlayGraphic(GraphicOverlay overlay) {
            this.overlay = overlay;
        }

        /**
         * Draw the graphic on the supplied canvas.  Drawing should use the following methods to
         * convert to view coordinates for the graphics that are drawn:
         * <ol>
         * <li>{@link OverlayGraphic#scaleX(float)} and {@link OverlayGraphic#scaleY(float)} adjust the size of
         * the supplied value from the preview scale to the view scale.</li>
         * <li>{@link OverlayGraphic#translateX(float)} and {@link OverlayGraphic#translateY(float)} adjust the
         * coordinate from the preview's coordinate system to the view coordinate system.</li>
         * </ol>
         *
         * @param canvas drawing canvas
         */
        public abstract void draw(Canvas canvas);

        public abstract boolean hitTest(float x, float y);

        /**
         * Adjusts a horizontal value of the supplied value from the preview scale to the view
         * scale.
         */
        public float scaleX(float horizontal) {
            // widthScale is only recomputed in onDraw. Before the first draw with a nonzero
            // preview size it stays 1.0, and values pass through unscaled.
            return horizontal * overlay.widthScale;
        }

        /**
         * Adjusts a vertical value of the supplied value from the preview scale to the view scale.
         */
        public float scaleY(float vertical) {
            return vertical * overlay.heightScale;
        }

        /**
         * Adjusts the x coordinate from the preview's coordinate system to the view coordinate
         * system.
         */
        public float translateX(float x) {
            // facing 1 mirrors the x coordinate
            if (overlay.facing == 1) {
                // Mirrors around the view width. With width 1080 and scale 1.5, x = 100 maps to
                // 1080 - 150 = 930.
                return overlay.getWidth() - scaleX(x);
            } else {
                return scaleX(x);
            }
        }

        /**
         * Adjusts the y coordinate from the preview's coordinate system to the view coordinate
         * system.
         */
        public float translateY(float y) {
            return scaleY(y);
        }

        public void invalidate() {
            // postInvalidate is used because graphics may be updated from a non-UI thread.
            overlay.postInvalidate();
        }
    }

    public GraphicOverlay(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Removes all graphics from the overlay.
     */
    public void clear() {
        synchronized (lock) {
            graphics.clear();
        }
        // Invalidation is requested outside the lock. The redraw takes the lock itself in onDraw.
        postInvalidate();
    }

    /**
     * Adds a graphic to the overlay.
     */
    public void addGraphic(T graphic) {
        synchronized (lock) {
            graphics.add(graphic);
        }
        postInvalidate();
    }

    /**
     * Returns the first graphic hit at the given raw screen coordinates, after converting them
     * to this view's coordinates, or null if none is hit.
     *
     * @param x Raw x
     * @param y Raw y
     * @return Graphic at touched location
     */
    public T findGraphicAt(float x, float y) {
        synchronized (lock) {
            int[] position = new int[2];
            // Converts raw screen coordinates to view coordinates by subtracting the view's screen
            // offset. With the view at (0, 200), a touch at (50, 300) is tested as (50, 100).
            this.getLocationOnScreen(position);
            Iterator<T> iterator = graphics.iterator();
            // When graphics overlap, which one is returned depends on set iteration order.
            while (iterator.hasNext()) {
                T graphic = iterator.next();
                if (graphic.hitTest(x - position[0], y - position[1])) {
                    return graphic;
                }
            }

        }

        return null;
    }

    /**
     * Sets the camera attributes for size and facing direction, which informs how to transform image
     * coordinates later.
     */
    public void setPreviewProperties(int previewWidth, int previewHeight, int facing) {
        synchronized (lock) {
            this.previewWidth = previewWidth;
            this.previewHeight = previewHeight;
            this.facing = facing;
        }
        postInvalidate();
    }

    /**
     * Draws the overlay with its associated graphic objects.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        synchronized (lock) {
            // A zero preview size would make the scales infinite. The previous scales are kept
            // instead.
            if ((previewWidth != 0) && (previewHeight != 0)) {
                // Example: a 1080-wide canvas over a 540-wide preview gives widthScale 2.0.
                widthScale = (float) canvas.getWidth() / (float) previewWidth;
                heightScale = (float) canvas.getHeight() / (float) previewHeight;
            }

            for (T graphic : graphics) {
                graphic.draw(canvas);
            }
        }
    }
}
