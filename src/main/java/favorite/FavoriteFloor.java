/*
 * Gson-mapped record of a favourite floor: a building id, a list of car numbers, a floor and a
 * zone. equals and hashCode compare all four fields exactly. sameAs is a looser match that lets
 * this car list cover the other's instead of equalling it.
 */
package favorite;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import kotlin.jvm.internal.Intrinsics;

public final class FavoriteFloor {
    @SerializedName(value = "buildingId")
    private int buildingId;

    /**
     * Filled from a JSON array; when the key is absent from the JSON, Gson leaves this list null.
     */
    @SerializedName(value = "carNumber")
    private List<Integer> carNumber;

    @SerializedName(value = "floor")
    private int floor;

    @SerializedName(value = "zone")
    private int zone;

    /**
     * Matches equals except for the car list: this list need only contain every entry of the
     * other's, in any order. Example: [1, 2] matches [2], but [2] does not match [1, 2].
     */
    public final boolean sameAs(FavoriteFloor other) {
        Intrinsics.checkNotNullParameter(other, "other");
        return buildingId == other.buildingId
                && carNumber.containsAll(other.carNumber)
                && floor == other.floor
                && zone == other.zone;
    }

    public final int getFloor() {
        return floor;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other)
            return true;
        if (!(other instanceof FavoriteFloor))
            return false;
        FavoriteFloor that = (FavoriteFloor) other;
        if (buildingId != that.buildingId)
            return false;
        // List equality here depends on order, unlike the containsAll test in sameAs.
        if (!Intrinsics.areEqual(carNumber, that.carNumber))
            return false;
        if (floor != that.floor)
            return false;
        return zone == that.zone;
    }

    @Override
    public int hashCode() {
        // Folds the four fields with multiplier 31 in the same order that equals compares them.
        return (((Integer.hashCode(buildingId) * 31 + carNumber.hashCode()) * 31 + Integer.hashCode(floor)) * 31) + Integer.hashCode(zone);
    }

    @Override
    public String toString() {
        return "FavoriteFloor(buildingId=" + buildingId + ", carNumber=" + carNumber + ", floor=" + floor + ", zone=" + zone + ")";
    }
}
