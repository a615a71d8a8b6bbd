/*
 * Lists the visitor tickets of the selected site in a RecyclerView and lets the user create, open,
 * invite to and delete them. onResume fires the refresh listener, which calls loadTickets; that
 * calls CloudApi.fetchTickets, and the reply is posted to the main looper as onTicketsLoaded.
 * onTicketsLoaded parses the rows, groups them with buildGroups and redraws through updateAdapter.
 * A group holding more than one ticket becomes a card that opens to show a nested ListView driven
 * by ExpandedTicketAdapter; a one-ticket group becomes a plain card. Both adapters and all
 * listeners read the shared groups list, and selectedGroupId marks the single open card. Child
 * activities report back through onActivityResult, which can start an invite, a delete or a
 * reload.
 */
package com.brilanex.mobile.myport.presentation.main.visitor;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.brilanex.mobile.myport.R;
import com.brilanex.mobile.myport.model.RecentTicket;
import com.brilanex.mobile.myport.model.SiteEntity;
import com.brilanex.mobile.myport.model.Ticket;
import com.brilanex.mobile.myport.model.ZoneEntity;
import com.brilanex.mobile.myport.model.datahandler.DataHandler;
import com.brilanex.mobile.myport.presentation.core.fragment.BaseMainFragment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import accessibility.AccessibilityUtils;

import app.analytics.AnalyticsTracker;
import app.analytics.Feature;

import app.cloud.ApiResponse;
import app.cloud.CloudApi;

import logging.AppLog;

import ui.UiUtils;

import org.json.JSONArray;
import org.json.JSONObject;

public class TicketsFragment extends BaseMainFragment {
  private SiteEntity site;
  private Context context;
  /**
   * Stays null until a selected site is loaded; formatDateTime then falls back to the device time
   * zone.
   */
  private TimeZone timeZone;

  /**
   * Site id of the fetch in flight, or 0 when none. It blocks a second fetch for the same site and
   * lets onTicketsLoaded drop replies meant for a site that is no longer selected.
   */
  private int pendingSiteId;
  private ArrayList<RecentTicket> tickets;
  /**
   * Built from tickets by buildGroups, one entry per adapter position; null until the first load
   * finishes.
   */
  private ArrayList<TicketGroup> groups;

  private RecyclerView listView;
  private TextView emptyView;

  private SwipeRefreshLayout swipeRefresh;

  private TicketAdapter adapter;
  /**
   * Keeps onResume from reloading twice without an onPause between; onPause resets it.
   */
  private boolean resumed;
  /**
   * Group id of the one card drawn open, or "" when none is; onBindViewHolder compares each group
   * against it.
   */
  private String selectedGroupId = "";
  /**
   * Adapter position of the open card, or -1; toggleExpanded uses it to redraw the card that is
   * closing.
   */
  private int expandedPosition = -1;

  @Override
  public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    super.onCreateView(inflater, container, savedInstanceState);

    RelativeLayout view = (RelativeLayout) inflater.inflate(R.layout.visitor_fragment, container, false);
    AnalyticsTracker.trackFeature(Feature.NAVIGATION_PART_2, "TicketsFragment");
    context = getActivity();

    listView = view.findViewById(R.id.listView);
    listView.setHasFixedSize(true);
    FloatingActionButton addButton = view.findViewById(R.id.fabButtonPlus);
    addButton.setOnClickListener(addClickListener);

    emptyView = view.findViewById(R.id.txtNoItems);
    swipeRefresh = view.findViewById(R.id.swipeContainer);
    swipeRefresh.setOnRefreshListener(refreshListener);
    swipeRefresh.setColorSchemeColors(
      ContextCompat.getColor(context, R.color.accent),
      ContextCompat.getColor(context, R.color.backgroundPrimary),
      ContextCompat.getColor(context, R.color.accent),
      ContextCompat.getColor(context, R.color.backgroundPrimary));

