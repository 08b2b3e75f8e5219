/*
 * Runs each report type through the reports screen as a user would. Each test logs in, picks the
 * type, vehicle and dates, presses Get Reports, and then reads the rows the list shows along with
 * the request the backend received. `pickDates` taps days in the calendar dialog, which only
 * enables days from two months back to today. `getReports` waits for enough rows and binds each
 * one into a fresh view holder to read its title and details. `tap` follows each click with a
 * short settle so the next click is taken.
 */
package in.talvivio.bolt.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.prolificinteractive.materialcalendarview.MaterialCalendarView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import backend.Backend;
import in.talvivio.bolt.BoltTestCase;
import in.talvivio.bolt.R;

public class BoltReportsActivityTest extends BoltTestCase {

    /**
     * Set once when the class loads, and every date range and expected date is derived from it.
     */
    private static final LocalDate TODAY = LocalDate.now();

    @Test
    public void tripReportListsTheVehiclesTripsOfTheRange() {
        BoltReportsActivity reports = openReports();
        pickVehicle(reports, "Car 1");
        pickDates(reports, TODAY.minusDays(1), TODAY);
        // Waits for at least two rows, and the exact count is asserted after.
        List<String> rows = getReports(reports, R.id.list_tripReportList, 2);
        assertEquals(2, rows.size());

        Backend.Req request = backend.lastRequest("reports/trips");
        assertEquals("1", request.query("deviceId"));
        assertEquals(TODAY.minusDays(1).toString(), request.query("from"));
        assertEquals(TODAY.toString(), request.query("to"));
        // Each row's details list the start address, end address and distance of one trip, in
        // order.
        assertTrue(rows.get(0), rows.get(0).contains("From: MG Road, Bengaluru\nTo: Indiranagar, Bengaluru\nDistance: 4.2 km"));
        assertTrue(rows.get(1), rows.get(1).contains("From: Indiranagar, Bengaluru\nTo: Koramangala, Bengaluru\nDistance: 5.6 km"));

        // a day without trips: the list is emptied and the app says there is no report
        pickDates(reports, TODAY.minusDays(3), TODAY.minusDays(3));
        // This uses `tap` rather than `getReports`, since no rows are expected and the toast is
        // awaited instead.
        tap(reports.findViewById(R.id.text_getReports));
        waitFor("the no-report message", 10000, () -> reports.getString(R.string.toast_no_report_for_selected_date).equals(ShadowToast.getTextOfLatestToast()));
        // The earlier trips are gone, so an empty day clears the list rather than leaving old
        // rows.
        assertEquals(0, ((RecyclerView) reports.findViewById(R.id.list_tripReportList)).getAdapter().getItemCount());
    }

    @Test
    public void stopReportListsTheStopsNewestFirst() {
        BoltReportsActivity reports = openReports();
        pickType(reports, "STOPS");
        pickVehicle(reports, "Car 1");
        pickDates(reports, TODAY.minusDays(1), TODAY);
        List<String> rows = getReports(reports, R.id.list_stopReportList, 2);
        assertEquals(2, rows.size());

        assertEquals("1", backend.lastRequest("reports/stops").query("deviceId"));
        // Newest first means the Koramangala stop comes before the Indiranagar one.
        assertTrue(rows.get(0), rows.get(0).contains("Address: Koramangala, Bengaluru"));
        assertTrue(rows.get(1), rows.get(1).contains("Address: Indiranagar, Bengaluru"));
    }

    @Test
    public void dailySummaryOfAllVehiclesAsksForEveryVehicleAndNamesThem() {
        BoltReportsActivity reports = openReports();
        pickType(reports, "DAILY");
        pickVehicle(reports, reports.getString(R.string.text_all_vehicles));
        pickDates(reports, TODAY.minusDays(2), TODAY.minusDays(1));
        List<String> rows = getReports(reports, R.id.list_summaryReportList, 3);

        // The comma-separated ids are sorted before comparing, since their order in the query is
        // not fixed.
        List<String> ids = new ArrayList<>(List.of(backend.lastRequest("reports/summary").query("deviceId").split(",")));
        ids.sort(null);
        assertEquals(List.of("1", "2", "3", "4"), ids);
        // Three rows are expected: Car 1 on two days, with 12.8 and 4.2 km, and Truck 2 with 3.1
        // km.
        assertTrue(rows.toString(), rows.stream().anyMatch(r -> r.contains("Car 1") && r.contains("Distance: 12.8 km")));
        assertTrue(rows.toString(), rows.stream().anyMatch(r -> r.contains("Car 1") && r.contains("Distance: 4.2 km")));
        assertTrue(rows.toString(), rows.stream().anyMatch(r -> r.contains("Truck 2") && r.contains("Distance: 3.1 km")));
    }

