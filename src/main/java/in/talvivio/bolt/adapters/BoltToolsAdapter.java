/*
 * Shows a list of tool labels as cards, using a separate layout for the voice-assist entry and a
 * per-label icon for every other entry, and reports taps back as list positions. getItemViewType
 * compares each label with a string resource, onCreateViewHolder inflates the matching layout, and
 * onBindViewHolder fills the holder, tints cards according to the app name resource and attaches a
 * click listener. The list, context and delegate are kept exactly as passed in. Labels must match
 * the localized string resource text for the right icon and row type to be chosen.
 */
package in.talvivio.bolt.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import in.talvivio.bolt.R;
import in.talvivio.bolt.interfaces.RecyclerItemSelectDelegate;

import java.util.ArrayList;

public class BoltToolsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Tool labels in display order. Its size is the item count, and each entry is matched by exact
     * text against string resources to choose its row type and icon.
     */
    private ArrayList<String> mToolsList;
    /**
     * Used to inflate rows, to read the string resources that labels are compared against, and to
     * resolve card colors.
     */
    private Context mContext;

    /**
     * Receives the position of a tapped card. The same callback serves both row types, so the
     * receiver tells tools apart by position.
     */
    private RecyclerItemSelectDelegate mDelegate;

    // Item view types
    private final int VIEW_NORMAL_TOOLS_MENU = 0;
    /**
     * The two values only need to differ. getItemViewType returns one of them, and
     * onCreateViewHolder branches on it.
     */
    private final int VIEW_ASSIST_TOOLS_MENU = 1;

    public BoltToolsAdapter(Context context, ArrayList<String> toolsList, RecyclerItemSelectDelegate delegate) {
        this.mContext = context;
        this.mToolsList = toolsList;
        this.mDelegate = delegate;
    }

    @Override
    public int getItemViewType(int position) {
        // Matching is exact against the voice-assist string in the current locale. A label from
        // another locale, or one with extra spaces, falls through to the normal type.
        if (mToolsList.get(position).equals(mContext.getString(R.string.text_voice_assist))) {
            return VIEW_ASSIST_TOOLS_MENU;
        }
        return VIEW_NORMAL_TOOLS_MENU;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Both layouts must contain the three ids bound by the holders, because ButterKnife's
        // required bindings fail if a view is missing.
        if (viewType == VIEW_ASSIST_TOOLS_MENU) {
            View view = LayoutInflater.from(mContext).inflate(R.layout.new_item_row_bolt_assist_tool, parent, false);
            return new AssistItemViewHolder(view);
        } else {
            View view = LayoutInflater.from(mContext).inflate(R.layout.new_item_row_bolt_tools, parent, false);
            return new ItemViewHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Stays 0 when the label matches none of the branches below, and that 0 is then passed to
        // setImageResource.
        int tool_icon = 0;
        String tool  = mToolsList.get(position);
            // The holder's class follows getItemViewType, so an AssistItemViewHolder arrives here
            // only for the voice-assist label.
            if (holder instanceof AssistItemViewHolder) {
                AssistItemViewHolder item = (AssistItemViewHolder) holder;
                // The assist row always shows the microphone icon, whatever its label text.
                item.toolsItemImage.setImageResource(R.drawable.ic_microphone);
                item.toolsItemLabel.setText(tool);
                // The tint applies only when the app name resource equals this exact literal.
                // Other builds keep the layout's default card background.
                if (mContext.getResources().getString(R.string.app_name).equals("myTVS Disha")) {
                    item.toolsItemLayout.setCardBackgroundColor(mContext.getResources().getColor(R.color.lightGreen));
                }
                item.toolsItemLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The delegate gets the position that was current when this row was bound.
                        mDelegate.itemSelected(position);
                    }
                });
            } else {
                // Labels are compared with each resource in turn and the first match wins. If two
                // resources had identical text, both labels would get the earlier icon.
                if (tool.equals(mContext.getString(R.string.text_profile))) {
                    tool_icon = R.drawable.ic_profile_pic_green;
                } else if (tool.equals(mContext.getString(R.string.xml_reports))) {
                    tool_icon = R.drawable.ic_report_green;
                } else if (tool.equals(mContext.getString(R.string.text_immobilize))) {
                    tool_icon = R.drawable.ic_bolt_symbol_green;
                } else if (tool.equals(mContext.getString(R.string.xml_app_settings))) {
                    tool_icon = R.drawable.ic_setting_green;
                } else if (tool.equals(mContext.getString(R.string.text_connect_share))) {
                    tool_icon = R.drawable.ic_share_unselected;
                } else if (tool.equals(mContext.getString(R.string.text_geofence))) {
                    tool_icon = R.drawable.ic_geofence_green;
                } else if (tool.equals(mContext.getString(R.string.text_sms_commands))) {
                    tool_icon = R.drawable.ic_sms_command;
                } else if (tool.equals(mContext.getString(R.string.text_edit_vehicle_info))) {
                    tool_icon = R.drawable.ic_vehicle_info;
                } else if (tool.equals(mContext.getString(R.string.text_faq))) {
                    tool_icon = R.drawable.ic_faq;
                } else if (tool.equals(mContext.getString(R.string.text_live_streaming))) {
                    tool_icon = R.drawable.ic_live_streaming;
                } else if (tool.equals(mContext.getString(R.string.text_load_unload))) {
                    tool_icon = R.drawable.ic_load_unload;
                }  else if (tool.equals(mContext.getString(R.string.xml_help))) {
                    tool_icon = R.drawable.ic_bulb;
                } else if (tool.equals(mContext.getString(R.string.xml_logout))) {
                    tool_icon = R.drawable.ic_logout;
                } else if (tool.equals("CCTV")) {
                    tool_icon = R.drawable.ic_cctv;
                } else if (tool.equals(mContext.getString(R.string.text_roadside_assistance))) {
                    tool_icon = R.drawable.ic_rsa;
                } else if (tool.equals(mContext.getString(R.string.text_fastag))) {
                    tool_icon = R.drawable.ic_fastag;
                } else if (tool.equals(mContext.getString(R.string.dashboard))) {
                    tool_icon = R.drawable.ic_dashboard;
                } else if (tool.equals(mContext.getString(R.string.text_subscriptions))) {
                    tool_icon = R.drawable.ic_payment_history;
                }
                else if (tool.equals(mContext.getString(R.string.keyless_ignition))) {
                    tool_icon = R.drawable.ic_keyless;
                }
                else if (tool.equals(mContext.getString(R.string.text_poi))) {
                    // The point-of-interest icon depends on the app name. One literal selects one
                    // drawable, any other name selects a second, and a further literal then
                    // replaces that choice with a third drawable.
                    tool_icon = mContext.getResources().getString(R.string.app_name).equals("myTVS Disha")
                            ? R.drawable.ic_poi_greentvs : R.drawable.ic_vi_poi_green;
                    if (mContext.getResources().getString(R.string.app_name).equals("Talvivio Bolt")) {
                        tool_icon = R.drawable.ic_new_poi;
                    }
                }
                else if (tool.equals(mContext.getString(R.string.admin))) {
                    tool_icon = R.drawable.ic_admin_panel;
                }
                // This branch runs only for holders that are not AssistItemViewHolder, and
                // onCreateViewHolder creates only those two classes.
                ItemViewHolder item = (ItemViewHolder) holder;
                item.toolsItemImage.setImageResource(tool_icon);
                item.toolsItemLabel.setText(tool);
                if (mContext.getResources().getString(R.string.app_name).equals("myTVS Disha")) {
                    item.toolsItemLayout.setCardBackgroundColor(mContext.getResources().getColor(R.color.lightGreen));
                }
                item.toolsItemLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        mDelegate.itemSelected(position);
                    }
                });
            }

            // For this app name, cards are tinted by position instead of by label, in a repeating
            // green, black, black, green pattern over positions 0 to 15. For example, position 6
            // gives 6 mod 4 = 2, which is black, and position 12 gives 0, which is green.
            // Positions above 15 get no tint here.
            if (mContext.getResources().getString(R.string.app_name).equals("Smart Mobility Yellow")) {

                if (position == 0) {
                    ((ItemViewHolder) holder).toolsItemLayout.setCardBackgroundColor(mContext.getResources().getColor(R.color.lightGreen));
                } else if (position == 1) {
                    ((ItemViewHolder) holder).toolsItemLayout.setCardBackgroundColor(mContext.getResources().getColor(R.color.lightBlack));
                } else if (position == 2) {
                    ((ItemViewHolder) holder).toolsItemLayout.setCardBackgroundColor(mContext.getResources().getColor(R.color.lightBlack));
                } else if (position == 3) {
                    ((ItemViewHolder) holder).toolsItemLayout.setCardBackgroundColor(mContext.getResources().getColor(R.color.lightGreen));
                } else if (position == 4) {
                    ((ItemViewHolder) holder).toolsItemLayout.setCardBackgroundColor(mContext.getResources().getColor(R.color.lightGreen));
                } else if (position == 5) {
                    ((ItemViewHolder) holder).toolsItemLayout.setCardBackgroundColor(mContext.getResources().getColor(R.color.lightBlack));
                } else if (position == 6) {
                    ((ItemViewHolder) holder).toolsItemLayout.setCardBackgroundColor(mContext.getResources().getColor(R.color.lightBlack));
                } else if (position == 7) {
                    ((ItemViewHolder) holder).toolsItemLayout.setCardBackgroundColor(mContext.getResources().getColor(R.color.lightGreen));
                } else if (position == 8) {
                    ((ItemViewHolder) holder).toolsItemLayout.setCardBackgroundColor(mContext.getResources().getColor(R.color.lightGreen));
                } else if (position == 9) {
                    ((ItemViewHolder) holder).toolsItemLayout.setCardBackgroundColor(mContext.getResources().getColor(R.color.lightBlack));
                } else if (position == 10) {
                    ((ItemViewHolder) holder).toolsItemLayout.setCardBackgroundColor(mContext.getResources().getColor(R.color.lightBlack));
                } else if (position == 11) {
                    ((ItemViewHolder) holder).toolsItemLayout.setCardBackgroundColor(mContext.getResources().getColor(R.color.lightGreen));
                } else if (position == 12) {
                    ((ItemViewHolder) holder).toolsItemLayout.setCardBackgroundColor(mContext.getResources().getColor(R.color.lightGreen));
                } else if (position == 13) {
                    ((ItemViewHolder) holder).toolsItemLayout.setCardBackgroundColor(mContext.getResources().getColor(R.color.lightBlack));
                } else if (position == 14) {
                    ((ItemViewHolder) holder).toolsItemLayout.setCardBackgroundColor(mContext.getResources().getColor(R.color.lightBlack));
                } else if (position == 15) {
                    ((ItemViewHolder) holder).toolsItemLayout.setCardBackgroundColor(mContext.getResources().getColor(R.color.lightGreen));
                }

            }
    }


    @Override
    public int getItemCount() {
        // Each label yields exactly one card, with no headers or extra rows.
        return mToolsList.size();
    }

    /**
     * Holder for every non-assist row. Its three fields are filled by ButterKnife from ids in the
     * normal tools layout.
     */
    class ItemViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.img_toolsImage)
        AppCompatImageView toolsItemImage;
        @BindView(R.id.text_toolsLabel)
        TextView toolsItemLabel;
        @BindView(R.id.layout_toolsItem)
        CardView toolsItemLayout;

        ItemViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }

    /**
     * Binds the same ids as ItemViewHolder but is a separate class, so the instanceof check in
     * onBindViewHolder can tell the assist row apart.
     */
    class AssistItemViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.img_toolsImage)
        AppCompatImageView toolsItemImage;
        @BindView(R.id.text_toolsLabel)
        TextView toolsItemLabel;
        @BindView(R.id.layout_toolsItem)
        CardView toolsItemLayout;

        AssistItemViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }
}
