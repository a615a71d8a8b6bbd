/*
 * Binds the simplified lock row layout: an unlock button, a Lottie loader animation and a title
 * text inside a ConstraintLayout root. inflateWithGroup inflates the layout and passes the root to
 * bind, which resolves the children in order and throws naming the first one absent.
 */
package ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.airbnb.lottie.LottieAnimationView;
import com.brilanex.mobile.myport.R;

public final class LockSimplifiedItemBinding implements ViewBinding {
  @NonNull private final ConstraintLayout rootView;

  @NonNull public final AppCompatButton unlockButton;

  /**
   * Same object as the root returned by getRoot.
   */
  @NonNull public final ConstraintLayout container;

  @NonNull public final LottieAnimationView loader;

  @NonNull public final AppCompatTextView titleText;

  private LockSimplifiedItemBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatButton unlockButton, @NonNull ConstraintLayout container,
      @NonNull LottieAnimationView loader, @NonNull AppCompatTextView titleText) {
    this.rootView = rootView;
    this.unlockButton = unlockButton;
    this.container = container;
    this.loader = loader;
    this.titleText = titleText;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LockSimplifiedItemBinding inflateWithGroup(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent is given to the inflater only for layout parameters; the row is added to it here only
    // when attachToParent is true, which then requires a non-null parent.
    View root = inflater.inflate(R.layout.item_lock_simplified, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LockSimplifiedItemBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing one is reported by its resource name.
    int id;
    // id tracks the lookup in progress so the throw after this block can name it; the container
    // step leaves id unchanged.
    missingId: {
      id = R.id.bItemLockSimpleUnlock;
      AppCompatButton unlockButton = ViewBindings.findChildViewById(rootView, id);
      if (unlockButton == null) {
        break missingId;
      }

      // container is the root itself cast to ConstraintLayout, so no lookup and no missing-id
      // check apply to it; a root of another type throws ClassCastException here, after the button
      // was found but before the loader is searched.
      ConstraintLayout container = (ConstraintLayout) rootView;

      id = R.id.lavItemLockSimpleLoader;
      LottieAnimationView loader = ViewBindings.findChildViewById(rootView, id);
      if (loader == null) {
        break missingId;
      }

      id = R.id.tvItemLockSimpleTitle;
      AppCompatTextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      return new LockSimplifiedItemBinding((ConstraintLayout) rootView, unlockButton, container,
          loader, titleText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
