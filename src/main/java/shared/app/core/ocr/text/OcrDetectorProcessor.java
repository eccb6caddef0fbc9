package shared.app.core.ocr.text;

import android.util.SparseArray;

import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.text.TextBlock;

import ir.landatix.isaco.ocr.ui.camera.GraphicOverlay;

/**
 * Puts each text block the recognizer found in the latest frame on the overlay, replacing the
 * blocks of the frame before.
 */
public class OcrDetectorProcessor implements Detector.Processor<TextBlock> {

    private final GraphicOverlay<OcrGraphic> graphicOverlay;

    public OcrDetectorProcessor(GraphicOverlay<OcrGraphic> graphicOverlay) {
        this.graphicOverlay = graphicOverlay;
    }

    @Override
    public void receiveDetections(Detector.Detections<TextBlock> detections) {
        graphicOverlay.clear();
        SparseArray<TextBlock> items = detections.getDetectedItems();
        for (int i = 0; i < items.size(); i++) {
            TextBlock item = items.valueAt(i);
            if (item != null && item.getValue() != null)
                graphicOverlay.addGraphic(new OcrGraphic(graphicOverlay, item));
        }
    }

    @Override
    public void release() {
        graphicOverlay.clear();
    }
}
