/*
 * Shows the rationale for hosts built on AndroidX fragments. It uses an easypermissions
 * RationaleDialogFragmentCompat placed under a fixed tag in the support FragmentManager supplied
 * by the subclass.
 */
package app.permissions;

import android.util.Log;

import androidx.fragment.app.FragmentManager;

import pub.devrel.easypermissions.RationaleDialogFragmentCompat;

/**
 * A PermissionsHelper that operates on support fragments and the support rationale dialogs.
 */
public abstract class SupportRationaleHelper<T> extends PermissionsHelper<T> {
    public SupportRationaleHelper(T host) {
        super(host);
    }

    @Override
    public void showRationale(String rationale, String positiveButton, String negativeButton, int theme, int requestCode, String... perms) {
        FragmentManager fm = getHostFragmentManager();
        // If a dialog with that tag is already present, the request is only logged, so repeated
        // calls do not open a second rationale dialog in the same manager.
        if (fm.findFragmentByTag("RationaleDialogFragmentCompat") instanceof RationaleDialogFragmentCompat) {
            Log.d("BSPermissionsHelper", "Found existing fragment, not showing rationale.");
        } else {
            RationaleDialogFragmentCompat.newInstance(rationale, positiveButton, negativeButton, theme, requestCode, perms)
                    .showAllowingStateLoss(fm, "RationaleDialogFragmentCompat");
        }
    }

    public abstract FragmentManager getHostFragmentManager();
}
