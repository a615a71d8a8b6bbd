/*
 * Wraps a set of AccessObject records so the whole set can cross an Android Parcel as a count
 * followed by each record in iteration order. AccessObjectsCreator reads the count and rebuilds
 * that many records through AccessObject.CREATOR into a LinkedHashSet, which keeps the written
 * order and drops any record equal to one already read. equals and hashCode delegate to the set.
 */
package app.access;

import android.os.Parcel;
import android.os.Parcelable;

import kotlin.jvm.internal.Intrinsics;
import org.jetbrains.annotations.NotNull;

import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Set;

public final class AccessObjects implements Parcelable {
  @NotNull
  private final Set<AccessObject> accessObjects;
  public static final Parcelable.Creator<AccessObjects> CREATOR = new AccessObjects.AccessObjectsCreator();

  public int describeContents() {
     return 0;
  }

  public void writeToParcel(Parcel parcel, int flags) {
     Intrinsics.checkNotNullParameter(parcel, "parcel");
     Collection<AccessObject> objects = this.accessObjects;
     parcel.writeInt(objects.size());

     for (app.access.AccessObject accessObject : objects) {
        // Each element is written inline with flags 0 rather than through writeParcelable, so no
        // class name precedes it and the reader must call AccessObject.CREATOR directly.
        accessObject.writeToParcel(parcel, 0);
     }

  }

  public AccessObjects(@NotNull Set<AccessObject> accessObjects) {
     super();
     Intrinsics.checkNotNullParameter(accessObjects, "accessObjects");
     // The set is stored as passed; no copy is taken here.
     this.accessObjects = accessObjects;
  }

  @NotNull
  public String toString() {
     return "AccessObjects(accessObjects=" + this.accessObjects + ")";
  }

  public int hashCode() {
     Set<AccessObject> value = this.accessObjects;
     return value != null ? value.hashCode() : 0;
  }

  public boolean equals(Object other) {
     if (this != other) {
        if (other instanceof app.access.AccessObjects) {
           app.access.AccessObjects objects = (app.access.AccessObjects)other;
           if (Intrinsics.areEqual(this.accessObjects, objects.accessObjects)) {
              return true;
           }
        }

        return false;
     }

     return true;
  }

  public static final class AccessObjectsCreator implements Parcelable.Creator<app.access.AccessObjects> {
     @NotNull
     public app.access.AccessObjects createFromParcel(@NotNull Parcel in) {
        Intrinsics.checkNotNullParameter(in, "in");
        int count = in.readInt();
        // A count of 0 yields an empty set without reading further; a negative count makes the
        // LinkedHashSet constructor throw IllegalArgumentException.
        LinkedHashSet<AccessObject> accessObjects = new LinkedHashSet<>(count);

        while(count != 0) {
           accessObjects.add(AccessObject.CREATOR.createFromParcel(in));
           --count;
        }

        return new app.access.AccessObjects(accessObjects);
     }

     @NotNull
     public app.access.AccessObjects[] newArray(int size) {
        return new app.access.AccessObjects[size];
     }
  }
}
