/*
 * Binds the favorites screen layout to typed view fields. inflate builds the view tree and passes
 * its root to bind. bind looks up the toolbar, the list and the empty-state text by id, and builds
 * the binding only if all three are found; otherwise it throws an exception naming the first id
 * that was missing. getRoot returns the root that bind was given.
 */
package ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.brilanex.mobile.myport.R;
import com.brilanex.mobile.myport.presentation.custom.CustomToolbar;

/**
 * Holds the toolbar, the favorites list and its empty state of R.layout.fragment_favorite.
 */
public final class FavoriteBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final CustomToolbar toolbar;

  @NonNull
  public final RecyclerView favoritesList;

  @NonNull
  public final TextView emptyState;

  private FavoriteBinding(@NonNull LinearLayout rootView, @NonNull CustomToolbar toolbar,
      @NonNull RecyclerView favoritesList, @NonNull TextView emptyState) {
    this.rootView = rootView;
    this.toolbar = toolbar;
    this.favoritesList = favoritesList;
    this.emptyState = emptyState;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FavoriteBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attach false makes inflate return the layout's own root instead of the
    // parent, which bind needs; the addView below then attaches it. With attachToParent true and a
    // null parent, addView throws a NullPointerException.
    View root = inflater.inflate(R.layout.fragment_favorite, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FavoriteBinding bind(@NonNull View rootView) {
    // Each lookup records its id first so a missing view can be named in the exception.
    int id;
    // A failed lookup breaks out of this block and skips the return, so id still holds the id that
    // was not found. For example, if rvFavoriteList is absent, the message names that resource.
    missingId: {
      id = R.id.ctFavoriteToolbar;
      CustomToolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.rvFavoriteList;
      RecyclerView favoritesList = ViewBindings.findChildViewById(rootView, id);
      if (favoritesList == null) {
        break missingId;
      }

      id = R.id.tvFavoriteEmptyState;
      TextView emptyState = ViewBindings.findChildViewById(rootView, id);
      if (emptyState == null) {
        break missingId;
      }

      // The cast requires the layout's root to be a LinearLayout; any other root type fails here
      // with a ClassCastException.
      return new FavoriteBinding((LinearLayout) rootView, toolbar, favoritesList, emptyState);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
