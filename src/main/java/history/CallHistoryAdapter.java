/*
 * Feeds a RecyclerView with a history of calls and of lock or elevator transfer actions. Setting
 * either source list rebuilds one merged list, sorted newest first. viewMode then decides what
 * positions index: the raw call list, the action list filtered to lock or elevator transfers, or
 * the merged list. getItemCount and getItemAt apply the same mode so that positions line up. Both
 * inner view holders fill the same item layout and resolve a building or site title through the
 * adapter; only call rows forward taps to the listener.
 */
package history;

import android.content.Context;
import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import app.extensions.ContextResourcesKt;
import app.model.CallEntity;
import app.model.CallEntity.CallType;
import app.model.TimestampedEntity;
import app.model.TransferArgs.TransferState;
import app.model.TransferArgs.TransferType;
import app.model.TransferEntity;

import formatter.BeaconNameFormatter;

import com.brilanex.mobile.myport.Application;
import com.brilanex.mobile.myport.R;
import com.brilanex.mobile.myport.model.BuildingEntity;
import com.brilanex.mobile.myport.model.DataEntity;
import com.brilanex.mobile.myport.model.SiteEntity;
import com.brilanex.mobile.myport.model.datahandler.DataHandler;

import kotlin.collections.CollectionsKt;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.StringCompanionObject;

import recycler.BindingViewHolder;

import ui.binding.CallHistoryItemBinding;

import ui.UiUtils;

