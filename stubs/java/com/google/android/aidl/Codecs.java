/*
 * Stand-in for com.google.android.aidl.Codecs, the AIDL runtime helpers bundled with the Wear OS support library
 * (com.google.android.support:wearable), which no registry used here serves: the one member the complication
 * provider-info proxy calls.
 */
package com.google.android.aidl;

import android.os.Parcel;
import android.os.Parcelable;

public final class Codecs {
    private Codecs() {
    }

    /** Writes a presence flag, then the parcelable (AIDL's encoding of a nullable parcelable argument). */
    public static void writeParcelable(Parcel parcel, Parcelable value) {
        if (value == null) {
            parcel.writeInt(0);
        } else {
            parcel.writeInt(1);
            value.writeToParcel(parcel, 0);
        }
    }
}
