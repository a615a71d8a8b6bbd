/*
 * Holds the state that the engines of its subclasses share: the ambient, low-bit and burn-in
 * flags, the complication data and bounds keyed by ids 0 to 2, and the last BLE scan status.
 * Engines feed it through protected hooks (complication updates, properties, ambient and
 * visibility changes, taps) and call the draw methods from their own drawing. Each state change
 * ends in invalidateView, which calls refreshEngine, empty here, so a subclass can redraw. A
 * main-thread timer repaints every getUpdateIntervalMillis only while the face is visible and not
 * ambient. A receiver, registered while the face is visible, follows time zone changes and the
 * scan status that ScanBLEService broadcasts.
 */
package com.brilanex.mobile.myport.watch.face;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.Icon;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.wearable.complications.ComplicationData;
import android.support.wearable.complications.ComplicationText;
import android.support.wearable.complications.rendering.utils.LayoutHelper;
import android.support.wearable.watchface.CanvasWatchFaceService;
import android.util.SparseArray;

import com.brilanex.mobile.myport.watch.ble.ScanBLEService;

import app.channels.LongTextLayoutHelper;
import app.channels.RangedValueLayoutHelper;
import app.channels.ShortTextLayoutHelper;
import data.SiteManager;
import util.Preferences;

/**
 * Base of the myPORT watch faces: the complications (their data, bounds and drawing, laid out by the support
 * library's layouts: short text ShortTextLayoutHelper, long text LongTextLayoutHelper,
 * ranged value RangedValueLayoutHelper), ambient and low-bit state, the frame timer,
 * time zone changes, and the BLE unlock: in a BLE navigation mode the scan runs while the face is active, or, with
 * the battery saver on, from a tap on the face. The face's own state also shows the scan (a dot at 12 o'clock) and
 * the geofence (a ring).
 */
public abstract class BaseWatchFaceService extends CanvasWatchFaceService {

    /**
     * The ordinal indexes COMPLICATION_IDS, so the order LEFT, RIGHT, BOTTOM maps to ids 0, 1, 2.
     */
    public enum ComplicationSlot { LEFT, RIGHT, BOTTOM }

    /**
     * Passed to setActiveComplications; its length has to match the enum so that every slot has an
     * id.
     */
    private static final int[] COMPLICATION_IDS = {0, 1, 2};

    /**
     * The latest data per complication id; an id with no entry is skipped when drawing.
     */
    private final SparseArray<ComplicationData> complicationData = new SparseArray<>();
    /**
     * Filled by setComplicationBounds; drawComplications draws only the ids present here.
     */
    private final SparseArray<Rect> complicationBounds = new SparseArray<>();
    private final Handler timer = new Handler(Looper.getMainLooper());
    /**
     * Shared by all complication drawing; drawComplication switches it to stroke for the arc and
     * back to fill, so the text drawn afterwards is filled.
     */
    private final Paint complicationPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Drawable complicationBackground;
    private boolean ambient;
    private boolean lowBitAmbient;
    private boolean burnInProtection;
    private boolean visible;
    private boolean receiversRegistered;
    /**
     * The last status from ScanBLEService's broadcast; drawTopLayer shows its dot only for 1.
     */
    private int scanStatus;

