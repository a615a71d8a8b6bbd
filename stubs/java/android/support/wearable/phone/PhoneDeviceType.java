/*
 * Stand-in for android.support.wearable.phone.PhoneDeviceType of the Wear OS support library
 * (com.google.android.support:wearable), which no registry used here serves: the member the check screen calls.
 * It reads the paired phone's kind from the Wear OS settings provider, as the library does; without that provider
 * (no Wear OS system) the kind is unknown.
 */
package android.support.wearable.phone;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

public final class PhoneDeviceType {
    public static final int DEVICE_TYPE_ERROR_UNKNOWN = 0;
    public static final int DEVICE_TYPE_ANDROID = 1;
    public static final int DEVICE_TYPE_IOS = 2;

    private static final Uri BLUETOOTH_MODE = Uri.parse("content://com.google.android.wearable.settings/bluetooth_mode");
    /** Values of the provider's bluetooth_mode column. */
    private static final int BLUETOOTH_MODE_ALT = 1;
    private static final int BLUETOOTH_MODE_NON_ALT = 2;

    private PhoneDeviceType() {
    }

    public static int getPhoneDeviceType(Context context) {
        try (Cursor cursor = context.getContentResolver().query(BLUETOOTH_MODE, null, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                int mode = cursor.getInt(cursor.getColumnIndexOrThrow("bluetooth_mode"));
                if (mode == BLUETOOTH_MODE_ALT) return DEVICE_TYPE_IOS;
                if (mode == BLUETOOTH_MODE_NON_ALT) return DEVICE_TYPE_ANDROID;
            }
        } catch (RuntimeException e) {
            // no settings provider: unknown
        }
        return DEVICE_TYPE_ERROR_UNKNOWN;
    }
}
