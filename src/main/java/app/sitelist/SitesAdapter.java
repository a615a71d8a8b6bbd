/*
 * Shows site headers and building rows drawn from ListItems and forwards taps as callbacks.
 * getItemViewType folds items into two view types, and onCreateViewHolder inflates a header or
 * checkmark layout for each type. onBindViewHolder picks the holder by the item's class, wires the
 * tap target and binds by position. Holders read their item back from the adapter's current list,
 * so updateSites must swap the list and refresh the whole view. A building tap passes the building
 * to one callback; a header select-all tap passes the site to the other.
 */
package app.sitelist;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import kotlin.Unit;

import com.brilanex.mobile.myport.R;
import com.brilanex.mobile.myport.model.BuildingEntity;
import com.brilanex.mobile.myport.model.SiteEntity;
import com.brilanex.mobile.myport.model.datahandler.DataHandler;

import ui.binding.CheckmarkItemBinding;
import ui.binding.HeaderItemBinding;

import items.ListItem;

import app.site.SiteHeaderItem;

import java.util.List;

import kotlin.jvm.functions.Function1;

import kotlin.jvm.internal.DefaultConstructorMarker;

import sites.BuildingItem;

// Renders site headers and building rows; view type 0 is a site header, anything else a building row.
public final class SitesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * updateSites replaces this list as a whole. Holders and click handlers read from it by
     * position at bind or click time.
     */
    private List<? extends ListItem> sites;
    private final Function1<BuildingEntity, Unit> buildingClickListener;
    private final Function1<SiteEntity, Unit> selectAllClickListener;

    static {
        new Companion(null);
    }

    @SuppressWarnings("unchecked")
    public SitesAdapter(List<? extends ListItem> sitesList, Function1<? super BuildingEntity, Unit> onBuildingClicked, Function1<? super SiteEntity, Unit> onSelectAllClicked) {
        this.sites = sitesList;
        // Callbacks that accept a supertype are stored as the narrower type. They are only ever
        // invoked with BuildingEntity and SiteEntity values.
        this.buildingClickListener = (Function1<BuildingEntity, Unit>) onBuildingClicked;
        this.selectAllClickListener = (Function1<SiteEntity, Unit>) onSelectAllClicked;
    }

    /**
     * Static accessor the inner holders use to reach the current list.
     */
    public static final List getSites(SitesAdapter adapter) {
        return adapter.sites;
    }

    private static final void handleBuildingClick(SitesAdapter this$0, int position, View view) {
        // The item at position must be a BuildingItem; the listener receives its building.
        BuildingEntity buildingEntity = ((BuildingItem) this$0.sites.get(position)).getBuilding();
        this$0.buildingClickListener.invoke(buildingEntity);
    }

    private static final void handleSelectAllClick(SitesAdapter this$0, int position, View view) {
        // The item at position must be a SiteHeaderItem; the listener receives its site.
        SiteEntity siteEntity = ((SiteHeaderItem) this$0.sites.get(position)).getSite();
        this$0.selectAllClickListener.invoke(siteEntity);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder siteViewHolder;
        // Type 1, the only other value getItemViewType returns, gets the checkmark row.
        if (viewType == 0) {
            HeaderItemBinding binding = HeaderItemBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false);
            siteViewHolder = new SiteViewHolder(binding);
        } else {
            CheckmarkItemBinding binding2 = CheckmarkItemBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false);
            siteViewHolder = new BuildingViewHolder(binding2);
        }
        return siteViewHolder;
    }

    public final void updateSites(List<? extends ListItem> list) {
        this.sites = list;
        // Refreshes everything, since no diff against the old list is computed.
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return this.sites.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Any view type other than 0 folds into 1, so only two holder kinds exist. Example: an
        // item reporting 2 is drawn as a building row.
        return this.sites.get(position).getViewType() == 0 ? 0 : 1;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ListItem listItem = this.sites.get(position);
        final SitesAdapter sitesAdapter = this;
        // Binding goes by the item's class, not its view type. An item of neither class gets no
        // listener and is not bound.
        if (listItem instanceof BuildingItem) {
            // The whole row is the tap target, and each bind replaces the previous listener.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    SitesAdapter.handleBuildingClick(sitesAdapter, position, view);
                }
            });
            ((BuildingViewHolder) holder).bind(position);
        } else if (listItem instanceof SiteHeaderItem) {
            ((TextView) holder.itemView.findViewById(R.id.tvChooseSiteSelectAll)).setOnClickListener(new View.OnClickListener() {
                // For headers, only the select-all text reacts to taps, not the whole row.
                @Override
                public final void onClick(View view) {
                    SitesAdapter.handleSelectAllClick(sitesAdapter, position, view);
                }
            });
            ((SiteViewHolder) holder).bind(position);
        }
    }

    // Binds a building row and its selected state.
    private final class BuildingViewHolder extends RecyclerView.ViewHolder {
        private final CheckmarkItemBinding binding;

        public BuildingViewHolder(CheckmarkItemBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }

        public final void bind(int position) {
            // Looks the item up again by position in the adapter's current list.
            BuildingEntity building = ((BuildingItem) SitesAdapter.getSites(SitesAdapter.this).get(position)).getBuilding();
            boolean isSelected = ((BuildingItem) SitesAdapter.getSites(SitesAdapter.this).get(position)).isSelected();
            CheckmarkItemBinding binding = this.binding;
            binding.regularText.setText(building.getName());
            // INVISIBLE keeps the checkmark's space, so unselected rows stay aligned with selected
            // ones.
            binding.checkmark.setVisibility(isSelected ? View.VISIBLE : View.INVISIBLE);
        }
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }

    // Binds a site header; the select-all text shows when the site has several buildings, unless the whole site is already selected.
    private final class SiteViewHolder extends RecyclerView.ViewHolder {
        private final HeaderItemBinding binding;

        public SiteViewHolder(HeaderItemBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }

        public final void bind(int position) {
            SiteHeaderItem listItem = (SiteHeaderItem) SitesAdapter.getSites(SitesAdapter.this).get(position);
            SiteEntity dataEntity = listItem.getSite();
            String name = listItem.getSite().getName();
            DataHandler data = DataHandler.getInstance();
            HeaderItemBinding binding = this.binding;
            binding.header.setText(name);
            // Select-all shows only when the site has more than one building with a zone; with
            // zero or one it is hidden.
            List buildingsWithZone = DataHandler.getBuildingsWithZone(dataEntity.getSiteId());
            if (buildingsWithZone.size() > 1) {
                binding.selectAllText.setVisibility(View.VISIBLE);
            } else {
                binding.selectAllText.setVisibility(View.GONE);
            }
            // This check runs after the count check and overrides it. With no building selected
            // (-1) and this site selected, select-all hides even when the site has, say, three
            // buildings.
            if (data.getSelectedBuilding() == -1 && data.getSelectedSite() == dataEntity.getSiteId()) {
                binding.selectAllText.setVisibility(View.GONE);
            }
        }
    }
}
