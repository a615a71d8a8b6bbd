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
public class RangedValueLayoutHelper extends LayoutHelper {

    /**
     * INNER_SQUARE_SIZE_FRACTION is about 0.7071; combined with 0.7 in updateShortTextLayoutHelper() the factor is
     * about 0.495.
     */
    private static final float INNER_SQUARE_SIZE_FRACTION = (float) (1.0 / Math.sqrt(2));

    /** Nested layout whose rects are offset into rangedValueInnerSquare. */
    private final ShortTextLayoutHelper shortTextLayoutHelper = new ShortTextLayoutHelper();

    /** Scaled bounds from getRangedValueBounds(); sizes and offsets the nested layout. */
    private final Rect rangedValueInnerSquare = new Rect();

    /** Scratch rectangle for use during computation. */
    private final Rect bounds = new Rect();

    private void updateShortTextLayoutHelper() {
        // getComplicationData() is null until data is first set, and the nested layout is then left unsized.
        if (getComplicationData() != null) {
            getRangedValueBounds(rangedValueInnerSquare);
            // rangedValueInnerSquare starts from getRangedValueBounds(), which already applied scaledAroundCenter
            // with 0.95, and then gets scaledAroundCenter with about 0.495.
            LayoutUtils.scaledAroundCenter(
                    rangedValueInnerSquare, rangedValueInnerSquare, INNER_SQUARE_SIZE_FRACTION * 0.7f);
            // Nested rects come back relative to a rangedValueInnerSquare-sized area, so callers offset them by
            // rangedValueInnerSquare's top-left.
            shortTextLayoutHelper.update(
                    rangedValueInnerSquare.width(), rangedValueInnerSquare.height(), getComplicationData());
        }
    }

    @Override
    public void getIconBounds(Rect outBounds) {
        ComplicationData data = getComplicationData();

        // Without getIcon() the area is empty, and bounds are not computed.
        if (data.getIcon() == null) {
            outBounds.setEmpty();
            return;
        }

        getBounds(outBounds);
        // The nested layout is used only when getShortText() is set and isWideRectangle is false for the bounds.
        if (data.getShortText() != null && !LayoutUtils.isWideRectangle(outBounds)) {
            shortTextLayoutHelper.getIconBounds(outBounds);
            outBounds.offset(rangedValueInnerSquare.left, rangedValueInnerSquare.top);
        } else {
            LayoutUtils.scaledAroundCenter(outBounds, rangedValueInnerSquare, 0.7f);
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
        // The 0.95 scale is always applied last, after either getCentralSquare or getLeftPart.
        LayoutUtils.scaledAroundCenter(outBounds, outBounds, 0.95f);
    }

    @Override
    public Layout.Alignment getShortTextAlignment() {
        getBounds(bounds);
        // Uses the scratch rect bounds so no Rect is allocated per call.
        if (LayoutUtils.isWideRectangle(bounds)) {
            return Layout.Alignment.ALIGN_NORMAL;
        } else {
            return shortTextLayoutHelper.getShortTextAlignment();
        }
    }

    @Override
    public int getShortTextGravity() {
        ComplicationData data = getComplicationData();
        getBounds(bounds);
        if (LayoutUtils.isWideRectangle(bounds)) {
            if (data.getShortTitle() != null) {
                return Gravity.BOTTOM;
            } else {
                return Gravity.CENTER_VERTICAL;
            }
        } else {
            return shortTextLayoutHelper.getShortTextGravity();
        }
    }

    @Override
    public void getShortTitleBounds(Rect outBounds) {
        ComplicationData data = getComplicationData();
        // Empty unless both getShortTitle() and getShortText() are set.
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
            shortTextLayoutHelper.getShortTitleBounds(outBounds);
            outBounds.offset(rangedValueInnerSquare.left, rangedValueInnerSquare.top);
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
            shortTextLayoutHelper.getShortTextBounds(outBounds);
            outBounds.offset(rangedValueInnerSquare.left, rangedValueInnerSquare.top);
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


    // Each change recomputes rangedValueInnerSquare and the size of the nested layout.

    @Override
    public void setComplicationData(ComplicationData data) {
        // super.setComplicationData runs first so that getComplicationData() returns the new data when
        // updateShortTextLayoutHelper() recomputes rangedValueInnerSquare; setHeight() and setWidth() follow the same
        // order.
        super.setComplicationData(data);
        updateShortTextLayoutHelper();
    }

    @Override
    public void setHeight(int height) {
        super.setHeight(height);
        updateShortTextLayoutHelper();
    }

    @Override
    public void setWidth(int width) {
        super.setWidth(width);
        updateShortTextLayoutHelper();
    }
}
