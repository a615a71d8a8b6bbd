/*
 * Binds the message-overlay dialog layout, whose root must be a ConstraintLayout. inflate builds
 * the tree detached, adds it to a parent only on request, and then calls bind. bind requires a
 * logo image, a message text and a divider view, in that order, and throws a NullPointerException
 * naming the first missing id. The constructor keeps the root and the message text, which callers
 * can fill in.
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

import com.brilanex.mobile.myport.R;

public final class DialogMessageOverlayBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatTextView messageText;

  /**
   * Reached only from bind, after all three views were found non-null.
   */
  private DialogMessageOverlayBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatImageView logoView, @NonNull AppCompatTextView messageText,
      @NonNull View dividerView) {
    this.rootView = rootView;
    this.messageText = messageText;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogMessageOverlayBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogMessageOverlayBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false here means parent only shapes the layout params. The attaching is done by addView
    // below, which needs a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.dialog_message_overlay, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogMessageOverlayBinding bind(@NonNull View rootView) {
    // id holds the view being looked up, so a missing one can be named in the exception.
    int id;
    missingId: {
      // Lookup order decides which id is reported. With the logo present but the message missing,
      // id is R.id.tvMessageOverlayMessage at the break, and that name appears in the exception.
      id = R.id.ivMessageOverlayLogo;
      AppCompatImageView logoView = ViewBindings.findChildViewById(rootView, id);
      if (logoView == null) {
        break missingId;
      }

      id = R.id.tvMessageOverlayMessage;
      AppCompatTextView messageText = ViewBindings.findChildViewById(rootView, id);
      if (messageText == null) {
        break missingId;
      }

      id = R.id.vMessageOverlayDivider;
      View dividerView = ViewBindings.findChildViewById(rootView, id);
      if (dividerView == null) {
        break missingId;
      }

      // The cast fails with ClassCastException if the bound view is not a ConstraintLayout.
      return new DialogMessageOverlayBinding((ConstraintLayout) rootView, logoView, messageText,
          dividerView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
