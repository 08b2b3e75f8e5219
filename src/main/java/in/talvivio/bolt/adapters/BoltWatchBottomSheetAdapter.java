package in.talvivio.bolt.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import in.talvivio.bolt.R;
import in.talvivio.bolt.interfaces.WatchItemClickedDelegate;

/**
 * The top grid of the watch bottom sheet (calories, steps, sleep, geofence, network, battery).
 * The arrays are parallel and read on every bind, so the caller changes them in place and calls
 * notifyDataSetChanged. Calories, steps and sleep open their settings through the delegate.
 */
public class BoltWatchBottomSheetAdapter extends RecyclerView.Adapter<BoltWatchBottomSheetAdapter.ItemViewHolder> {

    /**
     * Command handed to itemClicked per position: "" opens the calories settings, "PEDO" switches
     * the pedometer and "SLEEP" the sleep timer. Positions past the end of this array show
     * values only.
     */
    private static final String[] COMMANDS = {"", "PEDO", "SLEEP"};

    private int[] imagesList;
    private String[] eventsName;
    private String[] eventsType;
    private WatchItemClickedDelegate delegate;

    public BoltWatchBottomSheetAdapter(int[] imagesList, String[] eventsName, String[] eventsType, WatchItemClickedDelegate delegate) {
        this.imagesList = imagesList;
        this.eventsName = eventsName;
        this.eventsType = eventsType;
        this.delegate = delegate;
    }

    @NonNull
    @Override
    public ItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_bottom_sheet_info, parent, false);
        return new ItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ItemViewHolder holder, int position) {
        holder.eventImage.setImageResource(imagesList[position]);
        holder.eventName.setText(eventsName[position]);
        holder.eventValue.setText(eventsType[position]);

        if (position < COMMANDS.length) {
            holder.itemView.setOnClickListener(v -> {
                int pos = holder.getAdapterPosition();
                if (pos != RecyclerView.NO_POSITION) {
                    delegate.itemClicked(pos, COMMANDS[pos]);
                }
            });
        } else {
            holder.itemView.setOnClickListener(null);
            holder.itemView.setClickable(false);
        }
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
