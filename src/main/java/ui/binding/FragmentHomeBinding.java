/*
 * Binds the home screen layout to typed fields, including two included layouts that get their own
 * bindings. bind looks up each view by id in order. For the two includes, it finds the include's
 * root, passes it to LookingBinding.bind or BleLayoutBinding.bind, and keeps the returned binding
 * as a field. The first lookup that finds nothing makes bind throw an exception naming that id,
 * and inflate creates the tree and delegates to bind.
 */
package ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.brilanex.mobile.myport.R;

/**
 * Holds the views of R.layout.fragment_home: the list mode switch, the looking card, the floor or
 * lock list and the Bluetooth/location warning card.
 */
public final class FragmentHomeBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * The header holding the two list mode buttons.
   */
  @NonNull
  public final RadioGroup siteHeader;

  @NonNull
  public final RadioButton allModeButton;

  @NonNull
  public final RadioButton lockModeButton;

  @NonNull
  public final LookingBinding lookingLayout;

  @NonNull
  public final RecyclerView floorList;

  @NonNull
  public final BleLayoutBinding bleLayout;

  private FragmentHomeBinding(@NonNull LinearLayout rootView, @NonNull RadioGroup siteHeader,
      @NonNull RadioButton allModeButton, @NonNull RadioButton lockModeButton,
      @NonNull LookingBinding lookingLayout, @NonNull RecyclerView floorList,
      @NonNull BleLayoutBinding bleLayout) {
    this.rootView = rootView;
    this.siteHeader = siteHeader;
    this.allModeButton = allModeButton;
    this.lockModeButton = lockModeButton;
    this.lookingLayout = lookingLayout;
    this.floorList = floorList;
    this.bleLayout = bleLayout;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentHomeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_home, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentHomeBinding bind(@NonNull View rootView) {
    // Each lookup records its id first so a missing view can be named in the exception.
    int id;
    missingId: {
      id = R.id.rgHomeSiteHeader;
      RadioGroup siteHeader = ViewBindings.findChildViewById(rootView, id);
      if (siteHeader == null) {
        break missingId;
      }

      // The radio buttons are searched from rootView, not from siteHeader, so the lookup succeeds
      // wherever they sit in the tree under the root.
      id = R.id.rbHomeAllMode;
      RadioButton allModeButton = ViewBindings.findChildViewById(rootView, id);
      if (allModeButton == null) {
        break missingId;
      }

      id = R.id.rbHomeLockMode;
      RadioButton lockModeButton = ViewBindings.findChildViewById(rootView, id);
      if (lockModeButton == null) {
        break missingId;
      }

      id = R.id.iHomeLooking;
      View iHomeLooking = ViewBindings.findChildViewById(rootView, id);
      if (iHomeLooking == null) {
        break missingId;
      }
      // Only the include's root is checked here; the views inside it are left to
      // LookingBinding.bind, so any exception that call throws passes straight through this method
      // instead of reaching the missing-view message below.
      LookingBinding lookingLayout = LookingBinding.bind(iHomeLooking);

      id = R.id.rvHomeFloorList;
      RecyclerView floorList = ViewBindings.findChildViewById(rootView, id);
      if (floorList == null) {
        break missingId;
      }

      id = R.id.iHomeBleLayout;
      View iHomeBleLayout = ViewBindings.findChildViewById(rootView, id);
      if (iHomeBleLayout == null) {
        break missingId;
      }
      // As with the looking card, this method checks only the include's root, and its inner views
      // are left to BleLayoutBinding.bind.
      BleLayoutBinding bleLayout = BleLayoutBinding.bind(iHomeBleLayout);

      return new FragmentHomeBinding((LinearLayout) rootView, siteHeader, allModeButton,
          lockModeButton, lookingLayout, floorList, bleLayout);
    }
    // Reached after a break; id still holds the id of the failed lookup, and getResourceName makes
    // it readable for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
