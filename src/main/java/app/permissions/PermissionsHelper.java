package app.permissions;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Build;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Utility to request application permissions in implementation agnostic way. This prevents the need
 * for conditional code based on the SDK version of the device.
 */
public abstract class PermissionsHelper<T> {

    /**
     * AppCompatActivity is tested before the plain Activity fallback because it is a subclass.
     */
    public static PermissionsHelper<? extends Activity> forActivity(Activity activity) {
        // Below API 23 every host type gets the same pre-Marshmallow helper.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return new PreMarshmallowPermissionsHelper<>(activity);
        } else if (activity instanceof AppCompatActivity) {
            return new AppCompatActivityPermissionsHelper((AppCompatActivity) activity);
        } else {
            return new ActivityPermissionsHelper(activity);
        }
    }

    public static PermissionsHelper<androidx.fragment.app.Fragment> forSupportFragment(androidx.fragment.app.Fragment fragment) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return new PreMarshmallowPermissionsHelper<>(fragment);
        } else {
            return new SupportFragmentPermissionsHelper(fragment);
        }
    }

    public static PermissionsHelper<Fragment> forFragment(Fragment fragment) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return new PreMarshmallowPermissionsHelper<>(fragment);
        } else {
            return new FragmentPermissionsHelper(fragment);
        }
    }

    /**
     * Assigned only in the constructor.
     */
    private T host;

    public PermissionsHelper(T host) {
        this.host = host;
    }

    public T getHost() {
        return this.host;
    }

    public abstract void directRequestPermissions(int requestCode, String... permissions);

    public abstract boolean shouldShowRationale(String perm);

    /**
     * Checks whether the rationale for the given permission does not need to be shown.
     */
    public boolean isRationaleNotNeeded(String perm) {
        return !shouldShowRationale(perm);
    }

    /**
     * Handles showing rationale dialogs if necessary, and requesting permissions once all rationale
     * dialogs have been dismissed.
     */
    public void requestPermissionsWithRationale(String rationaleMessage, String positiveButton, String negativeButton, int theme, int requestCode, String... permissions) {
        // One permission needing rationale shows one dialog for the whole set; an empty array
        // skips the dialog and requests nothing.
        boolean rationale = anyShouldShowRationale(permissions);
        if (rationale) {
            // Should show rationale, show it
            showRationale(rationaleMessage, positiveButton, negativeButton, theme, requestCode, permissions);
        } else {
            // We've already shown the rationale (or it's not needed)
            directRequestPermissions(requestCode, permissions);
        }
    }

    public abstract Context getContext();

    public abstract void showRationale(String rationaleMessage, String positiveButton, String negativeButton, int theme, int requestCode, String... permissions);

    /**
     * Stops at the first permission that needs rationale.
     */
    private boolean anyShouldShowRationale(String... perms) {
        for (String perm : perms) {
            if (shouldShowRationale(perm)) {
                return true;
            }
        }

        return false;
    }

}
