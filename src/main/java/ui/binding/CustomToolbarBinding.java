/*
 * Binds the views of a toolbar widget whose layout is inflated directly into a caller-supplied
 * container. That container then serves as the binding's root. inflate requires a parent, attaches
 * the layout to it, and binds the parent itself. bind looks up eight ids in order: the two icons,
 * their two frame containers, a MaterialToolbar, an end button, and the subtitle and title texts.
 * It throws a NullPointerException naming the first id it cannot find. The constructor stores the
 * root and seven of these views as final fields.
 */
package ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.MaterialToolbar;
import com.brilanex.mobile.myport.R;

import java.util.Objects;

public final class CustomToolbarBinding implements ViewBinding {
  /**
   * This is a plain View because the root is the container passed to inflate, whatever its class.
   */
  @NonNull
  private final View rootView;

  @NonNull
  public final AppCompatTextView endButton;

  @NonNull
  public final FrameLayout endContainer;

  @NonNull
  public final AppCompatImageView endIcon;

  @NonNull
  public final AppCompatTextView subtitleText;

  @NonNull
  public final FrameLayout startContainer;

  @NonNull
  public final AppCompatImageView startIcon;

  @NonNull
  public final AppCompatTextView titleText;

  /**
   * Parameters follow bind's lookup order rather than field order. The MaterialToolbar, for
   * example, is the fifth argument.
   */
  private CustomToolbarBinding(@NonNull View rootView, @NonNull AppCompatImageView endIcon,
      @NonNull AppCompatImageView startIcon, @NonNull FrameLayout endContainer,
      @NonNull FrameLayout startContainer, @NonNull MaterialToolbar toolbar,
      @NonNull AppCompatTextView endButton, @NonNull AppCompatTextView subtitleText,
      @NonNull AppCompatTextView titleText) {
    this.rootView = rootView;
    this.endButton = endButton;
    this.endContainer = endContainer;
    this.endIcon = endIcon;
    this.subtitleText = subtitleText;
    this.startContainer = startContainer;
    this.startIcon = startIcon;
    this.titleText = titleText;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static CustomToolbarBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // A null parent fails here with the message "parent", before inflation.
    Objects.requireNonNull(parent, "parent");
    // With a non-null root, this inflate overload attaches the layout's views to parent at once,
    // so nothing is added by hand.
    inflater.inflate(R.layout.custom_toolbar, parent);
    // parent is bound, so getRoot later returns the caller's own container, and lookups cover
    // every child it holds.
    return bind(parent);
  }

  @NonNull
  public static CustomToolbarBinding bind(@NonNull View rootView) {
    // id holds the view being looked up, so a missing one can be named in the exception.
    int id;
    missingId: {
      // The first miss decides the message. If both icons are missing, id holds
      // R.id.ivCustomToolbarEndIcon when the break runs, so only that one is named.
      id = R.id.ivCustomToolbarEndIcon;
      AppCompatImageView endIcon = ViewBindings.findChildViewById(rootView, id);
      if (endIcon == null) {
        break missingId;
      }

      id = R.id.ivCustomToolbarStartIcon;
      AppCompatImageView startIcon = ViewBindings.findChildViewById(rootView, id);
      if (startIcon == null) {
        break missingId;
      }

      id = R.id.llCustomToolbarEndIcon;
      FrameLayout endContainer = ViewBindings.findChildViewById(rootView, id);
      if (endContainer == null) {
        break missingId;
      }

      id = R.id.llCustomToolbarStartIcon;
      FrameLayout startContainer = ViewBindings.findChildViewById(rootView, id);
      if (startContainer == null) {
        break missingId;
      }

      id = R.id.mtCustomToolbarToolbar;
      MaterialToolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.tvCustomToolbarEndButton;
      AppCompatTextView endButton = ViewBindings.findChildViewById(rootView, id);
      if (endButton == null) {
        break missingId;
      }

      id = R.id.tvCustomToolbarSubtitle;
      AppCompatTextView subtitleText = ViewBindings.findChildViewById(rootView, id);
      if (subtitleText == null) {
        break missingId;
      }

      id = R.id.tvCustomToolbarTitle;
      AppCompatTextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      // No cast is made, so any View type is accepted as the root.
      return new CustomToolbarBinding(rootView, endIcon, startIcon, endContainer, startContainer,
          toolbar, endButton, subtitleText, titleText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
