package app.channels;

import android.graphics.Rect;
import android.support.wearable.complications.ComplicationData;
import android.support.wearable.complications.rendering.utils.LayoutHelper;
import android.support.wearable.complications.rendering.utils.LayoutUtils;
import android.text.Layout;
import android.view.Gravity;

public class e_2 extends LayoutHelper {

    private final Rect c = new Rect();

    // True when neither g() nor v() is set, or when the bounds are not wide.
    private boolean w(Rect bounds) {
        ComplicationData data = getComplicationData();
        boolean noTextToRender =
                data.getIcon() == null &&
                data.getSmallImage() == null;
        return noTextToRender || !LayoutUtils.isWideRectangle(bounds);
    }

    @Override
    public void getIconBounds(Rect outBounds) {
        ComplicationData data = getComplicationData();
        // Fills the bounds first because w() inspects them.
        getBounds(outBounds);
        // Drawn only when g() is set and v() is not; r() requires v() set, so at most one of c()
        // and r() is non-empty.
        boolean hasSecondaryText =
                data.getIcon() != null &&
                data.getSmallImage() == null;
        if (!hasSecondaryText || w(outBounds)) {
            outBounds.setEmpty();
            return;
        }

        LayoutUtils.getLeftPart(outBounds, outBounds);
    }

    @Override
    public Layout.Alignment getLongTextAlignment() {
        // Uses the scratch rect c so no Rect is allocated per call.
        getBounds(c);
        return w(c) ? Layout.Alignment.ALIGN_CENTER : Layout.Alignment.ALIGN_NORMAL;
    }

    @Override
    public void getLongTextBounds(Rect outBounds) {
        ComplicationData data = getComplicationData();
        getBounds(outBounds);

        boolean placeEnd = !w(outBounds);
        // d_2.f is applied only when w() is false; the d_2.g step below still applies whenever l()
        // is set.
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
            // With l() present, gravity is CENTER_VERTICAL | BOTTOM.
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

        // Without l() this area is always empty.
        if (data.getLongTitle() == null) {
            outBounds.setEmpty();
            return;
        }

        if (!w(outBounds)) {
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

        if (data.getSmallImage() == null || w(bounds)) {
            bounds.setEmpty();
            return;
        }

        LayoutUtils.getLeftPart(bounds, bounds);
    }
}
