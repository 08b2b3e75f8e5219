/*
 * Turns live tracker records and stored device records into map marker bitmaps. The constructor
 * reads the icon size and an optional online color from the session, builds one recolored bitmap
 * per vehicle type and state, and records the ids of subscription-expired devices. After that,
 * each lookup only picks among these cached bitmaps. getMarkerIcon tests, in this order: watch
 * protocol, expiry, 24-hour staleness, a deactivated flag, ignition, and idle time. The two list
 * methods map a category string to the same numeric types and yield only expired, inactive or off
 * images.
 */
package in.talvivio.bolt;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;

import androidx.appcompat.content.res.AppCompatResources;

import in.talvivio.bolt.boltPojos.DevicesResponse;
import in.talvivio.bolt.boltPojos.TrackerData;
import in.talvivio.bolt.helper.BoltCommonMethods;
import in.talvivio.bolt.managers.RealmManager;
import in.talvivio.bolt.managers.SessionManager;
import in.talvivio.bolt.realmModels.DevicesRealm;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Every instance builds and keeps its own full set of bitmaps, so each new instance repeats all
 * the drawable loading and recoloring done in the constructor. Settings and expiry data are read
 * only at construction, except label visibility, which is read on each call.
 */
public class GetMarkerIcon {

    /**
     * Used to load drawables while the bitmaps are built. On every status lookup it is also used
     * to read the app_name string that selects which status rules apply, and it is passed on to
     * the label renderer.
     */
    private Context mContext;
    /**
     * Source of three settings: icon size and online color, read once in readyMarkerBitmaps, and
     * label visibility, read on every getMarkerIcon call.
     */
    private SessionManager mSessionManager;

    /**
     * One cached image per vehicle type and state. Each is filled once by readyMarkerBitmaps and
     * then returned by reference, so every caller shares the same Bitmap objects. Only car, truck,
     * bike and personal have their own expired image, and the watch image has no state variants.
     */
    private Bitmap carOnBitmap, carOffBitmap, carInactiveBitmap, carIdleBitmap, carDeactivatedBitmap,
            bikeOnBitmap, bikeOffBitmap, bikeInactiveBitmap, bikeIdleBitmap, bikeDeactivatedBitmap,
            truckOnBitmap, truckOffBitmap, truckInactiveBitmap, truckIdleBitmap, truckDeactivatedBitmap,
            personalActiveBitmap, personalOffBitmap, personalInactiveBitmap, personalIdleBitmap,
            personalDeactivatedBitmap, busOnBitmap, busOffBitmap, busInactiveBitmap, busIdleBitmap,
            busDeactivatedBitmap, trainOnBitmap, trainOffBitmap, trainInactiveBitmap, trainIdleBitmap,
            trainDeactivatedBitmap, eRickshawOnBitmap, eRickshawOffBitmap, eRickshawInactiveBitmap,
            eRickshawIdleBitmap, eRickshawDeactivatedBitmap, ambulanceOnBitmap, ambulanceOffBitmap,
            ambulanceInactiveBitmap, ambulanceIdleBitmap, ambulanceDeactivatedBitmap,
            tankerOnBitmap, tankerOffBitmap, tankerInactiveBitmap, tankerIdleBitmap,
            tankerDeactivatedBitmap, tractorOnBitmap, tractorOffBitmap, tractorInactiveBitmap,
            tractorIdleBitmap, tractorDeactivatedBitmap, craneOnBitmap, craneOffBitmap,
            craneInactiveBitmap, craneIdleBitmap, craneDeactivatedBitmap, carExpiredBitmap,
            bikeExpiredBitmap, truckExpiredBitmap, personalExpiredBitmap, watchBitmap;

    /**
     * Ids of devices whose subscription has expired, captured once in the constructor. Each lookup
     * tests it before any live status, so an expired device always shows an expired image.
     * ArrayList.contains scans the whole list on every lookup.
     */
    private ArrayList<Integer> expiredIdsList;

    /**
     * Must receive a usable Context. Everything needed by the lookup methods is prepared here, so
     * a fully built instance needs no further setup calls.
     */
    public GetMarkerIcon(Context context) {
        this.mContext = context;
        // Must be assigned before readyMarkerBitmaps runs, because that method reads the icon size
        // and online color through this manager.
        mSessionManager = SessionManager.getInstance(context);
        // Only the keys of the expiry map matter. getSubscriptionExpiredVehicleIds matches them
        // against the stored device list and keeps the matching integer ids, which is the form the
        // lookups compare against.
        expiredIdsList = getSubscriptionExpiredVehicleIds(RealmManager.getInstance().getVehicleSubscriptionExpiryDetails());
        // Builds every bitmap up front, so the lookup methods can return at once without loading
        // resources or recoloring pixels.
        readyMarkerBitmaps();
    }

