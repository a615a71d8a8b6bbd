/*
 * Immutable snapshot of one car's advertised state: car number, door number, floor, a set of door
 * states and an optional ETA, with equality and hashing over all five. Only car number, floor and
 * door states have getters; door number and ETA are seen only through equals, hashCode and
 * toString, which prints under the label LiftAdvertisementData.
 */
package beacon.cache;

import app.access.DoorState;

import kotlin.jvm.internal.Intrinsics;

import java.util.Set;

public final class ScanRecord {
  private final int carNumber;
  private final int doorNumber;
  private final int carFloor;
  private final Set<DoorState> doorStates;
  private final Integer estimatedTimeOfArrival;

  @SuppressWarnings("unchecked")
  public ScanRecord(int carNumber,
                    int doorNumber,
                    int carFloor,
                    Set<? extends DoorState> doorStates,
                    Integer estimatedTimeOfArrival) {
    this.carNumber = carNumber;
    this.doorNumber = doorNumber;
    this.carFloor = carFloor;
    // The caller's set is kept by reference, not copied, so it must not change while this record
    // is used as a hash key or compared.
    this.doorStates = (Set<DoorState>) doorStates;
    this.estimatedTimeOfArrival = estimatedTimeOfArrival;
  }

  public final int getCarFloor() {
    return this.carFloor;
  }

  public final int getCarNumber() {
    return this.carNumber;
  }

  public final Set<DoorState> getDoorStates() {
    return this.doorStates;
  }

  @Override
  public String toString() {
    return "LiftAdvertisementData(carNumber=" + this.carNumber + ", doorNumber=" + this.doorNumber + ", carFloor=" + this.carFloor + ", doorStates=" + this.doorStates + ", estimatedTimeOfArrival=" + this.estimatedTimeOfArrival + ")";
  }

  @Override
  public int hashCode() {
    // Fields are chained with multiplier 31 in declaration order; a null set or null ETA adds 0.
    int result = ((this.carNumber * 31 + this.doorNumber) * 31 + this.carFloor) * 31;
    Set<DoorState> states = this.doorStates;
    int etaHash = 0;
    result = (result + (states != null ? states.hashCode() : 0)) * 31;
    Integer eta = this.estimatedTimeOfArrival;
    if (eta != null) {
      etaHash = eta.hashCode();
    }

    return result + etaHash;
  }

  @Override
  public boolean equals(Object other) {
    if (this != other) {
      if (other instanceof ScanRecord) {
        ScanRecord otherRecord = (ScanRecord)other;
        // Intrinsics.areEqual tolerates nulls, so two null sets or two null ETAs count as equal.
        if (this.carNumber == otherRecord.carNumber && this.doorNumber == otherRecord.doorNumber && this.carFloor == otherRecord.carFloor && Intrinsics.areEqual(this.doorStates, otherRecord.doorStates) && Intrinsics.areEqual(this.estimatedTimeOfArrival, otherRecord.estimatedTimeOfArrival)) {
          return true;
        }
      }

      return false;
    } else {
      return true;
    }
  }
}
