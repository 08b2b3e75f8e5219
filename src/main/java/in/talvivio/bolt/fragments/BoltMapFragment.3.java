package in.talvivio.bolt.fragments;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SnapHelper;

import butterknife.BindView;
import butterknife.OnClick;
import com.google.android.libraries.maps.GoogleMap;
import com.google.android.libraries.maps.OnMapReadyCallback;
import com.google.android.libraries.maps.SupportMapFragment;
import com.google.android.libraries.maps.model.LatLng;
import com.google.android.libraries.maps.model.Polyline;
import com.prolificinteractive.materialcalendarview.OnDateSelectedListener;
import com.prolificinteractive.materialcalendarview.OnRangeSelectedListener;
import in.talvivio.bolt.GetMarkerIcon;
import in.talvivio.bolt.R;
import in.talvivio.bolt.adapters.CallDriverAdapter;
import in.talvivio.bolt.boltPojos.MobileNumberPojo;
import in.talvivio.bolt.eventBus.InternetStatus;
import in.talvivio.bolt.interfaces.WatchItemClickedDelegate;
import in.talvivio.bolt.managers.SessionManager;
import in.talvivio.bolt.networks.SocketConnection;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class BoltMapFragment extends Fragment implements OnMapReadyCallback, GoogleMap.OnMyLocationButtonClickListener,
        GoogleMap.OnMarkerClickListener, GoogleMap.OnMapClickListener, OnRangeSelectedListener, OnDateSelectedListener,
        WatchItemClickedDelegate {

    @BindView(R.id.progressBarMain)
    ProgressBar progressBar;
    @BindView(R.id.img_satelliteMap)
    AppCompatImageView satelliteMapImage;
    @BindView(R.id.list_sheetMain)
    RecyclerView mSheetRecyclerMain;

    private LinearLayoutManager sheetRecyclerViewManager;
    private Context mContext;
    private ArrayList<LatLng> latLngArray;
    private SessionManager mSessionManager;
    private static ProgressDialog pd;

    private GetMarkerIcon getMarkerIcon;
    private HashMap<Integer, Polyline> trailingPolylineHashMap;
    private HashMap<Integer, ArrayList<LatLng>> trailingLatlngHashMap;


    Date c = Calendar.getInstance().getTime();
    SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
    String formattedDate = df.format(c);
    private int sheetFragPosition = 0;


    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        //initializing
        progressBar.getIndeterminateDrawable().setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.SRC_IN);
        pd = new ProgressDialog(mContext);
        latLngArray = new ArrayList<>();
        getMarkerIcon = new GetMarkerIcon(mContext);

        // Field initializers ran when the fragment was constructed, so the date is taken again
        // here; SimpleDateFormat uses the default locale and time zone.
        c = Calendar.getInstance().getTime();
        formattedDate = df.format(c);

        // The map sits inside this fragment's layout, so it is looked up through the child
        // fragment manager; without it, map setup is skipped.
        SupportMapFragment mapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.map1);
        if (mapFragment != null) {
            mapFragment.getMapAsync(this);
        }
    }

    @OnClick(R.id.btn_fetchingDetails)
    public void onClickFetchingDetails() {
        setLoaderVisibility(false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The satellite toggle is shown only when app_name matches "Road Vision" exactly, case
        // included.
        if (getString(R.string.app_name).equals("Road Vision")) {
            satelliteMapImage.setVisibility(View.VISIBLE);
        } else {
            satelliteMapImage.setVisibility(View.GONE);
        }

        //sheetrecyclerView
        sheetRecyclerViewManager = new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false);
        mSheetRecyclerMain.setLayoutManager(sheetRecyclerViewManager);

        // The pager snap makes each horizontal swipe settle on a single sheet item.
        SnapHelper snapHelper = new PagerSnapHelper();
        snapHelper.attachToRecyclerView(mSheetRecyclerMain);
        // Fixed size lets RecyclerView skip a relayout of itself when adapter items change; this
        // holds only while such changes never alter the list's own dimensions.
        mSheetRecyclerMain.setHasFixedSize(true);

        mSheetRecyclerMain.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // While a swipe is in progress no item may be fully visible, and this then returns
                // RecyclerView.NO_POSITION (-1), so sheetFragPosition can hold -1 when the
                // next/previous icons are updated.
                sheetFragPosition = sheetRecyclerViewManager.findFirstCompletelyVisibleItemPosition();
                handleNextPrevIconUI();
            }
        });
    }


    private void showDriverDialog(List<MobileNumberPojo> driverNumberList) {
        Dialog dialog = new Dialog(mContext);
        // requestWindowFeature must come before setContentView, otherwise Android throws an
        // AndroidRuntimeException.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.call_driver_dialog);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);

        RecyclerView recyclerView = (RecyclerView) dialog.findViewById(R.id.list_searchDialog);
        EditText edt_searchIndex = (EditText) dialog.findViewById(R.id.edt_searchIndexSearchDialog);
        Button submitButton = (Button) dialog.findViewById(R.id.btn_submitMultipleSelectVehicle);
        LinearLayout checkBoxLayout = (LinearLayout) dialog.findViewById(R.id.layoutCheckBox);

        // Submit only closes the dialog and reads nothing from it.
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        recyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        CallDriverAdapter CallDriverAdapter = new CallDriverAdapter(mContext, driverNumberList);
        recyclerView.setAdapter(CallDriverAdapter);
        dialog.show();
    }


    private void handlingTrail() {
        //handling trail
        if (mSessionManager.getSelectedDeviceIdList().size() == 1) {
            // The old polyline has to be taken off the map before both maps are replaced, because
            // afterwards no reference to it remains and it would stay drawn.
            if (trailingPolylineHashMap != null) {
                if (trailingPolylineHashMap.containsKey(mSessionManager.getSelectedDeviceIdList().get(0))) {
                    Polyline polyline = trailingPolylineHashMap.get(mSessionManager.getSelectedDeviceIdList().get(0));
                    if (polyline != null) {
                        polyline.remove();
                    }
                }
            }


            // Both maps are recreated, so trails of any earlier device are dropped and the
            // selected id starts with an empty point list.
            trailingLatlngHashMap = new HashMap<>();
            trailingPolylineHashMap = new HashMap<>();
            ArrayList<LatLng> trailingLatlngList = new ArrayList<>();
            trailingLatlngHashMap.put(mSessionManager.getSelectedDeviceIdList().get(0), trailingLatlngList);
        } else {
            clearTrailingPolyLineMultiple();
        }
    }

    @OnClick(R.id.btn_connectSocketAgain)
    public void connectSocketAgain(View view) {
        // Reconnection is attempted even when offline; the event only informs subscribers.
        if (!mSessionManager.isInternetAvailable()) {
            EventBus.getDefault().post(new InternetStatus(false, "Internet Not Available!"));
        }
        SocketConnection.getInstance().connectSocket(mContext);
        setSocketTextVisibility(false);
    }

}
