/*
 * Kotlin extension functions on Context that read the display metrics of its resources. They
 * report the screen size in pixels and convert density-independent pixels to pixels.
 */
package app.ui.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Point;

import kotlin.jvm.internal.Intrinsics;

public final class ContextExtensionsKt {
    public static final Point getDisplaySize(Context $this$displaySize) {
        Intrinsics.checkNotNullParameter($this$displaySize, "$this$displaySize");
        Resources resources = $this$displaySize.getResources();
        Intrinsics.checkNotNullExpressionValue(resources, "resources");
        // Width and height are raw pixels, with no dp conversion.
        int widthPixels = resources.getDisplayMetrics().widthPixels;
        Resources resources2 = $this$displaySize.getResources();
        Intrinsics.checkNotNullExpressionValue(resources2, "resources");
        return new Point(widthPixels, resources2.getDisplayMetrics().heightPixels);
    }

    public static final float dpToPx(Context $this$dp2Px, float dp) {
        Intrinsics.checkNotNullParameter($this$dp2Px, "$this$dp2Px");
        Resources resources = $this$dp2Px.getResources();
        Intrinsics.checkNotNullExpressionValue(resources, "resources");
        // Scales by the density factor; 16 dp at density 2.75 gives 44.0 px.
        return dp * resources.getDisplayMetrics().density;
    }

    public static final int dpToPxInt(Context $this$dpToPxInt, int dp) {
        Intrinsics.checkNotNullParameter($this$dpToPxInt, "$this$dp2Px");
        Resources resources = $this$dpToPxInt.getResources();
        Intrinsics.checkNotNullExpressionValue(resources, "resources");
        // The cast truncates toward zero: 3 dp at density 1.75 gives 5.25 and returns 5, and -3 dp
        // returns -5.
        return (int) (dp * resources.getDisplayMetrics().density);
    }
}
