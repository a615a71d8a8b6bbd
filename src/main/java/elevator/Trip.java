/*
 * Follows one passenger's trip in a given elevator car, from waiting at the start floor through
 * boarding, traveling and leaving to finished. Scan response bytes are parsed into records, and
 * each record for this car updates the cabin's floor and door state. Only when the floor or door
 * state changed does the journey advance, the status get published and the update time get stored.
 * The status object and cabin are built in the constructor and shared by advance and applyScan.
 * Start, destination and car go to a parcel and come back in that same order.
 */
package elevator;

import android.os.Parcel;
import android.os.Parcelable;

import app.access.Allocation2;
import app.access.DoorState;
import app.access.JourneyInformation;
import app.access.JourneyState;
import app.access.Location;

import beacon.cache.AdvertisementParser;
import beacon.cache.ScanRecord;

import kotlin.collections.CollectionsKt;

import kotlin.jvm.internal.Intrinsics;

import notifications.Logger;

import java.util.Calendar;
import java.util.List;
import java.util.Set;

public final class Trip extends AbstractIndoorJourney implements Parcelable {

    /*
        Parcelable implementation
     */

    @Override
    public int describeContents() {
        return 0;
    }

    /*
        Non-parcelable methods
     */
    private DoorState computeDoorState(Set<? extends DoorState> set) {
        // With zero or one state, the CollectionsKt.firstOrNull result is used, or Closed if it is null. With several
        // states, Opened wins over Opening, and Opening wins over Closing.
        DoorState doorState = DoorState.Closed;

        if(set.size() < 2) {
            doorState = (DoorState) CollectionsKt.firstOrNull(set);

            if(null == doorState) {
                doorState = DoorState.Closed;
            }
        } else if(set.contains(DoorState.Opened)) {
            doorState = DoorState.Opened;
        } else if(set.contains(DoorState.Opening)) {
            doorState = DoorState.Opening;
        } else if(set.contains(DoorState.Closing)) {
            doorState = DoorState.Closing;
        } else {
            // Reached when there are several states but none is Opened, Opening or Closing;
            // firstOrNull then takes the first one in the set's iteration order.
            doorState = (DoorState) CollectionsKt.firstOrNull(set);

            if(null == doorState) {
                doorState = DoorState.Closed;
            }
        }

        return doorState;
    }

    private void advance() {
        JourneyInformation status = getStatus();

        // Each call moves the state at most one step, since every branch breaks; Finished and any
        // state without a case are left as they are.
        switch(status.getState()) {
            case Waiting:
                // If the car is at the start floor with the door open or closing, the passenger
                // can board.
                final Integer currentFloor = cabin.getCurrentFloor();
                final short targetFloor = getStatus().getStart().getFloor();

                // currentFloor is an Integer and targetFloor a short, so != unboxes and widens
                // both to compare values; the null check must come first or unboxing null would
                // throw.
                if (null == currentFloor || currentFloor != targetFloor) {
                    break;
                } else if (!(cabin.getDoorState() == app.access.DoorState.Opened || cabin.getDoorState() == app.access.DoorState.Closing)) {
                    break;
                } else {
                    status = getStatus();
                    status.setState(JourneyState.Boarding);
                    break;
                }

            case Boarding:
                // Once the door has closed, the car is on its way
                if(cabin.getDoorState() == app.access.DoorState.Closed) {
                    status = getStatus();
                    status.setState(JourneyState.Traveling);
                }

                break;

             case Traveling:
                // If we are at the destination with the door open, we have reached the destination.
                final Integer floor = cabin.getCurrentFloor();
                // The destination is read from the cabin, which the constructor built with this
                // trip's destination.
                final short destination = cabin.getDestination().getFloor();

                if (null == floor || floor != destination) {
                    break;
                } else if (!(cabin.getDoorState() == app.access.DoorState.Opened)) {
                    break;
                } else {
                    status = getStatus();
                    status.setState(JourneyState.Leaving);
                    break;
                }
            case Leaving:
                // Once the door has closed at the destination, the journey is finished
                if(cabin.getDoorState() == app.access.DoorState.Closed) {
                    status = getStatus();
                    status.setState(JourneyState.Finished);
                }

                break;
        }
    }

