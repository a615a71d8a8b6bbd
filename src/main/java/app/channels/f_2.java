package app.channels;

import android.graphics.Rect;
import android.support.wearable.complications.ComplicationData;
import android.support.wearable.complications.rendering.utils.LayoutHelper;
import android.support.wearable.complications.rendering.utils.LayoutUtils;
import android.text.Layout;
import android.view.Gravity;

/**
 * Layout that places part of its content through a nested ShortTextLayoutHelper inside scaled-down bounds.
 */
public class f_2 extends LayoutHelper {

    /**
     * f is about 0.7071; combined with 0.7 in w() the factor is about 0.495.
     */
    private static final float f = (float) (1.0 / Math.sqrt(2));

    /** Nested layout whose rects are offset into d_4. */
    private final ShortTextLayoutHelper c = new ShortTextLayoutHelper();

    /** Scaled bounds from k(); sizes and offsets the nested layout. */
    private final Rect d_4 = new Rect();

    /** Scratch rectangle for use during computation. */
    private final Rect e = new Rect();

    private void w() {
        // b() is null until data is first set, and the nested layout is then left unsized.
        if (getComplicationData() != null) {
            getRangedValueBounds(d_4);
            // d_4 starts from k(), which already applied d_2.i with 0.95, and then gets d_2.i with
            // about 0.495.
            LayoutUtils.scaledAroundCenter(d_4, d_4, f * 0.7f);
            // Nested rects come back relative to a d_4-sized area, so callers offset them by d_4's
            // top-left.
            c.update(
                    d_4.width(), d_4.height(), getComplicationData());
        }
    }

    @Override
    public void getIconBounds(Rect outBounds) {
        ComplicationData data = getComplicationData();

        // Without g() the area is empty, and bounds are not computed.
        if (data.getIcon() == null) {
            outBounds.setEmpty();
            return;
        }

        getBounds(outBounds);
        // The nested layout is used only when p() is set and d_2.h is false for the bounds.
        if (data.getShortText() != null && !LayoutUtils.isWideRectangle(outBounds)) {
            c.getIconBounds(outBounds);
            outBounds.offset(d_4.left, d_4.top);
        } else {
            LayoutUtils.scaledAroundCenter(outBounds, d_4, 0.7f);
        }
    }

    @Override
    public void getRangedValueBounds(Rect outBounds) {
        getBounds(outBounds);
        if (getComplicationData().getShortText() == null ||
                !LayoutUtils.isWideRectangle(outBounds)) {
            LayoutUtils.getCentralSquare(outBounds, outBounds);
        } else {
            LayoutUtils.getLeftPart(outBounds, outBounds);
        }
        // The 0.95 scale is always applied last, after either d_2.c or d_2.e.
        LayoutUtils.scaledAroundCenter(outBounds, outBounds, 0.95f);
    }

    @Override
    public Layout.Alignment getShortTextAlignment() {
        getBounds(e);
        // Uses the scratch rect e so no Rect is allocated per call.
        if (LayoutUtils.isWideRectangle(e)) {
            return Layout.Alignment.ALIGN_NORMAL;
        } else {
            return c.getShortTextAlignment();
        }
    }

    @Override
    public int getShortTextGravity() {
        ComplicationData data = getComplicationData();
        getBounds(e);
        if (LayoutUtils.isWideRectangle(e)) {
            if (data.getShortTitle() != null) {
                return Gravity.BOTTOM;
            } else {
                return Gravity.CENTER_VERTICAL;
            }
        } else {
            return c.getShortTextGravity();
        }
    }

    @Override
    public void getShortTitleBounds(Rect outBounds) {
        ComplicationData data = getComplicationData();
        // Empty unless both r() and p() are set.
        if (data.getShortTitle() == null ||
                data.getShortText() == null) {
            outBounds.setEmpty();
            return;
        }

        getBounds(outBounds);
        if (LayoutUtils.isWideRectangle(outBounds)) {
            LayoutUtils.getRightPart(outBounds, outBounds);
            LayoutUtils.getBottomHalf(outBounds, outBounds);
        } else {
            c.getShortTitleBounds(outBounds);
            outBounds.offset(d_4.left, d_4.top);
        }
    }

    @Override
    public void getShortTextBounds(Rect outBounds) {
        ComplicationData data = getComplicationData();
        if (data.getShortText() == null) {
            outBounds.setEmpty();
            return;
        }

        getBounds(outBounds);
        if (LayoutUtils.isWideRectangle(outBounds)) {
            if (data.getShortTitle() != null) {
                LayoutUtils.getRightPart(outBounds, outBounds);
                LayoutUtils.getTopHalf(outBounds, outBounds);
            } else {
                LayoutUtils.getRightPart(outBounds, outBounds);
            }
        } else {
            c.getShortTextBounds(outBounds);
            outBounds.offset(d_4.left, d_4.top);
        }
    }

    @Override
    public Layout.Alignment getShortTitleAlignment() {
        return getShortTextAlignment();
    }

    @Override
    public int getShortTitleGravity() {
        return Gravity.TOP;
    }


    // Each change recomputes d_4 and the size of the nested layout.

    @Override
    public void setComplicationData(ComplicationData data) {
        // super.s runs first so that b() returns the new data when w() recomputes d_4; t() and u()
        // follow the same order.
        super.setComplicationData(data);
        w();
    }

    @Override
    public void setHeight(int iconPadding) {
        super.setHeight(iconPadding);
        w();
    }

    @Override
    public void setWidth(int iconScale) {
        super.setWidth(iconScale);
        w();
    }
}
