/*
 * Binds one settings row laid out by item_settings: a LinearLayout root with start and end icons,
 * a switch, a name text and a sub-name text. inflate creates the row and passes it to bind, which
 * looks up the five children in a fixed order and throws a NullPointerException naming the first
 * absent id. Screen bindings that embed rows through include ids, such as PublicSettingsBinding,
 * reuse this same bind, so every included row must contain all five children.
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
import androidx.appcompat.widget.SwitchCompat;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.brilanex.mobile.myport.R;

public final class SettingsItemBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout container;

  @NonNull
  public final AppCompatImageView endIcon;

  @NonNull
  public final AppCompatImageView startIcon;

  @NonNull
  public final AppCompatTextView subNameText;

  @NonNull
  public final AppCompatTextView tvpSettingsItemName;

  @NonNull
  public final SwitchCompat toggle;

  private SettingsItemBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout container,
      @NonNull AppCompatImageView endIcon, @NonNull AppCompatImageView startIcon,
      @NonNull SwitchCompat toggle, @NonNull AppCompatTextView tvpSettingsItemName,
      @NonNull AppCompatTextView subNameText) {
    this.rootView = rootView;
    this.container = container;
    this.endIcon = endIcon;
    this.startIcon = startIcon;
    this.toggle = toggle;
    this.tvpSettingsItemName = tvpSettingsItemName;
    this.subNameText = subNameText;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SettingsItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The row is inflated detached and attached by addView only if asked, so parent must be
    // non-null whenever attachToParent is true. When a parent is given, the row still takes its
    // layout parameters from it.
    View root = inflater.inflate(R.layout.item_settings, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SettingsItemBinding bind(@NonNull View rootView) {
    // Each lookup records its id first so a missing view can be named in the exception.
    int id;
    missingId: {
      // The root is cast up front and reused as container, so container and getRoot() refer to the
      // same view. A root that is not a LinearLayout throws ClassCastException before any id is
      // checked.
      LinearLayout container = (LinearLayout) rootView;

      // Lookup order decides which id the exception names: a row missing both ivSettingsEndIcon
      // and tvpSettingsItemSubName reports ivSettingsEndIcon.
      id = R.id.ivSettingsEndIcon;
      AppCompatImageView endIcon = ViewBindings.findChildViewById(rootView, id);
      if (endIcon == null) {
        break missingId;
      }

      id = R.id.ivSettingsStartIcon;
      AppCompatImageView startIcon = ViewBindings.findChildViewById(rootView, id);
      if (startIcon == null) {
        break missingId;
      }

      id = R.id.swSettings;
      SwitchCompat toggle = ViewBindings.findChildViewById(rootView, id);
      if (toggle == null) {
        break missingId;
      }

      id = R.id.tvpSettingsItemName;
      AppCompatTextView tvpSettingsItemName = ViewBindings.findChildViewById(rootView, id);
      if (tvpSettingsItemName == null) {
        break missingId;
      }

      id = R.id.tvpSettingsItemSubName;
      AppCompatTextView subNameText = ViewBindings.findChildViewById(rootView, id);
      if (subNameText == null) {
        break missingId;
      }

      return new SettingsItemBinding((LinearLayout) rootView, container, endIcon, startIcon, toggle,
          tvpSettingsItemName, subNameText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
