/*
 * Keeps one process-wide background flag, fed by two broadcast notifications and by direct calls,
 * and broadcasts a backgroundMode event whenever the flag changes. getInstance creates the manager
 * lazily on first use. The constructor registers both receivers with the application context, so
 * that context must exist by then.
 */
package app.lifecycle;

import android.content.Intent;

import com.brilanex.mobile.myport.Application;
import com.brilanex.mobile.myport.util.notification.AppNotificationsReceiver;

import app.analytics.AnalyticsTracker;
import app.analytics.Feature;
import app.notification.AppNotifications;

public class AppStateManager {
    public static AppStateManager instance;

    private boolean inBackground = true;

    private boolean forceBackground = false;

    private void onEnterBackground() {
        this.setInBackground(true);
    }

    private void onEnterForeground() {
        this.setInBackground(false);
    }

    public static AppStateManager getInstance() {
        if (instance == null) {
            instance = new AppStateManager();
        }
        return instance;
    }
    public AppStateManager() {
        // Overrides the field initializer, so a new manager starts in foreground.
        inBackground = false;
        AppStateManager appStateManager = this;
        // Each receiver forwards its notification to the matching handler, which ignores the name,
        // intent and data.
        Application.getAppContext().registerReceiver(new AppNotificationsReceiver((name, intent, data) -> appStateManager.onEnterBackgroundEvent(name, intent, data)), AppNotifications.createIntentFilter("applicationDidEnterBackground"));
        Application.getAppContext().registerReceiver(new AppNotificationsReceiver((name, intent, data) -> appStateManager.onEnterForegroundEvent(name, intent, data)), AppNotifications.createIntentFilter("applicationWillEnterForeground"));
    }

    private void onEnterBackgroundEvent(String name, Intent intent, Object data) {

        this.onEnterBackground();
    }

    private void onEnterForegroundEvent(String name, Intent intent, Object data) {

        this.onEnterForeground();
    }

    public boolean isInBackground() {
        return this.inBackground;
    }

    public boolean isInForeground() {
        // XOR with true negates the flag.
        return this.inBackground ^ true;
    }

    public void setForceBackground(boolean enabled) {
        forceBackground = enabled;
    }

    // An app that is not active counts as in background.
    public void setActive(boolean active) {
        setInBackground(!active);
    }

    // Back to the state a new manager starts in: foreground, nothing forced.
    public void reset() {
        forceBackground = false;
        setInBackground(false);
    }
    public void saveBackgroundMode() {
        // Sends the current flag even when it has not changed, unlike setInBackground.
        AppNotifications.sendJsonEventNoEntity("backgroundMode", AppStateManager.class.getSimpleName(), this.inBackground);
    }
    public void setInBackground(boolean enabled) {
        // Acts only on a real change, so repeated calls with the same value send nothing. Entering
        // background is also reported to analytics; returning to foreground is not.
        if (inBackground != enabled) {
            if (enabled) {
                AnalyticsTracker.trackFeature(Feature.NAVIGATION_PART_1, "Application entered Background mode");
            }
            inBackground = enabled;

            AppNotifications.sendJsonEventNoEntity("backgroundMode", AppStateManager.class.getSimpleName(), this.inBackground);
        }
    }
}
