package app.channels;

import android.graphics.Rect;
import android.support.wearable.complications.ComplicationData;
import android.text.Layout;
import android.view.Gravity;

public class g_2 extends c_2 {

    private final Rect c = new Rect();

    @Override
    public void c(Rect outBounds) {
        ComplicationData data = b();
        if (data.g() == null) {
            outBounds.setEmpty();
            return;
        }

        a(outBounds);
        // When d_2.h is true, only d_2.e applies; otherwise d_2.c, d_2.g and d_2.c run in that
        // order on the same rect.
        if (d_2.h(outBounds)) {
            d_2.e(outBounds, outBounds);
        } else {
            d_2.c(outBounds, outBounds);
            d_2.g(outBounds, outBounds);
            d_2.c(outBounds, outBounds);
        }
    }

    @Override
    public Layout.Alignment l() {
        ComplicationData data = b();
        a(c);
        // ALIGN_NORMAL requires both d_2.h on the bounds and g() set; every other case centres.
        if (d_2.h(c) && data.g() != null) {
            return Layout.Alignment.ALIGN_NORMAL;
        } else {
            return Layout.Alignment.ALIGN_CENTER;
        }
    }

    @Override
    public int n() {
        ComplicationData data = b();
        // BOTTOM uses the same condition under which p() is non-empty.
        if (data.r() != null &&
                data.g() == null) {
            return Gravity.BOTTOM;
        } else {
            return Gravity.CENTER_VERTICAL;
        }
    }

    @Override
    public void p(Rect outBounds) {
        ComplicationData data = b();
        // Drawn only when g() is absent and r() is present.
        if (data.g() != null ||
                data.r() == null) {
            outBounds.setEmpty();
            return;
        }

        a(outBounds);
        d_2.b(outBounds, outBounds);
    }

    @Override
    public void m(Rect outBounds) {
        ComplicationData data = b();
        a(outBounds);
        // With neither g() nor r() set, the bounds stay exactly as a() filled them.
        if (data.g() != null) {
            if (d_2.h(outBounds)) {
                d_2.f(outBounds, outBounds);
            } else {
                d_2.c(outBounds, outBounds);
                d_2.b(outBounds, outBounds);
            }
        } else if (data.r() != null) {
            d_2.g(outBounds, outBounds);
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

}
