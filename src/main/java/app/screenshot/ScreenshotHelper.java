/*
 * Captures a view into a bitmap and saves it as a PNG in app-private storage, returning a content
 * URI for that file. takeScreenshot is the entry point: captureView draws the background and the
 * view onto a new canvas, then saveScreenshot writes the file and asks FileProvider for its URI.
 * Exceptions while saving are logged and turned into a null result instead of being thrown. The
 * single shared instance and the log tag are set up in the static block.
 */
package app.screenshot;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.View;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileOutputStream;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Reflection;

import logging.AppLog;
import kotlin.io.CloseableKt;

public final class ScreenshotHelper {
    public static final ScreenshotHelper instance;
    private static final String TAG;

    private ScreenshotHelper() {
    }

    private Uri saveScreenshot(Context context, Bitmap bitmap) {
        try {
            String str = "screenshot.png";
            // Mode 0 is private access, and the fixed name means every screenshot overwrites the
            // previous one.
            FileOutputStream fileOutputStream = context.openFileOutput(str, 0);
            if (fileOutputStream != null) {
                try {
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream);
                } catch (Throwable t) {
                    // closeFinally closes the stream and attaches any close failure to t as
                    // suppressed, so the compress failure is the one rethrown; an Exception then
                    // reaches the outer catch, which logs it and returns null.
                    CloseableKt.closeFinally(fileOutputStream, t);
                    throw t;
                }
                CloseableKt.closeFinally(fileOutputStream, null);
            }
            try {
                File file = new File(context.getFilesDir(), str);
                // The authority must match a FileProvider declared for this app; getUriForFile
                // throws IllegalArgumentException for a file outside that provider's configured
                // paths, which ends here as a logged null.
                return FileProvider.getUriForFile(context.getApplicationContext(), "com.brilanex.mobile.myport.provider", file);
            } catch (Exception e) {
                AppLog.error(TAG, e);
                return null;
            }
        } catch (Exception e) {
            AppLog.error(TAG, e);
            return null;
        }
    }

    /**
     * Draws the view's drawable background and the view itself in the returned bitmap.
     */
    private Bitmap captureView(View view) {
        // Define a bitmap with the same size as the view
        Bitmap returnedBitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(),
                Bitmap.Config.ARGB_8888);
        // Bind a canvas to it
        Canvas canvas = new Canvas(returnedBitmap);
        // Get the view's background
        Drawable bgDrawable = view.getBackground();
        // createBitmap above rejects a zero width or height, so the view must already be laid out.
        // Without a background drawable the bitmap is filled white, because a new ARGB_8888 bitmap
        // starts fully transparent.
        if (bgDrawable != null) {
            bgDrawable.draw(canvas);       // has background drawable, then draw it on the canvas
        } else {
            canvas.drawColor(Color.WHITE); // does not have background drawable, then draw white background on the canvas
        }
        view.draw(canvas);
        Intrinsics.checkNotNullExpressionValue(returnedBitmap, "returnedBitmap");
        return returnedBitmap;
    }

    public final Uri takeScreenshot(View rootView) {
        Intrinsics.checkNotNullParameter(rootView, "rootView");
        Bitmap bitmap = captureView(rootView);
        Context context = rootView.getContext();
        Intrinsics.checkNotNullExpressionValue(context, "rootView.context");
        return saveScreenshot(context, bitmap);
    }

    static {
        ScreenshotHelper screenshotHelper = new ScreenshotHelper();
        instance = screenshotHelper;
        String simpleName = Reflection.getOrCreateKotlinClass(ScreenshotHelper.class).getSimpleName();
        TAG = simpleName;
    }
}
