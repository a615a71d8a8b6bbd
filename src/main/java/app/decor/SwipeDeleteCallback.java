/*
 * Paints a delete hint behind list items that the user swipes to the left. Movement flags allow
 * only left swipes and no drag, and onMove always returns false. While an item moves, onChildDraw
 * fills the exposed strip to its right with the background color. It then draws the icon centred
 * vertically, with its right margin equal to its vertical gap. When a swipe is cancelled, that
 * strip is erased with a clearing paint instead. Handling a completed swipe is left to subclasses.
 */
package app.decor;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Base class to implement swipe to delete action.
 * It draws the drawableIcon icon and backgroundColor color to indicate the swipe area.
 */
public abstract class SwipeDeleteCallback extends ItemTouchHelper.Callback {

    private final Drawable icon;
    private final int backgroundColor;
    /**
     * CLEAR transfer mode makes drawRect erase pixels rather than paint over them.
     */
    private final Paint clearPaint;
    private final ColorDrawable background;
    private final int iconWidth;
    private final int iconHeight;

    public SwipeDeleteCallback(Drawable drawableIcon, int backgroundColor) {
        super();
        this.icon = drawableIcon;
        this.backgroundColor = backgroundColor;
        clearPaint = new Paint();
        background = new ColorDrawable();
        clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        // The icon's size is read once, from its intrinsic dimensions, so drawableIcon must not be
        // null.
        iconWidth = drawableIcon.getIntrinsicWidth();
        iconHeight = drawableIcon.getIntrinsicHeight();
    }

    private void clearRect(Canvas c, float left, float top, float right, float bottom) {
        c.drawRect(left, top, right, bottom, clearPaint);
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // Zero drag flags plus LEFT means the item can only be swiped toward the left edge.
        return makeMovementFlags(0, ItemTouchHelper.LEFT);
    }

    @Override
    public float getSwipeThreshold(RecyclerView.ViewHolder viewHolder) {
        // A swipe counts only past 70% of the item's width; for example, a 1000 px wide row must
        // move 700 px.
        return 0.7f;
    }

    @Override
    public void onChildDraw(
        Canvas c, RecyclerView recyclerView,
        RecyclerView.ViewHolder viewHolder, float dX, float dY,
        int actionState, boolean isCurrentlyActive
    ) {
        super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
        View itemView = viewHolder.itemView;
        int itemHeight = itemView.getHeight();
        // Swipe cancelled: clear the area and let the default drawing finish
        if (dX == 0f && !isCurrentlyActive) {
            clearRect(c, itemView.getRight() + dX, (float) itemView.getTop(), (float) itemView.getRight(), (float) itemView.getBottom());
            super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
            return;
        }
        background.setColor(backgroundColor);
        // dX is negative while swiping left, so right + dX is the left edge of the exposed strip.
        // For example, right 1080 and dX -300 fill x 780 to 1080.
        background.setBounds(itemView.getRight() + (int) dX, itemView.getTop(), itemView.getRight(), itemView.getBottom());
        background.draw(c);

        int iconTop = itemView.getTop() + (itemHeight - iconHeight) / 2;
        // For example, itemHeight 120 and iconHeight 48 give a margin of 36, so the icon sits 36
        // px from the top and, with iconWidth 48, spans right-84 to right-36.
        int iconMargin = (itemHeight - iconHeight) / 2;
        int iconLeft = itemView.getRight() - iconMargin - iconWidth;
        int iconRight = itemView.getRight() - iconMargin;
        int iconBottom = iconTop + iconHeight;

        icon.setBounds(iconLeft, iconTop, iconRight, iconBottom);
        icon.draw(c);
    }

    @Override
    public boolean onMove(
        RecyclerView recyclerView,
        RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder viewHolder1
    ) {
        return false;
    }
}
