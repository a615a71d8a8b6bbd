/*
 * Stand-in for android.support.wearable.watchface.CanvasWatchFaceService (with the parts of WatchFaceService it
 * inherits) of the Wear OS support library (com.google.android.support:wearable), which no registry used here
 * serves. A watch face is a wallpaper service; its Engine gets the watch's events as the library delivers them
 * (ambient mode from the wallpaper host, time ticks, taps, properties and complication data) and draws a frame
 * on the surface's canvas when invalidated.
 */
package android.support.wearable.watchface;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.service.wallpaper.WallpaperService;
import android.support.wearable.complications.ComplicationData;
import android.view.SurfaceHolder;
import android.view.WindowInsets;

public abstract class CanvasWatchFaceService extends WallpaperService {
    public static final int TAP_TYPE_TOUCH = 0;
    public static final int TAP_TYPE_TOUCH_CANCEL = 1;
    public static final int TAP_TYPE_TAP = 2;
    public static final String PROPERTY_LOW_BIT_AMBIENT = "low_bit_ambient";
    public static final String PROPERTY_BURN_IN_PROTECTION = "burn_in_protection";
    public static final int INTERRUPTION_FILTER_ALL = 1;

    @Override
    public abstract Engine onCreateEngine();

    public class Engine extends WallpaperService.Engine {
        private final Handler handler = new Handler(Looper.getMainLooper());
        private SurfaceHolder holder;
        private WatchFaceStyle style;
        private boolean ambient;
        private int[] activeComplications = new int[0];
        private boolean drawPending;

        @Override
        public void onCreate(SurfaceHolder surfaceHolder) {
            super.onCreate(surfaceHolder);
            holder = surfaceHolder;
        }

        public void setWatchFaceStyle(WatchFaceStyle watchFaceStyle) {
            style = watchFaceStyle;
        }

        public WatchFaceStyle getWatchFaceStyle() {
            return style;
        }

        public void setActiveComplications(int... ids) {
            activeComplications = ids.clone();
        }

        public int[] getActiveComplications() {
            return activeComplications.clone();
        }

        public boolean isInAmbientMode() {
            return ambient;
        }

        /** The wallpaper host's ambient signal, turned into the watch face's callback. */
        @Override
        public void onAmbientModeChanged(boolean inAmbientMode, long animationDuration) {
            if (ambient != inAmbientMode) {
                ambient = inAmbientMode;
                onAmbientModeChanged(inAmbientMode);
            }
        }

        public void onAmbientModeChanged(boolean inAmbientMode) {
        }

        public void onTimeTick() {
        }

        public void onPropertiesChanged(Bundle properties) {
        }

        public void onInterruptionFilterChanged(int interruptionFilter) {
        }

        public void onComplicationDataUpdate(int watchFaceComplicationId, ComplicationData data) {
        }

        public void onTapCommand(int tapType, int x, int y, long eventTime) {
        }

        public void onApplyWindowInsets(WindowInsets insets) {
        }

        public void onDraw(Canvas canvas, Rect bounds) {
        }

        /** Draws a frame soon, on the main thread: the surface's canvas is handed to onDraw. */
        public void invalidate() {
            if (!drawPending) {
                drawPending = true;
                handler.post(this::draw);
            }
        }

        private void draw() {
            drawPending = false;
            if (holder == null) {
                return;
            }
            Canvas canvas = holder.lockCanvas();
            if (canvas != null) {
                try {
                    onDraw(canvas, holder.getSurfaceFrame());
                } finally {
                    holder.unlockCanvasAndPost(canvas);
                }
            }
        }
    }
}
