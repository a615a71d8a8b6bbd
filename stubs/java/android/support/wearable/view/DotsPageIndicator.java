/*
 * Stand-in for android.support.wearable.view.DotsPageIndicator of the Wear OS support library
 * (com.google.android.support:wearable), which no registry used here serves: the members the doorbell screen
 * calls. One dot a page of its GridViewPager, the current one filled.
 */
package android.support.wearable.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class DotsPageIndicator extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int dotSpacing = 20;
    private GridViewPager pager;

    public DotsPageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDotSpacing(int spacing) {
        dotSpacing = spacing;
        invalidate();
    }

    public void setPager(GridViewPager gridViewPager) {
        pager = gridViewPager;
        pager.setOnPageChanged(this::invalidate);
        invalidate();
    }

    /** As wide as its dots and one spacing high, so that it sits where its layout puts it, not over the pages. */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int count = pager == null ? 0 : pager.getColumnCount();
        setMeasuredDimension(resolveSize((count + 1) * dotSpacing, widthMeasureSpec), resolveSize(dotSpacing, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (pager == null) {
            return;
        }
        int count = pager.getColumnCount();
        float radius = dotSpacing / 4f;
        float start = (getWidth() - (count - 1) * dotSpacing) / 2f;
        for (int i = 0; i < count; i++) {
            paint.setColor(i == pager.getCurrentColumn() ? Color.WHITE : Color.GRAY);
            canvas.drawCircle(start + i * dotSpacing, getHeight() / 2f, radius, paint);
        }
    }
}
