/*
 * Adapts a plain platform Activity for API 23 and later. Requests and rationale checks go through
 * ActivityCompat, the Activity itself is the Context, and its platform FragmentManager is where
 * PlatformRationaleHelper shows the rationale dialog. PermissionsHelper.forActivity picks it for
 * activities that are not AppCompatActivity.
 */
package app.permissions;

import android.app.Activity;
import android.app.FragmentManager;
import android.content.Context;

import androidx.core.app.ActivityCompat;

/**
 * PermissionsHelper for Activities on devices >= Marshmallow.
 */
class ActivityPermissionsHelper extends PlatformRationaleHelper<Activity> {

    public ActivityPermissionsHelper(Activity activity) {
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
        return getHost().getFragmentManager();
    }
}
