/*
 * Works out which floors a ride can go to by combining three data sets that DataHandler holds per
 * site: elevator terminals, zones and floors. It picks the terminal whose tid equals the ride's
 * getTimestamp, keeps it only if its zone and floor match the ride, and takes that terminal's car
 * numbers and cars. It then finds the zone to learn the building. Floors of the same site are kept
 * when they are not the ride's current floor, belong to that building or to no building, and are
 * served by the terminal's cars. Any exception is logged and yields an empty list.
 */
package app.extensions;

import com.brilanex.mobile.myport.model.DataEntity;
import com.brilanex.mobile.myport.model.ElevatorTerminalEntity;
import com.brilanex.mobile.myport.model.FloorEntity;
import com.brilanex.mobile.myport.model.ZoneEntity;
import com.brilanex.mobile.myport.model.datahandler.DataHandler;

import app.journey.RideInfo;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class ElevatorFloorsKt {

	public static final List<FloorEntity> getSupportedFloors(RideInfo rideInfo) {
		List<FloorEntity> result;
		kotlin.jvm.internal.Intrinsics.checkNotNullParameter(rideInfo, "<this>");
		DataHandler instance = DataHandler.getInstance();
		try {
			ArrayList arrayList = new ArrayList();
			// Only ElevatorTerminalEntity objects are kept; other types stored under the same key
			// are skipped.
			Iterator it = instance.getObjectsForKey(DataHandler.DATA_TYPE_PRHS, rideInfo.getSiteId()).iterator();
			while (true) {
				if (!it.hasNext()) {
					break;
				}
				Object next = it.next();
				if (next instanceof ElevatorTerminalEntity) {
					arrayList.add(next);
				}
			}
			ElevatorTerminalEntity terminal = null;
			Iterator it2 = arrayList.iterator();
			while (true) {
				if (!it2.hasNext()) {
					break;
				}
				Object next2 = it2.next();
				// The first terminal whose tid equals the ride's getTimestamp wins, and later
				// terminals with the same tid are ignored.
				if (((ElevatorTerminalEntity) next2).getTid() == rideInfo.getTimestamp()) {
					terminal = (ElevatorTerminalEntity) next2;
					break;
				}
			}
			ArrayList arrayList2 = null;
			// The terminal only counts when it is in the ride's zone and on the ride's floor
			if (terminal != null && (terminal.getZoneId() != rideInfo.getUpdatedAt() || terminal.getFloor() != rideInfo.getState())) {
				terminal = null;
			}
			// With no usable terminal, carNumbers and arrayList2 both stay null and reach
			// isSupportedCar as null.
			ArrayList carNumbers = terminal == null ? null : terminal.getCarNumbers();
			if (terminal != null) {
				arrayList2 = terminal.getCars();
			}
			ArrayList arrayList3 = new ArrayList();
			Iterator it3 = instance.getObjectsForKey(DataHandler.DATA_TYPE_LOCATIONS, rideInfo.getSiteId()).iterator();
			while (true) {
				if (!it3.hasNext()) {
					break;
				}
				Object next3 = it3.next();
				if (next3 instanceof ZoneEntity) {
					arrayList3.add(next3);
				}
			}
			ZoneEntity zone = null;
			Iterator it4 = arrayList3.iterator();
			while (true) {
				if (!it4.hasNext()) {
					break;
				}
				Object next4 = it4.next();
				// The zone is the one whose tid is the ride's zone.
				if (((ZoneEntity) next4).getTid() == rideInfo.getUpdatedAt()) {
					zone = (ZoneEntity) next4;
					break;
				}
			}
			// When no zone matches or the zone has no building id, buildingId stays c_entityNoId,
			// which turns off the building filter below.
			Integer num = zone == null ? null : zone.getBuildingId();
			int buildingId = DataEntity.c_entityNoId;
			if (num != null) {
				buildingId = num.intValue();
			}
			ArrayList arrayList4 = new ArrayList();
			Iterator it5 = instance.getObjectsForKey(DataHandler.DATA_TYPE_FLOORS, rideInfo.getSiteId()).iterator();
			while (true) {
				if (!it5.hasNext()) {
					break;
				}
				Object next5 = it5.next();
				if (next5 instanceof FloorEntity) {
					arrayList4.add(next5);
				}
			}
			ArrayList<FloorEntity> arrayList5 = new ArrayList<>();
			Iterator it6 = arrayList4.iterator();
			while (it6.hasNext()) {
				Object next6 = it6.next();
				FloorEntity floorEntity = (FloorEntity) next6;
				// A floor is kept when it is not getState, its building passes (no building known,
				// same building, or the floor has none) and isSupportedCar accepts it. E.g.
				// buildingId 5 keeps floors with building 5 or c_entityNoId and drops building 7.
				if (floorEntity.getFloor() != rideInfo.getState() && ((buildingId == DataEntity.c_entityNoId || floorEntity.getBuildingId() == buildingId || floorEntity.getBuildingId() == DataEntity.c_entityNoId) && floorEntity.isSupportedCar(carNumbers, arrayList2))) {
					arrayList5.add(floorEntity);
				}
			}
			result = arrayList5;
		} catch (Exception e) {
			ExceptionLogKt.logException(rideInfo, e);
			result = kotlin.collections.CollectionsKt.emptyList();
		}
		return result;
	}
}
