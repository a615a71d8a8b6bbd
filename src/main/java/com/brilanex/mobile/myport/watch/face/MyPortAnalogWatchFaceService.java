/*
 * Draws an analog watch face on a canvas: a scaled background image, complications, twelve hour
 * ticks, hour, minute and second hands, then three layers from BaseWatchFaceService. The service
 * creates a WatchFaceEngine and keeps it, and the overrides that report visibility and ambient
 * state or request a redraw go through it, returning false or doing nothing while no engine
 * exists. The engine forwards ambient changes, taps, time ticks, properties and complication
 * updates to the base class. The calendar is shared: the engine creates it in onCreate, sets it to
 * the current time on every draw, and updateTimeZone resets its zone. Center, hand lengths and
 * complication bounds are derived from the surface size in onSurfaceChanged.
 */
package com.brilanex.mobile.myport.watch.face;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.wearable.complications.ComplicationData;
import android.support.wearable.watchface.CanvasWatchFaceService;
import android.support.wearable.watchface.WatchFaceStyle;
import android.view.SurfaceHolder;

import com.brilanex.mobile.myport.R;

import java.util.Calendar;
import java.util.TimeZone;

public class MyPortAnalogWatchFaceService extends BaseWatchFaceService {

    /**
     * Created in the engine's onCreate; updateTimeZone and onDraw both use it, so it must exist
     * before either runs.
     */
    private Calendar calendar;
    /**
     * Last engine returned by onCreateEngine; the overrides below treat null as not visible and
     * not ambient.
     */
    private WatchFaceEngine engine;

    /*
     * Handles time zone changes.
     */
    @Override
    protected void updateTimeZone() {
        calendar.setTimeZone(TimeZone.getDefault());
    }

    @Override
    protected long getUpdateIntervalMillis() {
        return 1000L;
    }

    @Override
    protected boolean isEngineVisible() {
        return engine != null && engine.isVisible();
    }

    @Override
    protected boolean isInAmbientMode() {
        return engine != null && engine.isInAmbientMode();
    }

    @Override
    protected void invalidateView() {
        if (engine != null) {
            engine.invalidate();
        }
    }

    @Override
    protected boolean isLowBitAmbientSupported() {
        // Always false, so the grayscale background is built whenever burn-in protection is
        // absent, and drawBackground's black fill happens only with burn-in protection.
        return false;
    }

    @Override
    public MyPortAnalogWatchFaceService.WatchFaceEngine onCreateEngine() {
        engine = new MyPortAnalogWatchFaceService.WatchFaceEngine();
        return engine;
    }

    private class WatchFaceEngine extends CanvasWatchFaceService.Engine {
        /**
         * Surface center in pixels, set in onSurfaceChanged; centerX also sets the tick radius and
         * hand lengths.
         */
        private float centerX;
        private float centerY;

        private float secondHandLength;
        private float minuteHandLength;
        private float hourHandLength;

        private Paint handPaint;

        private Paint secondHandPaint;
        private Paint ambientPaint;
        private Paint backgroundPaint;

        /**
         * Decoded in initBackground, then replaced by a copy scaled to the surface width in
         * onSurfaceChanged.
         */
        private Bitmap backgroundBitmap;
        /**
         * Desaturated copy of the scaled background; stays null when createGrayscaleBitmap is
         * skipped.
         */
        private Bitmap grayscaleBitmap;

        @Override
        public void onCreate(SurfaceHolder holder) {
            super.onCreate(holder);

            initWatchFace();
            setWatchFaceStyle(new WatchFaceStyle.Builder(MyPortAnalogWatchFaceService.this)
                    .setAcceptsTapEvents(true)
                    .build());

            calendar = Calendar.getInstance();

            ambientPaint = new Paint();
            ambientPaint.setColor(Color.BLACK);

            // Must come before onSurfaceChanged, which reads backgroundBitmap's width to scale it.
            initBackground();

            initComplications(this, R.drawable.analog_custom_complication_styles);

            initHandPaints();
        }

        /**
         * The grayscale copy is built only when neither burn-in protection nor low-bit ambient is
         * supported (see onSurfaceChanged). That is the only case where this method picks it under
         * isInAmbientMode().
         */
        private void drawBackground(Canvas canvas) {
            if (isInAmbientMode() && (isBurnInProtectionSupported() || isLowBitAmbientSupported())) {
                canvas.drawColor(Color.BLACK);
            } else {
                Bitmap aBitmap = isInAmbientMode() ? grayscaleBitmap : backgroundBitmap;
                canvas.drawBitmap(aBitmap, 0, 0, backgroundPaint);
            }
        }

