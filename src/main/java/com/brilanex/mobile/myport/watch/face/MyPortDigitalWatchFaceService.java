/*
 * Draws a digital clock on a Wear canvas watch face: hours, a blinking colon and minutes centred
 * over a scaled background bitmap, with a ring, ticks, an optional AM/PM label, a date shown only
 * in ambient mode, and left, right and bottom complications. The service holds one shared Calendar
 * and a reference to the latest engine, and its overridden hooks forward ambient, visibility,
 * time-zone and redraw requests to that engine. The engine's onCreate must run first because it
 * builds the paints and the calendar. onSurfaceChanged then scales the background and places two
 * complication slots, and onApplyWindowInsets sets the text sizes and the cached colon width that
 * onDraw relies on.
 */
package com.brilanex.mobile.myport.watch.face;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.wearable.complications.ComplicationData;
import android.support.wearable.watchface.CanvasWatchFaceService;
import android.support.wearable.watchface.WatchFaceStyle;
import android.view.SurfaceHolder;
import android.view.WindowInsets;

import com.brilanex.mobile.myport.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import util.Preferences;
import androidx.core.content.ContextCompat;

/**
 * Digital watch face with a blinking colon, an optional AM/PM label, a date in ambient mode and complications.
 */
public class MyPortDigitalWatchFaceService extends BaseWatchFaceService {

    /**
     * Becomes the update interval when the interruption filter equals 3, replacing the half-second
     * default.
     */
    private static final long MINUTE_INTERVAL = TimeUnit.MINUTES.toMillis(1);
    private static final Typeface SANS_TYPEFACE = Typeface.create(Typeface.SANS_SERIF, Typeface.NORMAL);

    /**
     * Shared between the service and its engine: created in the engine's onCreate, set to the
     * current time on every frame, and given the default time zone by updateTimeZone and by
     * onVisibilityChanged.
     */
    private Calendar calendar;
    /**
     * Kept so that isAmbient, isEngineVisible and refreshEngine can consult the engine; while it
     * is null they return false or do nothing.
     */
    private DigitalEngine engine;

    @Override
    protected void refreshEngine() {
        if (engine != null) {
            engine.invalidate();
        }
    }

    @Override
    protected long getUpdateIntervalMillis() {
        // Half a second matches the two colon phases, so each redraw can land in a different
        // phase.
        return 500;
    }

    @Override
    protected boolean isAmbient() {
        return engine != null && engine.isInAmbientMode();
    }

    @Override
    protected boolean isEngineVisible() {
        return engine != null && engine.isVisible();
    }

    @Override
    protected void updateTimeZone() {
        calendar.setTimeZone(TimeZone.getDefault());
    }

    @Override
    public DigitalEngine onCreateEngine() {
        // Replaces any earlier reference, so the service hooks only ever reach the most recently
        // created engine.
        engine = new DigitalEngine();
        return engine;
    }

    private class DigitalEngine extends CanvasWatchFaceService.Engine {
        /**
         * Starts at the same 500 ms default, so setUpdateInterval skips any call that passes 500
         * until the interval has actually changed.
         */
        long updateInterval = 500;
        private float centerX, centerY;
        float colonWidth;
        boolean colonVisible;
        /**
         * True after the last filter value was 3; it dims the text and keeps the colon solid.
         */
        boolean isAllInterruptions;

        Bitmap backgroundBitmap, grayBitmap;
        Paint backgroundPaint, hourPaint, minutePaint, amPmPaint, colonPaint;
        Paint dateTextPaint, circlePaint;

        Date currentDate;
        SimpleDateFormat dateFormat = new SimpleDateFormat("d MMMM");
        String amText, pmText;

        int backgroundColor = Color.BLACK;
        int hourColor = ContextCompat.getColor(getApplicationContext(), R.color.green);
        int minuteColor = ContextCompat.getColor(getApplicationContext(), R.color.green);

