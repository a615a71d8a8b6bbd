/*
 * Adapts an AndroidX Fragment for API 23 and later. The fragment issues the request and the
 * rationale check itself, its activity is the Context, and SupportRationaleHelper places rationale
 * dialogs in the fragment's child FragmentManager. PermissionsHelper.forSupportFragment picks it.
 */
package app.permissions;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

/**
 * PermissionsHelper for Fragments on devices >= Marshmallow.
 */
class SupportFragmentPermissionsHelper extends SupportRationaleHelper<androidx.fragment.app.Fragment> {

    public SupportFragmentPermissionsHelper(androidx.fragment.app.Fragment fragment) {
        super(fragment);
    }

    @Override
    public void directRequestPermissions(int requestCode, String... permissions) {
        getHost().requestPermissions(permissions, requestCode);
    }

    @Override
    public Context getContext() {
        return getHost().getActivity();
    }

    @Override
    public boolean shouldShowRationale(String perm) {
        return getHost().shouldShowRequestPermissionRationale(perm);
    }

    @Override
    public FragmentManager getHostFragmentManager() {
        return getHost().getChildFragmentManager();
    }
}