    /**
     * Repaints and then reschedules itself; the chain stops at the first run after the face is
     * hidden or goes ambient.
     */
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            invalidateView();
            if (visible && !ambient) {
                timer.postDelayed(this, getUpdateIntervalMillis());
            }
        }
    };

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The one receiver handles both registered actions and tells them apart by action.
            if (Intent.ACTION_TIMEZONE_CHANGED.equals(intent.getAction())) {
                updateTimeZone();
            } else if (ScanBLEService.ACTION_KEY.equals(intent.getAction())) {
                // Falls back to the old status when the broadcast carries no status extra.
                scanStatus = intent.getIntExtra(ScanBLEService.STATUS_KEY, scanStatus);
            }
            // Every received broadcast triggers a repaint, whatever its action.
            invalidateView();
        }
    };

    protected abstract void updateTimeZone();

    protected abstract long getUpdateIntervalMillis();

    protected abstract boolean isEngineVisible();

    protected boolean isInAmbientMode() {
        return ambient;
    }

    protected boolean isAmbient() {
        // The aliases here and below only forward, so either name gives the same value.
        return isInAmbientMode();
    }

    /**
     * Every state change in this class ends here; subclasses override refreshEngine to redraw.
     */
    protected void invalidateView() {
        refreshEngine();
    }

    protected void refreshEngine() {
    }

    protected boolean isLowBitAmbientSupported() {
        return lowBitAmbient;
    }

    protected boolean isLowBitAmbient() {
        return isLowBitAmbientSupported();
    }

    protected boolean isBurnInProtectionSupported() {
        return burnInProtection;
    }

    public static int getComplicationId(ComplicationSlot slot) {
        // Example: RIGHT has ordinal 1, so its id is COMPLICATION_IDS[1], which is 1.
        return COMPLICATION_IDS[slot.ordinal()];
    }

    public static int[] getAllComplicationIds() {
        // Returns a copy, so callers cannot change the ids the service uses.
        return COMPLICATION_IDS.clone();
    }

    public static int[] getSupportedTypes(ComplicationSlot slot) {
        // The wide bottom slot prefers long text and takes no ranged value.
        if (slot == ComplicationSlot.BOTTOM) {
            return new int[]{ComplicationData.TYPE_LONG_TEXT, ComplicationData.TYPE_SHORT_TEXT, ComplicationData.TYPE_ICON};
        }
        // The side slots take short text, ranged values, icons and small images, in that order of
        // preference.
        return new int[]{ComplicationData.TYPE_SHORT_TEXT, ComplicationData.TYPE_RANGED_VALUE,
                ComplicationData.TYPE_ICON, ComplicationData.TYPE_SMALL_IMAGE};
    }

    /** Asks the system for the complications' data; each is drawn on the given background. */
    protected void initComplications(Engine engine, int backgroundResId) {
        // The background is drawn behind each complication that has data, sized to its bounds.
        complicationBackground = getDrawable(backgroundResId);
        complicationPaint.setColor(Color.WHITE);
        // Asks the system for data on ids 0, 1 and 2; the data then arrives through
        // updateComplication.
        engine.setActiveComplications(COMPLICATION_IDS);
    }

    protected void initComplicationStyles(Engine engine, int backgroundResId) {
        initComplications(engine, backgroundResId);
    }

    /** The face starts interactive, with no scan running. */
    protected void initWatchFace() {
        ambient = false;
        scanStatus = 0;
    }

    protected void initStyle() {
        initWatchFace();
    }

    protected void handleComplicationUpdate(Engine engine, int id, ComplicationData data) {
        // Replaces any earlier data for the id, so only the latest update is drawn.
        complicationData.put(id, data);
        invalidateView();
    }

    protected void updateComplication(Engine engine, int id, ComplicationData data) {
        handleComplicationUpdate(engine, id, data);
    }

    protected void setComplicationBounds(int id, Rect bounds) {
        complicationBounds.put(id, bounds);
    }

    protected void applyProperties(Bundle properties) {
        // Keys the bundle lacks read as false.
        lowBitAmbient = properties.getBoolean(PROPERTY_LOW_BIT_AMBIENT, false);
        burnInProtection = properties.getBoolean(PROPERTY_BURN_IN_PROTECTION, false);
    }

    /** Entering ambient mode stops the BLE scan; leaving it starts it again (unless the battery saver is on). */
    protected void updateAmbientState(boolean inAmbientMode) {
        ambient = inAmbientMode;
        // setPackage limits the broadcast to receivers in this app; the extra carries the new
        // ambient state.
        sendBroadcast(new Intent("ambient-mode-action").setPackage(getPackageName())
                .putExtra("ambient-mode-status", inAmbientMode));
        // Entering ambient starts nothing here; leaving it starts the scan only with the battery
        // saver off.
        if (!inAmbientMode && !Preferences.getInstance(this).getBoolean("settings_battery_saver_switch", false)) {
            startBleScan();
        }
        // Runs after ambient is updated, so the timer stops on entering ambient and resumes on
        // leaving it.
        restartTimer();
        invalidateView();
    }

    protected void setAmbientState(boolean inAmbientMode) {
        updateAmbientState(inAmbientMode);
    }

    protected boolean shouldRegenerateGray() {
        // True only in ambient mode on a screen without low-bit ambient.
        return isAmbient() && !isLowBitAmbient();
    }

    protected void regenerateGrayBitmap() {
        invalidateView();
    }

    /** A tap on the face starts the BLE unlock scan. */
    protected void handleTap(int tapType, int x, int y, long eventTime) {
        // Only a completed tap starts the scan; touch-down and cancelled touches are ignored.
        if (tapType == TAP_TYPE_TAP) {
            startBleScan();
        }
    }

    protected void handleTimeTick() {
        invalidateView();
    }

    protected void onEngineVisibilityChanged(boolean isVisible) {
        visible = isVisible;
        // receiversRegistered prevents a second registration and an unregister of a receiver that
        // was not registered, which would throw IllegalArgumentException.
        if (isVisible && !receiversRegistered) {
            IntentFilter filter = new IntentFilter(Intent.ACTION_TIMEZONE_CHANGED);
            filter.addAction(ScanBLEService.ACTION_KEY);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                // Exported so that the system's time zone broadcast can reach the receiver.
                registerReceiver(receiver, filter, Context.RECEIVER_EXPORTED);
            } else {
                registerReceiver(receiver, filter);
            }
            receiversRegistered = true;
            // The time zone may have changed while the face was hidden, so it is read once more on
            // becoming visible.
            updateTimeZone();
        } else if (!isVisible && receiversRegistered) {
            unregisterReceiver(receiver);
            receiversRegistered = false;
        }
        // Every time the face becomes visible while interactive, a scan is requested unless the
        // battery saver is on; startBleScan itself skips a scan that is already running.
        if (isVisible && !ambient && !Preferences.getInstance(this).getBoolean("settings_battery_saver_switch", false)) {
            startBleScan();
        }
        restartTimer();
    }

    protected void handleVisibility(boolean isVisible) {
        onEngineVisibilityChanged(isVisible);
    }

    private void restartTimer() {
        // Removing first keeps at most one tick queued, however often this is called.
        timer.removeCallbacks(tick);
        if (visible && !ambient) {
            // post runs tick at once, which repaints and then re-posts itself.
            timer.post(tick);
        }
    }

    /** Starts the BLE unlock scan when the navigation mode includes BLE (2 BLE, 3 NFC and BLE). */
    private void startBleScan() {
        // The default 0 means that with no stored mode no scan starts.
        int mode = Preferences.getInstance(this).getInt("settings_navigation_mode", 0);
        if ((mode == 2 || mode == 3) && !ScanBLEService.isRunning()) {
            startService(new Intent(this, ScanBLEService.class));
        }
    }

    protected void drawComplications(Canvas canvas, long now) {
        // keyAt and valueAt walk the bounds in ascending id order, so the left complication is
        // drawn first.
        for (int i = 0; i < complicationBounds.size(); i++) {
            drawComplication(canvas, complicationBounds.keyAt(i), complicationBounds.valueAt(i), now);
        }
    }

    protected void drawLeftComplication(Canvas canvas, float cx, float cy, Paint paint, boolean ambientMode) {
        drawSlot(canvas, ComplicationSlot.LEFT, ambientMode);
    }

    protected void drawRightComplication(Canvas canvas, float cx, float cy, Paint paint, boolean ambientMode) {
        drawSlot(canvas, ComplicationSlot.RIGHT, ambientMode);
    }

    /** The bottom complication is a wide one, centred on (cx, cy). */
    protected void drawBottomComplication(Canvas canvas, float cx, float cy, Paint paint, boolean ambientMode) {
        // Example: on a 400 px wide canvas the box is 200 by 50, spanning cx - 100 to cx + 100 and
        // cy - 25 to cy + 25.
        int height = canvas.getWidth() / 8;
        int width = canvas.getWidth() / 2;
        Rect bounds = new Rect((int) cx - width / 2, (int) cy - height / 2, (int) cx + width / 2, (int) cy + height / 2);
        if (!ambientMode) {
            // Uses these computed bounds rather than complicationBounds, so the bottom slot is
            // drawn even when no bounds were set for it.
            drawComplication(canvas, getComplicationId(ComplicationSlot.BOTTOM), bounds, System.currentTimeMillis());
        }
    }

    private void drawSlot(Canvas canvas, ComplicationSlot slot, boolean ambientMode) {
        // A slot whose bounds were never set draws nothing.
        Rect bounds = complicationBounds.get(getComplicationId(slot));
        if (bounds != null && !ambientMode) {
            drawComplication(canvas, getComplicationId(slot), bounds, System.currentTimeMillis());
        }
    }

    private void drawComplication(Canvas canvas, int id, Rect bounds, long now) {
        ComplicationData data = complicationData.get(id);
        // A complication without data, or marked as no data or empty, draws neither its background
        // nor its content.
        if (data == null || data.getType() == ComplicationData.TYPE_NO_DATA || data.getType() == ComplicationData.TYPE_EMPTY) {
            return;
        }
        if (complicationBackground != null) {
            complicationBackground.setBounds(bounds);
            complicationBackground.draw(canvas);
        }
        // Long text and ranged value get their own layouts; every other type, icons and small
        // images included, uses the short text layout.
        LayoutHelper layout = data.getType() == ComplicationData.TYPE_LONG_TEXT ? new LongTextLayoutHelper()
                : data.getType() == ComplicationData.TYPE_RANGED_VALUE ? new RangedValueLayoutHelper()
                : new ShortTextLayoutHelper();
        // The layout gives sub-areas relative to the complication's own origin, so each area is
        // moved by bounds.left and bounds.top before drawing.
        layout.update(bounds.width(), bounds.height(), data);
        // One Rect is reused: each get...Bounds call overwrites it, so the offsets applied below
        // do not carry over to the next area.
        Rect area = new Rect();

        layout.getIconBounds(area);
        drawIcon(canvas, data.getIcon(), area, bounds);
        layout.getSmallImageBounds(area);
        drawIcon(canvas, data.getSmallImage(), area, bounds);
        layout.getRangedValueBounds(area);
        // The check that max exceeds min also keeps the division below from dividing by zero.
        if (!area.isEmpty() && data.getMaxValue() > data.getMinValue()) {
            complicationPaint.setStyle(Paint.Style.STROKE);
            complicationPaint.setStrokeWidth(4);
            // Example: value 25 in the range 0 to 100 gives 360 * 25 / 100 = 90 degrees, a quarter
            // arc clockwise from 12 o'clock, since the start angle is -90.
            float sweep = 360f * (data.getValue() - data.getMinValue()) / (data.getMaxValue() - data.getMinValue());
            area.offset(bounds.left, bounds.top);
            canvas.drawArc(area.left, area.top, area.right, area.bottom, -90, sweep, false, complicationPaint);
            complicationPaint.setStyle(Paint.Style.FILL);
        }
        layout.getShortTextBounds(area);
        drawText(canvas, data.getShortText(), area, bounds, now);
        layout.getShortTitleBounds(area);
        drawText(canvas, data.getShortTitle(), area, bounds, now);
        layout.getLongTextBounds(area);
        drawText(canvas, data.getLongText(), area, bounds, now);
        layout.getLongTitleBounds(area);
        drawText(canvas, data.getLongTitle(), area, bounds, now);
    }

    private void drawIcon(Canvas canvas, Icon icon, Rect area, Rect bounds) {
        if (icon == null || area.isEmpty()) {
            return;
        }
        // loadDrawable is called on every draw, with this service as the context.
        Drawable drawable = icon.loadDrawable(this);
        if (drawable != null) {
            area.offset(bounds.left, bounds.top);
            drawable.setBounds(area);
            drawable.draw(canvas);
        }
    }

    private void drawText(Canvas canvas, ComplicationText text, Rect area, Rect bounds, long now) {
        if (text == null || area.isEmpty()) {
            return;
        }
        // Passing the frame time lets time-dependent texts show the value for that moment.
        CharSequence value = text.getText(this, now);
        // Text size is 60% of the area height, and the baseline is moved down a third of that size
        // to centre the text roughly; a 30 px area gives size 18 and a baseline 6 px below the
        // centre.
        complicationPaint.setTextSize(area.height() * 0.6f);
        complicationPaint.setTextAlign(Paint.Align.CENTER);
        canvas.drawText(value, 0, value.length(), bounds.left + area.exactCenterX(),
                bounds.top + area.exactCenterY() + complicationPaint.getTextSize() / 3, complicationPaint);
    }

    /** The cap over the hands' centre. */
    protected void drawCenterLayer(Canvas canvas, float cx, float cy, Paint paint, boolean ambientMode) {
        canvas.drawCircle(cx, cy, 2, paint);
    }

    /** A ring round the face while a reader's beacon is inside the site's geofence. */
    protected void drawMiddleLayer(Canvas canvas, float cx, float cy, Paint paint, boolean ambientMode) {
        if (!ambientMode && SiteManager.isInGeofence(this)) {
            Paint ring = new Paint(Paint.ANTI_ALIAS_FLAG);
            ring.setStyle(Paint.Style.STROKE);
            ring.setStrokeWidth(3);
            ring.setColor(Color.CYAN);
            // A radius of cx - 2 puts the ring just inside the left and right edges of the canvas.
            canvas.drawCircle(cx, cy, cx - 2, ring);
        }
    }

    /** A dot at 12 o'clock while the BLE unlock scan runs. */
    protected void drawTopLayer(Canvas canvas, float cx, float cy, Paint paint, boolean ambientMode) {
        if (!ambientMode && scanStatus == 1) {
            Paint dot = new Paint(Paint.ANTI_ALIAS_FLAG);
            dot.setColor(Color.BLUE);
            // Example: on a 400 by 400 canvas the dot sits at (200, 50), a quarter of the way
            // down.
            canvas.drawCircle(cx, cy / 4, 6, dot);
        }
    }

    /** The minute marks round the dial, the current second's mark filled. */
    protected void drawTicks(Canvas canvas, long now) {
        float cx = canvas.getWidth() / 2f;
        float cy = canvas.getHeight() / 2f;
        // The marks sit 12 px inside the horizontal edge.
        float radius = cx - 12;
        // Example: now = 125000 ms gives second 125 % 60 = 5.
        int second = (int) ((now / 1000) % 60);
        Paint tickPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        tickPaint.setColor(Color.GRAY);
        for (int i = 0; i < 60; i++) {
            // The angle runs clockwise from 12 o'clock; x uses sine and y subtracts cosine because
            // canvas y grows downwards.
            double angle = i * Math.PI * 2 / 60;
            float x = cx + (float) Math.sin(angle) * radius;
            float y = cy - (float) Math.cos(angle) * radius;
            tickPaint.setColor(i == second ? Color.WHITE : Color.GRAY);
            // Every fifth mark and the current second's mark have a 3 px radius, the rest 1 px; at
            // second 5 that mark is already large and only turns white.
            canvas.drawCircle(x, y, i % 5 == 0 || i == second ? 3 : 1, tickPaint);
        }
    }
}
