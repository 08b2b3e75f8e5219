package in.talvivio.bolt.fragments;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.Toast;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

import butterknife.BindView;
import com.getbase.floatingactionbutton.FloatingActionButton;
import com.getbase.floatingactionbutton.FloatingActionsMenu;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.libraries.maps.CameraUpdate;
import com.google.android.libraries.maps.CameraUpdateFactory;
import com.google.android.libraries.maps.GoogleMap;
import com.google.android.libraries.maps.OnMapReadyCallback;
import com.google.android.libraries.maps.model.CameraPosition;
import com.google.android.libraries.maps.model.LatLng;
import com.google.android.libraries.maps.model.LatLngBounds;
import com.google.android.libraries.maps.model.MapStyleOptions;
import com.google.android.libraries.maps.model.Marker;
import com.google.android.libraries.maps.model.Polyline;
import com.prolificinteractive.materialcalendarview.OnDateSelectedListener;
import com.prolificinteractive.materialcalendarview.OnRangeSelectedListener;
import in.talvivio.bolt.MarkerAnimations;
import in.talvivio.bolt.R;
import in.talvivio.bolt.activity.BoltMainActivity;
import in.talvivio.bolt.boltPojos.BoltDevicePathPojo;
import in.talvivio.bolt.boltPojos.BoltReportPathPojo;
import in.talvivio.bolt.eventBus.CheckGeofenceEvent;
import in.talvivio.bolt.eventBus.SocketToTracker;
import in.talvivio.bolt.helper.BoltCommonMethods;
import in.talvivio.bolt.helper.CountDownTimer;
import in.talvivio.bolt.interfaces.LatLngInterpolator;
import in.talvivio.bolt.interfaces.VehicleListAddressDelegate;
import in.talvivio.bolt.interfaces.VehicleListAddressDelegateAll;
import in.talvivio.bolt.interfaces.WatchItemClickedDelegate;
import in.talvivio.bolt.managers.RealmManager;
import in.talvivio.bolt.managers.SessionManager;
import in.talvivio.bolt.networks.GetAddressForVehicleList;
import in.talvivio.bolt.networks.GetAddressForVehicleListAll;
import in.talvivio.bolt.retrofit.ResponseModel;
import in.talvivio.bolt.retrofit.Retrofit2Client;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import me.aflak.bluetooth.utils.ThreadHelper;

