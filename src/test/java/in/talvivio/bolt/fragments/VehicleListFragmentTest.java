/*
 * Tests the vehicles tab. Each test logs in and opens the tab through openVehicles. names settles,
 * then collects the name text of every row in adapter order. The tests cover the name sort saved
 * in the session, the counts, the state filter and search; a pull-to-refresh after a device is
 * renamed in the backend; and branch selection through checkboxes found by their label.
 */
package in.talvivio.bolt.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import in.talvivio.bolt.BoltTestCase;
import in.talvivio.bolt.R;
import in.talvivio.bolt.activity.BoltMainActivity;
import in.talvivio.bolt.managers.SessionManager;

/** The vehicles tab. */
public class VehicleListFragmentTest extends BoltTestCase {

    /** Counts, the state chips, search and the sort order chosen in the settings. */
    @Test
    public void listShowsCountsAndFiltersByStateAndSearch() {
        BoltMainActivity main = logIn();
        // Settings: "sort by name".
        SessionManager.getInstance(app).saveVehicleListSortType(1);
        VehicleListFragment fragment = openVehicles(main);
        View view = fragment.getView();

        // Alphabetical by name: "Bike 3" comes before "Car 1", "Truck 2" and "Watch 4".
        assertEquals(List.of("Bike 3", "Car 1", "Truck 2", "Watch 4"), names(view));
        // The view-all label carries the total in parentheses: four stored vehicles give "(4)".
        assertEquals(app.getString(R.string.text_view_all_vehicles) + " (4)", text(view, R.id.text_viewAllVehicles));
        // The active count of 1 matches the single vehicle left after the active chip is tapped
        // below.
        assertEquals("1", text(view, R.id.text_numActiveVehicle));

        view.findViewById(R.id.layout_activeVehicle).performClick();
        assertEquals(List.of("Car 1"), names(view));

        // Tapping view-all drops the state filter again, restoring all four rows before the
        // search.
        view.findViewById(R.id.text_viewAllVehicles).performClick();
        assertEquals(4, names(view).size());
        ((EditText) view.findViewById(R.id.edt_searchVehicle)).setText("tru");
        // The lower-case query still finds "Truck 2", so the search must ignore case.
        assertEquals(List.of("Truck 2"), names(view));
    }

    /** Pulling the list down reloads the vehicles from the server. */
    @Test
    public void pullToRefreshReloadsVehiclesFromTheServer() {
        BoltMainActivity main = logIn();
        VehicleListFragment fragment = openVehicles(main);
        // Waits for the start-up device load to finish, so it cannot answer with the old name or
        // overlap the refresh below.
        waitFor("start-up vehicle refresh", 10000, () -> !SessionManager.getInstance(app).isDeviceTaskRunning());
        synchronized (backend) {
            // Renames the second stored device under the backend lock, so only the reload below
            // can bring the new name into the list.
            backend.store().getAsJsonArray("devices").get(1).getAsJsonObject().addProperty("name", "Truck Two");
        }

        SwipeRefreshLayout swipe = fragment.getView().findViewById(R.id.swipe_refreshVehicleList);
        // The spinner is set on first, so isRefreshing being false at the end shows the fragment
        // turned it off.
        swipe.setRefreshing(true);
        // Calls the swipe listener directly, as the gesture would.
        fragment.onRefresh();
        // The update toast marks the end of the reload.
        waitFor("list updated", 10000, () -> app.getString(R.string.toast_vehicle_list_updated).equals(ShadowToast.getTextOfLatestToast()));
        settle(200);

        assertTrue(names(fragment.getView()).contains("Truck Two"));
        assertFalse(swipe.isRefreshing());
    }

    /** Choosing a branch restricts the list to its vehicles; deselecting shows all again. */
    @Test
    public void branchSelectionFiltersTheList() {
        BoltMainActivity main = logIn();
        // The branch list for id "0" must be loaded first, otherwise the branch pager holds no
        // checkboxes to find.
        waitFor("the branches", 10000, () -> !SessionManager.getInstance(app).getSubUserListFromId("0").isEmpty());
        VehicleListFragment fragment = openVehicles(main);
        View view = fragment.getView();

        view.findViewById(R.id.text_userListMain).performClick();
        settle(300);
        // Searches the pager's whole view tree for the checkbox labelled with the branch name.
        CheckBox branch = findCheckBox(view.findViewById(R.id.viewpager_userMain), "North Branch");
        branch.performClick();
        // Only this tap applies the checked branches to the list.
        view.findViewById(R.id.img_vehicleListMain).performClick();
        assertEquals(List.of("Truck 2"), names(view));
        assertEquals("North Branch", text(view, R.id.text_userListMain));

        view.findViewById(R.id.text_deselectAllUsers).performClick();
        // Deselecting asks for confirmation first, and the dialog is found by its title.
        shownAlert("Deselect all branches").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(4, names(view).size());
    }

    // ---- helpers ----

    private VehicleListFragment openVehicles(BoltMainActivity main) {
        main.findViewById(2131362691).performClick();
        settle(500);
        // The tab's fragment is looked up by its tag "add_vehicle" and cast, so a different
        // fragment under that tag throws ClassCastException.
        return (VehicleListFragment) main.getSupportFragmentManager().findFragmentByTag("add_vehicle");
    }

    private List<String> names(View view) {
        settle(300);
        RecyclerView list = view.findViewById(R.id.list_vehicles);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            // Rows not laid out return a null holder, so every vehicle must fit on screen for this
            // to work.
            names.add(((TextView) list.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.text_vehicleName)).getText().toString());
        }
        return names;
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /**
     * Depth-first search in child order that returns the first checkbox whose text matches
     * exactly, or null when none does.
     */
    private static CheckBox findCheckBox(View view, String text) {
        if (view instanceof CheckBox && text.equals(((CheckBox) view).getText().toString())) {
            return (CheckBox) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                CheckBox found = findCheckBox(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
