package app.ui.util;

import cd.b0_2;

import com.skydoves.balloon.vectortext.VectorTextView;

import collections.k_2;

public final class BalloonIconFormKt {
    public static final void applyIconForm(VectorTextView $this$applyIconForm, rc.d_2 iconForm) {
        k_2.e($this$applyIconForm, "$this$applyIconForm");
        k_2.e(iconForm, "iconForm");
        // When iconForm.a() returns null, the view is left untouched and no params are applied.
        if (iconForm.a() != null) {
            Integer valueE = iconForm.e();
            Integer valueF = iconForm.f();
            Integer valueC = iconForm.c();
            uc.a_2 params = new uc.a_2(null, null, null, null, null, null, null, null, valueF, valueE, null, valueC, null, null, null, 29951, null);
            // Put the icon on the side of the text given by the icon gravity
            switch (iconForm.d()) {
                case LEFT:
                    params.r(iconForm.a());
                    params.s(iconForm.b());
                    break;
                case TOP:
                    params.v(iconForm.a());
                    params.w(iconForm.b());
                    break;
                case BOTTOM:
                    params.p(iconForm.a());
                    params.q(iconForm.b());
                    break;
                case RIGHT:
                    params.t(iconForm.a());
                    params.u(iconForm.b());
                    break;
                default:
                    // Any other gravity still applies params, with no icon on any side.
                    break;
            }
            b0_2 unit = b0_2.a;
            $this$applyIconForm.setDrawableTextViewParams(params);
        }
    }
}