    return view;
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    context = null;
  }

  @Override
  public void onPause() {
    super.onPause();
    resumed = false;
  }

  /**
   * Runs the reload once per pause/resume cycle. The first resume creates the adapter. Later
   * resumes reuse the adapter and first set the empty view from the groups already loaded, so old
   * data shows while the fetch runs.
   */
  @Override
  public void onResume() {
    super.onResume();
    if (!resumed) {
      resumed = true;
      loadSelectedSite();

      if (adapter == null) {
        adapter = new TicketAdapter();
      } else {
        if (groups != null) {
          emptyView.setVisibility(groups.size() == 0 ? View.VISIBLE : View.INVISIBLE);
        }
      }
      // Set again on each resume because the RecyclerView is recreated with the view and no longer
      // holds the adapter.
      listView.setAdapter(adapter);

      refreshListener.onRefresh();
    }
  }

  @Override
  public boolean shouldShowToolbar() {
    return true;
  }

  /**
   * Sets timeZone only when a site is selected, so a missing site keeps the previous zone.
   */
  public void loadSelectedSite() {
    site = DataHandler.getInstance().getSelectedSiteEntity();
    if (site != null) {
      timeZone = site.getTimeZone();
    }
  }

  /**
   * Fetches only when a site is selected and no fetch for that site is pending. Example: with
   * pendingSiteId 12 and site 12 selected, a second call goes to the else branch, which only hides
   * the progress indicator. onTicketsLoaded sets pendingSiteId back to 0, which allows the next
   * fetch.
   */
  public void loadTickets() {
    if (site != null && pendingSiteId != site.getSiteId()) {
      pendingSiteId = site.getSiteId();
      emptyView.setVisibility(View.INVISIBLE);

      // The callback may arrive off the main thread, so it is posted to the main looper before it
      // touches views or fragment state.
      CloudApi.fetchTickets((o, result) -> new Handler(Looper.getMainLooper()).post(() -> onTicketsLoaded(o, result)), site.getSiteId());
    } else {
      UiUtils.hideProgress();
    }
  }

  public void deleteTicket(RecentTicket ticket) {
    if (ticket != null) {
      ArrayList<RecentTicket> Tickets = new ArrayList<>();
      Tickets.add(ticket);
      deleteTickets(Tickets);
    }
  }

  /**
   * The callback ignores the result and reloads the whole list through onTicketsChanged. The
   * progress shown here is hidden later by loadTickets or onTicketsLoaded.
   */
  public void deleteTickets(ArrayList<RecentTicket> Tickets) {
    UiUtils.showProgress(context);
    if (Tickets != null) {
      CloudApi.deleteTickets(Tickets, DataHandler.getInstance().getSelectedSite(), (o, result) -> new Handler(Looper.getMainLooper()).post(() -> onTicketsChanged(o, result)));
    }
  }

  /**
   * Opens TicketActivity on an existing ticket with request code 100, so its result comes back
   * through onActivityResult.
   */
  public void inviteUser(RecentTicket ticket) {
    Intent editTicketIntent = new Intent(context, TicketActivity.class);
    editTicketIntent.putExtra("ticket", ticket);
    editTicketIntent.putExtra("title", getStringRes(R.string.invite_more));
    startActivityForResult(editTicketIntent, 100);
  }

  /**
   * Request code 100 covers TicketInfoActivity and the invite screen; code 101 is the create
   * screen and only reaches the reload check. selectedGroupId is replaced on every result carrying
   * data, so the card to open again comes from the child activity.
   */
  @Override
  public void onActivityResult(final int requestCode, int resultCode, Intent data) {
    if (data != null) {
      selectedGroupId = (data.getStringExtra("groupId") != null) ? data.getStringExtra("groupId") : "";
      if (requestCode == 100 && resultCode == Activity.RESULT_OK && data.hasExtra("action")) {
        String action = data.getStringExtra("action");
        if (action != null && action.equals("addUser")) {
          RecentTicket ticket = (RecentTicket) data.getExtras().getSerializable("ticket");
          inviteUser(ticket);
        } else if (action != null && action.equals("deleteTicket")) {
          RecentTicket ticket = (RecentTicket) data.getExtras().getSerializable("ticket");
          // The delete callback already reloads the list, so the method returns here to avoid a
          // second reload.
          deleteTicket(ticket);
          return;
        }
      }

      // Reloads only when the extra is present; the default of true never applies because hasExtra
      // is checked first.
      if (data.hasExtra("reloadList") && data.getBooleanExtra("reloadList", true)) {
        loadTickets();
      }
    }
  }

  private void updateAdapter() {
    if (adapter == null) {
      adapter = new TicketAdapter();
      listView.setAdapter(adapter);
    } else {
      adapter.notifyDataSetChanged();
    }

    if (groups != null) {
      emptyView.setVisibility(groups.size() == 0 ? View.VISIBLE : View.INVISIBLE);
    }
  }

  /**
   * Called on the main thread. The progress and swipe indicators stop before the stale check, so a
   * dropped reply still clears the spinner. Any exception while parsing is logged and leaves the
   * previous groups in place.
   */
  private void onTicketsLoaded(Object o, boolean result) {
    try {
      UiUtils.hideProgress();
      swipeRefresh.setRefreshing(false);

      if (pendingSiteId != site.getSiteId()) {
        // do not process loading from previous site selection
        return;
      }
      // Clears the pending marker so the next refresh of this site can fetch again.
      pendingSiteId = 0;

      JSONArray response = ApiResponse.asJsonArray(result, o);
      tickets = new ArrayList<>();
      // A null array leaves the ticket list empty, which makes the empty view visible through
      // updateAdapter.
      if (response != null) {
        for (int i = 0; i < response.length(); i++) {
          JSONObject row = response.optJSONObject(i);
          RecentTicket ticket = RecentTicket.createFromJson(row, context);
          tickets.add(ticket);
        }
      }

      groups = buildGroups(tickets);
      Activity activity = getActivity();
      if (activity != null) {
        // Already on the UI thread here, so runOnUiThread runs updateAdapter at once. The null
        // check skips the redraw when the fragment is detached.
        activity.runOnUiThread(TicketsFragment.this::updateAdapter);
      }

    } catch (Exception e) {
      AppLog.logError("TicketsFragment", e);
    }
  }

  private void onTicketsChanged(Object o, boolean result) {
    loadTickets();
  }

  /**
   * Fixes the height of a ListView placed inside a RecyclerView row to the sum of its rows. Each
   * row is measured with unspecified specs. Example: three rows of 100 px with a 2 px divider give
   * 300 + 2 * 2 = 304 px.
   */
  public static void setListViewHeight(ListView listView) {
    ListAdapter listAdapter = listView.getAdapter();
    if (listAdapter != null) {
      int count = listAdapter.getCount();
      int totalHeight = 0;
      for (int i = 0; i < count; i++) {
        View listItem = listAdapter.getView(i, null, listView);
        listItem.measure(0, 0);
        totalHeight += listItem.getMeasuredHeight();
      }

      ViewGroup.LayoutParams params = listView.getLayoutParams();
      params.height = totalHeight + (listView.getDividerHeight() * (count - 1));
      listView.setLayoutParams(params);
      listView.requestLayout();
    }
  }

  /**
   * Linear grouping that keeps the order in which each group id first appears. Example: A(g1),
   * B(g2), C(g1), D(no id) gives [A,C], [B], [D]. A ticket with a null group id, or a null ticket,
   * always starts its own group.
   */
  private ArrayList<TicketGroup> buildGroups(ArrayList<RecentTicket> tickets) {
    ArrayList<TicketGroup> groups = new ArrayList<>();
    for (RecentTicket ticket : tickets) {
      boolean added = false;
      for (TicketGroup group : groups) {
        if (ticket != null && group.getGroupId() != null && ticket.getGroupId() != null && group.getGroupId().equals(ticket.getGroupId())) {
          group.addTicket(ticket);
          added = true;
          break;
        }
      }
      if (!added) {
        groups.add(new TicketGroup(ticket));
      }
    }
    return groups;
  }

  /**
   * Returns "" when the fragment is detached, so callers never get null.
   */
  private String getStringRes(int id) {
    Activity activity = getActivity();
    return activity != null ? activity.getString(id) : "";
  }

  // region Listeners

  View.OnClickListener addClickListener = new View.OnClickListener() {
    @Override
    public void onClick(View arg0) {
      // A create screen is opened only when the selected site has ticket locations; otherwise a
      // dialog explains that none exist.
      ArrayList<ZoneEntity> visitorLocations = DataHandler.getInstance().getTicketLocations(DataHandler.getInstance().getSelectedSite());
      if (visitorLocations.size() > 0) {
        Intent addTicket = new Intent(context, TicketActivity.class);
        addTicket.putExtra("title", getStringRes(R.string.create_ticket));
        // Request code 101 separates creation results from the ticket-info and invite results,
        // which use 100.
        startActivityForResult(addTicket, 101);
      } else {
        AlertDialog.Builder noLocationsBuilder = new AlertDialog.Builder(TicketsFragment.this.context);
        noLocationsBuilder.setTitle(getStringRes(R.string.app_name));
        noLocationsBuilder.setMessage(getStringRes(R.string.no_locations));
        noLocationsBuilder.setPositiveButton(R.string.ok, null);
        noLocationsBuilder.show();
      }
    }
  };

  /**
   * Also called directly from onResume, so the swipe indicator shows during the automatic load
   * too.
   */
  SwipeRefreshLayout.OnRefreshListener refreshListener = new SwipeRefreshLayout.OnRefreshListener() {
    @Override
    public void onRefresh() {
      swipeRefresh.setRefreshing(true);
      loadTickets();
    }
  };

  /**
   * Binds one card per TicketGroup. Whether a group card is drawn open depends only on
   * selectedGroupId.
   */
  public class TicketAdapter extends RecyclerView.Adapter<TicketAdapter.TicketViewHolder> {

    @Override
    public void onBindViewHolder(TicketViewHolder holder, int position) {
      // Parent card view
      holder.itemView.setTag(position);

      // expandable card
      if (groups.get(position).isExpanded()) {
        TicketGroup group = groups.get(position);
        boolean isExpanded = group.getGroupId().equals(selectedGroupId);
        String title = group.getTickets().size() + " " + getStringRes(R.string.visitors);
        // groupSuffix adds the unconfirmed count; validity and location come from the first ticket
        // of the group.
        title += groupSuffix(group);
        String validTo = getStringRes(R.string.ticket_valid_to) + " " + formatValidTo(group.getTickets().get(0));

        holder.titleText.setText(title);
        holder.validityText.setText(validTo);
        holder.detailText.setText(formatLocation(group.getTickets().get(0)));
        holder.expandIcon.setVisibility(isExpanded ? View.INVISIBLE : View.VISIBLE);
        holder.collapseIcon.setVisibility(isExpanded ? View.VISIBLE : View.INVISIBLE);
        // Group cards hide the delete icon; the group is deleted from the options row of the
        // nested list instead.
        holder.deleteIcon.setVisibility(View.INVISIBLE);
        holder.itemLayout.setBackground(ContextCompat.getDrawable(
          TicketsFragment.this.context,
          isExpanded ? R.drawable.round_border_top_gray : R.drawable.round_border_gray));

        holder.expandedList.setVisibility(isExpanded ? View.VISIBLE : View.GONE);
        // A new nested adapter is built on each bind, so the nested list always shows the group's
        // current tickets. The height is fixed only when the list is visible.
        holder.expandedList.setAdapter(new ExpandedTicketAdapter(group.getTickets()));
        if (isExpanded) {
          setListViewHeight(holder.expandedList);
        }
      }
      // individual card
      else {
        RecentTicket ticket = groups.get(position).getTickets().get(0);

        if (ticket != null) {
          String validTo = getStringRes(R.string.ticket_valid_to) + " " + formatValidTo(ticket);

          // Falls back to the phone number when no person name is set; the unconfirmed suffix is
          // added only to a name.
          holder.titleText.setText(ticket.getPersonName() == null
            ? ticket.getPhoneNumber()
            : ticket.getPersonName() + unconfirmedSuffix(ticket));
          holder.validityText.setText(validTo);
          holder.detailText.setText(formatLocation(ticket));
          holder.expandIcon.setVisibility(View.INVISIBLE);
          holder.collapseIcon.setVisibility(View.INVISIBLE);
          holder.deleteIcon.setVisibility(View.VISIBLE);
          holder.itemLayout.setBackground(ContextCompat.getDrawable(TicketsFragment.this.context, R.drawable.round_border_gray));

          holder.expandedList.setVisibility(View.GONE);
        }
      }
    }

    @NonNull
    @Override
    public TicketViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
      View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.visitor_item, parent, false);
      return new TicketViewHolder(v);
    }

    @Override
    public int getItemCount() {
      // Returns 0 until the first load fills groups, so the RecyclerView draws nothing before
      // that.
      return groups == null ? 0 : groups.size();
    }

    public class TicketViewHolder extends RecyclerView.ViewHolder {
      private final TextView titleText;
      private final TextView validityText;
      private final ImageView expandIcon;
      private final ImageView collapseIcon;
      private final ListView expandedList;
      private final RelativeLayout itemLayout;
      private final TextView detailText;
      private final ImageView deleteIcon;

      /**
       * The click listeners are instance fields initialised before this body runs, so they can be
       * attached here.
       */
      public TicketViewHolder(View itemView) {
        super(itemView);
        itemView.setClickable(true);
        itemView.setFocusable(true);
        itemView.setOnClickListener(itemClickListener);

        itemLayout = itemView.findViewById(R.id.itemView);
        titleText = itemView.findViewById(R.id.txtTitle);
        validityText = itemView.findViewById(R.id.txtValidity);
        detailText = itemView.findViewById(R.id.txtDetail);
        deleteIcon = itemView.findViewById(R.id.imgDelete);
        expandIcon = itemView.findViewById(R.id.imgExpand);
        collapseIcon = itemView.findViewById(R.id.imgCollapse);
        expandedList = itemView.findViewById(R.id.expandedAreaList);

        titleText.setTypeface(UiUtils.getTypeface(TicketsFragment.this.context));
        validityText.setTypeface(UiUtils.getTypeface(TicketsFragment.this.context));
        detailText.setTypeface(UiUtils.getTypeface(TicketsFragment.this.context));
        deleteIcon.setOnClickListener(deleteClickListener);

        expandIcon.setVisibility(View.VISIBLE);
      }

      /**
       * Opens TicketInfoActivity for a one-ticket card with request code 100. For a group card it
       * toggles the nested list, using the position stored as the tag in onBindViewHolder.
       */
      View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          // Guards against taps while the list is empty or the row is being removed.
          if (groups.size() > 0 && getAdapterPosition() != RecyclerView.NO_POSITION) {
            TicketGroup group = groups.get(getAdapterPosition());

            if (!group.isExpanded()) {
              Intent detailAreaIntent = new Intent(context, TicketInfoActivity.class);
              detailAreaIntent.putExtra("ticket", group.getTickets().get(0));
              startActivityForResult(detailAreaIntent, 100);
            } else {
              toggleExpanded((Integer) view.getTag());
            }
          }
        }
      };


      /**
       * Deletes every ticket of the tapped group after confirmation; for a plain card that list
       * holds one ticket. The dialog title is left out when accessibility is on.
       */
      View.OnClickListener deleteClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          if (getAdapterPosition() == RecyclerView.NO_POSITION) {
            return;
          }
          final ArrayList<RecentTicket> Tickets = groups.get(getAdapterPosition()).getTickets();
          AlertDialog.Builder b = new AlertDialog.Builder(context);
          b.setMessage(getStringRes(R.string.delete_ticket_question))
            .setTitle(AccessibilityUtils.isAccessibilityEnabled(context) ? null : "myPORT")
            .setCancelable(true)
            .setPositiveButton(R.string.yes, (dialog, id) -> deleteTickets(Tickets))
            .setNegativeButton(R.string.cancel, (dialog, id) -> dialog.cancel());
          b.create().show();
        }
      };

      /**
       * Opens the tapped group and redraws both the card that was open and the new one. Example:
       * card 2 open, tap card 5, then positions 2 and 5 are redrawn. Tapping card 5 again clears
       * the selection to "" and -1, which closes it.
       */
      private void toggleExpanded(final int position) {
        final String previousGroupId = selectedGroupId;
        selectedGroupId = groups.get(position).getGroupId();

        final int previousModifiedPosition = expandedPosition;
        expandedPosition = getAdapterPosition();

        if (previousGroupId.equals(selectedGroupId)) {
          selectedGroupId = "";
          expandedPosition = -1;
        }
        TicketAdapter.this.notifyItemChanged(previousModifiedPosition);
        TicketAdapter.this.notifyItemChanged(expandedPosition);
      }

    }

    /**
     * The "(s)" marker in the resource text becomes "s" for counts above one and is removed for
     * exactly one. Example: a count of 2 gives "s". A count of 0 gives an empty suffix.
     */
    private String groupSuffix(TicketGroup group) {
      String groupSuffix = "";
      int unconfirmedCount = countUnconfirmed(group);
      if (unconfirmedCount > 0) {
        groupSuffix += " - " + unconfirmedCount + " " + getStringRes(R.string.unconfirmed_ticket);
      }

      return groupSuffix.replace("(s)", unconfirmedCount == 1 ? "" : "s");
    }

    private String unconfirmedSuffix(RecentTicket ticket) {
      String state = ticket.getValidationState();
      return (state != null) && state.equals("required")
        ? " (" + getStringRes(R.string.unconfirmed) + ")"
        : "";
    }

    /**
     * Counts tickets whose validation state is exactly "required", the same test unconfirmedSuffix
     * uses.
     */
    private int countUnconfirmed(TicketGroup group) {
      int count = 0;
      for (RecentTicket ticket : group.getTickets()) {
        String state = ticket.getValidationState();
        if ((state != null) && state.equals("required")) {
          count++;
        }
      }
      return count;
    }

    /**
     * Uses the first name in the comma-separated list and appends how many more locations the
     * ticket has.
     */
    private String formatLocation(RecentTicket ticket) {
      String location = ticket.getLocationNames().split(",")[0];
      int additionalLocations = countAdditionalLocations(ticket);
      if (additionalLocations > 0) {
        location += " " + additionalLocations + " " + getStringRes(R.string.additional_locations);
      }

      return location;
    }

    /**
     * Counts the listed location ids, minus one when the primary location's id is among them.
     * Example: ids [7, 9, 12] with primary 9 gives 2; ids [7, 12] gives 3 minus 0 = 2.
     */
    private int countAdditionalLocations(RecentTicket ticket) {
      int count = 0;
      if (ticket.getLocations() != null && ticket.getLocations().size() != 0) {
        boolean primaryCounted = ticket.getLocations().contains(ticket.getLocation().getTid());
        count = ticket.getLocations().size();
        if (primaryCounted) {
          count--;
        }
      }

      return count;
    }

    /**
     * Custom durations use the stored end time. Any other type adds its minutes to the start time.
     * Example: a start of 10:00 with the 4-hour type ends at 14:00. Any exception, such as a
     * missing date, shows the unknown-date string instead.
     */
    private String formatValidTo(RecentTicket ticket) {
      try {
        Calendar calValidTo = Calendar.getInstance();

        if (ticket.getDurationType() == Ticket.TicketDurationType.TicketDurationCustom.ordinal()) {
          calValidTo.setTime(ticket.getValidTo());
        } else {
          calValidTo.setTime(ticket.getValidFrom());
          calValidTo.add(Calendar.MINUTE, durationMinutes(ticket.getDurationType()));
        }

        return formatDateTime(calValidTo.getTime(), timeZone);
      } catch (Exception ex) {
        return getStringRes(R.string.cal_unknown_from);
      }
    }

    /**
     * Maps the ordinal back to the enum; types without a case give 0 minutes, so the end equals
     * the start. The products work out to 240, 480, 720 and 1440 minutes.
     */
    private int durationMinutes(int durationType) {
      switch (Ticket.TicketDurationType.values()[durationType]) {
        case TicketDuration30min:
          return 30;
        case TicketDuration1hour:
          return 60;
        case TicketDuration4hour:
          return 1 * 4 * 60;
        case TicketDuration8hour:
          return 2 * 4 * 60;
        case TicketDuration12hour:
          return 3 * 4 * 60;
        case TicketDuration24hour:
          return 6 * 4 * 60;
        default:
          return 0;
      }
    }


    /**
     * Formats in the device zone first; when a site zone is known, both parts are formatted again
     * in that zone. The short zone name is added only when the site zone differs from the device
     * zone, and its daylight flag is taken at the date shown; otherwise the third slot is empty.
     */
    private String formatDateTime(Date date, TimeZone timeZone) {

      SimpleDateFormat dateFormat = new SimpleDateFormat(UiUtils.DATE_FORMAT, Locale.getDefault());
      SimpleDateFormat timeFormat = new SimpleDateFormat(UiUtils.TIME_FORMAT, Locale.getDefault());
      String atDate = dateFormat.format(date);
      String atTime = timeFormat.format(date);
      if (timeZone != null) {
        dateFormat.setTimeZone(timeZone);
        timeFormat.setTimeZone(timeZone);
        atDate = dateFormat.format(date);
        atTime = timeFormat.format(date);
        String isDefaultTz = TimeZone.getDefault().getID().equals(timeZone.getID()) ? "" : timeZone.getDisplayName(timeZone.inDaylightTime(date), TimeZone.SHORT);

        return String.format("%s %s %s", atDate, atTime, isDefaultTz);
      }

      return String.format("%s %s", atDate, atTime);
    }

  }

  /**
   * Drives the nested list of an open group card: one row per ticket plus a final options row to
   * invite more people or delete the whole group.
   */
  public class ExpandedTicketAdapter extends BaseAdapter {
    View.OnClickListener addClickListener = view -> onAddClick(view);

    /**
     * Here tickets means this adapter's own list, which hides the fragment's field, so only this
     * group's tickets are deleted.
     */
    View.OnClickListener deleteGroupListener = new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        AlertDialog.Builder b = new AlertDialog.Builder(context);
        b.setMessage(getStringRes(R.string.delete_ticket_group_question))
          .setTitle(AccessibilityUtils.isAccessibilityEnabled(context) ? null : "myPORT")
          .setCancelable(true)
          .setPositiveButton(R.string.yes, (dialog, id) -> deleteTickets(tickets))
          .setNegativeButton(R.string.cancel, (dialog, id) -> dialog.cancel());
        b.create().show();
      }
    };

    View.OnClickListener ticketClickListener = new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        // The row tag is the position; the options row has index tickets.size() and is skipped by
        // this check.
        int tag = (Integer) view.getTag();
        if (tag < tickets.size()) {
          Intent detailAreaIntent = new Intent(context, TicketInfoActivity.class);
          detailAreaIntent.putExtra("ticket", tickets.get(tag));
          startActivityForResult(detailAreaIntent, 100);
        }
      }
    };

    View.OnClickListener deleteClickListener = new View.OnClickListener() {

      @Override
      public void onClick(View view) {
        // The delete icon carries its ticket as the tag, set when the row is inflated.
        final RecentTicket ticket = (RecentTicket) view.getTag();
        AlertDialog.Builder b = new AlertDialog.Builder(context);
        b.setMessage(getStringRes(R.string.delete_ticket_question))
          .setTitle(AccessibilityUtils.isAccessibilityEnabled(context) ? null : "myPORT")
          .setCancelable(true)
          .setPositiveButton(R.string.yes, (dialog, id) -> deleteTicket(ticket))
          .setNegativeButton(R.string.cancel, (dialog, id) -> dialog.cancel());
        b.create().show();
      }
    };

    private final ArrayList<RecentTicket> tickets;

    public ExpandedTicketAdapter(ArrayList<RecentTicket> tickets) {
      this.tickets = tickets;
    }

    @Override
    public int getCount() {
      // One extra row for the options row shown after the tickets.
      return tickets.size() + 1;
    }


    @Override
    public Object getItem(int position) {
      return tickets.get(position);
    }

    @Override
    public long getItemId(int position) {
      return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
      // Row content and its listeners are set only when a new row is inflated; a recycled
      // convertView is returned with its earlier content.
      boolean isLastPosition = position == tickets.size();
      RelativeLayout rowView;
      if (convertView == null) {
        LayoutInflater inflater = LayoutInflater.from(TicketsFragment.this.context);
        if (isLastPosition) {
          rowView = (RelativeLayout) inflater.inflate(R.layout.visitor_item_expanded_options, parent, false);

          RelativeLayout addButton = rowView.findViewById(R.id.leftBtn);
          addButton.setOnClickListener(addClickListener);
          // Inviting from a group reuses the first ticket as the template passed to inviteUser.
          addButton.setTag(tickets.get(0));

          RelativeLayout deleteButton = rowView.findViewById(R.id.rightBtn);
          deleteButton.setOnClickListener(deleteGroupListener);

          TextView addText = rowView.findViewById(R.id.txtAddTitle);
          TextView deleteText = rowView.findViewById(R.id.txtDeleteTitle);

          addText.setTypeface(UiUtils.getTypeface(context));
          deleteText.setTypeface(UiUtils.getTypeface(context));

        }
        else {
          int ticketIndex = position;
          rowView = (RelativeLayout) inflater.inflate(R.layout.visitor_item_expanded, parent, false);
          RecentTicket ticket = tickets.get(ticketIndex);

          TextView technicianName = rowView.findViewById(R.id.txtTitle);
          technicianName.setTypeface(UiUtils.getTypeface(context));
          technicianName.setText(ticket.getPersonName() == null
            ? ticket.getPhoneNumber()
            : ticket.getPersonName() + unconfirmedSuffix(ticket));

          TextView txtDetail = rowView.findViewById(R.id.txtDetail);
          txtDetail.setTypeface(UiUtils.getTypeface(context));
          txtDetail.setText(ticket.getPhoneNumber());

          ImageView imgDelete = rowView.findViewById(R.id.imgDelete);
          imgDelete.setTag(ticket);
          imgDelete.setOnClickListener(deleteClickListener);
        }
      } else {
        rowView = (RelativeLayout) convertView;
      }

      // Id, tag and click listener are reset on every call so the tag matches the current
      // position.
      rowView.setId(position);
      rowView.setClickable(true);
      rowView.setFocusable(true);
      rowView.setTag(position);
      rowView.setOnClickListener(ticketClickListener);

      return rowView;
    }

    private String unconfirmedSuffix(RecentTicket ticket) {
      String state = ticket.getValidationState();
      return (state != null) && state.equals("required")
        ? " (" + getStringRes(R.string.unconfirmed) + ")"
        : "";
    }

    private void onAddClick(View view) {
      inviteUser((RecentTicket) view.getTag());
    }
  }

  /**
   * Holds the tickets that share one group id, in the order they were added; the first ticket
   * supplies the group id and card details.
   */
  private static class TicketGroup {
    private final ArrayList<RecentTicket> tickets;

    public TicketGroup(RecentTicket ticket) {
      this();
      tickets.add(ticket);
    }

    public TicketGroup() {
      tickets = new ArrayList<>();
    }

    private void addTicket(RecentTicket ticket) {
      tickets.add(ticket);
    }

    public String getGroupId() {
      // Null when the group is empty or its first ticket is null, so buildGroups never adds later
      // tickets to such a group.
      return tickets.size() == 0 || tickets.get(0) == null ? null : tickets.get(0).getGroupId();
    }

    public ArrayList<RecentTicket> getTickets() {
      return tickets;
    }

    /**
     * True for any group with two or more tickets. It decides the card layout, not whether the
     * card is open.
     */
    public boolean isExpanded() {
      return tickets.size() > 1;
    }
  }

  //endregion
}
