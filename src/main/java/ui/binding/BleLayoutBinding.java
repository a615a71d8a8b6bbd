/*
 * Binds a warning card's LinearLayout root and its icon, title, message and button to typed
 * fields. Callers hand bind a view that is already inflated, such as an include's root. bind looks
 * up the four ids in order and throws, naming the first one missing.
 */
package ui.binding;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.brilanex.mobile.myport.R;

/**
 * The warning card of R.layout.ble_layout (Bluetooth or location off). Offers only bind, so the
 * card comes in through an include.
 */
public final class BleLayoutBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout container;

  @NonNull
  public final ImageView icon;

  @NonNull
  public final TextView title;

  @NonNull
  public final TextView message;

  @NonNull
  public final Button button;

  private BleLayoutBinding(@NonNull LinearLayout rootView, @NonNull ImageView icon,
      @NonNull TextView title, @NonNull TextView message, @NonNull Button button) {
    this.rootView = rootView;
    // container is the root itself, so both fields point to the same LinearLayout; no separate
    // container id is looked up.
    this.container = rootView;
    this.icon = icon;
    this.title = title;
    this.message = message;
    this.button = button;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BleLayoutBinding bind(@NonNull View rootView) {
    // Each lookup records its id first so a missing view can be named in the exception.
    int id;
    missingId: {
      id = R.id.ivBleLayoutIcon;
      ImageView icon = ViewBindings.findChildViewById(rootView, id);
      if (icon == null) {
        break missingId;
      }

      id = R.id.tvBleLayoutTitle;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      id = R.id.tvBleLayoutMessage;
      TextView message = ViewBindings.findChildViewById(rootView, id);
      if (message == null) {
        break missingId;
      }

      id = R.id.bBleLayoutButton;
      Button button = ViewBindings.findChildViewById(rootView, id);
      if (button == null) {
        break missingId;
      }

      // The root is cast rather than looked up, so the view passed in must itself be a
      // LinearLayout, or a ClassCastException follows.
      return new BleLayoutBinding((LinearLayout) rootView, icon, title, message, button);
    }
    // id holds the lookup that broke out, and its resource name goes into the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
