/*
 * Reads the immobilized vehicle ids that SessionManager stores as JSON and asks RealmManager for
 * the matching TrackerData. It then hands that list to BoltImmobilizedVehicleAdapterNew, together
 * with a broadcast PendingIntent for sent SMS and this fragment as the adapter's callback. The
 * list is rebuilt on every onResume and again whenever the adapter calls getResult, so
 * onCreateView must already have set up the recycler and the empty-state text.
 */
package in.talvivio.bolt.fragments;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import in.talvivio.bolt.R;
import in.talvivio.bolt.adapters.BoltImmobilizedVehicleAdapterNew;
import in.talvivio.bolt.boltPojos.TrackerData;
import in.talvivio.bolt.interfaces.AsyncDeligate;
import in.talvivio.bolt.managers.RealmManager;
import in.talvivio.bolt.managers.SessionManager;

import java.util.ArrayList;
import java.util.Collection;

/**
 * The parking tab of the "findMe Plus" build: the immobilized vehicles (SessionManager's
 * immobilized list), each with a switch that resumes its engine. The adapter calls back when a
 * vehicle was released, and the list is read again.
 */
public class BoltImmobilizeFragment extends Fragment implements AsyncDeligate {

    /**
     * Set in onAttach and used later to build the layout manager, the PendingIntent and each
     * adapter.
     */
    private Context mContext;
    private SessionManager mSessionManager;
    private RecyclerView mImmobilizedRecycler;
    private TextView mNoVehiclesText;

    public BoltImmobilizeFragment() {
        // Required empty public constructor
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
        mSessionManager = SessionManager.getInstance(mContext);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_immobilize, container, false);
        mImmobilizedRecycler = rootView.findViewById(R.id.list_immobilizedVehicles);
        mNoVehiclesText = rootView.findViewById(R.id.text_noImmobilizedVehicles);
        mImmobilizedRecycler.setLayoutManager(new LinearLayoutManager(mContext));
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        updateVehicleList();
    }

    private void updateVehicleList() {
        // Gson returns null when no list is stored, which the check below handles. For a
        // Collection type Gson builds an ArrayList, so the result can be assigned to one.
        ArrayList<Integer> immobilizedIds = new Gson().fromJson(mSessionManager.getImmobilizedVehicleList(),
                new TypeToken<Collection<Integer>>() {
                }.getType());
        ArrayList<TrackerData> trackers = new ArrayList<>();
        // A missing or empty id list skips the Realm query. trackers then stays empty and the
        // no-vehicles text shows.
        if (immobilizedIds != null && !immobilizedIds.isEmpty()) {
            for (TrackerData trackerData : RealmManager.getInstance().getImmobilizedTrackerList(immobilizedIds)) {
                trackers.add(trackerData);
            }
        }
        mNoVehiclesText.setVisibility(trackers.isEmpty() ? View.VISIBLE : View.GONE);
        // Intents with the same action and request code match, so each refresh gets the same
        // "SMS_SENT" broadcast identity for every row.
        PendingIntent piSent = PendingIntent.getBroadcast(mContext, 0, new Intent("SMS_SENT"), 0);
        // Each refresh replaces the adapter with a new one rather than updating the old adapter in
        // place.
        mImmobilizedRecycler.setAdapter(new BoltImmobilizedVehicleAdapterNew(mContext, trackers, piSent, this));
    }

    @Override
    public void getResult() {
        // The adapter can call back after the fragment has left its activity. Without this check
        // the refresh would touch views and a context that are no longer attached.
        if (isAdded()) {
            updateVehicleList();
        }
    }
}
