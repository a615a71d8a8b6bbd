/*
 * Sends App Center analytics events keyed by a Feature label with exactly one property-value pair,
 * and starts App Center with Analytics and Crashes. trackFeature and trackFeatureProperty only
 * choose the property name and then pass through trackFeatureEvent, which drops the event while
 * analytics is disabled. initAnalytics registers the crash listener before starting, so crash
 * reports carry the text returned by UiUtils.getLogs() as logs.txt.
 */
package app.analytics;

import android.app.Application;

import com.microsoft.appcenter.crashes.ingestion.models.ErrorAttachmentLog;

import com.microsoft.appcenter.analytics.Analytics;
import com.microsoft.appcenter.crashes.Crashes;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import com.microsoft.appcenter.crashes.AbstractCrashesListener;

import com.microsoft.appcenter.AppCenter;

import com.microsoft.appcenter.crashes.model.ErrorReport;

import ui.UiUtils;

/**
 * The class contains helper methods for app center.
 */
public class AnalyticsTracker {

    /**
     * Builds one text attachment per crash report, reading the logs when getErrorAttachments is
     * called rather than when this listener is created.
     */
    private static final AbstractCrashesListener logAttachments = new AbstractCrashesListener() {
        @Override
        public Iterable<ErrorAttachmentLog> getErrorAttachments(ErrorReport report) {
            return Collections.singletonList(
                    ErrorAttachmentLog.attachmentWithText(
                            UiUtils.getLogs(),
                            "logs.txt"));
        }
    };

    public static void trackFeature(Feature feature, String value) {
        trackFeatureEvent(feature, feature.property.label, value);
    }

    public static void trackFeatureEvent(Feature feature, String propertyName, String value) {
        // isEnabled() returns a future, and get() waits for the enabled state; when analytics is
        // disabled nothing is tracked.
        if (!Analytics.isEnabled().get()) {
            return;
        }

        // For example, trackFeature(PROFILE, "Opened") sends the event "Profile" with {"Action":
        // "Opened"}.
        Map<String, String> params = new HashMap<>();
        params.put(propertyName, value);
        Analytics.trackEvent(feature.label, params);
    }

    public static void trackFeatureProperty(Feature feature, Feature.EventProperty eventProperty, String value) {
        trackFeatureEvent(feature, eventProperty.label, value);
    }

    public static void initAnalytics(Application application) {
        // The isConfigured guard makes a repeated call skip a second listener registration and a
        // second start.
        if (!AppCenter.isConfigured()) {
            Crashes.setListener(logAttachments);
            AppCenter.start(
                    application,
                    "YOUR_APP_CENTER_APP_SECRET",
                    Analytics.class, Crashes.class);
        }
    }
}
