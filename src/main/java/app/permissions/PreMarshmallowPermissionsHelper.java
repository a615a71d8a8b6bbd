/*
 * Serves every host type below API 23, where permissions are granted at install time. Rationale
 * checks always return false, and requesting permissions or showing a rationale throws
 * IllegalStateException. All three PermissionsHelper factories return it for their host types, so
 * getContext resolves the Context from the runtime type of the host.
 */
package app.permissions;

import android.app.Activity;
import android.content.Context;

import androidx.fragment.app.Fragment;

/**
 * PermissionsHelper for devices running < Marshmallow.
 */
class PreMarshmallowPermissionsHelper<T> extends PermissionsHelper<T> {

    public PreMarshmallowPermissionsHelper(T host) {
        super(host);
    }

    @Override
    public void directRequestPermissions(int requestCode, String... permissions) {
        throw new IllegalStateException("Should never be requesting permissions on API < 23!");
    }

    @Override
    public Context getContext() {
        // Activity is checked first, and the two Fragment branches return the attached activity's
        // context, which is null while the fragment is detached. Any other host type fails with
        // IllegalStateException.
        if (getHost() instanceof Activity) {
            return (Context) getHost();
        } else if (getHost() instanceof Fragment) {
            return ((Fragment) getHost()).getContext();
        } else if (getHost() instanceof android.app.Fragment) {
            return ((android.app.Fragment) getHost()).getActivity();
        } else {
            throw new IllegalStateException("Unknown host: " + getHost());
        }
    }

    @Override
    public boolean shouldShowRationale(String perm) {
        // Always false, so requestPermissionsWithRationale goes straight to directRequestPermissions,
        // which throws here; callers must check grants first.
        return false;
    }

    @Override
    public void showRationale(String rationale, String positiveButton, String negativeButton, int theme, int requestCode, String... perms) {
        throw new IllegalStateException("Should never be requesting permissions on API < 23!");
    }
}
