/*
 * Renders the analog and digital watch faces into an in-memory 320x320 bitmap and checks the
 * colours of sampled pixels. It also checks that the analog config screen reacts to a chosen
 * complication provider. showFace creates the service, takes its engine and walks it through
 * create, surface change and visibility, using a SurfaceHolder whose lockCanvas draws straight
 * into the bitmap. Each face test then advances the main looper so that work scheduled on the main
 * thread can run before pixels are read. Native graphics mode makes the drawing real, so getPixel
 * sees what the face painted.
 */
package com.brilanex.mobile.myport.watch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Icon;
import android.os.Looper;
import android.support.wearable.complications.ComplicationData;
import android.support.wearable.complications.ComplicationHelperActivity;
import android.support.wearable.complications.ComplicationProviderInfo;
import android.support.wearable.complications.ComplicationText;
import android.support.wearable.watchface.CanvasWatchFaceService;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.View;

import com.brilanex.mobile.myport.R;
import com.brilanex.mobile.myport.watch.face.MyPortAnalogConfigActivity;
import com.brilanex.mobile.myport.watch.face.MyPortAnalogWatchFaceService;
import com.brilanex.mobile.myport.watch.face.MyPortDigitalWatchFaceService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;

/** The watch faces, as the watch's wallpaper host runs them: frames drawn on the surface's canvas. */
@RunWith(WatchTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WatchFaceTest {
    /**
     * The frame's width and height in pixels, and every sample point below lies inside it: the
     * tick at x 160, the text square from 40 to 120, and the digit band from 100 to 220.
     */
    private static final int SIZE = 320;

    @Test
    public void analogFaceDrawsHandsTicksAndComplication() {
        Bitmap frame = Bitmap.createBitmap(SIZE, SIZE, Bitmap.Config.ARGB_8888);
        CanvasWatchFaceService.Engine engine = showFace(MyPortAnalogWatchFaceService.class, frame);
        // Gives complication id 0 a short-text value "88", as a provider would, so the face has
        // text to draw.
        engine.onComplicationDataUpdate(0, new ComplicationData.Builder(ComplicationData.TYPE_SHORT_TEXT)
                .setShortText(ComplicationText.plainText("88")).build());
        // Advances the main looper's clock by 100 ms and runs whatever falls due, before the frame
        // is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));

        // x 160 is the centre column, and y 4 lies four pixels below the top edge, where the
        // twelve o'clock tick is.
        int tick = frame.getPixel(SIZE / 2, 4);
        // A pixel counts as the face's green when its green channel is above 150 and its red below
        // 100, which leaves room for antialiased edges.
        assertTrue("12 o'clock tick", Color.green(tick) > 150 && Color.red(tick) < 100);
        // More than 10 near-white pixels in the 80x80 square from (40,120) to (120,200) show that
        // the complication text was drawn there.
        assertTrue("complication text", countWhite(frame, new Rect(40, 120, 120, 200)) > 10);
    }

    @Test
    public void digitalFaceDrawsTheTime() {
        Bitmap frame = Bitmap.createBitmap(SIZE, SIZE, Bitmap.Config.ARGB_8888);
        showFace(MyPortDigitalWatchFaceService.class, frame);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));

        // Counts green pixels in the 120x40 band x 100..219, y 140..179 across the middle of the
        // face.
        int green = 0;
        for (int x = 100; x < 220; x++) {
            for (int y = 140; y < 180; y++) {
                int p = frame.getPixel(x, y);
                if (Color.green(p) > 150 && Color.red(p) < 100) green++;
            }
        }
        // More than 10 is enough, so the test holds whatever time the clock shows.
        assertTrue("time digits", green > 10);
    }

    @Test
    public void configScreenTakesTheChosenComplicationProvider() {
        Activity config = Robolectric.buildActivity(MyPortAnalogConfigActivity.class).setup().get();
        // With no provider chosen yet, the left complication's background starts out hidden.
        assertEquals(View.INVISIBLE, config.findViewById(R.id.left_complication_background).getVisibility());
        config.findViewById(R.id.left_complication).performClick();

        // Tapping the left complication must start the provider chooser, and the next started
        // activity is that chooser.
        Intent chooser = shadowOf(config).getNextStartedActivity();
        assertEquals(ComplicationHelperActivity.ACTION_CHOOSE_PROVIDER, chooser.getAction());
        ComplicationProviderInfo chosen = new ComplicationProviderInfo("Steps", "Step count",
                Icon.createWithResource(config, R.drawable.add_complication), ComplicationData.TYPE_SHORT_TEXT);
        // Delivers the chooser's result as an OK with the chosen provider under the wearable
        // library's provider-info extra key.
        shadowOf(config).receiveResult(chooser, Activity.RESULT_OK,
                new Intent().putExtra("android.support.wearable.complications.EXTRA_PROVIDER_INFO", chosen));
        // Once it has taken the chosen provider, the config screen shows the background.
        assertEquals(View.VISIBLE, config.findViewById(R.id.left_complication_background).getVisibility());
    }

    /** Creates the face's engine and shows it on a surface drawing into the bitmap, as the wallpaper host does. */
    static CanvasWatchFaceService.Engine showFace(Class<? extends CanvasWatchFaceService> face, Bitmap frame) {
        // Order matters: the service is created first, then its engine, which gets the holder,
        // then the surface size taken from the bitmap, and finally visibility.
        CanvasWatchFaceService service = Robolectric.buildService(face).create().get();
        CanvasWatchFaceService.Engine engine = service.onCreateEngine();
        SurfaceHolder holder = surface(frame);
        engine.onCreate(holder);
        engine.onSurfaceChanged(holder, PixelFormat.RGBA_8888, frame.getWidth(), frame.getHeight());
        engine.onVisibilityChanged(true);
        return engine;
    }

    /**
     * Counts pixels with red, green and blue all above 200 in the area, whose right and bottom
     * edges are excluded.
     */
    private static int countWhite(Bitmap frame, Rect area) {
        int white = 0;
        for (int x = area.left; x < area.right; x++) {
            for (int y = area.top; y < area.bottom; y++) {
                int p = frame.getPixel(x, y);
                if (Color.red(p) > 200 && Color.green(p) > 200 && Color.blue(p) > 200) white++;
            }
        }
        return white;
    }

    private static SurfaceHolder surface(Bitmap frame) {
        // Callbacks, type, size, format and screen flags are all ignored, and only lockCanvas and
        // getSurfaceFrame give the engine anything.
        return new SurfaceHolder() {
            @Override public void addCallback(Callback callback) { }
            @Override public void removeCallback(Callback callback) { }
            @Override public boolean isCreating() { return false; }
            @Override public void setType(int type) { }
            @Override public void setFixedSize(int width, int height) { }
            @Override public void setSizeFromLayout() { }
            @Override public void setFormat(int format) { }
            @Override public void setKeepScreenOn(boolean screenOn) { }
            // Each call returns a new Canvas over the same bitmap, so all drawing lands in frame
            // and unlockCanvasAndPost has nothing left to do.
            @Override public Canvas lockCanvas() { return new Canvas(frame); }
            @Override public Canvas lockCanvas(Rect dirty) { return lockCanvas(); }
            @Override public void unlockCanvasAndPost(Canvas canvas) { }
            // Reports the bitmap's own bounds as the surface size.
            @Override public Rect getSurfaceFrame() { return new Rect(0, 0, frame.getWidth(), frame.getHeight()); }
            @Override public Surface getSurface() { return null; }
        };
    }
}
