/*
 * Binds the onboarding screen layout: a next button, a back icon, a ViewPager2 and a worm dots
 * indicator under a ConstraintLayout root. inflate covers the no-parent case by delegating to
 * inflateWithGroup with a null parent and no attaching, and inflateWithGroup hands the inflated
 * root to bind, which checks all four children before building the binding.
 */
package ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager2.widget.ViewPager2;

import com.brilanex.mobile.myport.R;
import com.tbuonomo.viewpagerdotsindicator.WormDotsIndicator;

public final class OnboardingBinding2 implements ViewBinding {
  @NonNull private final ConstraintLayout rootView;

  @NonNull public final AppCompatButton nextButton;

  @NonNull public final AppCompatImageView backIcon;

  @NonNull public final ViewPager2 viewPager;

  @NonNull public final WormDotsIndicator dotsIndicator;

  private OnboardingBinding2(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatButton nextButton, @NonNull AppCompatImageView backIcon,
      @NonNull ViewPager2 viewPager, @NonNull WormDotsIndicator dotsIndicator) {
    this.rootView = rootView;
    this.nextButton = nextButton;
    this.backIcon = backIcon;
    this.viewPager = viewPager;
    this.dotsIndicator = dotsIndicator;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static OnboardingBinding2 inflate(@NonNull LayoutInflater inflater) {
    // With a null parent, no parent layout parameters are applied to the root and nothing is
    // attached; attachToParent must stay false here since parent is null.
    return inflateWithGroup(inflater, null, false);
  }

  @NonNull
  public static OnboardingBinding2 inflateWithGroup(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_onboarding, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static OnboardingBinding2 bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing one is reported by its resource name.
    int id;
    // Lookups go next button, back icon, pager, indicator; a layout lacking only the indicator
    // fails at the last step with id equal to wdiOnboardingDots.
    missingId: {
      id = R.id.bOnboardingNext;
      AppCompatButton nextButton = ViewBindings.findChildViewById(rootView, id);
      if (nextButton == null) {
        break missingId;
      }

      id = R.id.ivOnboardingBack;
      AppCompatImageView backIcon = ViewBindings.findChildViewById(rootView, id);
      if (backIcon == null) {
        break missingId;
      }

      id = R.id.vpOnboardingViewPager;
      ViewPager2 viewPager = ViewBindings.findChildViewById(rootView, id);
      if (viewPager == null) {
        break missingId;
      }

      id = R.id.wdiOnboardingDots;
      WormDotsIndicator dotsIndicator = ViewBindings.findChildViewById(rootView, id);
      if (dotsIndicator == null) {
        break missingId;
      }

      // All four views were found; the cast requires the activity_onboarding root to be a
      // ConstraintLayout.
      return new OnboardingBinding2((ConstraintLayout) rootView, nextButton, backIcon, viewPager,
          dotsIndicator);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // The NullPointerException carries the resource name rather than the raw integer id, so the
    // failing view can be read from the message.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
