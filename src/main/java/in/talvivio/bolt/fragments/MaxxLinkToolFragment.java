package in.talvivio.bolt.fragments;

import android.content.Intent;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import in.talvivio.bolt.R;
import in.talvivio.bolt.activity.BoltMainActivity;
import in.talvivio.bolt.adapters.MosfetToolsAdapter;
import in.talvivio.bolt.helper.BoltCommonMethods;

import java.util.ArrayList;

/**
 * The tools tab of the "MAXXTRAK" build: the same tools as BoltToolsFragment in MosfetToolsAdapter's
 * list style, whose first three rows are large cards, plus a way into the parking mode tab.
 */
public class MaxxLinkToolFragment extends BoltToolsFragment {

    public MaxxLinkToolFragment() {
        // Required empty public constructor
    }

    @Override
    protected ArrayList<String> getToolsList() {
        ArrayList<String> tools = new ArrayList<>();
        tools.add(getString(R.string.xml_reports));
        tools.add(getString(R.string.text_parking_mode));
        tools.add(getString(R.string.text_connect_share));
        tools.add(getString(R.string.xml_app_settings));
        tools.add(getString(R.string.text_geofence));
        tools.add(getString(R.string.text_poi));
        tools.add(getString(R.string.text_edit_vehicle_info));
        if (BoltCommonMethods.shouldShowPaymentOption(getString(R.string.app_name))) {
            tools.add(getString(R.string.text_subscriptions));
        }
        tools.add(getString(R.string.text_live_streaming));
        tools.add(getString(R.string.xml_logout));
        return tools;
    }

    @Override
    protected RecyclerView.LayoutManager getToolsLayoutManager() {
        return new LinearLayoutManager(mContext);
    }

    @Override
    protected RecyclerView.Adapter<?> getToolsAdapter() {
        return new MosfetToolsAdapter(mContext, mToolsList, this);
    }

    @Override
    protected void openTool(String tool) {
        if (tool.equals(getString(R.string.text_parking_mode))) {
            // The parking mode screen is a tab of the main screen.
            Intent intent = new Intent(mContext, BoltMainActivity.class);
            intent.putExtra("fragmentFlag", "parking_mode");
            intent.putExtra("showProgress", false);
            openScreen(intent, true);
        } else {
            super.openTool(tool);
        }
    }
}
