/*
 * Uploads unsent map markers one at a time, on the thread that built the task, using two
 * Handler-posted runnables instead of the AsyncTask worker thread. markerRunnable picks the next
 * marker from the list loaded in onPreExecute. imageRunnable steps through that marker's images:
 * it uploads those without an upload path to Firebase Storage and keeps the rest. When a marker's
 * images are done, stopImageHandler hands the marker, carrying only the images that have a path,
 * to BoltMarkerFirebaseHandler. That handler's markerAdded callback starts the next marker.
 * markerCounter, imagesCounter, imageList and updatedList are shared state across these steps.
 */
package in.talvivio.bolt.networks;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;

import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;

import in.talvivio.bolt.R;
import in.talvivio.bolt.boltPojos.MarkerImageDataPojo;
import in.talvivio.bolt.boltPojos.MarkerImagePojo;
import in.talvivio.bolt.helper.BoltMarkerFirebaseHandler;
import in.talvivio.bolt.interfaces.MarkerAddedDelegate;
import in.talvivio.bolt.managers.RealmManager;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class SendMarkerToServer extends AsyncTask<Void, Void, Void> implements MarkerAddedDelegate {

    /**
     * Both counters hold the index of the next item to handle. They are incremented before the
     * work starts, so asynchronous callbacks already see the following position.
     */
    private int markerCounter = 0, imagesCounter = 0;
    private MarkerImagePojo markerImagePojo;
    /**
     * The no-argument Handler binds to the Looper of the thread that constructs this task, so that
     * thread must have one. All marker and image steps run there.
     */
    private Handler markerHandler = new Handler(), imageHandler = new Handler();
    private Runnable markerRunnable = new Runnable() {
        @Override
        public void run() {
            // If the list is empty or fully handled, nothing more is posted and the sequence ends.
            if (markerCounter < markerList.size()) {
                markerImagePojo = markerList.get(markerCounter);
                imageList = markerImagePojo.getImageList();
                // each marker starts with its own image counter and result list
                imagesCounter = 0;
                updatedList = new ArrayList<>();
                markerCounter++;
                imageHandler.postDelayed(imageRunnable, 0);
            } else {
                markerHandler.removeCallbacks(markerRunnable);
            }
        }
    };

    private Runnable imageRunnable = new Runnable() {
        @Override
        public void run() {
            // An image that already has an upload path is kept and the loop moves straight on. An
            // image without one is uploaded, and its listeners resume the loop through
            // handleImageHandler.
            if (imagesCounter < imageList.size()) {
                MarkerImageDataPojo pojo = imageList.get(imagesCounter);
                imagesCounter++;
                if (pojo.getUploadPath() == null) {
                    uploadMarkerImage(pojo);
                } else {
                    updatedList.add(pojo);
                    imageHandler.postDelayed(this, 0);
                }
            } else {
                stopImageHandler();
            }
        }
    };

    /**
     * updatedList collects only the images that end up with an upload path. Images whose upload
     * failed or was cancelled are left out of the list saved with the marker.
     */
    private ArrayList<MarkerImageDataPojo> imageList, updatedList;
    private ArrayList<MarkerImagePojo> markerList;
    private Context mContext;

    public SendMarkerToServer(Context context) {
        mContext = context;
        markerList = new ArrayList<>();
        imageList = new ArrayList<>();
        updatedList = new ArrayList<>();
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // The unsent markers are loaded here, before doInBackground posts the first step.
        markerList = RealmManager.getInstance().getUnsentMarkerList();
    }

    @Override
    protected Void doInBackground(Void... voids) {

        // Only schedules the first marker; the actual work happens later on the handler's thread.
        markerHandler.postDelayed(markerRunnable, 0);

        return null;
    }

    private void uploadMarkerImage(MarkerImageDataPojo pojo) {
        String filePath = pojo.getFilePath();
        try {
            InputStream inputStream = mContext.getContentResolver().openInputStream(Uri.parse(filePath));
            // Storage path is "Markers/<markerId>/<imageName>", using the marker currently being
            // processed.
            final StorageReference imageReference = FirebaseStorage.getInstance().getReference().child("Markers/" + markerImagePojo.getMarkerId() + "/" + pojo.getImageName());

            UploadTask uploadImage = imageReference.putStream(inputStream);
            // After the stream upload, the chain asks for the file's download URL. That URL is
            // what gets stored on the image, in updatedList and in Realm.
            uploadImage.continueWithTask(task -> {
                return imageReference.getDownloadUrl();
            }).addOnCompleteListener(task -> {
                System.out.println("Upload status: File Upload Complete");
                closeStream(inputStream);
            }).addOnFailureListener(e -> {
                System.out.println("Upload status: File Upload Failed");
                handleImageHandler();
            }).addOnSuccessListener(uri -> {
                System.out.println("Upload status: File Upload Complete");
                pojo.setUploadPath(uri.toString());
                updatedList.add(pojo);
                RealmManager.getInstance().updateMarkerImagepath(pojo.getId(), uri.toString());
                handleImageHandler();
            }).addOnCanceledListener(() -> {
                System.out.println("Upload status: File Upload Cancelled");
                handleImageHandler();
            });

        } catch (Exception e) {
            e.printStackTrace();
            handleImageHandler();
        }
    }

    private void closeStream(InputStream inputStream) {
        try {
            if (inputStream != null) inputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Moves on after an upload ends: it posts the next image if one remains, otherwise it finishes
     * the current marker.
     */
    private void handleImageHandler() {
        if (imagesCounter < imageList.size()) {
            imageHandler.postDelayed(imageRunnable, 0);
        } else {
            stopImageHandler();
        }
    }

    /**
     * Chooses the same folder as the load/unload task: a subfolder of external Pictures, or the
     * cache dir when storage is not mounted.
     */
    private File getDirectory(Context context) {
        File mDirectory;
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            if (mContext.getString(R.string.app_name).equals("Bolt"))
                mDirectory = new File(context.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "TalviVio_Bolt");
            else
                mDirectory = new File(context.getExternalFilesDir(Environment.DIRECTORY_PICTURES), mContext.getString(R.string.app_name));
        } else
            mDirectory = context.getCacheDir();

        if (!mDirectory.exists())
            mDirectory.mkdirs();

        return mDirectory;
    }

    private void stopImageHandler() {
        imageHandler.removeCallbacks(imageRunnable);
        // The marker's image list is replaced with updatedList before saving, so only uploaded
        // images reach Firebase. This object is passed as the delegate that continues the
        // sequence.
        markerImagePojo.setImageList(updatedList);
        BoltMarkerFirebaseHandler.getInstance(mContext).addMarkerToFirebase(markerImagePojo, this);
    }

    @Override
    public void markerAdded() {

        // The Firebase handler instance is cleared before the next marker only when markers
        // remain. After the last one, nothing further is scheduled.
        if (markerCounter < markerList.size()) {
            BoltMarkerFirebaseHandler.getInstance(mContext).clearInstance();
            markerHandler.postDelayed(markerRunnable, 0);
        } else {
            markerHandler.removeCallbacks(markerRunnable);
        }
    }
}
