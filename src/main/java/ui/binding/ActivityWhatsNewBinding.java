/*
 * Binds the what's-new layout: a ConstraintLayout root holding a next button, a toolbar, a
 * ViewPager2 and a worm-style dots indicator, each exposed as a non-null public field. inflate
 * builds the tree detached, adds it to a parent only on request, and then calls bind. bind checks
 * the four ids in order and throws a NullPointerException naming the first one it cannot find.
 */
package ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager2.widget.ViewPager2;

import com.brilanex.mobile.myport.R;
import com.brilanex.mobile.myport.presentation.custom.CustomToolbar;
import com.tbuonomo.viewpagerdotsindicator.WormDotsIndicator;

public final class ActivityWhatsNewBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatButton nextButton;

  @NonNull
  public final WormDotsIndicator dotsIndicator;

  @NonNull
  public final ViewPager2 pager;

  @NonNull
  public final CustomToolbar toolbar;

  private ActivityWhatsNewBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatButton nextButton, @NonNull CustomToolbar toolbar,
      @NonNull ViewPager2 pager, @NonNull WormDotsIndicator dotsIndicator) {
    this.rootView = rootView;
    this.nextButton = nextButton;
    this.dotsIndicator = dotsIndicator;
    this.pager = pager;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityWhatsNewBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root gets no parent-derived layout params and comes back unattached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityWhatsNewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false keeps the inflater from attaching, so parent only supplies layout params, and the
    // addView below attaches when asked to. That call needs a non-null parent whenever
    // attachToParent is true.
    View root = inflater.inflate(R.layout.activity_whats_new, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityWhatsNewBinding bind(@NonNull View rootView) {
    // id holds the view being looked up, so a missing one can be named in the exception.
    int id;
    missingId: {
      // The lookup order decides which id is reported when several are missing. If both the button
      // and the pager are absent, the break happens at the button first, so only
      // R.id.bWhatsnNewNext is named.
      id = R.id.bWhatsnNewNext;
      AppCompatButton nextButton = ViewBindings.findChildViewById(rootView, id);
      if (nextButton == null) {
        break missingId;
      }

      id = R.id.ctWhatsNewToolbar;
      CustomToolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.vpWhatsNewViewPager;
      ViewPager2 pager = ViewBindings.findChildViewById(rootView, id);
      if (pager == null) {
        break missingId;
      }

      id = R.id.wdiWhatsNewDots;
      WormDotsIndicator dotsIndicator = ViewBindings.findChildViewById(rootView, id);
      if (dotsIndicator == null) {
        break missingId;
      }

      // The cast requires the bound view to be a ConstraintLayout. Otherwise a ClassCastException
      // follows, even though all four lookups passed.
      return new ActivityWhatsNewBinding((ConstraintLayout) rootView, nextButton, toolbar,
          pager, dotsIndicator);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
