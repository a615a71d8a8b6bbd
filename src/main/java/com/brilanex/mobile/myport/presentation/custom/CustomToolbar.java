/*
 * A toolbar row with optional start and end icons, a title, a subtitle and an end text button,
 * inflated into this LinearLayout. Attributes are applied once in the constructor in a fixed order
 * that matters: the end icon is set before the end button, and setEndButton refuses to show the
 * button while the end icon's container is visible. Public methods let screens change texts,
 * icons, container visibility and click handlers later.
 */
package com.brilanex.mobile.myport.presentation.custom;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;

import ui.binding.CustomToolbarBinding;

import app.extensions.TextViewKt;
import app.extensions.ViewUtils;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import com.brilanex.mobile.myport.R;

public final class CustomToolbar extends LinearLayout {
    private final AttributeSet attributes;
    private final CustomToolbarBinding binding;

    public CustomToolbar(Context context, AttributeSet attributes, int styleAttr) {
        super(context, attributes, styleAttr);
        this.attributes = attributes;
        this.binding = CustomToolbarBinding.inflate(LayoutInflater.from(context), this);
        applyStyledAttributes();
    }

    // Default-arguments constructor: bit 2 drops the attributes, bit 4 drops the style attribute.
    public CustomToolbar(Context context, AttributeSet attributes, int styleAttr, int mask, DefaultConstructorMarker defaultConstructorMarker) {
        // Example: mask 4 turns (context, attrs, 0, 4) into (context, attrs, 0), and mask 6 also
        // drops the attributes.
        this(context, (mask & 2) != 0 ? null : attributes, (mask & 4) != 0 ? 0 : styleAttr);
    }

    public CustomToolbar(Context context, AttributeSet attrs) {
        this(context, attrs, 0, 4, null);
    }

    public CustomToolbar(Context context) {
        this(context, null, 0, 6, null);
    }

    private final void applyStyledAttributes() {
        Context context = getContext();
        if (context != null) {
            // Indices as used below: 4 title, 3 subtitle end icon, 2 start icon, 0 end icon, 1 end
            // button text. Because setEndIcon runs before setEndButton, a toolbar given both shows
            // only the icon.
            TypedArray typedArray = context.obtainStyledAttributes(this.attributes, R.styleable.CustomToolbar);
            if (typedArray != null) {
                // getString returns a String, so this picks the String overload of setTitle, which
                // ignores null and highlights the app name.
                setTitle(typedArray.getString(4));
                setSubtitleEndIcon(typedArray.getDrawable(3));
                setStartIcon(typedArray.getDrawable(2));
                setEndIcon(typedArray.getDrawable(0));
                setEndButton(typedArray.getString(1));
                typedArray.recycle();
            }
        }
    }

    /**
     * Only a non-null drawable both sets the image and reveals the container. Null leaves the
     * container as the layout defines it.
     */
    private final void setEndIcon(Drawable drawable) {
        if (drawable == null) {
        } else {
            this.binding.endIcon.setImageDrawable(drawable);
            ViewUtils.showView(this.binding.endContainer);
        }
    }

    private final void setStartIcon(Drawable drawable) {
        if (drawable == null) {
        } else {
            this.binding.startIcon.setImageDrawable(drawable);
            ViewUtils.showView(this.binding.startContainer);
        }
    }

    /**
     * Hides only the container. The drawable and click listener remain, so showEndIcon brings both
     * back.
     */
    public final void hideEndIcon() {
        ViewUtils.setInvisible(this.binding.endContainer);
    }

    public final void hideStartIcon() {
        ViewUtils.setInvisible(this.binding.startContainer);
    }

    public final void clearSubtitleEndIcon() {
        this.binding.subtitleText.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
    }

