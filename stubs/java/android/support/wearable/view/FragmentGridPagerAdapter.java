/*
 * Stand-in for android.support.wearable.view.FragmentGridPagerAdapter of the Wear OS support library
 * (com.google.android.support:wearable), which no registry used here serves: a grid of pages, each a fragment,
 * with the members the doorbell screen implements and its GridViewPager uses.
 */
package android.support.wearable.view;

import android.app.Fragment;
import android.app.FragmentManager;

public abstract class FragmentGridPagerAdapter {
    private final FragmentManager fragmentManager;

    public FragmentGridPagerAdapter(FragmentManager fm) {
        fragmentManager = fm;
    }

    public abstract Fragment getFragment(int row, int column);

    public abstract int getRowCount();

    public abstract int getColumnCount(int row);

    FragmentManager getFragmentManager() {
        return fragmentManager;
    }
}
