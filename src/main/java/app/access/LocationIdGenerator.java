/*
 * Derives a string id from a site id and a list of destination locations by formatting the
 * object's own hash code in decimal. Equal site ids with equal lists always give the same id,
 * though different inputs can also share one.
 */
package app.access;

import java.util.List;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class LocationIdGenerator {

    private final short siteId;
    private final List<Location> destinations;
    private final String generatedId;

    private LocationIdGenerator(short siteId, List<Location> destinations) {
        super();
        this.siteId = siteId;
        this.destinations = destinations;
        // Must run after both fields are assigned because hashCode reads them; the id is fixed
        // here and is not recomputed if the list changes later.
        this.generatedId = String.valueOf(this.hashCode());
    }

    public /* synthetic */ LocationIdGenerator(short siteId, List<Location> destinations,
                                               DefaultConstructorMarker marker) {
        this(siteId, destinations);
    }

    /**
     * @return The id of the given locations, based on the destinations and the site ID given.
     */
    public final String getGeneratedId() {
        return generatedId;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (!(obj instanceof LocationIdGenerator)) return false;
        LocationIdGenerator other = (LocationIdGenerator) obj;
        return this.siteId == other.siteId && Intrinsics.areEqual(this.destinations, other.destinations);
    }

    @Override
    public int hashCode() {
        // For example, siteId 3 with an empty list gives 31*3+1 = 94, so the id is "94"; a
        // negative short gives a smaller or negative hash.
        int value = 31 * siteId;
        List<Location> destinations = this.destinations;
        return value + (destinations != null ? destinations.hashCode() : 0);
    }

    @Override
    public String toString() {
        // Prints the site id as unsigned, so -1 shows as 65535, while hashCode uses the signed
        // value.
        return "LocationIdGenerator(siteId=" + String.valueOf(this.siteId & 0xFFFF) + ", destinations=" + this.destinations + ")";
    }


}
