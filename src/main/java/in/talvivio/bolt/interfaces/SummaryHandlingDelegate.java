/*
 * Callback that hands its listener a list of BoltSummaryReportPojo objects.
 */
package in.talvivio.bolt.interfaces;

import in.talvivio.bolt.boltPojos.BoltSummaryReportPojo;

import java.util.List;

public interface SummaryHandlingDelegate {

    void deviceSummaryUpdated(List<BoltSummaryReportPojo> list);
}
