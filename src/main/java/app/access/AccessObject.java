/*
 * Carries one device record (a 16-bit site id, a 64-bit device id, an enum part type, a parcelable
 * Location, a proximity enum and optional lock and door enums) and moves it through an Android
 * Parcel. writeToParcel lays the fields out in a fixed order, with each optional enum preceded by
 * a 1 or 0 presence flag, and AccessObjectCreator reads them back in exactly that order, so the
 * two must change together. equals and hashCode cover all seven fields, which lets AccessObjects
 * keep these records in a Set.
 */
package app.access;

import android.os.Parcel;
import android.os.Parcelable;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class AccessObject implements Parcelable {
  /**
   * Written as an int and cast back to short on read, so the round trip is exact; toString shows
   * it as 0..65535 while hashCode uses the sign-extended value.
   */
  private final short siteId;
  private final long deviceId;
  @NotNull
  private final CabinPart type;
  @NotNull
  private final Location location;
  @NotNull
  private final ProximityState distance;
  @Nullable
  private LockState lockState;
  @Nullable
  private DoorState doorState;
  /**
   * Android finds this static CREATOR field by name when rebuilding an AccessObject from a Parcel.
   */
  public static final Parcelable.Creator<AccessObject> CREATOR = new AccessObject.AccessObjectCreator();

  public int describeContents() {
     return 0;
  }

  public void writeToParcel(Parcel parcel, int flags) {
     Intrinsics.checkNotNullParameter(parcel, "parcel");
     parcel.writeInt(this.siteId);
     parcel.writeLong(this.deviceId);
     // Enums travel as their name() strings, so renaming a constant makes Enum.valueOf in the
     // creator throw IllegalArgumentException for parcels holding the old name.
     parcel.writeString(this.type.name());
     parcel.writeParcelable((Parcelable)this.location, flags);
     parcel.writeString(this.distance.name());
     // A flag of 1 followed by the name, or a lone 0; the reader checks the flag before it reads a
     // string, so both sides stay aligned when the state is null.
     if (this.lockState != null) {
        parcel.writeInt(1);
        parcel.writeString(this.lockState.name());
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

  /**
   * Assigns fields without null checks; the public constructors reach it through the
   * DefaultConstructorMarker overloads below.
   */
  private AccessObject(short siteId, long deviceId, CabinPart type, Location location, ProximityState distance, @Nullable LockState lockState, @Nullable DoorState doorState) {
     super();
     this.siteId = siteId;
     this.deviceId = deviceId;
     this.type = type;
     this.location = location;
     this.distance = distance;
     this.lockState = lockState;
     this.doorState = doorState;
  }

  // Default-argument constructor: bits 32 and 64 of the mask leave lockState and doorState unset.
  public AccessObject(short siteId, long deviceId, CabinPart type, Location location, ProximityState distance, LockState lockState, DoorState doorState, int mask, DefaultConstructorMarker marker) {
     // With mask 96 (32|64) both states come out null whatever was passed; with mask 0 both
     // arguments are kept.
     this(siteId, deviceId, type, location, distance, (mask & 32) != 0 ? null : lockState, (mask & 64) != 0 ? null : doorState);
  }

  public AccessObject(short siteId, long deviceId, CabinPart type, Location location, ProximityState distance, LockState lockState, DoorState doorState, DefaultConstructorMarker marker) {
     this(siteId, deviceId, type, location, distance, lockState, doorState);
  }

  @NotNull
  public String toString() {
     // siteId and deviceId hold unsigned values
     return "AccessObject(siteId=" + String.valueOf(this.siteId & 0xFFFF) + ", deviceId=" + Long.toUnsignedString(this.deviceId) + ", type=" + this.type + ", location=" + this.location + ", distance=" + this.distance + ", lockState=" + this.lockState + ", doorState=" + this.doorState + ")";
  }

  public int hashCode() {
     // Polynomial hash with multiplier 31 in field order; the long id is folded by XOR of its
     // halves, e.g. 0x0000000100000001 XOR 0x1 gives 0x0000000100000000, whose int cast is 0.
     int result = this.siteId * 31;
     long deviceId = this.deviceId;
     result = (result + (int)(deviceId ^ deviceId >>> 32)) * 31;
     CabinPart type = this.type;
     result = (result + (type != null ? type.hashCode() : 0)) * 31;
     Location location = this.location;
     result = (result + (location != null ? location.hashCode() : 0)) * 31;
     ProximityState distance = this.distance;
     result = (result + (distance != null ? distance.hashCode() : 0)) * 31;
     LockState lockState = this.lockState;
     result = (result + (lockState != null ? lockState.hashCode() : 0)) * 31;
     DoorState doorState = this.doorState;
     return result + (doorState != null ? doorState.hashCode() : 0);
  }

  public boolean equals(Object other) {
     if (this != other) {
        if (other instanceof app.access.AccessObject) {
           app.access.AccessObject accessObject = (app.access.AccessObject)other;
           if (this.siteId == accessObject.siteId && this.deviceId == accessObject.deviceId && Intrinsics.areEqual(this.type, accessObject.type) && Intrinsics.areEqual(this.location, accessObject.location) && Intrinsics.areEqual(this.distance, accessObject.distance) && Intrinsics.areEqual(this.lockState, accessObject.lockState) && Intrinsics.areEqual(this.doorState, accessObject.doorState)) {
              return true;
           }
        }

        return false;
     }

     return true;
  }

  public static final class AccessObjectCreator implements Parcelable.Creator<app.access.AccessObject> {
     @NotNull
     public app.access.AccessObject createFromParcel(@NotNull Parcel in) {
        Intrinsics.checkNotNullParameter(in, "in");
        // Arguments are evaluated left to right, which is what makes the reads follow the writer's
        // order; the Location is loaded with this class's class loader.
        return new app.access.AccessObject((short)in.readInt(), in.readLong(), (CabinPart)Enum.valueOf(CabinPart.class, in.readString()), (Location)in.readParcelable(app.access.AccessObject.class.getClassLoader()), (ProximityState)Enum.valueOf(ProximityState.class, in.readString()), in.readInt() != 0 ? (LockState)Enum.valueOf(LockState.class, in.readString()) : (LockState)null, in.readInt() != 0 ? (DoorState)Enum.valueOf(DoorState.class, in.readString()) : (DoorState)null);
     }

     @NotNull
     public app.access.AccessObject[] newArray(int size) {
        return new app.access.AccessObject[size];
     }
  }
}
