/*
 * Carries the locks, an entrance lock id and a destination type between Android components as a
 * Parcelable. writeToParcel writes the lock count, then each lock as a Serializable, then the long
 * and then the int. The creator reads them back in that same order, so the two must change
 * together. equals and hashCode cover all three fields.
 */
package app.transfer;

import android.os.Parcel;
import android.os.Parcelable;

import com.brilanex.mobile.myport.model.LockEntity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import kotlin.jvm.internal.Intrinsics;

public final class StartTransferArgs implements Parcelable {
    /**
     * Android looks up this field by the name CREATOR when it rebuilds the object from a Parcel.
     */
    public static final Parcelable.Creator<StartTransferArgs> CREATOR = new StartTransferArgsCreator();
    private final int destinationType;
    private final long entranceLockTid;
    private final List<LockEntity> locks;

    private static final class StartTransferArgsCreator implements Parcelable.Creator<StartTransferArgs> {
        @Override
        public final StartTransferArgs createFromParcel(Parcel parcel) {
            Intrinsics.checkNotNullParameter(parcel, "parcel");
            int size = parcel.readInt();
            ArrayList list = new ArrayList<>(size);
            // Reads exactly as many locks as the count written first; a count of 0 gives an empty
            // list, and the next read is the long.
            for (int i = 0; i != size; i++) {
                list.add(parcel.readSerializable());
            }
            long entranceLockTid = parcel.readLong();
            int destinationType = parcel.readInt();
            // The constructor's argument order differs from the read order; values are matched by
            // name here, not by their position in the parcel.
            return new StartTransferArgs(list, entranceLockTid, destinationType);
        }

        @Override
        public final StartTransferArgs[] newArray(int size) {
            return new StartTransferArgs[size];
        }
    }

    public StartTransferArgs(List<? extends LockEntity> locks, long entranceLockTid, int destinationType) {
        Intrinsics.checkNotNullParameter(locks, "locks");
        // The list is kept by reference, not copied.
        this.locks = (List<LockEntity>) locks;
        this.entranceLockTid = entranceLockTid;
        this.destinationType = destinationType;
    }

    public final int getDestinationType() {
        return destinationType;
    }

    public final long getEntranceLockTid() {
        return entranceLockTid;
    }

    public final List<LockEntity> getLocks() {
        return locks;
    }

    @Override // android.os.Parcelable
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    @Override // java.lang.Object
    public boolean equals(Object o1) {
        if (this == o1) {
            return true;
        }
        if (!(o1 instanceof StartTransferArgs)) {
            return false;
        }
        StartTransferArgs other = (StartTransferArgs) o1;
        if (!Intrinsics.areEqual(this.locks, other.locks)) {
            return false;
        }
        if (this.entranceLockTid != other.entranceLockTid) {
            return false;
        }
        return this.destinationType == other.destinationType;
    }

    @Override // java.lang.Object
    public int hashCode() {
        return ((this.locks.hashCode() * 31) + Long.hashCode(this.entranceLockTid)) * 31 + Integer.hashCode(this.destinationType);
    }

    @Override // java.lang.Object
    public String toString() {
        return "StartTransferArgs(locks=" + this.locks + ", entranceLockTid=" + this.entranceLockTid + ", destinationType=" + this.destinationType + ")";
    }

    @Override // android.os.Parcelable
    public void writeToParcel(Parcel out, int i) {
        Intrinsics.checkNotNullParameter(out, "out");
        List<LockEntity> list = this.locks;
        out.writeInt(list.size());
        // Each lock goes through Java serialization, which the loop's Serializable type requires
        // LockEntity to support.
        for (Serializable lock : list) {
            out.writeSerializable(lock);
        }
        out.writeLong(this.entranceLockTid);
        out.writeInt(this.destinationType);
    }
}
