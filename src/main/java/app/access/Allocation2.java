/*
 * Holds a named allocation: a fixed name and destination Location plus a current floor and door
 * state that callers may change through setters. Because the changeable fields take part in equals
 * and hashCode, changing them while the object sits in a hash set or map changes its hash, and
 * lookups for it there stop matching. writeToParcel and AllocationCreator share one layout: name,
 * destination, then the flagged floor and the flagged door state.
 */
package app.access;

import android.os.Parcel;
import android.os.Parcelable;

import kotlin.jvm.internal.Intrinsics;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class Allocation2 implements Parcelable {
  @NotNull
  private String name;
  @NotNull
  private Location destination;
  @Nullable
  private Integer currentFloor;
  @Nullable
  private DoorState doorState;
  public static final Parcelable.Creator<Allocation2> CREATOR = new Allocation2.AllocationCreator();

  @NotNull
  public final String getName() {
     return this.name;
  }

  @NotNull
  public final Location getDestination() {
     return this.destination;
  }

  @Nullable
  public final Integer getCurrentFloor() {
     return this.currentFloor;
  }

  /**
   * Replaces the floor in place; null means unknown and is written as a lone 0 flag.
   */
  public final void setCurrentFloor(@Nullable Integer currentFloor) {
     this.currentFloor = currentFloor;
  }

  @Nullable
  public final DoorState getDoorState() {
     return this.doorState;
  }

  public final void setDoorState(@Nullable DoorState doorState) {
     this.doorState = doorState;
  }

  public int describeContents() {
     return 0;
  }

  public void writeToParcel(Parcel parcel, int flags) {
     Intrinsics.checkNotNullParameter(parcel, "parcel");
     parcel.writeString(this.name);
     parcel.writeParcelable((Parcelable)this.destination, flags);
     // A floor of 0 is still written as flag 1 followed by 0, so it stays distinct from a null
     // floor after a round trip.
     if (this.currentFloor != null) {
        parcel.writeInt(1);
        parcel.writeInt((int)this.currentFloor);
     } else {
        parcel.writeInt(0);
     }

     if (this.doorState != null) {
        parcel.writeInt(1);
        parcel.writeString(this.doorState.name());
     } else {
        parcel.writeInt(0);
     }
  }

  public Allocation2(@NotNull String name, @NotNull Location destination, @Nullable Integer currentFloor, @Nullable DoorState doorState) {
     super();
     Intrinsics.checkNotNullParameter(name, "name");
     Intrinsics.checkNotNullParameter(destination, "destination");
     this.name = name;
     this.destination = destination;
     this.currentFloor = currentFloor;
     this.doorState = doorState;
  }

  @NotNull
  public String toString() {
     return "Allocation(name=" + this.name + ", destination=" + this.destination + ", currentFloor=" + this.currentFloor + ", doorState=" + this.doorState + ")";
  }

  public int hashCode() {
     String name = this.name;
     // Combines name, destination, floor and door state with multiplier 31; Integer.hashCode is
     // the value itself, so floor 3 adds 3 before the last multiply.
     int nameHash = (name != null ? name.hashCode() : 0) * 31;
     Location destination = this.destination;
     int doorHash = 0;
     int hash;
     if (destination != null) {
        hash = destination.hashCode();
     } else {
        hash = 0;
     }

     int result = (nameHash + hash) * 31;
     Integer currentFloor = this.currentFloor;
     if (currentFloor != null) {
        hash = currentFloor.hashCode();
     } else {
        hash = 0;
     }

     result = (result + hash) * 31;
     DoorState doorState = this.doorState;
     if (doorState != null) {
        doorHash = doorState.hashCode();
     }

     return result + doorHash;
  }

  public boolean equals(Object other) {
     if (this != other) {
        if (other instanceof app.access.Allocation2) {
           app.access.Allocation2 allocation = (app.access.Allocation2)other;
           if (Intrinsics.areEqual(this.name, allocation.name) && Intrinsics.areEqual(this.destination, allocation.destination) && Intrinsics.areEqual(this.currentFloor, allocation.currentFloor) && Intrinsics.areEqual(this.doorState, allocation.doorState)) {
              return true;
           }
        }

        return false;
     }

     return true;
  }

  public static final class AllocationCreator implements Parcelable.Creator<app.access.Allocation2> {
     @NotNull
     public app.access.Allocation2 createFromParcel(@NotNull Parcel in) {
        Intrinsics.checkNotNullParameter(in, "in");
        // Reads in the writer's order; a null name from readString would be rejected by the
        // constructor's non-null check.
        return new app.access.Allocation2(in.readString(), (Location)in.readParcelable(app.access.Allocation2.class.getClassLoader()), in.readInt() != 0 ? (Integer)in.readInt() : null, in.readInt() != 0 ? (DoorState)Enum.valueOf(DoorState.class, in.readString()) : (DoorState)null);
     }

     @NotNull
     public app.access.Allocation2[] newArray(int size) {
        return new app.access.Allocation2[size];
     }
  }
}
