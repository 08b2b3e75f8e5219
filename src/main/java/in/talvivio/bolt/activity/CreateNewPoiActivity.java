/*
 * Screen for creating or editing a point of interest. The position is the map centre, the address
 * is reverse-geocoded from it, and the user adds a title, description, type and optional image,
 * which are then sent to a REST service. onCreate loads an existing POI when a "poiId" extra is
 * present. onMapReady places the camera and installs an idle listener that keeps latitude,
 * longitude and googleAddress in step with the map centre, using FindAddress on the executor.
 * Saving validates the fields, optionally uploads the image to Firebase Storage, then calls
 * sendRequests, which posts or updates according to the "source" extra and refreshes the POI list
 * before finishing. The type is held as a server key in type, while the screen shows a display
 * name.
 */
package in.talvivio.bolt.activity;

import static android.content.pm.PackageManager.PERMISSION_GRANTED;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.Address;
import android.location.Geocoder;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.github.dhaval2404.imagepicker.ImagePicker;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.libraries.maps.CameraUpdateFactory;
import com.google.android.libraries.maps.GoogleMap;
import com.google.android.libraries.maps.OnMapReadyCallback;
import com.google.android.libraries.maps.SupportMapFragment;
import com.google.android.libraries.maps.model.CameraPosition;
import com.google.android.libraries.maps.model.LatLng;
import com.google.android.libraries.maps.model.MapStyleOptions;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;

