package ir.landatix.isaco.adapters;

import android.content.Context;
import android.database.Cursor;

import androidx.cursoradapter.widget.SimpleCursorAdapter;

/**
 * The map search's suggestion rows: each from-column fills the view of the same index in to (an
 * icon resource id into an ImageView, texts into TextViews). A picked row reads as its
 * AGENT_NAME in the search box.
 */
public class SuggestionCursorAdapter extends SimpleCursorAdapter {

    public SuggestionCursorAdapter(Context context, int layout, Cursor cursor, String[] from, int[] to, int flags) {
        super(context, layout, cursor, from, to, flags);
    }

    @Override
    public CharSequence convertToString(Cursor cursor) {
        int column = cursor == null ? -1 : cursor.getColumnIndex("AGENT_NAME");
        return column < 0 ? super.convertToString(cursor) : cursor.getString(column);
    }
}
