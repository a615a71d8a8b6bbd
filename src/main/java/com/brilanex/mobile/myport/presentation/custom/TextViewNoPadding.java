/*
 * A text view sized and drawn to the tight glyph bounds of its text instead of the usual line
 * height and padding. measureText fills the shared textBounds rectangle from the paint. onMeasure
 * uses that rectangle for the view size, and onDraw shifts the text so the top-left of the glyphs
 * lands at the view's origin.
 */
package com.brilanex.mobile.myport.presentation.custom;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class TextViewNoPadding extends AppCompatTextView {
    /**
     * Reused by every measure and draw; onDraw offsets it in place, so measureText recomputes it
     * before each use.
     */
    private final Rect textBounds;

    public TextViewNoPadding(Context context) {
        this(context, (AttributeSet)null, 0, 6, (DefaultConstructorMarker)null);
    }

    public TextViewNoPadding(Context context, AttributeSet attrs) {
        this(context, attrs, 0, 4, (DefaultConstructorMarker)null);
    }

    public TextViewNoPadding(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.textBounds = new Rect();
    }

    // Default-arguments constructor: bit 2 of the mask defaults attrs, bit 4 defaults defStyleAttr.
    public TextViewNoPadding(Context context, AttributeSet attrs, int defStyleAttr, int mask, DefaultConstructorMarker marker) {
        this(context, (mask & 2) != 0 ? null : attrs, (mask & 4) != 0 ? 0 : defStyleAttr);
    }

    private final String measureText() {
        String text = this.getText().toString();
        int textLength = text.length();
        // The paint is given the current text size before measuring, so the bounds match what is
        // drawn.
        this.getPaint().setTextSize(this.getTextSize());
        this.getPaint().getTextBounds(text, 0, textLength, this.textBounds);
        if (textLength == 0) {
            // Empty text gets zero width, so onMeasure yields a width of 1.
            this.textBounds.right = this.textBounds.left;
        }

        return text;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        String text = this.measureText();
        // Example: bounds left 2, top -30, bottom 8. The text is drawn at x -2; after the offset
        // the rectangle's bottom is 38, so y is 38 - 8 = 30, putting the glyph tops at 0.
        int drawTextX = this.textBounds.left;
        int baseLine = this.textBounds.bottom;
        this.textBounds.offset(-drawTextX, -this.textBounds.top);
        this.getPaint().setAntiAlias(true);
        this.getPaint().setColor(this.getCurrentTextColor());
        canvas.drawText(text, (float)(-drawTextX), (float)(this.textBounds.bottom - baseLine), this.getPaint());
    }

    /**
     * Its size follows the glyph bounds, which TextView's own relayout check on a new text does not see (an empty
     * name, then "A", keeps the line height): so a new text is measured again.
     */
    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The measured size from super is replaced below, so the measure specs and padding do not
        // affect the final size.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        this.measureText();
        // One pixel wider than the glyph bounds; the height is bottom minus top, for example 8 -
        // (-30) = 38.
        int width = this.textBounds.width() + 1;
        int height = -this.textBounds.top + this.textBounds.bottom;
        this.setMeasuredDimension(width, height);
    }
}
