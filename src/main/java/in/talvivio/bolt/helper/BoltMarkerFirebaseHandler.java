package in.talvivio.bolt.helper;

import android.content.Context;
import android.util.Log;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import in.talvivio.bolt.boltPojos.MarkerFirebasePojo;
import in.talvivio.bolt.boltPojos.MarkerImageDataPojo;
import in.talvivio.bolt.boltPojos.MarkerImagePojo;
import in.talvivio.bolt.interfaces.MarkerAddedDelegate;
import in.talvivio.bolt.interfaces.MarkerFetchedDelegate;

import java.util.ArrayList;

/**
 * Keeps photo markers in the Firebase database, one record per marker under
 * Markers/&lt;deviceId&gt;/&lt;dd-MM-yyyy&gt;/&lt;markerId&gt;, and reads them back per device and day.
 * One listener at a time: removeListener detaches it, clearInstance drops the shared instance.
 */
public class BoltMarkerFirebaseHandler {

    private static final String TAG = "BoltMarkerFirebase";
    private static final String DATE_PATTERN = "dd-MM-yyyy";

    private static BoltMarkerFirebaseHandler instance;

    private final DatabaseReference markersReference;
    private DatabaseReference listenedReference;
    private ChildEventListener markerListener;

    private BoltMarkerFirebaseHandler() {
        markersReference = FirebaseDatabase.getInstance().getReference("Markers");
    }

    public static synchronized BoltMarkerFirebaseHandler getInstance(Context context) {
        if (instance == null) {
            instance = new BoltMarkerFirebaseHandler();
        }
        return instance;
    }

    /**
     * Signs in anonymously when nobody is signed in yet, so the database accepts this app's reads
     * and writes.
     */
    public void autheriseUser() {
        FirebaseAuth auth = FirebaseAuth.getInstance();
        if (auth.getCurrentUser() == null) {
            auth.signInAnonymously().addOnCompleteListener(task -> {
                if (task.isSuccessful()) {
                    Log.d(TAG, "Signed in as " + task.getResult().getUser().getUid());
                } else {
                    Log.e(TAG, "Sign-in failed", task.getException());
                }
            });
        }
    }

    /**
     * Stores the marker under its device and today's date, with the download urls of the images
     * that were uploaded. The delegate is told when the write has finished, also after a failure,
     * so the caller moves on to its next marker.
     */
    public void addMarkerToFirebase(MarkerImagePojo pojo, MarkerAddedDelegate delegate) {
        ArrayList<String> imagePathList = new ArrayList<>();
        for (MarkerImageDataPojo image : pojo.getImageList()) {
            if (image.getUploadPath() != null) {
                imagePathList.add(image.getUploadPath());
            }
        }
        long now = System.currentTimeMillis();
        MarkerFirebasePojo marker = new MarkerFirebasePojo(pojo.getMarkerId(), pojo.getTitle(), pojo.getDesc(),
                pojo.getDeviceId(), pojo.getDeviceLat(), pojo.getDeviceLng(), pojo.getUserLat(), pojo.getUserLng(),
                imagePathList, now);

        markersReference.child(pojo.getDeviceId())
                .child(BoltCommonMethods.convertDate(now, DATE_PATTERN, false))
                .child(pojo.getMarkerId())
                .setValue(marker)
                .addOnCompleteListener(task -> {
                    if (!task.isSuccessful()) {
                        Log.e(TAG, "Marker " + pojo.getMarkerId() + " not stored", task.getException());
                    }
                    delegate.markerAdded();
                });
    }

    /**
     * Hands every marker stored for the device on the date (dd-MM-yyyy) to the delegate, and each
     * one added later, until removeListener is called.
     */
    public void getMarkerDetails(String deviceId, String date, MarkerFetchedDelegate delegate) {
        removeListener();
        listenedReference = markersReference.child(deviceId).child(date);
        markerListener = new ChildEventListener() {
            @Override
            public void onChildAdded(DataSnapshot snapshot, String previousChildName) {
                MarkerFirebasePojo marker = snapshot.getValue(MarkerFirebasePojo.class);
                if (marker != null) {
                    delegate.onMarkerFetched(marker);
                }
            }
        };
        listenedReference.addChildEventListener(markerListener);
    }

    public void removeListener() {
        if (listenedReference != null && markerListener != null) {
            listenedReference.removeEventListener(markerListener);
        }
        listenedReference = null;
        markerListener = null;
    }

    public void clearInstance() {
        synchronized (BoltMarkerFirebaseHandler.class) {
            instance = null;
        }
    }
}