    /**
     * prepares bitmap for markers
     */
    private void readyMarkerBitmaps() {

        //declare drawable
        Drawable pCarDrawable, pBikeDrawable, pTruckDrawable,
                pPersonalDrawable, pBusDrawable, pTrainDrawable,
                pEricshawDrawable, pAmbulanceDrawable, pTankerDrawable,
                pTractorDrawable, pCraneDrawable, pWatchDrawable;

        //select drawable depending on its size
        switch (mSessionManager.getVehicleIconType()) {
            // A size setting of 0 selects the _small drawables. getVehicleIconType is read once,
            // so changing the size later has no effect on this instance.
            case 0: {
                //small
                pCarDrawable = AppCompatResources.getDrawable(mContext,
                        R.drawable.ic_car_small);
                pBikeDrawable = AppCompatResources.getDrawable(mContext,
                        R.drawable.ic_bike_small);
                pTruckDrawable = AppCompatResources.getDrawable(mContext,
                        R.drawable.ic_truck_new_small);
                pPersonalDrawable = AppCompatResources.getDrawable(mContext,
                        R.drawable.ic_marker_small);
                pBusDrawable = AppCompatResources.getDrawable(mContext,
                        R.drawable.ic_school_bus_small);
                pTrainDrawable = AppCompatResources.getDrawable(mContext,
                        R.drawable.ic_train_small);
                pEricshawDrawable = AppCompatResources.getDrawable(mContext,
                        R.drawable.ic_erickshaw_small);
                pAmbulanceDrawable = AppCompatResources.getDrawable(mContext,
                        R.drawable.ic_ambulance_small);
                pTankerDrawable = AppCompatResources.getDrawable(mContext,
                        R.drawable.ic_tanker_small);
                pTractorDrawable = AppCompatResources.getDrawable(mContext,
                        R.drawable.ic_tractor_small);
                pCraneDrawable = AppCompatResources.getDrawable(mContext,
                        R.drawable.ic_crane_small);
                // The watch drawable follows the size setting like the others. It is never
                // recolored and later becomes watchBitmap unchanged.
                pWatchDrawable = AppCompatResources.getDrawable(mContext,
                        R.drawable.ic_watch_small);
            }
            break;
            // A size setting of 1 loads the unsuffixed drawables. The default branch repeats this
            // same list, so any value other than 0 or 2 behaves like 1.
            case 1: {
                //medium
                pCarDrawable = AppCompatResources.getDrawable(mContext,
                        R.drawable.ic_car);
                pBikeDrawable = AppCompatResources.getDrawable(mContext,
                        R.drawable.ic_bike);
                pTruckDrawable = AppCompatResources.getDrawable(mContext,
                        R.drawable.ic_truck_new);
                pPersonalDrawable = AppCompatResources.getDrawable(mContext,
                        R.drawable.ic_marker);
                pBusDrawable = AppCompatResources.getDrawable(mContext,
                        R.drawable.ic_school_bus);
                pTrainDrawable = AppCompatResources.getDrawable(mContext,
                        R.drawable.ic_train);
                pEricshawDrawable = AppCompatResources.getDrawable(mContext,
                        R.drawable.ic_erickshaw);
                pAmbulanceDrawable = AppCompatResources.getDrawable(mContext,
                        R.drawable.ic_ambulance);
                pTankerDrawable = AppCompatResources.getDrawable(mContext,
                        R.drawable.ic_tanker);
                pTractorDrawable = AppCompatResources.getDrawable(mContext,
                        R.drawable.ic_tractor);
                pCraneDrawable = AppCompatResources.getDrawable(mContext,
                        R.drawable.ic_crane);
                pWatchDrawable = AppCompatResources.getDrawable(mContext,
                        R.drawable.ic_watch);
            }
            break;
            // A size setting of 2 loads the _large set. No other value is given its own drawables.
            case 2: {
                //large
                pCarDrawable = AppCompatResources.getDrawable(mContext,
                        R.drawable.ic_car_large);
                pBikeDrawable = AppCompatResources.getDrawable(mContext,
                        R.drawable.ic_bike_large);
                pTruckDrawable = AppCompatResources.getDrawable(mContext,
                        R.drawable.ic_truck_new_large);
                pPersonalDrawable = AppCompatResources.getDrawable(mContext,
                        R.drawable.ic_marker_large);
                pBusDrawable = AppCompatResources.getDrawable(mContext,
                        R.drawable.ic_school_bus_large);
                pTrainDrawable = AppCompatResources.getDrawable(mContext,
                        R.drawable.ic_train_large);
                pEricshawDrawable = AppCompatResources.getDrawable(mContext,
                        R.drawable.ic_erickshaw_large);
                pAmbulanceDrawable = AppCompatResources.getDrawable(mContext,
                        R.drawable.ic_ambulance_large);
                pTankerDrawable = AppCompatResources.getDrawable(mContext,
                        R.drawable.ic_tanker_large);
                pTractorDrawable = AppCompatResources.getDrawable(mContext,
                        R.drawable.ic_tractor_large);
                pCraneDrawable = AppCompatResources.getDrawable(mContext,
                        R.drawable.ic_crane_large);
                pWatchDrawable = AppCompatResources.getDrawable(mContext,
                        R.drawable.ic_watch_large);
            }
            break;
            // Unknown size values get the medium drawables here. Example: a stored size of 5
            // behaves exactly like 1. This branch also lets Java treat every drawable variable as
            // definitely assigned after the switch, so removing it would stop the code below from
            // compiling.
            default: {
                //medium
                pCarDrawable = AppCompatResources.getDrawable(mContext,
                        R.drawable.ic_car);
                pBikeDrawable = AppCompatResources.getDrawable(mContext,
                        R.drawable.ic_bike);
                pTruckDrawable = AppCompatResources.getDrawable(mContext,
                        R.drawable.ic_truck_new);
                pPersonalDrawable = AppCompatResources.getDrawable(mContext,
                        R.drawable.ic_marker);
                pBusDrawable = AppCompatResources.getDrawable(mContext,
                        R.drawable.ic_school_bus);
                pTrainDrawable = AppCompatResources.getDrawable(mContext,
                        R.drawable.ic_train);
                pEricshawDrawable = AppCompatResources.getDrawable(mContext,
                        R.drawable.ic_erickshaw);
                pAmbulanceDrawable = AppCompatResources.getDrawable(mContext,
                        R.drawable.ic_ambulance);
                pTankerDrawable = AppCompatResources.getDrawable(mContext,
                        R.drawable.ic_tanker);
                pTractorDrawable = AppCompatResources.getDrawable(mContext,
                        R.drawable.ic_tractor);
                pCraneDrawable = AppCompatResources.getDrawable(mContext,
                        R.drawable.ic_crane);
                pWatchDrawable = AppCompatResources.getDrawable(mContext,
                        R.drawable.ic_watch);
            }
            break;
        }

        //car
        if (mSessionManager.getOnlineVehicleColorCode() == 0) {
            // An online color of 0 counts as unset. The key color is then passed as both source
            // and target, so the on image keeps the drawable's own key tint. Because 0 is used as
            // the unset value, a fully transparent color can never be chosen as the online color.
            carOnBitmap = CommonMethods.replaceColor(CommonMethods.convertDrawableToBitmap(
                    pCarDrawable), Color.parseColor("#FF0FAF84"),
                    Color.parseColor("#FF0FAF84"));
        } else {
            // Any non-zero setting is used directly as the ARGB target for the key color
            // #FF0FAF84. The same rule is repeated for every vehicle type below, so all on images
            // follow one setting.
            carOnBitmap = CommonMethods.replaceColor(CommonMethods.convertDrawableToBitmap(
                    pCarDrawable), Color.parseColor("#FF0FAF84"),
                    mSessionManager.getOnlineVehicleColorCode());
        }
        // Each state converts the drawable afresh instead of starting from another state's bitmap,
        // so every recoloring begins from the same untouched source image.
        carOffBitmap = CommonMethods.replaceColor(CommonMethods.convertDrawableToBitmap(pCarDrawable),
                Color.parseColor("#FF0FAF84"), Color.parseColor("#FFF93537"));
        // Second pass, used only for the car: after the key has become the off color, pixels of
        // #FFFFFFFF are mapped to #FF000000. The inactive and idle car images get the same pass;
        // the on and deactivated images do not, and neither does any other vehicle type.
        carOffBitmap = CommonMethods.replaceColor(carOffBitmap, Color.parseColor("#FFFFFFFF"),
                Color.parseColor("#FF000000"));
        // The inactive car starts from a fresh conversion with target #FFA9A9A9. All types use
        // this same target for their inactive state, so stale vehicles share one tint.
        carInactiveBitmap = CommonMethods.replaceColor(CommonMethods.convertDrawableToBitmap(
                pCarDrawable), Color.parseColor("#FF0FAF84"), Color.parseColor("#FFA9A9A9"));
        // Same second pass as the off image. It works on the already recolored inactive bitmap, so
        // the two replaceColor calls must stay in this order.
        carInactiveBitmap = CommonMethods.replaceColor(carInactiveBitmap, Color.parseColor("#FFFFFFFF"),
                Color.parseColor("#FF000000"));
        // The idle target #FFC9AC00 is shared by every vehicle type's idle state.
        carIdleBitmap = CommonMethods.replaceColor(CommonMethods.convertDrawableToBitmap(pCarDrawable),
                Color.parseColor("#FF0FAF84"), Color.parseColor("#FFC9AC00"));
        // Second pass for the idle car, applied to the result of the line above and not to a new
        // conversion.
        carIdleBitmap = CommonMethods.replaceColor(carIdleBitmap, Color.parseColor("#FFFFFFFF"),
                Color.parseColor("#FF000000"));
        // The deactivated car gets only the single key replacement with target #FF958EED; no
        // white-to-black pass follows.
        carDeactivatedBitmap = CommonMethods.replaceColor(CommonMethods.convertDrawableToBitmap(
                pCarDrawable), Color.parseColor("#FF0FAF84"),
                Color.parseColor("#FF958EED"));

        //bike
        if (mSessionManager.getOnlineVehicleColorCode() == 0) {
            // Same on-color rule as the car, using the same key. None of the bike states get the
            // second white-to-black pass.
            bikeOnBitmap = CommonMethods.replaceColor(CommonMethods.convertDrawableToBitmap(pBikeDrawable),
                    Color.parseColor("#FF0FAF84"), Color.parseColor("#FF0FAF84"));
        } else {
            // The stored online color replaces the bike key exactly as it does for the car.
            bikeOnBitmap = CommonMethods.replaceColor(CommonMethods.convertDrawableToBitmap(pBikeDrawable),
                    Color.parseColor("#FF0FAF84"), mSessionManager.getOnlineVehicleColorCode());
        }
        // The bike states are assigned in a different order from the car block. Order does not
        // matter here, because each call reads the shared drawable independently.
        bikeInactiveBitmap = CommonMethods.replaceColor(CommonMethods.convertDrawableToBitmap(pBikeDrawable),
                Color.parseColor("#FF0FAF84"), Color.parseColor("#FFA9A9A9"));
        // The bike off image uses the common off target #FFF93537 in a single pass.
        bikeOffBitmap = CommonMethods.replaceColor(CommonMethods.convertDrawableToBitmap(pBikeDrawable),
                Color.parseColor("#FF0FAF84"), Color.parseColor("#FFF93537"));
        bikeIdleBitmap = CommonMethods.replaceColor(CommonMethods.convertDrawableToBitmap(pBikeDrawable),
                Color.parseColor("#FF0FAF84"), Color.parseColor("#FFC9AC00"));
        bikeDeactivatedBitmap = CommonMethods.replaceColor(CommonMethods.convertDrawableToBitmap(pBikeDrawable),
                Color.parseColor("#FF0FAF84"), Color.parseColor("#FF958EED"));

        //truck
        if (mSessionManager.getOnlineVehicleColorCode() == 0) {
            // The truck follows the bike pattern: the same key, five single-pass states, and the
            // on state driven by the session color.
            truckOnBitmap = CommonMethods.replaceColor(CommonMethods.convertDrawableToBitmap(pTruckDrawable),
                    Color.parseColor("#FF0FAF84"), Color.parseColor("#FF0FAF84"));
        } else {
            truckOnBitmap = CommonMethods.replaceColor(CommonMethods.convertDrawableToBitmap(pTruckDrawable),
                    Color.parseColor("#FF0FAF84"), mSessionManager.getOnlineVehicleColorCode());
        }
        // The off, inactive, idle and deactivated truck images differ only in their target color.
        truckOffBitmap = CommonMethods.replaceColor(CommonMethods.convertDrawableToBitmap(pTruckDrawable),
                Color.parseColor("#FF0FAF84"), Color.parseColor("#FFF93537"));
        truckInactiveBitmap = CommonMethods.replaceColor(CommonMethods.convertDrawableToBitmap(pTruckDrawable),
                Color.parseColor("#FF0FAF84"), Color.parseColor("#FFA9A9A9"));
        truckIdleBitmap = CommonMethods.replaceColor(CommonMethods.convertDrawableToBitmap(pTruckDrawable),
                Color.parseColor("#FF0FAF84"), Color.parseColor("#FFC9AC00"));
        truckDeactivatedBitmap = CommonMethods.replaceColor(CommonMethods.convertDrawableToBitmap(pTruckDrawable),
                Color.parseColor("#FF0FAF84"), Color.parseColor("#FF958EED"));

        //personal
        if (mSessionManager.getOnlineVehicleColorCode() == 0) {
            // The personal marker drawable is recolored from key #FF0F9595 instead of #FF0FAF84.
            // Every personal line must use the same key, and it must match that drawable, or the
            // state tints will not change it.
            personalActiveBitmap = CommonMethods.replaceColor(CommonMethods.convertDrawableToBitmap(pPersonalDrawable),
                    Color.parseColor("#FF0F9595"), Color.parseColor("#FF0F9595"));
        } else {
            // A non-zero online color replaces the personal key in the same way it does for the
            // vehicles.
            personalActiveBitmap = CommonMethods.replaceColor(CommonMethods.convertDrawableToBitmap(
                    pPersonalDrawable),
                    Color.parseColor("#FF0F9595"), mSessionManager.getOnlineVehicleColorCode());
        }
        // The personal states use the same off, idle, deactivated and inactive targets as the
        // vehicles; only the source key differs.
        personalOffBitmap = CommonMethods.replaceColor(CommonMethods.convertDrawableToBitmap(pPersonalDrawable),
                Color.parseColor("#FF0F9595"), Color.parseColor("#FFF93537"));
        personalIdleBitmap = CommonMethods.replaceColor(CommonMethods.convertDrawableToBitmap(pPersonalDrawable),
                Color.parseColor("#FF0F9595"), Color.parseColor("#FFC9AC00"));
        personalDeactivatedBitmap = CommonMethods.replaceColor(CommonMethods.convertDrawableToBitmap(
                pPersonalDrawable),
                Color.parseColor("#FF0F9595"), Color.parseColor("#FF958EED"));
        // The personal inactive image is built last in this block. Its place in the order has no
        // effect on the result.
        personalInactiveBitmap = CommonMethods.replaceColor(CommonMethods.convertDrawableToBitmap(
                pPersonalDrawable),
                Color.parseColor("#FF0F9595"), Color.parseColor("#FFA9A9A9"));

        //expired vehicles bitmap
        carExpiredBitmap = CommonMethods.convertDrawableToBitmap(AppCompatResources.getDrawable(
                mContext, R.drawable.ic_car_expired));
        // Expired images are loaded from fixed resources that do not depend on the size setting,
        // and they are never recolored, so neither the icon size nor the online color changes
        // them.
        bikeExpiredBitmap = CommonMethods.convertDrawableToBitmap(AppCompatResources.getDrawable(
                mContext, R.drawable.ic_bike_expired));
        truckExpiredBitmap = CommonMethods.convertDrawableToBitmap(AppCompatResources.getDrawable(
                mContext, R.drawable.ic_truck_expired));
        // Only these four expired images exist. The lookups reuse carExpiredBitmap for types 4 to
        // 11.
        personalExpiredBitmap = CommonMethods.convertDrawableToBitmap(AppCompatResources
                .getDrawable(mContext, R.drawable.ic_personal_expired));

        //bus
        if (mSessionManager.getOnlineVehicleColorCode() == 0) {
            // The bus follows the shared pattern: key #FF0FAF84, the on image from the session
            // color, and single-pass targets for the other states.
            busOnBitmap = CommonMethods.replaceColor(CommonMethods.convertDrawableToBitmap(pBusDrawable),
                    Color.parseColor("#FF0FAF84"), Color.parseColor("#FF0FAF84"));
        } else {
            busOnBitmap = CommonMethods.replaceColor(CommonMethods.convertDrawableToBitmap(pBusDrawable),
                    Color.parseColor("#FF0FAF84"), mSessionManager.getOnlineVehicleColorCode());
        }
        // The bus off, inactive, idle and deactivated images are each recolored from their own
        // fresh conversion.
        busOffBitmap = CommonMethods.replaceColor(CommonMethods.convertDrawableToBitmap(pBusDrawable),
                Color.parseColor("#FF0FAF84"), Color.parseColor("#FFF93537"));
        busInactiveBitmap = CommonMethods.replaceColor(CommonMethods.convertDrawableToBitmap(pBusDrawable),
                Color.parseColor("#FF0FAF84"), Color.parseColor("#FFA9A9A9"));
        busIdleBitmap = CommonMethods.replaceColor(CommonMethods.convertDrawableToBitmap(pBusDrawable),
                Color.parseColor("#FF0FAF84"), Color.parseColor("#FFC9AC00"));
        busDeactivatedBitmap = CommonMethods.replaceColor(CommonMethods.convertDrawableToBitmap(pBusDrawable),
                Color.parseColor("#FF0FAF84"), Color.parseColor("#FF958EED"));

        //erickshaw
        if (mSessionManager.getOnlineVehicleColorCode() == 0) {
            // The e-rickshaw block is the same pattern again, and it depends on its drawable
            // sharing the key #FF0FAF84.
            eRickshawOnBitmap = CommonMethods.replaceColor(CommonMethods.convertDrawableToBitmap(pEricshawDrawable),
                    Color.parseColor("#FF0FAF84"), Color.parseColor("#FF0FAF84"));
        } else {
            eRickshawOnBitmap = CommonMethods.replaceColor(CommonMethods.convertDrawableToBitmap(pEricshawDrawable),
                    Color.parseColor("#FF0FAF84"), mSessionManager.getOnlineVehicleColorCode());
        }
        // Four single-pass recolorings from fresh conversions of the same drawable.
        eRickshawOffBitmap = CommonMethods.replaceColor(CommonMethods.convertDrawableToBitmap(pEricshawDrawable),
                Color.parseColor("#FF0FAF84"), Color.parseColor("#FFF93537"));
        eRickshawInactiveBitmap = CommonMethods.replaceColor(CommonMethods.convertDrawableToBitmap(pEricshawDrawable),
                Color.parseColor("#FF0FAF84"), Color.parseColor("#FFA9A9A9"));
        eRickshawIdleBitmap = CommonMethods.replaceColor(CommonMethods.convertDrawableToBitmap(pEricshawDrawable),
                Color.parseColor("#FF0FAF84"), Color.parseColor("#FFC9AC00"));
        eRickshawDeactivatedBitmap = CommonMethods.replaceColor(CommonMethods.convertDrawableToBitmap(pEricshawDrawable),
                Color.parseColor("#FF0FAF84"), Color.parseColor("#FF958EED"));

        //train
        if (mSessionManager.getOnlineVehicleColorCode() == 0) {
            // The train images serve vehicle type 4, which getVehicleType produces from the
            // category "subway".
            trainOnBitmap = CommonMethods.replaceColor(CommonMethods.convertDrawableToBitmap(pTrainDrawable),
                    Color.parseColor("#FF0FAF84"), Color.parseColor("#FF0FAF84"));
        } else {
            trainOnBitmap = CommonMethods.replaceColor(CommonMethods.convertDrawableToBitmap(pTrainDrawable),
                    Color.parseColor("#FF0FAF84"), mSessionManager.getOnlineVehicleColorCode());
        }
        // The train states use the common off, inactive, idle and deactivated targets.
        trainOffBitmap = CommonMethods.replaceColor(CommonMethods.convertDrawableToBitmap(pTrainDrawable),
                Color.parseColor("#FF0FAF84"), Color.parseColor("#FFF93537"));
        trainInactiveBitmap = CommonMethods.replaceColor(CommonMethods.convertDrawableToBitmap(pTrainDrawable),
                Color.parseColor("#FF0FAF84"), Color.parseColor("#FFA9A9A9"));
        trainIdleBitmap = CommonMethods.replaceColor(CommonMethods.convertDrawableToBitmap(pTrainDrawable),
                Color.parseColor("#FF0FAF84"), Color.parseColor("#FFC9AC00"));
        trainDeactivatedBitmap = CommonMethods.replaceColor(CommonMethods.convertDrawableToBitmap(pTrainDrawable),
                Color.parseColor("#FF0FAF84"), Color.parseColor("#FF958EED"));

        //ambulance
        if (mSessionManager.getOnlineVehicleColorCode() == 0) {
            // The ambulance images serve type 7; their construction is identical to the bus block.
            ambulanceOnBitmap = CommonMethods.replaceColor(CommonMethods.convertDrawableToBitmap(pAmbulanceDrawable),
                    Color.parseColor("#FF0FAF84"), Color.parseColor("#FF0FAF84"));
        } else {
            ambulanceOnBitmap = CommonMethods.replaceColor(CommonMethods.convertDrawableToBitmap(pAmbulanceDrawable),
                    Color.parseColor("#FF0FAF84"), mSessionManager.getOnlineVehicleColorCode());
        }
        // Each ambulance state image starts from its own conversion of the drawable.
        ambulanceOffBitmap = CommonMethods.replaceColor(CommonMethods.convertDrawableToBitmap(pAmbulanceDrawable),
                Color.parseColor("#FF0FAF84"), Color.parseColor("#FFF93537"));
        ambulanceInactiveBitmap = CommonMethods.replaceColor(CommonMethods.convertDrawableToBitmap(pAmbulanceDrawable),
                Color.parseColor("#FF0FAF84"), Color.parseColor("#FFA9A9A9"));
        ambulanceIdleBitmap = CommonMethods.replaceColor(CommonMethods.convertDrawableToBitmap(pAmbulanceDrawable),
                Color.parseColor("#FF0FAF84"), Color.parseColor("#FFC9AC00"));
        ambulanceDeactivatedBitmap = CommonMethods.replaceColor(CommonMethods.convertDrawableToBitmap(pAmbulanceDrawable),
                Color.parseColor("#FF0FAF84"), Color.parseColor("#FF958EED"));

        //tanker
        if (mSessionManager.getOnlineVehicleColorCode() == 0) {
            // The tanker images serve type 8, built with the same key and targets.
            tankerOnBitmap = CommonMethods.replaceColor(CommonMethods.convertDrawableToBitmap(pTankerDrawable),
                    Color.parseColor("#FF0FAF84"), Color.parseColor("#FF0FAF84"));
        } else {
            tankerOnBitmap = CommonMethods.replaceColor(CommonMethods.convertDrawableToBitmap(pTankerDrawable),
                    Color.parseColor("#FF0FAF84"), mSessionManager.getOnlineVehicleColorCode());
        }
        // The remaining tanker states are single-pass, with no white-to-black step.
        tankerOffBitmap = CommonMethods.replaceColor(CommonMethods.convertDrawableToBitmap(pTankerDrawable),
                Color.parseColor("#FF0FAF84"), Color.parseColor("#FFF93537"));
        tankerInactiveBitmap = CommonMethods.replaceColor(CommonMethods.convertDrawableToBitmap(pTankerDrawable),
                Color.parseColor("#FF0FAF84"), Color.parseColor("#FFA9A9A9"));
        tankerIdleBitmap = CommonMethods.replaceColor(CommonMethods.convertDrawableToBitmap(pTankerDrawable),
                Color.parseColor("#FF0FAF84"), Color.parseColor("#FFC9AC00"));
        tankerDeactivatedBitmap = CommonMethods.replaceColor(CommonMethods.convertDrawableToBitmap(pTankerDrawable),
                Color.parseColor("#FF0FAF84"), Color.parseColor("#FF958EED"));

        //tractor
        if (mSessionManager.getOnlineVehicleColorCode() == 0) {
            // The tractor images serve type 10. No bitmaps exist for type 9, and the lookups send
            // it to the default case.
            tractorOnBitmap = CommonMethods.replaceColor(CommonMethods.convertDrawableToBitmap(pTractorDrawable),
                    Color.parseColor("#FF0FAF84"), Color.parseColor("#FF0FAF84"));
        } else {
            tractorOnBitmap = CommonMethods.replaceColor(CommonMethods.convertDrawableToBitmap(pTractorDrawable),
                    Color.parseColor("#FF0FAF84"), mSessionManager.getOnlineVehicleColorCode());
        }
        // The tractor state images use the same targets as every other vehicle.
        tractorOffBitmap = CommonMethods.replaceColor(CommonMethods.convertDrawableToBitmap(pTractorDrawable),
                Color.parseColor("#FF0FAF84"), Color.parseColor("#FFF93537"));
        tractorInactiveBitmap = CommonMethods.replaceColor(CommonMethods.convertDrawableToBitmap(pTractorDrawable),
                Color.parseColor("#FF0FAF84"), Color.parseColor("#FFA9A9A9"));
        tractorIdleBitmap = CommonMethods.replaceColor(CommonMethods.convertDrawableToBitmap(pTractorDrawable),
                Color.parseColor("#FF0FAF84"), Color.parseColor("#FFC9AC00"));
        tractorDeactivatedBitmap = CommonMethods.replaceColor(CommonMethods.convertDrawableToBitmap(pTractorDrawable),
                Color.parseColor("#FF0FAF84"), Color.parseColor("#FF958EED"));

        //crane
        if (mSessionManager.getOnlineVehicleColorCode() == 0) {
            // The crane images serve type 11, which getVehicleType produces from the category
            // "steam".
            craneOnBitmap = CommonMethods.replaceColor(CommonMethods.convertDrawableToBitmap(pCraneDrawable),
                    Color.parseColor("#FF0FAF84"), Color.parseColor("#FF0FAF84"));
        } else {
            craneOnBitmap = CommonMethods.replaceColor(CommonMethods.convertDrawableToBitmap(pCraneDrawable),
                    Color.parseColor("#FF0FAF84"), mSessionManager.getOnlineVehicleColorCode());
        }
        // The last group of key-based recolorings. Adding a vehicle type means adding a similar
        // block here plus matching cases in all four lookup methods.
        craneOffBitmap = CommonMethods.replaceColor(CommonMethods.convertDrawableToBitmap(pCraneDrawable),
                Color.parseColor("#FF0FAF84"), Color.parseColor("#FFF93537"));
        craneInactiveBitmap = CommonMethods.replaceColor(CommonMethods.convertDrawableToBitmap(pCraneDrawable),
                Color.parseColor("#FF0FAF84"), Color.parseColor("#FFA9A9A9"));
        craneIdleBitmap = CommonMethods.replaceColor(CommonMethods.convertDrawableToBitmap(pCraneDrawable),
                Color.parseColor("#FF0FAF84"), Color.parseColor("#FFC9AC00"));
        craneDeactivatedBitmap = CommonMethods.replaceColor(CommonMethods.convertDrawableToBitmap(pCraneDrawable),
                Color.parseColor("#FF0FAF84"), Color.parseColor("#FF958EED"));

        // Converted as is, with no recoloring, so the online color and state targets never apply
        // to watch markers.
        watchBitmap = CommonMethods.convertDrawableToBitmap(pWatchDrawable);

    }

