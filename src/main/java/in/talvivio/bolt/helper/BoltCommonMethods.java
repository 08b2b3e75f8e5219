package in.talvivio.bolt.helper;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Build;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.google.android.libraries.maps.GoogleMap;
import com.google.android.libraries.maps.model.BitmapDescriptorFactory;
import com.google.android.libraries.maps.model.LatLng;
import com.google.android.libraries.maps.model.MarkerOptions;

import in.talvivio.bolt.R;
import in.talvivio.bolt.activity.BoltLoginActivity;
import in.talvivio.bolt.boltPojos.GeofenceResponse;
import in.talvivio.bolt.boltPojos.MarkerFirebasePojo;
import in.talvivio.bolt.boltPojos.TrackerData;
import in.talvivio.bolt.geofence.Geofence;
import in.talvivio.bolt.geofence.GeofenceGeometry;
import in.talvivio.bolt.interfaces.SearchItemSelectedDelegate;
import in.talvivio.bolt.managers.RealmManager;
import in.talvivio.bolt.managers.SessionManager;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

/**
 * Helpers shared by the screens: date and unit conversions, map drawing, dialogs, logout and the
 * per-build (app_name) feature switches.
 */
public class BoltCommonMethods {

    /** A mobilize/immobilize request may follow the previous one only after this long. */
    private static final long IMMOBILIZE_GAP_MILLIS = TimeUnit.SECONDS.toMillis(10);

    private final Context mContext;

    public BoltCommonMethods(Context mContext) {
        this.mContext = mContext;
    }

    /**
     * Hides the soft keyboard of the activity this helper was made with.
     */
    public void hideKeyboard() {
        if (!(mContext instanceof Activity)) {
            return;
        }
        Activity activity = (Activity) mContext;
        View view = activity.getCurrentFocus();
        if (view == null) {
            view = activity.getWindow().getDecorView();
        }
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    // ---------------------------------------------------------------- dates

    /**
     * Formats epoch millis with the pattern, in UTC when inUtc is set and in the device's time
     * zone otherwise.
     */
    public static String convertDate(long millis, String pattern, boolean inUtc) {
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.ENGLISH);
        if (inUtc) {
            format.setTimeZone(TimeZone.getTimeZone("UTC"));
        }
        return format.format(new Date(millis));
    }

    /**
     * Rewrites a date text from one pattern to another; the text is returned unchanged when it
     * does not match inPattern.
     */
    public static String convertDate(String date, String inPattern, String outPattern) {
        try {
            Date parsed = new SimpleDateFormat(inPattern, Locale.ENGLISH).parse(date);
            return new SimpleDateFormat(outPattern, Locale.ENGLISH).format(parsed);
        } catch (ParseException | NullPointerException e) {
            return date;
        }
    }

    /**
     * Server times are UTC; this rewrites one into the device's time zone with outPattern.
     */
    public static String convertChinaTime(String time, String inPattern, String outPattern) {
        return convertBetweenZones(time, inPattern, TimeZone.getTimeZone("UTC"), outPattern, TimeZone.getDefault());
    }

    /**
     * The opposite of convertChinaTime: a time picked on the device (local time, IST for the
     * app's users) rewritten in UTC for a server request.
     */
    public static String convertDateISTToUTC(String date, String inPattern, String outPattern) {
        return convertBetweenZones(date, inPattern, TimeZone.getDefault(), outPattern, TimeZone.getTimeZone("UTC"));
    }

    private static String convertBetweenZones(String date, String inPattern, TimeZone inZone, String outPattern, TimeZone outZone) {
        try {
            SimpleDateFormat in = new SimpleDateFormat(inPattern, Locale.ENGLISH);
            in.setTimeZone(inZone);
            SimpleDateFormat out = new SimpleDateFormat(outPattern, Locale.ENGLISH);
            out.setTimeZone(outZone);
            return out.format(in.parse(date));
        } catch (ParseException | NullPointerException e) {
            return date;
        }
    }