        @Override
        public void onCreate(SurfaceHolder holder) {
            super.onCreate(holder);
            initStyle();
            // Accepting tap events is what lets onTapCommand receive taps.
            setWatchFaceStyle(new WatchFaceStyle.Builder(MyPortDigitalWatchFaceService.this).setShowSystemUiTime(false).setShowUnreadCountIndicator(true).setAcceptsTapEvents(true).build());

            Resources res = MyPortDigitalWatchFaceService.this.getResources();
            res.getDimension(R.dimen.digital_y_offset);
            res.getDimension(R.dimen.digital_line_height);
            amText = res.getString(R.string.digital_am);
            pmText = res.getString(R.string.digital_pm);

            backgroundPaint = new Paint();
            backgroundPaint.setColor(backgroundColor);
            // Decoded at its resource size; onSurfaceChanged rescales it to the screen width.
            backgroundBitmap = BitmapFactory.decodeResource(MyPortDigitalWatchFaceService.this.getResources(), R.drawable.bg6);

            dateTextPaint = createPaint(ContextCompat.getColor(getApplicationContext(), R.color.digital_date), SANS_TYPEFACE);
            hourPaint = createPaint(hourColor, SANS_TYPEFACE);
            minutePaint = createPaint(minuteColor, SANS_TYPEFACE);
            amPmPaint = createPaint(ContextCompat.getColor(getApplicationContext(), R.color.digital_am_pm), SANS_TYPEFACE);
            colonPaint = createPaint(ContextCompat.getColor(getApplicationContext(), R.color.green), SANS_TYPEFACE);
            circlePaint = createPaint(ContextCompat.getColor(getApplicationContext(), R.color.green), SANS_TYPEFACE);

            // The calendar must exist before updateDateFormat binds it to the date formatter.
            calendar = Calendar.getInstance();
            currentDate = new Date();
            updateDateFormat();
            // The paints already exist at this point, so setPaintIfNotAmbient passes its null
            // check and applies these colours unless the engine is already ambient.
            setBackgroundColor(Color.BLACK);
            setHourColor(ContextCompat.getColor(MyPortDigitalWatchFaceService.this.getApplicationContext(), R.color.green));
            setMinuteColor(ContextCompat.getColor(MyPortDigitalWatchFaceService.this.getApplicationContext(), R.color.green));
            initComplicationStyles(this, R.drawable.digital_custom_complication_styles);
        }

        private Paint createPaint(int color, Typeface typeface) {
            Paint paint = new Paint();
            paint.setColor(color);
            paint.setTypeface(typeface);
            paint.setAntiAlias(true);
            return paint;
        }

        @Override
        public void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            super.onSurfaceChanged(holder, format, width, height);
            centerX = width / 2f;
            centerY = height / 2f;

            // The bitmap is scaled so its width equals the surface width and its height keeps the
            // aspect ratio, e.g. a 320×320 bitmap on a 400 px surface gives scale 1.25 and
            // 400×400.
            float scale = ((float) width) / backgroundBitmap.getWidth();
            backgroundBitmap = Bitmap.createScaledBitmap(backgroundBitmap, (int) (backgroundBitmap.getWidth() * scale),
                    (int) (backgroundBitmap.getHeight() * scale), true);
            // drawBackground uses the gray copy only in ambient mode on displays that are not
            // low-bit, so the copy is built only for those displays.
            if (!isLowBitAmbient()) {
                createGrayBitmap();
            }

            // For width 400: compSize 100 and spacing (200−100)/2 = 50, top 250, so the left slot
            // is (55,250,155,350) and the right slot is (245,250,345,350), each nudged 5 px toward
            // the centre.
            int compSize = width / 4;
            int spacing = (width / 2 - compSize) / 2;
            int top = width / 2 + compSize / 2;
            setComplicationBounds(0, new Rect(spacing + 5, top, spacing + compSize + 5, top + compSize));
            setComplicationBounds(1, new Rect(width / 2 + spacing - 5, top, width / 2 + spacing + compSize - 5, top + compSize));
        }

