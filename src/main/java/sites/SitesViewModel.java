/*
 * Builds a flat list of rows for a site chooser from DataHandler and publishes it through
 * LiveData. The constructor loads it once, and loadSites can be called again to rebuild the rows
 * after the data or the selection changes.
 */
package sites;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.brilanex.mobile.myport.model.BuildingEntity;
import com.brilanex.mobile.myport.model.SiteEntity;
import com.brilanex.mobile.myport.model.datahandler.DataHandler;

import java.util.ArrayList;
import java.util.List;

import app.site.SiteHeaderItem;
import items.ListItem;

/**
 * Rows of the site chooser: each visible site as a header, followed by its buildings; the
 * building chosen in the preferences is marked as selected. Loaded on creation.
 */
public final class SitesViewModel extends ViewModel {
    private final MutableLiveData<List<ListItem>> sitesData = new MutableLiveData<>();

    public SitesViewModel() {
        loadSites();
    }

    public final LiveData<List<ListItem>> getSitesData() {
        return sitesData;
    }

    public final void loadSites() {
        DataHandler dataHandler = DataHandler.getInstance();
        int selectedSite = dataHandler.getSelectedSite();
        long selectedBuilding = dataHandler.getSelectedBuilding();
        List<ListItem> items = new ArrayList<>();
        // Headers and building rows are interleaved in one list, so the adapter tells them apart
        // by view type.
        for (SiteEntity site : dataHandler.visibleSites()) {
            items.add(new SiteHeaderItem(site));
            for (BuildingEntity building : BuildingEntity.sort(DataHandler.getBuildingsWithZone(site.getSiteId()))) {
                // A building is marked only inside the selected site, so a building with the same
                // tid under another site stays unmarked.
                boolean isSelected = site.getSiteId() == selectedSite && building.getTid() == selectedBuilding;
                items.add(new BuildingItem(building, isSelected));
            }
        }
        // setValue must run on the main thread, so loadSites, including from the constructor, must
        // be called there.
        sitesData.setValue(items);
    }
}
