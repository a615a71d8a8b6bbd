/*
 * Shows a list of site header rows and building toggle rows, and reports each toggle change to one
 * of two callbacks given to the constructor. getItemViewType takes the view type from each
 * ListItem, and onCreateViewHolder maps 0 to a header holder and any other value to a toggle-row
 * holder. Header rows show the site name. Toggle rows show a building, or an "all buildings" row
 * when the SiteRow is selected. When the user flips a toggle, the row first updates its dimming.
 * An "all buildings" row then calls the site listener with the new state and the site, and a
 * building row calls the building listener with the state, the site and the building's tid.
 */
package app.building;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import kotlin.Unit;

import com.brilanex.mobile.myport.R;
import com.brilanex.mobile.myport.model.BuildingEntity;
import com.brilanex.mobile.myport.model.DataEntity;
import com.brilanex.mobile.myport.model.SiteEntity;

import kotlin.jvm.functions.Function2;
import kotlin.jvm.functions.Function3;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import adapters.AboutItemAdapter;
import adapters.ItemViewHolder;

import items.ListItem;

import app.site.SiteHeaderItem;

import ui.binding.HeaderItemBinding;
import ui.binding.SettingsItemBinding;

public final class BuildingAdapter extends AboutItemAdapter<ListItem> {
  private final Function2<Boolean, SiteEntity, Unit> siteChangedListener;
  private final Function3<Boolean, SiteEntity, Long, Unit> buildingChangedListener;

  public BuildingAdapter(Function2<? super Boolean, ? super SiteEntity, Unit> siteValueChanged, Function3<? super Boolean, ? super SiteEntity, ? super Long, Unit> buildingValueChanged) {
    super();
    Intrinsics.checkNotNullParameter(siteValueChanged, "siteValueChanged");
    Intrinsics.checkNotNullParameter(buildingValueChanged, "buildingValueChanged");
    this.siteChangedListener = (Function2) siteValueChanged;
    this.buildingChangedListener = (Function3) buildingValueChanged;
  }

