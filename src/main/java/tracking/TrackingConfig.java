/*
 * Holds shared tracking settings in seconds and counts, plus the listener interfaces. Timeouts are
 * read when each timer is built, so a change reaches only timers created afterwards. bufferSize
 * and smoothingRatio are also read on each use.
 */
package tracking;

import expression.Value;

public class TrackingConfig {
    public interface LevelListener {
         void onLevelChanged(int siteId, Value level);
    }
    public static int bufferSize;
    public static double holdSeconds;
    public static double idleSeconds;
    public static double levelTimeoutSeconds;
    public static double siteTimeoutSeconds;
    public static double sessionTimeoutSeconds;
    public static double smoothingRatio;

    public interface SiteListener
    {
        public void onSiteChanged(int siteId);
    }

    static {
        TrackingConfig.bufferSize = 4096;
        TrackingConfig.idleSeconds = 61.0;
        TrackingConfig.holdSeconds = 120.0;
        TrackingConfig.smoothingRatio = 0.99;
        TrackingConfig.levelTimeoutSeconds = 420.0;
        TrackingConfig.siteTimeoutSeconds = 780.0;
        TrackingConfig.sessionTimeoutSeconds = 1860.0;
    }
}
