/*
 * Binds the activity_site_manager screen, a LinearLayout root holding a custom toolbar and a
 * RecyclerView. inflate builds the tree and calls bind, which finds the toolbar first and the
 * RecyclerView second. If either is missing, bind throws a NullPointerException naming the first
 * missing id; otherwise both views are kept as fields.
 */
package ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.brilanex.mobile.myport.R;
import com.brilanex.mobile.myport.presentation.custom.CustomToolbar;

public final class SiteManagerBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final CustomToolbar toolbar;

  private SiteManagerBinding(@NonNull LinearLayout rootView,
      @NonNull RecyclerView recyclerView, @NonNull CustomToolbar toolbar) {
      this.rootView = rootView;
      this.recyclerView = recyclerView;
      this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
      return rootView;
  }

  @NonNull
  public static SiteManagerBinding inflate(@NonNull LayoutInflater inflater) {
      // Parentless form for use as activity content: the root stays detached and takes no layout
      // parameters from a container.
      return inflate(inflater, null, false);
  }

  @NonNull
  public static SiteManagerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
      // The inflater never attaches the view. attachToParent is honored by addView below and
      // therefore needs a non-null parent.
      View root = inflater.inflate(R.layout.activity_site_manager, parent, false);
      if (attachToParent) {
      parent.addView(root);
      }
      return bind(root);
  }

  @NonNull
  public static SiteManagerBinding bind(@NonNull View rootView) {
      // Each lookup records its id first so a missing view can be named in the exception.
      int id;
      missingId: {
      id = R.id.ctChooseSiteToolbar;
      CustomToolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
          break missingId;
      }

      id = R.id.rvChooseSite;
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
          break missingId;
      }

      // Lookup order and constructor order differ: the toolbar is looked up first, but
      // recyclerView comes first in the constructor. The LinearLayout cast runs only after both
      // lookups succeed.
      return new SiteManagerBinding((LinearLayout) rootView, recyclerView, toolbar);
      }
      String missingId = rootView.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
