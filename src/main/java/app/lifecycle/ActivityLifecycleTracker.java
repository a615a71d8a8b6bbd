/*
 * Follows the app's activities to keep a list of live activities and a single foreground flag, and
 * tells a listener when the flag flips. Resuming always marks foreground. Pausing or stopping asks
 * the process memory state whether the process is still at foreground importance and sets the flag
 * to match. Hiding the UI, reported through trim memory, marks background. The listener fires only
 * on a change, so repeated callbacks in one state repeat no notifications. Starting any activity
 * clears all posted notifications, which needs context set first.
 */
package app.lifecycle;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.NotificationManager;
import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;

import java.util.ArrayList;

public class ActivityLifecycleTracker implements Application.ActivityLifecycleCallbacks, ComponentCallbacks2 {
    public Context context;
    private final ArrayList<Activity> activities;
    boolean inForeground;
    ForegroundListener listener;

    public ArrayList<Activity> getActivities() {
        return this.activities;
    }

    public Activity getTopActivity() {
        ArrayList activities = this.activities;
        // Returns the last created activity still alive, and throws IndexOutOfBoundsException when
        // the list is empty.
        return (Activity) activities.get(activities.size() - 1);
    }

    public void onActivityCreated(Activity activity, Bundle bundle) {
        this.activities.add(activity);
    }

    public void onActivityDestroyed(Activity activity) {
        this.activities.remove(activity);
        if (this.activities.size() == 0) {
            // Clears the application's started flag once the last tracked activity is destroyed.
            com.brilanex.mobile.myport.Application.getInstance().started = false;
        }
    }

    public void onActivityPaused(Activity activity) {

        ActivityManager.RunningAppProcessInfo info = new ActivityManager.RunningAppProcessInfo();
        // Fills info with this process's current importance, which the check below compares.
        ActivityManager.getMyMemoryState(info);
        // 100 is IMPORTANCE_FOREGROUND
        if (info.importance != 100) {
            if (!this.inForeground) {
                return;
            }
            this.inForeground = false;
            ForegroundListener listener = this.listener;
            listener.onBackground();
            return;
        }
        if (!this.inForeground) {
            this.inForeground = true;
            ForegroundListener listener = this.listener;
            listener.onForeground();
        }
    }

    public void onActivityResumed(Activity activity) {
        if (!this.inForeground) {
            this.inForeground = true;
            ForegroundListener listener = this.listener;
            listener.onForeground();
        }
    }

    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
    }

    public void onActivityStarted(Activity activity) {
        // The public context field must be assigned before any activity starts, as it is used here
        // directly.
        NotificationManager manager = (NotificationManager) this.context.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.cancelAll();
    }

    public void onActivityStopped(Activity activity) {

        ActivityManager.RunningAppProcessInfo info = new ActivityManager.RunningAppProcessInfo();
        ActivityManager.getMyMemoryState(info);
        // 100 is IMPORTANCE_FOREGROUND
        if (info.importance != 100) {
            if (!this.inForeground) {
                return;
            }
            this.inForeground = false;
            ForegroundListener listener = this.listener;
            listener.onBackground();
            return;
        }
        // Same check as in onActivityPaused, so a stop while still at foreground importance can
        // also switch the flag on.
        if (!this.inForeground) {
            this.inForeground = true;
            ForegroundListener listener = this.listener;
            listener.onForeground();
        }
    }

    public void onConfigurationChanged(Configuration config) {
    }

    public void onLowMemory() {
    }

    public void onTrimMemory(int level) {
        // 20 is TRIM_MEMORY_UI_HIDDEN
        if (level == 20 && this.inForeground) {
            this.inForeground = false;
            ForegroundListener listener = this.listener;
            listener.onBackground();
        }
    }

    public ActivityLifecycleTracker(ForegroundListener foregroundlistener) {
        this.inForeground = false;
        this.listener = foregroundlistener;
        this.activities = new ArrayList();
    }


    public interface ForegroundListener {
        public void onForeground();

        public void onBackground();
    }
}
