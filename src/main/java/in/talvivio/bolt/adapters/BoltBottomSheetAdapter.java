package in.talvivio.bolt.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import in.talvivio.bolt.R;

/**
 * The info grid of the map bottom sheet: one cell per vehicle event with its icon, name and
 * current value. The three arrays are parallel and are read on every bind, so the caller can
 * change them in place and call notifyDataSetChanged.
 */
public class BoltBottomSheetAdapter extends RecyclerView.Adapter<BoltBottomSheetAdapter.ItemViewHolder> {

    private int[] imagesList;
    private String[] eventsName;
    private String[] eventsType;
    private Context mContext;

    public BoltBottomSheetAdapter(int[] imagesList, String[] eventsName, String[] eventsType, Context context) {
        this.imagesList = imagesList;
        this.eventsName = eventsName;
        this.eventsType = eventsType;
        this.mContext = context;
    }

    @NonNull
    @Override
    public ItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_bottom_sheet_info, parent, false);
        return new ItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ItemViewHolder holder, int position) {
        holder.eventName.setText(eventsName[position]);
        holder.eventValue.setText(eventsType[position]);
        holder.eventImage.setImageResource(imagesList[position]);
        // The arrays end with a blank entry that only fills the grid; its icon is not shown.
        holder.eventImage.setVisibility(eventsName[position].isEmpty() ? View.INVISIBLE : View.VISIBLE);
    }

    @Override
    public int getItemCount() {
        return imagesList.length;
    }

    class ItemViewHolder extends RecyclerView.ViewHolder {
        ImageView eventImage;
        TextView eventName;
        TextView eventValue;

        ItemViewHolder(View view) {
            super(view);
            eventImage = view.findViewById(R.id.img_sheetInfoItem);
            eventName = view.findViewById(R.id.text_sheetInfoItemName);
            eventValue = view.findViewById(R.id.text_sheetInfoItemValue);
        }
    }
}
