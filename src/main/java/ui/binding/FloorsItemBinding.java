/*
 * Binds the floors row layout, which nests a RecyclerView of floors beneath a header with the same
 * all-floors and title ids as the elevator header row. bind resolves the list first and then the
 * two texts, and the result exposes all three together with the ConstraintLayout root.
 */
package ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.brilanex.mobile.myport.R;

public final class FloorsItemBinding implements ViewBinding {
  @NonNull private final ConstraintLayout rootView;

  @NonNull public final RecyclerView floorsList;

  @NonNull public final AppCompatTextView allFloorsHeader;

  @NonNull public final AppCompatTextView titleText;

  private FloorsItemBinding(@NonNull ConstraintLayout rootView, @NonNull RecyclerView floorsList,
      @NonNull AppCompatTextView allFloorsHeader, @NonNull AppCompatTextView titleText) {
    this.rootView = rootView;
    this.floorsList = floorsList;
    this.allFloorsHeader = allFloorsHeader;
    this.titleText = titleText;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FloorsItemBinding inflateWithGroup(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The layout is inflated detached from parent; attaching, if requested, happens only after
    // inflation and always before binding.
    View root = inflater.inflate(R.layout.item_floors, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FloorsItemBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing one is reported by its resource name.
    int id;
    // On any failed lookup control leaves this block by break, so the constructor call is never
    // reached and no partial binding is built; a row lacking the title text fails at the third
    // lookup with id set to tvItemElevatorHeaderTitle.
    missingId: {
      id = R.id.rvHomeFloors;
      RecyclerView floorsList = ViewBindings.findChildViewById(rootView, id);
      if (floorsList == null) {
        break missingId;
      }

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

      // Casting the root assumes item_floors has a ConstraintLayout at its top.
      return new FloorsItemBinding((ConstraintLayout) rootView, floorsList, allFloorsHeader,
          titleText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
