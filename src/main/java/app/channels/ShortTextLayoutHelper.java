package app.channels;

import android.graphics.Rect;
import android.support.wearable.complications.ComplicationData;
import android.support.wearable.complications.rendering.utils.LayoutHelper;
import android.support.wearable.complications.rendering.utils.LayoutUtils;
import android.text.Layout;
import android.view.Gravity;

public class ShortTextLayoutHelper extends LayoutHelper {

    private final Rect bounds = new Rect();

    @Override
    public void getIconBounds(Rect outBounds) {
        ComplicationData data = getComplicationData();
        if (data.getIcon() == null) {
            outBounds.setEmpty();
            return;
        }

        getBounds(outBounds);
        // When LayoutUtils.isWideRectangle is true, only getLeftPart applies; otherwise getCentralSquare, getTopHalf
        // and getCentralSquare run in that order on the same rect.
        if (LayoutUtils.isWideRectangle(outBounds)) {
            LayoutUtils.getLeftPart(outBounds, outBounds);
        } else {
            LayoutUtils.getCentralSquare(outBounds, outBounds);
            LayoutUtils.getTopHalf(outBounds, outBounds);
            LayoutUtils.getCentralSquare(outBounds, outBounds);
        }
    }

    @Override
    public Layout.Alignment getShortTextAlignment() {
        ComplicationData data = getComplicationData();
        getBounds(bounds);
        // ALIGN_NORMAL requires both isWideRectangle on the bounds and getIcon() set; every other case centres.
        if (LayoutUtils.isWideRectangle(bounds) && data.getIcon() != null) {
            return Layout.Alignment.ALIGN_NORMAL;
        } else {
            return Layout.Alignment.ALIGN_CENTER;
        }
    }

    @Override
    public int getShortTextGravity() {
        ComplicationData data = getComplicationData();
        // BOTTOM uses the same condition under which getShortTitleBounds() is non-empty.
        if (data.getShortTitle() != null &&
                data.getIcon() == null) {
            return Gravity.BOTTOM;
        } else {
            return Gravity.CENTER_VERTICAL;
        }
    }

    @Override
    public void getShortTitleBounds(Rect outBounds) {
        ComplicationData data = getComplicationData();
        // Drawn only when getIcon() is absent and getShortTitle() is present.
        if (data.getIcon() != null ||
                data.getShortTitle() == null) {
            outBounds.setEmpty();
            return;
        }

        getBounds(outBounds);
        LayoutUtils.getBottomHalf(outBounds, outBounds);
    }

    @Override
    public void getShortTextBounds(Rect outBounds) {
        ComplicationData data = getComplicationData();
        getBounds(outBounds);
        // With neither getIcon() nor getShortTitle() set, the bounds stay exactly as getBounds() filled them.
        if (data.getIcon() != null) {
            if (LayoutUtils.isWideRectangle(outBounds)) {
                LayoutUtils.getRightPart(outBounds, outBounds);
            } else {
                LayoutUtils.getCentralSquare(outBounds, outBounds);
                LayoutUtils.getBottomHalf(outBounds, outBounds);
            }
        } else if (data.getShortTitle() != null) {
            LayoutUtils.getTopHalf(outBounds, outBounds);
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

}