    /**
     * setSelected(true) is what lets a TextView with marquee ellipsizing scroll. It only scrolls
     * if the layout gives the subtitle that ellipsize mode.
     */
    public final void enableSubtitleMarquee() {
        AppCompatTextView subtitleText = this.binding.subtitleText;
        Intrinsics.checkNotNullExpressionValue(subtitleText, "binding.tvCustomToolbarSubtitle");
        subtitleText.setSelected(true);
        TextViewKt.highlightAppName(subtitleText);
    }

    public final void showEndIcon() {
        ViewUtils.showView(this.binding.endContainer);
    }

    public final void showStartIcon() {
        ViewUtils.showView(this.binding.startContainer);
    }

    /**
     * TextView.getText is never null, so an unset title gives an empty string.
     */
    public final String getTitle() {
        return this.binding.titleText.getText().toString();
    }

    /**
     * The end button is skipped whenever the end icon container is visible or the title is
     * null, so an end icon always wins over the button.
     */
    public final void setEndButton(String title) {
        View endContainer = this.binding.endContainer;
        Intrinsics.checkNotNullExpressionValue(endContainer, "binding.llCustomToolbarEndIcon");
        if (endContainer.getVisibility() == View.VISIBLE) {
            return;
        } else if (title == null) {
            return;
        }
        this.binding.endButton.setText(title);
        ViewUtils.showView(this.binding.endButton);
    }

    /**
     * Unlike the private drawable overload, this never changes the container's visibility, and
     * null clears the image. Call showEndIcon to reveal it.
     */
    public final void setEndIcon(Integer icon) {
        if (icon == null) {
            this.binding.endIcon.setImageDrawable(null);
        } else {
            this.binding.endIcon.setImageResource(icon);
        }
    }

    public final void setOnEndButtonClickListener(View.OnClickListener onClickListener) {
        Intrinsics.checkNotNullParameter(onClickListener, "onClickListener");
        this.binding.endButton.setOnClickListener(onClickListener);
    }

    public final void setOnEndIconClickListener(View.OnClickListener onClickListener) {
        Intrinsics.checkNotNullParameter(onClickListener, "onClickListener");
        this.binding.endContainer.setOnClickListener(onClickListener);
    }

    public final void setOnStartIconClickListener(View.OnClickListener onClickListener) {
        Intrinsics.checkNotNullParameter(onClickListener, "onClickListener");
        this.binding.startContainer.setOnClickListener(onClickListener);
    }

    /**
     * Unlike the other listener setters, this accepts null, which removes the subtitle's click
     * handler.
     */
    public final void setOnSubtitleClickListener(View.OnClickListener onClickListener) {
        this.binding.subtitleText.setOnClickListener(onClickListener);
    }

    public final void setSubtitle(CharSequence subtitle) {
        TextView subtitleText = this.binding.subtitleText;
        subtitleText.setText(subtitle);
        ViewUtils.showView(subtitleText);
    }

    public final void setSubtitleEndIcon(Drawable drawable) {
        AppCompatTextView subtitleText = this.binding.subtitleText;
        Intrinsics.checkNotNullExpressionValue(subtitleText, "binding.tvCustomToolbarSubtitle");
        // Kotlin default-argument call: mask 11 (bits 1, 2 and 8) leaves the first, second and
        // fourth drawables to their defaults, so only the third slot receives the given drawable.
        TextViewKt.setDrawables$default(subtitleText, null, null, drawable, null, 11, null);
    }

    /**
     * Shows the text as given and makes the view visible even for null, without the app-name
     * highlight the String overload adds.
     */
    public final void setTitle(CharSequence title) {
        TextView titleText = this.binding.titleText;
        titleText.setText(title);
        ViewUtils.showView(titleText);
    }

    /**
     * A null title is ignored, leaving the current text and visibility unchanged.
     */
    public final void setTitle(String title) {
        if (title == null) {
        } else {
            TextView titleText = this.binding.titleText;
            titleText.setText(title);
            Intrinsics.checkNotNullExpressionValue(titleText, "");
            TextViewKt.highlightAppName(titleText);
            ViewUtils.showView(titleText);
        }
    }
}
