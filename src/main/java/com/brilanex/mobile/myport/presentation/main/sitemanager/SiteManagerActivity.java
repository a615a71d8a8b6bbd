/*
 * Lets the user choose a whole site or a single building. The choice is recorded in analytics and
 * AppPreferences, the site id is returned as a result, and the screen closes shortly after.
 * onCreate inflates the lazy layout, sets the toolbar title and back action, then builds a
 * SitesAdapter from the current SitesViewModel sites data. The adapter's two callbacks route
 * building and site taps to their handlers. Both handlers follow one order: save the choice, set
 * the result, reload and refresh the list, then finish after 300 ms.
 */
package com.brilanex.mobile.myport.presentation.main.sitemanager;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.lifecycle.ViewModelLazy;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.LazyThreadSafetyMode;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Reflection;

import app.analytics.AnalyticsTracker;
import app.analytics.Feature;
import app.prefs.AppPreferences;
import app.sitelist.SitesAdapter;

import ui.binding.SiteManagerBinding;

import com.brilanex.mobile.myport.R;
import com.brilanex.mobile.myport.model.BuildingEntity;
import com.brilanex.mobile.myport.model.SiteEntity;
import com.brilanex.mobile.myport.presentation.core.activity.BaseActivity;

import java.util.List;

import items.ListItem;

import sites.SitesViewModel;

public final class SiteManagerActivity extends BaseActivity {

    /**
     * Assigned only in setupRecyclerView; refreshAdapter throws the uninitialized-property error
     * if it is still unset.
     */
    private SitesAdapter adapter;

    /**
     * The lazy holder is unsynchronized; the layout is inflated on its first read in onCreate.
     */
    private final Lazy binding = LazyKt.lazy(LazyThreadSafetyMode.NONE, new SiteManagerActivity$BindingInflater(this));
    /**
     * Created on the first getViewModel call and kept in this activity's ViewModelStore, so a
     * configuration change reuses the same SitesViewModel.
     */
    private final Lazy viewModel = new ViewModelLazy(Reflection.getOrCreateKotlinClass(SitesViewModel.class),
            new SiteManagerActivity$StoreProvider(this), new SiteManagerActivity$FactoryProvider(this));

    private SiteManagerBinding getBinding() {
        return (SiteManagerBinding) this.binding.getValue();
    }

    private SitesViewModel getViewModel() {
        return (SitesViewModel) this.viewModel.getValue();
    }

    private void setupTitle() {
        getBinding().toolbar.setTitle(getString(R.string.choose_site_title));
    }

    private void setupToolbarNavigation() {
        getBinding().toolbar.setOnStartIconClickListener(view -> SiteManagerActivity.this.finish());
    }

    private void setupRecyclerView() {
        // Reads the LiveData value once, without observing it, so the list holds only what the
        // view model had at this moment; a null value leaves the adapter unbuilt and the check
        // below throws.
        List sites = getSites();
        SitesAdapter sitesAdapter2 = null;
        if (sites != null) {
            sitesAdapter2 = new SitesAdapter(sites, new Function1<BuildingEntity, Unit>() {
                @Override
                public Unit invoke(BuildingEntity buildingEntity) {
                    Intrinsics.checkNotNullParameter(buildingEntity, "building");
                    onBuildingSelected(SiteManagerActivity.this, buildingEntity);
                    return Unit.INSTANCE;
                }
            },
                    new Function1<SiteEntity, Unit>() {
                        @Override
                        public Unit invoke(SiteEntity siteEntity) {
                            Intrinsics.checkNotNullParameter(siteEntity, "site");
                            onSiteSelected(SiteManagerActivity.this, siteEntity);
                            return Unit.INSTANCE;
                        }
                    });
        }
        // Fails when the sites list was not available yet
        Intrinsics.checkNotNull(sitesAdapter2);
        this.adapter = sitesAdapter2;
        RecyclerView.LayoutManager linearLayoutManager = new LinearLayoutManager(this);
        SiteManagerBinding binding = getBinding();
        binding.recyclerView.setLayoutManager(linearLayoutManager);
        RecyclerView recyclerView = binding.recyclerView;
        SitesAdapter currentAdapter = this.adapter;
        if (currentAdapter == null) {
            Intrinsics.throwUninitializedPropertyAccessException("adapter");
            currentAdapter = null;
        }
        recyclerView.setAdapter(currentAdapter);
    }

