/*
 * Shows a searchable list of trackers from getKeylessIgnitionTrackerArray(true), with one button
 * that queues the stored immobilized ids and sends each an "engineResume" command through
 * OwlModeOff. Its flow matches KeylessIgnitionOffFragment, differing in the flag passed to Realm,
 * the adapter class and the view ids. onAttach caches context and session, onCreateView binds
 * views, and onResume and the search field rebuild the list. After confirmation, disableSpyMode
 * sends one request per reply until the queue empties, then swaps the session lists, resets the
 * button and posts SwitchFragmentEvent.
 */
package in.talvivio.bolt.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnTextChanged;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import in.talvivio.bolt.R;
import in.talvivio.bolt.adapters.KeylessIgnitionOnAdapter;
import in.talvivio.bolt.boltPojos.KeylessIgnitionStatePojo;
import in.talvivio.bolt.boltPojos.TrackerData;
import in.talvivio.bolt.eventBus.SwitchFragmentEvent;
import in.talvivio.bolt.interfaces.AsyncDeligate;
import in.talvivio.bolt.managers.RealmManager;
import in.talvivio.bolt.managers.SessionManager;
import in.talvivio.bolt.networks.OwlModeOff;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;

import org.greenrobot.eventbus.EventBus;

/**
 * Passes itself to KeylessIgnitionOnAdapter as the AsyncDeligate, so adapter actions refresh this
 * list and post the fragment-switch event.
 */
public class KeylessIgnitionOnFragment extends Fragment implements AsyncDeligate {

    /**
     * Available only after onAttach; dialogs, toasts and the PendingIntent all depend on it.
     */
    private Context mContext;
    private SessionManager mSessionManager;
    @BindView(R.id.img_immobilizeAllVehicles)
    ImageView mMobilizeAllVehicles;

    @BindView(R.id.list_mobilizeVehicleList)
    RecyclerView mImmobilizedVehicleRecyclerView;

    /**
     * Holds the filtered rows; the button handler tests this list, so an unmatched search blocks
     * the bulk command.
     */
    private ArrayList<KeylessIgnitionStatePojo> mImmobilizedTrackerList;
    /**
     * FIFO queue of device ids; the head stays until its OwlModeOff reply arrives.
     */
    private ArrayList<Integer> listForActivation;
    /**
     * Empty string disables the name filter.
     */
    private String searchIndex = "";

