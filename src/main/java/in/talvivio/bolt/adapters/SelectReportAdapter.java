/*
 * Shows one report type name per row in the shared text-row layout. A tap calls delegate.onResult
 * with that name, so the delegate's result callback receives the picked report type.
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
import in.talvivio.bolt.interfaces.GetAddressReverseDelegate;

import java.util.List;

/**
 * Report types of the reports screen's picker. A tap hands the picked type name to the
 * delegate's onResult.
 */
public class SelectReportAdapter extends RecyclerView.Adapter<SelectReportAdapter.ItemViewHolder> {

    private Context mContext;
    private List<String> items;
    private GetAddressReverseDelegate delegate;

    /**
     * Items are kept by reference, so whatever the caller puts in the list is what the rows show
     * after notifyDataSetChanged.
     */
    public SelectReportAdapter(Context mContext, List<String> items, GetAddressReverseDelegate delegate) {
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
        // The name is captured at bind time, and a tap sends exactly the text the row shows.
        final String reportType = items.get(position);
        holder.reportType.setText(reportType);
        holder.itemView.setOnClickListener(v -> delegate.onResult(reportType));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    class ItemViewHolder extends RecyclerView.ViewHolder {
        TextView reportType;

        /**
         * The view is looked up once, when the holder is created.
         */
        ItemViewHolder(View view) {
            super(view);
            reportType = view.findViewById(R.id.text_rowItem);
        }
    }
}
