/*
 * A two-sided switch view: tapping its background flips a State between ENABLED and DISABLED,
 * reports the new state to an optional SelectListener, then recolours the start and end halves
 * through setChecked. The binding is lazy, but the constructor reads it at once through
 * setupClickListener, so the layout is inflated during construction. The state starts as DISABLED,
 * but no tint is applied until a click, setChecked or setSelectedListener runs.
 */
package com.brilanex.mobile.myport.presentation.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.NoWhenBranchMatchedException;
import kotlin.jvm.internal.DefaultConstructorMarker;

import com.brilanex.mobile.myport.R;

import ui.binding.SwitchImageBinding;

public final class SwitchImage extends LinearLayout {

    /**
     * Holds the BindingInitializer-backed lazy value; every child view is reached through
     * getBinding.
     */
    private final Lazy<SwitchImageBinding> binding;
    private State state;
    /**
     * May be null, in which case a click only retints the view.
     */
    private SwitchImage.SelectListener listener;

    public SwitchImage(Context context) {
        // Mask 6 has bits 2 and 4 set, so attrs becomes null and defStyleAttr becomes 0.
        this(context, (AttributeSet)null, 0, 6, (DefaultConstructorMarker)null);
    }

    public SwitchImage(Context context, AttributeSet attrs) {
        // Mask 4 defaults only defStyleAttr, to 0, and keeps the given attrs.
        this(context, attrs, 0, 4, (DefaultConstructorMarker)null);
    }

    public SwitchImage(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Must be assigned before setupClickListener, which reads the binding.
        this.binding = LazyKt.lazy(new BindingInitializer(context, this));
        this.state = SwitchImage.State.DISABLED;
        this.setupClickListener();
    }

    // Default-arguments constructor: bit 2 of the mask defaults attrs, bit 4 defaults defStyleAttr.
    public SwitchImage(Context context, AttributeSet attrs, int defStyleAttr, int mask, DefaultConstructorMarker marker) {
        this(context, (mask & 2) != 0 ? null : attrs, (mask & 4) != 0 ? 0 : defStyleAttr);
    }

    private final void setupClickListener() {
        this.getBinding().background.setOnClickListener(view -> onBackgroundClick(this, view));
    }

    // Toggles the state, notifies the listener and updates the tint.
    private static final void onBackgroundClick(SwitchImage switchImage, View view) {
        State toggled;
        // For example, a view in DISABLED becomes ENABLED, and a second tap returns it to
        // DISABLED.
        switch(switchImage.state) {
            case DISABLED:
                toggled = State.ENABLED;
                break;
            case ENABLED:
                toggled = State.DISABLED;
                break;
            default:
                throw new NoWhenBranchMatchedException();
        }

        State newState = toggled;
        // The listener runs before setChecked, so during the callback the stored state and tint
        // still show the old value.
        SwitchImage.SelectListener currentListener = switchImage.listener;
        if (currentListener != null) {
            currentListener.onStateChanged(newState);
        }

        switchImage.setChecked(newState);
    }

    /**
     * Highlights the end half with the accent colour and a white icon, and clears the start half's
     * background tint.
     */
    private final void applyDisabledTint() {
        SwitchImageBinding storeSwitchImageState = this.getBinding();
        storeSwitchImageState.background.setBackgroundTintList(this.getContext().getColorStateList(R.color.accent));
        storeSwitchImageState.endBackground.setBackgroundTintList(this.getContext().getColorStateList(R.color.accent));
        storeSwitchImageState.endIcon.setImageTintList(this.getContext().getColorStateList(R.color.white));
        storeSwitchImageState.startBackground.setBackgroundTintList(null);
        storeSwitchImageState.startIcon.setImageTintList(this.getContext().getColorStateList(R.color.switchImageDisabledImageTint));
    }

    /**
     * Mirror of applyDisabledTint: the start half gets the main green and a white icon, and the
     * end half is cleared.
     */
    private final void applyEnabledTint() {
        SwitchImageBinding storeSwitchImageState = this.getBinding();
        storeSwitchImageState.background.setBackgroundTintList(this.getContext().getColorStateList(R.color.mainGreen));
        storeSwitchImageState.startBackground.setBackgroundTintList(this.getContext().getColorStateList(R.color.mainGreen));
        storeSwitchImageState.startIcon.setImageTintList(this.getContext().getColorStateList(R.color.white));
        storeSwitchImageState.endBackground.setBackgroundTintList(null);
        storeSwitchImageState.endIcon.setImageTintList(this.getContext().getColorStateList(R.color.switchImageDisabledImageTint));
    }

    private final SwitchImageBinding getBinding() {
        return (SwitchImageBinding)this.binding.getValue();
    }

    public final void setChecked(State state) {
        switch(state) {
            case DISABLED:
                this.applyDisabledTint();
                break;
            case ENABLED:
                this.applyEnabledTint();
                break;
            default:
                break;
        }
        // The state is stored after tinting, so the next click toggles from this value.
        this.state = state;
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // Only the inner background is dimmed and disabled; a disabled view does not run its click
        // listener on taps.
        LinearLayout switchButtonBackground = this.getBinding().background;
        float alpha;
        if (enabled) {
            // Full opacity when enabled, 0.5 when disabled.
            alpha = 1.0F;
        } else {
            alpha = 0.5F;
        }

        switchButtonBackground.setAlpha(alpha);
        switchButtonBackground.setEnabled(enabled);
    }

    public final void setSelectedListener(SwitchImage.SelectListener selectListener) {
        // Passing null removes the listener.
        this.listener = selectListener;
        // Reapplies the tint for the current state, which also gives a fresh view its DISABLED
        // colours.
        this.setChecked(this.state);
    }

    public static enum State {
        ENABLED(0),
        DISABLED(1);

        State(int value) {
        }
    }

    public interface SelectListener {
        void onStateChanged(State state);
    }
}