import in.talvivio.bolt.R;
import in.talvivio.bolt.activity.searchPlaces.PlacesSearchActivity;
import in.talvivio.bolt.adapters.BoltSearchablePOIAdapter;
import in.talvivio.bolt.boltPojos.POIModel;
import in.talvivio.bolt.fragments.POIFunctions;
import in.talvivio.bolt.helper.BoltCommonMethods;
import in.talvivio.bolt.interfaces.RealmDataUpdatedDelegate;
import in.talvivio.bolt.interfaces.RequestInterface;
import in.talvivio.bolt.managers.RealmManager;
import in.talvivio.bolt.managers.SessionManager;
import in.talvivio.bolt.searchableSpinner.PoIItemSelectedDelegate;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import okhttp3.Credentials;
import okhttp3.OkHttpClient;
import okhttp3.ResponseBody;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class CreateNewPoiActivity extends AppCompatActivity implements OnMapReadyCallback, AdapterView.OnItemSelectedListener, PoIItemSelectedDelegate {

    /**
     * Loaded only when the launching intent carries "poiId"; onMapReady and the edit path
     * dereference it whenever source is "edit", so edit launches need both extras.
     */
    POIModel poiModel;

    private static final int REQUEST_CODE_STORAGE = 202;
    private static final int REQUEST_CODE_CAMERA = 201;
    /**
     * Request code for the image picker, matched in onActivityResult to take the chosen image URI.
     */
    private static final int REQUEST_IMAGE_CAPTURE = 1;
    private static final int AUTOCOMPLETE_REQUEST_CODE = 1003;
    private FusedLocationProviderClient mFusedLocationClient;
    int peekHeight1;
    String source;
    GoogleMap mMap;
    /**
     * Map centre recorded at the last camera-idle event; written on the UI thread and read by
     * sendRequests and by the stale-result check on geocoding results. Both stay 0.0 until the
     * first idle event.
     */
    double latitude, longitude;
    @BindView(R.id.btn_saveAddress)
    AppCompatTextView btn_saveAddress;
    @BindView(R.id.txt_description)
    AppCompatEditText txt_description;
    @BindView(R.id.txt_google_address)
    AppCompatTextView txt_google_address;
    @BindView(R.id.txt_title)
    AppCompatEditText txt_title;
    @BindView(R.id.img_locationMarker)
    AppCompatImageView img_locationMarker;
    @BindView(R.id.sp_poiType)
    AppCompatTextView sp_poiType;
    /**
     * Server-side key, for example "building-o", not the display text shown in sp_poiType; the
     * default "car" is the same in both forms.
     */
    String type = "car";
    ArrayList<String> categories;
    /**
     * googleAddress is the value sent as "address"; it comes from the geocoder or from the POI
     * being edited, not from the text field.
     */
    String googleAddress, address;
    SessionManager sessionManager;
    /**
     * Set only from a successful image picker result; uploadMarkerImage reads the image from this
     * URI.
     */
    private Uri fileUri;
    @BindView(R.id.imgAdd)
    ImageView imgAdd;
    /**
     * Regenerated on every tap of the image view, even if the picker is then cancelled, so the
     * upload also requires fileUri to be set.
     */
    private String imageFileName;
    ProgressDialog progressDialog;
    /**
     * Runs reverse-geocoding tasks off the UI thread; a new task is submitted on every camera-idle
     * event.
     */
    ExecutorService service;
    /**
     * Empty for a new POI; used as the path argument of updatePOI when editing.
     */
    String poiId = "";
    private String imageAccessType = "";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_new_poi);
        ButterKnife.bind(this);
        sessionManager = SessionManager.getInstance(this);

        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.mapAddress1);
        if (mapFragment != null) {
            mapFragment.getMapAsync(this);
        }
        // Compared with "edit" in onMapReady and with "new" in sendRequests; any value other than
        // "new" is saved through updatePOI.
        source = getIntent().getStringExtra("source");
        if (getIntent().hasExtra("poiId")) {
            poiId = getIntent().getStringExtra("poiId");
            poiModel = RealmManager.getInstance().getParticularPOI(poiId);
            if (poiModel.getAddress() != null) {
                txt_google_address.setText(poiModel.getAddress());
                // Sent as it is if the POI is saved before the map has looked its place up again.
                googleAddress = poiModel.getAddress();
            }
            txt_title.setText(poiModel.getTitle());
            txt_description.setText(poiModel.getDescription());
            // The image field can hold the literal text "null" as well as being null or empty, so
            // all three mean no stored image and the add-image placeholder stays.
            if (poiModel.getImage() != null && !poiModel.getImage().equals("null") && !poiModel.getImage().equals("")) {

                Glide.with(this).asBitmap().load(poiModel.getImage())
                        .into(imgAdd).onLoadFailed(getResources().getDrawable(R.drawable.ic_add_image));
            }


        }

        categories = new ArrayList<String>();
        categories.add("university");
        categories.add("bed");
        categories.add("heartbeat");
        categories.add("home");
        categories.add("gavel");
        categories.add("industry");
        categories.add("shopping bag");
        categories.add("plane");
        categories.add("medkit");
        categories.add("fire extinguisher");
        categories.add("taxi");
        categories.add("briefcase");
        categories.add("book");
        categories.add("beer");
        categories.add("car");
        categories.add("building");
        categories.add("handshake");
        categories.add("coffee");

        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, categories);

        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        // The initial display text agrees with the default key "car"; in edit mode onMapReady
        // replaces it once the map is ready.
        sp_poiType.setText(type);
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Please wait...");
        // The executor must exist before the map fires camera-idle events, which submit work to
        // it.
        service = Executors.newFixedThreadPool(6);
        mFusedLocationClient = LocationServices.getFusedLocationProviderClient(this);
        final LocationManager manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        // Only prompts when GPS is off; the screen stays usable either way, and the map simply
        // does not jump to the current location if no last location is known.
        if (!manager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            showDialogToSettings();
        }
    }

    /**
     * Offers to open the system location settings; cancelling just closes the dialog, and the
     * dialog cannot be dismissed by touching outside it.
     */
    public void showDialogToSettings() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setTitle(this.getString(R.string.title_dialog_loc_service_inactive));
        alertDialogBuilder.setMessage(this.getString(R.string.msg_dialog_enable_loc_service_gps));
        alertDialogBuilder.setPositiveButton(this.getString(R.string.alert_btn_ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ((CreateNewPoiActivity) CreateNewPoiActivity.this).startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), 1);
            }
        });
        alertDialogBuilder.setNegativeButton(this.getString(R.string.alert_btn_cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        Dialog dialog = alertDialogBuilder.create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }


    /**
     * Opens place search with request code 10001; onActivityResult moves the camera to the chosen
     * place or, if the search did not succeed, shows an error dialog.
     */
    @OnClick(R.id.txt_google_address)
    public void onClickGoogleAddress() {
        Intent i = new Intent(this, PlacesSearchActivity.class);
        startActivityForResult(i, 10001);
    }

    @Override
    public void onMapReady(final GoogleMap googleMap) {
        mMap = googleMap;
        // Caps zoom at 20, so the zoom of 17 used when positioning the camera is within range.
        mMap.setMaxZoomPreference(20);
        // Only the my-location layer needs a location permission. The map style, camera setup
        // and idle listener are installed without it, so the address field is filled from the map.
        if (Build.VERSION.SDK_INT < 23 ||
                checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PERMISSION_GRANTED
                || checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) == PERMISSION_GRANTED) {
            mMap.setMyLocationEnabled(true);
        }
        mMap.setPadding(0, 0, 0, peekHeight1);
        mMap.setMapStyle(MapStyleOptions.loadRawResourceStyle(this, R.raw.style_json));
        // In edit mode the map is centred on the stored coordinates; otherwise it is centred on
        // the device's last known location, if there is one.
        if (source.matches("edit")) {
            String selectedPoiType = "";
            // When the stored type is missing, type keeps its default "car", so the key and the
            // displayed "car" still agree.
            if (poiModel.getType() != null && !poiModel.getType().isEmpty()) {
                type = poiModel.getType();
                // Map the stored type key back to its display name
                switch (poiModel.getType()) {
                    case "shopping-bag":
                        selectedPoiType = "shopping bag";
                        break;
                    case "fire-extinguisher":
                        selectedPoiType = "fire extinguisher";
                        break;
                    case "handshake-o":
                        selectedPoiType = "handshake";
                        break;
                    case "building-o":
                        selectedPoiType = "building";
                        break;
                    default:
                        selectedPoiType = poiModel.getType();
                }
            } else {
                selectedPoiType = "car";
            }
            sp_poiType.setText(selectedPoiType);
            btn_saveAddress.setText("UPDATE");
            // Stored lat and lng are strings; Double.parseDouble throws NumberFormatException if
            // either is not numeric.
            CameraPosition cameraPosition = new CameraPosition.Builder()
                    .target(new LatLng(Double.parseDouble(poiModel.getLat()), Double.parseDouble(poiModel.getLng())))
                    .zoom(17)                   // Sets the zoom
                    .build();                   // Creates a CameraPosition from the builder
            mMap.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));


        } else {
            btn_saveAddress.setText("ADD NEW");
            // getLastLocation returns no location when the device has no cached fix, in which case
            // the camera stays where the map started.
            mFusedLocationClient.getLastLocation().addOnSuccessListener(this, location -> {
                // GPS location can be null if GPS is switched off
                if (location != null) {
                    CameraPosition cameraPosition = new CameraPosition.Builder()
                            .target(new LatLng(location.getLatitude(), location.getLongitude()))
                            .zoom(17)                   // Sets the zoom
                            .build();                   // Creates a CameraPosition from the builder
                    mMap.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));

                }
            })
                    .addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(@NonNull Exception e) {

                        }
                    });
        }
        // Reverse-geocode the map center whenever the camera stops moving
        mMap.setOnCameraIdleListener(() -> {
            // Captured on the UI thread so that the background lookup and the later freshness
            // check both use the position this event saw.
            latitude = mMap.getCameraPosition().target.latitude;
            longitude = mMap.getCameraPosition().target.longitude;
            double lat = latitude, lng = longitude;
            // Geocoder.getFromLocation can block on network I/O, so it runs on the executor rather
            // than the UI thread.
            service.submit(() -> {
                String found = new FindAddress(lat, lng, this).call();
                // googleAddress is set here, or from the POI being edited, and sendRequests sends
                // it rather than the text in txt_google_address. Text typed or set elsewhere is overwritten once the
                // address of the point where the camera last settled is found.
                runOnUiThread(() -> {
                    // Exact equality drops stale results. If the camera settles at A and then at B
                    // before A's lookup returns, latitude already holds B, so A's address is
                    // discarded and only B's is shown.
                    if (lat == latitude && lng == longitude) {
                        googleAddress = found;
                        txt_google_address.setText(googleAddress);
                    }
                });
                return found;
            });
        });
    }

    /**
     * Opens the picked image, uploads it under a path built from the user id and imageFileName,
     * then chains getDownloadUrl with continueWithTask. The success listener therefore receives
     * the public URL, which becomes the "image" parameter of sendRequests.
     */
    private void uploadMarkerImage() {
        try {
            InputStream iStream = getContentResolver().openInputStream(fileUri);
            // Files are grouped per user, and imageFileName is unique per tap because it includes
            // the current time in milliseconds.
            final StorageReference ref = FirebaseStorage.getInstance().getReference().child("POI-WHITELALBEL/" + sessionManager.getUserId() + "/" + imageFileName);

            ref.putStream(iStream).continueWithTask(new Continuation<UploadTask.TaskSnapshot, Task<Uri>>() {
                @Override
                public Task<Uri> then(@NonNull Task<UploadTask.TaskSnapshot> task) throws Exception {
                    return ref.getDownloadUrl();
                }
            }).addOnSuccessListener(new OnSuccessListener<Uri>() {
                @Override
                public void onSuccess(final Uri downloadUri) {
                    sendRequests(downloadUri.toString());
                }
            }).addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(@NonNull Exception exception) {
                    // On failure the progress dialog is closed with no message. isDestroyed guards
                    // against touching the window of a finished activity.
                    if (progressDialog.isShowing() && !isDestroyed()) progressDialog.dismiss();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The checks run in order and stop at the first blank field. Only the visible address text is
     * checked; the address actually sent is googleAddress.
     */
    @OnClick(R.id.btn_saveAddress)
    public void onClickSavingAddress() {
        if (txt_google_address.getText().toString().trim().isEmpty()) {
            Toast.makeText(this, "Please fill in google address", Toast.LENGTH_SHORT).show();
        } else if (txt_title.getText().toString().trim().isEmpty()) {
            Toast.makeText(this, "Please fill in title", Toast.LENGTH_SHORT).show();
        } else if (txt_description.getText().toString().trim().isEmpty()) {
            Toast.makeText(this, "Please fill in description", Toast.LENGTH_SHORT).show();
        } else {
            // The progress dialog is shown here and dismissed in the upload failure listener or in
            // the request callbacks.
            if (progressDialog != null && !progressDialog.isShowing()) progressDialog.show();
            // The image is uploaded only when both a file name and a picked URI exist; otherwise
            // the request is sent with an empty image URL.
            if (imageFileName != null && !imageFileName.isEmpty() && fileUri != null)
                uploadMarkerImage();
            else {
                sendRequests("");
            }
        }
    }

    /**
     * Builds a new Retrofit client for each save, with basic-auth credentials from the session and
     * 45-second connect and read timeouts. The request sends the last settled map centre, the type
     * key, googleAddress and the trimmed text fields.
     */
    private void sendRequests(String url) {
        final String credential = Credentials.basic(sessionManager.getUsername(), sessionManager.getPassword());
        HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor().setLevel(HttpLoggingInterceptor.Level.BASIC);
        OkHttpClient okClient = new OkHttpClient.Builder().readTimeout(45, TimeUnit.SECONDS).addInterceptor(interceptor).connectTimeout(45, TimeUnit.SECONDS).build();
        Retrofit retrofit = new Retrofit.Builder().baseUrl("https://poi-service.example/api/v1/index.php/").client(okClient).addConverterFactory(GsonConverterFactory.create()).build();
        HashMap<String, String> params = new HashMap<>();
        // These are the coordinates from the last camera-idle event, not read from the camera at
        // save time.
        params.put("lat", String.valueOf(latitude));
        params.put("lng", String.valueOf(longitude));
        params.put("type", type);
        params.put("address", googleAddress);
        params.put("title", txt_title.getText().toString().trim());
        params.put("description", txt_description.getText().toString().trim());
        params.put("image", url);
        // A new POI is accepted only on HTTP 201 and an update only on HTTP 204. Any other status,
        // including other 2xx codes, shows the retry toast.
        if (source.matches("new")) {
            retrofit.create(RequestInterface.class).postPOI(credential, params).enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    if (progressDialog.isShowing() && !isDestroyed()) progressDialog.dismiss();
                    if (response.code() == 201) {
                        Toast.makeText(CreateNewPoiActivity.this, "Successfully added", Toast.LENGTH_SHORT).show();
                        //refresh poi list
                        POIFunctions.fetchPoiListFromServer(CreateNewPoiActivity.this, new RealmDataUpdatedDelegate() {
                            @Override
                            public void realmDataUpdated() {
                                onBackPressed();
                            }
                        });
                    } else {
                        Toast.makeText(CreateNewPoiActivity.this, getString(R.string.toast_request_failed_try_again), Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    if (progressDialog.isShowing() && !isDestroyed()) progressDialog.dismiss();
                    Toast.makeText(CreateNewPoiActivity.this, getString(R.string.toast_request_failed_try_again), Toast.LENGTH_SHORT).show();
                }
            });
        } else {
            // poiId identifies the record being replaced; it was read from the intent in onCreate.
            retrofit.create(RequestInterface.class).updatePOI(credential, params, poiId).enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    if (progressDialog.isShowing() && !isDestroyed()) progressDialog.dismiss();
                    if (response.code() == 204) {
                        Toast.makeText(CreateNewPoiActivity.this, "Successfully updated", Toast.LENGTH_SHORT).show();
                        //refresh poi list
                        POIFunctions.fetchPoiListFromServer(CreateNewPoiActivity.this, new RealmDataUpdatedDelegate() {
                            @Override
                            public void realmDataUpdated() {
                                onBackPressed();
                            }
                        });
                    } else {
                        Toast.makeText(CreateNewPoiActivity.this, getString(R.string.toast_request_failed_try_again), Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    if (progressDialog.isShowing() && !isDestroyed()) progressDialog.dismiss();
                    Toast.makeText(CreateNewPoiActivity.this, getString(R.string.toast_request_failed_try_again), Toast.LENGTH_SHORT).show();
                }
            });
        }
    }


    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
        type = adapterView.getItemAtPosition(i).toString();
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {

    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @OnClick(R.id.sp_poiType)
    public void clickSpinner() {
        // The method reference resolves to onItemSelected(String), because PoIItemSelectedDelegate
        // takes a single String, so the chosen display name is mapped to its key.
        showSearchVehcleDialog(this, categories, this::onItemSelected);
    }

    /**
     * Static so that it needs only a Context. It shows a dialog with a search field and a list
     * that is rebuilt after every edit of the field, starting from the full unfiltered list.
     */
    public static void showSearchVehcleDialog(final Context context, final ArrayList<String> vehcleList, PoIItemSelectedDelegate delegate) {
        final Dialog dialog = new Dialog(context);
        // The transparent background lets the shape of the dialog layout show instead of the
        // default dialog frame.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.poi_searchable_dialog);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);
        RecyclerView recyclerView = dialog.findViewById(R.id.list_searchDialog);
        EditText searchEdittext = dialog.findViewById(R.id.edt_searchIndexSearchDialog);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        searchEdittext.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Filters on every text change; the query is lowercased here and compared
                // case-insensitively again in updateVehicleListAdapter.
                updateVehicleListAdapter(context, recyclerView, editable.toString().toLowerCase(), vehcleList, delegate, dialog);
            }
        });
        updateVehicleListAdapter(context, recyclerView, "", vehcleList, delegate, dialog);

        dialog.show();
    }

    /**
     * Replaces the list adapter with the items matching the query. A blank query reuses the full
     * list; otherwise it keeps entries containing the trimmed query, ignoring case, in their
     * original order. For example, "sh" keeps "shopping bag", "fire extinguisher" and "handshake".
     */
    private static void updateVehicleListAdapter(final Context context, final RecyclerView reView, String queryStr, final ArrayList<String> vehcleList, PoIItemSelectedDelegate delegate, final Dialog dialog) {
        ArrayList<String> tmpItems = new ArrayList<String>();
        if (queryStr.trim().equals("")) {
            tmpItems = vehcleList;
        } else {
            for (String value : vehcleList) {
                if (value.toLowerCase().contains(queryStr.trim().toLowerCase())) {
                    tmpItems.add(value);
                }
            }
        }
        // The wrapper forwards the chosen name and then closes the dialog, so one tap both selects
        // the item and dismisses the dialog.
        BoltSearchablePOIAdapter boltSearchablePOIAdapter = new BoltSearchablePOIAdapter(context, tmpItems, new PoIItemSelectedDelegate() {
            @Override
            public void onItemSelected(String poiType) {
                delegate.onItemSelected(poiType);
                dialog.dismiss();
            }
        });
        reView.setAdapter(boltSearchablePOIAdapter);
    }

    @Override
    public void onItemSelected(String poiType) {
        switch (poiType) {
            case "shopping bag":
                type = "shopping-bag";
                break;
            case "fire extinguisher":
                type = "fire-extinguisher";
                break;
            case "building":
                type = "building-o";
                break;
            case "handshake":
                type = "handshake-o";
                break;
            default:
                type = poiType;
        }
        sp_poiType.setText(poiType);
    }

    @OnClick(R.id.imgAdd)
    public void addImage() {
        // The name is fixed before the picker opens and is used later as the storage object name.
        imageFileName = "POI_" + System.currentTimeMillis() + ".jpg";
        // Limits the picked image to 512 by 512 pixels and passes a compression limit of 256 to
        // the library; the result arrives in onActivityResult under REQUEST_IMAGE_CAPTURE.
        ImagePicker.with(this)
                .compress(256)
                .maxResultSize(512, 512)
                .start(REQUEST_IMAGE_CAPTURE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only successful results are handled, except for place search, whose failure or
        // cancellation shows a dialog; a cancelled image pick leaves the previous image and URI
        // unchanged.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == REQUEST_IMAGE_CAPTURE) {
                Uri uri = data.getData();
                if (imgAdd != null) {
                    imgAdd.setImageURI(uri);
                    // fileUri is stored only when the image view is bound, so the preview and the
                    // uploaded file stay the same image.
                    fileUri = uri;
                }
            } else if (requestCode == 10001) {
                // Missing coordinate extras default to 0, which would centre the map at latitude
                // 0, longitude 0.
                double placeLatitude = data.getDoubleExtra("placeLatitude", 0);
                double placeLongitude = data.getDoubleExtra("placeLongitude", 0);
                LatLng latLng = new LatLng(placeLatitude, placeLongitude);
                CameraPosition cameraPosition = new CameraPosition.Builder()
                        .target(latLng)
                        .zoom(17)                   // Sets the zoom
                        .build();                   // Creates a CameraPosition from the builder
                mMap.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
                // This fills only the visible text; googleAddress changes when the resulting
                // camera-idle lookup completes.
                txt_google_address.setText(data.getStringExtra("placeAddress"));

            }
        } else if (requestCode == 10001) {
            BoltCommonMethods.showSearchCannotCompletedDialog(this);
        }
    }

    /**
     * Reverse-geocodes one coordinate pair. A new instance is created for each camera-idle event,
     * so address always starts empty.
     */
    class FindAddress implements Callable<String> {

        Geocoder geocoder;
        List<Address> addresses;
        double latitude, longitude;
        String address = "";

        public FindAddress(double latitude, double longitude, Context context) {
            this.latitude = latitude;
            this.longitude = longitude;
            // Uses the device's default locale, so address lines come back in the user's language
            // where the geocoder supports it.
            this.geocoder = new Geocoder(context, Locale.getDefault());
        }

        @Override
        public String call() throws Exception {
            try {
                addresses = geocoder.getFromLocation(latitude, longitude, 1);
                if (addresses.size() > 0) {
                    address = addresses.get(0).getAddressLine(0);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            return address;
        }
    }
}
