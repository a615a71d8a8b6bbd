/*
 * Immutable value holding a beacon id with lock and door states, with equality, hashing and text
 * over all three fields. Only the two states have getters. The public constructor takes a Kotlin
 * DefaultConstructorMarker, ignores it and forwards to the private one.
 */
package beacon.cache;

import app.access.DoorState;
import app.access.LockState;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class LockAdvertisementData {
  private final long beaconId;

  private final LockState lockState;
  private final DoorState doorState;

  private LockAdvertisementData(long beaconId, LockState lockState, DoorState doorState) {
    this.beaconId = beaconId;
    this.lockState = lockState;
    this.doorState = doorState;
  }

  public LockAdvertisementData(long beaconId, LockState lockState, DoorState doorState, DefaultConstructorMarker marker) {
    this(beaconId, lockState, doorState);
  }

  public final DoorState getDoorState() {
    return this.doorState;
  }

  public final LockState getLockState() {
    return this.lockState;
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("LockAdvertisementData(beaconId=");
    // Printed unsigned, so an id with the top bit set shows as a large positive number; -1 prints
    // as 18446744073709551615.
    sb.append(Long.toUnsignedString(this.beaconId));
    sb.append(", lockState=");
    sb.append(this.lockState);
    sb.append(", doorState=");
    sb.append(this.doorState);
    sb.append(")");
    return sb.toString();
  }

  @Override
  public int hashCode() {
    long id = this.beaconId;
    // Folds the 64-bit id into 32 bits the same way Long.hashCode does; a null state then
    // contributes 0.
    int result = (int)(id ^ id >>> 32);
    LockState lock = this.lockState;
    int doorHash = 0;
    result = result * 31 + (lock != null ? lock.hashCode() : 0);
    DoorState door = this.doorState;
    if (door != null) {
      doorHash = door.hashCode();
    }

    return result * 31 + doorHash;
  }

  @Override
  public boolean equals(Object other) {
    if (this != other) {
      if (other instanceof LockAdvertisementData) {
        LockAdvertisementData otherData = (LockAdvertisementData)other;
        // Intrinsics.areEqual tolerates nulls, so two null states compare equal.
        if (this.beaconId == otherData.beaconId && Intrinsics.areEqual(this.lockState, otherData.lockState) && Intrinsics.areEqual(this.doorState, otherData.doorState)) {
          return true;
        }
      }

      return false;
    } else {
      return true;
    }
  }
}