public final class CallHistoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Receives taps on call rows only; ActionHistoryViewHolder sets no click handler.
     */
    private final CallHistoryAdapter.CallHistoryListener listener;
    /**
     * Both source lists start empty, and the setters replace them with the reference they are
     * given.
     */
    private List<? extends CallEntity> callHistories;
    private List<? extends TransferEntity> actionHistories;
    /**
     * Merged, date-sorted list used when viewMode is not 1, 2 or 3; rebuildItems refills it from
     * scratch.
     */
    private final List<TimestampedEntity> items;
    // 1: calls only, 2: lock actions, 3: elevator actions, otherwise everything.
    private int viewMode;

    /**
     * Only stores the mode: nothing is rebuilt and no notify method is called here, so the rows on
     * screen change only when the RecyclerView is refreshed.
     */
    public final void setViewMode(int viewMode) {
        this.viewMode = viewMode;
    }

    /**
     * Replaces the action list and re-merges it with the calls. Like setCallHistories, this calls
     * no notify method.
     */
    public final void setActionHistories(List<? extends TransferEntity> data) {
        Intrinsics.checkNotNullParameter(data, "data");
        this.actionHistories = data;
        this.rebuildItems();
    }

    public final void setCallHistories(List<? extends CallEntity> data) {
        Intrinsics.checkNotNullParameter(data, "data");
        this.callHistories = data;
        this.rebuildItems();
    }

    // Falls back to the site name when no building of the site matches.
    private final String resolveSiteName(long buildingTid, SiteEntity site) {
        // Title rules: with no buildings, use the site name; with tid -1, use the first building's
        // name; when a building's tid matches, use that building's name; otherwise use the site
        // name. Example: buildings with tids 5 and 7 and buildingTid 7 give the second building's
        // name, while buildingTid 9 gives the site name.
        List buildings = DataHandler.getBuildingsWithZone(site.getSiteId());
        Intrinsics.checkNotNullExpressionValue(buildings, "buildings");
        String name;
        if (!buildings.isEmpty()) {
            if (buildingTid == -1L) {
                name = ((BuildingEntity)buildings.get(0)).getName();
                Intrinsics.checkNotNullExpressionValue(name, "buildings[0].name");
            } else if (buildings.stream().anyMatch((it) -> {
                return matchesBuildingTid(buildingTid, (BuildingEntity)it);
            })) {
                name = ((BuildingEntity)buildings.stream().filter((it) -> {
                    return matchesBuildingTidFirst(buildingTid, (BuildingEntity)it);
                }).findFirst().get()).getName();
                Intrinsics.checkNotNullExpressionValue(name, "buildings.stream().filte…              .get().name");
            } else {
                name = site.getName();
                Intrinsics.checkNotNullExpressionValue(name, "site.name");
            }
        } else {
            name = site.getName();
            Intrinsics.checkNotNullExpressionValue(name, "site.name");
        }

        return name;
    }

    /**
     * Calls are added before actions and then the whole list is sorted newest first. Kotlin's
     * sortWith delegates to Java's stable sort, so calls stay ahead of actions that have the same
     * date.
     */
    private final void rebuildItems() {
        this.items.clear();
        this.items.addAll(this.callHistories);
        this.items.addAll(this.actionHistories);
        List<TimestampedEntity> entries = this.items;
        // A list of zero or one entries is already ordered, so it is not sorted.
        if (entries.size() > 1) {
            CollectionsKt.sortWith(entries, new CallHistoryComparator<>());
        }

    }

    /**
     * Both holder kinds inflate the same item layout. viewType 1 (a call) gets the call holder;
     * types 2 and 3 both get the action holder.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Intrinsics.checkNotNullParameter(parent, "parent");
        CallHistoryItemBinding binding = CallHistoryItemBinding.inflateWithGroup(LayoutInflater.from(parent.getContext()), parent, false);
        Intrinsics.checkNotNullExpressionValue(binding, "inflate(inflater, parent, false)");
        return (RecyclerView.ViewHolder)(viewType == 1 ? (RecyclerView.ViewHolder)(new CallHistoryAdapter.CallHistoryViewHolder(binding)) : (RecyclerView.ViewHolder)(new CallHistoryAdapter.ActionHistoryViewHolder(binding)));
    }

    /**
     * Resolves a position under the current viewMode. Mode 1 indexes callHistories directly. Modes
     * 2 and 3 build a fresh list of lock or elevator transfers on each call and index that. Any
     * other mode indexes the merged list. Modes 1 to 3 keep source order, not the date sort.
     * Example: actions [Lock, Elevator, Lock] in mode 2 make position 1 the third action. A
     * position past the chosen list throws IndexOutOfBoundsException.
     */
    public final DataEntity getItemAt(int position) {
        Object item;
        switch(this.viewMode) {
        case 1:
            item = this.callHistories.get(position);
            break;
        case 2: {
            // The filter runs on every lookup, so each bind scans the whole action list again.
            Iterable histories = (Iterable)this.actionHistories;
            Collection filtered = (Collection)(new ArrayList());
            Iterator iterator = histories.iterator();

            while(iterator.hasNext()) {
                Object element = iterator.next();
                boolean matches;
                if (((TransferEntity)element).getType() == TransferType.Lock) {
                    matches = true;
                } else {
                    matches = false;
                }

                if (matches) {
                    filtered.add(element);
                }
            }

            item = (List)filtered;
            item = ((List)item).get(position);
            break;
        }
        case 3: {
            Iterable histories = (Iterable)this.actionHistories;
            Collection filtered = (Collection)(new ArrayList());
            Iterator iterator = histories.iterator();

            while(iterator.hasNext()) {
                Object element = iterator.next();
                boolean matches;
                if (((TransferEntity)element).getType() == TransferType.Elevator) {
                    matches = true;
                } else {
                    matches = false;
                }

                if (matches) {
                    filtered.add(element);
                }
            }

            item = (List)filtered;
            item = ((List)item).get(position);
            break;
        }
        default:
            // Default mode: index the merged list built by rebuildItems.
            item = this.items.get(position);
        }

        return (DataEntity)item;
    }

    /**
     * Must count exactly the list that getItemAt indexes for the same mode, which is why both
     * switches repeat the same filters. If one changes without the other, positions can run past
     * the list.
     */
    @Override
    public int getItemCount() {
        Collection entries;
        switch(this.viewMode) {
        case 1:
            entries = (Collection)this.callHistories;
            break;
        case 2: {
            Iterable histories = (Iterable)this.actionHistories;
            Collection filtered = (Collection)(new ArrayList());
            Iterator iterator = histories.iterator();

            while(iterator.hasNext()) {
                Object element;
                boolean matches;
                // The net effect of this block is to keep lock transfers only, the same filter as
                // mode 2 in getItemAt.
                check: {
                    element = iterator.next();
                    if (((TransferEntity)element).getType() == TransferType.Lock) {
                        matches = true;
                    } else {
                        matches = false;
                    }

                    if (matches) {
                        matches = true;
                        break check;
                    }

                    matches = false;
                }

                if (matches) {
                    filtered.add(element);
                }
            }

            entries = (Collection)((List)filtered);
            break;
        }
        case 3: {
            Iterable histories = (Iterable)this.actionHistories;
            Collection filtered = (Collection)(new ArrayList());
            Iterator iterator = histories.iterator();

            while(iterator.hasNext()) {
                Object element = iterator.next();
                boolean matches;
                if (((TransferEntity)element).getType() == TransferType.Elevator) {
                    matches = true;
                } else {
                    matches = false;
                }

                if (matches) {
                    filtered.add(element);
                }
            }

            entries = (Collection)((List)filtered);
            break;
        }
        default:
            entries = (Collection)this.items;
        }

        return entries.size();
    }

    /**
     * The view type follows the item's own class, not viewMode: a call is 1, an elevator transfer
     * is 3, and any other transfer is 2. It goes through getItemAt, so it pays the same filtering
     * cost.
     */
    @Override
    public int getItemViewType(int position) {
        DataEntity item = this.getItemAt(position);
        if (item instanceof TransferEntity) {
            TransferType tt = ((TransferEntity)item).getType();
            return tt == TransferType.Elevator ? 3 : 2;
        } else {
            return 1;
        }
    }

    /**
     * Looks up the type again and checks the holder class before casting. A holder of the other
     * class binds nothing instead of throwing.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Intrinsics.checkNotNullParameter(holder, "holder");
        int type = this.getItemViewType(position);
        RecyclerView.ViewHolder matched;
        if (type == 1) {
            matched = holder instanceof CallHistoryAdapter.CallHistoryViewHolder ? holder : null;
            CallHistoryAdapter.CallHistoryViewHolder callHolder = (CallHistoryAdapter.CallHistoryViewHolder)matched;
            if (callHolder != null) {
                callHolder.bind((CallEntity)this.getItemAt(position));
            }
        } else {
            matched = holder instanceof CallHistoryAdapter.ActionHistoryViewHolder ? holder : null;
            CallHistoryAdapter.ActionHistoryViewHolder actionHolder = (CallHistoryAdapter.ActionHistoryViewHolder)matched;
            if (actionHolder != null) {
                actionHolder.bind((TransferEntity)this.getItemAt(position));
            }
        }

    }

    /**
     * Same test as matchesBuildingTidFirst; anyMatch uses this one and the findFirst filter uses
     * the other.
     */
    private static final boolean matchesBuildingTid(final long buildingTid, final BuildingEntity it) {
        return it.getTid() == buildingTid;
    }

    private static final boolean matchesBuildingTidFirst(final long buildingTid, final BuildingEntity it) {
        return it.getTid() == buildingTid;
    }

    /**
     * All three lists start empty, so the count is 0 until a setter runs.
     */
    public CallHistoryAdapter(CallHistoryAdapter.CallHistoryListener onCallHistoryInteractionListener) {
        super();
        Intrinsics.checkNotNullParameter(onCallHistoryInteractionListener, "onCallHistoryInteractionListener");
        this.listener = onCallHistoryInteractionListener;
        this.callHistories = new ArrayList();
        this.actionHistories = new ArrayList();
        this.items = new ArrayList();
    }

    /**
     * Static accessors let the inner holders reach the private listener and the title lookup.
     */
    public static final CallHistoryAdapter.CallHistoryListener getListener(CallHistoryAdapter adapter) {
        return adapter.listener;
    }

    public static final String getSiteTitle(CallHistoryAdapter adapter, long buildingTid, SiteEntity site) {
        return adapter.resolveSiteName(buildingTid, site);
    }

    /**
     * Called with the CallEntity of the tapped call row.
     */
    public interface CallHistoryListener {
        void onCallHistoryClick(CallEntity callHistory);
    }

    /**
     * Binds a TransferEntity into the shared item layout: title text, date line with its tint,
     * status icon and site title.
     */
    public final class ActionHistoryViewHolder extends BindingViewHolder<CallHistoryItemBinding> {
        private CallHistoryItemBinding binding;

        /**
         * Succeeded maps to mainGreen, Failed to accent, and every other state to grey.
         */
        private final ColorStateList getStateTint(TransferState state) {
            Context ctx = this.itemView.getContext();
            Intrinsics.checkNotNullExpressionValue(ctx, "itemView.context");
            int color;
            switch(state) {
            case Succeeded:
                color = R.color.mainGreen;
                break;
            case Failed:
                color = R.color.accent;
                break;
            default:
                color = R.color.grey;
            }

            return ContextResourcesKt.getColorStateList(ctx, color);
        }

        /**
         * For a lock, the unlocked icon shows only when the state is Succeeded. For an elevator,
         * the down icon shows when floor is above destination, so equal floors show the up icon.
         * Any other type returns 0.
         */
        private final int getActionIcon(TransferEntity transfer) {
            int icon = 0;
            if (transfer.getType() == TransferType.Lock) {
                if (transfer.getState() == TransferState.Succeeded) {
                    icon = R.drawable.ic_door_unlocked;
                } else {
                    icon = R.drawable.ic_door_locked;
                }
            } else if (transfer.getType() == TransferType.Elevator) {
                // Example: floor 5 and destination 2 give 3 > 0, so the down icon; floor 2 and
                // destination 5 give -3, so the up icon.
                if (transfer.getFloor() - transfer.getDestination() > 0L) {
                    icon = R.drawable.ic_traveling_down;
                } else {
                    icon = R.drawable.ic_traveling_up;
                }
            }

            return icon;
        }

        /**
         * Elevator rows build their title from the traveling-from-to format and wrap the date in
         * the success or failure format. Lock rows take their title from BeaconNameFormatter and
         * wrap the date in the unlocked or locked format; any state other than Succeeded reads as
         * locked. The format strings come from the application context, while the date itself uses
         * the item view's context.
         */
        public final void bind(TransferEntity actionHistory) {
            Intrinsics.checkNotNullParameter(actionHistory, "actionHistory");
            CallHistoryItemBinding itemBinding = this.binding;
            CallHistoryAdapter adapter = CallHistoryAdapter.this;
            // Formatted once here, then wrapped in exactly one of four format strings below.
            String dateString = UiUtils.formatDate(actionHistory.getDate(), this.itemView.getContext());
            String nameValue;
            TextView dateView;
            if (actionHistory.getType() == TransferType.Elevator) {
                StringCompanionObject companion = StringCompanionObject.INSTANCE;
                Context appContext = Application.getAppContext();
                String format = appContext.getString(R.string.activity_traveling_from_to);
                Intrinsics.checkNotNullExpressionValue(format, "appContext().getString(R…tivity_traveling_from_to)");
                Object[] args = new Object[]{actionHistory.getFloor(), actionHistory.getDestination()};
                // Floor fills the first placeholder and destination the second; example: floor 2
                // and destination 5.
                nameValue = String.format(format, Arrays.copyOf(args, args.length));
                Intrinsics.checkNotNullExpressionValue(nameValue, "java.lang.String.format(format, *args)");
                dateView = itemBinding.dateText;
                if (actionHistory.getState() == TransferState.Succeeded) {
                    appContext = Application.getAppContext();
                    format = appContext.getString(R.string.activity_successful_at);
                    Intrinsics.checkNotNullExpressionValue(format, "appContext().getString(R…g.activity_successful_at)");
                    args = new Object[]{dateString};
                    dateString = String.format(format, Arrays.copyOf(args, args.length));
                } else {
                    appContext = Application.getAppContext();
                    format = appContext.getString(R.string.activity_failed_at);
                    Intrinsics.checkNotNullExpressionValue(format, "appContext().getString(R…tring.activity_failed_at)");
                    args = new Object[]{dateString};
                    dateString = String.format(format, Arrays.copyOf(args, args.length));
                }
            } else {
                nameValue = (new BeaconNameFormatter()).formatName(actionHistory);
                dateView = itemBinding.dateText;
                if (actionHistory.getState() == TransferState.Succeeded) {
                    StringCompanionObject companion = StringCompanionObject.INSTANCE;
                    Context appContext = Application.getAppContext();
                    String format = appContext.getString(R.string.activity_unlocked_at);
                    Intrinsics.checkNotNullExpressionValue(format, "appContext().getString(R…ing.activity_unlocked_at)");
                    Object[] args = new Object[]{dateString};
                    dateString = String.format(format, Arrays.copyOf(args, args.length));
                } else {
                    StringCompanionObject companion = StringCompanionObject.INSTANCE;
                    Context appContext = Application.getAppContext();
                    String format = appContext.getString(R.string.activity_locked_at);
                    Intrinsics.checkNotNullExpressionValue(format, "appContext().getString(R…tring.activity_locked_at)");
                    Object[] args = new Object[]{dateString};
                    dateString = String.format(format, Arrays.copyOf(args, args.length));
                }
            }

            // Checked after both branches, since each branch assigns dateString.
            Intrinsics.checkNotNullExpressionValue(dateString, "java.lang.String.format(format, *args)");
            dateView.setText((CharSequence)dateString);
            // The state tint is applied to the date text itself.
            TextView stateView = itemBinding.dateText;
            TransferState state = actionHistory.getState();
            Intrinsics.checkNotNullExpressionValue(state, "actionHistory.state");
            stateView.setTextColor(this.getStateTint(state));
            itemBinding.statusIcon.setImageResource(this.getActionIcon(actionHistory));
            TextView siteView = itemBinding.siteText;
            long buildingTid = actionHistory.getBuildingTid();
            SiteEntity site = actionHistory.getSite();
            Intrinsics.checkNotNullExpressionValue(site, "actionHistory.site");
            // Building tid and site choose the subtitle through the adapter's resolveSiteName.
            String siteTitle = CallHistoryAdapter.getSiteTitle(adapter, buildingTid, site);
            siteView.setText((CharSequence)siteTitle);
            itemBinding.nameText.setText((CharSequence)nameValue);
        }

        /**
         * No click listener is set, so action rows do not respond to taps.
         */
        public ActionHistoryViewHolder(CallHistoryItemBinding binding) {
            super(binding);
            Intrinsics.checkNotNullParameter(CallHistoryAdapter.this, "this$0");
            Intrinsics.checkNotNullParameter(binding, "binding");
            this.binding = binding;
        }
    }

    /**
     * Binds a CallEntity and reports taps on the row to the adapter's listener.
     */
    public final class CallHistoryViewHolder extends BindingViewHolder<CallHistoryItemBinding> {
        private CallHistoryItemBinding binding;

        /**
         * Only Accepted calls are green; every other call type uses accent.
         */
        private final ColorStateList getTypeTint(CallType type) {
            Context ctx = this.itemView.getContext();
            Intrinsics.checkNotNullExpressionValue(ctx, "itemView.context");
            int color;
            switch(type) {
            case Accepted:
                color = R.color.mainGreen;
                break;
            default:
                color = R.color.accent;
            }

            return ContextResourcesKt.getColorStateList(ctx, color);
        }

        /**
         * Accepted shows the tick, Missed shows the missed icon, and any other type shows the
         * declined icon.
         */
        private final int getTypeIcon(CallType type) {
            int icon;
            switch(type) {
            case Accepted:
                icon = R.drawable.ic_tick_green;
                break;
            case Missed:
                icon = R.drawable.ic_missed_red;
                break;
            default:
                icon = R.drawable.ic_declined_red;
            }

            return icon;
        }

        /**
         * The caller name comes from getFrom; the date is formatted with the view context and
         * tinted by call type.
         */
        public final void bind(CallEntity callHistory) {
            Intrinsics.checkNotNullParameter(callHistory, "callHistory");
            CallHistoryItemBinding itemBinding = this.binding;
            CallHistoryAdapter adapter = CallHistoryAdapter.this;
            AppCompatImageView statusIcon = itemBinding.statusIcon;
            CallType type = callHistory.getType();
            Intrinsics.checkNotNullExpressionValue(type, "callHistory.type");
            statusIcon.setImageResource(this.getTypeIcon(type));
            TextView siteView = itemBinding.siteText;
            long buildingTid = callHistory.getBuildingTid();
            SiteEntity site = callHistory.getSite();
            Intrinsics.checkNotNullExpressionValue(site, "callHistory.site");
            String siteTitle = CallHistoryAdapter.getSiteTitle(adapter, buildingTid, site);
            siteView.setText((CharSequence)siteTitle);
            itemBinding.nameText.setText((CharSequence)callHistory.getFrom());
            itemBinding.dateText.setText((CharSequence)UiUtils.formatDate(callHistory.getDate(), this.itemView.getContext()));
            TextView dateView = itemBinding.dateText;
            type = callHistory.getType();
            Intrinsics.checkNotNullExpressionValue(type, "callHistory.type");
            dateView.setTextColor(this.getTypeTint(type));
        }

        public CallHistoryViewHolder(CallHistoryItemBinding binding) {
            super(binding);
            Intrinsics.checkNotNullParameter(CallHistoryAdapter.this, "this$0");
            Intrinsics.checkNotNullParameter(binding, "binding");
            this.binding = binding;
            // Set once per holder; the position is read at tap time, so a recycled holder reports
            // the row it currently shows.
            this.itemView.setOnClickListener((view) -> {
            	onItemClicked(CallHistoryAdapter.this, this, view);
            });
        }

        /**
         * A tap is dropped when the holder has no adapter position. The cast to CallEntity relies
         * on this holder having been created for view type 1, which only a call position yields.
         */
        private static final void onItemClicked(CallHistoryAdapter adapter, CallHistoryAdapter.CallHistoryViewHolder holder, View it) {
            Intrinsics.checkNotNullParameter(adapter, "this$0");
            Intrinsics.checkNotNullParameter(holder, "this$1");
            int position = holder.getBindingAdapterPosition();
            if (position == RecyclerView.NO_POSITION) {
                return;
            }
            CallHistoryAdapter.getListener(adapter).onCallHistoryClick((CallEntity)adapter.getItemAt(position));
        }
    }
}
