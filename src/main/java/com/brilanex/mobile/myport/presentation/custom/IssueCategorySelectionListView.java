/*
 * A ListView that, once scrolled away from its very top, asks its parent not to intercept touch
 * events, so drags keep scrolling the list instead of the container around it. The intercept and
 * touch paths make the same check and then pass the event to the base ListView unchanged.
 */
package com.brilanex.mobile.myport.presentation.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.AbsListView;
import android.widget.ListView;

public class IssueCategorySelectionListView extends ListView {
    public IssueCategorySelectionListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    // True when the list has children and is not scrolled to its very top.
    public boolean isScrollAtEdge(AbsListView v) {
        if (v != null && v.getChildCount() > 0) {
            boolean scrollUp = v.getFirstVisiblePosition() != 0 || v.getChildAt(0).getTop() != 0;
            // scrollDown can only be true when scrollUp already is, so the returned value depends
            // on scrollUp alone.
            boolean scrollDown = scrollUp && v.getLastVisiblePosition() == v.getChildCount();
            if (scrollUp || scrollDown) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (isScrollAtEdge(this)) {
            // The parent stops intercepting for the rest of the current gesture. The base class
            // still decides how the event itself is handled.
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (isScrollAtEdge(this)) {
            getParent().requestDisallowInterceptTouchEvent(true);
            return super.onTouchEvent(ev);
        }
        return super.onTouchEvent(ev);
    }
}
