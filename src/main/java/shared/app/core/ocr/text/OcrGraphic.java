/*
 * Draws one text block on the overlay using two paints shared by all instances, and maps the
 * block's bounding box into view coordinates through the inherited translateX and translateY. Both
 * hitTest and draw rebuild that frame on every call, and both skip a block that has no bounding
 * box.
 */
package shared.app.core.ocr.text;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

import com.google.android.gms.vision.text.TextBlock;

import ir.landatix.isaco.ocr.ui.camera.GraphicOverlay;

/**
 * One recognized text block on the overlay: a frame around it with its text; a point inside the
 * frame hits it.
 */
public class OcrGraphic extends GraphicOverlay.OverlayGraphic {

    /**
     * Static, so the style set once in the static block applies to every graphic.
     */
    private static final Paint RECT_PAINT = new Paint();
    private static final Paint TEXT_PAINT = new Paint();

    static {
        RECT_PAINT.setColor(Color.WHITE);
        RECT_PAINT.setStyle(Paint.Style.STROKE);
        RECT_PAINT.setStrokeWidth(4.0f);
        TEXT_PAINT.setColor(Color.WHITE);
        TEXT_PAINT.setTextSize(54.0f);
    }

    private final TextBlock textBlock;

    public OcrGraphic(GraphicOverlay overlay, TextBlock textBlock) {
        super(overlay);
        this.textBlock = textBlock;
        invalidate();
    }

    public TextBlock getTextBlock() {
        return textBlock;
    }

    /** The block's frame in view coordinates. */
    private RectF frame() {
        RectF rect = new RectF(textBlock.getBoundingBox());
        rect.left = translateX(rect.left);
        rect.top = translateY(rect.top);
        rect.right = translateX(rect.right);
        rect.bottom = translateY(rect.bottom);
        // If the translation reverses an axis so that left ends up greater than right, sort swaps
        // the edges back; otherwise contains would be false for every point.
        rect.sort();
        return rect;
    }

    @Override
    public boolean hitTest(float x, float y) {
        return textBlock.getBoundingBox() != null && frame().contains(x, y);
    }

    @Override
    public void draw(Canvas canvas) {
        if (textBlock.getBoundingBox() == null)
            return;
        RectF rect = frame();
        canvas.drawRect(rect, RECT_PAINT);
        // The text's baseline sits on the frame's bottom-left corner, so the letters rise into the
        // frame's lower part.
        canvas.drawText(textBlock.getValue(), rect.left, rect.bottom, TEXT_PAINT);
    }
}
