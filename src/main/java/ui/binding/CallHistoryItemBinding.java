/*
 * Binds the call-history row layout to typed view fields. inflateWithGroup inflates the layout and
 * passes its root to bind, which looks up the status icon and the date, name and site texts and
 * throws if any is absent, so an instance only exists with all four children present.
 */
package ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.brilanex.mobile.myport.R;

public final class CallHistoryItemBinding implements ViewBinding {
  @NonNull private final ConstraintLayout rootView;

  @NonNull public final AppCompatImageView statusIcon;

  @NonNull public final AppCompatTextView dateText;

  @NonNull public final AppCompatTextView nameText;

  @NonNull public final AppCompatTextView siteText;

  private CallHistoryItemBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatImageView statusIcon, @NonNull AppCompatTextView dateText,
      @NonNull AppCompatTextView nameText, @NonNull AppCompatTextView siteText) {
    this.rootView = rootView;
    this.statusIcon = statusIcon;
    this.dateText = dateText;
    this.nameText = nameText;
    this.siteText = siteText;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CallHistoryItemBinding inflateWithGroup(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches the view itself; attaching is done by hand below, so parent must
    // be non-null whenever attachToParent is true.
    View root = inflater.inflate(R.layout.item_history, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CallHistoryItemBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing one is reported by its resource name.
    int id;
    // Breaking out of this labeled block skips the return and falls through to the throw, with id
    // still holding the lookup that failed; if the date text is absent, id remains
    // tvItemCallHistoryDate.
    missingId: {
      id = R.id.ivItemCallHistoryStatus;
      AppCompatImageView statusIcon = ViewBindings.findChildViewById(rootView, id);
      if (statusIcon == null) {
        break missingId;
      }

      id = R.id.tvItemCallHistoryDate;
      AppCompatTextView dateText = ViewBindings.findChildViewById(rootView, id);
      if (dateText == null) {
        break missingId;
      }

      id = R.id.tvItemCallHistoryName;
      AppCompatTextView nameText = ViewBindings.findChildViewById(rootView, id);
      if (nameText == null) {
        break missingId;
      }

      id = R.id.tvItemCallHistorySite;
      AppCompatTextView siteText = ViewBindings.findChildViewById(rootView, id);
      if (siteText == null) {
        break missingId;
      }

      // The cast assumes the layout root is a ConstraintLayout; any other root type throws
      // ClassCastException here.
      return new CallHistoryItemBinding((ConstraintLayout) rootView, statusIcon, dateText, nameText,
          siteText);
    }
    // getResourceName gives the package:id/entry form of the id.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
