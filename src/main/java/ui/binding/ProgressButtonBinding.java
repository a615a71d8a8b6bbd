/*
 * Binds a button with a progress bar whose layout is inflated straight into a container supplied
 * by the caller. inflate attaches the layout to that parent and binds the parent, which becomes
 * the root. bind looks up the button and then the progress bar, and throws a NullPointerException
 * naming whichever is missing first.
 */
package ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatButton;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.brilanex.mobile.myport.R;

import java.util.Objects;

public final class ProgressButtonBinding implements ViewBinding {
  /**
   * This is a plain View because the root is the caller's container, of any class.
   */
  @NonNull
  private final View rootView;

  @NonNull
  public final AppCompatButton button;

  @NonNull
  public final ProgressBar progressBar;

  private ProgressButtonBinding(@NonNull View rootView, @NonNull AppCompatButton button,
      @NonNull ProgressBar progressBar) {
    this.rootView = rootView;
    this.button = button;
    this.progressBar = progressBar;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static ProgressButtonBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // A null parent fails here with the message "parent", before anything is inflated.
    Objects.requireNonNull(parent, "parent");
    // A non-null root makes this overload attach the views to parent immediately, so no addView
    // follows.
    inflater.inflate(R.layout.progress_button, parent);
    // The lookups search parent's children, and getRoot will return parent itself.
    return bind(parent);
  }

  @NonNull
  public static ProgressButtonBinding bind(@NonNull View rootView) {
    // id holds the view being looked up, so a missing one can be named in the exception.
    int id;
    missingId: {
      id = R.id.bProgressButtonButton;
      AppCompatButton button = ViewBindings.findChildViewById(rootView, id);
      if (button == null) {
        break missingId;
      }

      id = R.id.pbProgressButtonProgress;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      // No cast is applied, so any View can act as the root.
      return new ProgressButtonBinding(rootView, button, progressBar);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
