/*
 * Binds a settings screen whose CoordinatorLayout root must contain a RecyclerView and a text
 * view. inflate builds the tree detached, adds it to a parent only on request, and passes it to
 * bind. bind checks both ids in order and throws a NullPointerException naming the first one
 * missing. Only the list is kept as a public field.
 */
package ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.brilanex.mobile.myport.R;

public final class ProfileSettingsFragmentBinding implements ViewBinding {
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final RecyclerView settingsList;

  private ProfileSettingsFragmentBinding(@NonNull CoordinatorLayout rootView,
      @NonNull RecyclerView settingsList, @NonNull AppCompatTextView helpUsText) {
    this.rootView = rootView;
    this.settingsList = settingsList;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  /**
   * Takes the parent and attach flag explicitly. There is no parent-less overload.
   */
  @NonNull
  public static ProfileSettingsFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches here. parent only provides layout params, and addView attaches
    // when attachToParent is true, which requires a non-null parent.
    View root = inflater.inflate(R.layout.profile_settings_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ProfileSettingsFragmentBinding bind(@NonNull View rootView) {
    // id holds the view being looked up, so a missing one can be named in the exception.
    int id;
    missingId: {
      id = R.id.rvProfileSettings;
      RecyclerView settingsList = ViewBindings.findChildViewById(rootView, id);
      if (settingsList == null) {
        break missingId;
      }

      // The text view is required even though only the list is exposed. If the list exists but
      // this id does not, the exception names R.id.tvpGiveFeedbackHelpUs.
      id = R.id.tvpGiveFeedbackHelpUs;
      AppCompatTextView helpUsText = ViewBindings.findChildViewById(rootView, id);
      if (helpUsText == null) {
        break missingId;
      }

      // The cast requires a CoordinatorLayout root. Any other type throws ClassCastException at
      // this point.
      return new ProfileSettingsFragmentBinding((CoordinatorLayout) rootView, settingsList,
          helpUsText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
