package ir.landatix.isaco.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import ir.landatix.isaco.R;
import ir.landatix.isaco.models.NotificationMessageItem;

/**
 * The stored messages, newest first as given: title (bold while unread), text and date, and a
 * button that opens the message (ItemClickListener); the rest of the row is the list's own (its
 * item click). Each row is a swipe-to-dismiss row: the content, then the undo view.
 */
public class MessageAdapter extends BaseAdapter {

    public interface ItemClickListener {
        void onItemClick(View view, NotificationMessageItem item);
    }

    private final Context context;
    private final List<NotificationMessageItem> items;
    private ItemClickListener itemClickListener;

    public MessageAdapter(Context context, List<NotificationMessageItem> items) {
        this.context = context;
        this.items = items;
    }

    public void setItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public NotificationMessageItem getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.item_message, parent, false);
        NotificationMessageItem item = getItem(position);
        TextView title = view.findViewById(R.id.tv_message_title);
        title.setText(item.getTitle());
        title.setTypeface(null, item.isReadStatus() ? Typeface.NORMAL : Typeface.BOLD);
        ((TextView) view.findViewById(R.id.tv_message_body)).setText(item.getBody());
        ((TextView) view.findViewById(R.id.tv_message_date)).setText(item.isReadStatus()
                ? context.getString(R.string.message_seen_at, item.getViewDte()) : item.getSendDate());
        view.findViewById(R.id.btn_open_message).setOnClickListener(v -> {
            if (itemClickListener != null)
                itemClickListener.onItemClick(v, item);
        });
        return view;
    }
}
