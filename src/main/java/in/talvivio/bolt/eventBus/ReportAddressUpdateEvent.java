/*
 * Carries an event code and three report lists, all set once through the single constructor and
 * returned unchanged. A receiver reads the code first to know which list holds the data.
 */
package in.talvivio.bolt.eventBus;

import in.talvivio.bolt.boltPojos.BoltStopReportPojo;
import in.talvivio.bolt.boltPojos.BoltSummaryReportPojo;
import in.talvivio.bolt.boltPojos.BoltTripReportPojo;

import java.util.List;

/**
 * Carries a report list whose addresses were filled in. The event code says which list is set:
 * 100037 stops, 100038 trips, 100039 summary.
 */
public class ReportAddressUpdateEvent {

    private int event;
    private List<BoltStopReportPojo> stopReportList;
    private List<BoltTripReportPojo> tripReportList;
    private List<BoltSummaryReportPojo> summaryReportList;

    /**
     * The lists are stored by reference, not copied, so the receiver sees any later changes the
     * sender makes to them.
     */
    public ReportAddressUpdateEvent(int event, List<BoltStopReportPojo> stopReportList, List<BoltTripReportPojo> tripReportList, List<BoltSummaryReportPojo> summaryReportList) {
        this.event = event;
        this.stopReportList = stopReportList;
        this.tripReportList = tripReportList;
        this.summaryReportList = summaryReportList;
    }

    public int getEvent() {
        return event;
    }

    public List<BoltStopReportPojo> getStopReportList() {
        return stopReportList;
    }

    public List<BoltTripReportPojo> getTripReportList() {
        return tripReportList;
    }

    public List<BoltSummaryReportPojo> getSummaryReportList() {
        return summaryReportList;
    }
}