    /**
     * * Get Marker Icon for a particular Vehicle
     * <p>
     * params: pModel - TrackerData model
     * pRoute - Marker Icon/Label request (true/false)
     */
    public Bitmap getMarkerIcon(TrackerData pModel, boolean pRoute) {
        // A label is drawn only when the caller asks for one and the session allows labels; if
        // either is false, the plain cached bitmap is returned. Label visibility is read on every
        // call, so toggling it takes effect without a new instance.
        if (pRoute && mSessionManager.isMarkerLabelVisible()) {
            // Returns whatever the label path builds around the chosen base image.
            return getMarkerIconWithLabel(pModel);
        }
        // Returns one of the shared cached bitmaps itself, not a copy.
        return getMarkerIconWithoutLabel(pModel);
    }

    /**
     * Chooses the base image with the same branch tree as getMarkerIconWithoutLabel, then passes
     * it and the model to BoltCommonMethods.getMarkerIconWithLabel and returns that result. The
     * two trees must be changed together, or labelled and plain markers will disagree.
     */
    private Bitmap getMarkerIconWithLabel(TrackerData pModel) {
        // Read once, so every comparison in this call uses the same current time.
        long mCurrentTimeInMillis = System.currentTimeMillis();
        // Time of the tracker's fix. It is compared with currentTimeMillis and divided by 1000, so
        // it is handled as milliseconds since the epoch.
        long mTime = pModel.getTimeUnix();

        // Devices on the watch protocol skip type, expiry and status entirely and always get the
        // watch image. getProtocol() must not be null, because equals is called on it.
        if (pModel.getProtocol().equals("watch")) {
            return BoltCommonMethods.getMarkerIconWithLabel(mContext, watchBitmap, pModel);
        }

        // Types 0 to 8, 10 and 11 have cases; 9 and any other value reach default. Every path
        // inside each case ends in a return, so no case falls through into the next.
        switch (pModel.getVehicleType()) {
            case 0:
                // Expiry overrides all live status: an expired device gets the expired image even
                // if it reported a moment ago.
                if (expiredIdsList.contains(pModel.getDeviceid())) {
                    return BoltCommonMethods.getMarkerIconWithLabel(mContext, carExpiredBitmap, pModel);
                }
                // Seconds since the fix, truncated by integer division. Example: a fix 90,000,000
                // ms old gives 90000 s, at least 86400 (24 hours), so the image is inactive. A fix
                // 3,600,000 ms old gives 3600 s, and the rules below apply. A fix time in the
                // future gives a negative value and counts as fresh.
                if (((mCurrentTimeInMillis - mTime) / 1000) >= 86400) {
                    return BoltCommonMethods.getMarkerIconWithLabel(mContext, carInactiveBitmap, pModel);
                } else {
                    // Compares the app_name resource with three specific build names. For those
                    // builds the deactivated flag is never checked, and status comes only from
                    // ignition, speed and idle time. The string is fetched up to three times per
                    // call.
                    if (mContext.getResources().getString(R.string.app_name).equals("TrackNow Live") ||
                            mContext.getResources().getString(R.string.app_name).equals("findMe Plus") ||
                            mContext.getResources().getString(R.string.app_name).equals("MAXXLINK")) {
                        // With ignition off the image is always off, whatever the speed or idle
                        // time.
                        if (pModel.isIgnition()) {
                            // A last idle time of 0 means none is recorded, so the vehicle is
                            // shown as on.
                            if (pModel.getLastIdleTime() != 0) {
                                // Only a speed of exactly zero can lead to the idle image; any
                                // reported movement shows on.
                                if (pModel.getSpeed() == 0) {
                                    // Idle length is the fix time minus the idle start, in whole
                                    // seconds, and must be greater than 60. Example: an idle start
                                    // 120,000 ms before the fix gives 120, so idle. A gap of
                                    // 60,999 ms truncates to 60, which is not greater than 60, so
                                    // on.
                                    if (((mTime - pModel.getLastIdleTime()) / 1000) > 60) {
                                        return BoltCommonMethods.getMarkerIconWithLabel(mContext, carIdleBitmap, pModel);
                                    } else {
                                        return BoltCommonMethods.getMarkerIconWithLabel(mContext, carOnBitmap, pModel);
                                    }
                                } else {
                                    return BoltCommonMethods.getMarkerIconWithLabel(mContext, carOnBitmap, pModel);
                                }
                            } else {
                                return BoltCommonMethods.getMarkerIconWithLabel(mContext, carOnBitmap, pModel);
                            }
                        } else {
                            // The ignition-off branch for these three builds.
                            return BoltCommonMethods.getMarkerIconWithLabel(mContext, carOffBitmap, pModel);
                        }
                    } else {
                        // All other builds test the deactivated flag before ignition, so a
                        // deactivated vehicle is never shown as on, idle or off.
                        if (pModel.isDeactivated()) {
                            return BoltCommonMethods.getMarkerIconWithLabel(mContext, carDeactivatedBitmap, pModel);
                        } else {
                            // From here the ignition, speed and idle rules are exactly those of
                            // the branch above.
                            if (pModel.isIgnition()) {
                                if (pModel.getLastIdleTime() != 0) {
                                    if (pModel.getSpeed() == 0) {
                                        if (((mTime - pModel.getLastIdleTime()) / 1000) > 60) {
                                            return BoltCommonMethods.getMarkerIconWithLabel(mContext, carIdleBitmap, pModel);
                                        } else {
                                            return BoltCommonMethods.getMarkerIconWithLabel(mContext, carOnBitmap, pModel);
                                        }
                                    } else {
                                        return BoltCommonMethods.getMarkerIconWithLabel(mContext, carOnBitmap, pModel);
                                    }
                                } else {
                                    return BoltCommonMethods.getMarkerIconWithLabel(mContext, carOnBitmap, pModel);
                                }
                            } else {
                                return BoltCommonMethods.getMarkerIconWithLabel(mContext, carOffBitmap, pModel);
                            }
                        }
                    }
                }
            // Type 1 uses the truck images, including the truck's own expired image.
            case 1:
                // The truck expired image wins over every live state.
                if (expiredIdsList.contains(pModel.getDeviceid())) {
                    return BoltCommonMethods.getMarkerIconWithLabel(mContext, truckExpiredBitmap, pModel);
                }
                // Same 86400-second staleness window as the car case.
                if (((mCurrentTimeInMillis - mTime) / 1000) >= 86400) {
                    return BoltCommonMethods.getMarkerIconWithLabel(mContext, truckInactiveBitmap, pModel);
                } else {
                    // Same three-build check. It must be kept in step with every other case and
                    // with the plain variant.
                    if (mContext.getResources().getString(R.string.app_name).equals("TrackNow Live") ||
                            mContext.getResources().getString(R.string.app_name).equals("findMe Plus") ||
                            mContext.getResources().getString(R.string.app_name).equals("MAXXLINK")) {
                        if (pModel.isIgnition()) {
                            if (pModel.getLastIdleTime() != 0) {
                                if (pModel.getSpeed() == 0) {
                                    if (((mTime - pModel.getLastIdleTime()) / 1000) > 60) {
                                        return BoltCommonMethods.getMarkerIconWithLabel(mContext, truckIdleBitmap, pModel);
                                    } else {
                                        return BoltCommonMethods.getMarkerIconWithLabel(mContext, truckOnBitmap, pModel);
                                    }
                                } else {
                                    return BoltCommonMethods.getMarkerIconWithLabel(mContext, truckOnBitmap, pModel);
                                }
                            } else {
                                return BoltCommonMethods.getMarkerIconWithLabel(mContext, truckOnBitmap, pModel);
                            }
                        } else {
                            return BoltCommonMethods.getMarkerIconWithLabel(mContext, truckOffBitmap, pModel);
                        }
                    } else {
                        // The deactivated check runs before ignition here as well.
                        if (pModel.isDeactivated()) {
                            return BoltCommonMethods.getMarkerIconWithLabel(mContext, truckDeactivatedBitmap, pModel);
                        } else {
                            if (pModel.isIgnition()) {
                                if (pModel.getLastIdleTime() != 0) {
                                    if (pModel.getSpeed() == 0) {
                                        if (((mTime - pModel.getLastIdleTime()) / 1000) > 60) {
                                            return BoltCommonMethods.getMarkerIconWithLabel(mContext, truckIdleBitmap, pModel);
                                        } else {
                                            return BoltCommonMethods.getMarkerIconWithLabel(mContext, truckOnBitmap, pModel);
                                        }
                                    } else {
                                        return BoltCommonMethods.getMarkerIconWithLabel(mContext, truckOnBitmap, pModel);
                                    }
                                } else {
                                    return BoltCommonMethods.getMarkerIconWithLabel(mContext, truckOnBitmap, pModel);
                                }
                            } else {
                                return BoltCommonMethods.getMarkerIconWithLabel(mContext, truckOffBitmap, pModel);
                            }
                        }
                    }
                }
            // Type 2 uses the bike images. Note that the numbering differs from the drawable
            // order: truck is 1 and bike is 2.
            case 2:
                if (expiredIdsList.contains(pModel.getDeviceid())) {
                    return BoltCommonMethods.getMarkerIconWithLabel(mContext, bikeExpiredBitmap, pModel);
                }
                // A stale bike gets bikeInactiveBitmap; this branch goes no deeper.
                if (((mCurrentTimeInMillis - mTime) / 1000) >= 86400) {
                    return BoltCommonMethods.getMarkerIconWithLabel(mContext, bikeInactiveBitmap, pModel);
                } else {
                    if (mContext.getResources().getString(R.string.app_name).equals("TrackNow Live") ||
                            mContext.getResources().getString(R.string.app_name).equals("findMe Plus") ||
                            mContext.getResources().getString(R.string.app_name).equals("MAXXLINK")) {
                        if (pModel.isIgnition()) {
                            if (pModel.getLastIdleTime() != 0) {
                                if (pModel.getSpeed() == 0) {
                                    if (((mTime - pModel.getLastIdleTime()) / 1000) > 60) {
                                        return BoltCommonMethods.getMarkerIconWithLabel(mContext, bikeIdleBitmap, pModel);
                                    } else {
                                        return BoltCommonMethods.getMarkerIconWithLabel(mContext, bikeOnBitmap, pModel);
                                    }
                                } else {
                                    return BoltCommonMethods.getMarkerIconWithLabel(mContext, bikeOnBitmap, pModel);
                                }
                            } else {
                                return BoltCommonMethods.getMarkerIconWithLabel(mContext, bikeOnBitmap, pModel);
                            }
                        } else {
                            return BoltCommonMethods.getMarkerIconWithLabel(mContext, bikeOffBitmap, pModel);
                        }
                    } else {
                        // For builds outside the three named ones, a deactivated bike shows the
                        // deactivated image.
                        if (pModel.isDeactivated()) {
                            return BoltCommonMethods.getMarkerIconWithLabel(mContext, bikeDeactivatedBitmap, pModel);
                        } else {
                            if (pModel.isIgnition()) {
                                if (pModel.getLastIdleTime() != 0) {
                                    if (pModel.getSpeed() == 0) {
                                        if (((mTime - pModel.getLastIdleTime()) / 1000) > 60) {
                                            return BoltCommonMethods.getMarkerIconWithLabel(mContext, bikeIdleBitmap, pModel);
                                        } else {
                                            return BoltCommonMethods.getMarkerIconWithLabel(mContext, bikeOnBitmap, pModel);
                                        }
                                    } else {
                                        return BoltCommonMethods.getMarkerIconWithLabel(mContext, bikeOnBitmap, pModel);
                                    }
                                } else {
                                    return BoltCommonMethods.getMarkerIconWithLabel(mContext, bikeOnBitmap, pModel);
                                }
                            } else {
                                return BoltCommonMethods.getMarkerIconWithLabel(mContext, bikeOffBitmap, pModel);
                            }
                        }
                    }
                }
            // Type 3 uses the personal images, where personalActiveBitmap takes the role that the
            // on image has for vehicles.
            case 3:
                // Personal devices have their own expired image.
                if (expiredIdsList.contains(pModel.getDeviceid())) {
                    return BoltCommonMethods.getMarkerIconWithLabel(mContext, personalExpiredBitmap, pModel);
                }
                if (((mCurrentTimeInMillis - mTime) / 1000) >= 86400) {
                    return BoltCommonMethods.getMarkerIconWithLabel(mContext, personalInactiveBitmap, pModel);
                } else {
                    // Same app_name test. The personal marker goes through the same ignition and
                    // idle checks as a vehicle.
                    if (mContext.getResources().getString(R.string.app_name).equals("TrackNow Live") ||
                            mContext.getResources().getString(R.string.app_name).equals("findMe Plus") ||
                            mContext.getResources().getString(R.string.app_name).equals("MAXXLINK")) {
                        if (pModel.isIgnition()) {
                            if (pModel.getLastIdleTime() != 0) {
                                if (pModel.getSpeed() == 0) {
                                    if (((mTime - pModel.getLastIdleTime()) / 1000) > 60) {
                                        return BoltCommonMethods.getMarkerIconWithLabel(mContext, personalIdleBitmap, pModel);
                                    } else {
                                        // A stop of 60 seconds or less since the idle start still
                                        // shows the active image.
                                        return BoltCommonMethods.getMarkerIconWithLabel(mContext, personalActiveBitmap, pModel);
                                    }
                                } else {
                                    return BoltCommonMethods.getMarkerIconWithLabel(mContext, personalActiveBitmap, pModel);
                                }
                            } else {
                                return BoltCommonMethods.getMarkerIconWithLabel(mContext, personalActiveBitmap, pModel);
                            }
                        } else {
                            return BoltCommonMethods.getMarkerIconWithLabel(mContext, personalOffBitmap, pModel);
                        }
                    } else {
                        // The deactivated personal image is possible only outside the three named
                        // builds.
                        if (pModel.isDeactivated()) {
                            return BoltCommonMethods.getMarkerIconWithLabel(mContext, personalDeactivatedBitmap, pModel);
                        } else {
                            if (pModel.isIgnition()) {
                                if (pModel.getLastIdleTime() != 0) {
                                    if (pModel.getSpeed() == 0) {
                                        if (((mTime - pModel.getLastIdleTime()) / 1000) > 60) {
                                            return BoltCommonMethods.getMarkerIconWithLabel(mContext, personalIdleBitmap, pModel);
                                        } else {
                                            return BoltCommonMethods.getMarkerIconWithLabel(mContext, personalActiveBitmap, pModel);
                                        }
                                    } else {
                                        return BoltCommonMethods.getMarkerIconWithLabel(mContext, personalActiveBitmap, pModel);
                                    }
                                } else {
                                    return BoltCommonMethods.getMarkerIconWithLabel(mContext, personalActiveBitmap, pModel);
                                }
                            } else {
                                return BoltCommonMethods.getMarkerIconWithLabel(mContext, personalOffBitmap, pModel);
                            }
                        }
                    }
                }
            // Type 4 uses the train images for live states.
            case 4:
                // No train expired image is built, so an expired type-4 device shows
                // carExpiredBitmap. Types 5 to 11 below do the same.
                if (expiredIdsList.contains(pModel.getDeviceid())) {
                    return BoltCommonMethods.getMarkerIconWithLabel(mContext, carExpiredBitmap, pModel);
                }
                if (((mCurrentTimeInMillis - mTime) / 1000) >= 86400) {
                    // A stale type-4 device gets the train inactive image, not the car one.
                    return BoltCommonMethods.getMarkerIconWithLabel(mContext, trainInactiveBitmap, pModel);
                } else {
                    if (mContext.getResources().getString(R.string.app_name).equals("TrackNow Live") ||
                            mContext.getResources().getString(R.string.app_name).equals("findMe Plus") ||
                            mContext.getResources().getString(R.string.app_name).equals("MAXXLINK")) {
                        if (pModel.isIgnition()) {
                            if (pModel.getLastIdleTime() != 0) {
                                if (pModel.getSpeed() == 0) {
                                    if (((mTime - pModel.getLastIdleTime()) / 1000) > 60) {
                                        return BoltCommonMethods.getMarkerIconWithLabel(mContext, trainIdleBitmap, pModel);
                                    } else {
                                        return BoltCommonMethods.getMarkerIconWithLabel(mContext, trainOnBitmap, pModel);
                                    }
                                } else {
                                    return BoltCommonMethods.getMarkerIconWithLabel(mContext, trainOnBitmap, pModel);
                                }
                            } else {
                                return BoltCommonMethods.getMarkerIconWithLabel(mContext, trainOnBitmap, pModel);
                            }
                        } else {
                            return BoltCommonMethods.getMarkerIconWithLabel(mContext, trainOffBitmap, pModel);
                        }
                    } else {
                        // The train deactivated image, for builds outside the named three.
                        if (pModel.isDeactivated()) {
                            return BoltCommonMethods.getMarkerIconWithLabel(mContext, trainDeactivatedBitmap, pModel);
                        } else {
                            if (pModel.isIgnition()) {
                                if (pModel.getLastIdleTime() != 0) {
                                    if (pModel.getSpeed() == 0) {
                                        if (((mTime - pModel.getLastIdleTime()) / 1000) > 60) {
                                            return BoltCommonMethods.getMarkerIconWithLabel(mContext, trainIdleBitmap, pModel);
                                        } else {
                                            return BoltCommonMethods.getMarkerIconWithLabel(mContext, trainOnBitmap, pModel);
                                        }
                                    } else {
                                        return BoltCommonMethods.getMarkerIconWithLabel(mContext, trainOnBitmap, pModel);
                                    }
                                } else {
                                    return BoltCommonMethods.getMarkerIconWithLabel(mContext, trainOnBitmap, pModel);
                                }
                            } else {
                                return BoltCommonMethods.getMarkerIconWithLabel(mContext, trainOffBitmap, pModel);
                            }
                        }
                    }
                }
            // Type 5 uses the bus images.
            case 5:
                // An expired bus shows the car expired image.
                if (expiredIdsList.contains(pModel.getDeviceid())) {
                    return BoltCommonMethods.getMarkerIconWithLabel(mContext, carExpiredBitmap, pModel);
                }
                if (((mCurrentTimeInMillis - mTime) / 1000) >= 86400) {
                    // Same 24-hour window, measured from the fix time of the tracker data.
                    return BoltCommonMethods.getMarkerIconWithLabel(mContext, busInactiveBitmap, pModel);
                } else {
                    if (mContext.getResources().getString(R.string.app_name).equals("TrackNow Live") ||
                            mContext.getResources().getString(R.string.app_name).equals("findMe Plus") ||
                            mContext.getResources().getString(R.string.app_name).equals("MAXXLINK")) {
                        if (pModel.isIgnition()) {
                            if (pModel.getLastIdleTime() != 0) {
                                if (pModel.getSpeed() == 0) {
                                    if (((mTime - pModel.getLastIdleTime()) / 1000) > 60) {
                                        return BoltCommonMethods.getMarkerIconWithLabel(mContext, busIdleBitmap, pModel);
                                    } else {
                                        return BoltCommonMethods.getMarkerIconWithLabel(mContext, busOnBitmap, pModel);
                                    }
                                } else {
                                    return BoltCommonMethods.getMarkerIconWithLabel(mContext, busOnBitmap, pModel);
                                }
                            } else {
                                return BoltCommonMethods.getMarkerIconWithLabel(mContext, busOnBitmap, pModel);
                            }
                        } else {
                            return BoltCommonMethods.getMarkerIconWithLabel(mContext, busOffBitmap, pModel);
                        }
                    } else {
                        if (pModel.isDeactivated()) {
                            return BoltCommonMethods.getMarkerIconWithLabel(mContext, busDeactivatedBitmap, pModel);
                        } else {
                            if (pModel.isIgnition()) {
                                if (pModel.getLastIdleTime() != 0) {
                                    if (pModel.getSpeed() == 0) {
                                        if (((mTime - pModel.getLastIdleTime()) / 1000) > 60) {
                                            return BoltCommonMethods.getMarkerIconWithLabel(mContext, busIdleBitmap, pModel);
                                        } else {
                                            return BoltCommonMethods.getMarkerIconWithLabel(mContext, busOnBitmap, pModel);
                                        }
                                    } else {
                                        return BoltCommonMethods.getMarkerIconWithLabel(mContext, busOnBitmap, pModel);
                                    }
                                } else {
                                    return BoltCommonMethods.getMarkerIconWithLabel(mContext, busOnBitmap, pModel);
                                }
                            } else {
                                return BoltCommonMethods.getMarkerIconWithLabel(mContext, busOffBitmap, pModel);
                            }
                        }
                    }
                }
            // Type 6 uses the e-rickshaw images, with the same nested rules.
            case 6:
                if (expiredIdsList.contains(pModel.getDeviceid())) {
                    return BoltCommonMethods.getMarkerIconWithLabel(mContext, carExpiredBitmap, pModel);
                }
                if (((mCurrentTimeInMillis - mTime) / 1000) >= 86400) {
                    // Stale e-rickshaw devices show the e-rickshaw inactive image.
                    return BoltCommonMethods.getMarkerIconWithLabel(mContext, eRickshawInactiveBitmap, pModel);
                } else {
                    if (mContext.getResources().getString(R.string.app_name).equals("TrackNow Live") ||
                            mContext.getResources().getString(R.string.app_name).equals("findMe Plus") ||
                            mContext.getResources().getString(R.string.app_name).equals("MAXXLINK")) {
                        if (pModel.isIgnition()) {
                            if (pModel.getLastIdleTime() != 0) {
                                if (pModel.getSpeed() == 0) {
                                    if (((mTime - pModel.getLastIdleTime()) / 1000) > 60) {
                                        return BoltCommonMethods.getMarkerIconWithLabel(mContext, eRickshawIdleBitmap, pModel);
                                    } else {
                                        return BoltCommonMethods.getMarkerIconWithLabel(mContext, eRickshawOnBitmap, pModel);
                                    }
                                } else {
                                    return BoltCommonMethods.getMarkerIconWithLabel(mContext, eRickshawOnBitmap, pModel);
                                }
                            } else {
                                return BoltCommonMethods.getMarkerIconWithLabel(mContext, eRickshawOnBitmap, pModel);
                            }
                        } else {
                            return BoltCommonMethods.getMarkerIconWithLabel(mContext, eRickshawOffBitmap, pModel);
                        }
                    } else {
                        if (pModel.isDeactivated()) {
                            return BoltCommonMethods.getMarkerIconWithLabel(mContext, eRickshawDeactivatedBitmap, pModel);
                        } else {
                            if (pModel.isIgnition()) {
                                if (pModel.getLastIdleTime() != 0) {
                                    if (pModel.getSpeed() == 0) {
                                        if (((mTime - pModel.getLastIdleTime()) / 1000) > 60) {
                                            return BoltCommonMethods.getMarkerIconWithLabel(mContext, eRickshawIdleBitmap, pModel);
                                        } else {
                                            return BoltCommonMethods.getMarkerIconWithLabel(mContext, eRickshawOnBitmap, pModel);
                                        }
                                    } else {
                                        return BoltCommonMethods.getMarkerIconWithLabel(mContext, eRickshawOnBitmap, pModel);
                                    }
                                } else {
                                    return BoltCommonMethods.getMarkerIconWithLabel(mContext, eRickshawOnBitmap, pModel);
                                }
                            } else {
                                return BoltCommonMethods.getMarkerIconWithLabel(mContext, eRickshawOffBitmap, pModel);
                            }
                        }
                    }
                }
            // Type 7 uses the ambulance images.
            case 7:
                if (expiredIdsList.contains(pModel.getDeviceid())) {
                    return BoltCommonMethods.getMarkerIconWithLabel(mContext, carExpiredBitmap, pModel);
                }
                if (((mCurrentTimeInMillis - mTime) / 1000) >= 86400) {
                    // A stale ambulance shows the ambulance inactive tint, not the car one.
                    return BoltCommonMethods.getMarkerIconWithLabel(mContext, ambulanceInactiveBitmap, pModel);
                } else {
                    if (mContext.getResources().getString(R.string.app_name).equals("TrackNow Live") ||
                            mContext.getResources().getString(R.string.app_name).equals("findMe Plus") ||
                            mContext.getResources().getString(R.string.app_name).equals("MAXXLINK")) {
                        if (pModel.isIgnition()) {
                            if (pModel.getLastIdleTime() != 0) {
                                if (pModel.getSpeed() == 0) {
                                    if (((mTime - pModel.getLastIdleTime()) / 1000) > 60) {
                                        return BoltCommonMethods.getMarkerIconWithLabel(mContext, ambulanceIdleBitmap, pModel);
                                    } else {
                                        return BoltCommonMethods.getMarkerIconWithLabel(mContext, ambulanceOnBitmap, pModel);
                                    }
                                } else {
                                    return BoltCommonMethods.getMarkerIconWithLabel(mContext, ambulanceOnBitmap, pModel);
                                }
                            } else {
                                return BoltCommonMethods.getMarkerIconWithLabel(mContext, ambulanceOnBitmap, pModel);
                            }
                        } else {
                            return BoltCommonMethods.getMarkerIconWithLabel(mContext, ambulanceOffBitmap, pModel);
                        }
                    } else {
                        if (pModel.isDeactivated()) {
                            return BoltCommonMethods.getMarkerIconWithLabel(mContext, ambulanceDeactivatedBitmap, pModel);
                        } else {
                            if (pModel.isIgnition()) {
                                if (pModel.getLastIdleTime() != 0) {
                                    if (pModel.getSpeed() == 0) {
                                        if (((mTime - pModel.getLastIdleTime()) / 1000) > 60) {
                                            return BoltCommonMethods.getMarkerIconWithLabel(mContext, ambulanceIdleBitmap, pModel);
                                        } else {
                                            return BoltCommonMethods.getMarkerIconWithLabel(mContext, ambulanceOnBitmap, pModel);
                                        }
                                    } else {
                                        return BoltCommonMethods.getMarkerIconWithLabel(mContext, ambulanceOnBitmap, pModel);
                                    }
                                } else {
                                    return BoltCommonMethods.getMarkerIconWithLabel(mContext, ambulanceOnBitmap, pModel);
                                }
                            } else {
                                return BoltCommonMethods.getMarkerIconWithLabel(mContext, ambulanceOffBitmap, pModel);
                            }
                        }
                    }
                }
            // Type 8 uses the tanker images.
            case 8:
                if (expiredIdsList.contains(pModel.getDeviceid())) {
                    return BoltCommonMethods.getMarkerIconWithLabel(mContext, carExpiredBitmap, pModel);
                }
                if (((mCurrentTimeInMillis - mTime) / 1000) >= 86400) {
                    // Stale tankers use tankerInactiveBitmap; expired tankers, checked just above,
                    // use the car expired image.
                    return BoltCommonMethods.getMarkerIconWithLabel(mContext, tankerInactiveBitmap, pModel);
                } else {
                    if (mContext.getResources().getString(R.string.app_name).equals("TrackNow Live") ||
                            mContext.getResources().getString(R.string.app_name).equals("findMe Plus") ||
                            mContext.getResources().getString(R.string.app_name).equals("MAXXLINK")) {
                        if (pModel.isIgnition()) {
                            if (pModel.getLastIdleTime() != 0) {
                                if (pModel.getSpeed() == 0) {
                                    if (((mTime - pModel.getLastIdleTime()) / 1000) > 60) {
                                        return BoltCommonMethods.getMarkerIconWithLabel(mContext, tankerIdleBitmap, pModel);
                                    } else {
                                        return BoltCommonMethods.getMarkerIconWithLabel(mContext, tankerOnBitmap, pModel);
                                    }
                                } else {
                                    return BoltCommonMethods.getMarkerIconWithLabel(mContext, tankerOnBitmap, pModel);
                                }
                            } else {
                                return BoltCommonMethods.getMarkerIconWithLabel(mContext, tankerOnBitmap, pModel);
                            }
                        } else {
                            return BoltCommonMethods.getMarkerIconWithLabel(mContext, tankerOffBitmap, pModel);
                        }
                    } else {
                        if (pModel.isDeactivated()) {
                            return BoltCommonMethods.getMarkerIconWithLabel(mContext, tankerDeactivatedBitmap, pModel);
                        } else {
                            if (pModel.isIgnition()) {
                                if (pModel.getLastIdleTime() != 0) {
                                    if (pModel.getSpeed() == 0) {
                                        if (((mTime - pModel.getLastIdleTime()) / 1000) > 60) {
                                            return BoltCommonMethods.getMarkerIconWithLabel(mContext, tankerIdleBitmap, pModel);
                                        } else {
                                            return BoltCommonMethods.getMarkerIconWithLabel(mContext, tankerOnBitmap, pModel);
                                        }
                                    } else {
                                        return BoltCommonMethods.getMarkerIconWithLabel(mContext, tankerOnBitmap, pModel);
                                    }
                                } else {
                                    return BoltCommonMethods.getMarkerIconWithLabel(mContext, tankerOnBitmap, pModel);
                                }
                            } else {
                                return BoltCommonMethods.getMarkerIconWithLabel(mContext, tankerOffBitmap, pModel);
                            }
                        }
                    }
                }
            // Type 10 uses the tractor images. Type 9 has no case here and falls to default.
            case 10:
                if (expiredIdsList.contains(pModel.getDeviceid())) {
                    return BoltCommonMethods.getMarkerIconWithLabel(mContext, carExpiredBitmap, pModel);
                }
                if (((mCurrentTimeInMillis - mTime) / 1000) >= 86400) {
                    return BoltCommonMethods.getMarkerIconWithLabel(mContext, tractorInactiveBitmap, pModel);
                } else {
                    if (mContext.getResources().getString(R.string.app_name).equals("TrackNow Live") ||
                            mContext.getResources().getString(R.string.app_name).equals("findMe Plus") ||
                            mContext.getResources().getString(R.string.app_name).equals("MAXXLINK")) {
                        if (pModel.isIgnition()) {
                            if (pModel.getLastIdleTime() != 0) {
                                if (pModel.getSpeed() == 0) {
                                    if (((mTime - pModel.getLastIdleTime()) / 1000) > 60) {
                                        return BoltCommonMethods.getMarkerIconWithLabel(mContext, tractorIdleBitmap, pModel);
                                    } else {
                                        return BoltCommonMethods.getMarkerIconWithLabel(mContext, tractorOnBitmap, pModel);
                                    }
                                } else {
                                    return BoltCommonMethods.getMarkerIconWithLabel(mContext, tractorOnBitmap, pModel);
                                }
                            } else {
                                return BoltCommonMethods.getMarkerIconWithLabel(mContext, tractorOnBitmap, pModel);
                            }
                        } else {
                            return BoltCommonMethods.getMarkerIconWithLabel(mContext, tractorOffBitmap, pModel);
                        }
                    } else {
                        if (pModel.isDeactivated()) {
                            return BoltCommonMethods.getMarkerIconWithLabel(mContext, tractorDeactivatedBitmap, pModel);
                        } else {
                            if (pModel.isIgnition()) {
                                if (pModel.getLastIdleTime() != 0) {
                                    if (pModel.getSpeed() == 0) {
                                        if (((mTime - pModel.getLastIdleTime()) / 1000) > 60) {
                                            return BoltCommonMethods.getMarkerIconWithLabel(mContext, tractorIdleBitmap, pModel);
                                        } else {
                                            return BoltCommonMethods.getMarkerIconWithLabel(mContext, tractorOnBitmap, pModel);
                                        }
                                    } else {
                                        return BoltCommonMethods.getMarkerIconWithLabel(mContext, tractorOnBitmap, pModel);
                                    }
                                } else {
                                    return BoltCommonMethods.getMarkerIconWithLabel(mContext, tractorOnBitmap, pModel);
                                }
                            } else {
                                return BoltCommonMethods.getMarkerIconWithLabel(mContext, tractorOffBitmap, pModel);
                            }
                        }
                    }
                }
            // Type 11 uses the crane images, the last mapped type.
            case 11:
                if (expiredIdsList.contains(pModel.getDeviceid())) {
                    return BoltCommonMethods.getMarkerIconWithLabel(mContext, carExpiredBitmap, pModel);
                }
                if (((mCurrentTimeInMillis - mTime) / 1000) >= 86400) {
                    // Stale cranes show the crane inactive image.
                    return BoltCommonMethods.getMarkerIconWithLabel(mContext, craneInactiveBitmap, pModel);
                } else {
                    if (mContext.getResources().getString(R.string.app_name).equals("TrackNow Live") ||
                            mContext.getResources().getString(R.string.app_name).equals("findMe Plus") ||
                            mContext.getResources().getString(R.string.app_name).equals("MAXXLINK")) {
                        if (pModel.isIgnition()) {
                            if (pModel.getLastIdleTime() != 0) {
                                if (pModel.getSpeed() == 0) {
                                    if (((mTime - pModel.getLastIdleTime()) / 1000) > 60) {
                                        return BoltCommonMethods.getMarkerIconWithLabel(mContext, craneIdleBitmap, pModel);
                                    } else {
                                        return BoltCommonMethods.getMarkerIconWithLabel(mContext, craneOnBitmap, pModel);
                                    }
                                } else {
                                    return BoltCommonMethods.getMarkerIconWithLabel(mContext, craneOnBitmap, pModel);
                                }
                            } else {
                                return BoltCommonMethods.getMarkerIconWithLabel(mContext, craneOnBitmap, pModel);
                            }
                        } else {
                            return BoltCommonMethods.getMarkerIconWithLabel(mContext, craneOffBitmap, pModel);
                        }
                    } else {
                        if (pModel.isDeactivated()) {
                            return BoltCommonMethods.getMarkerIconWithLabel(mContext, craneDeactivatedBitmap, pModel);
                        } else {
                            if (pModel.isIgnition()) {
                                if (pModel.getLastIdleTime() != 0) {
                                    if (pModel.getSpeed() == 0) {
                                        if (((mTime - pModel.getLastIdleTime()) / 1000) > 60) {
                                            return BoltCommonMethods.getMarkerIconWithLabel(mContext, craneIdleBitmap, pModel);
                                        } else {
                                            return BoltCommonMethods.getMarkerIconWithLabel(mContext, craneOnBitmap, pModel);
                                        }
                                    } else {
                                        return BoltCommonMethods.getMarkerIconWithLabel(mContext, craneOnBitmap, pModel);
                                    }
                                } else {
                                    return BoltCommonMethods.getMarkerIconWithLabel(mContext, craneOnBitmap, pModel);
                                }
                            } else {
                                return BoltCommonMethods.getMarkerIconWithLabel(mContext, craneOffBitmap, pModel);
                            }
                        }
                    }
                }
            // Unmapped types, including 9 and negative values, get the car inactive image, without
            // the expiry or time checks.
            default:
                return BoltCommonMethods.getMarkerIconWithLabel(mContext, carInactiveBitmap, pModel);
        }
    }

