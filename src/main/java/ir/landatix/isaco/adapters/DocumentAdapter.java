/*
 * Fills TwoLineAdapter's rows from Document items; the type line is the document_format string
 * with the document's format filled in.
 */
package ir.landatix.isaco.adapters;

import android.content.Context;

import ir.landatix.isaco.R;
import ir.landatix.isaco.models.vehicle.Document;

import java.util.ArrayList;

/**
 * A vehicle's documents: the name, then the file type.
 */
public class DocumentAdapter extends TwoLineAdapter<Document> {

    public DocumentAdapter(Context context, ArrayList<Document> documents) {
        super(context, documents);
    }

    @Override
    String firstLine(Document document) {
        return document.getName();
    }

    @Override
    String secondLine(Document document) {
        // getString puts the format into document_format's placeholder.
        return context.getString(R.string.document_format, document.getDocFormat());
    }
}
