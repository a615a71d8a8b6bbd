/*
 * Closed set of status values: Error wraps an OutcomeError, while Pending and Ok are stateless
 * singletons. Error writes its enum name and reads it back with Enum.valueOf; Pending and Ok write
 * only the int 1, and their creators turn a nonzero int into INSTANCE and a 0 into null. No
 * subclass tag is written, so the reading side has to choose the right CREATOR.
 */
package app.access;

import android.os.Parcel;
import android.os.Parcelable;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class Status implements Parcelable {
  private Status() {
  }

  /**
   * The nested subclasses pass a null marker here to reach the private constructor.
   */
  public Status(DefaultConstructorMarker $constructor_marker) {
     this();
  }

  public static final class Error extends app.access.Status {
     private final OutcomeError error;
     public static final Parcelable.Creator<app.access.Status.Error> CREATOR = new app.access.Status.Error.ErrorCreator();

     public int describeContents() {
        return 0;
     }

     public void writeToParcel(Parcel parcel, int flags) {
        Intrinsics.checkNotNullParameter(parcel, "parcel");
        // The name is the whole payload; ErrorCreator throws IllegalArgumentException if the
        // string is not an OutcomeError constant.
        parcel.writeString(this.error.name());
     }

     public Error(@NotNull OutcomeError error) {
        super((DefaultConstructorMarker)null);
        Intrinsics.checkNotNullParameter(error, "error");
        this.error = error;
     }

     public static final class ErrorCreator implements Parcelable.Creator<app.access.Status.Error> {
        @NotNull
        public app.access.Status.Error createFromParcel(@NotNull Parcel in) {
           Intrinsics.checkNotNullParameter(in, "in");
           return new app.access.Status.Error((OutcomeError)Enum.valueOf(OutcomeError.class, in.readString()));
        }

        @NotNull
        public app.access.Status.Error[] newArray(int size) {
           return new app.access.Status.Error[size];
        }
     }
  }

  public static final class Pending extends app.access.Status {
     @NotNull
     public static final app.access.Status.Pending INSTANCE = new app.access.Status.Pending();
     public static final Parcelable.Creator<app.access.Status.Pending> CREATOR = new app.access.Status.Pending.PendingCreator();

     private Pending() {
        super((DefaultConstructorMarker)null);
     }

     public int describeContents() {
        return 0;
     }

     public void writeToParcel(Parcel parcel, int flags) {
        Intrinsics.checkNotNullParameter(parcel, "parcel");
        // The 1 is a marker that PendingCreator needs in order to return INSTANCE rather than
        // null.
        parcel.writeInt(1);
     }

     public static final class PendingCreator implements Parcelable.Creator<app.access.Status.Pending> {
        @Nullable
        public app.access.Status.Pending createFromParcel(@NotNull Parcel in) {
           Intrinsics.checkNotNullParameter(in, "in");
           // Nonzero maps to the shared INSTANCE, 0 to null.
           return in.readInt() != 0 ? app.access.Status.Pending.INSTANCE : (app.access.Status.Pending)null;
        }

        @NotNull
        public app.access.Status.Pending[] newArray(int size) {
           return new app.access.Status.Pending[size];
        }
     }
  }

  public static final class Ok extends app.access.Status {
     @NotNull
     public static final app.access.Status.Ok INSTANCE = new app.access.Status.Ok();
     public static final Parcelable.Creator<app.access.Status.Ok> CREATOR = new app.access.Status.Ok.OkCreator();

     private Ok() {
        super((DefaultConstructorMarker)null);
     }

     public int describeContents() {
        return 0;
     }

     public void writeToParcel(Parcel parcel, int flags) {
        Intrinsics.checkNotNullParameter(parcel, "parcel");
        // Writes only the marker 1, with no fields.
        parcel.writeInt(1);
     }

     public static final class OkCreator implements Parcelable.Creator<app.access.Status.Ok> {
        @Nullable
        public app.access.Status.Ok createFromParcel(@NotNull Parcel in) {
           Intrinsics.checkNotNullParameter(in, "in");
           // Reading a 0 here yields null rather than an Ok value.
           return in.readInt() != 0 ? app.access.Status.Ok.INSTANCE : (app.access.Status.Ok)null;
        }

        @NotNull
        public app.access.Status.Ok[] newArray(int size) {
           return new app.access.Status.Ok[size];
        }
     }
  }
}
