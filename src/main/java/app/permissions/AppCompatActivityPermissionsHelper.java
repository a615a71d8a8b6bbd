/*
 * Adapts an AppCompatActivity for API 23 and later. Requests and rationale checks go through
 * ActivityCompat with the activity as host. Rationale dialogs are added through its support
 * FragmentManager, so it extends SupportRationaleHelper. forActivity prefers it over
 * ActivityPermissionsHelper whenever the activity is an AppCompatActivity.
 */
package app.permissions;

import android.content.Context;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.FragmentManager;

/**
 * PermissionsHelper for AppCompatActivities on devices >= Marshmallow.
 */
class AppCompatActivityPermissionsHelper extends SupportRationaleHelper<AppCompatActivity> {

    public AppCompatActivityPermissionsHelper(AppCompatActivity activity) {
        super(activity);
    }

    @Override
    public void directRequestPermissions(int requestCode, String... permissions) {
        ActivityCompat.requestPermissions(getHost(), permissions, requestCode);
    }

    @Override
    public Context getContext() {
        return getHost();
    }

    @Override
    public boolean shouldShowRationale(String perm) {
        return ActivityCompat.shouldShowRequestPermissionRationale(getHost(), perm);
    }

    @Override
    public FragmentManager getHostFragmentManager() {
        return getHost().getSupportFragmentManager();
    }
}
