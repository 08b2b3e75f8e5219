/*
 * Shows every stored vehicle with a check box. The share button writes one text block per ticked
 * vehicle and passes it to the system share chooser. The selection lives in mSelectedIds, which
 * the shared VehicleAdapter fills with device ids as boxes change. shareSelectedVehicles reads the
 * set while walking mVehicles, so the message follows list order, not the order in which boxes
 * were ticked.
 */
package in.talvivio.bolt.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import in.talvivio.bolt.R;
import in.talvivio.bolt.boltPojos.TrackerData;
import in.talvivio.bolt.helper.BoltCommonMethods;
import in.talvivio.bolt.managers.RealmManager;

import java.util.ArrayList;
import java.util.HashSet;

/**
 * A page of ShareVehicleActivity: the user ticks several vehicles and shares their current
 * locations in one message, each written as ShareVehicle writes a single one.
 */
public class ShareMultipleVehicleFragment extends Fragment {

    /**
     * Owned by this fragment and handed to the adapter, which adds and removes ids. It is final,
     * so the adapter and the share step always see the same set.
     */
    private final HashSet<Integer> mSelectedIds = new HashSet<>();
    private ArrayList<TrackerData> mVehicles;

    public ShareMultipleVehicleFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_share_vehicle, container, false);
        // Loaded once when the view is created; the adapter and the share step read this same
        // list.
        mVehicles = RealmManager.getInstance().getAllData();
        RecyclerView recyclerView = rootView.findViewById(R.id.list_shareVehicles);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // A non-null selection with a null listener puts the adapter in check-box mode.
        recyclerView.setAdapter(new ShareSingleVehicleFragment.VehicleAdapter(getActivity(), mVehicles, mSelectedIds, null));
        rootView.findViewById(R.id.btn_shareSelectedVehicles).setOnClickListener(v -> shareSelectedVehicles());
        return rootView;
    }

    private void shareSelectedVehicles() {
        StringBuilder data = new StringBuilder();
        for (TrackerData trackerData : mVehicles) {
            if (!mSelectedIds.contains(trackerData.getDeviceid())) continue;
            // Each ticked vehicle adds its name, address, time formatted as day, month, year and
            // 12-hour clock, and a map search link built from its latitude and longitude, followed
            // by a blank line.
            data.append("Vehicle Name - ").append(trackerData.getName()).append("\n")
                    .append("Location - ").append(trackerData.getAddress()).append("\n")
                    .append("Date - ").append(BoltCommonMethods.convertDate(trackerData.getTimeUnix(), "dd MMM yyyy hh:mm a", false))
                    .append("\nMap - ").append("https://www.google.com/maps/search/?api=1&query=")
                    .append(trackerData.getLatitude()).append(",").append(trackerData.getLongitude())
                    .append("\n\n");
        }
        // An empty builder at this point means nothing was ticked, so no chooser opens. The footer
        // is appended only after this check, which is why the check can rely on length.
        if (data.length() == 0) {
            Toast.makeText(getActivity(), getString(R.string.toast_please_select_vehicle), Toast.LENGTH_SHORT).show();
            return;
        }
        data.append(getString(R.string.dialog_sent_via_mosfet_findme));
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.putExtra(Intent.EXTRA_TEXT, data.toString());
        sendIntent.setType("text/plain");
        // The chooser lets the user pick the receiving app for the plain-text message.
        startActivity(Intent.createChooser(sendIntent, getString(R.string.choose_app_intent_text_please_choose_app)));
    }
}
