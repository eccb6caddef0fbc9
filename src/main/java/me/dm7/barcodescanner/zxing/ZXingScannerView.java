package me.dm7.barcodescanner.zxing;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;

import androidx.appcompat.widget.l_2;

import j5.a_2;
import j5.d;

import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import o3.c_2;
import o3.e_2;
import o3.g_2;
import o3.h_2;
import o3.i_2;
import o3.j_2;
import o3.k_2;

import s3.f_2;

/**
 * Decodes camera preview frames and hands each result to ResultHandler on the main thread. The
 * handler is cleared before delivery, so each registration receives at most one result.
 */
public class ZXingScannerView extends a_2 {
    public g_2 reader;
    public List<o3.a_2> formats;
    public ResultHandler resultHandler;

    public interface ResultHandler {
        void handleResult(o3.l_2 rawResult);
    }

    public ZXingScannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        Map<c_2, Object> hints = new EnumMap<c_2, Object>(c_2.class);
        // formats is still null here, so the reader starts with ALL_FORMATS.
        hints.put(c_2.POSSIBLE_FORMATS, getFormats());
        reader = new g_2();
        reader.c(hints);
    }

    public void setFormats(List<o3.a_2> formats) {
        this.formats = formats;
        Map<c_2, Object> hints = new EnumMap<c_2, Object>(c_2.class);
        hints.put(c_2.POSSIBLE_FORMATS, getFormats());
        reader = new g_2();
        reader.c(hints);
    }

    public void setResultHandler(ResultHandler resultHandler) {
        this.resultHandler = resultHandler;
    }

    /**
     * A null list means every entry of ALL_FORMATS.
     */
    public Collection<o3.a_2> getFormats() {
        if(formats == null) {
            return ALL_FORMATS;
        }
        return formats;
    }

    @Override
    public final void onPreviewFrame(byte[] data, Camera camera) {
        // With no handler, the frame is dropped and no further frame is requested here.
        if (resultHandler == null) {
            return;
        }
        try {
            Camera.Parameters parameters = camera.getParameters();
            Camera.Size size = parameters.getPreviewSize();
            int width = size.width;
            int height = size.height;

            if(j5.g_2.a(getContext()) == Configuration.ORIENTATION_PORTRAIT) {
                int rotationCount = getRotationCount();
                // The preview size is reported unrotated. In portrait with 1 or 3 rotations, width
                // and height are swapped to match the rotated buffer.
                if(rotationCount == 1 || rotationCount == 3) {
                    int tmp = width;
                    width = height;
                    height = tmp;
                }

                // Rotate the luminance plane clockwise, once per rotation step
                Camera.Size previewSize = camera.getParameters().getPreviewSize();
                int dataWidth = previewSize.width;
                int dataHeight = previewSize.height;
                int rotations = getRotationCount();
                // Each pass allocates a zeroed copy and moves only the first dataWidth*dataHeight
                // bytes. For a 4x2 plane, pixel (x=1, y=0) lands at 1*2+2-0-1 = 3.
                if (rotations == 1 || rotations == 3) {
                    for (int r = 0; r < rotations; r++) {
                        byte[] rotatedData = new byte[data.length];
                        for (int y = 0; y < dataHeight; y++) {
                            for (int x = 0; x < dataWidth; x++) {
                                rotatedData[x * dataHeight + dataHeight - y - 1] = data[y * dataWidth + x];
                            }
                        }
                        data = rotatedData;
                        int tmp = dataWidth;
                        dataWidth = dataHeight;
                        dataHeight = tmp;
                    }
                }
            }

            i_2 source = createSource(data, width, height);

            o3.l_2 rawResult = null;
            if (source != null) {
                // The readers are tried in order and the first success wins. If none succeeds,
                // h_2.e is thrown.
                l_2 binaryBitmap = new l_2(new f_2(source));
                try {
                    g_2 multiFormatReader = reader;
                    if (multiFormatReader.b == null) {
                        multiFormatReader.c(null);
                    }
                    j_2[] readers = multiFormatReader.b;
                    boolean decoded = false;
                    if (readers != null) {
                        for (j_2 candidate : readers) {
                            try {
                                rawResult = candidate.a(binaryBitmap, multiFormatReader.a);
                                decoded = true;
                                break;
                            } catch (k_2 re) {
                                // try the next reader
                            }
                        }
                    }
                    if (!decoded) {
                        throw h_2.e;
                    }
                } catch (k_2 re) {
                    // continue
                } catch (NullPointerException npe){
                    // treated as no result
                } catch (ArrayIndexOutOfBoundsException aoe) {
                    // treated as no result
                } finally {
                    // reader.b() runs after every attempt, whether it succeeded or failed.
                    reader.b();
                }

                // Retry with inverted luminance
                if (rawResult == null) {
                    e_2 invertedSource = new e_2(source);
                    binaryBitmap = new l_2(new f_2(invertedSource));
                    try {
                        g_2 multiFormatReader = reader;
                        if (multiFormatReader.b == null) {
                            multiFormatReader.c(null);
                        }
                        j_2[] readers = multiFormatReader.b;
                        boolean decoded = false;
                        if (readers != null) {
                            for (j_2 candidate : readers) {
                                try {
                                    rawResult = candidate.a(binaryBitmap, multiFormatReader.a);
                                    decoded = true;
                                    break;
                                } catch (k_2 re) {
                                    // try the next reader
                                }
                            }
                        }
                        if (!decoded) {
                            throw h_2.e;
                        }
                    } catch (h_2 re) {
                        // continue
                    } finally {
                        reader.b();
                    }
                }
            }

            final o3.l_2 finalRawResult = rawResult;

            // The result is posted to the main thread and no more frames are requested.
            if (finalRawResult != null) {
               new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        // Clear the handler so that later frames are ignored
                        ResultHandler tmpResultHandler = resultHandler;
                        resultHandler = null;

                        d preview = d;
                        if (preview != null) {
                            preview.d();
                        }
                        if (tmpResultHandler != null) {
                            tmpResultHandler.handleResult(finalRawResult);
                        }
                    }
                });
            } else {
                // With no result, exactly one more frame is requested, so scanning continues one
                // frame at a time.
                camera.setOneShotPreviewCallback(this);
            }
        } catch(RuntimeException e) {
            // Runtime errors are logged and the frame is dropped. No next frame is requested in
            // this case.
            Log.e("ZXingScannerView", e.toString(), e);
        }
    }

    public final i_2 createSource(byte[] data, int width, int height)  {
        i_2 source = null;
        Rect rect;
        // Scale the framing rect to the preview size once and cache it
        synchronized (this) {
            // The scaled rect is computed once and reused. The null check and the store happen
            // under the same lock.
            if(f == null) {
                Rect framingRect = e.getFramingRect();
                int viewFinderWidth = e.getWidth();
                int viewFinderHeight = e.getHeight();
                if (framingRect == null || viewFinderWidth == 0 || viewFinderHeight == 0) {
                    // Nothing is cached here, so the next frame tries again once the viewfinder
                    // has been laid out.
                    return null;
                }

                Rect scaledRect = new Rect(framingRect);
                if (width < viewFinderWidth) {
                    // Scaling applies only when the preview is smaller than the view, and it uses
                    // integer division. For example, left 100 on a 1080px view with width 720
                    // becomes 66.
                    scaledRect.left = scaledRect.left * width / viewFinderWidth;
                    scaledRect.right = scaledRect.right * width / viewFinderWidth;
                }
                if (height < viewFinderHeight) {
                    scaledRect.top = scaledRect.top * height / viewFinderHeight;
                    scaledRect.bottom = scaledRect.bottom * height / viewFinderHeight;
                }
                f = scaledRect;
            }
            rect = f;
        }
        if(rect == null) {
            return null;
        }
        try {
            // Any exception leaves source null, so the frame skips decoding and another frame is
            // requested.
            source = new i_2(data, width, height, rect.left, rect.top, rect.width(), rect.height());
        } catch(Exception e) {
        }

        return source;
    }

    /**
     * The format list used whenever setFormats has not supplied one.
     */
    public static final ArrayList<o3.a_2> ALL_FORMATS = new ArrayList<o3.a_2>();
    static {
        ALL_FORMATS.add(o3.a_2.AZTEC);
        ALL_FORMATS.add(o3.a_2.CODABAR);
        ALL_FORMATS.add(o3.a_2.CODE_39);
        ALL_FORMATS.add(o3.a_2.CODE_93);
        ALL_FORMATS.add(o3.a_2.CODE_128);
        ALL_FORMATS.add(o3.a_2.DATA_MATRIX);
        ALL_FORMATS.add(o3.a_2.EAN_8);
        ALL_FORMATS.add(o3.a_2.EAN_13);
        ALL_FORMATS.add(o3.a_2.ITF);
        ALL_FORMATS.add(o3.a_2.MAXICODE);
        ALL_FORMATS.add(o3.a_2.PDF_417);
        ALL_FORMATS.add(o3.a_2.QR_CODE);
        ALL_FORMATS.add(o3.a_2.RSS_14);
        ALL_FORMATS.add(o3.a_2.RSS_EXPANDED);
        ALL_FORMATS.add(o3.a_2.UPC_A);
        ALL_FORMATS.add(o3.a_2.UPC_E);
        ALL_FORMATS.add(o3.a_2.UPC_EAN_EXTENSION);
    }

}