    @Test
    public void dailyKmReportGivesOneRowPerVehicleWithEveryDayOfTheRange() {
        BoltReportsActivity reports = openReports();
        pickType(reports, "DAILY KM");
        pickVehicle(reports, "Car 1");
        pickDates(reports, TODAY.minusDays(3), TODAY.minusDays(1));
        List<String> rows = getReports(reports, R.id.list_summaryReportList, 1);
        assertEquals(1, rows.size());

        assertEquals("1", backend.lastRequest("getDistanceReport").query("deviceId"));
        // The same pattern and default locale as the app's day labels, so the expected text can be
        // built here.
        String day = "MMM dd, yyyy";
        String expected = "Car 1\n"
                + format(TODAY.minusDays(3), day) + ": 0 km\n"
                + format(TODAY.minusDays(2), day) + ": 12.8 km\n"
                + format(TODAY.minusDays(1), day) + ": 4.2 km\n"
                + "Total: 17 km";
        assertEquals(expected, rows.get(0));
    }

    @Test
    public void dailyKmReportOfAllVehiclesGivesEveryVehicleItsRow() {
        BoltReportsActivity reports = openReports();
        pickType(reports, "DAILY KM");
        pickVehicle(reports, reports.getString(R.string.text_all_vehicles));
        pickDates(reports, TODAY.minusDays(2), TODAY.minusDays(1));
        List<String> rows = getReports(reports, R.id.list_summaryReportList, 2);
        assertEquals(2, rows.size());
        // In the all-vehicles run each vehicle gets its own row, and Car 1's total is the same 17
        // km.
        assertTrue(rows.toString(), rows.stream().anyMatch(r -> r.startsWith("Car 1\n") && r.endsWith("Total: 17 km")));
        assertTrue(rows.toString(), rows.stream().anyMatch(r -> r.startsWith("Truck 2\n") && r.contains(": 3.1 km")));
    }

    @Test
    public void reachabilityReportShowsWhenTheVehicleReachedThePlace() {
        BoltReportsActivity reports = openReports();
        pickType(reports, "REACHABILITY");
        pickVehicle(reports, "Car 1");
        pickDates(reports, TODAY.minusDays(1), TODAY.minusDays(1));
        List<String> rows = getReports(reports, R.id.listReachabilityReport, 1);
        assertEquals(1, rows.size());

        assertEquals("1", backend.lastRequest("getReachabilityReports").query("deviceId"));
        String yesterday = TODAY.minusDays(1).toString();
        // A single-day range shows the same date on both sides of "to".
        assertEquals("Car 1\nPlace: 12.9352, 77.6245 (radius 0.5 km)\nDates: " + yesterday + " to " + yesterday
                + "\nReach time: 08:00\nReached at: " + yesterday + " 08:40:00", rows.get(0));
    }

    /**
     * Days run from two months back to today; no report goes out without a date, and the daily
     * report of all vehicles is refused for today.
     */
    @Test
    public void reportsAskOnlyForDaysFromTwoMonthsBackToToday() {
        BoltReportsActivity reports = openReports();
        // The number of report requests is taken now, so the end can prove that nothing new was
        // sent.
        long before = reportRequests();

        tap(reports.findViewById(R.id.text_getReports));
        // Without a date the screen refuses at once with a toast.
        assertEquals(reports.getString(R.string.toast_please_select_date), ShadowToast.getTextOfLatestToast());

        tap(reports.findViewById(R.id.text_pickDate));
        Dialog picker = shownDialogWith(R.id.calendarView);
        MaterialCalendarView calendar = picker.findViewById(R.id.calendarView);
        // `enabledDay` gives null for a day that cannot be picked, which checks both ends of the
        // allowed range, today and two months back inclusive.
        assertNull("tomorrow can be picked", enabledDay(calendar, TODAY.plusDays(1)));
        assertNotNull(enabledDay(calendar, TODAY));
        assertNotNull(enabledDay(calendar, TODAY.minusMonths(2)));
        assertNull("a day before two months back can be picked", enabledDay(calendar, TODAY.minusMonths(2).minusDays(1)));
        // Confirmed without tapping a day, and the next request then meets the all-vehicles
        // refusal rather than the missing-date toast.
        tap(picker.findViewById(R.id.text_confirmDate));

        pickType(reports, "DAILY");
        pickVehicle(reports, reports.getString(R.string.text_all_vehicles));
        tap(reports.findViewById(R.id.text_getReports));
        // The refusal is an androidx `AlertDialog`, found by its type together with its text.
        androidx.appcompat.app.AlertDialog refusal = (androidx.appcompat.app.AlertDialog) shownDialog("the refusal", dialog -> dialog instanceof androidx.appcompat.app.AlertDialog
                && findText(dialog.getWindow().getDecorView(), "Reports for All devices not available for live reports.") != null);
        assertTrue(refusal.isShowing());
        TextView message = refusal.findViewById(android.R.id.message);
        assertEquals("Reports for All devices not available for live reports.", message.getText().toString());
        // An unchanged count shows that neither refused attempt reached the server.
        assertEquals(before, reportRequests());
    }

