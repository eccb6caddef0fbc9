/*
 * Binds each fine in the caller's list to an item_khalafi card and reports taps through
 * OnItemClickListener. Selection lives in each Khalafi's checked flag: the adapter only reads it,
 * both to colour a card and when getSelectedItems scans the list, and never sets it itself. Paid
 * fines show the paid label, take the paid colour and get no click listener.
 */
package ir.landatix.isaco.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import ir.landatix.isaco.R;
import ir.landatix.isaco.models.Khalafi;

import shared.app.core.utils.UiUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Traffic fines as cards: description, amount, date and place; a selected fine is highlighted, a
 * paid one says so and takes no taps.
 */
public class KhalafiAdapter extends RecyclerView.Adapter<KhalafiAdapter.KhalafiViewHolder> {

    /**
     * Called on a tap of an unpaid card with its holder, the fine now at the holder's adapter
     * position, and that position.
     */
    public interface OnItemClickListener {
        void onItemToggled(KhalafiViewHolder viewHolder, Khalafi khalafi, int position);
    }

    private final Context context;
    private final List<Khalafi> items;
    /**
     * May stay null; taps are then ignored.
     */
    private OnItemClickListener listener;

    public KhalafiAdapter(Context context, List<Khalafi> items) {
        this.context = context;
        this.items = items;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    /** The fines the user has selected, in list order. */
    public ArrayList<Khalafi> getSelectedItems() {
        // A new list on each call, so the caller may change it without touching items.
        ArrayList<Khalafi> selected = new ArrayList<>();
        for (Khalafi item : items) {
            if (item.isChecked())
                selected.add(item);
        }
        return selected;
    }

    @NonNull
    @Override
    public KhalafiViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new KhalafiViewHolder(LayoutInflater.from(context).inflate(R.layout.item_khalafi, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull KhalafiViewHolder holder, int position) {
        Khalafi khalafi = items.get(position);
        holder.desc.setText(khalafi.getDesc());
        holder.price.setText(UiUtils.formatPrice(khalafi.getPrice()) + " " + context.getString(R.string.rial));
        holder.date.setText(khalafi.getDate());
        holder.place.setText(khalafi.getCity() + " " + khalafi.getPlace());
        holder.paid.setVisibility(khalafi.isPaid() ? View.VISIBLE : View.GONE);
        // Paid wins over checked: a fine that is both paid and checked still shows khalafi_paid.
        holder.itemView.setBackgroundColor(ContextCompat.getColor(context, khalafi.isPaid() ? R.color.khalafi_paid
                : khalafi.isChecked() ? R.color.khalafi_selected : R.color.white));
        // A null listener for paid cards also clears any listener left on a recycled holder that
        // last showed an unpaid fine.
        holder.itemView.setOnClickListener(khalafi.isPaid() ? null : v -> {
            // The position is read at tap time, not captured at bind, because the list may have
            // shifted since; NO_POSITION (holder being removed or not yet laid out) is ignored.
            int at = holder.getAdapterPosition();
            if (listener != null && at != RecyclerView.NO_POSITION)
                listener.onItemToggled(holder, items.get(at), at);
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Looks up the five text views once per inflated card, so rebinding does no findViewById.
     */
    public static class KhalafiViewHolder extends RecyclerView.ViewHolder {
        final TextView desc;
        final TextView price;
        final TextView date;
        final TextView place;
        final TextView paid;

        KhalafiViewHolder(View view) {
            super(view);
            desc = view.findViewById(R.id.tv_khalafi_desc);
            price = view.findViewById(R.id.tv_khalafi_price);
            date = view.findViewById(R.id.tv_khalafi_date);
            place = view.findViewById(R.id.tv_khalafi_place);
            paid = view.findViewById(R.id.tv_khalafi_paid);
        }
    }
}