    private List<ListItem> getSites() {
        // Unchecked cast of the raw LiveData value, which is null if the view model has not
        // published a list yet.
        return (List<ListItem>) getViewModel().getSitesData().getValue();
    }

    private void handleSiteSelected(SiteEntity siteEntity) {
        // A whole-site choice is saved under the fixed label All Buildings, and the site's tid is
        // stored as the selected building.
        AnalyticsTracker.trackFeature(Feature.PROFILE, "Choose all buildings at site");
        saveSiteSelection("All Buildings", siteEntity.getSiteId(), siteEntity.getTid());
        returnSiteResult(siteEntity.getSiteId());
        refreshAdapter();
        scheduleFinish();
    }

    private void handleBuildingSelected(BuildingEntity buildingEntity) {
        AnalyticsTracker.trackFeature(Feature.PROFILE, "Choose one building at site");
        // The analytics label is the building's site name; the check throws if that name is null.
        String siteName = buildingEntity.getSite().getName();
        Intrinsics.checkNotNullExpressionValue(siteName, "buildingEntity.site.name");
        saveSiteSelection(siteName, buildingEntity.getSiteId(), buildingEntity.getTid());
        returnSiteResult(buildingEntity.getSiteId());
        refreshAdapter();
        scheduleFinish();
    }

    private void scheduleFinish() {
        // The activity finishes 300 ms later on the main looper instead of at once; the result set
        // earlier is delivered when it does.
        new Handler(Looper.getMainLooper()).postDelayed(() -> finishDelayed(SiteManagerActivity.this), 300L);
    }

    private static void finishDelayed(SiteManagerActivity siteManagerActivity) {
        siteManagerActivity.finish();
    }

    private void refreshAdapter() {
        // The sites value is read straight after loadSites; whatever it holds at that instant goes
        // to the adapter, and a null value skips the update.
        getViewModel().loadSites();
        List sites = getSites();
        if (sites != null) {
            SitesAdapter sitesAdapter = this.adapter;
            SitesAdapter sitesAdapter2 = null;
            // Throws the uninitialized-property error naming adapter if setupRecyclerView never
            // assigned it.
            if (sitesAdapter == null) {
                Intrinsics.throwUninitializedPropertyAccessException("adapter");
            } else {
                sitesAdapter2 = sitesAdapter;
            }
            sitesAdapter2.updateSites(sites);
        }
    }

    /**
     * The caller gets only the site id, under the "siteId" key.
     */
    private void returnSiteResult(int i) {
        Intent intent = new Intent();
        intent.putExtra("siteId", i);
        setResult(RESULT_OK, intent);
    }

    /**
     * Logs the change and the chosen label, then stores the site id and the long tid as selected
     * site and building; picking a building at site 4 with tid 17 stores 4 and 17.
     */
    private void saveSiteSelection(String str, int i, long j) {
        AnalyticsTracker.trackFeature(Feature.PROFILE, "Site changed");
        AnalyticsTracker.trackFeatureProperty(Feature.PROFILE, Feature.EventProperty.SELECTED_SITE, str);
        AppPreferences.getInstance(this).setSelectedSite(i);
        AppPreferences.getInstance(this).setSelectedBuilding(j);
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(getBinding().getRoot());
        AnalyticsTracker.trackFeature(Feature.PROFILE, "Show sites");
        setupTitle();
        setupToolbarNavigation();
        setupRecyclerView();
    }

    /**
     * Static entry points used by the adapter callbacks; each one delegates to the matching
     * private handler.
     */
    public static final void onBuildingSelected(SiteManagerActivity siteManagerActivity,
            BuildingEntity buildingEntity) {
        siteManagerActivity.handleBuildingSelected(buildingEntity);
    }

    public static final void onSiteSelected(SiteManagerActivity siteManagerActivity, SiteEntity siteEntity) {
        siteManagerActivity.handleSiteSelected(siteEntity);
    }
}
