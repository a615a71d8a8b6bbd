/*
 * Stand-in for android.support.wearable.watchface.WatchFaceStyle of the Wear OS support library
 * (com.google.android.support:wearable), which no registry used here serves: the style a watch face asks the
 * system for, with the Builder members the watch faces call.
 */
package android.support.wearable.watchface;

import android.app.Service;
import android.content.ComponentName;

/**
 * Holds only the component and three flags, whereas the library's style is Parcelable and carries
 * more settings for the system to read.
 */
public class WatchFaceStyle {
    private final ComponentName component;
    private final boolean acceptsTapEvents;
    private final boolean showSystemUiTime;
    private final boolean showUnreadCountIndicator;

    private WatchFaceStyle(Builder b) {
        component = b.component;
        acceptsTapEvents = b.acceptsTapEvents;
        showSystemUiTime = b.showSystemUiTime;
        showUnreadCountIndicator = b.showUnreadCountIndicator;
    }

    public ComponentName getComponent() {
        return component;
    }

    public boolean getAcceptsTapEvents() {
        return acceptsTapEvents;
    }

    public boolean getShowSystemUiTime() {
        return showSystemUiTime;
    }

    public boolean getShowUnreadCountIndicator() {
        return showUnreadCountIndicator;
    }

    public static class Builder {
        private final ComponentName component;
        private boolean acceptsTapEvents;
        private boolean showSystemUiTime;
        private boolean showUnreadCountIndicator;

        public Builder(Service service) {
            component = new ComponentName(service, service.getClass());
        }

        public Builder setAcceptsTapEvents(boolean accepts) {
            acceptsTapEvents = accepts;
            return this;
        }

        public Builder setShowSystemUiTime(boolean show) {
            showSystemUiTime = show;
            return this;
        }

        public Builder setShowUnreadCountIndicator(boolean show) {
            showUnreadCountIndicator = show;
            return this;
        }

        public WatchFaceStyle build() {
            return new WatchFaceStyle(this);
        }
    }
}
