/*
 * Binds the public main screen layout, whose root is a DrawerLayout. bind finds a RelativeLayout,
 * the toolbar, two included sub-layouts, a NavigationView and a RecyclerView, wrapping each
 * included view in its own binding through LookingBinding.bind and BleLayoutBinding.bind. The
 * drawer field is the root itself, and inflate and inflateWithGroup both end in bind.
 */
package ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.navigation.NavigationView;
import com.brilanex.mobile.myport.R;
import com.brilanex.mobile.myport.presentation.custom.CustomToolbar;

public final class PublicMainBinding implements ViewBinding {
  @NonNull private final DrawerLayout rootView;

  /**
   * Refers to the same DrawerLayout as the root returned by getRoot.
   */
  @NonNull public final DrawerLayout drawer;

  @NonNull public final CustomToolbar toolbar;

  /**
   * A nested binding for the included looking-for-devices layout, built from the view found under
   * iPublicLookingForDevices.
   */
  @NonNull public final LookingBinding lookingForDevices;

  @NonNull public final BleLayoutBinding warning;

  @NonNull public final NavigationView navigationView;

  @NonNull public final RecyclerView contentList;

  private PublicMainBinding(@NonNull DrawerLayout rootView, @NonNull RelativeLayout drawer2,
      @NonNull CustomToolbar toolbar, @NonNull DrawerLayout drawer,
      @NonNull LookingBinding lookingForDevices, @NonNull BleLayoutBinding warning,
      @NonNull NavigationView navigationView, @NonNull RecyclerView contentList) {
    this.rootView = rootView;
    this.drawer = drawer;
    this.toolbar = toolbar;
    this.lookingForDevices = lookingForDevices;
    this.warning = warning;
    this.navigationView = navigationView;
    this.contentList = contentList;
  }

  @Override
  @NonNull
  public DrawerLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PublicMainBinding inflate(@NonNull LayoutInflater inflater) {
    return inflateWithGroup(inflater, null, false);
  }

  @NonNull
  public static PublicMainBinding inflateWithGroup(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_public_main, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PublicMainBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing one is reported by its resource name.
    int id;
    // Order matters for the message: the RelativeLayout under activity_public_main is tried first,
    // then the toolbar, the includes, the navigation view and the list.
    missingId: {
      id = R.id.activity_public_main;
      RelativeLayout drawer2 = ViewBindings.findChildViewById(rootView, id);
      if (drawer2 == null) {
        break missingId;
      }

      id = R.id.ctPublicMainActivityToolbar;
      CustomToolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      // The drawer is the root cast, not a looked-up child, so id is not updated and no missing
      // check applies; a root that is not a DrawerLayout throws ClassCastException here.
      DrawerLayout drawer = (DrawerLayout) rootView;

      id = R.id.iPublicLookingForDevices;
      // The included view is fetched as a plain View and handed to its own binding class; id is
      // set first so an absent include is reported by name.
      View iPublicLookingForDevices = ViewBindings.findChildViewById(rootView, id);
      if (iPublicLookingForDevices == null) {
        break missingId;
      }
      LookingBinding lookingForDevices = LookingBinding.bind(iPublicLookingForDevices);

      id = R.id.iPublicWarning;
      View iPublicWarning = ViewBindings.findChildViewById(rootView, id);
      if (iPublicWarning == null) {
        break missingId;
      }
      BleLayoutBinding warning = BleLayoutBinding.bind(iPublicWarning);

      id = R.id.nv_public_main_activity;
      NavigationView navigationView = ViewBindings.findChildViewById(rootView, id);
      if (navigationView == null) {
        break missingId;
      }

      id = R.id.rlPublicContent;
      RecyclerView contentList = ViewBindings.findChildViewById(rootView, id);
      if (contentList == null) {
        break missingId;
      }

      // Reached only after all six lookups succeed; the root is cast to DrawerLayout for both
      // rootView and drawer.
      return new PublicMainBinding((DrawerLayout) rootView, drawer2, toolbar, drawer,
          lookingForDevices, warning, navigationView, contentList);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
