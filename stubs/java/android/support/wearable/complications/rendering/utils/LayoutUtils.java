/*
 * Stand-in for android.support.wearable.complications.rendering.utils.LayoutUtils of the Wear OS support library
 * (com.google.android.support:wearable), which no registry used here serves: the rectangle helpers the complication
 * layouts (app/channels LongTextLayoutHelper, ShortTextLayoutHelper, RangedValueLayoutHelper) call.
 * Each writes its result into outRect,
 * which may be inRect itself.
 */
package android.support.wearable.complications.rendering.utils;

import android.graphics.Rect;

public final class LayoutUtils {
    private LayoutUtils() {
    }

    /** A rectangle more than twice as wide as it is high. */
    public static boolean isWideRectangle(Rect rect) {
        return rect.width() > rect.height() * 2;
    }

    /** The square at the left end, as high as the rectangle. */
    public static void getLeftPart(Rect outRect, Rect inRect) {
        outRect.set(inRect.left, inRect.top, inRect.left + inRect.height(), inRect.bottom);
    }

    /** What is right of the left part. */
    public static void getRightPart(Rect outRect, Rect inRect) {
        outRect.set(inRect.left + inRect.height(), inRect.top, inRect.right, inRect.bottom);
    }

    public static void getTopHalf(Rect outRect, Rect inRect) {
        outRect.set(inRect.left, inRect.top, inRect.right, inRect.top + inRect.height() / 2);
    }

    public static void getBottomHalf(Rect outRect, Rect inRect) {
        outRect.set(inRect.left, inRect.top + inRect.height() / 2, inRect.right, inRect.bottom);
    }

    /** The largest square centred in the rectangle. */
    public static void getCentralSquare(Rect outRect, Rect inRect) {
        int side = Math.min(inRect.width(), inRect.height());
        int left = inRect.centerX() - side / 2;
        int top = inRect.centerY() - side / 2;
        outRect.set(left, top, left + side, top + side);
    }

    /** The rectangle scaled by {@code percent} around its centre. */
    public static void scaledAroundCenter(Rect outRect, Rect inRect, float percent) {
        int width = (int) (inRect.width() * percent);
        int height = (int) (inRect.height() * percent);
        int left = inRect.centerX() - width / 2;
        int top = inRect.centerY() - height / 2;
        outRect.set(left, top, left + width, top + height);
    }
}
