/*
 * Applies a balloon IconForm to a VectorTextView. The icon size, spacing and colour go into a new
 * VectorTextViewParams, the drawable and its resource are placed on the side chosen by the form's
 * gravity, and the params are then set on the view.
 */
package app.ui.util;

import com.skydoves.balloon.vectortext.VectorTextView;

import kotlin.jvm.internal.Intrinsics;

public final class BalloonIconFormKt {
    public static final void applyIconForm(VectorTextView $this$applyIconForm, com.skydoves.balloon.IconForm iconForm) {
        Intrinsics.checkNotNullParameter($this$applyIconForm, "$this$applyIconForm");
        Intrinsics.checkNotNullParameter(iconForm, "iconForm");
        // When iconForm.getDrawable() returns null, the view is left untouched and no params are applied.
        if (iconForm.getDrawable() != null) {
            Integer valueE = iconForm.getIconWidth();
            Integer valueF = iconForm.getIconSpace();
            Integer valueC = iconForm.getIconColor();
            // Only the icon space, width, height and colour are filled here; the drawable slots
            // stay empty until the switch below.
            com.skydoves.balloon.vectortext.VectorTextViewParams params = new com.skydoves.balloon.vectortext.VectorTextViewParams(null, null, null, null, null, null, null, null, false, valueF, valueE, iconForm.getIconHeight(), null, valueC, null, null, null);
            // Put the icon on the side of the text given by the icon gravity
            switch (iconForm.getIconGravity()) {
                // LEFT and RIGHT map to the start and end drawables, so in right-to-left layouts
                // the icon follows the reading direction rather than the physical side.
                case LEFT:
                    params.setDrawableStart(iconForm.getDrawable());
                    params.setDrawableStartRes(iconForm.getDrawableRes());
                    break;
                case TOP:
                    params.setDrawableTop(iconForm.getDrawable());
                    params.setDrawableTopRes(iconForm.getDrawableRes());
                    break;
                case BOTTOM:
                    params.setDrawableBottom(iconForm.getDrawable());
                    params.setDrawableBottomRes(iconForm.getDrawableRes());
                    break;
                case RIGHT:
                    params.setDrawableEnd(iconForm.getDrawable());
                    params.setDrawableEndRes(iconForm.getDrawableRes());
                    break;
                default:
                    // Any other gravity sets no drawable, yet the params with size and colour are
                    // still applied below.
                    break;
            }
            $this$applyIconForm.setDrawableTextViewParams(params);
        }
    }
}
