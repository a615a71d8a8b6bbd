/*
 * Shows the rationale for hosts built on platform fragments. It uses an easypermissions
 * RationaleDialogFragment placed under a fixed tag in the FragmentManager supplied by the
 * subclass.
 */
package app.permissions;

import android.app.FragmentManager;
import android.util.Log;

import pub.devrel.easypermissions.RationaleDialogFragment;

/**
 * A PermissionsHelper that operates on platform fragments and the native rationale dialogs.
 */
public abstract class PlatformRationaleHelper<T> extends PermissionsHelper<T> {
    public PlatformRationaleHelper(T host) {
        super(host);
    }

    @Override
    public void showRationale(String rationale, String positiveButton, String negativeButton, int theme, int requestCode, String... perms) {
        FragmentManager fm = getHostFragmentManager();
        // If a dialog with that tag already exists, the new request is neither shown nor queued,
        // only logged, so repeated calls do not stack dialogs.
        if (fm.findFragmentByTag("RationaleDialogFragment") instanceof RationaleDialogFragment) {
            Log.d("BFPermissionsHelper", "Found existing fragment, not showing rationale.");
        } else {
            // showAllowingStateLoss lets the dialog be committed even after the host has saved its
            // instance state.
            RationaleDialogFragment.newInstance(positiveButton, negativeButton, rationale, theme, requestCode, perms)
                    .showAllowingStateLoss(fm, "RationaleDialogFragment");
        }
    }

    public abstract FragmentManager getHostFragmentManager();
}