        /**
         * Draws the hour ticks and the hands.
         */
        private void drawTicksAndHands(Canvas canvas) {

            float lengthOfMinuteTicks = 10f;
            float innerTickRadius = centerX - lengthOfMinuteTicks;
            float outerTickRadius = centerX;
            // Ticks run from 10 px inside the radius out to centerX, one every 30 degrees; sin for
            // x and -cos for y put index 0 at 12 o'clock and turn clockwise, so index 3 lands at
            // (+r, 0), the 3 o'clock mark.
            for (int tickIndex = 0; tickIndex < 12; tickIndex++) {
                double tickRot = (float) (tickIndex * Math.PI * 2 / 12);
                float innerX = (float) Math.sin(tickRot) * innerTickRadius;
                float innerY = (float) -Math.cos(tickRot) * innerTickRadius;
                float outerX = (float) Math.sin(tickRot) * outerTickRadius;
                float outerY = (float) -Math.cos(tickRot) * outerTickRadius;
                canvas.drawLine(centerX + innerX,
                        centerY + innerY,
                        centerX + outerX,
                        centerY + outerY,
                        handPaint);
            }

            // Milliseconds let the second hand sweep: 15.5 s gives 93 degrees at 6 degrees per
            // second.
            final float seconds =
                    (calendar.get(Calendar.SECOND) + calendar.get(Calendar.MILLISECOND) / 1000f);
            final float secondsRotation = seconds * 6f;

            final float minutesRotation = calendar.get(Calendar.MINUTE) * 6f;

            // The hour hand moves half a degree per minute: at 3:30, HOUR 3 gives 90 plus 15, so
            // 105 degrees. Calendar.HOUR runs 0 to 11, so noon and midnight both give 0.
            final float hourHandOffset = calendar.get(Calendar.MINUTE) / 2f;
            final float hoursRotation = (calendar.get(Calendar.HOUR) * 30) + hourHandOffset;

            canvas.save();

            canvas.rotate(hoursRotation, centerX, centerY);
            canvas.drawLine(
                    centerX,
                    centerY - 4,
                    centerX,
                    centerY - hourHandLength,
                    handPaint);

            // Rotations stack on the canvas, so each hand turns by the difference from the
            // previous angle; the net angle here is minutesRotation, and the second hand's works
            // the same way.
            canvas.rotate(minutesRotation - hoursRotation, centerX, centerY);
            canvas.drawLine(
                    centerX,
                    centerY - 4,
                    centerX,
                    centerY - minuteHandLength,
                    handPaint);

            // The second hand is only drawn outside ambient mode.
            if (!isInAmbientMode()) {
                canvas.rotate(secondsRotation - minutesRotation, centerX, centerY);
                canvas.drawLine(
                        centerX,
                        centerY - 4,
                        centerX,
                        centerY - secondHandLength,
                        secondHandPaint);
            }

            // A circle centered on the pivot looks the same under any rotation, so it can be drawn
            // after them.
            canvas.drawCircle(centerX, centerY, 4, handPaint);

            // Restores the unrotated canvas for the layers drawn after this in onDraw.
            canvas.restore();
        }

        /*
         * Called when there is an update to the ambient mode state of the watch face.
         */
        @Override
        public void onAmbientModeChanged(boolean inAmbientMode) {
            MyPortAnalogWatchFaceService.this.updateAmbientState(inAmbientMode);

            // Brings both hand paints in line with the new mode before the next draw.
            updateShadows();

            if (isBurnInProtectionSupported()) {
                setAmbientAntiAlias(!isInAmbientMode());
            }
        }

        @Override
        public void onComplicationDataUpdate(int watchFaceComplicationId, ComplicationData data) {
            MyPortAnalogWatchFaceService.this.handleComplicationUpdate(this, watchFaceComplicationId, data);
        }

        @Override
        public void onDraw(Canvas canvas, Rect bounds) {

            // One timestamp feeds both the calendar and the complications, so they agree within a
            // frame.
            long now = System.currentTimeMillis();
            calendar.setTimeInMillis(now);

            // Draw order sets the stacking: background, complications, ticks and hands, then the
            // three base-class layers on top.
            drawBackground(canvas);

            // Do not draw complications in ambient mode.
            if (!isInAmbientMode()) {
                drawComplications(canvas, now);
            }

            drawTicksAndHands(canvas);

            drawCenterLayer(canvas, centerX, centerY, backgroundPaint, isInAmbientMode());
            drawMiddleLayer(canvas, centerX, centerY, backgroundPaint, isInAmbientMode());
            drawTopLayer(canvas, centerX, centerY, backgroundPaint, isInAmbientMode());
        }

        @Override
        public void onPropertiesChanged(Bundle properties) {
            applyProperties(properties);
        }

        @Override
        public void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            super.onSurfaceChanged(holder, format, width, height);

            centerX = width / 2f;
            centerY = height / 2f;

            // Hand lengths are fractions of half the width; on a 400 px surface they are 175, 150
            // and 100 px.
            secondHandLength = (float) (centerX * 0.875);
            minuteHandLength = (float) (centerX * 0.75);
            hourHandLength = (float) (centerX * 0.5);

