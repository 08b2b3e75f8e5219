/*
 * Shows the user's tracked vehicles as a searchable list, with per-state counters and a
 * collapsible branch (sub-user) tree, all read from local Realm data through the session and
 * device managers. Data flows in one direction: updateAllDevices loads and sorts the devices for
 * the selected branches into devicesResponses, filterListByState narrows them to
 * visibleDevicesResponse by the chosen state, and filterList or updateVehicleListAdapter renders
 * that list, applying any search text. Pull-to-refresh, EventBus events and click handlers re-run
 * this chain and refresh the counters. The fragment registers on the bus once its view exists and
 * unregisters in onStop, where it also stops the address service.
 */
package in.talvivio.bolt.fragments;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnTextChanged;

import com.google.gson.Gson;
import com.unnamed.b.atv.model.TreeNode;
import com.unnamed.b.atv.view.AndroidTreeView;

import in.talvivio.bolt.R;
import in.talvivio.bolt.activity.BoltMainActivity;
import in.talvivio.bolt.activity.BoltTrackerInfoActivity;
import in.talvivio.bolt.adapters.VehicleListAdapter;
import in.talvivio.bolt.boltPojos.DevicesResponse;
import in.talvivio.bolt.boltPojos.SubUserPojo;
import in.talvivio.bolt.boltPojos.TrackerData;
import in.talvivio.bolt.branchView.MyHolder;
import in.talvivio.bolt.branchView.SelectableHeaderHolder;
import in.talvivio.bolt.eventBus.LastIgnitionTimeEvent;
import in.talvivio.bolt.eventBus.ShowVehicleListEvent;
import in.talvivio.bolt.eventBus.SocketToTracker;
import in.talvivio.bolt.eventBus.UpdateDeviceListEvent;
import in.talvivio.bolt.eventBus.UpdateVehicleListEvent;
import in.talvivio.bolt.eventBus.VehicleListUpdateEvent;
import in.talvivio.bolt.helper.AddressPojo;
import in.talvivio.bolt.helper.BoltCommonMethods;
import in.talvivio.bolt.helper.DeviceListAddressService;
import in.talvivio.bolt.interfaces.DeviceTaskDelegate;
import in.talvivio.bolt.interfaces.FragmentSwitchInterface;
import in.talvivio.bolt.interfaces.VehicleListAddressDelegate;
import in.talvivio.bolt.interfaces.VehicleSelectedDelegate;
import in.talvivio.bolt.managers.DeviceRealmManager;
import in.talvivio.bolt.managers.RealmManager;
import in.talvivio.bolt.managers.SessionManager;
import in.talvivio.bolt.networks.GetAddressForVehicleList;
import in.talvivio.bolt.networks.GetDevicesTask;
import in.talvivio.bolt.networks.UpdateIgnitionTimeTask;

import io.realm.Sort;

import java.util.ArrayList;

import me.aflak.bluetooth.utils.ThreadHelper;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Also acts as the adapter's VehicleSelectedDelegate, so changes to the selection inside the list
 * come back through selectionUpdated.
 */
public class VehicleListFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener, VehicleSelectedDelegate {

    //List of vehicles
    @BindView(R.id.list_vehicles)
    RecyclerView mVehicleList;

    private Context mContext;

    //List views
    @BindView(R.id.vewpager_vehicleAndUserMain)
    LinearLayout mViewpager;
    @BindView(R.id.viewpager_userMain)
    LinearLayout mUserPager;
    @BindView(R.id.layout_userSelectionLayout)
    LinearLayout mUserSelectionLayout;

    //Add vehicle
    @BindView(R.id.img_addVehicle)
    AppCompatImageView mAddVehicleImage;

    //Vehicle screen views
    @BindView(R.id.edt_searchVehicle)
    EditText searchEditText;
    @BindView(R.id.text_labelSelectedVehicles)
    TextView selectedVehiclesCount;
    @BindView(R.id.text_viewAllVehicles)
    TextView text_viewAllVehicles;
    @BindView(R.id.text_numActiveVehicle)
    TextView noOfActiveVehicles;
    @BindView(R.id.text_numInactiveVehicle)
    TextView noOfInactiveVehicles;
    @BindView(R.id.text_numOfflineVehicle)
    TextView noOfOfflineVehicles;
    @BindView(R.id.text_numDeactivatedVehicle)
    TextView text_numDeactivatedVehicle;

