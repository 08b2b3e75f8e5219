/*
 * Builds the tools tab as a list of tool labels and turns a tapped label into an action. onAttach
 * stores the context and session manager, and onCreateView fills mToolsList from getToolsList and
 * hands it to the layout manager and adapter hooks. itemSelected maps a tapped position back to
 * its label for openTool, which compares it against the same string resources. A subclass can
 * change the list, layout or adapter by overriding these protected hooks. Live streaming toggles a
 * foreground screen-capture service after the system consent screen, and logout wipes the session
 * and stored data before opening login.
 */
package in.talvivio.bolt.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.media.projection.MediaProjectionManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.ResultReceiver;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import in.talvivio.bolt.R;
import in.talvivio.bolt.activity.BoltAppSettingsActivity;
import in.talvivio.bolt.activity.BoltDashboardActivity;
import in.talvivio.bolt.activity.BoltGeofenceActivity;
import in.talvivio.bolt.activity.BoltHelpActivity;
import in.talvivio.bolt.activity.BoltImmobilizeActivity;
import in.talvivio.bolt.activity.BoltLoadUnloadActivity;
import in.talvivio.bolt.activity.BoltLoginActivity;
import in.talvivio.bolt.activity.BoltPoiListActivity;
import in.talvivio.bolt.activity.BoltReportsActivity;
import in.talvivio.bolt.activity.BoltSubscriptionsActivity;
import in.talvivio.bolt.activity.KeylessIgnition;
import in.talvivio.bolt.activity.ShareVehicleActivity;
import in.talvivio.bolt.activity.VehicleDocumentsActivity;
import in.talvivio.bolt.adapters.BoltToolsAdapter;
import in.talvivio.bolt.helper.BoltCommonMethods;
import in.talvivio.bolt.helper.ScreenRecordingService;
import in.talvivio.bolt.interfaces.RecyclerItemSelectDelegate;
import in.talvivio.bolt.managers.RealmManager;
import in.talvivio.bolt.managers.SessionManager;

import java.util.ArrayList;

/**
 * The tools tab: a grid of the tools whose screens exist. A tool is named by its label, which is
 * also what BoltToolsAdapter picks the icon by. Screens that come back to the main screen by
 * starting it again (reports, dashboard, keyless ignition, sharing, help, settings) close the
 * main screen behind them; the others return to it by finishing.
 */
public class BoltToolsFragment extends Fragment implements RecyclerItemSelectDelegate {

    /**
     * Marks the consent screen's answer in onActivityResult; a result with any other request code
     * is passed over there.
     */
    private static final int REQUEST_SCREEN_CAPTURE = 1001;

    /**
     * Whether this process started ScreenRecordingService; the live streaming tool then stops it.
     */
    private static boolean isRecording = false;

    /**
     * Set in onAttach, which runs before onCreateView, so every later use finds it filled.
     */
    protected Context mContext;
    protected SessionManager mSessionManager;
    /**
     * Filled in onCreateView; its indexes are the positions the adapter reports to itemSelected.
     */
    protected ArrayList<String> mToolsList;

