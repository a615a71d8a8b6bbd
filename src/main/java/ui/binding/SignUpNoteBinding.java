/*
 * Binds the activity_sign_up_note screen, whose ConstraintLayout root contains a continue button,
 * a custom toolbar, an image, a LinearLayout and an info text. inflate builds the tree and calls
 * bind, which requires all five children and throws a NullPointerException naming the first
 * missing id. Only the button and the toolbar are kept as fields. The other three views are passed
 * to the constructor and not stored, so they serve only as presence checks.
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
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.brilanex.mobile.myport.R;
import com.brilanex.mobile.myport.presentation.custom.CustomToolbar;

public final class SignUpNoteBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatButton continueButton;

  @NonNull
  public final CustomToolbar noteToolbar;

  private SignUpNoteBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatButton continueButton, @NonNull CustomToolbar noteToolbar,
      @NonNull ImageView imSignUpNote, @NonNull LinearLayout rvSignUpNote,
      @NonNull AppCompatTextView tvSignUpNoteInfo) {
    this.rootView = rootView;
    this.continueButton = continueButton;
    this.noteToolbar = noteToolbar;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SignUpNoteBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root receives no layout parameters from a container and is
    // left detached, as an activity content view would be.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SignUpNoteBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent requires a non-null parent, because attaching is done by addView rather than
    // by the inflater.
    View root = inflater.inflate(R.layout.activity_sign_up_note, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SignUpNoteBinding bind(@NonNull View rootView) {
    // Each lookup records its id first so a missing view can be named in the exception.
    int id;
    missingId: {
      id = R.id.bContinue;
      AppCompatButton bContinue = ViewBindings.findChildViewById(rootView, id);
      if (bContinue == null) {
        break missingId;
      }

      id = R.id.ctSignUpNoteToolbar;
      CustomToolbar ctSignUpNoteToolbar = ViewBindings.findChildViewById(rootView, id);
      if (ctSignUpNoteToolbar == null) {
        break missingId;
      }

      // No field exposes imSignUpNote, rvSignUpNote or tvSignUpNoteInfo, but deleting any of them
      // from the layout still makes bind throw.
      id = R.id.imSignUpNote;
      ImageView imSignUpNote = ViewBindings.findChildViewById(rootView, id);
      if (imSignUpNote == null) {
        break missingId;
      }

      id = R.id.rvSignUpNote;
      LinearLayout rvSignUpNote = ViewBindings.findChildViewById(rootView, id);
      if (rvSignUpNote == null) {
        break missingId;
      }

      id = R.id.tvSignUpNoteInfo;
      AppCompatTextView tvSignUpNoteInfo = ViewBindings.findChildViewById(rootView, id);
      if (tvSignUpNoteInfo == null) {
        break missingId;
      }

      // The ConstraintLayout cast runs only after all five lookups succeed.
      return new SignUpNoteBinding((ConstraintLayout) rootView, bContinue, ctSignUpNoteToolbar,
          imSignUpNote, rvSignUpNote, tvSignUpNoteInfo);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
