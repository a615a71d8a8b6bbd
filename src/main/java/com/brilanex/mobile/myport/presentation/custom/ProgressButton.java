/*
 * A button with a progress indicator laid over it in a FrameLayout, whose title is read from XML.
 * Click listeners and programmatic clicks are forwarded to the inner button, so the frame acts
 * only as a container. showProgress and hideProgress toggle just the indicator and leave the
 * button's enabled state as it is.
 */
package com.brilanex.mobile.myport.presentation.custom;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import ui.binding.ProgressButtonBinding;

import app.extensions.ViewUtils;

import kotlin.jvm.internal.DefaultConstructorMarker;

import com.brilanex.mobile.myport.R;

public final class ProgressButton extends FrameLayout {
    private final AttributeSet attributes;
    private final ProgressButtonBinding binding;

    public ProgressButton(Context context, AttributeSet attributes, int styleAttr) {
        super(context, attributes, styleAttr);
        this.attributes = attributes;
        this.binding = ProgressButtonBinding.inflate(LayoutInflater.from(context), this);
        applyStyledAttributes();
    }

    // Default-arguments constructor: bit 2 drops the attributes, bit 4 drops the style attribute.
    public ProgressButton(Context context, AttributeSet attributes, int styleAttr, int mask, DefaultConstructorMarker defaultConstructorMarker) {
        // Example: mask 4 gives (context, attrs, 0), and mask 6 gives (context, null, 0).
        this(context, (mask & 2) != 0 ? null : attributes, (mask & 4) != 0 ? 0 : styleAttr);
    }

    public ProgressButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0, 4, null);
    }

    public ProgressButton(Context context) {
        this(context, null, 0, 6, null);
    }

    private final void applyStyledAttributes() {
        Context context = getContext();
        if (context != null) {
            // Index 0 of R.styleable.ProgressButton is read as the button's title. A missing
            // attribute sets null text.
            TypedArray typedArray = context.obtainStyledAttributes(this.attributes, R.styleable.ProgressButton);
            if (typedArray != null) {
                setTitle(typedArray.getString(0));
                typedArray.recycle();
            }
        }
    }

    private final void setTitle(String title) {
        this.binding.button.setText(title);
    }

    public final void hideProgress() {
        ViewUtils.setGone(this.binding.progressBar);
    }

    public final void showProgress() {
        ViewUtils.showView(this.binding.progressBar);
    }

    @Override
    public boolean performClick() {
        // super.performClick handles the frame's own click, which has no listener because
        // setOnClickListener is redirected. The returned value comes from the inner button's
        // click.
        super.performClick();
        return this.binding.button.performClick();
    }

    @Override
    public void setOnClickListener(View.OnClickListener onClickListener) {
        // The listener lands on the inner button, so both real taps on it and performClick on this
        // view reach it.
        this.binding.button.setOnClickListener(onClickListener);
    }
}
