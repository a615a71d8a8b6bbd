/*
 * Closed set of operation outcomes that can cross an Android Parcel: Failure carries a
 * ConnectionError, while Idle, Loading, Ready and Empty are stateless singletons. Each singleton
 * writes only the int 1, and its creator returns the shared INSTANCE when it reads a nonzero int
 * and null when it reads 0, so comparing against INSTANCE by identity still works after a round
 * trip. No subclass tag is written, so whoever reads must already know which subclass's CREATOR to
 * use.
 */
package app.access;

import android.os.Parcel;
import android.os.Parcelable;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class OperationResult implements Parcelable {
  private OperationResult() {
  }

  /**
   * The nested subclasses call this public overload with a null marker to reach the private
   * no-argument constructor.
   */
  public OperationResult(DefaultConstructorMarker $constructor_marker) {
     this();
  }

  public static final class Failure extends app.access.OperationResult {
     private final ConnectionError error;
     public static final Parcelable.Creator<app.access.OperationResult.Failure> CREATOR = new app.access.OperationResult.Failure.FailureCreator();

     /**
      * Returning 0 declares that the parcel holds no file descriptors.
      */
     public int describeContents() {
        return 0;
     }

     public void writeToParcel(Parcel parcel, int flags) {
        Intrinsics.checkNotNullParameter(parcel, "parcel");
        // Only the enum name is written; FailureCreator maps it back with Enum.valueOf, which
        // throws for a name that is not a ConnectionError constant.
        parcel.writeString(this.error.name());
     }

     public Failure(@NotNull ConnectionError error) {
        super((DefaultConstructorMarker)null);
        Intrinsics.checkNotNullParameter(error, "error");
        this.error = error;
     }

     public static final class FailureCreator implements Parcelable.Creator<app.access.OperationResult.Failure> {
        @NotNull
        public app.access.OperationResult.Failure createFromParcel(@NotNull Parcel in) {
           Intrinsics.checkNotNullParameter(in, "in");
           return new app.access.OperationResult.Failure((ConnectionError)Enum.valueOf(ConnectionError.class, in.readString()));
        }

        @NotNull
        public app.access.OperationResult.Failure[] newArray(int size) {
           return new app.access.OperationResult.Failure[size];
        }
     }
  }

  public static final class Idle extends app.access.OperationResult {
     /**
      * The one shared Idle value; the private constructor keeps other instances from being made.
      */
     @NotNull
     public static final app.access.OperationResult.Idle INSTANCE = new app.access.OperationResult.Idle();
     public static final Parcelable.Creator<app.access.OperationResult.Idle> CREATOR = new app.access.OperationResult.Idle.IdleCreator();

     private Idle() {
        super((DefaultConstructorMarker)null);
     }

     public int describeContents() {
        return 0;
     }

     public void writeToParcel(Parcel parcel, int flags) {
        Intrinsics.checkNotNullParameter(parcel, "parcel");
        // The 1 is the sole payload and serves as a marker: IdleCreator returns INSTANCE only when
        // it reads a nonzero int.
        parcel.writeInt(1);
     }

     public static final class IdleCreator implements Parcelable.Creator<app.access.OperationResult.Idle> {
        @Nullable
        public app.access.OperationResult.Idle createFromParcel(@NotNull Parcel in) {
           Intrinsics.checkNotNullParameter(in, "in");
           // A 0 yields null rather than INSTANCE, which is why the return is marked nullable.
           return in.readInt() != 0 ? app.access.OperationResult.Idle.INSTANCE : (app.access.OperationResult.Idle)null;
        }

        @NotNull
        public app.access.OperationResult.Idle[] newArray(int size) {
           return new app.access.OperationResult.Idle[size];
        }
     }
  }

  public static final class Loading extends app.access.OperationResult {
     @NotNull
     public static final app.access.OperationResult.Loading INSTANCE = new app.access.OperationResult.Loading();
     public static final Parcelable.Creator<app.access.OperationResult.Loading> CREATOR = new app.access.OperationResult.Loading.LoadingCreator();

     private Loading() {
        super((DefaultConstructorMarker)null);
     }

     public int describeContents() {
        return 0;
     }

     public void writeToParcel(Parcel parcel, int flags) {
        Intrinsics.checkNotNullParameter(parcel, "parcel");
        // Same one-int layout as Idle; the creator below depends on this value being nonzero.
        parcel.writeInt(1);
     }

     public static final class LoadingCreator implements Parcelable.Creator<app.access.OperationResult.Loading> {
        @Nullable
        public app.access.OperationResult.Loading createFromParcel(@NotNull Parcel in) {
           Intrinsics.checkNotNullParameter(in, "in");
           // Nonzero maps to the shared INSTANCE, 0 to null.
           return in.readInt() != 0 ? app.access.OperationResult.Loading.INSTANCE : (app.access.OperationResult.Loading)null;
        }

        @NotNull
        public app.access.OperationResult.Loading[] newArray(int size) {
           return new app.access.OperationResult.Loading[size];
        }
     }
  }

  public static final class Ready extends app.access.OperationResult {
     @NotNull
     public static final app.access.OperationResult.Ready INSTANCE = new app.access.OperationResult.Ready();
     public static final Parcelable.Creator<app.access.OperationResult.Ready> CREATOR = new app.access.OperationResult.Ready.ReadyCreator();

     private Ready() {
        super((DefaultConstructorMarker)null);
     }

     public int describeContents() {
        return 0;
     }

     public void writeToParcel(Parcel parcel, int flags) {
        Intrinsics.checkNotNullParameter(parcel, "parcel");
        // Writes only the marker 1, with no fields to follow.
        parcel.writeInt(1);
     }

     public static final class ReadyCreator implements Parcelable.Creator<app.access.OperationResult.Ready> {
        @Nullable
        public app.access.OperationResult.Ready createFromParcel(@NotNull Parcel in) {
           Intrinsics.checkNotNullParameter(in, "in");
           // Reading a 0 here yields null rather than a Ready value.
           return in.readInt() != 0 ? app.access.OperationResult.Ready.INSTANCE : (app.access.OperationResult.Ready)null;
        }

        @NotNull
        public app.access.OperationResult.Ready[] newArray(int size) {
           return new app.access.OperationResult.Ready[size];
        }
     }
  }

  public static final class Empty extends app.access.OperationResult {
     @NotNull
     public static final app.access.OperationResult.Empty INSTANCE = new app.access.OperationResult.Empty();
     public static final Parcelable.Creator<app.access.OperationResult.Empty> CREATOR = new app.access.OperationResult.Empty.EmptyCreator();

     private Empty() {
        super((DefaultConstructorMarker)null);
     }

     public int describeContents() {
        return 0;
     }

     public void writeToParcel(Parcel parcel, int flags) {
        Intrinsics.checkNotNullParameter(parcel, "parcel");
        // Writes only the marker 1, like the other singletons.
        parcel.writeInt(1);
     }

     public static final class EmptyCreator implements Parcelable.Creator<app.access.OperationResult.Empty> {
        @Nullable
        public app.access.OperationResult.Empty createFromParcel(@NotNull Parcel in) {
           Intrinsics.checkNotNullParameter(in, "in");
           // Nonzero maps to the shared INSTANCE, 0 to null.
           return in.readInt() != 0 ? app.access.OperationResult.Empty.INSTANCE : (app.access.OperationResult.Empty)null;
        }

        @NotNull
        public app.access.OperationResult.Empty[] newArray(int size) {
           return new app.access.OperationResult.Empty[size];
        }
     }
  }
}
