package in.talvivio.bolt.eventBus;

import java.util.ArrayList;

/**
 * Tells the screens that tracker data changed. updateType 0 means the socket is down, 2 that
 * devices or positions were saved (changedIds holds their device ids), 3 that the socket opened.
 */
public class SocketToTracker {

    private ArrayList<Integer> changedIds;
    private int updateType;
    private boolean positionUpdate;

    public SocketToTracker(ArrayList<Integer> changedIds, int updateType) {
        this(changedIds, updateType, false);
    }

    public SocketToTracker(ArrayList<Integer> changedIds, int updateType, boolean positionUpdate) {
        this.changedIds = changedIds;
        this.updateType = updateType;
        this.positionUpdate = positionUpdate;
    }

    public ArrayList<Integer> getChangedIds() {
        return changedIds;
    }

    public int getUpdateType() {
        return updateType;
    }

    public boolean isPositionUpdate() {
        return positionUpdate;
    }
}
