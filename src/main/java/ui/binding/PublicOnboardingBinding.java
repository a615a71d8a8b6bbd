/*
 * Binds the public onboarding screen layout: under a ConstraintLayout root, bind requires a guest
 * button, a sign-up ProgressButton, an image, a back icon, two LinearLayouts and three text views,
 * nine children in all. inflate delegates to inflateWithGroup with no parent, and inflateWithGroup
 * inflates the layout and hands its root to bind. The binding exposes the guest and sign-up
 * buttons, the back icon and the sign-in text along with the root.
 */
package ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.brilanex.mobile.myport.R;
import com.brilanex.mobile.myport.presentation.custom.ProgressButton;

public final class PublicOnboardingBinding implements ViewBinding {
  @NonNull private final ConstraintLayout rootView;

  @NonNull public final AppCompatButton guestButton;

  @NonNull public final ProgressButton signUpButton;

  @NonNull public final AppCompatImageView backIcon;

  @NonNull public final AppCompatTextView signInText;

  private PublicOnboardingBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatButton guestButton, @NonNull ProgressButton signUpButton,
      @NonNull ImageView onboardingImage, @NonNull AppCompatImageView backIcon,
      @NonNull LinearLayout buttonsLayout, @NonNull LinearLayout contentLayout,
      @NonNull AppCompatTextView alreadyHaveText, @NonNull AppCompatTextView signInText,
      @NonNull AppCompatTextView descriptionText) {
    this.rootView = rootView;
    this.guestButton = guestButton;
    this.signUpButton = signUpButton;
    this.backIcon = backIcon;
    this.signInText = signInText;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PublicOnboardingBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is passed, so the root gets no parent layout parameters and is not attached
    // anywhere.
    return inflateWithGroup(inflater, null, false);
  }

  @NonNull
  public static PublicOnboardingBinding inflateWithGroup(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false for the inflater; attaching to parent, when requested, is a
    // separate addView and needs parent to be non-null.
    View root = inflater.inflate(R.layout.activity_public_onboarding, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PublicOnboardingBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing one is reported by its resource name.
    int id;
    // Each break leaves id at the failing lookup: if only tvPublicOnboardingText is absent, the
    // first eight succeed and the exception names tvPublicOnboardingText.
    missingId: {
      id = R.id.bPublicOnboardingAsAGuest;
      AppCompatButton guestButton = ViewBindings.findChildViewById(rootView, id);
      if (guestButton == null) {
        break missingId;
      }

      id = R.id.bPublicOnboardingSignUp;
      ProgressButton signUpButton = ViewBindings.findChildViewById(rootView, id);
      if (signUpButton == null) {
        break missingId;
      }

      id = R.id.imOnboarding;
      ImageView onboardingImage = ViewBindings.findChildViewById(rootView, id);
      if (onboardingImage == null) {
        break missingId;
      }

      id = R.id.ivPublicOnboardingBack;
      AppCompatImageView backIcon = ViewBindings.findChildViewById(rootView, id);
      if (backIcon == null) {
        break missingId;
      }

      id = R.id.llPublicOnboardingButtons;
      LinearLayout buttonsLayout = ViewBindings.findChildViewById(rootView, id);
      if (buttonsLayout == null) {
        break missingId;
      }

      // rvPublicOnboarding is bound as a LinearLayout; the view under this id must be one, or the
      // assignment throws ClassCastException.
      id = R.id.rvPublicOnboarding;
      LinearLayout contentLayout = ViewBindings.findChildViewById(rootView, id);
      if (contentLayout == null) {
        break missingId;
      }

      id = R.id.tvPublicOnboardingAlreadyHave;
      AppCompatTextView alreadyHaveText = ViewBindings.findChildViewById(rootView, id);
      if (alreadyHaveText == null) {
        break missingId;
      }

      id = R.id.tvPublicOnboardingSignIn;
      AppCompatTextView signInText = ViewBindings.findChildViewById(rootView, id);
      if (signInText == null) {
        break missingId;
      }

      id = R.id.tvPublicOnboardingText;
      AppCompatTextView descriptionText = ViewBindings.findChildViewById(rootView, id);
      if (descriptionText == null) {
        break missingId;
      }

      // The constructor receives all nine children in lookup order along with the root, which must
      // be a ConstraintLayout for the cast to hold.
      return new PublicOnboardingBinding((ConstraintLayout) rootView, guestButton, signUpButton,
          onboardingImage, backIcon, buttonsLayout, contentLayout, alreadyHaveText, signInText,
          descriptionText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // As in the other bindings, a missing view surfaces as NullPointerException whose message
    // carries the view's resource name, ending in id/bPublicOnboardingSignUp when the sign-up
    // button is absent.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