    //Sub users
    @BindView(R.id.text_userListMain)
    TextView mViewUserList;
    @BindView(R.id.img_vehicleListMain)
    ImageView mViewVehicleImage;

    private SessionManager mSessionManager;

    //Selected and All view
    @BindView(R.id.layout_activeVehicle)
    LinearLayout activeLayout;
    @BindView(R.id.layout_inactiveVehicle)
    LinearLayout inactiveLayout;
    @BindView(R.id.layout_offlineVehicle)
    LinearLayout offlineLayout;
    @BindView(R.id.layout_deactivatedVehicle)
    LinearLayout deactivatedLayout;
    @BindView(R.id.text_deselectAllUsers)
    TextView mDeselectAllUsers;

    @BindView(R.id.swipe_refreshVehicleList)
    SwipeRefreshLayout mSwipeRefreshLayout;
    /**
     * Rebuilt on every render rather than updated in place, so any code that calls
     * notifyDataSetChanged has to read this field again.
     */
    private VehicleListAdapter mAdapter;
    /**
     * Every device for the selected branches, sorted by the saved sort type; it is the source list
     * for the state filter and for the address service.
     */
    private ArrayList<DevicesResponse> devicesResponses;
    /**
     * Either this is the same object as devicesResponses (state 1, all vehicles) or it is a subset
     * for one state; search filtering copies from it but never changes it.
     */
    private ArrayList<DevicesResponse> visibleDevicesResponse;
    /**
     * Holds the most recently posted panel switch so that onStop can remove it if it has not run
     * yet.
     */
    private Runnable runPager;
    private final Handler handler = new Handler();
    private FragmentSwitchInterface switchInterface;


    /**
     * Captures the context and the session before any view work, because onCreateView already
     * reads the session; a host that does not implement FragmentSwitchInterface is rejected here,
     * before anything else runs.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.mContext = context;
        //It's important to check that the context implements the listener, else throw an exception
        if (context instanceof FragmentSwitchInterface) {
            this.switchInterface = (FragmentSwitchInterface) context;
        } else throw new RuntimeException(context.toString() + " must implement FragmentAListener");

        mSessionManager = SessionManager.getInstance(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Binding must come before any use of the @BindView fields, including the selected-count
        // label updated just below.
        View view = inflater.inflate(R.layout.new_fragment_vehicle_user_main, container, false);
        ButterKnife.bind(this, view);
        mSwipeRefreshLayout.setRefreshing(false);
        mSwipeRefreshLayout.setOnRefreshListener(this);

        // This is safe at this point because onAttach has already set mSessionManager.
        updateSelecetedVehiclesCount();

        return view;

    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A fixed size and a 20-item view cache keep scrolling cheap, since the adapter is
        // replaced whenever the data changes.
        mVehicleList.setLayoutManager(new LinearLayoutManager(mContext));
        mVehicleList.setHasFixedSize(true);
        mVehicleList.setItemViewCacheSize(20);
        mVehicleList.setDrawingCacheEnabled(true);
        mVehicleList.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
        // onStart checks isRegistered before registering again, because EventBus throws if the
        // same subscriber is registered twice.
        EventBus.getDefault().register(this);
        // Starts empty so that filterList and the event handlers never see a null list before the
        // first state filter runs.
        visibleDevicesResponse = new ArrayList<>();

        mViewVehicleImage.bringToFront();


        // The order matters here: devices are loaded first, then narrowed by state, then shown,
        // and only then is the address service fed, since it walks devicesResponses.
        devicesResponses = updateAllDevices();
        filterListByState();
        updateVehicleListAdapter(visibleDevicesResponse);
        startAddressService();
        mViewUserList.setText(mSessionManager.getName());
        // When there are no ids against super users, the branch toggle is hidden and the user
        // label is disabled, so the branch tree is never built.
        if (mSessionManager.getIdsAgainstSuperUsers().size() <= 0) {
            mViewVehicleImage.setVisibility(View.GONE);
            mViewUserList.setEnabled(false);
        } else {
            mViewUserList.setEnabled(true);
            mViewVehicleImage.setVisibility(View.VISIBLE);
            updateBranchUI();
        }

        setCurrentFragment("add_Vehicle_Main");

        // For one particular app name build, the deactivated counter is hidden from the layout
        // completely.
        if (getResources().getString(R.string.app_name).equals("TrackNow Live") ){
            deactivatedLayout.setVisibility(View.GONE);
        }
    }

    /*
     * Call this method after updating users in their respective
     * lists so that we can update branch nodes accordingly.
     * */
    private void updateBranchUI(){
        // Clears the previous tree view before a new one is added, so that calling this method
        // repeatedly does not stack trees.
        mUserPager.removeAllViewsInLayout();
        TreeNode root = TreeNode.root();

        // Only the first sub-user returned for id "0" becomes the single top node; it is shown as
        // checked when its user name is in the saved selected-branch list.
        ArrayList<SubUserPojo> subusersList = mSessionManager.getSubUserListFromId("0");
        if(!subusersList.isEmpty()) {
            ArrayList<String> selectedBranchList = mSessionManager.getSelectedBranchList();
            TreeNode parentBranch = new TreeNode(
                    new MyHolder.IconTreeItem(
                            R.drawable.ic_back, subusersList.get(0).getUserName(),
                            subusersList.get(0).getSubUserId(),
                            selectedBranchList.contains(subusersList.get(0).getUserName()))
            ).setViewHolder(new SelectableHeaderHolder(getContext()));

            if(root.getChildren().size() > 0) {
                // Deletes from the end backwards, so removing one child does not shift the indexes
                // that are still to be visited.
                for(int i = root.getChildren().size() - 1; i >= 0; i--){
                    root.deleteChild(root.getChildren().get(i));
                }
            }
            root.addChild(parentBranch);
            AndroidTreeView tView = new AndroidTreeView(getContext(), root);
            tView.setDefaultContainerStyle(R.style.TreeNodeStyleCustom);

            mUserPager.addView(tView.getView());
        }
    }

