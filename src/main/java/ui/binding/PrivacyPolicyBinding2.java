/*
 * Binds a LinearLayout-rooted view to its two privacy policy text views. The static bind looks up
 * tvPrivacyPolicy and then tvPrivacyPolicyRead, and builds an instance only when both are found.
 * There is no inflate method, so callers must pass a view they have already inflated.
 */
package ui.binding;

import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.brilanex.mobile.myport.R;

public final class PrivacyPolicyBinding2 implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final AppCompatTextView policyText;

  /**
   * The "read the privacy policy" link (tvPrivacyPolicyRead).
   */
  @NonNull
  public final AppCompatTextView privacyPolicyButton;

  private PrivacyPolicyBinding2(@NonNull LinearLayout rootView,
      @NonNull AppCompatTextView policyText, @NonNull AppCompatTextView policyReadText) {
    this.rootView = rootView;
    this.policyText = policyText;
    this.privacyPolicyButton = policyReadText;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PrivacyPolicyBinding2 bind(@NonNull View rootView) {
    // Each lookup records its id first so a missing view can be named in the exception.
    int id;
    missingId: {
      // Lookups run in this order, so when both views are absent the exception names
      // tvPrivacyPolicy.
      id = R.id.tvPrivacyPolicy;
      AppCompatTextView tvPrivacyPolicy = ViewBindings.findChildViewById(rootView, id);
      if (tvPrivacyPolicy == null) {
        break missingId;
      }

      id = R.id.tvPrivacyPolicyRead;
      AppCompatTextView tvPrivacyPolicyRead = ViewBindings.findChildViewById(rootView, id);
      if (tvPrivacyPolicyRead == null) {
        break missingId;
      }

      // The LinearLayout cast comes only after both lookups succeed. A root of another type that
      // has both views therefore fails here with ClassCastException, not with the missing-view
      // exception.
      return new PrivacyPolicyBinding2((LinearLayout) rootView, tvPrivacyPolicy,
          tvPrivacyPolicyRead);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