            // Scales by width and keeps the aspect ratio, e.g. a 320 px image on a 400 px surface
            // is scaled by 1.25. Because backgroundBitmap is replaced, a later call scales the
            // already scaled copy from its new width.
            float scale = ((float) width) / (float) backgroundBitmap.getWidth();

            backgroundBitmap = Bitmap.createScaledBitmap(backgroundBitmap,
                    (int) (backgroundBitmap.getWidth() * scale),
                    (int) (backgroundBitmap.getHeight() * scale), true);

            // Runs after scaling so the gray copy matches the drawn size.
            if (!isLowBitAmbientSupported() && !isBurnInProtectionSupported()) {
                createGrayscaleBitmap();
            }

            // Each complication is a square a quarter of the width, centered in its half and
            // vertically at width / 2; on a 400 px surface, the left one is (50, 150, 150, 250)
            // and the right one is (250, 150, 350, 250).
            int sizeOfComplication = width / 4;
            int midpointOfScreen = width / 2;

            int horizontalOffset = (midpointOfScreen - sizeOfComplication) / 2;
            int verticalOffset = midpointOfScreen - sizeOfComplication / 2;

            Rect leftBounds =
                    new Rect(
                            horizontalOffset,
                            verticalOffset,
                            horizontalOffset + sizeOfComplication,
                            verticalOffset + sizeOfComplication);
            setComplicationBounds(0, leftBounds);

            Rect rightBounds =
                    new Rect(
                            horizontalOffset + midpointOfScreen,
                            verticalOffset,
                            horizontalOffset + midpointOfScreen + sizeOfComplication,
                            verticalOffset + sizeOfComplication);
            setComplicationBounds(1, rightBounds);
        }

        @Override
        public void onTapCommand(int tapType, int x, int y, long eventTime) {
            MyPortAnalogWatchFaceService.this.handleTap(tapType, x, y, eventTime);
        }

        @Override
        public void onTimeTick() {
            MyPortAnalogWatchFaceService.this.handleTimeTick();
        }

        @Override
        public void onVisibilityChanged(boolean visible) {
            super.onVisibilityChanged(visible);

            onEngineVisibilityChanged(visible);

            if (visible) {
                // The zone may have changed while hidden, so it is reread before redrawing.
                calendar.setTimeZone(TimeZone.getDefault());
                invalidate();
            }
        }

        private void createGrayscaleBitmap() {
            grayscaleBitmap = Bitmap.createBitmap(
                    backgroundBitmap.getWidth(),
                    backgroundBitmap.getHeight(),
                    Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(grayscaleBitmap);
            Paint grayPaint = new Paint();
            ColorMatrix colorMatrix = new ColorMatrix();
            // Saturation 0 turns every pixel gray.
            colorMatrix.setSaturation(0);
            ColorMatrixColorFilter filter = new ColorMatrixColorFilter(colorMatrix);
            grayPaint.setColorFilter(filter);
            canvas.drawBitmap(backgroundBitmap, 0, 0, grayPaint);
        }

        private void initBackground() {
            backgroundPaint = new Paint();
            backgroundPaint.setColor(Color.BLACK);
            backgroundBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.bg4);
        }

        private void initHandPaints() {
            handPaint = new Paint();
            handPaint.setColor(getResources().getColor(R.color.green));
            handPaint.setStrokeWidth(5f);
            handPaint.setAntiAlias(true);
            handPaint.setStrokeCap(Paint.Cap.ROUND);
            handPaint.setShadowLayer(6f, 0, 0, Color.BLACK);

            secondHandPaint = new Paint();
            secondHandPaint.setColor(Color.RED);
            secondHandPaint.setStrokeWidth(2f);
            secondHandPaint.setAntiAlias(true);
            secondHandPaint.setStrokeCap(Paint.Cap.ROUND);
            secondHandPaint.setShadowLayer(6f, 0, 0, Color.BLACK);
        }

        private void setAmbientAntiAlias(boolean enable) {
            // Only ambientPaint changes here; the hand paints are handled by updateShadows.
            ambientPaint.setAntiAlias(enable);
        }

        /**
         * Both hand paints lose antialiasing and shadows when isInAmbientMode() is true and get the
         * initHandPaints values back otherwise. Keep the two in step.
         */
        private void updateShadows() {
            if (isInAmbientMode()) {
                handPaint.setAntiAlias(false);
                handPaint.clearShadowLayer();

                secondHandPaint.setAntiAlias(false);
                secondHandPaint.clearShadowLayer();
            } else {
                handPaint.setAntiAlias(true);
                handPaint.setShadowLayer(6f, 0, 0, Color.BLACK);

                secondHandPaint.setAntiAlias(true);
                secondHandPaint.setShadowLayer(6f, 0, 0, Color.BLACK);
            }
        }
    }
}