    /**
     * Returns one of the cached bitmaps directly, chosen by the same order of tests as the
     * labelled variant. Callers share these objects, so drawing on a returned bitmap would change
     * the marker for every device that uses it.
     */
    private Bitmap getMarkerIconWithoutLabel(TrackerData pModel) {
        long mCurrentTimeInMillis = System.currentTimeMillis();
        long mTime = pModel.getTimeUnix();

        // Watch devices return before any type or expiry test; getProtocol() must not be null.
        if (pModel.getProtocol().equals("watch")) {
            // The watch image has no state variants.
            return watchBitmap;
        }

        // Type numbers as produced by the tracker data; getVehicleType uses the same numbering for
        // list records.
        switch (pModel.getVehicleType()) {
            case 0:
                // Expiry is checked first, so expired cars never reach the time or status rules.
                if (expiredIdsList.contains(pModel.getDeviceid())) {
                    return carExpiredBitmap;
                }
                // Elapsed whole seconds of at least 86400 mean inactive. Exactly 86,400,000 ms
                // gives 86400 and is already inactive.
                if (((mCurrentTimeInMillis - mTime) / 1000) >= 86400) {
                    return carInactiveBitmap;
                } else {
                    // For the three named builds, the deactivated flag is skipped and status comes
                    // straight from ignition.
                    if (mContext.getResources().getString(R.string.app_name).equals("TrackNow Live") ||
                            mContext.getResources().getString(R.string.app_name).equals("findMe Plus") ||
                            mContext.getResources().getString(R.string.app_name).equals("MAXXLINK")) {
                        // With ignition on, the image is on unless the idle conditions below all
                        // hold.
                        if (pModel.isIgnition()) {
                            // An idle start of 0 means no recorded idle period, so the image is
                            // on.
                            if (pModel.getLastIdleTime() != 0) {
                                if (pModel.getSpeed() == 0) {
                                    // Strictly greater than 60 whole seconds. Example: 61,000 ms
                                    // gives 61 and idle; 60,500 ms gives 60 and on.
                                    if (((mTime - pModel.getLastIdleTime()) / 1000) > 60) {
                                        return carIdleBitmap;
                                    } else {
                                        return carOnBitmap;
                                    }
                                } else {
                                    return carOnBitmap;
                                }
                            } else {
                                return carOnBitmap;
                            }
                        } else {
                            return carOffBitmap;
                        }
                    } else {
                        // Outside those builds, deactivated comes before ignition, matching the
                        // labelled variant.
                        if (pModel.isDeactivated()) {
                            return carDeactivatedBitmap;
                        } else {
                            if (pModel.isIgnition()) {
                                if (pModel.getLastIdleTime() != 0) {
                                    if (pModel.getSpeed() == 0) {
                                        if (((mTime - pModel.getLastIdleTime()) / 1000) > 60) {
                                            return carIdleBitmap;
                                        } else {
                                            return carOnBitmap;
                                        }
                                    } else {
                                        return carOnBitmap;
                                    }
                                } else {
                                    return carOnBitmap;
                                }
                            } else {
                                return carOffBitmap;
                            }
                        }
                    }
                }
            // Type 1 returns the truck images, including the truck expired image.
            case 1:
                if (expiredIdsList.contains(pModel.getDeviceid())) {
                    return truckExpiredBitmap;
                }
                if (((mCurrentTimeInMillis - mTime) / 1000) >= 86400) {
                    return truckInactiveBitmap;
                } else {
                    if (mContext.getResources().getString(R.string.app_name).equals("TrackNow Live") ||
                            mContext.getResources().getString(R.string.app_name).equals("findMe Plus") ||
                            mContext.getResources().getString(R.string.app_name).equals("MAXXLINK")) {
                        if (pModel.isIgnition()) {
                            if (pModel.getLastIdleTime() != 0) {
                                if (pModel.getSpeed() == 0) {
                                    if (((mTime - pModel.getLastIdleTime()) / 1000) > 60) {
                                        return truckIdleBitmap;
                                    } else {
                                        return truckOnBitmap;
                                    }
                                } else {
                                    return truckOnBitmap;
                                }
                            } else {
                                return truckOnBitmap;
                            }
                        } else {
                            return truckOffBitmap;
                        }
                    } else {
                        if (pModel.isDeactivated()) {
                            return truckDeactivatedBitmap;
                        } else {
                            if (pModel.isIgnition()) {
                                if (pModel.getLastIdleTime() != 0) {
                                    if (pModel.getSpeed() == 0) {
                                        if (((mTime - pModel.getLastIdleTime()) / 1000) > 60) {
                                            return truckIdleBitmap;
                                        } else {
                                            return truckOnBitmap;
                                        }
                                    } else {
                                        return truckOnBitmap;
                                    }
                                } else {
                                    return truckOnBitmap;
                                }
                            } else {
                                return truckOffBitmap;
                            }
                        }
                    }
                }

            // Type 2 returns the bike images under the same rules.
            case 2:
                if (expiredIdsList.contains(pModel.getDeviceid())) {
                    return bikeExpiredBitmap;
                }
                if (((mCurrentTimeInMillis - mTime) / 1000) >= 86400) {
                    return bikeInactiveBitmap;
                } else {
                    if (mContext.getResources().getString(R.string.app_name).equals("TrackNow Live") ||
                            mContext.getResources().getString(R.string.app_name).equals("findMe Plus") ||
                            mContext.getResources().getString(R.string.app_name).equals("MAXXLINK")) {
                        if (pModel.isIgnition()) {
                            if (pModel.getLastIdleTime() != 0) {
                                if (pModel.getSpeed() == 0) {
                                    if (((mTime - pModel.getLastIdleTime()) / 1000) > 60) {
                                        return bikeIdleBitmap;
                                    } else {
                                        return bikeOnBitmap;
                                    }
                                } else {
                                    return bikeOnBitmap;
                                }
                            } else {
                                return bikeOnBitmap;
                            }
                        } else {
                            return bikeOffBitmap;
                        }
                    } else {
                        if (pModel.isDeactivated()) {
                            return bikeDeactivatedBitmap;
                        } else {
                            if (pModel.isIgnition()) {
                                if (pModel.getLastIdleTime() != 0) {
                                    if (pModel.getSpeed() == 0) {
                                        if (((mTime - pModel.getLastIdleTime()) / 1000) > 60) {
                                            return bikeIdleBitmap;
                                        } else {
                                            return bikeOnBitmap;
                                        }
                                    } else {
                                        return bikeOnBitmap;
                                    }
                                } else {
                                    return bikeOnBitmap;
                                }
                            } else {
                                return bikeOffBitmap;
                            }
                        }
                    }
                }

            // Type 3 returns the personal images, with personalActiveBitmap as the moving or
            // short-stop state.
            case 3:
                if (expiredIdsList.contains(pModel.getDeviceid())) {
                    return personalExpiredBitmap;
                }
                if (((mCurrentTimeInMillis - mTime) / 1000) >= 86400) {
                    return personalInactiveBitmap;
                } else {
                    if (mContext.getResources().getString(R.string.app_name).equals("TrackNow Live") ||
                            mContext.getResources().getString(R.string.app_name).equals("findMe Plus") ||
                            mContext.getResources().getString(R.string.app_name).equals("MAXXLINK")) {
                        if (pModel.isIgnition()) {
                            if (pModel.getLastIdleTime() != 0) {
                                if (pModel.getSpeed() == 0) {
                                    if (((mTime - pModel.getLastIdleTime()) / 1000) > 60) {
                                        return personalIdleBitmap;
                                    } else {
                                        // An idle period of 60 seconds or less keeps the active
                                        // image.
                                        return personalActiveBitmap;
                                    }
                                } else {
                                    return personalActiveBitmap;
                                }
                            } else {
                                return personalActiveBitmap;
                            }
                        } else {
                            return personalOffBitmap;
                        }
                    } else {
                        if (pModel.isDeactivated()) {
                            return personalDeactivatedBitmap;
                        } else {
                            if (pModel.isIgnition()) {
                                if (pModel.getLastIdleTime() != 0) {
                                    if (pModel.getSpeed() == 0) {
                                        if (((mTime - pModel.getLastIdleTime()) / 1000) > 60) {
                                            return personalIdleBitmap;
                                        } else {
                                            return personalActiveBitmap;
                                        }
                                    } else {
                                        return personalActiveBitmap;
                                    }
                                } else {
                                    return personalActiveBitmap;
                                }
                            } else {
                                return personalOffBitmap;
                            }
                        }
                    }
                }

            // Type 4 returns the train images for live states.
            case 4:
                // As in the labelled variant, an expired type-4 device shares the car expired
                // image.
                if (expiredIdsList.contains(pModel.getDeviceid())) {
                    return carExpiredBitmap;
                }
                if (((mCurrentTimeInMillis - mTime) / 1000) >= 86400) {
                    return trainInactiveBitmap;
                } else {
                    if (mContext.getResources().getString(R.string.app_name).equals("TrackNow Live") ||
                            mContext.getResources().getString(R.string.app_name).equals("findMe Plus") ||
                            mContext.getResources().getString(R.string.app_name).equals("MAXXLINK")) {
                        if (pModel.isIgnition()) {
                            if (pModel.getLastIdleTime() != 0) {
                                if (pModel.getSpeed() == 0) {
                                    if (((mTime - pModel.getLastIdleTime()) / 1000) > 60) {
                                        return trainIdleBitmap;
                                    } else {
                                        return trainOnBitmap;
                                    }
                                } else {
                                    return trainOnBitmap;
                                }
                            } else {
                                return trainOnBitmap;
                            }
                        } else {
                            return trainOffBitmap;
                        }
                    } else {
                        if (pModel.isDeactivated()) {
                            return trainDeactivatedBitmap;
                        } else {
                            if (pModel.isIgnition()) {
                                if (pModel.getLastIdleTime() != 0) {
                                    if (pModel.getSpeed() == 0) {
                                        if (((mTime - pModel.getLastIdleTime()) / 1000) > 60) {
                                            return trainIdleBitmap;
                                        } else {
                                            return trainOnBitmap;
                                        }
                                    } else {
                                        return trainOnBitmap;
                                    }
                                } else {
                                    return trainOnBitmap;
                                }
                            } else {
                                return trainOffBitmap;
                            }
                        }
                    }
                }

            // Type 5 returns the bus images; expired buses show carExpiredBitmap.
            case 5:
                if (expiredIdsList.contains(pModel.getDeviceid())) {
                    return carExpiredBitmap;
                }
                if (((mCurrentTimeInMillis - mTime) / 1000) >= 86400) {
                    return busInactiveBitmap;
                } else {
                    if (mContext.getResources().getString(R.string.app_name).equals("TrackNow Live") ||
                            mContext.getResources().getString(R.string.app_name).equals("findMe Plus") ||
                            mContext.getResources().getString(R.string.app_name).equals("MAXXLINK")) {
                        if (pModel.isIgnition()) {
                            if (pModel.getLastIdleTime() != 0) {
                                if (pModel.getSpeed() == 0) {
                                    if (((mTime - pModel.getLastIdleTime()) / 1000) > 60) {
                                        return busIdleBitmap;
                                    } else {
                                        return busOnBitmap;
                                    }
                                } else {
                                    return busOnBitmap;
                                }
                            } else {
                                return busOnBitmap;
                            }
                        } else {
                            return busOffBitmap;
                        }
                    } else {
                        if (pModel.isDeactivated()) {
                            return busDeactivatedBitmap;
                        } else {
                            if (pModel.isIgnition()) {
                                if (pModel.getLastIdleTime() != 0) {
                                    if (pModel.getSpeed() == 0) {
                                        if (((mTime - pModel.getLastIdleTime()) / 1000) > 60) {
                                            return busIdleBitmap;
                                        } else {
                                            return busOnBitmap;
                                        }
                                    } else {
                                        return busOnBitmap;
                                    }
                                } else {
                                    return busOnBitmap;
                                }
                            } else {
                                return busOffBitmap;
                            }
                        }
                    }
                }

            // Type 6 returns the e-rickshaw images; expired ones show carExpiredBitmap.
            case 6:
                if (expiredIdsList.contains(pModel.getDeviceid())) {
                    return carExpiredBitmap;
                }
                if (((mCurrentTimeInMillis - mTime) / 1000) >= 86400) {
                    return eRickshawInactiveBitmap;
                } else {
                    if (mContext.getResources().getString(R.string.app_name).equals("TrackNow Live") ||
                            mContext.getResources().getString(R.string.app_name).equals("findMe Plus") ||
                            mContext.getResources().getString(R.string.app_name).equals("MAXXLINK")) {
                        if (pModel.isIgnition()) {
                            if (pModel.getLastIdleTime() != 0) {
                                if (pModel.getSpeed() == 0) {
                                    if (((mTime - pModel.getLastIdleTime()) / 1000) > 60) {
                                        return eRickshawIdleBitmap;
                                    } else {
                                        return eRickshawOnBitmap;
                                    }
                                } else {
                                    return eRickshawOnBitmap;
                                }
                            } else {
                                return eRickshawOnBitmap;
                            }
                        } else {
                            return eRickshawOffBitmap;
                        }
                    } else {
                        if (pModel.isDeactivated()) {
                            return eRickshawDeactivatedBitmap;
                        } else {
                            if (pModel.isIgnition()) {
                                if (pModel.getLastIdleTime() != 0) {
                                    if (pModel.getSpeed() == 0) {
                                        if (((mTime - pModel.getLastIdleTime()) / 1000) > 60) {
                                            return eRickshawIdleBitmap;
                                        } else {
                                            return eRickshawOnBitmap;
                                        }
                                    } else {
                                        return eRickshawOnBitmap;
                                    }
                                } else {
                                    return eRickshawOnBitmap;
                                }
                            } else {
                                return eRickshawOffBitmap;
                            }
                        }
                    }
                }

            // Type 7 returns the ambulance images, with the same nesting as above.
            case 7:
                if (expiredIdsList.contains(pModel.getDeviceid())) {
                    return carExpiredBitmap;
                }
                if (((mCurrentTimeInMillis - mTime) / 1000) >= 86400) {
                    return ambulanceInactiveBitmap;
                } else {
                    if (mContext.getResources().getString(R.string.app_name).equals("TrackNow Live") ||
                            mContext.getResources().getString(R.string.app_name).equals("findMe Plus") ||
                            mContext.getResources().getString(R.string.app_name).equals("MAXXLINK")) {
                        if (pModel.isIgnition()) {
                            if (pModel.getLastIdleTime() != 0) {
                                if (pModel.getSpeed() == 0) {
                                    if (((mTime - pModel.getLastIdleTime()) / 1000) > 60) {
                                        return ambulanceIdleBitmap;
                                    } else {
                                        return ambulanceOnBitmap;
                                    }
                                } else {
                                    return ambulanceOnBitmap;
                                }
                            } else {
                                return ambulanceOnBitmap;
                            }
                        } else {
                            return ambulanceOffBitmap;
                        }
                    } else {
                        if (pModel.isDeactivated()) {
                            return ambulanceDeactivatedBitmap;
                        } else {
                            if (pModel.isIgnition()) {
                                if (pModel.getLastIdleTime() != 0) {
                                    if (pModel.getSpeed() == 0) {
                                        if (((mTime - pModel.getLastIdleTime()) / 1000) > 60) {
                                            return ambulanceIdleBitmap;
                                        } else {
                                            return ambulanceOnBitmap;
                                        }
                                    } else {
                                        return ambulanceOnBitmap;
                                    }
                                } else {
                                    return ambulanceOnBitmap;
                                }
                            } else {
                                return ambulanceOffBitmap;
                            }
                        }
                    }
                }

            // Type 8 returns the tanker images.
            case 8:
                if (expiredIdsList.contains(pModel.getDeviceid())) {
                    return carExpiredBitmap;
                }
                if (((mCurrentTimeInMillis - mTime) / 1000) >= 86400) {
                    return tankerInactiveBitmap;
                } else {
                    if (mContext.getResources().getString(R.string.app_name).equals("TrackNow Live") ||
                            mContext.getResources().getString(R.string.app_name).equals("findMe Plus") ||
                            mContext.getResources().getString(R.string.app_name).equals("MAXXLINK")) {
                        if (pModel.isIgnition()) {
                            if (pModel.getLastIdleTime() != 0) {
                                if (pModel.getSpeed() == 0) {
                                    if (((mTime - pModel.getLastIdleTime()) / 1000) > 60) {
                                        return tankerIdleBitmap;
                                    } else {
                                        return tankerOnBitmap;
                                    }
                                } else {
                                    return tankerOnBitmap;
                                }
                            } else {
                                return tankerOnBitmap;
                            }
                        } else {
                            return tankerOffBitmap;
                        }
                    } else {
                        if (pModel.isDeactivated()) {
                            return tankerDeactivatedBitmap;
                        } else {
                            if (pModel.isIgnition()) {
                                if (pModel.getLastIdleTime() != 0) {
                                    if (pModel.getSpeed() == 0) {
                                        if (((mTime - pModel.getLastIdleTime()) / 1000) > 60) {
                                            return tankerIdleBitmap;
                                        } else {
                                            return tankerOnBitmap;
                                        }
                                    } else {
                                        return tankerOnBitmap;
                                    }
                                } else {
                                    return tankerOnBitmap;
                                }
                            } else {
                                return tankerOffBitmap;
                            }
                        }
                    }
                }

            // Type 10 returns the tractor images; there is no case 9.
            case 10:
                if (expiredIdsList.contains(pModel.getDeviceid())) {
                    return carExpiredBitmap;
                }
                if (((mCurrentTimeInMillis - mTime) / 1000) >= 86400) {
                    return tractorInactiveBitmap;
                } else {
                    if (mContext.getResources().getString(R.string.app_name).equals("TrackNow Live") ||
                            mContext.getResources().getString(R.string.app_name).equals("findMe Plus") ||
                            mContext.getResources().getString(R.string.app_name).equals("MAXXLINK")) {
                        if (pModel.isIgnition()) {
                            if (pModel.getLastIdleTime() != 0) {
                                if (pModel.getSpeed() == 0) {
                                    if (((mTime - pModel.getLastIdleTime()) / 1000) > 60) {
                                        return tractorIdleBitmap;
                                    } else {
                                        return tractorOnBitmap;
                                    }
                                } else {
                                    return tractorOnBitmap;
                                }
                            } else {
                                return tractorOnBitmap;
                            }
                        } else {
                            return tractorOffBitmap;
                        }
                    } else {
                        if (pModel.isDeactivated()) {
                            return tractorDeactivatedBitmap;
                        } else {
                            if (pModel.isIgnition()) {
                                if (pModel.getLastIdleTime() != 0) {
                                    if (pModel.getSpeed() == 0) {
                                        if (((mTime - pModel.getLastIdleTime()) / 1000) > 60) {
                                            return tractorIdleBitmap;
                                        } else {
                                            return tractorOnBitmap;
                                        }
                                    } else {
                                        return tractorOnBitmap;
                                    }
                                } else {
                                    return tractorOnBitmap;
                                }
                            } else {
                                return tractorOffBitmap;
                            }
                        }
                    }
                }

            // Type 11 returns the crane images.
            case 11:
                if (expiredIdsList.contains(pModel.getDeviceid())) {
                    return carExpiredBitmap;
                }
                if (((mCurrentTimeInMillis - mTime) / 1000) >= 86400) {
                    return craneInactiveBitmap;
                } else {
                    if (mContext.getResources().getString(R.string.app_name).equals("TrackNow Live") ||
                            mContext.getResources().getString(R.string.app_name).equals("findMe Plus") ||
                            mContext.getResources().getString(R.string.app_name).equals("MAXXLINK")) {
                        if (pModel.isIgnition()) {
                            if (pModel.getLastIdleTime() != 0) {
                                if (pModel.getSpeed() == 0) {
                                    if (((mTime - pModel.getLastIdleTime()) / 1000) > 60) {
                                        return craneIdleBitmap;
                                    } else {
                                        return craneOnBitmap;
                                    }
                                } else {
                                    return craneOnBitmap;
                                }
                            } else {
                                return craneOnBitmap;
                            }
                        } else {
                            return craneOffBitmap;
                        }
                    } else {
                        if (pModel.isDeactivated()) {
                            return craneDeactivatedBitmap;
                        } else {
                            if (pModel.isIgnition()) {
                                if (pModel.getLastIdleTime() != 0) {
                                    if (pModel.getSpeed() == 0) {
                                        if (((mTime - pModel.getLastIdleTime()) / 1000) > 60) {
                                            return craneIdleBitmap;
                                        } else {
                                            return craneOnBitmap;
                                        }
                                    } else {
                                        return craneOnBitmap;
                                    }
                                } else {
                                    return craneOnBitmap;
                                }
                            } else {
                                return craneOffBitmap;
                            }
                        }
                    }
                }

            // Any unmapped type returns the car inactive image without checking expiry.
            default:
                return carInactiveBitmap;
        }
    }

