/*
 * Wraps a map from each origin Location to the Locations reachable from it and makes it
 * Parcelable, with equality, hash code and text all taken from the map. When built from a
 * Destinations object, the map is first pruned by TransitionUtils.pruneTransitions, while the
 * direct constructor stores the given map as is. writeToParcel and
 * TransitionsCreator.createFromParcel must keep the same layout, because reading follows exactly
 * the order of the writes.
 */
package app.floors;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import app.access.Destinations;
import app.access.Location;
import kotlin.jvm.internal.Intrinsics;

public final class PublicDestinations implements Parcelable {
    public static final Parcelable.Creator<PublicDestinations> CREATOR = new TransitionsCreator();

    private final Map<Location, List<Location>> transitions;

    public PublicDestinations(Map<Location, ? extends List<Location>> transitions) {
        // The map is kept by reference, so later changes the caller makes to it show through
        // getTransitions.
        this.transitions = (Map)transitions;
    }

    public final Map<Location, List<Location>> getTransitions() {
        return this.transitions;
    }

    public PublicDestinations(Destinations destinations) {
        // Pruning removes origins with no targets or with only themselves as target before the map
        // is stored.
        this(TransitionUtils.pruneTransitions(destinations.getTransitions()));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String toString() {
        return "PublicDestinations(transitions=" + this.transitions + ")";
    }

    @Override
    public int hashCode() {
        return this.transitions.hashCode();
    }

    @Override
    public boolean equals(Object other) {
        if (this != other) {
            if (other instanceof PublicDestinations) {
                PublicDestinations that = (PublicDestinations)other;
                if (Intrinsics.areEqual(this.transitions, that.transitions)) {
                    return true;
                }
            }

            return false;
        } else {
            return true;
        }
    }

    // Writes the entry count, then each origin followed by its target count and targets.
    @Override
    public void writeToParcel(Parcel out, int flags) {
        // Example: {A: [B, C]} is written as 1, A, 2, B, C.
        Map<Location, List<Location>> transitions = this.transitions;
        out.writeInt(transitions.size());
        for (Map.Entry<Location, List<Location>> entry : transitions.entrySet()) {
            out.writeParcelable(entry.getKey(), flags);
            List<Location> value = entry.getValue();
            out.writeInt(value.size());
            for (Parcelable parcelable : value) {
                out.writeParcelable(parcelable, flags);
            }
        }
    }

    private static final class TransitionsCreator implements Parcelable.Creator<PublicDestinations> {

        @Override
        public PublicDestinations createFromParcel(Parcel parcel) {
            int size = parcel.readInt();
            // A LinkedHashMap keeps origins in parcel order, which is the iteration order of the
            // map that was written.
            LinkedHashMap map = new LinkedHashMap<>(size);
            for (int i = 0; i != size; i++) {
                // Keys and targets are read with this class's loader so the Location type can be
                // resolved.
                Parcelable key = parcel.readParcelable(PublicDestinations.class.getClassLoader());
                int count = parcel.readInt();
                ArrayList list = new ArrayList<>(count);
                for (int j = 0; j != count; j++) {
                    list.add(parcel.readParcelable(PublicDestinations.class.getClassLoader()));
                }
                map.put(key, list);
            }
            return new PublicDestinations(map);
        }

        @Override
        public PublicDestinations[] newArray(int size) {
            return new PublicDestinations[size];
        }
    }
}
