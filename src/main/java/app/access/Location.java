/*
 * Parcelable location made of a floor, an optional zone, a name, a short name and a description.
 * Equality, hash, toString and copy use only floor, zone, name and shortName, while the parcel
 * also carries the description. writeToParcel and the Parcel constructor must keep one order:
 * floor as an int, zone through writeValue, then name, shortName and description as strings.
 */
package app.access;

import android.os.Parcel;
import android.os.Parcelable;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class Location implements Parcelable {
    private final short floor;
    /**
     * Zone, name and shortName have setters and feed equals and hashCode, so changing them on a
     * Location used as a map key, as in Destinations, changes its hash.
     */
    private Integer zone;
    private String name;
    private String shortName;
    /**
     * Description is left out of equals, hashCode and copy, so locations that differ only here
     * compare equal, and a copy starts with a null description.
     */
    private String description;
    public static final LocationCreator CREATOR = new LocationCreator(null);


    public static final class LocationCreator implements Creator<Location> {
        private LocationCreator() {
        }

        public /* synthetic */ LocationCreator(DefaultConstructorMarker marker) {
            this();
        }

        @Override
        public Location createFromParcel(Parcel parcel) {
            Intrinsics.checkNotNullParameter(parcel, "parcel");
            return new Location(parcel);
        }

        @Override
        public Location[] newArray(int size) {
            return new Location[size];
        }
    }

    public Location copy(short floor, Integer zone, String name, String shortName) {
        return new Location(floor, zone, name, shortName);
    }

    /**
     * Set mask bits keep the current value: bit 1 floor, bit 2 zone, bit 4 name, bit 8 shortName.
     */
    public static Location copy$default(Location location, short floor, Integer zone, String name, String shortName, int mask, Object unused) {
        return location.copy((mask & 1) != 0 ? location.floor : floor,
                (mask & 2) != 0 ? location.zone : zone,
                (mask & 4) != 0 ? location.name : name,
                (mask & 8) != 0 ? location.shortName : shortName);
    }

    public Location(short floor, Integer zone, String name, String shortName) {
        super();
        this.floor = floor;
        this.zone = zone;
        this.name = name;
        this.shortName = shortName;
    }

    /**
     * Mask bits 2, 4 and 8 set zone, name and shortName to null; floor has no default, so bit 1 is
     * not read.
     */
    public Location(short floor, Integer zone, String name, String shortName, int mask, DefaultConstructorMarker marker) {
        this(floor,
                (mask & 2) != 0 ? null : zone,
                (mask & 4) != 0 ? null : name,
                (mask & 8) != 0 ? null : shortName);
    }

    public final short getFloor() {
        return this.floor;
    }

    public final Integer getZone() {
        return zone;
    }

    public final String getName() {
        return name;
    }

    public final String getShortName() {
        return shortName;
    }

    public final String getDescription() {
        return description;
    }

    public final void setDescription(String description) {
        this.description = description;
    }
    public final void setName(final String name) {
        this.name = name;
    }

    public final void setShortName(String name) {
        this.shortName = name;
    }

    public final void setZone(final Integer zone) {
        this.zone = zone;
    }


    public Location(Parcel parcel) {
        Intrinsics.checkNotNullParameter(parcel, "parcel");
        // Floor was widened to an int when written, and the cast back to short restores it.
        this.floor = (short) parcel.readInt();

        // readValue returns the Integer that writeValue stored, or null when zone was null; any
        // other result also becomes null.
        Object value = parcel.readValue(int.class.getClassLoader());

        if (value instanceof Integer) {
            this.zone = (Integer) value;
        } else {
            this.zone = null;
        }

        this.name = parcel.readString();
        this.shortName = parcel.readString();
        this.description = parcel.readString();
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Location)) return false;
        Location other = (Location) o;
        return this.floor == other.floor &&
                Intrinsics.areEqual(this.zone, other.zone) &&
                Intrinsics.areEqual(this.name, other.name) &&
                Intrinsics.areEqual(this.shortName, other.shortName);
    }

    @Override
    public int hashCode() {
        // Floor times 31 is added to the zone hash before the usual 31-multiplier chain; for
        // example floor 2 with everything else null gives 31*(31*62) = 59582.
        int value = floor * 31;
        Integer zone = this.zone;
        int hashZone = zone != null ? zone.hashCode() : 0;
        String name = this.name;
        int hashName = name != null ? name.hashCode() : 0;
        String shortName = this.shortName;
        int hashShortName = shortName != null ? shortName.hashCode() : 0;
        return 31 * (31 * (value + hashZone) + hashName) + hashShortName;
    }

    @Override
    public String toString() {
        return "Location(floor=" + this.floor + ", zone=" + this.zone + ", name=" + this.name + ", shortName=" + this.shortName + ")";
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        Intrinsics.checkNotNullParameter(parcel, "parcel");
        parcel.writeInt(this.floor);
        parcel.writeValue(this.zone);
        parcel.writeString(this.name);
        parcel.writeString(this.shortName);
        parcel.writeString(this.description);
    }

}
