/*
 * Binds the elevator header row layout to two typed text fields, the all-floors header and the
 * title. inflateWithGroup inflates the layout without attaching it, optionally adds it to the
 * parent, and hands the root to bind, which either returns a complete binding or throws naming the
 * first absent child.
 */
package ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.brilanex.mobile.myport.R;

public final class ElevatorHeaderItemBinding implements ViewBinding {
  @NonNull private final ConstraintLayout rootView;

  @NonNull public final AppCompatTextView allFloorsHeader;

  @NonNull public final AppCompatTextView titleText;

  private ElevatorHeaderItemBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatTextView allFloorsHeader, @NonNull AppCompatTextView titleText) {
    this.rootView = rootView;
    this.allFloorsHeader = allFloorsHeader;
    this.titleText = titleText;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ElevatorHeaderItemBinding inflateWithGroup(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With attachToRoot false, a non-null parent is used only to create layout parameters for the
    // root.
    View root = inflater.inflate(R.layout.item_elevator_header, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ElevatorHeaderItemBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing one is reported by its resource name.
    int id;
    // Lookups run in declared order, so if both children are missing the message names
    // tvItemElevatorHeaderAllFloors, the first one tried.
    missingId: {
      id = R.id.tvItemElevatorHeaderAllFloors;
      AppCompatTextView allFloorsHeader = ViewBindings.findChildViewById(rootView, id);
      if (allFloorsHeader == null) {
        break missingId;
      }

      id = R.id.tvItemElevatorHeaderTitle;
      AppCompatTextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      // Only reached when both lookups returned views; the root must be a ConstraintLayout for the
      // cast to succeed.
      return new ElevatorHeaderItemBinding((ConstraintLayout) rootView, allFloorsHeader, titleText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