        @Override
        public void onInterruptionFilterChanged(int filter) {
            // A filter of 3 selects the one-minute interval and, below, alpha 100; any other value
            // selects 500 ms and full alpha 255.
            boolean isAllInterruption = filter == 3;
            setUpdateInterval(isAllInterruption ? MINUTE_INTERVAL : 500);
            // Paint alpha changes and the invalidate() call happen only when the state flips, so repeated
            // calls with the same filter cost nothing. The update interval is still set on every
            // call.
            if (isAllInterruptions != isAllInterruption) {
                isAllInterruptions = isAllInterruption;
                int alpha = isAllInterruption ? 100 : 255;
                dateTextPaint.setAlpha(alpha);
                hourPaint.setAlpha(alpha);
                minutePaint.setAlpha(alpha);
                colonPaint.setAlpha(alpha);
                amPmPaint.setAlpha(alpha);
                circlePaint.setAlpha(alpha);
                invalidate();
            }
        }

        /**
         * Equal intervals return at once, so the gray-bitmap check runs only when the interval
         * really changes.
         */
        public void setUpdateInterval(long interval) {
            if (interval == updateInterval) return;
            updateInterval = interval;
            if (shouldRegenerateGray()) {
                regenerateGrayBitmap();
            }
        }

        @Override
        public void onAmbientModeChanged(boolean inAmbientMode) {
            setAmbientState(inAmbientMode);
            int green = ContextCompat.getColor(getApplicationContext(), R.color.green);
            // In ambient the background paint turns black and otherwise takes backgroundColor;
            // hours and minutes stay green in both modes.
            setPaintColor(backgroundPaint, backgroundColor, Color.BLACK);
            setPaintColor(hourPaint, green, green);
            setPaintColor(minutePaint, green, green);

            // On low-bit displays antialiasing is turned off on entering ambient and back on when
            // leaving it; other displays keep it on throughout.
            if (isLowBitAmbient()) {
                boolean antiAlias = !inAmbientMode;
                dateTextPaint.setAntiAlias(antiAlias);
                hourPaint.setAntiAlias(antiAlias);
                minutePaint.setAntiAlias(antiAlias);
                amPmPaint.setAntiAlias(antiAlias);
                colonPaint.setAntiAlias(antiAlias);
                circlePaint.setAntiAlias(antiAlias);
            }
            invalidate();
        }

        @Override
        public void onApplyWindowInsets(WindowInsets insets) {
            Resources res = MyPortDigitalWatchFaceService.this.getResources();
            boolean isRound = insets.isRound();
            res.getDimension(isRound ? R.dimen.digital_x_offset_round : R.dimen.digital_x_offset);
            // Round screens take their own text and AM/PM sizes; every other screen uses the
            // standard dimensions.
            float textSize = res.getDimension(isRound ? R.dimen.digital_text_size_round : R.dimen.digital_text_size);
            float amPm = res.getDimension(isRound ? R.dimen.digital_am_pm_size_round : R.dimen.digital_am_pm_size);

            dateTextPaint.setTextSize(res.getDimension(R.dimen.digital_date_text_size));
            hourPaint.setTextSize(textSize);
            minutePaint.setTextSize(textSize);
            amPmPaint.setTextSize(amPm);
            colonPaint.setTextSize(textSize);
            // Cached here because the colon text size is only set in this method; onDraw reads the
            // cached value, which stays 0 until insets arrive.
            colonWidth = colonPaint.measureText(":");
        }

