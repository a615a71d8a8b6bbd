/*
 * Binds the history screen layout to typed fields: two rows, four filter cards, a clear action,
 * the list and two empty-state texts. inflate creates the view tree and hands its root to bind,
 * which looks up the ten views by id in a fixed order. The constructor is private, so bind is the
 * only way a binding is made. If any lookup returns null, bind throws an exception naming that id
 * instead of building a partial binding, and getRoot returns the same root bind received.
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
import com.google.android.material.card.MaterialCardView;

/**
 * Holds the filter cards, the clear action, the history list and the empty state of
 * R.layout.fragment_history.
 */
public final class FragmentHistoryBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * The filter row: the cards and the clear action.
   */
  @NonNull
  public final LinearLayout filterUi;

  /**
   * The row that holds the four filter cards.
   */
  @NonNull
  public final LinearLayout simpleCardView;

  @NonNull
  public final MaterialCardView allCard;

  @NonNull
  public final MaterialCardView callsCard;

  @NonNull
  public final MaterialCardView doorsCard;

  @NonNull
  public final MaterialCardView elevatorsCard;

  /**
   * Declared as a TextView, so the clear action is whatever click listener a caller sets on this
   * text; the binding attaches none.
   */
  @NonNull
  public final TextView clearActionButton;

  @NonNull
  public final RecyclerView historyRecycler;

  @NonNull
  public final TextView emptyContentUi;

  @NonNull
  public final TextView emptyContentBottom;

  private FragmentHistoryBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout filterUi,
      @NonNull LinearLayout simpleCardView, @NonNull MaterialCardView allCard,
      @NonNull MaterialCardView callsCard, @NonNull MaterialCardView doorsCard,
      @NonNull MaterialCardView elevatorsCard, @NonNull TextView clearActionButton,
      @NonNull RecyclerView historyRecycler, @NonNull TextView emptyContentUi,
      @NonNull TextView emptyContentBottom) {
    this.rootView = rootView;
    this.filterUi = filterUi;
    this.simpleCardView = simpleCardView;
    this.allCard = allCard;
    this.callsCard = callsCard;
    this.doorsCard = doorsCard;
    this.elevatorsCard = elevatorsCard;
    this.clearActionButton = clearActionButton;
    this.historyRecycler = historyRecycler;
    this.emptyContentUi = emptyContentUi;
    this.emptyContentBottom = emptyContentBottom;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentHistoryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is false so the returned view is the layout root, not parent. Attaching, when asked,
    // happens through addView afterwards, which requires a non-null parent.
    View root = inflater.inflate(R.layout.fragment_history, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentHistoryBinding bind(@NonNull View rootView) {
    // Each lookup records its id first so a missing view can be named in the exception.
    int id;
    // Lookups run in field order and stop at the first null, so when several views are missing
    // only the first one, from llHistoryFilter down to tvHistoryEmptyHint, is named. The search
    // covers the whole tree under rootView, so the cards are found even though they sit inside the
    // card row.
    missingId: {
      id = R.id.llHistoryFilter;
      LinearLayout filterUi = ViewBindings.findChildViewById(rootView, id);
      if (filterUi == null) {
        break missingId;
      }

      id = R.id.llHistoryCards;
      LinearLayout simpleCardView = ViewBindings.findChildViewById(rootView, id);
      if (simpleCardView == null) {
        break missingId;
      }

      id = R.id.mcvHistoryAll;
      MaterialCardView allCard = ViewBindings.findChildViewById(rootView, id);
      if (allCard == null) {
        break missingId;
      }

      id = R.id.mcvHistoryCalls;
      MaterialCardView callsCard = ViewBindings.findChildViewById(rootView, id);
      if (callsCard == null) {
        break missingId;
      }

      id = R.id.mcvHistoryDoors;
      MaterialCardView doorsCard = ViewBindings.findChildViewById(rootView, id);
      if (doorsCard == null) {
        break missingId;
      }

      id = R.id.mcvHistoryElevators;
      MaterialCardView elevatorsCard = ViewBindings.findChildViewById(rootView, id);
      if (elevatorsCard == null) {
        break missingId;
      }

      id = R.id.tvHistoryClear;
      TextView clearActionButton = ViewBindings.findChildViewById(rootView, id);
      if (clearActionButton == null) {
        break missingId;
      }

      id = R.id.rvHistory;
      RecyclerView historyRecycler = ViewBindings.findChildViewById(rootView, id);
      if (historyRecycler == null) {
        break missingId;
      }

      id = R.id.tvHistoryEmpty;
      TextView emptyContentUi = ViewBindings.findChildViewById(rootView, id);
      if (emptyContentUi == null) {
        break missingId;
      }

      id = R.id.tvHistoryEmptyHint;
      TextView emptyContentBottom = ViewBindings.findChildViewById(rootView, id);
      if (emptyContentBottom == null) {
        break missingId;
      }

      // Reached only when all ten lookups succeeded. The cast requires the layout's root to be a
      // LinearLayout; any other root type fails here with a ClassCastException, not with the
      // missing-view message.
      return new FragmentHistoryBinding((LinearLayout) rootView, filterUi, simpleCardView,
          allCard, callsCard, doorsCard, elevatorsCard, clearActionButton, historyRecycler,
          emptyContentUi, emptyContentBottom);
    }
    // id holds the id of the lookup that broke out of the block; getResourceName turns it into a
    // readable package:type/entry name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