import okhttp3.Credentials;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class BoltMapFragment extends Fragment implements OnMapReadyCallback, GoogleMap.OnMyLocationButtonClickListener, GoogleMap.OnMarkerClickListener,
		GoogleMap.OnMapClickListener, OnRangeSelectedListener, OnDateSelectedListener, WatchItemClickedDelegate {

	@BindView(R.id.imgLockScreen)
	AppCompatImageView imgLockScreen;

	@BindView(R.id.layout_sheetDailyPath)
	LinearLayout layout_sheetDailyPath;

	/**
	 * Markers keyed by device id. The map is static, so it is shared by all instances of this
	 * fragment.
	 */
	private static HashMap<Integer, Marker> markerSet = null;
	final LatLngInterpolator latLngInterpolator = new LatLngInterpolator.Spherical();
	@BindView(R.id.multiple_actionsMainMapSingleVehicle)
	FloatingActionsMenu menuMultipleActionSingleVehicle;
	@BindView(R.id.multiple_actionsMainMapMultipleVehicle)
	FloatingActionsMenu menuMultipleActionMultipleVehicle;
	private FloatingActionButton fabTraffic;
	private boolean fitBounds = true;
	private LatLngBounds.Builder builder;
	private GoogleMap mMap;
	private boolean isTrailing;
	private Context mContext;
	private LocationManager mlocManager;
	GoogleApiClient googleApiClient;
	private boolean isLocked;
	private SessionManager mSessionManager;
	/**
	 * 0 means no single device is selected; showDeviceData is skipped on full refreshes then.
	 */
	int device_id = 0;
	private Polyline mPolyline;
	private List<BoltReportPathPojo> data;
	private boolean isShowPath;
	private boolean isShowPathDaily;
	private ArrayList<LatLng> latLngArray;
	private CountDownTimer timer;
	private int deviceCount = 0;
	private String dateFrom = "";
	private String dateTo = "";
	private String startTime = "00:00";
	private String endTime = "23:59";

	private HashMap<Integer, ArrayList<LatLng>> animationMap; // DEVICE ID LATLNG MAP TO DISPLAY ANIMATION
	private HashMap<Integer, Boolean> animationCheckMap; // DEVICE ID CHECK IS MARKER ANIMATE OR NOT
	private int pathDeviceId = 0; // 0: NO PATH SHOW. POSITIVE VALUE: DEVICE ID

	private Handler animationHandler = new Handler();

	/**
	 * Loads today's path for device_id and replaces the drawn polyline. If the list is empty, or
	 * the call returns 204, another error code or fails, the progress is hidden, a toast is shown,
	 * isShowPathDaily is cleared and the line is removed. A 401 logs the user out instead.
	 */
	private void getPathForDeviceDaily(boolean showDialog) {
		if (showDialog) {
			showProgress(getString(R.string.progress_please_wait_));
		}
		String age = Credentials.basic(mSessionManager.getUsername(), mSessionManager.getPassword());

		Retrofit2Client.getInstance().getExploreService()
				.getDevicePathDaily(age, String.valueOf(device_id), "1")
				.enqueue(new Callback<ResponseModel<List<BoltDevicePathPojo>>>() {
					@Override
					public void onResponse(Call<ResponseModel<List<BoltDevicePathPojo>>> call, Response<ResponseModel<List<BoltDevicePathPojo>>> response) {
						if (response.code() == 200) {
							List<BoltDevicePathPojo> data = response.body().getData();
							if (data != null && !data.isEmpty()) {
								// Cleared before refilling so that points from an earlier path are
								// not joined to the new one.
								latLngArray.clear();
								// Set only when points were returned; 0 means no path is shown.
								pathDeviceId = device_id;
								for (int i = 0; i < response.body().getData().size(); i++) {
									LatLng source_path = new LatLng(Double.parseDouble(response.body()
											.getData().get(i).getLatitude()),
											Double.parseDouble(response.body().getData().get(i).getLongitude()));
									latLngArray.add(source_path);
								}
								drawPathLineOnMap(latLngArray);
								// The marker fetch covers the first to the last returned server
								// time, parsed as "yyyy-MM-dd HH:mm:ss". With a single point,
								// start and end are equal.
								long unix_start = BoltCommonMethods.getUnix(data.get(0).getServerTime(), "yyyy-MM-dd HH:mm:ss");
								long unix_end = BoltCommonMethods.getUnix(data.get(data.size() - 1).getServerTime(), "yyyy-MM-dd HH:mm:ss");
								fetchMarkerForToday(unix_start, unix_end, false);
								// The marker is animated only if it exists and the path has at
								// least two points. It moves to the last point of the path.
								if (markerSet.containsKey(device_id) && latLngArray.size() > 1) {
									MarkerAnimations.animateMarkerToICS(markerSet.get(device_id), latLngArray.get(latLngArray.size() - 1), latLngInterpolator);
									CameraUpdateFactory.newCameraPosition(new CameraPosition.Builder()
											.target(latLngArray.get(latLngArray.size() - 1))
											.zoom(mMap.getCameraPosition().zoom)
											.build());
								}

								// Dims the daily-path sheet while a path is on the map.
								layout_sheetDailyPath.setAlpha(0.4f);
							} else {
								hideProgress();
								Toast.makeText(mContext, getString(R.string.toast_path_not_available), Toast.LENGTH_SHORT).show();
								isShowPathDaily = false;
								clearPolyLine();
							}
						} else if (response.code() == 204) {
							hideProgress();
							Toast.makeText(mContext, getString(R.string.toast_path_not_available), Toast.LENGTH_SHORT).show();
							isShowPathDaily = false;
							clearPolyLine();
						} else if (response.code() == 401) {
							hideProgress();
							BoltCommonMethods.logoutUnauthorizedUser(mContext);
						} else {
							hideProgress();
							Toast.makeText(mContext, getString(R.string.toast_request_failed_try_again), Toast.LENGTH_SHORT).show();
							isShowPathDaily = false;
							clearPolyLine();
						}
					}

					@Override
					public void onFailure(Call<ResponseModel<List<BoltDevicePathPojo>>> call, Throwable t) {
						hideProgress();
						Toast.makeText(mContext, getString(R.string.toast_request_failed_try_again), Toast.LENGTH_SHORT).show();
						isShowPathDaily = false;
						clearPolyLine();
					}
				});
	}

	/**
	 * Mirrors onStart. Unregistering stops socket events, and removing the runnable and clearing
	 * both maps stops marker animation while stopped, so it starts fresh.
	 */
	@Override
	public void onStop() {
		super.onStop();
		if (EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().unregister(this);
		}
		hideProgress();
		mSessionManager.setReadyStatus(false);
		animationHandler.removeCallbacks(animationRunnable);
		animationMap.clear();
		animationCheckMap.clear();
		try {
			// Keep-screen-on is set only for a single selected device in onStart, so it is cleared
			// under the same condition.
			if (mSessionManager.getSelectedDeviceIdList().size() == 1) {
				getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Resets the path state every time the map becomes ready. onStart reads latLngArray, which is
	 * created here.
	 */
	@Override
	public void onMapReady(GoogleMap googleMap) {
		mMap = googleMap;
		isShowPath = false;
		isShowPathDaily = false;

		latLngArray = new ArrayList<>();

		clearPolyLine();

		builder = new LatLngBounds.Builder();
		hideProgress();
		setUpMapIfNeeded();

		// Enable my location button
		mMap.getUiSettings().setMyLocationButtonEnabled(true);

		// Set a listener for my location button click
		mMap.setOnMyLocationButtonClickListener(this);

		// Check for my location permission
		if (ActivityCompat.checkSelfPermission(mContext, android.Manifest.permission.ACCESS_FINE_LOCATION)
				!= PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(mContext, android.Manifest.permission.ACCESS_COARSE_LOCATION)
				!= PackageManager.PERMISSION_GRANTED) {

			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				// Runtime permission requests exist only from API 23, so older versions skip this.
				// Only fine location is asked for, with request code 201.
				ActivityCompat.requestPermissions((Activity) mContext, new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION}, 201);
			}
		} else {
			mMap.setMyLocationEnabled(true);
		}

		// Sync the traffic button with the traffic layer state
		if (mMap.isTrafficEnabled()) { // true if traffic layer is enable
			fabTraffic.setTag("trafficOn");
			fabTraffic.setImageResource(R.drawable.ic_new_traffic_on);
			mMap.setTrafficEnabled(true);
		} else { // true if traffic layer is disable
			fabTraffic.setTag("trafficOff");
			fabTraffic.setImageResource(R.drawable.ic_new_traffic_off);
			mMap.setTrafficEnabled(false);
		}

		// set map styling
		mMap.setMapStyle(MapStyleOptions.loadRawResourceStyle(mContext, R.raw.style_json));

		// Marker click listener
		mMap.setOnMarkerClickListener(this);

		// Map click listener
		mMap.setOnMapClickListener(this);

		// Enable the map toolbar
		mMap.getUiSettings().setMapToolbarEnabled(true);

		mMap.setOnCameraMoveStartedListener(new GoogleMap.OnCameraMoveStartedListener() {
			@Override
			public void onCameraMoveStarted(int reason) {
				// Only user gestures clear fitBounds; camera moves made by the app keep
				// auto-fitting on. onStart sets it back to true.
				if (reason == GoogleMap.OnCameraMoveStartedListener.REASON_GESTURE) {
					fitBounds = false;
				}
			}
		});
	}

	/**
	 * If GPS is on, the camera moves to the last known fix at zoom 16, trying GPS, then network,
	 * then passive. If GPS is off, a settings check is started. It runs only while googleApiClient
	 * is null, so repeated calls do not stack checks.
	 */
	private void checkGPSenabled() {
		if (mlocManager != null) {
			if (mlocManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
				if (ActivityCompat.checkSelfPermission(mContext, android.Manifest.permission.ACCESS_FINE_LOCATION)
						!= PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(mContext, android.Manifest.permission.ACCESS_COARSE_LOCATION)
						!= PackageManager.PERMISSION_GRANTED) {
					return;
				}
				Location location = mlocManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
				if (location == null) {
					location = mlocManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
				}
				if (location == null) {
					location = mlocManager.getLastKnownLocation(LocationManager.PASSIVE_PROVIDER);
				}

				if (location != null) {
					try {
						CameraUpdate cameraUpdate = CameraUpdateFactory.newCameraPosition(new CameraPosition.Builder()
								.target(new LatLng(location.getLatitude(), location.getLongitude()))
								.zoom(16)
								.build());

						mMap.animateCamera(cameraUpdate);
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					Toast.makeText(mContext, "Location not available.", Toast.LENGTH_SHORT).show();
				}

			} else if (googleApiClient == null) {
				googleApiClient = new GoogleApiClient.Builder(mContext).addApi(LocationServices.API)
						.addConnectionCallbacks(new GoogleApiClient.ConnectionCallbacks() {
							@Override
							public void onConnected(Bundle arg0) {

							}

							@Override
							public void onConnectionSuspended(int arg0) {
							}
						})
						.addOnConnectionFailedListener(new GoogleApiClient.OnConnectionFailedListener() {
							@Override
							public void onConnectionFailed(ConnectionResult result) {
							}
						}).build();
				googleApiClient.connect();

				LocationRequest locationRequest = LocationRequest.create();
				locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
				// Asks for updates every 30 s, but accepts them as often as every 5 s.
				locationRequest.setInterval(30 * 1000);
				locationRequest.setFastestInterval(5 * 1000);
				LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder()
						.addLocationRequest(locationRequest);

				// Shows the settings prompt even if the user declined it before.
				builder.setAlwaysShow(true);

				PendingResult<LocationSettingsResult> result = LocationServices.SettingsApi.checkLocationSettings(googleApiClient, builder.build());
				result.setResultCallback(resultResultCallback);
			}
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// On cancel the client is dropped, so the next checkGPSenabled builds a new one and asks
		// again. On OK the camera moves to the passive provider's last fix.
		if (requestCode == 1000) {
			switch (resultCode) {
				case Activity.RESULT_OK: {
					if (ActivityCompat.checkSelfPermission(mContext, android.Manifest.permission.ACCESS_FINE_LOCATION)
							!= PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(mContext, android.Manifest.permission.ACCESS_COARSE_LOCATION)
							!= PackageManager.PERMISSION_GRANTED) {
						return;
					}

					Location location = mlocManager.getLastKnownLocation(LocationManager.PASSIVE_PROVIDER);
					if (location != null) {
						try {
							CameraUpdate cameraUpdate = CameraUpdateFactory.newCameraPosition(new CameraPosition.Builder()
									.target(new LatLng(mlocManager.getLastKnownLocation(LocationManager.PASSIVE_PROVIDER).getLatitude(),
											mlocManager.getLastKnownLocation(LocationManager.PASSIVE_PROVIDER).getLongitude()))
									.zoom(16)
									.build());

							if (null != mMap) {
								mMap.animateCamera(cameraUpdate);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					break;
				}
				case Activity.RESULT_CANCELED: {
					googleApiClient = null;
					break;
				}
				default: {
					break;
				}
			}
		}
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEvent(CheckGeofenceEvent event) {

		switch (event.getEvent()) {
			// Geofences are redrawn for this event only when the main activity has flagged the map
			// for clearing.
			case 100043:
				if (BoltMainActivity.shouldClearMap) {
					createGeoFence(event.getList(), true);
				}
				break;
		}
	}

	/**
	 * Update type 2 is a per-device change, type 1 a full refresh and type 0 a connection notice.
	 * Addresses are looked up only for the first changed id. With 100 or more devices and several
	 * selected, the lookup is skipped and markers are moved directly.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEvent(final SocketToTracker event) {

		// Events that arrive while the fragment is hidden are dropped, not queued.
		if (!isVisible()) {
			return;
		}

		if (event.getUpdateType() == 2) {
			if (mSessionManager.getSelectedDeviceIdList().size() == 1) {
				if (event.isPositionUpdate()) {
					// getAddress
					new GetAddressForVehicleList(mContext, RealmManager.getInstance().getTrackerByDeviceId(event.getChangedIds().get(0)), 0,
							new VehicleListAddressDelegate() {
								@Override
								public void getResult(int index) {
									// The address lookup finishes later, so the fragment may have
									// been detached or hidden by then. The map is touched only if
									// it is still attached and visible.
									if (!isDetached()) {
										if (isVisible()) {
											updateSelectedInMarkerGroup(event.getChangedIds());
										}
									}
								}
							}).executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
				} else {
					showDeviceData();
				}
			} else if (deviceCount < 100) {
				if (event.isPositionUpdate()) {
					// getAddress
					new GetAddressForVehicleList(mContext, RealmManager.getInstance().getTrackerByDeviceId(event.getChangedIds().get(0)), 0,
							new VehicleListAddressDelegate() {
								@Override
								public void getResult(int index) {
									if (!isDetached()) {
										if (isVisible()) {
											updateSelectedInMarkerGroup(event.getChangedIds());
										}
									}
								}
							}).executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);

				} else {
					showDeviceData();
				}
			} else {
				if (mSessionManager.getSelectedDeviceIdList().size() == 1) {
					// getAddress
					new GetAddressForVehicleList(mContext, RealmManager.getInstance().getTrackerByDeviceId(event.getChangedIds().get(0)), 0,
							new VehicleListAddressDelegate() {
								@Override
								public void getResult(int index) {
									if (!isDetached()) {
										if (isVisible()) {
											updateSelectedInMarkerGroup(event.getChangedIds());
										}
									}
								}
							}).executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);

				} else {
					if (!isDetached()) {
						if (isVisible()) {
							if (event.isPositionUpdate()) {
								updateSelectedInMarkerGroup(event.getChangedIds());
							} else {
								showDeviceData();
							}
						}
					}
				}
			}
		} else if (event.getUpdateType() == 1) {
			setSocketTextVisibility(false);
			setLoaderVisibility(false);

			// Once the user has dragged the camera (fitBounds false), markers are moved in place
			// so the view stays put. Otherwise the map is rebuilt, unless a path or trail is being
			// shown.
			if (mSessionManager.getSelectedDeviceIdList().size() != 1) {
				if (!fitBounds) {
					updateSelectedInMarkerGroup(event.getChangedIds());
				} else {
					BoltMainActivity.shouldClearMap = true;
					if (!isShowPath && !isShowPathDaily && !isTrailing) {
						setUpMapIfNeeded();
					}
				}
			}

			if (event.isPositionUpdate()) {
				// getAddress
				new GetAddressForVehicleListAll(mContext, RealmManager.getInstance().getDeviceIdListFromTrackerData(),
						new VehicleListAddressDelegateAll() {
							@Override
							public void getResult() {
								try {
									// The delegate may call back off the UI thread, so
									// showDeviceData is posted to the activity's thread. It runs
									// only when a device is selected.
									ThreadHelper.run(true, getActivity(), new Runnable() {
										@Override
										public void run() {
											if (device_id != 0) {
												showDeviceData();
											}
										}
									});
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}).executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
			}
		} else if (event.getUpdateType() == 0) {
			// The socket notice is shown only below 100 devices, the same limit that turns off
			// per-update address lookups.
			if (mSessionManager.getDeviceCount() < 100) {
				setSocketTextVisibility(true);
			}
		}
	}

	/**
	 * Each start collapses both action menus, re-enables auto-fit, cancels any timer and resets
	 * the range to the whole day, 00:00 to 23:59.
	 */
	@Override
	public void onStart() {
		super.onStart();
		if (!EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().register(this);
		}

		if (menuMultipleActionSingleVehicle.isExpanded()) {
			menuMultipleActionSingleVehicle.collapseImmediately();
		}

		if (menuMultipleActionMultipleVehicle.isExpanded()) {
			menuMultipleActionMultipleVehicle.collapseImmediately();
		}

		fitBounds = true;
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		dateFrom = "";
		dateTo = "";
		startTime = "00:00";
		endTime = "23:59";

		// A path is re-fetched only if one was on screen (latLngArray not empty). With several
		// trackers stored, this also needs exactly one selected device.
		if (RealmManager.getInstance().getAllData().size() > 1) {
			if (mSessionManager.isInternetAvailable()) {
				if (mSessionManager.getSelectedDeviceIdList().size() == 1) {
					if (latLngArray.size() > 0) {
						if (isShowPath) {
							getPathForDevice(false);
						}
						if (isShowPathDaily) {
							getPathForDeviceDaily(false);
						}
					}
				}
			}

		} else if (RealmManager.getInstance().getAllData().size() == 1) {
			if (mSessionManager.isInternetAvailable()) {
				if (latLngArray.size() > 0) {
					if (isShowPath) {
						getPathForDevice(false);
					}
					if (isShowPathDaily) {
						getPathForDeviceDaily(false);
					}
				}
			}
		}

		handlingTrail();

		// The map always starts unlocked after returning to the fragment.
		isLocked = false;
		imgLockScreen.setImageResource(R.drawable.ic_map_unlocked);

		try {
			if (mSessionManager.getSelectedDeviceIdList().size() == 1) {
				getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * An empty list or a missing map leaves any existing line as it is. Otherwise the old line is
	 * removed before the new one is added.
	 */
	private void drawPathLineOnMap(ArrayList<LatLng> latLngArray) {
		if (mMap != null) {
			if (latLngArray.size() > 0) {
				if (mPolyline != null) {
					mPolyline.remove();
				}
				addPolyline(latLngArray);
			}
		}
	}
}
