/*
 * Wraps a view tree whose root is a RelativeLayout and exposes that root and the tvLooking text
 * view as fields. The static bind is the only way to build an instance: it looks up the text view
 * and, if it is absent, throws a NullPointerException naming the missing id.
 */
package ui.binding;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.brilanex.mobile.myport.R;

public final class LookingBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final RelativeLayout container;

  @NonNull
  public final TextView lookingText;

  private LookingBinding(@NonNull RelativeLayout rootView, @NonNull RelativeLayout container,
      @NonNull TextView lookingText) {
    this.rootView = rootView;
    this.container = container;
    this.lookingText = lookingText;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LookingBinding bind(@NonNull View rootView) {
    // Each lookup records its id first so a missing view can be named in the exception.
    int id;
    missingId: {
      // The root itself serves as container, so container and getRoot() return the same object. A
      // root of any other type fails here with ClassCastException, before the text view is looked
      // up.
      RelativeLayout container = (RelativeLayout) rootView;

      id = R.id.tvLooking;
      TextView lookingText = ViewBindings.findChildViewById(rootView, id);
      if (lookingText == null) {
        break missingId;
      }

      return new LookingBinding((RelativeLayout) rootView, container, lookingText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
