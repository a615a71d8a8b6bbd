/*
 * Binds the privacy policy screen layout, whose root is a LinearLayout holding a CustomToolbar and
 * a policy text view. inflate and inflateWithGroup both end in bind, which either returns a
 * binding with both views or throws naming the first one it could not find.
 */
package ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.brilanex.mobile.myport.R;
import com.brilanex.mobile.myport.presentation.custom.CustomToolbar;

public final class PrivacyPolicyBinding implements ViewBinding {
  @NonNull private final LinearLayout rootView;

  @NonNull public final CustomToolbar toolbar;

  @NonNull public final AppCompatTextView policyText;

  private PrivacyPolicyBinding(@NonNull LinearLayout rootView, @NonNull CustomToolbar toolbar,
      @NonNull AppCompatTextView policyText) {
    this.rootView = rootView;
    this.toolbar = toolbar;
    this.policyText = policyText;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    // getRoot narrows the ViewBinding return type to LinearLayout, matching the cast made in bind.
    return rootView;
  }

  @NonNull
  public static PrivacyPolicyBinding inflate(@NonNull LayoutInflater inflater) {
    return inflateWithGroup(inflater, null, false);
  }

  @NonNull
  public static PrivacyPolicyBinding inflateWithGroup(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is told not to attach; any attaching is done here, and it needs a non-null
    // parent.
    View root = inflater.inflate(R.layout.activity_privacy_policy, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PrivacyPolicyBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing one is reported by its resource name.
    int id;
    // The toolbar is searched before the policy text, so a layout missing both reports
    // ctPrivacyPolicy.
    missingId: {
      id = R.id.ctPrivacyPolicy;
      CustomToolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.tvPrivacyPolicyText;
      AppCompatTextView policyText = ViewBindings.findChildViewById(rootView, id);
      if (policyText == null) {
        break missingId;
      }

      // A root of any type other than LinearLayout makes this cast throw ClassCastException.
      return new PrivacyPolicyBinding((LinearLayout) rootView, toolbar, policyText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
