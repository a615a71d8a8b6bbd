/*
 * Adapter for a sectioned floor picker: each ElevatorItem's type code picks a view holder, which
 * renders either a header naming the current floor or a section of floor buttons backed by a
 * nested FloorItemAdapter. Callers supply beacon info, lifts, location, a change flag and three
 * callbacks through the setters. onCreateViewHolder copies these values into each holder when it
 * is created, so holders made before a setter call keep the earlier values. Floor taps from every
 * section funnel into the single floor-click callback, while header taps and the all-floors header
 * use their own zero-argument callbacks.
 */
package floors;

import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.access.Location;
import app.extensions.ViewUtils;
import app.floor2.FloorExtensionsKt;
import app.floor2.FloorItem;
import app.journey.RideInfo;
import app.storage.Prefs;

import com.brilanex.mobile.myport.R;
import com.brilanex.mobile.myport.model.FloorEntity;

import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import adapters.AboutItemAdapter;
import adapters.ItemViewHolder;

import ui.binding.ElevatorFloorFromItemBinding;
import ui.binding.FloorsItemBinding;

import ui.UiUtils;

public final class FloorListAdapter extends AboutItemAdapter<ElevatorItem> {
    /**
     * Nullable until setBeaconInfo is called; the lift header derives the displayed floor name
     * from it and falls back to its state number.
     */
    private RideInfo beaconInfo;
    /**
     * Starts empty, so a lift header created before setLifts sees zero lifts and shows the fixed,
     * non-changeable title.
     */
    private List<? extends RideInfo> lifts = CollectionsKt.emptyList();
    /**
     * Nullable; the home-title header reads the floor from it and has no floor to show while it is
     * null.
     */
    private Location location;
    /**
     * False by default; it switches how the lift header looks up the floor name and is passed to
     * the nested adapters of the recent and all-floors sections.
     */
    private boolean changeEnabled;
    /**
     * The three listeners start as shared no-op callbacks, so holders can invoke them before any
     * real listener has been set.
     */
    private Function0<Unit> onAllFloorsClickListener = EmptyAllFloorsAction.instance;
    private Function0<Unit> onChangeFloorClickListener = EmptyChangeFloorAction.instance;
    private Function1<? super FloorItem, Unit> onFloorClickListener = EmptyFloorClickAction.instance;