    /**
     * * Get Marker Icon for a particular Vehicle for List Container
     * <p>
     * params: pModel - DevicesRealm model
     */
    public Bitmap getMarkerIconForList(DevicesRealm pModel) {
        // Builds a list icon from a stored device record. Only expiry, staleness and category are
        // available here, so no on, idle or deactivated image is ever returned.
        long mCurrentTimeInMillis = System.currentTimeMillis();
        // Stays 0 when the record has no last update. The elapsed time is then the whole current
        // epoch in seconds, far above 86400, so such a device shows inactive.
        long mTime = 0;
        if (pModel.getLastUpdate() != null) {
            // Converts the stored update time with CommonMethods.convertTrackerTimeToUnix. Its
            // result is compared with currentTimeMillis the same way as TrackerData.getTimeUnix,
            // so it is treated as milliseconds.
            mTime = CommonMethods.convertTrackerTimeToUnix(pModel.getLastUpdate());
        }

        // A missing category stays 0, so the car images are used.
        int mCategory = 0;
        if (pModel.getCategory() != null) {
            // The null check is required because getVehicleType switches on the string, which
            // would throw on null.
            mCategory = getVehicleType(pModel.getCategory());
        }

        // Case numbers match the tracker types used in the live lookups, so a device gets the same
        // image family in the list as on the map.
        switch (mCategory) {
            case 0:
                // The record's id is matched against the expiry list built at construction.
                if (expiredIdsList.contains(pModel.getId())) {
                    return carExpiredBitmap;
                }
                // Stale or never-updated records show the inactive image.
                if (((mCurrentTimeInMillis - mTime) / 1000) >= 86400) {
                    return carInactiveBitmap;
                } else {
                    // A record updated within 24 hours shows the off image, since this record
                    // carries no ignition or speed data.
                    return carOffBitmap;
                }
            case 1:
                if (expiredIdsList.contains(pModel.getId())) {
                    return truckExpiredBitmap;
                }
                if (((mCurrentTimeInMillis - mTime) / 1000) >= 86400) {
                    return truckInactiveBitmap;
                } else {
                    return truckOffBitmap;
                }
            case 2:
                if (expiredIdsList.contains(pModel.getId())) {
                    return bikeExpiredBitmap;
                }
                if (((mCurrentTimeInMillis - mTime) / 1000) >= 86400) {
                    return bikeInactiveBitmap;
                } else {
                    return bikeOffBitmap;
                }
            case 3:
                if (expiredIdsList.contains(pModel.getId())) {
                    return personalExpiredBitmap;
                }
                if (((mCurrentTimeInMillis - mTime) / 1000) >= 86400) {
                    return personalInactiveBitmap;
                } else {
                    return personalOffBitmap;
                }
            // Type 4, from the category "subway", uses the train images; expired devices share the
            // car expired image.
            case 4:
                if (expiredIdsList.contains(pModel.getId())) {
                    return carExpiredBitmap;
                }
                if (((mCurrentTimeInMillis - mTime) / 1000) >= 86400) {
                    return trainInactiveBitmap;
                } else {
                    return trainOffBitmap;
                }
            case 5:
                if (expiredIdsList.contains(pModel.getId())) {
                    return carExpiredBitmap;
                }
                if (((mCurrentTimeInMillis - mTime) / 1000) >= 86400) {
                    return busInactiveBitmap;
                } else {
                    return busOffBitmap;
                }
            case 6:
                if (expiredIdsList.contains(pModel.getId())) {
                    return carExpiredBitmap;
                }
                if (((mCurrentTimeInMillis - mTime) / 1000) >= 86400) {
                    return eRickshawInactiveBitmap;
                } else {
                    return eRickshawOffBitmap;
                }

            case 7:
                if (expiredIdsList.contains(pModel.getId())) {
                    return carExpiredBitmap;
                }
                if (((mCurrentTimeInMillis - mTime) / 1000) >= 86400) {
                    return ambulanceInactiveBitmap;
                } else {
                    return ambulanceOffBitmap;
                }

            case 8:
                if (expiredIdsList.contains(pModel.getId())) {
                    return carExpiredBitmap;
                }
                if (((mCurrentTimeInMillis - mTime) / 1000) >= 86400) {
                    return tankerInactiveBitmap;
                } else {
                    return tankerOffBitmap;
                }

            // Type 10, from the category "tractor". getVehicleType never returns 9, so there is no
            // case for it.
            case 10:
                if (expiredIdsList.contains(pModel.getId())) {
                    return carExpiredBitmap;
                }
                if (((mCurrentTimeInMillis - mTime) / 1000) >= 86400) {
                    return tractorInactiveBitmap;
                } else {
                    return tractorOffBitmap;
                }

            case 11:
                if (expiredIdsList.contains(pModel.getId())) {
                    return carExpiredBitmap;
                }
                if (((mCurrentTimeInMillis - mTime) / 1000) >= 86400) {
                    return craneInactiveBitmap;
                } else {
                    return craneOffBitmap;
                }

            // Reached only if getVehicleType gains a value with no case here; today every value it
            // returns has a case above.
            default:
                return carInactiveBitmap;

        }
    }


