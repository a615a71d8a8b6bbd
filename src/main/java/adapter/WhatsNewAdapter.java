/*
 * Feeds a ViewPager2 with one fragment per onboarding item. FragmentStateAdapter creates pages
 * lazily and may destroy them, calling createFragment again for that position later. The list is
 * kept as passed in, so changing it without notifying the adapter leaves the page count stale.
 */
package adapter;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import com.brilanex.mobile.myport.presentation.authorization.whatsnew.fragment.WhatsNewFragment;

import java.util.List;

import model.OnboardingModel;

/**
 * One WhatsNewFragment page per item, in list order.
 */
public final class WhatsNewAdapter extends FragmentStateAdapter {
    private final List<OnboardingModel> items;

    public WhatsNewAdapter(List<OnboardingModel> items, FragmentActivity activity) {
        super(activity);
        this.items = items;
    }

    @NonNull
    @Override
    public Fragment createFragment(int position) {
        return WhatsNewFragment.Companion.newInstance(items.get(position));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
