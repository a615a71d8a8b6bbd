/*
 * Parcelable wrapper around a map from a location to the list of locations reachable from it.
 * writeToParcel flattens the map into an entry count, followed for each entry by the key location,
 * the list length and each list location. DestinationsCreator reads the same sequence back in that
 * order. Equality and hash come from the map alone.
 */
package app.access;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kotlin.jvm.internal.Intrinsics;

public final class Destinations implements Parcelable {

    private final Map<Location, List<Location>> transitions;
    public static final Parcelable.Creator<Destinations> CREATOR = new DestinationsCreator();

    public Destinations(Map<Location, ? extends List<Location>> transitions) {
        Intrinsics.checkNotNullParameter(transitions, "transitions");
        // Keeps the caller's map reference, so later changes to that map show through
        // getTransitions, equals and hashCode.
        this.transitions = (Map) transitions;
    }

    public static final class DestinationsCreator implements Parcelable.Creator<Destinations> {
        @Override
        public final Destinations createFromParcel(Parcel in) {
            Intrinsics.checkNotNullParameter(in, "in");
            int size = in.readInt();
            // A LinkedHashMap keeps entries in the order they were written, and a key read twice
            // keeps only its last list.
            LinkedHashMap map = new LinkedHashMap(size);
            // Counting down from the written size means a size of zero yields an empty map, and
            // the loop reads exactly as many entries as writeToParcel wrote.
            while (size != 0) {
                Object key = in.readParcelable(Destinations.class.getClassLoader());
                int innerSize = in.readInt();
                ArrayList arrParcel = new ArrayList(innerSize);
                while (innerSize != 0) {
                    arrParcel.add(in.readParcelable(Destinations.class.getClassLoader()));
                    --innerSize;
                }
                map.put(key, arrParcel);
                --size;
            }
            return new Destinations((Map) map);
        }

        @Override
        public final Destinations[] newArray(int size) {
            return new Destinations[size];
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Destinations)) return false;
        Destinations other = (Destinations) o;
        return Intrinsics.areEqual(this.transitions, other.transitions);
    }

    @Override
    public int hashCode() {
        Map map = this.transitions;
        return map != null ? map.hashCode() : 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        Intrinsics.checkNotNullParameter(parcel, "parcel");

        Map<Location, List<Location>> transitions = this.transitions;
        parcel.writeInt(transitions.size());
        Iterator transitionsIterator = transitions.entrySet().iterator();

        while (transitionsIterator.hasNext()) {
            Map.Entry element = (Map.Entry) transitionsIterator.next();
            // Keys and list elements go through writeParcelable, which records the class name so
            // readParcelable can rebuild each one with this class loader.
            parcel.writeParcelable((Parcelable) element.getKey(), flags);
            Collection collectionValue = (List) element.getValue();
            parcel.writeInt(collectionValue.size());
            Iterator collectionIterator = collectionValue.iterator();

            while (collectionIterator.hasNext()) {
                Object e = (Location) collectionIterator.next();
                parcel.writeParcelable((Parcelable) e, flags);
            }
        }
    }

    public final Map<Location, List<Location>> getTransitions() {
        return this.transitions;
    }

    @Override
    public String toString() {
        return "Destinations(transitions=" + this.transitions + ")";
    }


}
