/*
 * Feeds a ViewPager2 with onboarding pages. The item count is the list size, and each position
 * builds a new OnboardingFragment from the model at that index, so list order is page order.
 */
package app.onboarding.pages;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import com.brilanex.mobile.myport.presentation.authorization.onboarding.fragment.OnboardingFragment;

import java.util.List;

import model.OnboardingModel;

/**
 * One OnboardingFragment page per model, in list order.
 */
public final class OnboardingPagerAdapter extends FragmentStateAdapter {
    /**
     * Kept as passed in; both overrides read it on each call.
     */
    private final List<OnboardingModel> pages;

    public OnboardingPagerAdapter(List<OnboardingModel> pages, FragmentActivity activity) {
        super(activity);
        this.pages = pages;
    }

    @NonNull
    @Override
    public Fragment createFragment(int position) {
        return OnboardingFragment.Companion.newInstance(pages.get(position));
    }

    @Override
    public int getItemCount() {
        return pages.size();
    }
}