    private void applyScan(ScanRecord scanData) {
        app.access.DoorState currentState = computeDoorState(scanData.getDoorStates());
        final Integer cabinFloor = cabin.getCurrentFloor();
        final int scanFloor = scanData.getCarFloor();

        // A record that repeats the known floor and door state returns early, so the journey is
        // not advanced, nothing is published and the update time stays put.
        if(null == cabinFloor || cabinFloor != scanFloor || currentState != cabin.getDoorState()) {
            cabin.setCurrentFloor(scanData.getCarFloor());
            cabin.setDoorState(currentState);
            Logger.instance.info("allocation", "update state floor=[" + cabin.getCurrentFloor() + "] doorState=[" + cabin.getDoorState() + "]");
        } else {
            return;
        }

        // advance runs after the cabin is updated so that it sees the new floor and door state.
        advance();
        publishStatus();
        final Calendar calendar = Calendar.getInstance();
        // The update time is stored in epoch milliseconds.
        setLastUpdateTime(calendar.getTimeInMillis());
    }

    @Override
    protected JourneyInformation getStatus() {
        return progress;
    }

    /*
        Handles the scan response data received for this journey
     */
    @Override
    public void onDataReceived(byte[] data) {
        Intrinsics.checkNotNullParameter(data, "scanResponseData");

        // A null result from the parser is skipped and nothing changes.
        final List<ScanRecord> list = AdvertisementParser.parseFloorList(data);

        if(null != list) {
            // Several records for this car in one scan are applied in list order, and each one can
            // move the journey one step.
            for(ScanRecord item : list) {
                // Apply only records that match this elevator car
                if(item.getCarNumber() == car.getNumber()) {
                    applyScan(item);
                }
            }
        }
    }

    /*
        Parcelable and CREATOR allow the object to be read or written to a parcel.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        Intrinsics.checkNotNullParameter(dest, "parcel");
        // The order start, destination, car must match the read order in
        // TripCreator.createFromParcel.
        dest.writeParcelable(this.start, flags);
        dest.writeParcelable(this.destination, flags);
        // The car writes its number and name as plain fields rather than as a nested parcelable,
        // so reading goes through Car.CREATOR directly.
        this.car.writeToParcel(dest, 0);
    }

    public static final class TripCreator implements Parcelable.Creator<Trip> {

        @Override
        public final Trip createFromParcel(Parcel parcel) {
            Intrinsics.checkNotNullParameter(parcel, "in");
            // Trip's class loader is passed so that readParcelable can find the Location classes.
            Parcelable start = parcel.readParcelable(Trip.class.getClassLoader());
            Parcelable destination = parcel.readParcelable(Trip.class.getClassLoader());

            // The casts rely on the parcel having been written by writeToParcel.
            return new Trip((Location) start, (Location) destination, Car.CREATOR.createFromParcel(parcel));
        }

        @Override
        public final Trip[] newArray(int i) {
            return new Trip[i];
        }
    }


    public Trip(Location start, Location destination, Car car) {
        super(10000);

        Intrinsics.checkNotNullParameter(start, "start");
        Intrinsics.checkNotNullParameter(destination, "destination");
        Intrinsics.checkNotNullParameter(car, "car");

        this.start = start;
        this.destination = destination;
        this.car = car;

        cabin = new Allocation2(car.getName(), destination, null, null);
        // Every trip starts in Waiting, holding the start location and the same cabin object that
        // applyScan updates.
        progress = new app.access.JourneyInformation(JourneyState.Waiting, start, cabin, null, 8, null);
    }

    public static final Parcelable.Creator<Trip> CREATOR = new TripCreator();

    /**
     * getStatus returns this object, and advance changes its state in place.
     */
    private final JourneyInformation progress;

    private final Location start;

    private final Location destination;

    private final Car car;
    /**
     * Holds the latest floor and door state taken from scans, which advance reads.
     */
    private final Allocation2 cabin;
}