    /**
     * Same rules as getMarkerIconForList, applied to a DevicesResponse from the device list
     * instead of a stored record. The two switches must stay identical so that both lists show the
     * same icon for a device.
     */
    public Bitmap getMarkerIconForListNew(DevicesResponse pModel) {
        long mCurrentTimeInMillis = System.currentTimeMillis();
        // A missing last update leaves 0, which falls into the inactive branch.
        long mTime = 0;
        if (pModel.getLastUpdate() != null) {
            mTime = CommonMethods.convertTrackerTimeToUnix(pModel.getLastUpdate());
        }

        // A null category defaults to the car family, as in the stored-record variant.
        int mCategory = 0;
        if (pModel.getCategory() != null) {
            mCategory = getVehicleType(pModel.getCategory());
        }

        // Cases 0 to 8, 10 and 11 mirror getVehicleType's outputs.
        switch (mCategory) {
            case 0:
                // Uses the same id space as the expiry list, which is itself built from
                // DevicesResponse ids.
                if (expiredIdsList.contains(pModel.getId())) {
                    return carExpiredBitmap;
                }
                if (((mCurrentTimeInMillis - mTime) / 1000) >= 86400) {
                    return carInactiveBitmap;
                } else {
                    return carOffBitmap;
                }
            case 1:
                if (expiredIdsList.contains(pModel.getId())) {
                    return truckExpiredBitmap;
                }
                if (((mCurrentTimeInMillis - mTime) / 1000) >= 86400) {
                    return truckInactiveBitmap;
                } else {
                    return truckOffBitmap;
                }
            case 2:
                if (expiredIdsList.contains(pModel.getId())) {
                    return bikeExpiredBitmap;
                }
                if (((mCurrentTimeInMillis - mTime) / 1000) >= 86400) {
                    return bikeInactiveBitmap;
                } else {
                    return bikeOffBitmap;
                }
            case 3:
                if (expiredIdsList.contains(pModel.getId())) {
                    return personalExpiredBitmap;
                }
                if (((mCurrentTimeInMillis - mTime) / 1000) >= 86400) {
                    return personalInactiveBitmap;
                } else {
                    return personalOffBitmap;
                }
            case 4:
                if (expiredIdsList.contains(pModel.getId())) {
                    return carExpiredBitmap;
                }
                if (((mCurrentTimeInMillis - mTime) / 1000) >= 86400) {
                    return trainInactiveBitmap;
                } else {
                    return trainOffBitmap;
                }
            case 5:
                if (expiredIdsList.contains(pModel.getId())) {
                    return carExpiredBitmap;
                }
                if (((mCurrentTimeInMillis - mTime) / 1000) >= 86400) {
                    return busInactiveBitmap;
                } else {
                    return busOffBitmap;
                }
            case 6:
                if (expiredIdsList.contains(pModel.getId())) {
                    return carExpiredBitmap;
                }
                if (((mCurrentTimeInMillis - mTime) / 1000) >= 86400) {
                    return eRickshawInactiveBitmap;
                } else {
                    return eRickshawOffBitmap;
                }

            case 7:
                if (expiredIdsList.contains(pModel.getId())) {
                    return carExpiredBitmap;
                }
                if (((mCurrentTimeInMillis - mTime) / 1000) >= 86400) {
                    return ambulanceInactiveBitmap;
                } else {
                    return ambulanceOffBitmap;
                }

            case 8:
                if (expiredIdsList.contains(pModel.getId())) {
                    return carExpiredBitmap;
                }
                if (((mCurrentTimeInMillis - mTime) / 1000) >= 86400) {
                    return tankerInactiveBitmap;
                } else {
                    return tankerOffBitmap;
                }

            case 10:
                if (expiredIdsList.contains(pModel.getId())) {
                    return carExpiredBitmap;
                }
                if (((mCurrentTimeInMillis - mTime) / 1000) >= 86400) {
                    return tractorInactiveBitmap;
                } else {
                    return tractorOffBitmap;
                }

            case 11:
                if (expiredIdsList.contains(pModel.getId())) {
                    return carExpiredBitmap;
                }
                if (((mCurrentTimeInMillis - mTime) / 1000) >= 86400) {
                    return craneInactiveBitmap;
                } else {
                    return craneOffBitmap;
                }

            // As in the stored-record variant, this is unreachable with the current getVehicleType
            // mapping.
            default:
                return carInactiveBitmap;

        }
    }