    /**
     * Epoch millis of a date text, read in the device's time zone unless the pattern carries a
     * zone; 0 when the text does not match.
     */
    public static long getUnix(String date, String pattern) {
        try {
            return new SimpleDateFormat(pattern, Locale.ENGLISH).parse(date).getTime();
        } catch (ParseException | NullPointerException e) {
            return 0;
        }
    }

    public static boolean isValidFormat(String date, String pattern) {
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.ENGLISH);
        format.setLenient(false);
        try {
            format.parse(date);
            return true;
        } catch (ParseException | NullPointerException e) {
            return false;
        }
    }

    /**
     * True when both epoch millis fall on the same calendar day in the device's time zone.
     */
    public static boolean isSameDay(long first, long second) {
        Calendar a = Calendar.getInstance();
        a.setTimeInMillis(first);
        Calendar b = Calendar.getInstance();
        b.setTimeInMillis(second);
        return a.get(Calendar.YEAR) == b.get(Calendar.YEAR) && a.get(Calendar.DAY_OF_YEAR) == b.get(Calendar.DAY_OF_YEAR);
    }

    // ---------------------------------------------------------------- units and geometry

    /** Tracker speeds come in knots. */
    public static double convertKnotsToKmph(double knots) {
        return knots * 1.852;
    }

    /** Distance between two points in kilometres. */
    public static double getDistanceBtwLatLng(LatLng from, LatLng to) {
        float[] results = new float[1];
        Location.distanceBetween(from.latitude, from.longitude, to.latitude, to.longitude, results);
        return results[0] / 1000.0;
    }

    /** Initial bearing from one point to the other, in degrees clockwise from north (0-360). */
    public static float getAzimuthBearing(LatLng from, LatLng to) {
        double lat1 = Math.toRadians(from.latitude);
        double lat2 = Math.toRadians(to.latitude);
        double dLng = Math.toRadians(to.longitude - from.longitude);
        double y = Math.sin(dLng) * Math.cos(lat2);
        double x = Math.cos(lat1) * Math.sin(lat2) - Math.sin(lat1) * Math.cos(lat2) * Math.cos(dLng);
        return (float) ((Math.toDegrees(Math.atan2(y, x)) + 360) % 360);
    }

    /**
     * Calories burnt walking the steps: stride = 41.5 % of the height (cm), about 0.57 kcal per kg
     * of body weight per km.
     */
    public static String getCaloriesCount(long steps, double height, double weight) {
        double strideKm = height * 0.415 / 100000.0;
        double calories = steps * strideKm * weight * 0.57;
        return new DecimalFormat("#.#").format(calories) + " kcal";
    }

    /**
     * The first address line the device geocoder gives for the point, "" when it gives none.
     */
    public static String getAddressFromPosition(LatLng latLng, Context context) {
        try {
            List<Address> addresses = new Geocoder(context, Locale.getDefault())
                    .getFromLocation(latLng.latitude, latLng.longitude, 1);
            if (addresses != null && addresses.size() > 0 && addresses.get(0).getAddressLine(0) != null) {
                return addresses.get(0).getAddressLine(0);
            }
        } catch (IOException | IllegalArgumentException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * The name of the first stored geofence (circle or polygon) the point lies in, "" when none.
     */
    public static String showGeofenceNameForAddress(double latitude, double longitude) {
        List<GeofenceResponse> geofences = RealmManager.getInstance().getGeofencesExcludingPolyline();
        if (geofences == null) {
            return "";
        }
        for (GeofenceResponse geofenceResponse : geofences) {
            GeofenceGeometry geometry = new Geofence(geofenceResponse).getGeometry();
            if (geometry != null && geometry.containsPoint(latitude, longitude) && geofenceResponse.getName() != null) {
                return geofenceResponse.getName();
            }
        }
        return "";
    }

    // ---------------------------------------------------------------- map drawing

    /**
     * Puts flat arrows along a path pointing the way it runs: one on the middle of about every
     * twentieth of the path's segments, skipping segments too short to show a direction.
     */
    public static void addDirectionMarker(ArrayList<LatLng> mPlaybackPathCoordinates, Bitmap arrowBitmap, GoogleMap mMap) {
        if (mMap == null || mPlaybackPathCoordinates == null || mPlaybackPathCoordinates.size() < 2) {
            return;
        }
        int step = Math.max(1, (mPlaybackPathCoordinates.size() - 1) / 20);
        for (int i = 1; i < mPlaybackPathCoordinates.size(); i += step) {
            LatLng from = mPlaybackPathCoordinates.get(i - 1);
            LatLng to = mPlaybackPathCoordinates.get(i);
            if (getDistanceBtwLatLng(from, to) < 0.01) {
                continue;
            }
            LatLng middle = new LatLng((from.latitude + to.latitude) / 2, (from.longitude + to.longitude) / 2);
            mMap.addMarker(new MarkerOptions()
                    .position(middle)
                    .icon(BitmapDescriptorFactory.fromBitmap(arrowBitmap))
                    .anchor(0.5f, 0.5f)
                    .rotation(getAzimuthBearing(from, to))
                    .flat(true));
        }
    }

    /**
     * The vehicle icon with its name in a label above it. The icon is turned to the vehicle's
     * course here, since a labelled marker itself is not rotated (the label stays upright);
     * watches and the vehicle types the map never rotates keep their icon upright.
     */
    public static Bitmap getMarkerIconWithLabel(Context mContext, Bitmap watchBitmap, TrackerData pModel) {
        Bitmap icon = watchBitmap;
        if (isRotatable(pModel) && pModel.getCourse() != 0) {
            Matrix matrix = new Matrix();
            matrix.postRotate(pModel.getCourse());
            icon = Bitmap.createBitmap(watchBitmap, 0, 0, watchBitmap.getWidth(), watchBitmap.getHeight(), matrix, true);
        }
        return drawLabelAbove(mContext, pModel.getName() == null ? "" : pModel.getName(), icon);
    }

    /**
     * The base icon with the text in a label above it (playback stop markers).
     */
    public static Bitmap makeBitmap(Context context, String text, Bitmap base) {
        return drawLabelAbove(context, text == null ? "" : text, base);
    }

    private static boolean isRotatable(TrackerData pModel) {
        int type = pModel.getVehicleType();
        return !"watch".equals(pModel.getProtocol())
                && type != 3 && type != 4 && type != 6 && type != 10 && type != 11 && type != 12 && type != 13;
    }

    private static Bitmap drawLabelAbove(Context context, String text, Bitmap icon) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        float padding = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, metrics);
        Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(Color.BLACK);
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, metrics));
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setFakeBoldText(true);
        Paint.FontMetrics fontMetrics = textPaint.getFontMetrics();

        float labelWidth = textPaint.measureText(text) + 2 * padding;
        float labelHeight = (fontMetrics.descent - fontMetrics.ascent) + 2 * padding;
        int width = (int) Math.ceil(Math.max(labelWidth, icon.getWidth()));
        int height = (int) Math.ceil(labelHeight + padding + icon.getHeight());

        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);

        Paint boxPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        boxPaint.setColor(Color.WHITE);
        RectF box = new RectF((width - labelWidth) / 2, 0, (width + labelWidth) / 2, labelHeight);
        canvas.drawRoundRect(box, padding, padding, boxPaint);
        boxPaint.setStyle(Paint.Style.STROKE);
        boxPaint.setColor(Color.DKGRAY);
        canvas.drawRoundRect(box, padding, padding, boxPaint);
        canvas.drawText(text, width / 2f, padding - fontMetrics.ascent, textPaint);

        canvas.drawBitmap(icon, (width - icon.getWidth()) / 2f, labelHeight + padding, null);
        return result;
    }

    // ---------------------------------------------------------------- image markers

    /**
     * The markers of the device stored between the two times (epoch ms, both included).
     */
    public static ArrayList<MarkerFirebasePojo> getFilteredMarkerList(ArrayList<MarkerFirebasePojo> markerList, long mStartOfTime, long mEndTime, int device_id) {
        ArrayList<MarkerFirebasePojo> filtered = new ArrayList<>();
        for (MarkerFirebasePojo marker : getFilteredMarkerListWithoutTimeLimit(markerList, device_id)) {
            if (marker.getTimestamp() >= mStartOfTime && marker.getTimestamp() <= mEndTime) {
                filtered.add(marker);
            }
        }
        return filtered;
    }

    public static ArrayList<MarkerFirebasePojo> getFilteredMarkerListWithoutTimeLimit(ArrayList<MarkerFirebasePojo> markerList, int device_id) {
        ArrayList<MarkerFirebasePojo> filtered = new ArrayList<>();
        for (MarkerFirebasePojo marker : markerList) {
            if (marker != null && String.valueOf(device_id).equals(marker.getDeviceId())) {
                filtered.add(marker);
            }
        }
        return filtered;
    }

    // ---------------------------------------------------------------- files

    public static byte[] getBytes(InputStream imageStream) throws IOException {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        byte[] chunk = new byte[8192];
        int read;
        try {
            while ((read = imageStream.read(chunk)) != -1) {
                buffer.write(chunk, 0, read);
            }
        } finally {
            imageStream.close();
        }
        return buffer.toByteArray();
    }

    // ---------------------------------------------------------------- session

    /**
     * True when the last mobilize/immobilize request answered by the server is at least 10
     * seconds old, i.e. a new one may be sent now.
     */
    public static boolean isLastImmobilize10SecAgo(SessionManager mSessionManager) {
        return System.currentTimeMillis() - mSessionManager.getLastMobilizeImmobilizeTime() >= IMMOBILIZE_GAP_MILLIS;
    }

    /**
     * The fields the parking-mode service takes to renew an expired bearer token.
     */
    public static HashMap<String, String> getRefreshTokenHashMap(SessionManager mSessionManager) {
        HashMap<String, String> map = new HashMap<>();
        map.put("refresh_token", mSessionManager.getRefreshBearerToken());
        return map;
    }

    /**
     * The server no longer accepts the stored credentials: the session ends.
     */
    public static void logoutUnauthorizedUser(Context context) {
        logout(context, R.string.toast_session_expired);
    }

    /**
     * The server reports the account as disabled: the session ends.
     */
    public static void logoutDisabledUser(Context context) {
        logout(context, R.string.toast_account_disabled);
    }

    /**
     * Clears the stored session (keeping only the chosen language) and every stored record, then
     * opens the login screen as a new task.
     */
    private static void logout(Context context, int messageRes) {
        SessionManager sessionManager = SessionManager.getInstance(context);
        String languagePreference = sessionManager.getLanguagePreference();
        sessionManager.clearSharedPref();
        sessionManager.saveLanguagePreference(languagePreference);
        RealmManager.getInstance().deleteAllRealm();

        Toast.makeText(context, context.getString(messageRes), Toast.LENGTH_LONG).show();
        Intent intent = new Intent(context, BoltLoginActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
        if (context instanceof Activity) {
            ((Activity) context).finish();
        }
    }

    // ---------------------------------------------------------------- device and build

    public static String getDeviceDensity(Context context) {
        int dpi = context.getResources().getDisplayMetrics().densityDpi;
        if (dpi <= DisplayMetrics.DENSITY_LOW) return "ldpi";
        if (dpi <= DisplayMetrics.DENSITY_MEDIUM) return "mdpi";
        if (dpi <= DisplayMetrics.DENSITY_HIGH) return "hdpi";
        if (dpi <= DisplayMetrics.DENSITY_XHIGH) return "xhdpi";
        if (dpi <= DisplayMetrics.DENSITY_XXHIGH) return "xxhdpi";
        return "xxxhdpi";
    }

    /**
     * The package of this build, for android.resource sound URIs and the store link.
     */
    public static String checkAppandReturnPackageName(Context context) {
        return context.getPackageName();
    }

    /** The build that opens on the dashboard instead of the map. */
    public static boolean shouldShowDashBoard(Context context) {
        return context.getString(R.string.app_name).equals("SARV TRACK");
    }

    /** Builds whose live-location link comes from the newer auth service ("v1/auth/live"). */
    public static boolean isShareURLPython(String appName) {
        return appName.equals("Bolt") || appName.equals("Sample Live");
    }

    /** Builds that offer the web reports of the auth service. */
    public static boolean shouldShowOtherReports(String appName) {
        return appName.equals("Bolt");
    }

    /** Builds with the smart-watch features (watch sheet, watch finder, LBS of a watch). */
    public static boolean isWatchFeatureAvailable(String appName) {
        return appName.equals("Bolt");
    }

    /**
     * The car finder sends the text command "find#", which gt06-family trackers (whose commands
     * end in '#', like "RELAY,0#") understand.
     */
    public static boolean shouldShowCarFinder(String protocol) {
        return protocol != null && protocol.equalsIgnoreCase("gt06");
    }

    /** Builds that renew subscriptions through the in-app subscription screen. */
    public static boolean shouldShowPaymentOption(String appName) {
        return appName.equals("Bolt");
    }

    /** Builds whose support runs through the in-app chat. */
    public static boolean shouldUseFreshChat(Context context) {
        return context.getString(R.string.app_name).equals("Bolt");
    }

    // ---------------------------------------------------------------- dialogs and views

    /**
     * Colours every number and label of a time picker.
     */
    public static void setTimePickerTextColor(TimePicker picker, int color) {
        setTextColorInTree(picker, color);
    }

    private static void setTextColorInTree(View view, int color) {
        if (view instanceof NumberPicker && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            ((NumberPicker) view).setTextColor(color);
        }
        if (view instanceof TextView) {
            ((TextView) view).setTextColor(color);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                setTextColorInTree(group.getChildAt(i), color);
            }
        }
    }

    /**
     * Told when a place search came back without a place.
     */
    public static void showSearchCannotCompletedDialog(Context context) {
        new AlertDialog.Builder(context)
                .setCancelable(true)
                .setMessage(context.getString(R.string.text_search_not_completed))
                .setPositiveButton(context.getString(R.string.alert_btn_ok), (dialog, which) -> dialog.dismiss())
                .create()
                .show();
    }

    /**
     * A searchable list of the vehicles' names. Picking one hands its TrackerData to the
     * delegate and closes the dialog. With showAllOption the list starts with "All Vehicles",
     * which hands over null.
     */
    public static void showSearchVehcleDialog(Context context, boolean showAllOption, ArrayList<TrackerData> list, SearchItemSelectedDelegate delegate) {
        Dialog searchDialog = new Dialog(context);
        searchDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        searchDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        searchDialog.setContentView(R.layout.dialog_search_vehicle);
        searchDialog.setCanceledOnTouchOutside(true);
        searchDialog.setCancelable(true);

        EditText searchText = searchDialog.findViewById(R.id.edt_searchIndexSearchDialog);
        ListView listView = searchDialog.findViewById(R.id.list_searchVehicleDialog);
        ArrayList<TrackerData> shown = new ArrayList<>();
        ArrayAdapter<String> adapter = new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, new ArrayList<>());
        listView.setAdapter(adapter);
        String allVehicles = context.getString(R.string.text_all_vehicles);

        Runnable filter = () -> {
            String query = searchText.getText().toString().trim().toLowerCase();
            shown.clear();
            adapter.clear();
            if (showAllOption && query.isEmpty()) {
                shown.add(null);
                adapter.add(allVehicles);
            }
            for (TrackerData trackerData : list) {
                String name = trackerData.getName() == null ? "" : trackerData.getName();
                if (query.isEmpty() || name.toLowerCase().contains(query)) {
                    shown.add(trackerData);
                    adapter.add(name);
                }
            }
            adapter.notifyDataSetChanged();
        };
        filter.run();

        searchText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                filter.run();
            }
        });
        listView.setOnItemClickListener((parent, view, position, id) -> {
            searchDialog.dismiss();
            delegate.onItemSelected(shown.get(position));
        });
        searchDialog.show();
    }
}