    public BoltToolsFragment() {
        // Required empty public constructor
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // openTool, the dialogs and the service calls all run on this context, not on getActivity.
        mContext = context;
        mSessionManager = SessionManager.getInstance(mContext);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_tools, container, false);
        RecyclerView toolsRecycler = rootView.findViewById(R.id.list_tools);
        // The list must exist before getToolsAdapter runs, because that hook passes this same list
        // to the adapter, so adapter positions and itemSelected indexes refer to the same entries.
        mToolsList = getToolsList();
        toolsRecycler.setLayoutManager(getToolsLayoutManager());
        toolsRecycler.setAdapter(getToolsAdapter());
        return rootView;
    }

    protected ArrayList<String> getToolsList() {
        ArrayList<String> tools = new ArrayList<>();
        tools.add(getString(R.string.dashboard));
        tools.add(getString(R.string.xml_reports));
        tools.add(getString(R.string.text_immobilize));
        tools.add(getString(R.string.keyless_ignition));
        tools.add(getString(R.string.text_connect_share));
        tools.add(getString(R.string.text_geofence));
        tools.add(getString(R.string.text_poi));
        tools.add(getString(R.string.text_load_unload));
        tools.add(getString(R.string.text_edit_vehicle_info));
        // Subscriptions appear only when the helper accepts the app name, so labels after it shift
        // by one position; openTool matches by label, so it is not affected.
        if (BoltCommonMethods.shouldShowPaymentOption(getString(R.string.app_name))) {
            tools.add(getString(R.string.text_subscriptions));
        }
        tools.add(getString(R.string.xml_app_settings));
        tools.add(getString(R.string.xml_help));
        tools.add(getString(R.string.text_live_streaming));
        tools.add(getString(R.string.xml_logout));
        return tools;
    }

    protected RecyclerView.LayoutManager getToolsLayoutManager() {
        // Three columns: the 13 or 14 labels fill five rows, the last one partly.
        return new GridLayoutManager(mContext, 3);
    }

    protected RecyclerView.Adapter<?> getToolsAdapter() {
        return new BoltToolsAdapter(mContext, mToolsList, this);
    }

    @Override
    public void itemSelected(int position) {
        // The position indexes mToolsList directly, so the adapter has to show the list in the
        // order it was given.
        openTool(mToolsList.get(position));
    }

    protected void openTool(String tool) {
        // Each branch compares against getString of a resource. A label with no matching branch
        // does nothing when tapped.
        if (tool.equals(getString(R.string.dashboard))) {
            Intent intent = new Intent(mContext, BoltDashboardActivity.class);
            // The SOURCE extra tells the dashboard it was opened from this tab.
            intent.putExtra("SOURCE", "bolt_tools");
            openScreen(intent, true);
        } else if (tool.equals(getString(R.string.xml_reports))) {
            openScreen(new Intent(mContext, BoltReportsActivity.class), true);
        } else if (tool.equals(getString(R.string.text_immobilize))) {
            openScreen(new Intent(mContext, BoltImmobilizeActivity.class), false);
        } else if (tool.equals(getString(R.string.keyless_ignition))) {
            openScreen(new Intent(mContext, KeylessIgnition.class), true);
        } else if (tool.equals(getString(R.string.text_connect_share))) {
            openScreen(new Intent(mContext, ShareVehicleActivity.class), true);
        } else if (tool.equals(getString(R.string.text_geofence))) {
            openScreen(new Intent(mContext, BoltGeofenceActivity.class), false);
        } else if (tool.equals(getString(R.string.text_poi))) {
            openScreen(new Intent(mContext, BoltPoiListActivity.class), false);
        } else if (tool.equals(getString(R.string.text_load_unload))) {
            openScreen(new Intent(mContext, BoltLoadUnloadActivity.class), false);
        } else if (tool.equals(getString(R.string.text_edit_vehicle_info))) {
            // VehicleDocumentsActivity edits the selected device.
            BoltCommonMethods.showSearchVehcleDialog(mContext, false, RealmManager.getInstance().getAllData(), item -> {
                // When the picker's callback gives null, nothing is stored and no screen opens.
                if (item != null) {
                    // The choice is written to the session before the screen starts, so it is
                    // already there when that screen reads it.
                    mSessionManager.setSelectedDeviceId(item.getDeviceid());
                    openScreen(new Intent(mContext, VehicleDocumentsActivity.class), false);
                }
            });
        } else if (tool.equals(getString(R.string.text_subscriptions))) {
            openScreen(new Intent(mContext, BoltSubscriptionsActivity.class), false);
        } else if (tool.equals(getString(R.string.xml_app_settings))) {
            openScreen(new Intent(mContext, BoltAppSettingsActivity.class), true);
        } else if (tool.equals(getString(R.string.xml_help))) {
            openScreen(new Intent(mContext, BoltHelpActivity.class), true);
        } else if (tool.equals(getString(R.string.text_live_streaming))) {
            toggleLiveStreaming();
        } else if (tool.equals(getString(R.string.xml_logout))) {
            confirmLogout();
        }
    }

    protected void openScreen(Intent intent, boolean closeMainScreen) {
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        // getActivity is null once the fragment is detached; the new screen still opens, but
        // nothing is finished.
        if (closeMainScreen && getActivity() != null) {
            getActivity().finish();
        }
    }

    // ---------------------------------------------------------------- live streaming

    private void toggleLiveStreaming() {
        // A tap while isRecording is true stops the service instead of asking for consent again.
        // The flag is cleared first, so the next tap starts a new capture.
        if (isRecording) {
            isRecording = false;
            mContext.stopService(new Intent(mContext, ScreenRecordingService.class));
            Toast.makeText(mContext, getString(R.string.toast_recording_stopped), Toast.LENGTH_SHORT).show();
            return;
        }
        // If the system gives no projection service, the tap does nothing.
        MediaProjectionManager projectionManager = (MediaProjectionManager) mContext.getSystemService(Context.MEDIA_PROJECTION_SERVICE);
        if (projectionManager != null) {
            // The user's answer comes back in onActivityResult under REQUEST_SCREEN_CAPTURE.
            startActivityForResult(projectionManager.createScreenCaptureIntent(), REQUEST_SCREEN_CAPTURE);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_SCREEN_CAPTURE) {
            return;
        }
        // A refusal or an empty answer leaves isRecording false and only shows a toast.
        if (resultCode != Activity.RESULT_OK || data == null) {
            Toast.makeText(mContext, getString(R.string.toast_allow_permission), Toast.LENGTH_SHORT).show();
            return;
        }
        // The application context outlives this fragment, so the receiver below can still stop the
        // service and show toasts after the fragment is gone.
        final Context appContext = mContext.getApplicationContext();
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        Intent intent = new Intent(mContext, ScreenRecordingService.class);
        // The current screen size and density are passed along. For example, a 1080 by 2340 screen
        // at 440 dpi sends exactly those three numbers.
        intent.putExtra("width", metrics.widthPixels);
        intent.putExtra("height", metrics.heightPixels);
        intent.putExtra("density", metrics.densityDpi);
        // The consent result code and Intent go on unchanged; they are the two values
        // MediaProjectionManager.getMediaProjection takes.
        intent.putExtra("code", resultCode);
        intent.putExtra("data", data);
        // The service replies through this receiver on the main looper, so toasts can be shown
        // from it. An "error" key stops the service and clears isRecording; a "success" key shows
        // its own string.
        intent.putExtra(ScreenRecordingService.BUNDLED_LISTENER, new ResultReceiver(new Handler(Looper.getMainLooper())) {
            @Override
            protected void onReceiveResult(int code, Bundle bundle) {
                if (bundle.containsKey("error")) {
                    isRecording = false;
                    appContext.stopService(new Intent(appContext, ScreenRecordingService.class));
                    Toast.makeText(appContext, appContext.getString(R.string.toast_recording_failed), Toast.LENGTH_SHORT).show();
                } else if (bundle.containsKey("success")) {
                    Toast.makeText(appContext, bundle.getString("success"), Toast.LENGTH_SHORT).show();
                }
            }
        });
        // ContextCompat uses startForegroundService on systems that require it and plain
        // startService before them.
        ContextCompat.startForegroundService(mContext, intent);
        // The flag is set when the start is requested, not when the service confirms it; an
        // "error" reply later resets it.
        isRecording = true;
    }

    // ---------------------------------------------------------------- logout

    private void confirmLogout() {
        // Nothing is cleared until the user confirms; the No button only closes the dialog.
        new AlertDialog.Builder(mContext)
                .setTitle(getString(R.string.xml_logout))
                .setMessage(getString(R.string.alert_sure_logout))
                .setPositiveButton(getString(R.string.alert_btn_yes), (dialog, which) -> {
                    dialog.dismiss();
                    logout();
                })
                .setNegativeButton(getString(R.string.alert_btn_no), (dialog, which) -> dialog.dismiss())
                .show();
    }

    /**
     * Clears the session (keeping the chosen language) and every stored record, then opens the
     * login screen as a new task.
     */
    private void logout() {
        // Any capture started here is stopped before the session data goes.
        if (isRecording) {
            isRecording = false;
            mContext.stopService(new Intent(mContext, ScreenRecordingService.class));
        }
        // The language is read before clearSharedPref and written back after it, so it is the one
        // preference that survives. Swapping these steps would lose it.
        String languagePreference = mSessionManager.getLanguagePreference();
        mSessionManager.clearSharedPref();
        mSessionManager.saveLanguagePreference(languagePreference);
        RealmManager.getInstance().deleteAllRealm();

        Intent intent = new Intent(mContext, BoltLoginActivity.class);
        // CLEAR_TASK together with NEW_TASK removes the task's existing activities, so Back from
        // login cannot reach screens of the old session.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        // Finishing is skipped when the fragment is already detached; the login screen opens
        // either way.
        if (getActivity() != null) {
            getActivity().finish();
        }
    }
}
