/*
 * Fills a navigation-drawer menu item with a custom row. bindItem replaces the item's action view
 * with an inflated row layout, then the two private helpers search that action view for child
 * views. They set a per-item start icon, a fixed right-arrow end icon and the label text. The
 * helpers depend on the action view already being set, and in this class they are called only from
 * bindItem after setActionView.
 */
package navdrawer.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.MenuItem;
import android.view.View;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.StringRes;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;

import com.brilanex.mobile.myport.R;

import kotlin.jvm.internal.Intrinsics;

public final class NavDrawerItemPresenter {

    /**
     * Used only to resolve drawables; the label is set by resource id, so the text view resolves
     * that string itself.
     */
    @NonNull private final Context context;

    public NavDrawerItemPresenter(@NonNull final Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        this.context = context;
    }

    private void setItemIcon(
        final int imageIconId,
        @DrawableRes final int imageIconResId,
        @NonNull final MenuItem currentMenuItem) {

        // Reads the row that bindItem inflated; before setActionView there would be no row to
        // search.
        final View barView = currentMenuItem.getActionView();

        final View item = barView.findViewById(imageIconId);
        Intrinsics.checkNotNullExpressionValue(item, "currentMenuItem.actionVi\u2026findViewById(imageIconId)");

        // The cast assumes the id names an AppCompatImageView in the row layout; any other view
        // type throws ClassCastException here.
        final AppCompatImageView appCompatImageView = (AppCompatImageView) item;
        final Drawable drawableIcon = ContextCompat.getDrawable(context, imageIconResId);

        appCompatImageView.setImageDrawable(drawableIcon);
    }

    private void setItemName(
        @NonNull final MenuItem currentMenuItem,
        @StringRes final int itemNameResId) {

        final View barView = currentMenuItem.getActionView();
        final int itemNameId = R.id.tvpNavDrawerItemName;

        final View item = barView.findViewById(itemNameId);
        Intrinsics.checkNotNullExpressionValue(item, "currentMenuItem.actionVi\u2026.findViewById(itemNameId)");

        final AppCompatTextView appCompatTextView = (AppCompatTextView) item;

        appCompatTextView.setText(itemNameResId);
    }

    public void bindItem(
        @NonNull final MenuItem navigationDrawerMenuItem,
        @DrawableRes final int leftIconResId,
        @StringRes final int itemNameResId
    ) {
        Intrinsics.checkNotNullParameter(navigationDrawerMenuItem, "navigationDrawerMenuItem");

        // Must come first: it inflates the row layout as the item's action view, and every later
        // lookup searches inside that view.
        final MenuItem currentMenuItem = navigationDrawerMenuItem.setActionView(
            R.layout.navigation_drawer_item
        );
        Intrinsics.checkNotNullExpressionValue(currentMenuItem, "currentMenuItem");

        final int startIconId = R.id.ivNavDrawerStartIcon;
        setItemIcon(startIconId, leftIconResId, currentMenuItem);

        final int endIconId = R.id.ivNavDrawerEndIcon;
        // The end icon is the same arrow for every item; only the start icon and the name vary per
        // call.
        final int endIconResId = R.drawable.ic_arrow_right;

        setItemIcon(endIconId, endIconResId, currentMenuItem);
        setItemName(currentMenuItem, itemNameResId);
    }
}
