/*
 * Draws an endless horizontal strip of bitmaps that scrolls by a fixed number of pixels per frame,
 * reading its frames, ratios, speed and sequence length from styled attributes. The constructor
 * decodes the bitmaps, repeats each one according to its ratio and fills frameOrder with random
 * indices into that list. onDraw moves offset, skips bitmaps that have left the view, tiles the
 * rest across the clip width and posts another frame while animating. onMeasure reports the
 * tallest bitmap as the view height.
 */
package ir.landatix.isaco.scrollingimageview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import ir.landatix.isaco.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

public class ScrollingImageView extends View {
    public List<Bitmap> bitmaps;
    public float speed;
    /**
     * Position in frameOrder of the leftmost bitmap still on screen; it wraps modulo
     * frameOrder.length.
     */
    public int currentIndex = 0;
    public boolean animating;
    public int[] frameOrder;
    public int maxHeight = 0;
    public final Rect clipRect = new Rect();
    /**
     * X of the leftmost bitmap; onDraw keeps it in (-width of that bitmap, 0] before drawing.
     */
    public float offset = 0;

    public ScrollingImageView(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.ScrollingImageView, 0, 0);

        int speedMode;
        try {
            speedMode = ta.getInt(0, SPEED_MODE_AUTO);
            speed = ta.getDimension(3, 10f);

            int orderLength = ta.getInt(2, 1000);
            int resId = ta.getResourceId(1, 0);
            int[] ratios = new int[0];

            if (resId > 0)
                ratios = getResources().getIntArray(resId);

            // In edit mode the attribute is not inspected and the single-drawable branch runs.
            int type = isInEditMode() ? TypedValue.TYPE_STRING : ta.peekValue(4).type;

            if (type == TypedValue.TYPE_REFERENCE) {
                int arrayId = ta.getResourceId(4, 0);
                TypedArray frames = getResources().obtainTypedArray(arrayId);

                try {
                    int count = 0;

                    for (int ratio : ratios)
                        count += ratio;

                    // The capacity covers weighted lists longer than the frame array: ratios {2,1}
                    // over two frames give three entries.
                    bitmaps = new ArrayList<>(Math.max(frames.length(), count));

                    for (int i = 0; i < frames.length(); i++) {
                        // A missing, zero or negative ratio counts as 1, so every frame appears at
                        // least once; with frames A, B and ratios {2,1} the list is A, A, B and A
                        // is picked about two times in three.
                        int ratio = ratios.length > 0 && i < ratios.length ? Math.max(1, ratios[i]) : 1;

                        Bitmap bitmap = BitmapFactory.decodeResource(getContext().getResources(), frames.getResourceId(i, 0));

                        // A bitmap appears as often as its ratio says
                        for (int j = 0; j < ratio; j++)
                            this.bitmaps.add(bitmap);

                        maxHeight = Math.max(bitmap.getHeight(), maxHeight);
                    }

                    Random random = new Random();
                    frameOrder = new int[orderLength];
                    // Each slot picks uniformly from the weighted list, so the weighting comes
                    // only from the duplicates.
                    for (int i = 0; i < frameOrder.length; i++)
                        frameOrder[i] = random.nextInt(bitmaps.size());
                } finally {
                    frames.recycle();
                }
            } else if (type == TypedValue.TYPE_STRING) {
                int resourceId = ta.getResourceId(4, 0);
                Bitmap bitmap = BitmapFactory.decodeResource(getContext().getResources(), resourceId);

                if (bitmap != null) {
                    bitmaps = Collections.singletonList(bitmap);
                    frameOrder = new int[]{0};
                    maxHeight = bitmaps.get(0).getHeight();
                } else {
                    bitmaps = Collections.emptyList();
                }
            }
        } finally {
            ta.recycle();
        }

        // Auto mode starts the redraw loop that onDraw then keeps going.
        if (speedMode == SPEED_MODE_AUTO && !animating) {
            animating = true;
            postInvalidateOnAnimation();
        }
    }

    @Override
    public final void onDraw(Canvas canvas) {
        if (isInEditMode())
            return;

        super.onDraw(canvas);

        if (canvas == null)
            return;

        if (bitmaps.isEmpty())
            return;

        Rect clip = clipRect;
        canvas.getClipBounds(clip);

        // Move on to the next bitmap once the current one has scrolled out
        while (offset <= -bitmaps.get(frameOrder[currentIndex]).getWidth()) {
            // Example: offset -105 with a 100 px bitmap becomes -5, and the next entry of
            // frameOrder becomes the leftmost.
            offset += bitmaps.get(frameOrder[currentIndex]).getWidth();
            currentIndex = (currentIndex + 1) % frameOrder.length;
        }

        float offset = this.offset;
        int c = 0;

        // Tiles rightward from offset until the clip width is covered: with width 300, offset -5
        // and 100 px bitmaps, bitmaps are drawn at -5, 95, 195 and 295.
        while (offset < clip.width()) {
            Bitmap bitmap = bitmaps.get(frameOrder[(currentIndex + c) % frameOrder.length]);
            float startX = offset;
            float bmWidth = bitmap.getWidth();

            // A negative speed mirrors each x position about the view, so the same sequence
            // appears to move to the right.
            if (speed < 0)
                startX = clip.width() - bmWidth - offset;

            canvas.drawBitmap(bitmap, startX, 0, null);

            c++;
            offset += bmWidth;
        }

        // offset always shrinks by the absolute speed; direction comes only from the mirroring
        // above. A speed of 0 stops further frames.
        if (animating && speed != 0) {
            this.offset -= Math.abs(speed);
            postInvalidateOnAnimation();
        }
    }

    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The height ignores the height spec and uses the tallest decoded bitmap, 0 when none was
        // decoded.
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), maxHeight);
    }

    public void setSpeed(float speed) {
        this.speed = speed;
        // Posting a frame restarts the loop after a speed of 0, because onDraw stopped posting
        // once speed was 0.
        if (animating) {
            postInvalidateOnAnimation();
        }
    }

    public final static int SPEED_MODE_AUTO = 0;
}
