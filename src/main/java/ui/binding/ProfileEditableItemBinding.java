/*
 * Connects an inflated profile_editable_item layout, rooted in a ConstraintLayout, to an email
 * input field and its two icons. inflate creates the view tree and passes it to bind, which checks
 * five child views by id and throws a NullPointerException naming the first one that is absent.
 * The constructor keeps only three of the five views in fields. The text input layout and the
 * tvpProfileEdit text view are checked for presence and then dropped.
 */
package ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.brilanex.mobile.myport.R;

public final class ProfileEditableItemBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatImageView emailErrorIcon;

  @NonNull
  public final TextInputEditText emailInput;

  @NonNull
  public final AppCompatImageView emailHint;

  private ProfileEditableItemBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatImageView emailErrorIcon, @NonNull TextInputEditText emailInput,
      @NonNull TextInputLayout tfCustomEditTextLayoutProfile, @NonNull AppCompatImageView emailHint,
      @NonNull AppCompatTextView tvpProfileEdit) {
    this.rootView = rootView;
    this.emailErrorIcon = emailErrorIcon;
    this.emailInput = emailInput;
    this.emailHint = emailHint;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ProfileEditableItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches the view itself; parent, when given, only supplies layout
    // parameters, and attaching is done by addView below. Because of that, parent must be non-null
    // whenever attachToParent is true.
    View root = inflater.inflate(R.layout.profile_editable_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ProfileEditableItemBinding bind(@NonNull View rootView) {
    // Each lookup records its id first so a missing view can be named in the exception.
    int id;
    missingId: {
      // The cast runs before any lookup, so a root that is not a ConstraintLayout fails with
      // ClassCastException rather than with the named missing-view exception.
      ConstraintLayout profileRoot = (ConstraintLayout) rootView;

      id = R.id.ivProfileEmailHint;
      AppCompatImageView ivProfileEmailHint = ViewBindings.findChildViewById(rootView, id);
      if (ivProfileEmailHint == null) {
        break missingId;
      }

      id = R.id.ivProfileEmailHintRed;
      AppCompatImageView ivProfileEmailHintRed = ViewBindings.findChildViewById(rootView, id);
      if (ivProfileEmailHintRed == null) {
        break missingId;
      }

      id = R.id.tfCustomEditTextEditTextProfile;
      TextInputEditText tfCustomEditTextEditTextProfile = ViewBindings.findChildViewById(rootView, id);
      if (tfCustomEditTextEditTextProfile == null) {
        break missingId;
      }

      id = R.id.tfCustomEditTextLayoutProfile;
      TextInputLayout tfCustomEditTextLayoutProfile = ViewBindings.findChildViewById(rootView, id);
      if (tfCustomEditTextLayoutProfile == null) {
        break missingId;
      }

      id = R.id.tvpProfileEdit;
      AppCompatTextView tvpProfileEdit = ViewBindings.findChildViewById(rootView, id);
      if (tvpProfileEdit == null) {
        break missingId;
      }

      // Argument order differs from lookup order: ivProfileEmailHintRed becomes emailErrorIcon and
      // ivProfileEmailHint becomes emailHint. Removing tfCustomEditTextLayoutProfile or
      // tvpProfileEdit from the layout still makes bind throw, even though no field exposes them.
      return new ProfileEditableItemBinding(profileRoot, ivProfileEmailHintRed,
          tfCustomEditTextEditTextProfile, tfCustomEditTextLayoutProfile, ivProfileEmailHint,
          tvpProfileEdit);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
