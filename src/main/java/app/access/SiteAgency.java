/*
 * Describes a site by a 16-bit id and optional name, and also holds an optional Identity label and
 * a mutable list of no-argument callbacks. Only the id and name cross a Parcel, so a rebuilt
 * instance has a null label and an empty list. copy() makes a new instance with the same label and
 * the same callback objects in a new list, so adding to one list does not change the other.
 */
package app.access;

import android.os.Parcel;
import android.os.Parcelable;

import identity.Identity;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.List;

public final class SiteAgency implements Parcelable {
  private Identity label;
  @NotNull
  private final List<Function0<Unit>> entries;
  private final short siteId;
  @Nullable
  private String name;
  public static final Parcelable.Creator<SiteAgency> CREATOR = new SiteAgency.SiteAgencyCreator();

  @NotNull
  public final app.access.SiteAgency copy() {
     // Starts from the private constructor, which gives an empty list, then carries over the label
     // and each callback in order.
     SiteAgency agency = new SiteAgency(this.siteId, this.name, (DefaultConstructorMarker)null);
     agency.label = this.label;

     for (Function0<Unit> entry : this.entries) {
        agency.entries.add(entry);
     }

     return agency;
  }

  @NotNull
  public final List<Function0<Unit>> getEntries() {
     // Returns the live list, so callers that add entries change this agency directly.
     return this.entries;
  }

  public final short getSiteId() {
     return this.siteId;
  }

  @Nullable
  public final String getName() {
     return this.name;
  }

  @Nullable
  public final String getLabelText() {
     Identity label = this.label;
     // Null when no label has been set, which is the case for every instance made by the creator.
     return label != null ? label.getSubject() : null;
  }

  public int describeContents() {
     return 0;
  }

  public void writeToParcel(Parcel parcel, int flags) {
     Intrinsics.checkNotNullParameter(parcel, "parcel");
     // Only the id and name are written; the id is widened to int here and cast back to short by
     // the creator.
     parcel.writeInt(this.siteId);
     parcel.writeString(this.name);
  }

  private SiteAgency(short siteId, String name) {
     super();
     this.siteId = siteId;
     this.name = name;
     this.entries = new ArrayList<>();
  }

  // Default-argument constructor: bit 2 of the mask leaves the name unset.
  public SiteAgency(short siteId, String name, int mask, DefaultConstructorMarker marker) {
     // With mask 2 the name is null whatever was passed; other bits have no effect.
     this(siteId, (mask & 2) != 0 ? null : name);
  }

  public SiteAgency(short siteId, String name, DefaultConstructorMarker marker) {
     this(siteId, name);
  }

  public static final class SiteAgencyCreator implements Parcelable.Creator<app.access.SiteAgency> {
     @NotNull
     public app.access.SiteAgency createFromParcel(@NotNull Parcel in) {
        Intrinsics.checkNotNullParameter(in, "in");
        // Rebuilds through the private constructor, so the entries list starts empty and the label
        // stays null.
        return new app.access.SiteAgency((short)in.readInt(), in.readString());
     }

     @NotNull
     public app.access.SiteAgency[] newArray(int size) {
        return new app.access.SiteAgency[size];
     }
  }
}
