/*
 * Serializable description of one elevator or lock transfer: its type and state, the site, beacon,
 * floor, destination and building tid. Each of the four constructors broadcasts
 * actionHistoryChangedEvent with the new object once its fields are set, so creating one is itself
 * a history notification. Constructors without a destination fill in BeaconUtils.maxServiceId and
 * unsetLongMask. The RideInfo variants store the ride's timestamp as beaconId and its state as
 * floor, and isSameAs depends on that mapping.
 */
package app.model;

import com.brilanex.mobile.myport.model.BuildingEntity;
import com.brilanex.mobile.myport.model.datahandler.DataHandler;

import java.io.Serializable;
import java.util.ArrayList;

import app.journey.RideInfo;
import app.notification.AppNotifications;
import beacon.BeaconUtils;

public class TransferArgs implements Serializable {
    public enum TransferType {
        Elevator,
        Lock
    }

    public enum TransferState {
        Progress,
        Succeeded,
        Failed
    }

    private final TransferType type;
    private final TransferState state;
    private final int siteId;
    private final long beaconId;
    private final long destination;
    private final long destinationZone;
    private final long floor;
    private final long buildingTid;

    public TransferArgs(TransferArgs.TransferType type, TransferArgs.TransferState state, int siteId, long beaconId, long floor, long buildingTid) {
        this.type = type;
        this.state = state;
        this.siteId = siteId;
        this.beaconId = beaconId;
        this.floor = floor;
        this.buildingTid = buildingTid;
        // These placeholders mark that no destination was given.
        this.destination = BeaconUtils.maxServiceId;
        this.destinationZone = BeaconUtils.unsetLongMask;
        // The broadcast stays last so that receivers get an object whose final fields are all
        // assigned.
        AppNotifications.sendEvent(AppNotifications.actionHistoryChangedEvent, this);
    }

    public TransferArgs(TransferArgs.TransferType type, TransferArgs.TransferState state, int siteId, long beaconId, long floor, long destination, long destinationZone, long buildingTid) {
        this.type = type;
        this.state = state;
        this.siteId = siteId;
        this.beaconId = beaconId;
        this.floor = floor;
        this.destination = destination;
        this.destinationZone = destinationZone;
        this.buildingTid = buildingTid;
        AppNotifications.sendEvent(AppNotifications.actionHistoryChangedEvent, this);
    }

    public TransferArgs(TransferArgs.TransferType type, TransferArgs.TransferState state, RideInfo rideInfo, long buildingTid) {
        this.type = type;
        this.state = state;
        this.siteId = rideInfo.getSiteId();
        // The ride timestamp is kept in beaconId, which is what isSameAs compares against a
        // RideInfo.
        this.beaconId = rideInfo.getTimestamp();
        // The ride's state value is stored in the floor field.
        this.floor = rideInfo.getState();
        this.buildingTid = buildingTid;
        this.destination = BeaconUtils.maxServiceId;
        this.destinationZone = BeaconUtils.unsetLongMask;
        AppNotifications.sendEvent(AppNotifications.actionHistoryChangedEvent, this);
    }

    public TransferArgs(TransferArgs.TransferType type, TransferArgs.TransferState state, RideInfo rideInfo, long destination, long destinationZone, long buildingTid) {
        this.type = type;
        this.state = state;
        this.siteId = rideInfo.getSiteId();
        this.beaconId = rideInfo.getTimestamp();
        this.floor = rideInfo.getState();
        this.destination = destination;
        this.destinationZone = destinationZone;
        this.buildingTid = buildingTid;
        AppNotifications.sendEvent(AppNotifications.actionHistoryChangedEvent, this);
    }

    public long getBeaconId() {
        return this.beaconId;
    }

    /**
     * Progress is the only unfinished state, and both Succeeded and Failed count as finished.
     */
    public boolean isFinished() {
        return this.state == TransferState.Succeeded || this.state == TransferState.Failed;
    }

    public long getDestination() {
        return this.destination;
    }

    public long getDestinationZone() {
        return this.destinationZone;
    }

    public long getFloor() {
        return this.floor;
    }

    /**
     * A buildingTid of -1 means unset and is replaced by the tid of the site's first building with
     * a zone. For example, -1 with buildings tid 12 then 15 returns 12, while -1 with no buildings
     * stays -1. The DataHandler lookup runs on every call, even when a tid is set.
     */
    public long getBuildingTid() {
        final ArrayList<BuildingEntity> siteBuildings = DataHandler.getBuildingsWithZone(getSiteId());

        return buildingTid == -1 && !siteBuildings.isEmpty() ?
                siteBuildings.get(0).getTid() :
                buildingTid;
    }

    /**
     * Matches only on site and the ride timestamp stored as beaconId, ignoring type, state and
     * floor, and a null ride never matches.
     */
    public boolean isSameAs(RideInfo rideInfo) {
        if (rideInfo == null)
            return false;

        return this.siteId == rideInfo.getSiteId()
                && this.beaconId == rideInfo.getTimestamp();
    }

    public int getSiteId() {
        return this.siteId;
    }

    public TransferState getState() {
        return this.state;
    }

    public TransferType getType() {
        return this.type;
    }
}