    /*
     * function to get vehicle type integer from vehicle type string
     * */
    private int getVehicleType(String pcategory) {
        // Maps category strings to the numeric types used in the list lookups. Matching is exact
        // and case-sensitive, so "Car" falls to the default.
        int category;
        // Switching on a String throws NullPointerException for null, so callers must check the
        // category first, as both list methods do.
        switch (pcategory) {

            case "car":
                category = 0;
                break;
            case "truck":
                category = 1;
                break;
            case "bike":
                category = 2;
                break;
            case "personal":
                category = 3;
                break;
            // The "subway" category maps to 4, the train images.
            case "subway":
                category = 4;
                break;
            case "bus":
                category = 5;
                break;
            case "erickshaw":
                category = 6;
                break;
            case "ambulance":
                category = 7;
                break;
            case "tanker":
                category = 8;
                break;
            // The "tractor" category maps to 10. No string maps to 9.
            case "tractor":
                category = 10;
                break;
            // The "steam" category maps to 11, the crane images.
            case "steam":
                category = 11;
                break;
            // Unknown categories become 0, so they show car images rather than failing.
            default:
                category = 0;
                break;
        }
        // Always between 0 and 11 and never 9, so every result has a case in the list switches.
        return category;
    }

    /**
     * Walks every stored device and keeps those whose id, written as a decimal string, is a key of
     * the expiry map. The Long values are never read, so any entry counts as expired. Example:
     * keys {"12","40"} and devices 12 and 13 give [12]; key "40" has no device and is dropped.
     */
    private ArrayList<Integer> getSubscriptionExpiredVehicleIds(HashMap<String, Long> expiryDetails) {
        // A fresh list, so the result never depends on earlier calls.
        ArrayList<Integer> items = new ArrayList<>();
        // Only devices present in RealmManager's list can be marked expired, however many keys the
        // map holds.
        for (DevicesResponse item : RealmManager.getInstance().getDeviceArrayList()) {
            // String.valueOf is needed because the map is keyed by String while ids are ints;
            // looking up the boxed Integer would never match a String key.
            if (expiryDetails.containsKey(String.valueOf(item.getId()))) {
                // A device listed twice in the store is added twice; contains checks are
                // unaffected.
                items.add(item.getId());
            }
        }
        // Returns an empty list, never null, when nothing matches, so the contains calls in every
        // lookup need no null check.
        return items;
    }
}