        @Override
        public void onDraw(Canvas canvas, Rect bounds) {
            long now = System.currentTimeMillis();
            calendar.setTimeInMillis(now);
            currentDate.setTime(now);
            // When the settings_format_12hr preference is true, formatHour gives 1–12 and the
            // AM/PM label is drawn; the default false gives a padded 00–23 hour.
            boolean is24Hour = Preferences.getInstance(getApplicationContext())
                    .getBoolean("settings_format_12hr", false);
            // The colon shows during the first half of each second, e.g. at …:56.300 (300 < 500)
            // it is drawn and at …:56.700 it is hidden.
            colonVisible = System.currentTimeMillis() % 1000 < 500;
            drawBackground(canvas);

            float textHeight = getHourTextHeight();
            // The baseline sits half the digit height below centre, so the digits are vertically
            // centred on the screen.
            float baseY = getCenterY(textHeight);

            int amPmIndex = calendar.get(Calendar.AM_PM);
            String hour = formatHour(is24Hour);
            String minute = formatTwoDigits(calendar.get(Calendar.MINUTE));
            String amPm = getAmPmText(amPmIndex);

            float hourWidth = hourPaint.measureText(hour);
            float spacing = 3;
            float colonWidth = this.colonWidth;
            float minuteWidth = minutePaint.measureText(minute);

            // The row is centred on hours, colon, minutes and two gaps only, e.g. widths 60, 10
            // and 60 with 3 px gaps total 136, so startX = centerX − 68; the AM/PM label hangs off
            // the right and is not counted.
            float startX = centerX - (hourWidth + colonWidth + minuteWidth + 2 * spacing) / 2;
            float x = startX;

            canvas.drawText(hour, x, baseY, hourPaint);
            x += hourWidth + spacing;

            // The colon blinks only when neither isInAmbientMode() nor isAllInterruptions holds; otherwise it is
            // drawn solid. Its width is still advanced so the minutes never shift.
            if (isInAmbientMode() || isAllInterruptions || colonVisible) {
                canvas.drawText(":", x, baseY, colonPaint);
            }
            x += colonWidth + spacing;

            canvas.drawText(minute, x, baseY, minutePaint);
            x += minuteWidth + spacing;

            // The AM/PM label is drawn only in interactive mode and only when the 12-hour
            // preference flag is set.
            if (!isInAmbientMode() && is24Hour) {
                canvas.drawText(amPm, x, getAmPmY(amPmIndex, baseY, textHeight), amPmPaint);
            }

            if (!isInAmbientMode()) {
                circlePaint.setStyle(Paint.Style.STROKE);
                circlePaint.setStrokeWidth(4);
                // Integer halving, then 5 px inset, e.g. a bounds width of 400 gives radius 195
                // with a 4 px stroke.
                float radius = (bounds.width() / 2) - 5;
                canvas.drawCircle(centerX, centerY, radius, circlePaint);
            }

            if (!isInAmbientMode()) {
                drawTicks(canvas, now);
            }

            // The date appears only in ambient mode, centred horizontally 115 px below the screen
            // centre.
            if (isInAmbientMode()) {
                String dateString = dateFormat.format(currentDate);
                float dateWidth = dateTextPaint.measureText(dateString);
                canvas.drawText(dateString, centerX - (dateWidth / 2), centerY + 115, dateTextPaint);
            }

            drawLeftComplication(canvas, centerX, centerY, backgroundPaint, isInAmbientMode());
            drawRightComplication(canvas, centerX, centerY, backgroundPaint, isInAmbientMode());

            // The bottom complication is centred 145 px below the screen centre.
            drawBottomComplication(canvas, centerX, centerY + 145, backgroundPaint, isInAmbientMode());
        }

        private float getHourTextHeight() {
            Rect bounds = new Rect();
            // The digits of "12" set the reference height, so the layout does not depend on which
            // digits are currently shown.
            hourPaint.getTextBounds("12", 0, 2, bounds);
            return bounds.height();
        }

        private String formatHour(boolean is24Hour) {
            if (is24Hour) {
                // Calendar.HOUR gives 0 at noon and midnight, so that case is shown as 12; hours
                // are not padded, e.g. 9:05 gives "9".
                return String.valueOf(calendar.get(Calendar.HOUR) == 0 ? 12 : calendar.get(Calendar.HOUR));
            }
            // HOUR_OF_DAY is zero-padded, e.g. 9 gives "09" and 21 gives "21".
            return formatTwoDigits(calendar.get(Calendar.HOUR_OF_DAY));
        }

