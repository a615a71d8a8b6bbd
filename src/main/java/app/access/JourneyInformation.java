/*
 * Parcelable record of a journey's state, start location, optional allocation and optional access
 * object. Only the state can be changed after construction, while copy and copy$default build new
 * instances with chosen fields replaced. writeToParcel and JourneyInformationCreator share one
 * layout: the state's enum name, then the start as a parcelable, then for each optional field an
 * int presence flag followed by the field inline when the flag is 1.
 */
package app.access;

import android.os.Parcel;
import android.os.Parcelable;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class JourneyInformation implements Parcelable {

    private JourneyState state;
    private Location start;
    private Allocation2 allocation;
    private AccessObject accessObject;

    public static final Parcelable.Creator<JourneyInformation> CREATOR = new JourneyInformationCreator();

    public JourneyInformation(JourneyState state,
                              Location start,
                              Allocation2 allocation,
                              AccessObject accessObject) {
        // Only state and start are required; a null allocation or access object is written as a 0
        // flag.
        Intrinsics.checkNotNullParameter(state, "state");
        Intrinsics.checkNotNullParameter(start, "start");
        this.state = state;
        this.start = start;
        this.allocation = allocation;
        this.accessObject = accessObject;
    }

    public JourneyInformation(JourneyState state,
                              Location start,
                              Allocation2 allocation,
                              AccessObject accessObject,
                              int mask,
                              DefaultConstructorMarker marker) {
        // Mask bit 4 sets the allocation to null and bit 8 sets the access object to null; bits 1
        // and 2 are not read because state and start have no default.
        this(state, start, (mask & 4) != 0 ? null : allocation, (mask & 8) != 0 ? null : accessObject);
    }

    public static final class JourneyInformationCreator implements Parcelable.Creator<JourneyInformation> {
        @Override
        public final JourneyInformation createFromParcel(Parcel in) {
            Intrinsics.checkNotNullParameter(in, "in");
            // Java evaluates the arguments left to right, which matches the write order;
            // Enum.valueOf throws IllegalArgumentException if the stored name is not a
            // JourneyState constant.
            return new JourneyInformation(Enum.valueOf(JourneyState.class, in.readString()),
                    (Location) in.readParcelable(JourneyInformation.class.getClassLoader()),
                    in.readInt() != 0 ? Allocation2.CREATOR.createFromParcel(in) : null,
                    in.readInt() != 0 ? AccessObject.CREATOR.createFromParcel(in) : null);
        }

        @Override
        public final JourneyInformation[] newArray(int size) {
            return new JourneyInformation[size];
        }
    }

    public final JourneyInformation copy(JourneyState state,
                                         Location start,
                                         Allocation2 allocation,
                                         AccessObject accessObject) {
        Intrinsics.checkNotNullParameter(state, "state");
        Intrinsics.checkNotNullParameter(start, "start");
        return new JourneyInformation(state, start, allocation, accessObject);
    }

    /**
     * Each set mask bit keeps the current value instead of the argument: bit 1 state, bit 2 start,
     * bit 4 allocation, bit 8 access object. For example, mask 14 copies everything except the
     * state.
     */
    public static JourneyInformation copy$default(JourneyInformation journeyInformation, JourneyState state, Location start, Allocation2 allocation, AccessObject accessObject, int mask, Object unused) {
        JourneyState state2 = (mask & 1) != 0 ? journeyInformation.state : state;
        Location start2 = (mask & 2) != 0 ? journeyInformation.start : start;
        return journeyInformation.copy(state2, start2,
                (mask & 4) != 0 ? journeyInformation.allocation : allocation,
                (mask & 8) != 0 ? journeyInformation.accessObject : accessObject);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof JourneyInformation)) return false;
        JourneyInformation other = (JourneyInformation) o;
        return Intrinsics.areEqual(this.state, other.state) &&
                Intrinsics.areEqual(this.start, other.start) &&
                Intrinsics.areEqual(this.allocation, other.allocation) &&
                Intrinsics.areEqual(this.accessObject, other.accessObject);
    }

    public final JourneyState getState() {
        return this.state;
    }

    /**
     * State is part of equals and hashCode, so changing it on an instance held in a hash-based
     * collection changes its hash.
     */
    public final void setState(JourneyState journeyState) {
        Intrinsics.checkNotNullParameter(journeyState, "<set-?>");
        this.state = journeyState;
    }

    @Override
    public int hashCode() {
        JourneyState state = this.state;
        int hashCode = state != null ? state.hashCode() : 0;
        Location start = this.start;
        int locationHashCode = start != null ? start.hashCode() : 0;
        Allocation2 allocation = this.allocation;
        int allocationHashCode = allocation != null ? allocation.hashCode() : 0;
        AccessObject accessObject = this.accessObject;
        int accessObjectHashCode = accessObject != null ? accessObject.hashCode() : 0;
        return 31 * (31 * (31 * hashCode + locationHashCode) + allocationHashCode) + accessObjectHashCode;
    }

    @Override
    public String toString() {
        return "JourneyInformation(state=" + this.state + ", start=" + this.start + ", allocation=" + this.allocation + ", accessObject=" + this.accessObject + ")";
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        Intrinsics.checkNotNullParameter(parcel, "parcel");
        // Writes the constant's name rather than its ordinal, so the reader depends on names and
        // not on declaration order.
        parcel.writeString(this.state.name());
        parcel.writeParcelable(this.start, flags);
        Allocation2 allocation2 = this.allocation;
        if (allocation2 != null) {
            parcel.writeInt(1);
            // Written inline without a class header, so the reader must rebuild it through
            // Allocation2.CREATOR rather than readParcelable.
            allocation2.writeToParcel(parcel, 0);
        } else {
            parcel.writeInt(0);
        }

        AccessObject accessObject = this.accessObject;
        if (accessObject != null) {
            parcel.writeInt(1);
            accessObject.writeToParcel(parcel, 0);
            // Returns early so the trailing 0 is written only when accessObject is null.
            return;
        }

        parcel.writeInt(0);
    }

    public final Allocation2 getAllocation() {
        return this.allocation;
    }

    public final Location getStart() {
        return this.start;
    }

    public final AccessObject getAccessObject() {
        return this.accessObject;
    }
}
