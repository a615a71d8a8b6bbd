/*
 * Adapts a platform android.app.Fragment for API 23 and later. The fragment itself issues the
 * request and the rationale check, so the results return to that fragment. Its activity serves as
 * the Context, and rationale dialogs go into its child fragment manager.
 */
package app.permissions;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;

/**
 * PermissionsHelper for android.app.Fragment on devices >= Marshmallow.
 */
class FragmentPermissionsHelper extends PlatformRationaleHelper<Fragment> {

    public FragmentPermissionsHelper(Fragment fragment) {
        super(fragment);
    }

    @Override
    @SuppressLint("NewApi")
    public void directRequestPermissions(int requestCode, String... permissions) {
        getHost().requestPermissions(permissions, requestCode);
    }

    @Override
    public Context getContext() {
        // getActivity() is null while the fragment is detached, so at that point the Context is
        // null too.
        return getHost().getActivity();
    }

    @Override
    @SuppressLint("NewApi")
    public boolean shouldShowRationale(String perm) {
        return getHost().shouldShowRequestPermissionRationale(perm);
    }

    @Override
    public FragmentManager getHostFragmentManager() {
        return getHost().getChildFragmentManager();
    }
}