    // ---- the user's steps ----

    private BoltReportsActivity openReports() {
        logIn();
        return Robolectric.buildActivity(BoltReportsActivity.class).setup().get();
    }

    private void pickType(BoltReportsActivity reports, String type) {
        tap(reports.findViewById(R.id.text_reportType));
        // Lets the type list lay out its rows before one is clicked by text.
        RecyclerView types = shownDialogWith(R.id.list_searchDialog).findViewById(R.id.list_searchDialog);
        settle(100);
        clickText(types, type);
        // The label on the screen must show the chosen type.
        assertEquals(type, ((TextView) reports.findViewById(R.id.txtReportType)).getText().toString());
    }

    private void pickVehicle(BoltReportsActivity reports, String name) {
        tap(reports.findViewById(R.id.text_searchedItemReports));
        ListView vehicles = shownDialogWith(R.id.list_searchVehicleDialog).findViewById(R.id.list_searchVehicleDialog);
        // Stops at the first row whose item text equals the name, and clicks it with a view from
        // the adapter. It fails when no row matches.
        for (int i = 0; i < vehicles.getAdapter().getCount(); i++) {
            if (name.equals(String.valueOf(vehicles.getAdapter().getItem(i)))) {
                vehicles.performItemClick(vehicles.getAdapter().getView(i, null, vehicles), i, i);
                return;
            }
        }
        throw new AssertionError("no vehicle " + name + " to pick");
    }

    /** Taps the first and the last day in the calendar and confirms. */
    private void pickDates(BoltReportsActivity reports, LocalDate from, LocalDate to) {
        tap(reports.findViewById(R.id.text_pickDate));
        Dialog picker = shownDialogWith(R.id.calendarView);
        MaterialCalendarView calendar = picker.findViewById(R.id.calendarView);
        View first = enabledDay(calendar, from);
        assertNotNull(from + " cannot be picked", first);
        tap(first);
        // For a one-day range the day is tapped only once.
        if (!to.equals(from)) {
            View last = enabledDay(calendar, to);
            assertNotNull(to + " cannot be picked", last);
            tap(last);
        }
        tap(picker.findViewById(R.id.text_confirmDate));
    }

    /** Presses Get Reports and returns the rows the list shows (title and details of each), at least the given number. */
    private List<String> getReports(BoltReportsActivity reports, int listId, int expectedRows) {
        tap(reports.findViewById(R.id.text_getReports));
        RecyclerView list = reports.findViewById(listId);
        // Waits up to 10 seconds for the adapter to hold at least the expected number of rows.
        // More rows are allowed, and callers assert the exact count themselves.
        waitFor(expectedRows + " report rows", 10000, () -> list.getAdapter() != null && list.getAdapter().getItemCount() >= expectedRows);
        assertEquals(View.VISIBLE, list.getVisibility());
        List<String> rows = new ArrayList<>();
        RecyclerView.Adapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            // A new holder is created and bound for each position, so every item is read whether
            // or not the list has laid it out.
            RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(i));
            adapter.bindViewHolder(holder, i);
            rows.add(((TextView) holder.itemView.findViewById(R.id.text_reportRowTitle)).getText() + "\n"
                    + ((TextView) holder.itemView.findViewById(R.id.text_reportRowDetails)).getText());
        }
        return rows;
    }

    // ---- helpers ----

    /** A user's tap; butterknife takes the next click only after the main looper ran. */
    private void tap(View view) {
        view.performClick();
        settle(100);
    }

    private long reportRequests() {
        // Counts requests to every report endpoint used here: any "reports/" path, plus the
        // distance and reachability reports.
        return backend.requests().stream().filter(r -> r.key.startsWith("reports/") || r.key.equals("getDistanceReport")
                || r.key.equals("getReachabilityReports")).count();
    }

    private static String format(LocalDate date, String pattern) {
        return java.time.format.DateTimeFormatter.ofPattern(pattern, java.util.Locale.getDefault()).format(date);
    }
}
