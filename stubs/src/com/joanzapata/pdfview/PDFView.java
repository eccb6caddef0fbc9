// Stands in for android-pdfview's com.joanzapata.pdfview.PDFView (the library is not served by any
// registry): shows a PDF file one page at a time, rendered by Android's PdfRenderer to the view's
// width; with swipe enabled a horizontal fling turns the page. fromFile(file)...load() as the
// library's Configurator; the page change listener gets the page from 1 and the page count.
package com.joanzapata.pdfview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.pdf.PdfRenderer;
import android.os.ParcelFileDescriptor;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.joanzapata.pdfview.listener.OnPageChangeListener;

import java.io.File;
import java.io.IOException;

public class PDFView extends ImageView {

    private PdfRenderer renderer;
    private ParcelFileDescriptor descriptor;
    private int currentPage;
    private boolean swipe = true;
    private OnPageChangeListener onPageChangeListener;
    private final GestureDetector gestures;

    public PDFView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.FIT_START);
        setAdjustViewBounds(true);
        gestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return swipe;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                if (!swipe || Math.abs(velocityX) < Math.abs(velocityY)) return false;
                jumpTo(velocityX < 0 ? currentPage + 2 : currentPage);
                return true;
            }
        });
    }

    public Configurator fromFile(File file) {
        return new Configurator(file);
    }

    /** The page shown, from 0. */
    public int getCurrentPage() {
        return currentPage;
    }

    public int getPageCount() {
        return renderer == null ? 0 : renderer.getPageCount();
    }

    /** Shows this page (from 1); a page out of range is ignored. */
    public void jumpTo(int page) {
        if (renderer == null || page < 1 || page > renderer.getPageCount()) return;
        PdfRenderer.Page pdfPage = renderer.openPage(page - 1);
        int width = getWidth() > 0 ? getWidth() : getResources().getDisplayMetrics().widthPixels;
        int height = Math.max(1, width * pdfPage.getHeight() / Math.max(1, pdfPage.getWidth()));
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.WHITE);
        pdfPage.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
        pdfPage.close();
        setImageBitmap(bitmap);
        currentPage = page - 1;
        if (onPageChangeListener != null) onPageChangeListener.onPageChanged(page, renderer.getPageCount());
    }

    /** Closes the document. */
    public void recycle() {
        try {
            if (renderer != null) renderer.close();
            if (descriptor != null) descriptor.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        renderer = null;
        descriptor = null;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return gestures.onTouchEvent(event) || super.onTouchEvent(event);
    }

    @Override
    protected void onDetachedFromWindow() {
        recycle();
        super.onDetachedFromWindow();
    }

    public class Configurator {

        private final File file;
        private boolean enableSwipe = true;
        private OnPageChangeListener listener;

        Configurator(File file) {
            this.file = file;
        }

        public Configurator enableSwipe(boolean enableSwipe) {
            this.enableSwipe = enableSwipe;
            return this;
        }

        public Configurator onPageChange(OnPageChangeListener listener) {
            this.listener = listener;
            return this;
        }

        /** Opens the file and shows its first page; a file PdfRenderer can't open throws. */
        public void load() {
            recycle();
            swipe = enableSwipe;
            onPageChangeListener = listener;
            try {
                descriptor = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
                renderer = new PdfRenderer(descriptor);
            } catch (IOException e) {
                recycle();
                throw new IllegalStateException("cannot open " + file, e);
            }
            jumpTo(1);
        }
    }
}
