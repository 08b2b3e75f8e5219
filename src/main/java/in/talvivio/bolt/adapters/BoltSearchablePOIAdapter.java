/*
 * Lists POI type names in plain text rows and passes the tapped name, not its position, to a
 * PoIItemSelectedDelegate. The list is held by reference and read on every bind and count.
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
import in.talvivio.bolt.searchableSpinner.PoIItemSelectedDelegate;

import java.util.ArrayList;

/**
 * POI types of the searchable type picker. A tap hands the picked type name to the delegate.
 */
public class BoltSearchablePOIAdapter extends RecyclerView.Adapter<BoltSearchablePOIAdapter.ItemViewHolder> {

    private Context mContext;
    private ArrayList<String> items;
    private PoIItemSelectedDelegate delegate;

    public BoltSearchablePOIAdapter(Context mContext, ArrayList<String> items, PoIItemSelectedDelegate delegate) {
        this.mContext = mContext;
        this.items = items;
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
        // Captured at bind time, so a click reports the name this row was bound with. Rebinding a
        // recycled row replaces the listener with one for the new name.
        final String poiType = items.get(position);
        holder.poiType.setText(poiType);
        holder.itemView.setOnClickListener(v -> delegate.onItemSelected(poiType));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    class ItemViewHolder extends RecyclerView.ViewHolder {
        TextView poiType;

        ItemViewHolder(View view) {
            super(view);
            poiType = view.findViewById(R.id.text_rowItem);
        }
    }
}
