/*
 * Shows toasts from any thread. The public methods post the work to the main looper, and the
 * private ones then build and show the toast there, doing nothing when the context is null.
 * Because the work is posted, the toast appears after the caller returns, even when the call is
 * made on the main thread.
 */
package app.toast;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

public class ToastHelper {

    private static void showToastRes(Context context, int messageResId, int duration) {
        if (context != null) {
            // The string is resolved on the main thread at show time, so an invalid resource id
            // throws there and not in the caller.
            Toast.makeText(context, context.getString(messageResId), duration).show();
        }
    }

    private static void showToastText(Context context, String text, int duration) {
        if (context != null) {
            Toast.makeText(context, text, duration).show();
        }
    }

    public static void showToastResOnMain(Context context, int messageResId, int duration) {
        new Handler(Looper.getMainLooper()).post(() -> showToastRes(context, messageResId, duration));
    }

    public static void showToastTextOnMain(Context context, String text, int duration) {
        new Handler(Looper.getMainLooper()).post(() -> showToastText(context, text, duration));
    }
}
