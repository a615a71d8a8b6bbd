/*
 * Binds the views of an input-field widget whose layout is inflated straight into an existing
 * parent, not under a root of its own. inflate attaches the layout to the parent and then binds
 * that parent, so getRoot returns the caller's container. bind looks up seven ids in order, from
 * the icon to the image background view, and throws a NullPointerException naming the first one
 * missing. The constructor stores the root and six of the found views.
 */
package ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.brilanex.mobile.myport.R;

import java.util.Objects;

public final class CustomEditTextBinding implements ViewBinding {
  /**
   * This is a plain View because it is whatever container the layout was inflated into, not a
   * fixed layout class.
   */
  @NonNull
  private final View rootView;

  @NonNull
  public final View cornersView;

  @NonNull
  public final AppCompatImageView icon;

  @NonNull
  public final TextInputEditText editText;

  @NonNull
  public final TextInputLayout inputLayout;

  @NonNull
  public final AppCompatTextView errorText;

  @NonNull
  public final AppCompatTextView titleText;

  /**
   * Arguments come in bind's lookup order, not field order. cornersView, for instance, arrives
   * seventh.
   */
  private CustomEditTextBinding(@NonNull View rootView, @NonNull AppCompatImageView icon,
      @NonNull TextInputEditText editText, @NonNull TextInputLayout inputLayout,
      @NonNull AppCompatTextView errorText, @NonNull AppCompatTextView titleText,
      @NonNull View cornersView, @NonNull View imageBackgroundView) {
    this.rootView = rootView;
    this.cornersView = cornersView;
    this.icon = icon;
    this.editText = editText;
    this.inputLayout = inputLayout;
    this.errorText = errorText;
    this.titleText = titleText;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  /**
   * There is no parent-less overload, because the layout's views become direct children of parent.
   */
  @NonNull
  public static CustomEditTextBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // Fails fast with a NullPointerException whose message is "parent", before the inflater is
    // used.
    Objects.requireNonNull(parent, "parent");
    // The two-argument inflate with a non-null root attaches the inflated views to parent right
    // away, so no addView step is needed.
    inflater.inflate(R.layout.custom_edit_text, parent);
    // This binds parent rather than anything inflate returned, so the lookups search all of
    // parent's children, including any it held before.
    return bind(parent);
  }

  @NonNull
  public static CustomEditTextBinding bind(@NonNull View rootView) {
    // id holds the view being looked up, so a missing one can be named in the exception.
    int id;
    missingId: {
      id = R.id.ivCustomEditTextImage;
      AppCompatImageView icon = ViewBindings.findChildViewById(rootView, id);
      if (icon == null) {
        break missingId;
      }

      id = R.id.tietCustomEditTextEditText;
      TextInputEditText editText = ViewBindings.findChildViewById(rootView, id);
      if (editText == null) {
        break missingId;
      }

      id = R.id.tilCustomEditTextLayout;
      TextInputLayout inputLayout = ViewBindings.findChildViewById(rootView, id);
      if (inputLayout == null) {
        break missingId;
      }

      id = R.id.tvCustomEditTextError;
      AppCompatTextView errorText = ViewBindings.findChildViewById(rootView, id);
      if (errorText == null) {
        break missingId;
      }

      id = R.id.tvCustomEditTextTitle;
      AppCompatTextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      id = R.id.vCustomEditTextCorners;
      View cornersView = ViewBindings.findChildViewById(rootView, id);
      if (cornersView == null) {
        break missingId;
      }

      id = R.id.vCustomEditTextImageBackground;
      View imageBackgroundView = ViewBindings.findChildViewById(rootView, id);
      if (imageBackgroundView == null) {
        break missingId;
      }

      // No cast is needed, since the root is stored as any View.
      return new CustomEditTextBinding(rootView, icon, editText, inputLayout, errorText,
          titleText, cornersView, imageBackgroundView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
