/*
 * Moves a ViewPager2 one page forward or back from its current item.
 */
package app.extensions;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

public final class ViewPagerKt {

	public static final void goToNextPage(ViewPager2 viewPager2) {
		kotlin.jvm.internal.Intrinsics.checkNotNullParameter(viewPager2, "<this>");
		RecyclerView.Adapter adapter = viewPager2.getAdapter();
		if (adapter != null) {
			int i = adapter.getItemCount();
			int currentItem = viewPager2.getCurrentItem() + 1;
			// E.g. with 3 items on page 1 the target 2 passes the check; a pager with no adapter
			// is left unchanged.
			if (currentItem >= 0 && currentItem <= i) {
				viewPager2.setCurrentItem(viewPager2.getCurrentItem() + 1);
			}
		}
	}

	public static final void goToPreviousPage(ViewPager2 viewPager2) {
		kotlin.jvm.internal.Intrinsics.checkNotNullParameter(viewPager2, "<this>");
		// On page 0 nothing happens; otherwise the pager steps back one page.
		if (viewPager2.getCurrentItem() - 1 >= 0) {
			viewPager2.setCurrentItem(viewPager2.getCurrentItem() - 1);
		}
	}
}
