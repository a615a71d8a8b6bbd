package app.channels;

import android.graphics.Rect;
import android.support.wearable.complications.ComplicationData;
import android.text.Layout;
import android.view.Gravity;

/**
 * Layout that places part of its content through a nested g_2 inside scaled-down bounds.
 */
public class f_2 extends c_2 {

    /**
     * f is about 0.7071; combined with 0.7 in w() the factor is about 0.495.
     */
    private static final float f = (float) (1.0 / Math.sqrt(2));

    /** Nested layout whose rects are offset into d_4. */
    private final g_2 c = new g_2();

    /** Scaled bounds from k(); sizes and offsets the nested layout. */
    private final Rect d_4 = new Rect();

    /** Scratch rectangle for use during computation. */
    private final Rect e = new Rect();

    private void w() {
        // b() is null until data is first set, and the nested layout is then left unsized.
        if (b() != null) {
            k(d_4);
            // d_4 starts from k(), which already applied d_2.i with 0.95, and then gets d_2.i with
            // about 0.495.
            d_2.i(d_4, d_4, f * 0.7f);
            // Nested rects come back relative to a d_4-sized area, so callers offset them by d_4's
            // top-left.
            c.v(
                    d_4.width(), d_4.height(), b());
        }
    }

    @Override
    public void c(Rect outBounds) {
        ComplicationData data = b();

        // Without g() the area is empty, and bounds are not computed.
        if (data.g() == null) {
            outBounds.setEmpty();
            return;
        }

        a(outBounds);
        // The nested layout is used only when p() is set and d_2.h is false for the bounds.
        if (data.p() != null && !d_2.h(outBounds)) {
            c.c(outBounds);
            outBounds.offset(d_4.left, d_4.top);
        } else {
            d_2.i(outBounds, d_4, 0.7f);
        }
    }

    @Override
    public void k(Rect outBounds) {
        a(outBounds);
        if (b().p() == null ||
                !d_2.h(outBounds)) {
            d_2.c(outBounds, outBounds);
        } else {
            d_2.e(outBounds, outBounds);
        }
        // The 0.95 scale is always applied last, after either d_2.c or d_2.e.
        d_2.i(outBounds, outBounds, 0.95f);
    }

    @Override
    public Layout.Alignment l() {
        a(e);
        // Uses the scratch rect e so no Rect is allocated per call.
        if (d_2.h(e)) {
            return Layout.Alignment.ALIGN_NORMAL;
        } else {
            return c.l();
        }
    }

    @Override
    public int n() {
        ComplicationData data = b();
        a(e);
        if (d_2.h(e)) {
            if (data.r() != null) {
                return Gravity.BOTTOM;
            } else {
                return Gravity.CENTER_VERTICAL;
            }
        } else {
            return c.n();
        }
    }

    @Override
    public void p(Rect outBounds) {
        ComplicationData data = b();
        // Empty unless both r() and p() are set.
        if (data.r() == null ||
                data.p() == null) {
            outBounds.setEmpty();
            return;
        }

        a(outBounds);
        if (d_2.h(outBounds)) {
            d_2.f(outBounds, outBounds);
            d_2.b(outBounds, outBounds);
        } else {
            c.p(outBounds);
            outBounds.offset(d_4.left, d_4.top);
        }
    }

    @Override
    public void m(Rect outBounds) {
        ComplicationData data = b();
        if (data.p() == null) {
            outBounds.setEmpty();
            return;
        }

        a(outBounds);
        if (d_2.h(outBounds)) {
            if (data.r() != null && data.g() == null) {
                d_2.f(outBounds, outBounds);
                d_2.g(outBounds, outBounds);
            } else {
                d_2.f(outBounds, outBounds);
            }
        } else {
            c.m(outBounds);
            outBounds.offset(d_4.left, d_4.top);
        }
    }

    @Override
    public Layout.Alignment o() {
        return l();
    }

    @Override
    public int q() {
        return Gravity.TOP;
    }


    // Each change recomputes d_4 and the size of the nested layout.

    @Override
    public void s(ComplicationData data) {
        // super.s runs first so that b() returns the new data when w() recomputes d_4; t() and u()
        // follow the same order.
        super.s(data);
        w();
    }

    @Override
    public void t(int iconPadding) {
        super.t(iconPadding);
        w();
    }

    @Override
    public void u(int iconScale) {
        super.u(iconScale);
        w();
    }
}
