package settings;

import android.content.Context;

import accessibility.AccessibilityUtils;

/**
 * Settings of the unlock feedback.
 */
public final class UnlockSettings {

    private UnlockSettings() {
    }

    /**
     * The unlock result is also told by a toast while accessibility services are on, like the
     * door slider's state toasts.
     */
    public static boolean isResultToastEnabled(Context context) {
        return AccessibilityUtils.isAccessibilityEnabled(context);
    }
}
