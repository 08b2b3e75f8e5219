/*
 * Shows contact strings one per text row and reports a tap to the delegate by the row's adapter
 * position. The list is held by reference and read on every bind and every count.
 */
package in.talvivio.bolt.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import in.talvivio.bolt.R;
import in.talvivio.bolt.interfaces.RecyclerViewItemTouchDelegate;

import java.util.ArrayList;

/**
 * Lists the support contacts (mail addresses and phone numbers) of the help screen. A tap hands
 * the row's position to the delegate, which mails or dials it.
 */
public class BoltHelpAdapter extends RecyclerView.Adapter<BoltHelpAdapter.ItemViewHolder> {

    private Context mContext;
    private ArrayList<String> contactsList;
    private RecyclerViewItemTouchDelegate delegate;

    public BoltHelpAdapter(Context mContext, ArrayList<String> contactsList, RecyclerViewItemTouchDelegate delegate) {
        this.mContext = mContext;
        this.contactsList = contactsList;
        this.delegate = delegate;
    }

    @NonNull
    @Override
    public ItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_text_row, parent, false);
        return new ItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ItemViewHolder holder, int position) {
        // Surrounding whitespace is trimmed only for display; the list entry itself keeps it.
        holder.contact.setText(contactsList.get(position).trim());
        holder.itemView.setOnClickListener(v -> {
            // The position is read when the click happens, not captured at bind time, so a row
            // that has moved reports its current place. A row being removed has NO_POSITION, and
            // its tap is dropped.
            int pos = holder.getAdapterPosition();
            if (pos != RecyclerView.NO_POSITION) {
                delegate.onItemTouch(pos);
            }
        });
    }

    @Override
    public int getItemCount() {
        return contactsList.size();
    }

    class ItemViewHolder extends RecyclerView.ViewHolder {
        TextView contact;

        ItemViewHolder(View view) {
            super(view);
            contact = view.findViewById(R.id.text_rowItem);
        }
    }
}