        private String formatTwoDigits(int value) {
            // Pads single digits to two, e.g. 5 gives "05"; wider values are kept in full.
            return String.format("%02d", value);
        }

        private String getAmPmText(int amPm) {
            return amPm == Calendar.AM ? amText : pmText;
        }

        private float getAmPmY(int amPm, float baseY, float textHeight) {
            // The AM label is top-aligned with the digits: with textHeight 60 and an AM label
            // height of 20, its baseline is baseY − 40. PM sits on the digits' baseline.
            if (amPm != Calendar.PM) {
                Rect bounds = new Rect();
                amPmPaint.getTextBounds("AM", 0, 2, bounds);
                return baseY - textHeight + bounds.height();
            }
            return baseY;
        }

        private float getCenterY(float textHeight) {
            // E.g. centerY 200 and textHeight 60 give a baseline of 230.
            return centerY + textHeight / 2;
        }

        private void drawBackground(Canvas canvas) {
            // Low-bit ambient displays get a plain black fill instead of any bitmap.
            if (isInAmbientMode() && isLowBitAmbient()) {
                canvas.drawColor(Color.BLACK);
            } else {
                canvas.drawBitmap(isInAmbientMode() ? grayBitmap : backgroundBitmap, 0, 0, backgroundPaint);
            }
        }

        private void updateDateFormat() {
            // Binding the formatter to the shared calendar makes the date follow that calendar's
            // time zone, which is why this is called again after the zone is reset.
            dateFormat.setCalendar(calendar);
        }

        private void createGrayBitmap() {
            // Saturation 0 turns the scaled background into a full grayscale copy of the same
            // size.
            grayBitmap = Bitmap.createBitmap(backgroundBitmap.getWidth(), backgroundBitmap.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(grayBitmap);
            Paint grayPaint = new Paint();
            ColorMatrix matrix = new ColorMatrix();
            matrix.setSaturation(0);
            grayPaint.setColorFilter(new ColorMatrixColorFilter(matrix));
            canvas.drawBitmap(backgroundBitmap, 0, 0, grayPaint);
        }

        private void setBackgroundColor(int color) {
            backgroundColor = color;
            setPaintIfNotAmbient(backgroundPaint, color);
        }

        private void setHourColor(int hourColor) {
            this.hourColor = hourColor;
            setPaintIfNotAmbient(hourPaint, hourColor);
        }

        private void setMinuteColor(int minuteColor) {
            this.minuteColor = minuteColor;
            setPaintIfNotAmbient(minutePaint, minuteColor);
        }

        /**
         * Colours are written only while isInAmbientMode() is false; setPaintColor in onAmbientModeChanged() applies the colour
         * matching the current state.
         */
        private void setPaintIfNotAmbient(Paint paint, int color) {
            if (!isInAmbientMode() && paint != null) {
                paint.setColor(color);
            }
        }

        private void setPaintColor(Paint paint, int regularColor, int ambientColor) {
            // Picks the colour for the current mode, so callers pass both and need not check
            // ambient themselves.
            paint.setColor(isInAmbientMode() ? ambientColor : regularColor);
        }

        @Override
        public void onComplicationDataUpdate(int complicationIndex, ComplicationData data) {
            updateComplication(this, complicationIndex, data);
        }

        @Override
        public void onPropertiesChanged(Bundle properties) {
            applyProperties(properties);
        }

        @Override
        public void onTimeTick() {
            handleTimeTick();
        }

        @Override
        public void onTapCommand(int tapType, int x, int y, long eventTime) {
            handleTap(tapType, x, y, eventTime);
        }

        @Override
        public void onVisibilityChanged(boolean visible) {
            super.onVisibilityChanged(visible);
            handleVisibility(visible);
            if (visible) {
                // Re-reading the default zone on becoming visible means a zone change made while
                // the face was hidden shows on the next frame.
                calendar.setTimeZone(TimeZone.getDefault());
                updateDateFormat();
            }
        }
    }
}
