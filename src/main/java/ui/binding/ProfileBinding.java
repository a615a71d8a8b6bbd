/*
 * Binds the profile screen layout, checking nine children under a ConstraintLayout root: a
 * ProgressButton, a CustomToolbar, two images, a MaterialCardView, a RecyclerView, an inner
 * ConstraintLayout, a SwipeRefreshLayout and a text view. inflate delegates to inflateWithGroup
 * with no parent, and inflateWithGroup passes the inflated root to bind. The binding exposes the
 * toolbar, the list, the refresh layout and the user-letters text besides the root, and bind fails
 * if any of the nine children is absent.
 */
package ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.card.MaterialCardView;
import com.brilanex.mobile.myport.R;
import com.brilanex.mobile.myport.presentation.custom.CustomToolbar;
import com.brilanex.mobile.myport.presentation.custom.ProgressButton;

public final class ProfileBinding implements ViewBinding {
  @NonNull private final ConstraintLayout rootView;

  @NonNull public final CustomToolbar toolbar;

  @NonNull public final RecyclerView recyclerView;

  @NonNull public final SwipeRefreshLayout refreshLayout;

  @NonNull public final AppCompatTextView userLettersText;

  private ProfileBinding(@NonNull ConstraintLayout rootView, @NonNull ProgressButton saveButton,
      @NonNull CustomToolbar toolbar, @NonNull ImageView addPhotoIcon,
      @NonNull ImageView profileImage, @NonNull MaterialCardView photoCard,
      @NonNull RecyclerView recyclerView, @NonNull ConstraintLayout swipeConstraint,
      @NonNull SwipeRefreshLayout refreshLayout, @NonNull AppCompatTextView userLettersText) {
    this.rootView = rootView;
    this.toolbar = toolbar;
    this.recyclerView = recyclerView;
    this.refreshLayout = refreshLayout;
    this.userLettersText = userLettersText;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ProfileBinding inflate(@NonNull LayoutInflater inflater) {
    return inflateWithGroup(inflater, null, false);
  }

  @NonNull
  public static ProfileBinding inflateWithGroup(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The layout is inflated unattached; when attachToParent is true the root is added to parent
    // here, which then must be non-null.
    View root = inflater.inflate(R.layout.activity_profile, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ProfileBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing one is reported by its resource name.
    int id;
    // Nine lookups run in a fixed order, from bProfileSave to tvpProfileUserLetters; if
    // swipeContainer is missing, the first seven succeed and the throw names swipeContainer.
    missingId: {
      id = R.id.bProfileSave;
      // findChildViewById returns the view under the declared local type; a view of another type
      // under this id throws ClassCastException instead of the missing-view error.
      ProgressButton bProfileSave = ViewBindings.findChildViewById(rootView, id);
      if (bProfileSave == null) {
        break missingId;
      }

      id = R.id.ctProfile;
      CustomToolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.ivPhotoAdd;
      ImageView ivPhotoAdd = ViewBindings.findChildViewById(rootView, id);
      if (ivPhotoAdd == null) {
        break missingId;
      }

      id = R.id.ivProfilePicture;
      ImageView profileImage = ViewBindings.findChildViewById(rootView, id);
      if (profileImage == null) {
        break missingId;
      }

      id = R.id.mcvProfilePicture;
      MaterialCardView photoCard = ViewBindings.findChildViewById(rootView, id);
      if (photoCard == null) {
        break missingId;
      }

      id = R.id.rvProfileItems;
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      id = R.id.swipeConstraint;
      ConstraintLayout swipeConstraint = ViewBindings.findChildViewById(rootView, id);
      if (swipeConstraint == null) {
        break missingId;
      }

      id = R.id.swipeContainer;
      SwipeRefreshLayout refreshLayout = ViewBindings.findChildViewById(rootView, id);
      if (refreshLayout == null) {
        break missingId;
      }

      id = R.id.tvpProfileUserLetters;
      AppCompatTextView userLettersText = ViewBindings.findChildViewById(rootView, id);
      if (userLettersText == null) {
        break missingId;
      }

      // Every lookup succeeded; the constructor receives all nine views plus the root cast to
      // ConstraintLayout.
      return new ProfileBinding((ConstraintLayout) rootView, bProfileSave, toolbar, ivPhotoAdd,
          profileImage, photoCard, recyclerView, swipeConstraint, refreshLayout, userLettersText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
