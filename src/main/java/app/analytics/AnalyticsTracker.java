package app.analytics;

import android.app.Application;

import attachments.AttachmentLog;

import com.microsoft.appcenter.analytics.Analytics;
import com.microsoft.appcenter.crashes.Crashes;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import listeners.CrashListener;

import monitoring.MonitoringSdk;

import reports.CrashReport;

import utils.UiUtils;

/**
 * The class contains helper methods for app center.
 */
public class AnalyticsTracker {

    /**
     * Every crash report gets one attachment: logs.txt in the log directory.
     */
    private static final CrashListener logAttachments = new CrashListener() {
        @Override
        public Iterable<AttachmentLog> getAttachments(CrashReport report) {
            return Collections.singletonList(
                    AttachmentLog.create(
                            UiUtils.getLogDirectory(),
                            "logs.txt"));
        }
    };

    /**
     * Uses the feature's default property label as the key, ACTION unless the feature sets
     * another.
     */
    public static void trackFeature(Feature feature, String value) {
        trackFeatureEvent(feature, feature.property.label, value);
    }

    public static void trackFeatureEvent(Feature feature, String propertyName, String value) {
        // When this check is false, the method returns before any map is built.
        if (!Analytics.I().get()) {
            return;
        }

        // One-entry map; HashMap keeps a null value as given.
        Map<String, String> params = new HashMap<>();
        params.put(propertyName, value);
        Analytics.O(feature.label, params);
    }

    public static void trackFeatureProperty(Feature feature, Feature.EventProperty eventProperty, String value) {
        trackFeatureEvent(feature, eventProperty.label, value);
    }

    public static void initAnalytics(Application application) {
        // Registration and start happen only while unconfigured, so repeat calls are no-ops.
        if (!MonitoringSdk.isConfigured()) {
            Crashes.Y(logAttachments);
            MonitoringSdk.start(
                    application,
                    "YOUR_APP_CENTER_APP_SECRET",
                    Analytics.class, Crashes.class);
        }
    }
}
