/*
 * Decodes barcodes from camera preview frames with ZXing's MultiFormatReader and hands the first
 * result to a registered ResultHandler. Each frame arrives through a one-shot preview callback:
 * onPreviewFrame rotates the luminance data in portrait, crops it to the framing rectangle in
 * createSource, tries a normal and then an inverted decode, and either asks for one more frame or
 * posts the result to the main thread. resultHandler works as an on/off switch: it is cleared on a
 * hit, and frames are ignored until setResultHandler or resumeCameraPreview sets it again. The
 * formats list, or ALL_FORMATS when unset, becomes the reader's POSSIBLE_FORMATS hint.
 */
package me.dm7.barcodescanner.zxing;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.InvertedLuminanceSource;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import me.dm7.barcodescanner.core.BarcodeScannerView;
import me.dm7.barcodescanner.core.DisplayUtils;

public class ZXingScannerView extends BarcodeScannerView {
    /**
     * Replaced as a whole by setFormats, so decoding uses the latest hints.
     */
    public MultiFormatReader reader;
    public List<BarcodeFormat> formats;
    public ResultHandler resultHandler;

    public interface ResultHandler {
        void handleResult(Result rawResult);
    }

    public ZXingScannerView(Context context) {
        this(context, null);
    }

    public ZXingScannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
        // formats is still null here, so the reader starts with ALL_FORMATS.
        hints.put(DecodeHintType.POSSIBLE_FORMATS, getFormats());
        reader = new MultiFormatReader();
        reader.setHints(hints);
    }

    /**
     * Applies to frames decoded after the call; the list is kept as passed and read back through
     * getFormats.
     */
    public void setFormats(List<BarcodeFormat> formats) {
        this.formats = formats;
        Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
        hints.put(DecodeHintType.POSSIBLE_FORMATS, getFormats());
        reader = new MultiFormatReader();
        reader.setHints(hints);
    }

    public void setResultHandler(ResultHandler resultHandler) {
        this.resultHandler = resultHandler;
    }

    /**
     * Registers the handler again and restarts the preview, so the next frames are decoded.
     */
    public void resumeCameraPreview(ResultHandler resultHandler) {
        this.resultHandler = resultHandler;
        super.resumeCameraPreview();
    }

    /**
     * Never returns null: unset formats fall back to the shared ALL_FORMATS list.
     */
    public Collection<BarcodeFormat> getFormats() {
        if(formats == null) {
            return ALL_FORMATS;
        }
        return formats;
    }

    @Override
    public final void onPreviewFrame(byte[] data, Camera camera) {
        // With no handler the frame is dropped and no further one-shot callback is requested here,
        // so scanning pauses.
        if (resultHandler == null) {
            return;
        }
        try {
            Camera.Parameters parameters = camera.getParameters();
            Camera.Size size = parameters.getPreviewSize();
            int width = size.width;
            int height = size.height;

            // Rotation happens only in portrait; in landscape the frame is decoded as delivered.
            if(DisplayUtils.getScreenOrientation(getContext()) == Configuration.ORIENTATION_PORTRAIT) {
                int rotationCount = getRotationCount();
                // A quarter or three-quarter turn swaps the source dimensions to match the rotated
                // data.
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
                if (rotations == 1 || rotations == 3) {
                    // With three steps the image turns 270 degrees, and the dimensions swap after
                    // each pass.
                    for (int r = 0; r < rotations; r++) {
                        byte[] rotatedData = new byte[data.length];
                        for (int y = 0; y < dataHeight; y++) {
                            for (int x = 0; x < dataWidth; x++) {
                                // Pixel (x, y) lands in row x, column dataHeight - 1 - y of the
                                // new image, a 90 degree clockwise turn; in a 4x2 frame pixel (0,
                                // 0) goes to index 1. Only the luminance plane is copied.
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

            PlanarYUVLuminanceSource source = createSource(data, width, height);

            Result rawResult = null;
            if (source != null) {
                // The readers are tried in order and the first success wins. If none succeeds,
                // a NotFoundException is thrown.
                BinaryBitmap binaryBitmap = new BinaryBitmap(new HybridBinarizer(source));
                try {
                    // decodeWithState reuses the hints set on the reader instead of setting them
                    // on each call.
                    rawResult = reader.decodeWithState(binaryBitmap);
                } catch (ReaderException re) {
                    // continue
                } catch (NullPointerException npe){
                    // treated as no result
                } catch (ArrayIndexOutOfBoundsException aoe) {
                    // treated as no result
                } finally {
                    // reader.reset() runs after every attempt, whether it succeeded or failed.
                    reader.reset();
                }

                // Retry with inverted luminance
                if (rawResult == null) {
                    // Inverting lets light codes on a dark background be found.
                    InvertedLuminanceSource invertedSource = new InvertedLuminanceSource(source);
                    binaryBitmap = new BinaryBitmap(new HybridBinarizer(invertedSource));
                    try {
                        rawResult = reader.decodeWithState(binaryBitmap);
                    } catch (ReaderException re) {
                        // continue
                    } finally {
                        reader.reset();
                    }
                }
            }

            final Result finalRawResult = rawResult;

            if (finalRawResult != null) {
               // Handing off to the main looper runs stopCameraPreview and the handler on the UI
               // thread.
               new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        // Clear the handler so that later frames are ignored
                        ResultHandler tmpResultHandler = resultHandler;
                        resultHandler = null;

                        // Because the preview is stopped first, a handler must call
                        // resumeCameraPreview to scan again.
                        stopCameraPreview();
                        if (tmpResultHandler != null) {
                            tmpResultHandler.handleResult(finalRawResult);
                        }
                    }
                });
            } else {
                // Re-arms the one-shot callback so exactly one more frame is delivered.
                camera.setOneShotPreviewCallback(this);
            }
        } catch(RuntimeException e) {
            Log.e("ZXingScannerView", e.toString(), e);
        }
    }

    public final PlanarYUVLuminanceSource createSource(byte[] data, int width, int height)  {
        PlanarYUVLuminanceSource source = null;
        // The framing rect scaled to the preview size, computed once and cached by the base
        // class. It is null until the viewfinder has been laid out, so the next frame tries again.
        Rect rect = getFramingRectInPreview(width, height);
        if(rect == null) {
            return null;
        }
        // A crop that does not fit inside width x height makes the constructor throw; the
        // exception is swallowed and null is returned, so the frame counts as a miss.
        try {
            source = new PlanarYUVLuminanceSource(data, width, height, rect.left, rect.top, rect.width(), rect.height(), false);
        } catch(Exception e) {
        }

        return source;
    }

    /**
     * The 17 formats used whenever no list has been set.
     */
    public static final ArrayList<BarcodeFormat> ALL_FORMATS = new ArrayList<BarcodeFormat>();
    static {
        ALL_FORMATS.add(BarcodeFormat.AZTEC);
        ALL_FORMATS.add(BarcodeFormat.CODABAR);
        ALL_FORMATS.add(BarcodeFormat.CODE_39);
        ALL_FORMATS.add(BarcodeFormat.CODE_93);
        ALL_FORMATS.add(BarcodeFormat.CODE_128);
        ALL_FORMATS.add(BarcodeFormat.DATA_MATRIX);
        ALL_FORMATS.add(BarcodeFormat.EAN_8);
        ALL_FORMATS.add(BarcodeFormat.EAN_13);
        ALL_FORMATS.add(BarcodeFormat.ITF);
        ALL_FORMATS.add(BarcodeFormat.MAXICODE);
        ALL_FORMATS.add(BarcodeFormat.PDF_417);
        ALL_FORMATS.add(BarcodeFormat.QR_CODE);
        ALL_FORMATS.add(BarcodeFormat.RSS_14);
        ALL_FORMATS.add(BarcodeFormat.RSS_EXPANDED);
        ALL_FORMATS.add(BarcodeFormat.UPC_A);
        ALL_FORMATS.add(BarcodeFormat.UPC_E);
        ALL_FORMATS.add(BarcodeFormat.UPC_EAN_EXTENSION);
    }

}
