package in.talvivio.bolt.adapters;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import in.talvivio.bolt.R;
import in.talvivio.bolt.interfaces.RecyclerItemSelectDelegate;

import java.util.ArrayList;

/**
 * Tool menu list. Rows 0 to 2 are drawn as large coloured cards with uppercase labels, and every
 * later row as a plain list entry with a separator.
 */
public class MosfetToolsAdapter extends RecyclerView.Adapter<MosfetToolsAdapter.ItemViewHolder> {

    private ArrayList<String> mToolsList;
    private Context mContext;
    private RecyclerItemSelectDelegate mDelegate;

    public MosfetToolsAdapter(Context context, ArrayList<String> toolsList, RecyclerItemSelectDelegate recyclerItemSelectDelegate) {

        this.mContext = context;
        this.mToolsList = toolsList;
        this.mDelegate = recyclerItemSelectDelegate;
    }

    @NonNull
    @Override
    public ItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.mosfet_tools, parent, false);
        return new ItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ItemViewHolder holder, int position) {

        String toolValue = mToolsList.get(position);
        // Styling depends only on position and is applied before the label text. Each branch of
        // updateUI sets every property it touches, so a recycled holder never keeps another
        // position's look.
        updateUI(holder, position);

        // The icon is chosen by comparing the label with localized string resources, so list
        // entries must equal those strings exactly. A label that matches none gives 0, and
        // setImageResource(0) leaves the image empty.
        int iconResourceId = toolValue.equals(mContext.getString(R.string.text_profile))
                ? R.drawable.ic_profile_pic_green
                : toolValue.equals(mContext.getString(R.string.xml_reports))
                ? R.drawable.ic_report_green
                : toolValue.equals(mContext.getString(R.string.text_parking_mode))
                ? R.drawable.ic_parking_mode
                : toolValue.equals(mContext.getString(R.string.xml_app_settings))
                ? R.drawable.ic_setting_green
                : toolValue.equals(mContext.getString(R.string.text_connect_share))
                ? R.drawable.ic_share_unselected
                : toolValue.equals(mContext.getString(R.string.text_geofence))
                ? R.drawable.ic_geofence_white
                : toolValue.equals(mContext.getString(R.string.text_sms_commands))
                ? R.drawable.ic_sms_command
                : toolValue.equals(mContext.getString(R.string.text_edit_vehicle_info))
                ? R.drawable.ic_vehicle_info
                : toolValue.equals(mContext.getString(R.string.text_live_streaming))
                ? R.drawable.ic_live_streaming
                : toolValue.equals(mContext.getString(R.string.text_buy_now))
                ? R.drawable.ic_buy_now
                : toolValue.equals(mContext.getString(R.string.text_subscriptions))
                ? R.drawable.ic_subscription
                : toolValue.equals(mContext.getString(R.string.xml_logout))
                ? R.drawable.ic_logout
                : toolValue.equals(mContext.getString(R.string.text_poi))
                ? R.drawable.ic_vi_poi_green
                : 0;

        holder.toolsItemImage.setImageResource(iconResourceId);

        // Only the first three rows are uppercased, to match the card style from updateUI. For
        // example, a profile label at position 0 is shown in capitals, but the same text at
        // position 5 is not.
        if (position == 0 || position == 1 || position == 2)
            holder.toolsItemLabel.setText(toolValue.toUpperCase());
        else
            holder.toolsItemLabel.setText(toolValue);

        holder.toolsItemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reports the position captured at bind time. The delegate maps it back to
                // mToolsList, so the list order must not change without rebinding.
                mDelegate.itemSelected(position);
            }
        });

    }

    /**
     * Positions 0, 1 and 2 each get their own rounded background, white 24sp semibold text, no
     * separator and the empty spacer. All other positions get 22sp regular black text on
     * lightBlack with the separator shown.
     */
    private void updateUI(@NonNull ItemViewHolder holder, int position) {

        switch (position) {
            case 0: {
                holder.layout_seperator.setVisibility(View.GONE);
                holder.layout_empty.setVisibility(View.VISIBLE);

                holder.toolsItemLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
                holder.toolsItemLabel.setTextColor(Color.WHITE);
                holder.toolsItemLabel.setTypeface(ResourcesCompat.getFont(mContext, R.font.gotham_semibold));
                holder.toolsItemLayout.setBackgroundResource(R.drawable.bg_rounded_tools_1);
                break;
            }

            case 1: {
                holder.layout_seperator.setVisibility(View.GONE);
                holder.layout_empty.setVisibility(View.VISIBLE);

                holder.toolsItemLayout.setBackgroundResource(R.drawable.bg_rounded_tools_2);
                holder.toolsItemLabel.setTextColor(Color.WHITE);
                holder.toolsItemLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
                holder.toolsItemLabel.setTypeface(ResourcesCompat.getFont(mContext, R.font.gotham_semibold));

                break;
            }

            case 2: {
                holder.layout_seperator.setVisibility(View.GONE);
                holder.layout_empty.setVisibility(View.VISIBLE);

                holder.toolsItemLayout.setBackgroundResource(R.drawable.bg_rounded_tools_3);
                holder.toolsItemLabel.setTextColor(Color.WHITE);
                holder.toolsItemLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
                holder.toolsItemLabel.setTypeface(ResourcesCompat.getFont(mContext, R.font.gotham_semibold));
                break;
            }

            // Must reset every property the card cases change. Otherwise a holder recycled from a
            // card row would keep its background, font or spacer.
            default: {
                holder.layout_seperator.setVisibility(View.VISIBLE);
                holder.layout_empty.setVisibility(View.GONE);

                holder.toolsItemLayout.setBackgroundColor(mContext.getResources().getColor(R.color.lightBlack));
                holder.toolsItemLabel.setTextColor(Color.BLACK);
                holder.toolsItemLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
                holder.toolsItemLabel.setTypeface(ResourcesCompat.getFont(mContext, R.font.gotham_regular));
            }
        }

    }

    @Override
    public int getItemCount() {
        return mToolsList.size();
    }

    /**
     * Views bound by ButterKnife. Every id must exist in R.layout.mosfet_tools, or binding throws
     * when the holder is created.
     */
    class ItemViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.layout_toolsRow)
        LinearLayout toolsItemLayout;
        @BindView(R.id.text_toolsName)
        TextView toolsItemLabel;
        @BindView(R.id.img_tools)
        AppCompatImageView toolsItemImage;
        @BindView(R.id.layout_empty)
        LinearLayout layout_empty;

        @BindView(R.id.layout_seperator)
        LinearLayout layout_seperator;

        ItemViewHolder(@NonNull View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }

}
