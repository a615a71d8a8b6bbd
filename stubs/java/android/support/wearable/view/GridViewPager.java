/*
 * Stand-in for android.support.wearable.view.GridViewPager of the Wear OS support library
 * (com.google.android.support:wearable), which no registry used here serves: the members the doorbell screen
 * calls. It adds each page of its adapter (every page stays created) and shows the current one; a horizontal
 * swipe moves one column.
 */
package android.support.wearable.view;

import android.app.Fragment;
import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Unlike the library's pager, which lays its pages out in rows and columns and scrolls between
 * them, this stub creates row 0's fragments all at once and switches pages by visibility alone, so
 * smoothScroll has no effect and only horizontal flings move.
 */
public class GridViewPager extends FrameLayout {
    private FragmentGridPagerAdapter adapter;
    private final List<View> pages = new ArrayList<>();
    private int currentRow;
    private int currentColumn;
    private int offscreenPageCount = 1;
    private Runnable onPageChanged;
    private final GestureDetector swipes;

    public GridViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        swipes = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                if (Math.abs(velocityX) > Math.abs(velocityY)) {
                    setCurrentItem(currentRow, currentColumn + (velocityX < 0 ? 1 : -1), true);
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * Stored only; every page stays created whatever the count, where the library keeps only this
     * many pages beside the current one.
     */
    public void setOffscreenPageCount(int count) {
        offscreenPageCount = count;
    }

    public int getOffscreenPageCount() {
        return offscreenPageCount;
    }

    public void setAdapter(FragmentGridPagerAdapter gridAdapter) {
        adapter = gridAdapter;
        removeAllViews();
        pages.clear();
        android.app.FragmentTransaction transaction = adapter.getFragmentManager().beginTransaction();
        for (int column = 0; column < adapter.getColumnCount(0); column++) {
            FrameLayout page = new FrameLayout(getContext());
            page.setId(View.generateViewId());
            addView(page);
            pages.add(page);
            Fragment fragment = adapter.getFragment(0, column);
            transaction.add(page.getId(), fragment);
        }
        transaction.commitNow();
        setCurrentItem(0, 0, false);
    }

    public FragmentGridPagerAdapter getAdapter() {
        return adapter;
    }

    /** Shows the page at (row, column); a column outside the grid is ignored. */
    public void setCurrentItem(int row, int column, boolean smoothScroll) {
        if (adapter == null || column < 0 || column >= pages.size()) {
            return;
        }
        currentRow = row;
        currentColumn = column;
        for (int i = 0; i < pages.size(); i++) {
            pages.get(i).setVisibility(i == column ? VISIBLE : INVISIBLE);
        }
        if (onPageChanged != null) {
            onPageChanged.run();
        }
    }

    public int getCurrentColumn() {
        return currentColumn;
    }

    public int getColumnCount() {
        return pages.size();
    }

    void setOnPageChanged(Runnable listener) {
        onPageChanged = listener;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return swipes.onTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        swipes.onTouchEvent(event);
        return true;
    }
}