    /**
     * The arrow's rotation works as the view-state flag: -90 is set when the vehicle panel is
     * shown, so a click at -90 switches to the user list, and any other angle switches back to
     * vehicles.
     */
    @OnClick(R.id.img_vehicleListMain)
    void onClickVehicleList() {

        if (mViewVehicleImage.getRotation() == -90f) {
            updateUiForUserList();
            setCurrentFragment("user_List");
        } else {
            updateUiForVehicleList();
            setCurrentFragment("add_Vehicle_Main");
        }

    }

    @OnClick(R.id.text_userListMain)
    void onClickUserList() {
        updateUiForUserList();
        setCurrentFragment("user_List");

    }

    /**
     * After the user confirms, this clears every selected branch and then rebuilds everything in
     * dependency order: counters, indicators, the label, the tree, the panel, then the device
     * list, filtered by state and by the current search text.
     */
    @OnClick(R.id.text_deselectAllUsers)
    void onClickDeselectAllUsers(){
        new AlertDialog.Builder(mContext)
                .setCancelable(true)
                .setTitle("Deselect all branches")
                .setMessage(getString(R.string.alert_are_you_sure))
                .setPositiveButton(getString(R.string.alert_btn_yes), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // The map is told to redraw from scratch, because the set of devices
                        // changes when the branches are cleared.
                        BoltMainActivity.shouldClearMap = true;
                        mSessionManager.saveSelectedBranchList(new Gson().toJson(new ArrayList<String>()));
                        getNoOfVehicles();
                        handleIndicatorViews();
                        mViewUserList.setText(mSessionManager.getName());
                        updateBranchUI();

                        onClickVehicleList();
                        devicesResponses = updateAllDevices();
                        filterListByState();
                        if (searchEditText.getText().toString().trim().isEmpty())
                            updateVehicleListAdapter(visibleDevicesResponse);
                        else filterList(searchEditText.getText().toString().trim());
                    }
                })
                .setNegativeButton(getString(R.string.alert_btn_no), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .create().show();
    }

    @OnTextChanged(value = R.id.edt_searchVehicle, callback = OnTextChanged.Callback.TEXT_CHANGED)
    public void onTextChanged(CharSequence s) {
        filterList(s.toString());
    }

    /**
     * Does a case-insensitive substring match on the device name within visibleDevicesResponse;
     * for example "ab" matches "Cab 1", and an empty string matches every item.
     */
    private void filterList(String st) {
        // Existing rows are dropped before the new adapter is set.
        mVehicleList.removeAllViewsInLayout();
        ArrayList<DevicesResponse> filteredItems = new ArrayList<>();
        for (DevicesResponse devicesResponse : visibleDevicesResponse) {
            if (devicesResponse.getName().toLowerCase().contains(st.toLowerCase())) {
                filteredItems.add(devicesResponse);
            }
        }
        updateVehicleListAdapter(filteredItems);
    }

    /**
     * A state counter click resets multi-selection and the selected device ids, then stores the
     * state: 2 is active, 3 inactive, 4 offline and 5 deactivated. After that the list is filtered
     * again, while keeping any search text.
     */
    @OnClick({R.id.layout_activeVehicle,
            R.id.layout_inactiveVehicle,
            R.id.layout_offlineVehicle,
            R.id.layout_deactivatedVehicle})
    public void handleIndicatorClicks(View view) {
        BoltMainActivity.shouldClearMap = true;
        mSessionManager.saveSelectedDeviceIdList(new Gson().toJson(new ArrayList<String>()));
        mSessionManager.setIsMultipleSelectionAllowed(false);

        if (view.getId() == R.id.layout_activeVehicle) {
            mSessionManager.setVehicleStateSelected(2);
        } else if (view.getId() == R.id.layout_inactiveVehicle) {
            mSessionManager.setVehicleStateSelected(3);
        } else if (view.getId() == R.id.layout_offlineVehicle) {
            mSessionManager.setVehicleStateSelected(4);
        } else if (view.getId() == R.id.layout_deactivatedVehicle) {
            mSessionManager.setVehicleStateSelected(5);
        }

        filterListByState();
        if (searchEditText.getText().toString().trim().isEmpty())
            updateVehicleListAdapter(visibleDevicesResponse);
        else filterList(searchEditText.getText().toString().trim());
        handleIndicatorViews();
    }

    @OnClick(R.id.text_viewAllVehicles)
    void onClickViewAll() {
        // The map is cleared only when the view actually changes, meaning some devices were
        // selected or a state other than "all" (1) was active; clicking "view all" while it is
        // already showing keeps the map as it is.
        if (mSessionManager.getSelectedDeviceIdList().size() == 0) {
            if (mSessionManager.getVehicleStateSelected() != 1)
                BoltMainActivity.shouldClearMap = true;
        } else {
            BoltMainActivity.shouldClearMap = true;
        }

        mSessionManager.saveSelectedDeviceIdList(new Gson().toJson(new ArrayList<String>()));
        mSessionManager.setIsMultipleSelectionAllowed(false);
        mSessionManager.setVehicleStateSelected(1);

        //From devices, update visible devices
        filterListByState();

        //From visible devices, update vehicle adapter
        if (searchEditText.getText().toString().trim().isEmpty())
            updateVehicleListAdapter(visibleDevicesResponse);
        else filterList(searchEditText.getText().toString().trim());

        // Input size or filter changed, update indicator view
        handleIndicatorViews();

    }

    /**
     * State 1 reuses the full list by reference; any other state asks DeviceRealmManager for the
     * matching subset, and the third argument is false only for three particular app name builds.
     */
    private void filterListByState() {
        if (mSessionManager.getVehicleStateSelected() == 1)
            visibleDevicesResponse = devicesResponses;
        else if(getResources().getString(R.string.app_name).equals("TrackNow Live") ||
                getResources().getString(R.string.app_name).equals("findMe Plus") ||
                getResources().getString(R.string.app_name).equals("MAXXLINK"))
            visibleDevicesResponse = DeviceRealmManager.getInstance().
                    getAllDevicesByState(devicesResponses, mSessionManager.getVehicleStateSelected(),false);
        else
            visibleDevicesResponse = DeviceRealmManager.getInstance().
                    getAllDevicesByState(devicesResponses, mSessionManager.getVehicleStateSelected(),true);
    }


    @OnClick(R.id.img_addVehicle)
    void onClickAddVehicle() {
        Intent deviceIntent = new Intent(mContext, BoltTrackerInfoActivity.class);
        startActivity(deviceIntent);
    }

    /**
     * This event has no effect when the fragment is hidden or the account has 100 or more devices.
     * It redraws the counters and the current visible list without reloading devicesResponses.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(UpdateVehicleListEvent event) {
        // UI updates must run on MainThread
        if (isVisible() && mSessionManager.getDeviceCount() < 100)
            if (event.getEvent() == 100020) {

                Log.d("devices:-","UpdateVehicleListEvent");
                getNoOfVehicles();
                handleIndicatorViews();
                if (!searchEditText.getText().toString().trim().equals("")) {
                    filterList(searchEditText.getText().toString().trim());
                }else {
                    updateVehicleListAdapter(visibleDevicesResponse);
                }

            }
    }

    /**
     * Unlike the lighter list event, this one reloads the devices for the branch selection from
     * storage. An empty user name in the event falls back to the session name for the label.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDeviceListEvent(UpdateDeviceListEvent event) {
        // UI updates must run on MainThread
        if (isVisible()) {
            getNoOfVehicles();
            handleIndicatorViews();
            if(event.getUserName().isEmpty())
                mViewUserList.setText(mSessionManager.getName());
            else mViewUserList.setText(event.getUserName());
            BoltMainActivity.shouldClearMap = true;
            devicesResponses = updateAllDevices();
            filterListByState();
            if (!searchEditText.getText().toString().trim().equals("")) {
                filterList(searchEditText.getText().toString().trim());
            }else {
                updateVehicleListAdapter(visibleDevicesResponse);
            }

            showHideDeselectAllButton();
        }
    }

    /**
     * Only the matching event code returns the fragment to the vehicle panel.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void showVehicleList(ShowVehicleListEvent event) {
        // UI updates must run on MainThread
        if (event.getEvent() == 100022) {
            setCurrentFragment("add_Vehicle_Main");

        }
    }

    @Override
    public void onStart() {
        super.onStart();
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);

        // Resetting the search box goes through the bound text-changed handler, so the list is
        // rebuilt from visibleDevicesResponse with an empty filter.
        searchEditText.setText("");
        updateVehicleList();
        new BoltCommonMethods(mContext).hideKeyboard();
        getLastIgnitionTime();
    }

    /**
     * Ignition times are fetched only for accounts with fewer than 100 devices, on the thread
     * pool; onLastIgnitionEvent redraws the list when the matching event arrives.
     */
    private void getLastIgnitionTime() {
        if (mSessionManager.getDeviceCount() < 100) {

            new UpdateIgnitionTimeTask(mContext, mSessionManager.getUserId())
                    .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        }
    }

    /**
     * Everything started while the fragment was visible is undone here: the address service is
     * stopped, the bus subscription is removed, and a panel switch that has not run is cancelled.
     */
    @Override
    public void onStop() {
        super.onStop();
        Intent serviceIntent = new Intent(mContext, DeviceListAddressService.class);
        mContext.stopService(serviceIntent);

        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }

        handler.removeCallbacks(runPager);
    }

    /**
     * The label shows the account name unless there are ids against super users and at least one
     * branch is selected, in which case it shows the names of the selected branches.
     */
    private void updateVehicleList() {
        Log.d("devices:-","updateList");
        getNoOfVehicles();
        handleIndicatorViews();

        if(mSessionManager.getIdsAgainstSuperUsers().size() <=0){
            mViewUserList.setText(mSessionManager.getName());
        } else if(mSessionManager.getSelectedBranchList().size() == 0){
            mViewUserList.setText(mSessionManager.getName());
        } else {
            mViewUserList.setText(mSessionManager.getSelectedBranchesUserNameString());
        }
    }

    /**
     * The -90 angle set here is the value onClickVehicleList tests to know that the vehicle panel
     * is the current one.
     */
    private void updateUiForVehicleList() {

        mViewVehicleImage.animate().rotation(-90f).setDuration(150);
    }

    private void updateUiForUserList() {


        mViewVehicleImage.animate().rotation(0f).setDuration(150);

    }

    /*
     * Update adapter
     *
     * @param list list of devices
     * */
    private void updateVehicleListAdapter(ArrayList<DevicesResponse> list) {
        // The fragment is passed in as the selection delegate, so that selection changes made in a
        // row update the "selected" label.
        mAdapter = new VehicleListAdapter(mContext, list,this);
        mVehicleList.setAdapter(mAdapter);
    }

    /**
     * Highlight the indicator of the selected vehicle state
     */
    private void handleIndicatorViews() {

        // The chosen state's counter is drawn at full opacity and the others are dimmed to 0.4;
        // state 1, or any other value, leaves all four fully opaque.
        if (mSessionManager.getVehicleStateSelected() == 2) {
            activeLayout.setAlpha(1f);
            offlineLayout.setAlpha(0.4f);
            inactiveLayout.setAlpha(0.4f);
            deactivatedLayout.setAlpha(0.4f);
        } else if (mSessionManager.getVehicleStateSelected() == 3) {
            activeLayout.setAlpha(0.4f);
            offlineLayout.setAlpha(0.4f);
            inactiveLayout.setAlpha(1f);
            deactivatedLayout.setAlpha(0.4f);
        } else if (mSessionManager.getVehicleStateSelected() == 4) {
            activeLayout.setAlpha(0.4f);
            offlineLayout.setAlpha(1f);
            inactiveLayout.setAlpha(0.4f);
            deactivatedLayout.setAlpha(0.4f);
        } else if (mSessionManager.getVehicleStateSelected() == 5) {
            activeLayout.setAlpha(0.4f);
            offlineLayout.setAlpha(0.4f);
            inactiveLayout.setAlpha(0.4f);
            deactivatedLayout.setAlpha(1f);
        } else {
            activeLayout.setAlpha(1f);
            offlineLayout.setAlpha(1f);
            inactiveLayout.setAlpha(1f);
            deactivatedLayout.setAlpha(1f);
        }
    }

    /*
     * Show the number of vehicles in each state
     *
     * */
    private void getNoOfVehicles() {
        // The counts come back as a positional list: index 0 is deactivated, 1 active, 2 inactive
        // and 3 offline, and index 4 is also read.
        ArrayList<Integer> list = null;

        ArrayList<String> selectedBranchList = mSessionManager.getSelectedBranchList();
        ArrayList<String> deviceIdListAgainstUsernameList = mSessionManager.getDeviceIdListAgainstUsernameList();
        // The same app name check as filterListByState decides the boolean flag, so the counts and
        // the filtered list are computed the same way.
        if(getResources().getString(R.string.app_name).equals("TrackNow Live") ||
                getResources().getString(R.string.app_name).equals("findMe Plus") ||
                getResources().getString(R.string.app_name).equals("MAXXLINK")) {
            list = RealmManager.getInstance().getDashboardData(selectedBranchList,
                            deviceIdListAgainstUsernameList,false);
        }else
            list = RealmManager.getInstance().getDashboardData(selectedBranchList,
            deviceIdListAgainstUsernameList,true);

        int noOfActive = list.get(1);
        int noOfInactive = list.get(2);
        int noOfOffline = list.get(3);
        int noOfAoogwayOverSpeed = list.get(4);
        int deactivated = list.get(0);

        noOfActiveVehicles.setText(String.valueOf(noOfActive));
        noOfInactiveVehicles.setText(String.valueOf(noOfInactive));
        noOfOfflineVehicles.setText(String.valueOf(noOfOffline));
        text_numDeactivatedVehicle.setText(""+deactivated);
        // The "view all" total is the sum of the four counts; for example 3 active, 2 inactive, 1
        // offline and 4 deactivated give "(10)".
        text_viewAllVehicles.setText(getResources().getString(R.string.text_view_all_vehicles)+
                " ("+ String.valueOf(noOfActive+noOfInactive+noOfOffline+deactivated)+")");
    }

    /**
     * The panel switch is posted to the handler instead of run directly, so it runs after the
     * current work finishes; it is stored in runPager so onStop can cancel it.
     */
    private void setCurrentFragment(String tag) {

        runPager = () -> {
            if (tag.equals("add_Vehicle_Main")) {
                mViewpager.setVisibility(View.VISIBLE);
                mUserSelectionLayout.setVisibility(View.GONE);
                updateUiForVehicleList();
            } else {
                mViewpager.setVisibility(View.GONE);
                mUserSelectionLayout.setVisibility(View.VISIBLE);
                showHideDeselectAllButton();
                updateUiForUserList();
            }

        };
        handler.post(runPager);
    }

    /**
     * Reports refresh failures: if the matching event says the list was not updated, the pull
     * spinner is stopped and a toast is chosen by response code, with 204 giving the no-devices
     * message, 600 its own message, and any other code the generic retry message.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(VehicleListUpdateEvent event) {
        if (isVisible()) {
            if (event.getEvent() == 100025) {
                if (!event.isListUpdated()) {
                    if (mSwipeRefreshLayout.isRefreshing()) {
                        mSwipeRefreshLayout.setRefreshing(false);
                    }
                    if (event.getResponseCode() == 204) {
                        Toast.makeText(mContext, "No devices data found, Please add some device & try again.", Toast.LENGTH_SHORT).show();
                    } else if (event.getResponseCode() == 600) {
                        Toast.makeText(mContext, getString(R.string.toast_vehicle_list_update_failure_bcoz_slow_net), Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(mContext, getString(R.string.toast_request_failed_try_again), Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }
    }

    /**
     * Handles live tracker updates. Update type 2 refreshes the counters, and for an account with
     * fewer than 100 devices it also fetches an address for the first changed device. Update type
     * 1 redraws the rows and restarts the address service.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(SocketToTracker tracker) {
        if (!isDetached()) {
            if (tracker.getUpdateType() == 2) {
                if (mSessionManager.getDeviceCount() < 100) {
                    getNoOfVehicles();
                    handleIndicatorViews();
                    // Every device whose id equals the first changed id gets an address lookup, as
                    // long as the event is a position update; the lookups run one at a time on the
                    // serial executor.
                    for (int i = 0; i < devicesResponses.size(); i++) {
                        if (devicesResponses.get(i).getId() == tracker.getChangedIds().get(0)) {
                            if (tracker.isPositionUpdate()) {
                                new GetAddressForVehicleList(mContext, (RealmManager.getInstance().getTrackerByDeviceId(devicesResponses.get(i).getId())), i, new VehicleListAddressDelegate() {
                                    @Override
                                    public void getResult(int position) {
                                        // The callback can arrive after the user has navigated
                                        // away, so the adapter is refreshed only while the
                                        // fragment is still attached and visible.
                                        if (mAdapter != null && !isDetached() && isVisible()) {
                                            mAdapter.notifyDataSetChanged();
                                        }
                                    }
                                }).executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
                            }
                        }
                    }
                } else {
                    // Large accounts are throttled to one refresh per minute, using whole seconds
                    // from integer division: a gap of 90000 ms gives 90 and refreshes, while 60999
                    // ms gives 60 and is skipped.
                    long diff = System.currentTimeMillis() - mSessionManager.getLastMapUpdateTimeInMillis();
                    long second = diff / 1000;
                    if (second > 60) {
                        // The timestamp is saved before the redraw, so the next minute is counted
                        // from this refresh.
                        mSessionManager.saveLastMapUpdateTimeInMillis(System.currentTimeMillis());
                        getNoOfVehicles();
                        handleIndicatorViews();
                        if (mAdapter != null && !isDetached() && isVisible())
                            mAdapter.notifyDataSetChanged();
                    }
                }

            }else if(tracker.getUpdateType() == 1 && !isDetached() && isVisible()){
                mAdapter.notifyDataSetChanged();
                startAddressService();
            }
        }
    }

    /**
     * No thread mode is given, so EventBus delivers this event on whatever thread posted it.
     */
    @Subscribe
    public void onLastIgnitionEvent(LastIgnitionTimeEvent event) {
        if (isVisible()) {
            if (event.getEvent() == 100040) {
                if (!searchEditText.getText().toString().trim().equals("")) {
                    filterList(searchEditText.getText().toString().trim());
                }else {
                    updateVehicleListAdapter(visibleDevicesResponse);
                }
            }
        }
    }

    @Override
    public void onRefresh() {
        // With no connection, the spinner is stopped at once and a toast is shown; no request is
        // made.
        if (!mSessionManager.isInternetAvailable()) {
            if (mSwipeRefreshLayout.isRefreshing())
                mSwipeRefreshLayout.setRefreshing(false);
            Toast.makeText(mContext, getString(R.string.toast_no_internet_connection), Toast.LENGTH_SHORT).show();
        } else {
            // A device fetch that is already running is not duplicated; the spinner is simply
            // stopped.
            if (!mSessionManager.isDeviceTaskRunning()) {
                new GetDevicesTask(mContext, new DeviceTaskDelegate() {
                    @Override
                    public void shouldShowLoader(boolean showLoader) {
                        // The fetch can finish after the fragment has left its activity; in that
                        // case there is no activity to post to, so the result is dropped.
                        if (getActivity() == null)
                            return;

                        // The reload runs through ThreadHelper with the host activity, because it
                        // ends in view updates; the showLoader argument is ignored.
                        ThreadHelper.run(true, getActivity(), new Runnable() {
                            @Override
                            public void run() {
                                // The device list and counters are refreshed even when the
                                // fragment is hidden, so that they are current when it is shown
                                // again; the list, the spinner and the address service are touched
                                // only while it is visible.
                                devicesResponses = updateAllDevices();
                                getNoOfVehicles();
                                if (!isDetached() && isVisible()) {


                                    filterListByState();

                                    if (!searchEditText.getText().toString().trim().equals("")) {
                                        filterList(searchEditText.getText().toString().trim());
                                    }

                                    else {
                                        updateVehicleListAdapter(visibleDevicesResponse);
                                    }

                                    // The "updated" toast is shown only when the spinner is
                                    // active, that is, for a refresh the user pulled.
                                    if (mSwipeRefreshLayout.isRefreshing()) {
                                        mSwipeRefreshLayout.setRefreshing(false);
                                        Toast.makeText(mContext, getString(R.string.toast_vehicle_list_updated), Toast.LENGTH_SHORT).show();
                                    }
                                    startAddressService();
                                }
                            }
                        });
                    }
                }, false, true)
                        .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

            } else {
                if (mSwipeRefreshLayout.isRefreshing()) {
                    mSwipeRefreshLayout.setRefreshing(false);
                }

            }
        }
    }

    /**
     * Called by the adapter whenever the device selection inside the list changes.
     */
    @Override
    public void selectionUpdated() {
        updateSelecetedVehiclesCount();
    }

    private void updateSelecetedVehiclesCount(){
        // The count label is shown only in multi-selection mode with at least one device selected;
        // for example three selected ids show "3 selected".
        if(mSessionManager.isMultipleSelectionAllowed() &&
                mSessionManager.getSelectedDeviceIdList().size() > 0){
            selectedVehiclesCount.setVisibility(View.VISIBLE);
            selectedVehiclesCount.setText(mSessionManager.getSelectedDeviceIdList().size() +" selected");
        }else {
            selectedVehiclesCount.setVisibility(View.GONE);
        }
    }

    private void showHideDeselectAllButton(){
        // The deselect-all action is offered only when at least one branch is saved as selected.
        if( mSessionManager.getSelectedBranchList().size() > 0){
            mDeselectAllUsers.setVisibility(View.VISIBLE);
        }else{
            mDeselectAllUsers.setVisibility(View.GONE);
        }
    }

    @OnClick(2131363035)
    public void switchFragment() {
        switchInterface.switchFragment();
    }

    /**
     * Sort type 1 sorts by name A to Z, 2 puts the most recently updated first, and any other
     * value puts the highest positionId first; every case limits the result to the selected
     * branches.
     */
    private ArrayList<DevicesResponse> updateAllDevices(){
        int sortType = mSessionManager.getVehicleListSortType();
        switch (sortType){
            case 1:{
               return DeviceRealmManager.getInstance().getAllDevices("name", Sort.ASCENDING, mSessionManager.getSelectedBranchList(),
                        mSessionManager.getDeviceIdListAgainstUsernameList());
            }

            case 2:{
                return DeviceRealmManager.getInstance().getAllDevices("lastUpdate", Sort.DESCENDING, mSessionManager.getSelectedBranchList(),
                        mSessionManager.getDeviceIdListAgainstUsernameList());
            }

            default:{
               return DeviceRealmManager.getInstance().getAllDevices("positionId", Sort.DESCENDING, mSessionManager.getSelectedBranchList(),
                        mSessionManager.getDeviceIdListAgainstUsernameList());
            }
        }
    }

    /**
     * Sends the service one entry for each device that has tracker data, with its id and current
     * latitude and longitude; devices with no tracker data are skipped, and the service is not
     * started when no entry remains.
     */
    private void startAddressService(){
        ArrayList<AddressPojo> addressList = new ArrayList<>();
        for(DevicesResponse deviceResponse : devicesResponses){
            TrackerData tracker = RealmManager.getInstance().getTrackerByDeviceId(deviceResponse.getId());
            if (tracker!=null){
                AddressPojo addressPojo = new AddressPojo();
                addressPojo.setId(String.valueOf(deviceResponse.getId()));
                addressPojo.setStartLat(tracker.getLatitude());
                addressPojo.setStartLon(tracker.getLongitude());
                addressList.add(addressPojo);
            }
        }

        if(addressList.size() > 0) {
            Intent serviceIntent = new Intent(mContext, DeviceListAddressService.class);
            // The service reads the list back under the "address" key, so the key here and in the
            // service must stay the same.
            serviceIntent.putParcelableArrayListExtra("address", addressList);
            mContext.startService(serviceIntent);
        }
    }
}
