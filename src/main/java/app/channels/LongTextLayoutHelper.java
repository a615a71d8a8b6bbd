package app.channels;

import android.graphics.Rect;
import android.support.wearable.complications.ComplicationData;
import android.support.wearable.complications.rendering.utils.LayoutHelper;
import android.support.wearable.complications.rendering.utils.LayoutUtils;
import android.text.Layout;
import android.view.Gravity;

public class LongTextLayoutHelper extends LayoutHelper {

    private final Rect bounds = new Rect();

    // True when neither getIcon() nor getSmallImage() is set, or when the bounds are not wide.
    private boolean shouldShowTextOnly(Rect bounds) {
        ComplicationData data = getComplicationData();
        boolean noTextToRender =
                data.getIcon() == null &&
                data.getSmallImage() == null;
        return noTextToRender || !LayoutUtils.isWideRectangle(bounds);
    }

    @Override
    public void getIconBounds(Rect outBounds) {
        ComplicationData data = getComplicationData();
        // Fills the bounds first because shouldShowTextOnly() inspects them.
        getBounds(outBounds);
        // Drawn only when getIcon() is set and getSmallImage() is not; getSmallImageBounds() requires getSmallImage()
        // set, so at most one of getIconBounds() and getSmallImageBounds() is non-empty.
        boolean hasSecondaryText =
                data.getIcon() != null &&
                data.getSmallImage() == null;
        if (!hasSecondaryText || shouldShowTextOnly(outBounds)) {
            outBounds.setEmpty();
            return;
        }

        LayoutUtils.getLeftPart(outBounds, outBounds);
    }

    @Override
    public Layout.Alignment getLongTextAlignment() {
        // Uses the scratch rect bounds so no Rect is allocated per call.
        getBounds(bounds);
        return shouldShowTextOnly(bounds) ? Layout.Alignment.ALIGN_CENTER : Layout.Alignment.ALIGN_NORMAL;
    }

    @Override
    public void getLongTextBounds(Rect outBounds) {
        ComplicationData data = getComplicationData();
        getBounds(outBounds);

        boolean placeEnd = !shouldShowTextOnly(outBounds);
        // LayoutUtils.getRightPart is applied only when shouldShowTextOnly() is false; the LayoutUtils.getTopHalf step
        // below still applies whenever getLongTitle() is set.
        if (placeEnd) {
            LayoutUtils.getRightPart(outBounds, outBounds);
        }

        if (data.getLongTitle() != null) {
            LayoutUtils.getTopHalf(outBounds, outBounds);
        }
    }

    @Override
    public int getLongTextGravity() {
        ComplicationData data = getComplicationData();
        int gravity = Gravity.CENTER_VERTICAL;

        if (data.getLongTitle() != null) {
            // With getLongTitle() present, gravity is CENTER_VERTICAL | BOTTOM.
            gravity |= Gravity.BOTTOM;
        }
        return gravity;
    }

    @Override
    public Layout.Alignment getLongTitleAlignment() {
        return getLongTextAlignment();
    }

    @Override
    public void getLongTitleBounds(Rect outBounds) {
        ComplicationData data = getComplicationData();
        getBounds(outBounds);

        // Without getLongTitle() this area is always empty.
        if (data.getLongTitle() == null) {
            outBounds.setEmpty();
            return;
        }

        if (!shouldShowTextOnly(outBounds)) {
            LayoutUtils.getRightPart(outBounds, outBounds);
        }
        LayoutUtils.getBottomHalf(outBounds, outBounds);
    }

    @Override
    public int getLongTitleGravity() {
        return Gravity.TOP;
    }

    @Override
    public void getSmallImageBounds(Rect bounds) {
        ComplicationData data = getComplicationData();
        getBounds(bounds);

        if (data.getSmallImage() == null || shouldShowTextOnly(bounds)) {
            bounds.setEmpty();
            return;
        }

        LayoutUtils.getLeftPart(bounds, bounds);
    }
}
