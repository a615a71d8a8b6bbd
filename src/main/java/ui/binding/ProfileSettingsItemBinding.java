/*
 * Binds one settings row whose LinearLayout root must contain a ConstraintLayout container, start
 * and end icons, and a name text. inflate builds the row detached, adds it to a parent only if
 * asked, and then calls bind. bind checks the four ids in order and throws a NullPointerException
 * naming the first missing one. The constructor keeps the root, both icons and the name text.
 */
package ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.brilanex.mobile.myport.R;

public final class ProfileSettingsItemBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final AppCompatImageView endIcon;

  @NonNull
  public final AppCompatTextView nameText;

  @NonNull
  public final AppCompatImageView startIcon;

  /**
   * Arguments follow bind's lookup order: container, end icon, start icon, then name text.
   */
  private ProfileSettingsItemBinding(@NonNull LinearLayout rootView,
      @NonNull ConstraintLayout containerLayout, @NonNull AppCompatImageView endIcon,
      @NonNull AppCompatImageView startIcon, @NonNull AppCompatTextView nameText) {
    this.rootView = rootView;
    this.endIcon = endIcon;
    this.nameText = nameText;
    this.startIcon = startIcon;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ProfileSettingsItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflation never attaches by itself. parent only supplies layout params, and the following
    // addView needs a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.profile_settings_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ProfileSettingsItemBinding bind(@NonNull View rootView) {
    // id holds the view being looked up, so a missing one can be named in the exception.
    int id;
    missingId: {
      // The container is checked first. If it and the icons are all missing, only
      // R.id.clProfileSettings is named, because the first break ends the lookups.
      id = R.id.clProfileSettings;
      ConstraintLayout containerLayout = ViewBindings.findChildViewById(rootView, id);
      if (containerLayout == null) {
        break missingId;
      }

      id = R.id.ivProfileSettingsEndIcon;
      AppCompatImageView endIcon = ViewBindings.findChildViewById(rootView, id);
      if (endIcon == null) {
        break missingId;
      }

      id = R.id.ivProfileSettingsStartIcon;
      AppCompatImageView startIcon = ViewBindings.findChildViewById(rootView, id);
      if (startIcon == null) {
        break missingId;
      }

      id = R.id.tvpProfileSettingsName;
      AppCompatTextView nameText = ViewBindings.findChildViewById(rootView, id);
      if (nameText == null) {
        break missingId;
      }

      // This cast throws ClassCastException unless the bound view is a LinearLayout.
      return new ProfileSettingsItemBinding((LinearLayout) rootView, containerLayout, endIcon,
          startIcon, nameText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
