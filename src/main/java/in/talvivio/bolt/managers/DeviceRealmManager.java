package in.talvivio.bolt.managers;

import in.talvivio.bolt.boltPojos.DevicesResponse;

import io.realm.Sort;

import java.util.ArrayList;
import java.util.Collection;

/**
 * The device list of the vehicle list screen, read from the devices RealmManager stores.
 */
public class DeviceRealmManager {

    private static DeviceRealmManager sInstance;

    private DeviceRealmManager() {
    }

    public static synchronized DeviceRealmManager getInstance() {
        if (sInstance == null) {
            sInstance = new DeviceRealmManager();
        }
        return sInstance;
    }

    /**
     * All devices sorted by a device field ("name", "lastUpdate", "positionId"), narrowed to the
     * devices under the selected branches when any branch is selected.
     */
    public ArrayList<DevicesResponse> getAllDevices(String sortField, Sort order, ArrayList<String> selectedBranchList,
                                                    ArrayList<String> deviceIdListAgainstUsernameList) {
        ArrayList<DevicesResponse> devices = RealmManager.getInstance().getDevicesSorted(sortField, order);
        if (selectedBranchList.isEmpty()) return devices;
        ArrayList<DevicesResponse> branchDevices = new ArrayList<>();
        for (DevicesResponse device : devices) {
            if (deviceIdListAgainstUsernameList.contains(String.valueOf(device.getId()))) branchDevices.add(device);
        }
        return branchDevices;
    }

    /**
     * The devices in a vehicle-state tab (2 active, 3 inactive, 4 offline, 5 deactivated); the
     * flag tells whether the deactivated state is shown.
     */
    public ArrayList<DevicesResponse> getAllDevicesByState(ArrayList<DevicesResponse> devices, int vehicleState, boolean showDeactivated) {
        RealmManager realmManager = RealmManager.getInstance();
        long now = System.currentTimeMillis();
        Collection<String> expiredIds = realmManager.getVehicleSubscriptionExpiryDetails().keySet();
        ArrayList<DevicesResponse> inState = new ArrayList<>();
        for (DevicesResponse device : devices) {
            if (RealmManager.vehicleState(realmManager.getTrackerByDeviceId(device.getId()), now, showDeactivated, expiredIds) == vehicleState) {
                inState.add(device);
            }
        }
        return inState;
    }

    /**
     * The device's last ignition change ("yyyy-MM-dd HH:mm:ss"), "" when none is stored.
     */
    public String getLastIgnitionTime(int deviceId) {
        String time = RealmManager.getInstance().lastIgnitionTime(deviceId);
        return time != null ? time : "";
    }
}