    @Override
    public ItemViewHolder<ElevatorItem> onCreateViewHolder(ViewGroup parent, int viewType) {
        Intrinsics.checkNotNullParameter(parent, "parent");

        ItemViewHolder<ElevatorItem> holder;
        // 283 gets the beacon info and lift list, 284 gets the location; both share the
        // change-floor callback.
        if (viewType == 283) {
            holder = new LiftHeaderViewHolder(ElevatorFloorFromItemBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false), this.onChangeFloorClickListener, this.beaconInfo, this.lifts, this.changeEnabled);
        } else if (viewType == 284) {
            holder = new HomeTitleViewHolder(ElevatorFloorFromItemBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false), this.onChangeFloorClickListener, this.location);
        } else if (viewType == 322) {
            // 322 and the fallback section pass the change flag to their holder, whereas 625
            // receives the all-floors callback instead of the flag.
            holder = new RecentFloorsViewHolder(FloorsItemBinding.inflateWithGroup(LayoutInflater.from(parent.getContext()), parent, false), this.onFloorClickListener, this.changeEnabled);
        } else if (viewType == 625) {
            holder = new FavoriteFloorsViewHolder(FloorsItemBinding.inflateWithGroup(LayoutInflater.from(parent.getContext()), parent, false), this.onFloorClickListener, this.onAllFloorsClickListener);
        } else {
            // 723 and any unknown type show the list of all floors
            holder = new AllFloorsViewHolder(FloorsItemBinding.inflateWithGroup(LayoutInflater.from(parent.getContext()), parent, false), this.onFloorClickListener, this.changeEnabled);
        }
        return holder;
    }

    public final void setBeaconInfo(RideInfo beaconInfo) {
        this.beaconInfo = beaconInfo;
    }

    /**
     * The list object itself is stored and later handed to lift-header holders, which read its
     * size on each bind, so later changes to it show up on the next bind.
     */
    public final void setLifts(ArrayList<RideInfo> list) {
        Intrinsics.checkNotNullParameter(list, "list");
        this.lifts = list;
    }

    public final void setLocation(Location loc) {
        Intrinsics.checkNotNullParameter(loc, "loc");
        this.location = loc;
    }

    public final void setChangeEnabled(boolean changeEnabled) {
        this.changeEnabled = changeEnabled;
    }

    public final void setOnAllFloorsClickListener(Function0<Unit> onAllFloorsClickListener) {
        Intrinsics.checkNotNullParameter(onAllFloorsClickListener, "onAllFloorsClickListener");
        this.onAllFloorsClickListener = onAllFloorsClickListener;
    }

    public final void setOnChangeFloorClickListener(Function0<Unit> onChangeFloorClickListener) {
        Intrinsics.checkNotNullParameter(onChangeFloorClickListener, "onChangeFloorClickListener");
        this.onChangeFloorClickListener = onChangeFloorClickListener;
    }

    public final void setOnFloorClickListener(Function1<? super FloorItem, Unit> onFloorClickListener) {
        Intrinsics.checkNotNullParameter(onFloorClickListener, "onFloorClickListener");
        this.onFloorClickListener = onFloorClickListener;
    }

    @Override
    public int getItemViewType(int position) {
        return ((ElevatorItem)this.getItems().get(position)).getType();
    }

    /**
     * Section listing every floor of the item. It always writes its title and never hides views,
     * so an empty floor list still shows the heading above an empty list.
     */
    private final class AllFloorsViewHolder extends ItemViewHolder<ElevatorItem> {
        private final FloorsItemBinding binding;
        private final boolean changeEnabled;
        private final Function1<FloorItem, Unit> onFloorClickListener;

        public AllFloorsViewHolder(FloorsItemBinding binding, Function1<? super FloorItem, Unit> onFloorClickListener, boolean changeEnabled) {
            super(binding);
            Intrinsics.checkNotNullParameter(binding, "binding");
            Intrinsics.checkNotNullParameter(onFloorClickListener, "onFloorClickListener");
            this.binding = binding;
            this.onFloorClickListener = (Function1)onFloorClickListener;
            this.changeEnabled = changeEnabled;
        }

        @Override
        public void bind(ElevatorItem data) {
            Intrinsics.checkNotNullParameter(data, "data");
            FloorsItemBinding binding = this.binding;
            binding.titleText.setText(R.string.all_floors);
            // A fresh nested adapter is built on every bind, replacing whatever the list held from
            // an earlier item.
            final FloorItemAdapter adapter = new FloorItemAdapter();
            adapter.setChangeEnabled(this.changeEnabled);
            adapter.setItems(data.getFloors());
            binding.floorsList.setAdapter(adapter);
            // Wraps the holder's floor-click callback for the nested adapter, fetching it through
            // the getter on each tap and passing the tapped floor through unchanged.
            final class FloorClickForwarder extends Lambda<Unit> implements Function1<FloorItem, Unit> {
                FloorClickForwarder() {
                    super(1);
                }

                public final void onFloorClick(FloorItem it) {
                    Intrinsics.checkNotNullParameter(it, "it");
                    AllFloorsViewHolder.this.getOnFloorClickListener().invoke(it);
                }

                @Override
                public Unit invoke(FloorItem it) {
                    this.onFloorClick(it);
                    return Unit.INSTANCE;
                }
            }
            adapter.setOnItemClickListener(new FloorClickForwarder());
        }

        public final Function1<FloorItem, Unit> getOnFloorClickListener() {
            return this.onFloorClickListener;
        }
    }

    /**
     * Section of recently used floors. It shows its title and list only when the item has floors;
     * otherwise it hides the title, the list and the all-floors header.
     */
    private final class RecentFloorsViewHolder extends ItemViewHolder<ElevatorItem> {
        private final FloorsItemBinding binding;
        private final boolean changeEnabled;
        private final Function1<FloorItem, Unit> onFloorClickListener;

        public RecentFloorsViewHolder(FloorsItemBinding binding, Function1<? super FloorItem, Unit> onFloorClickListener, boolean changeEnabled) {
            super(binding);
            Intrinsics.checkNotNullParameter(binding, "binding");
            Intrinsics.checkNotNullParameter(onFloorClickListener, "onFloorClickListener");
            this.binding = binding;
            this.onFloorClickListener = (Function1)onFloorClickListener;
            this.changeEnabled = changeEnabled;
        }

        @Override
        public void bind(ElevatorItem data) {
            Intrinsics.checkNotNullParameter(data, "data");
            FloorsItemBinding binding = this.binding;
            // Visibility is set in both branches because a recycled holder may have been hidden by
            // an earlier empty item.
            if (!data.getFloors().isEmpty()) {
                binding.titleText.setText(R.string.recent_floors);
                ViewUtils.show(binding.titleText);
                ViewUtils.show(binding.floorsList);
                final FloorItemAdapter adapter = new FloorItemAdapter();
                adapter.setChangeEnabled(this.changeEnabled);
                adapter.setItems(data.getFloors());
                binding.floorsList.setAdapter(adapter);
                // Same forwarding as in the all-floors section: each tap reaches the floor-click
                // callback captured when this holder was created.
                final class FloorClickForwarder extends Lambda<Unit> implements Function1<FloorItem, Unit> {
                    FloorClickForwarder() {
                        super(1);
                    }

                    public final void onFloorClick(FloorItem it) {
                        Intrinsics.checkNotNullParameter(it, "it");
                        RecentFloorsViewHolder.this.getOnFloorClickListener().invoke(it);
                    }

                    @Override
                    public Unit invoke(FloorItem it) {
                        this.onFloorClick(it);
                        return Unit.INSTANCE;
                    }
                }
                adapter.setOnItemClickListener(new FloorClickForwarder());
            } else {
                ViewUtils.hide(binding.titleText);
                ViewUtils.hide(binding.allFloorsHeader);
                ViewUtils.hide(binding.floorsList);
            }

        }

        public final Function1<FloorItem, Unit> getOnFloorClickListener() {
            return this.onFloorClickListener;
        }
    }

    /**
     * Section of favorite floors. When it is non-empty it also shows the all-floors header and
     * routes that header's taps to the all-floors callback; its nested adapter is never given the
     * change flag.
     */
    private final class FavoriteFloorsViewHolder extends ItemViewHolder<ElevatorItem> {
        private final FloorsItemBinding binding;
        private final Function0<Unit> onAllFloorsClickListener;
        private final Function1<FloorItem, Unit> onFloorClickListener;

        public FavoriteFloorsViewHolder(FloorsItemBinding binding, Function1<? super FloorItem, Unit> onFloorClickListener, Function0<Unit> onAllFloorsClickListener) {
            super(binding);
            Intrinsics.checkNotNullParameter(binding, "binding");
            Intrinsics.checkNotNullParameter(onFloorClickListener, "onFloorClickListener");
            Intrinsics.checkNotNullParameter(onAllFloorsClickListener, "onAllFloorsClickListener");
            this.binding = binding;
            this.onFloorClickListener = (Function1)onFloorClickListener;
            this.onAllFloorsClickListener = onAllFloorsClickListener;
        }

        /**
         * Takes the holder explicitly and ignores the tapped view; it simply runs that holder's
         * all-floors callback.
         */
        private void onAllFloorsClick(FavoriteFloorsViewHolder holder, View v) {
            Intrinsics.checkNotNullParameter(holder, "this$0");
            holder.onAllFloorsClickListener.invoke();
        }

        public final Function1<FloorItem, Unit> getOnFloorClickListener() {
            return this.onFloorClickListener;
        }

        @Override
        public void bind(ElevatorItem data) {
            Intrinsics.checkNotNullParameter(data, "data");
            FloorsItemBinding binding = this.binding;
            if (!data.getFloors().isEmpty()) {
                binding.titleText.setText(R.string.favorite_floors);
                ViewUtils.show(binding.titleText);
                ViewUtils.show(binding.floorsList);
                AboutItemAdapter<FloorItem> adapter = new FloorItemAdapter();
                adapter.setItems(data.getFloors());
                binding.floorsList.setAdapter(adapter);
                ViewUtils.show(binding.allFloorsHeader);
                // Setting the click listener on each bind replaces the previous one, so only one
                // callback is attached however often the holder is rebound.
                binding.allFloorsHeader.setOnClickListener(view -> onAllFloorsClick(this, view));
                final class FloorClickForwarder extends Lambda<Unit> implements Function1<FloorItem, Unit> {
                    FloorClickForwarder() {
                        super(1);
                    }

                    public final void onFloorClick(FloorItem it) {
                        Intrinsics.checkNotNullParameter(it, "it");
                        FavoriteFloorsViewHolder.this.getOnFloorClickListener().invoke(it);
                    }

                    @Override
                    public Unit invoke(FloorItem it) {
                        this.onFloorClick(it);
                        return Unit.INSTANCE;
                    }
                }
                adapter.setOnItemClickListener(new FloorClickForwarder());
            } else {
                ViewUtils.hide(binding.titleText);
                ViewUtils.hide(binding.allFloorsHeader);
                ViewUtils.hide(binding.floorsList);
            }

        }
    }

    /**
     * Header naming the floor the beacon reports; it lets the user change lifts only when more
     * than one lift is known.
     */
    private final class LiftHeaderViewHolder extends ItemViewHolder<ElevatorItem> {
        private final RideInfo beaconInfo;
        private final ElevatorFloorFromItemBinding binding;
        private final boolean changeEnabled;
        private final List<RideInfo> lifts;
        private final Function0<Unit> onChangeFloorClickListener;

        public LiftHeaderViewHolder(ElevatorFloorFromItemBinding binding, Function0<Unit> onChangeFloorClickListener, RideInfo beaconInfo, List<? extends RideInfo> lifts, boolean changeEnabled) {
            super(binding);
            Intrinsics.checkNotNullParameter(binding, "binding");
            Intrinsics.checkNotNullParameter(onChangeFloorClickListener, "onChangeFloorClickListener");
            Intrinsics.checkNotNullParameter(lifts, "lifts");
            this.binding = binding;
            this.onChangeFloorClickListener = onChangeFloorClickListener;
            this.beaconInfo = beaconInfo;
            this.lifts = (List)lifts;
            this.changeEnabled = changeEnabled;
        }

        private void onChangeClick(LiftHeaderViewHolder holder, View it) {
            Intrinsics.checkNotNullParameter(holder, "this$0");
            holder.onChangeFloorClickListener.invoke();
        }

        @Override
        public void bind(ElevatorItem data) {
            Intrinsics.checkNotNullParameter(data, "data");
            ElevatorFloorFromItemBinding binding = this.binding;
            String name;
            if (this.changeEnabled) {
                FloorItem floorItem = null;
                if (this.beaconInfo != null) {
                    floorItem = FloorExtensionsKt.findFloor(this.beaconInfo);
                }

                // A missing floor and a null short name both lead to the state fallback below.
                name = floorItem == null ? null : floorItem.getShortName();
                if (name == null) {
                    Integer state = null;
                    if (this.beaconInfo != null) {
                        state = this.beaconInfo.getState();
                    }
                    // With no beacon info, state stays null and String.valueOf turns it into the
                    // text "null".
                    name = String.valueOf(state);
                }
            } else {
                FloorEntity floor = FloorEntity.getFloorEntity(this.beaconInfo);
                name = floor == null ? null : floor.getShortNameOrFloor();
                if (name == null) {
                    Integer state = null;
                    if (this.beaconInfo != null) {
                        state = this.beaconInfo.getState();
                    }
                    name = String.valueOf(state);
                }
            }

            // Converts the name into the styled span used by whichever title view is shown.
            SpannableString boldSpan = UiUtils.toSpannable(name, this.itemView.getContext());
            int count = this.lifts.size();
            // Example: two lifts make canChange true, so homeTitle gets the text and a tap on the
            // root runs the change-floor callback; one lift, or none, writes to homeTitleFull
            // instead.
            boolean canChange = count > 1;
            if (canChange) {
                binding.homeTitle.setText(boldSpan);
                binding.getRoot().setOnClickListener(view -> onChangeClick(this, view));
            } else {
                binding.homeTitleFull.setText(boldSpan);
            }

            View homeTitleFull = binding.homeTitleFull;
            Intrinsics.checkNotNullExpressionValue(homeTitleFull, "homeTitleFull");
            // 0 and 8 are View.VISIBLE and View.GONE: exactly one of the two title views is
            // visible, and the change panel follows homeTitle.
            homeTitleFull.setVisibility(!canChange ? 0 : 8);
            View homeTitle = binding.homeTitle;
            Intrinsics.checkNotNullExpressionValue(homeTitle, "homeTitle");
            homeTitle.setVisibility(canChange ? 0 : 8);
            View changePanel = binding.changePanel;
            Intrinsics.checkNotNullExpressionValue(changePanel, "changePanel");
            changePanel.setVisibility(!canChange ? 8 : 0);
            binding.contentLayout.setClickable(canChange);
        }
    }

    /**
     * Header naming the floor of the stored location; whether it can be changed depends on how
     * many floors the bound item carries, not on the lift list.
     */
    private final class HomeTitleViewHolder extends ItemViewHolder<ElevatorItem> {
        private final ElevatorFloorFromItemBinding binding;
        private final Location location;
        private final Function0<Unit> onChangeFloorClickListener;

        public HomeTitleViewHolder(final ElevatorFloorFromItemBinding binding, Function0<Unit> onChangeFloorClickListener, Location location) {
            super(binding);
            Intrinsics.checkNotNullParameter(binding, "binding");
            Intrinsics.checkNotNullParameter(onChangeFloorClickListener, "onChangeFloorClickListener");
            this.binding = binding;
            this.onChangeFloorClickListener = onChangeFloorClickListener;
            this.location = location;
        }

        private void onChangeClick(HomeTitleViewHolder holder, View it) {
            Intrinsics.checkNotNullParameter(holder, "this$0");
            holder.onChangeFloorClickListener.invoke();
        }

        /**
         * Prefers the short name and falls back to the floor number when the short name is null or
         * empty; for example an empty short name on floor 7 yields "7".
         */
        private String floorTitle(FloorItem floorItem) {
            CharSequence shortName = floorItem.getShortName();
            if (shortName == null || shortName.length() == 0) {
                return String.valueOf(floorItem.getFloor());
            }

            return floorItem.getShortName();
        }

        @Override
        public void bind(ElevatorItem data) {
            Intrinsics.checkNotNullParameter(data, "data");
            ElevatorFloorFromItemBinding binding = this.binding;
            String title;
            // With the short-names preference on, the location is converted to a floor model and
            // titled via floorTitle; otherwise the raw floor value is used. A null location gives
            // a null title in the first case and the text "null" in the second.
            if (Prefs.INSTANCE.getShortNames()) {
                if (this.location != null) {
                    FloorItem floorItem = FloorExtensionsKt.toFloorModel(this.location);
                    title = this.floorTitle(floorItem);
                } else {
                    title = null;
                }
            } else {
                Object floor = null;
                if (this.location != null) {
                    floor = this.location.getFloor();
                }
                title = String.valueOf(floor);
            }

            SpannableString boldSpan = UiUtils.toSpannable(title, this.itemView.getContext());
            int count = data.getFloors().size();
            // For example an item with three floors makes the header changeable, while zero or one
            // floor shows only the full-width title.
            boolean canChange = count > 1;
            if (canChange) {
                binding.homeTitle.setText(boldSpan);
                binding.getRoot().setOnClickListener(view -> onChangeClick(this, view));
            } else {
                binding.homeTitleFull.setText(boldSpan);
                // Clearing the listener keeps a recycled holder from running the change callback
                // set by an earlier multi-floor bind.
                binding.getRoot().setOnClickListener(null);
            }

            View homeTitleFull = binding.homeTitleFull;
            Intrinsics.checkNotNullExpressionValue(homeTitleFull, "homeTitleFull");
            homeTitleFull.setVisibility(!canChange ? 0 : 8);
            View homeTitle = binding.homeTitle;
            Intrinsics.checkNotNullExpressionValue(homeTitle, "homeTitle");
            homeTitle.setVisibility(canChange ? 0 : 8);
            View changePanel = binding.changePanel;
            Intrinsics.checkNotNullExpressionValue(changePanel, "changePanel");
            changePanel.setVisibility(!canChange ? 8 : 0);
            // contentLayout is clickable exactly when the change panel is visible.
            binding.contentLayout.setClickable(canChange);
        }
    }
}
