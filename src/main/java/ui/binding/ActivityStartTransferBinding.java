/*
 * Gives typed, non-null access to views of the start-transfer layout after checking them all in
 * one pass. Either inflate overload builds the tree detached, adds it to a parent only on request,
 * and then calls bind. bind looks up eleven child ids in a fixed order and stops at the first one
 * that is absent. On success the root, which must be a LinearLayout, goes to the private
 * constructor along with the found views, and the constructor stores the root and five of them as
 * final fields. A missing id ends in a NullPointerException that names that id's resource.
 */
package ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.SwitchCompat;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.brilanex.mobile.myport.R;
import com.brilanex.mobile.myport.presentation.custom.CustomToolbar;

public final class ActivityStartTransferBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final AppCompatTextView defaultDestinationText;

  @NonNull
  public final LinearLayout defaultContainer;

  @NonNull
  public final RecyclerView locksList;

  @NonNull
  public final CustomToolbar toolbar;

  @NonNull
  public final SwitchCompat unlockSwitch;

  private ActivityStartTransferBinding(@NonNull LinearLayout rootView,
      @NonNull CustomToolbar toolbar, @NonNull LinearLayout defaultContainer,
      @NonNull LinearLayout unlockAutoContainer, @NonNull NestedScrollView scrollView,
      @NonNull RecyclerView locksList, @NonNull SwitchCompat unlockSwitch,
      @NonNull AppCompatTextView chooseDestinationText,
      @NonNull AppCompatTextView defaultDestinationText,
      @NonNull AppCompatTextView defaultTitleText, @NonNull AppCompatTextView unlockAutoText,
      @NonNull AppCompatTextView unlockAutoHintText) {
    this.rootView = rootView;
    this.defaultDestinationText = defaultDestinationText;
    this.defaultContainer = defaultContainer;
    this.locksList = locksList;
    this.toolbar = toolbar;
    this.unlockSwitch = unlockSwitch;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityStartTransferBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityStartTransferBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false stops the inflater from attaching. A given parent only supplies layout params,
    // and the addView below does the attaching. parent must therefore be non-null whenever
    // attachToParent is true.
    View root = inflater.inflate(R.layout.activity_start_transfer, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityStartTransferBinding bind(@NonNull View rootView) {
    // id holds the view being looked up, so a missing one can be named in the exception.
    int id;
    // The labelled block lets any failed lookup jump straight to the throw with id already set,
    // while the success path returns from inside the block.
    missingId: {
      id = R.id.ctStartTransferToolbar;
      CustomToolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.llStartTransferDefault;
      LinearLayout defaultContainer = ViewBindings.findChildViewById(rootView, id);
      if (defaultContainer == null) {
        break missingId;
      }

      id = R.id.llStartTransferUnlockAuto;
      LinearLayout unlockAutoContainer = ViewBindings.findChildViewById(rootView, id);
      if (unlockAutoContainer == null) {
        break missingId;
      }

      id = R.id.nsvStartTransferScrollView;
      NestedScrollView scrollView = ViewBindings.findChildViewById(rootView, id);
      if (scrollView == null) {
        break missingId;
      }

      id = R.id.rv_start_transfer_locks;
      RecyclerView locksList = ViewBindings.findChildViewById(rootView, id);
      if (locksList == null) {
        break missingId;
      }

      id = R.id.scStartTransferUnlockSwitch;
      SwitchCompat unlockSwitch = ViewBindings.findChildViewById(rootView, id);
      if (unlockSwitch == null) {
        break missingId;
      }

      id = R.id.tvStartTransferChooseDestination;
      AppCompatTextView chooseDestinationText = ViewBindings.findChildViewById(rootView, id);
      if (chooseDestinationText == null) {
        break missingId;
      }

      id = R.id.tvStartTransferDefaultDestination;
      AppCompatTextView defaultDestinationText = ViewBindings.findChildViewById(rootView, id);
      if (defaultDestinationText == null) {
        break missingId;
      }

      id = R.id.tvStartTransferDefaultTitle;
      AppCompatTextView defaultTitleText = ViewBindings.findChildViewById(rootView, id);
      if (defaultTitleText == null) {
        break missingId;
      }

      id = R.id.tvStartTransferUnlockAuto;
      AppCompatTextView unlockAutoText = ViewBindings.findChildViewById(rootView, id);
      if (unlockAutoText == null) {
        break missingId;
      }

      id = R.id.tvStartTransferUnlockAutoHint;
      AppCompatTextView unlockAutoHintText = ViewBindings.findChildViewById(rootView, id);
      if (unlockAutoHintText == null) {
        break missingId;
      }

      // The cast expects the bound view to be a LinearLayout. Any other root type fails here with
      // ClassCastException, even after all eleven lookups succeed.
      return new ActivityStartTransferBinding((LinearLayout) rootView, toolbar, defaultContainer,
          unlockAutoContainer, scrollView, locksList, unlockSwitch, chooseDestinationText,
          defaultDestinationText, defaultTitleText, unlockAutoText, unlockAutoHintText);
    }
    // getResourceName turns the numeric id into its readable type/name form, so the message ends
    // with something like id/rv_start_transfer_locks rather than a bare integer.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
