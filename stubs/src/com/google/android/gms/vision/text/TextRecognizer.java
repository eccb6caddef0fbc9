// Stand-in for Google Play services' Mobile Vision com.google.android.gms.vision.text.TextRecognizer.
// There is no recognition model here: whoever plays Play services (a test) says which text blocks are
// in front of the camera with setTextInView, and every frame is recognized as those blocks.
package com.google.android.gms.vision.text;

import android.content.Context;
import android.util.SparseArray;

import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.Frame;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class TextRecognizer extends Detector<TextBlock> {

    private static volatile List<TextBlock> textInView = new ArrayList<>();

    /** The text blocks the next frames show (none until set). */
    public static void setTextInView(TextBlock... blocks) {
        textInView = new ArrayList<>(Arrays.asList(blocks));
    }

    @Override
    public SparseArray<TextBlock> detect(Frame frame) {
        SparseArray<TextBlock> items = new SparseArray<>();
        List<TextBlock> blocks = textInView;
        for (int i = 0; i < blocks.size(); i++)
            items.put(i, blocks.get(i));
        return items;
    }

    public static class Builder {
        public Builder(Context context) {
        }

        public TextRecognizer build() {
            return new TextRecognizer();
        }
    }
}