    public KeylessIgnitionOnFragment() {
        // Required empty public constructor
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
        mSessionManager = SessionManager.getInstance(mContext);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_ignition_on_vehicles, container, false);
        ButterKnife.bind(this, rootView);
        // Stays empty until onResume fills it.
        mImmobilizedTrackerList = new ArrayList<>();
        mImmobilizedVehicleRecyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        // A fresh queue for each created view.
        listForActivation = new ArrayList<>();
        return rootView;
    }

    @Override
    public void onResume() {
        // Reloads from Realm whenever the fragment resumes.
        updateVehicleListAdapter();
        super.onResume();
    }

    @OnClick(R.id.img_immobilizeAllVehicles)
    void onClickMobilizeAllVehicles() {
        // No Realm data at all shows the "no vehicles" toast; otherwise the spy flag and visible
        // rows decide.
        if (RealmManager.getInstance().getAllData().size() > 0) {
            if (mSessionManager.getSpyModeState() && mImmobilizedTrackerList.size() > 0) {
                // Queued before confirmation, so a cancelled dialog leaves ids queued, but later
                // presses add no duplicates.
                updateListForActivation(getImmobilizedTrackerIdList());
                if (mSessionManager.isImmobilisePasswordEnabled()) {
                    showEnableDisablePasswordPromt();
                } else {
                    setVehicleMobilizeDialog();
                }
            } else {
                Toast.makeText(mContext, getString(R.string.toast_immobilize_vehicle_first), Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(mContext, getString(R.string.toast_no_vehicles_to_mobilize), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Back and outside taps are ignored; the dialog closes only on No, or on a correct password
     * while online.
     */
    private void showEnableDisablePasswordPromt() {
        Dialog dialog = new Dialog(mContext);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_password_prompt);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        AppCompatEditText mEdtPassword = dialog.findViewById(R.id.edt_passwordPrompt);
        TextView mTextTitle = dialog.findViewById(R.id.text_passwordPromptTitle);
        TextView mTextMessage = dialog.findViewById(R.id.text_passwordPromptMessage);
        TextView mTextCancel = dialog.findViewById(R.id.text_cancelPasswordPrompt);
        TextView mTextOk = dialog.findViewById(R.id.text_okPasswordPrompt);
        mTextTitle.setText(mContext.getString(R.string.alert_are_you_sure));
        mTextMessage.setText(getString(R.string.alert_msg_diable_immobilize_mode_on_all_vehicles));
        mTextCancel.setText(getString(R.string.alert_btn_no));
        mTextOk.setText(getString(R.string.alert_btn_yes));
        mTextCancel.setOnClickListener(v -> dialog.dismiss());
        mTextOk.setOnClickListener(v -> {
            // Exact match against the trimmed input; anything else shows the invalid-password
            // toast and keeps the dialog open.
            if (mSessionManager.getPassword().equals(mEdtPassword.getText().toString().trim())) {
                // Validation is OK
                if (mSessionManager.isInternetAvailable()) {
                    // Dismissed only when online, so an offline user can retry without retyping.
                    dialog.dismiss();
                    disableSpyMode();
                } else {
                    Toast.makeText(mContext, mContext.getString(R.string.toast_no_internet_connection), Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(mContext, "Please enter a valid password.", Toast.LENGTH_SHORT).show();
            }
        });
        dialog.show();
    }

    /**
     * Runs on each keystroke, rebuilding the adapter every time.
     */
    @OnTextChanged(value = R.id.edt_searchMobilizedVehicle, callback = OnTextChanged.Callback.TEXT_CHANGED)
    public void onTextChanged(CharSequence s) {
        searchIndex = s.toString();
        updateVehicleListAdapter();
    }


    /**
     * Appends each matching device id once, following the order Realm returns.
     */
    private void updateListForActivation(ArrayList<Integer> tracker) {
        for (TrackerData data : RealmManager.getInstance().getImmobilizedTrackerList(tracker)) {
            if (!listForActivation.contains(data.getDeviceid()))
                listForActivation.add(data.getDeviceid());
        }
    }

    /**
     * Cancelable confirmation; Yes dismisses before the internet check, so offline only the toast
     * shows.
     */
    private void setVehicleMobilizeDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setCancelable(true)
                .setTitle(mContext.getString(R.string.alert_are_you_sure))
                .setMessage(getString(R.string.alert_msg_diable_immobilize_mode_on_all_vehicles))
                .setCancelable(true)
                .setPositiveButton(mContext.getString(R.string.alert_btn_yes), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                        if (mSessionManager.isInternetAvailable()) {
                            disableSpyMode();
                        } else {
                            Toast.makeText(mContext, mContext.getString(R.string.toast_no_internet_connection), Toast.LENGTH_SHORT).show();
                        }
                    }
                })
                .setNegativeButton(mContext.getString(R.string.alert_btn_no), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });
        AlertDialog mAlertDialog = builder.create();
        mAlertDialog.show();
    }

    /**
     * Sends the queue head and continues from the reply callback, keeping a single request in
     * flight. For example, queue [3, 8] sends 3, then 8, then takes the finishing branch; an empty
     * queue sends nothing.
     */
    private void disableSpyMode() {

        if (listForActivation.size() > 0) {
            new OwlModeOff(mContext, listForActivation.get(0), "engineResume", new AsyncDeligate() {
                @Override
                public void getResult() {
                    // Index removal of the head, not removal by value.
                    listForActivation.remove(0);


                    if (listForActivation.size() > 0) {
                        // Shows progress between requests.
                        updateVehicleListAdapter();
                        disableSpyMode();
                    } else {
                        // Copies the failure list into the immobilized list and resets the failure
                        // list; spyModeFuctionOff must follow because it reads the result.
                        mSessionManager.setImmobilizedVehicleList(mSessionManager.getImmobilizedFailureList());
                        mSessionManager.setImmobilizedFailureList("");
                        spyModeFuctionOff();
                        EventBus.getDefault().post(new SwitchFragmentEvent(100032));
                    }
                }
            }).execute();
        }
    }


    /**
     * Resets the queue and refreshes; clears the spy flag and posts 100031 only when the stored id
     * list parses empty.
     */
    private void spyModeFuctionOff() {
        listForActivation = new ArrayList<>();
        updateVehicleListAdapter();
        if (getImmobilizedTrackerIdList().size() == 0) {
            mMobilizeAllVehicles.setImageResource(R.drawable.ic_immobilize_map_gray);
            mSessionManager.setSpyModeState(false);
            Toast.makeText(mContext, getString(R.string.toast_all_vehicles_immobilized), Toast.LENGTH_SHORT).show();
            // Notify subscribers that no vehicle is immobilized any more
            EventBus.getDefault().post(100031);
        }
    }


    /**
     * Loads trackers with flag true, filters by case-insensitive name substring, sets the icon by
     * row count and installs a new adapter.
     */
    public void updateVehicleListAdapter() {
        try {
            mImmobilizedTrackerList = new ArrayList<>();
            if (searchIndex.equals("")) {
                mImmobilizedTrackerList = RealmManager.getInstance().getKeylessIgnitionTrackerArray(true);
            } else {
                ArrayList<KeylessIgnitionStatePojo> list = RealmManager.getInstance().getKeylessIgnitionTrackerArray(true);
                for (KeylessIgnitionStatePojo p : list) {
                    if (p.getName().toLowerCase().contains(searchIndex.toLowerCase()))
                        mImmobilizedTrackerList.add(p);
                }
            }
            // An empty filtered list greys the button even when unfiltered rows exist.
            if (mImmobilizedTrackerList.size() > 0) {
                mMobilizeAllVehicles.setImageResource(R.drawable.ic_immobilize_active_map);
            } else {
                mMobilizeAllVehicles.setImageResource(R.drawable.ic_immobilize_map_gray);
            }
            // "SMS_SENT" broadcast PendingIntent with request code 0 for the adapter.
            PendingIntent piSent = PendingIntent.getBroadcast(mContext, 0, new Intent("SMS_SENT"), 0);
            KeylessIgnitionOnAdapter mVehicleListAdapter = new KeylessIgnitionOnAdapter(mContext, mImmobilizedTrackerList, piSent, this);
            mImmobilizedVehicleRecyclerView.setAdapter(mVehicleListAdapter);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Never returns null: spy mode off or a null parse both give an empty list.
     */
    private ArrayList<Integer> getImmobilizedTrackerIdList() {
        ArrayList<Integer> immmobilizedTrackerList = null;
        if (mSessionManager.getSpyModeState()) {
            Type type = new TypeToken<Collection<Integer>>() {
            }.getType();
            immmobilizedTrackerList = new Gson().fromJson(mSessionManager.getImmobilizedVehicleList(), type);
        }

        if (immmobilizedTrackerList == null) {
            immmobilizedTrackerList = new ArrayList<>();
        }

        return immmobilizedTrackerList;
    }

    /**
     * Adapter callback that refreshes the list and posts the fragment-switch event.
     */
    @Override
    public void getResult() {
        updateVehicleListAdapter();
        EventBus.getDefault().post(new SwitchFragmentEvent(100032));
    }
}
