package app.channels;

import android.graphics.Rect;
import android.support.wearable.complications.ComplicationData;
import android.text.Layout;
import android.view.Gravity;

public class e_2 extends c_2 {

    private final Rect c = new Rect();

    // True when neither g() nor v() is set, or when the bounds are not wide.
    private boolean w(Rect bounds) {
        ComplicationData data = b();
        boolean noTextToRender =
                data.g() == null &&
                data.v() == null;
        return noTextToRender || !d_2.h(bounds);
    }

    @Override
    public void c(Rect outBounds) {
        ComplicationData data = b();
        // Fills the bounds first because w() inspects them.
        a(outBounds);
        // Drawn only when g() is set and v() is not; r() requires v() set, so at most one of c()
        // and r() is non-empty.
        boolean hasSecondaryText =
                data.g() != null &&
                data.v() == null;
        if (!hasSecondaryText || w(outBounds)) {
            outBounds.setEmpty();
            return;
        }

        d_2.e(outBounds, outBounds);
    }

    @Override
    public Layout.Alignment e() {
        // Uses the scratch rect c so no Rect is allocated per call.
        a(c);
        return w(c) ? Layout.Alignment.ALIGN_CENTER : Layout.Alignment.ALIGN_NORMAL;
    }

    @Override
    public void f(Rect outBounds) {
        ComplicationData data = b();
        a(outBounds);

        boolean placeEnd = !w(outBounds);
        // d_2.f is applied only when w() is false; the d_2.g step below still applies whenever l()
        // is set.
        if (placeEnd) {
            d_2.f(outBounds, outBounds);
        }

        if (data.l() != null) {
            d_2.g(outBounds, outBounds);
        }
    }

    @Override
    public int g() {
        ComplicationData data = b();
        int gravity = Gravity.CENTER_VERTICAL;

        if (data.l() != null) {
            // With l() present, gravity is CENTER_VERTICAL | BOTTOM.
            gravity |= Gravity.BOTTOM;
        }
        return gravity;
    }

    @Override
    public Layout.Alignment h() {
        return e();
    }

    @Override
    public void i(Rect outBounds) {
        ComplicationData data = b();
        a(outBounds);

        // Without l() this area is always empty.
        if (data.l() == null) {
            outBounds.setEmpty();
            return;
        }

        if (!w(outBounds)) {
            d_2.f(outBounds, outBounds);
        }
        d_2.b(outBounds, outBounds);
    }

    @Override
    public int j() {
        return Gravity.TOP;
    }

    @Override
    public void r(Rect bounds) {
        ComplicationData data = b();
        a(bounds);

        if (data.v() == null || w(bounds)) {
            bounds.setEmpty();
            return;
        }

        d_2.e(bounds, bounds);
    }
}