  @Override
  public ItemViewHolder<ListItem> onCreateViewHolder(ViewGroup parent, int viewType) {
    Intrinsics.checkNotNullParameter(parent, "parent");
    ItemViewHolder holder;
    // A view type of 0 gets a header holder and every other value gets a toggle-row holder. Toggle
    // rows cast their data to SiteRow, so an item with any non-zero type that is not a SiteRow
    // fails with a ClassCastException when bound.
    if (viewType == 0) {
      HeaderItemBinding binding = HeaderItemBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false);
      Intrinsics.checkNotNullExpressionValue(binding, "inflate(\n               …rent, false\n            )");
      holder = new SiteViewHolder(binding);
    } else {
      SettingsItemBinding binding = SettingsItemBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false);
      Intrinsics.checkNotNullExpressionValue(binding, "inflate(\n               …rent, false\n            )");
      holder = new BuildingViewHolder(binding);
    }

    return holder;
  }

  @Override
  public int getItemViewType(int position) {
    // The value returned here is the same viewType that onCreateViewHolder branches on, so each
    // item decides which holder renders it.
    return ((ListItem) this.getItems().get(position)).getViewType();
  }

  /**
   * Static accessor that the toggle lambda uses to reach this adapter's private site listener; the
   * building accessor below serves the same purpose.
   */
  public static final Function2<Boolean, SiteEntity, Unit> access$getSiteChangedListener(BuildingAdapter adapter) {
    return adapter.siteChangedListener;
  }

  public static final Function3<Boolean, SiteEntity, Long, Unit> access$getBuildingChangedListener(BuildingAdapter adapter) {
    return adapter.buildingChangedListener;
  }

  static {
    new BuildingAdapter.Companion((DefaultConstructorMarker) null);
  }

  private final class SiteViewHolder extends ItemViewHolder<ListItem> {
    private final HeaderItemBinding binding;

    public SiteViewHolder(HeaderItemBinding binding) {
      super(binding);
      Intrinsics.checkNotNullParameter(binding, "binding");
      this.binding = binding;
    }

    @Override
    public void bind(ListItem data) {
      Intrinsics.checkNotNullParameter(data, "data");

      // Header items must be SiteHeaderItem instances, and only the site's name is shown.
      this.binding.header.setText(((SiteHeaderItem) data).getSite().getName());
    }
  }

  private final class BuildingViewHolder extends ItemViewHolder<ListItem> {
    private final SettingsItemBinding binding;

    // Forwards a toggle change to the site or building listener of the adapter
    static final void onCheckedChanged$lambda$1(BuildingAdapter.BuildingViewHolder holder, ListItem data, BuildingAdapter adapter, CompoundButton buttonView, boolean checked) {
      Intrinsics.checkNotNullParameter(holder, "this$0");
      Intrinsics.checkNotNullParameter(data, "$data");
      Intrinsics.checkNotNullParameter(adapter, "this$1");
      // The dimming is refreshed from the toggle's new state before either listener runs.
      holder.applyCheckedState();
      SiteRow row = (SiteRow) data;
      // The "all buildings" row reports at site level, so no building id is sent.
      if (row.isSelected()) {
        BuildingAdapter.access$getSiteChangedListener(adapter).invoke(checked, row.getSite());
      } else {
        DataEntity building = row.getBuilding();
        // A non-selected row without a building reports nothing.
        if (building != null) {
          long tid = building.getTid();
          BuildingAdapter.access$getBuildingChangedListener(adapter).invoke(checked, row.getSite(), tid);
        }
      }
    }

    public BuildingViewHolder(SettingsItemBinding binding) {
      super(binding);
      Intrinsics.checkNotNullParameter(binding, "binding");
      this.binding = binding;
    }

    /**
     * Reads the toggle's current checked state, so it must run after setChecked. A checked toggle
     * makes the row fully opaque and enabled; an unchecked one drops the toggle to half opacity
     * and disables the row.
     */
    private final void applyCheckedState() {
      if (this.binding.toggle.isChecked()) {
        this.itemView.setAlpha(1.0F);
        this.binding.toggle.setAlpha(1.0F);
        this.itemView.setEnabled(true);
      } else {
        this.binding.toggle.setAlpha(0.5F);
        this.itemView.setEnabled(false);
      }

    }

    @Override
    public void bind(ListItem data) {
      Intrinsics.checkNotNullParameter(data, "data");
      this.binding.startIcon.setVisibility(View.GONE);
      TextView nameText = this.binding.tvpSettingsItemName;
      BuildingEntity building = ((SiteRow) data).getBuilding();
      CharSequence name;
      // The "all buildings" row has a null building, and a building may have a null name; both
      // cases show empty text at first.
      if (building == null) {
        name = "";
      } else {
        String buildingName = building.getName();
        name = buildingName == null ? "" : buildingName;
      }

      nameText.setText(name);
      this.binding.toggle.setVisibility(View.VISIBLE);
      // A recycled holder still carries the previous item's listener, so it is removed before
      // setChecked runs; otherwise that call would report a change for the old item.
      this.binding.toggle.setOnCheckedChangeListener(null);
      if (((SiteRow) data).isSelected()) {
        // Only Boolean.TRUE counts as on. An enabledState of null, meaning no subscription, or
        // FALSE leaves the toggle unchecked. For the selected row, the name is then replaced by
        // the all-buildings string.
        this.binding.toggle.setChecked(Intrinsics.areEqual(((SiteRow) data).getEnabledState(), Boolean.TRUE));
        this.binding.tvpSettingsItemName.setText(this.itemView.getContext().getString(R.string.all_buildings));
      } else {
        this.binding.toggle.setChecked(Intrinsics.areEqual(((SiteRow) data).getEnabledState(), Boolean.TRUE));
      }

      this.applyCheckedState();
      // The listener is attached last so it fires only on user changes, and it captures this
      // bind's data item.
      this.binding.toggle.setOnCheckedChangeListener((buttonView, checked) ->
          BuildingAdapter.BuildingViewHolder.onCheckedChanged$lambda$1(this, data, BuildingAdapter.this, buttonView, checked));
    }
  }

  public static final class Companion {
    private Companion() {
    }

    public Companion(DefaultConstructorMarker marker) {
      this();
    }
  }
}
