/*
 * Holds a tag and message pair and passes it through a Parcel as two strings in that order. The
 * creator reads them back in the same order and goes through the public constructor, whose
 * non-null checks reject a null string read from the parcel. equals and hashCode use both fields.
 */
package app.access;

import android.os.Parcel;
import android.os.Parcelable;

import kotlin.jvm.internal.Intrinsics;
import org.jetbrains.annotations.NotNull;

public final class SdkLog implements Parcelable {
  private final String tag;
  private final String message;
  public static final Parcelable.Creator<SdkLog> CREATOR = new SdkLog.SdkLogCreator();

  public int describeContents() {
     return 0;
  }

  public void writeToParcel(Parcel parcel, int flags) {
     Intrinsics.checkNotNullParameter(parcel, "parcel");
     parcel.writeString(this.tag);
     parcel.writeString(this.message);
  }

  public SdkLog(String tag, String message) {
     super();
     Intrinsics.checkNotNullParameter(tag, "tag");
     Intrinsics.checkNotNullParameter(message, "message");
     this.tag = tag;
     this.message = message;
  }

  @NotNull
  public String toString() {
     return "SdkLog(tag=" + this.tag + ", message=" + this.message + ")";
  }

  public int hashCode() {
     // tag hash times 31 plus message hash, e.g. tag "a" (97) and message "b" (98) give 97 * 31 +
     // 98 = 3105.
     String value = this.tag;
     int result = (value != null ? value.hashCode() : 0) * 31;
     value = this.message;
     return result + (value != null ? value.hashCode() : 0);
  }

  public boolean equals(Object other) {
     if (this != other) {
        if (other instanceof app.access.SdkLog) {
           app.access.SdkLog log = (app.access.SdkLog)other;
           if (Intrinsics.areEqual(this.tag, log.tag) && Intrinsics.areEqual(this.message, log.message)) {
              return true;
           }
        }

        return false;
     }

     return true;
  }

  public static final class SdkLogCreator implements Parcelable.Creator<app.access.SdkLog> {
     @NotNull
     public app.access.SdkLog createFromParcel(@NotNull Parcel in) {
        Intrinsics.checkNotNullParameter(in, "in");
        // Left-to-right argument evaluation makes the first string read the tag and the second the
        // message, matching writeToParcel.
        return new app.access.SdkLog(in.readString(), in.readString());
     }

     @NotNull
     public app.access.SdkLog[] newArray(int size) {
        return new app.access.SdkLog[size];
     }
  }
}
