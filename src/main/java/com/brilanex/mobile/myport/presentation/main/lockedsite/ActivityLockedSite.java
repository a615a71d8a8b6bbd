/*
 * Shows a screen that stays open only while the selected site from DataHandler has locked
 * visibility, and finishes itself once that is no longer true. onCreate registers two notification
 * receivers, one for finished data updates and one for site changes, and both re-check the state
 * through updateState. The first check runs from onCreateOptionsMenu, so the sites menu item
 * exists when its visibility is decided. The reload button switches the screen to a waiting state
 * and starts DataSyncManager.refreshData. Its result comes back only through the data-update
 * notification.
 */
package com.brilanex.mobile.myport.presentation.main.lockedsite;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.google.android.material.appbar.AppBarLayout;
import com.brilanex.mobile.myport.R;
import com.brilanex.mobile.myport.model.SiteEntity;
import com.brilanex.mobile.myport.model.datahandler.DataHandler;
import com.brilanex.mobile.myport.presentation.core.activity.BaseActivity;
import com.brilanex.mobile.myport.presentation.main.sitemanager.SiteManagerActivity;
import com.brilanex.mobile.myport.util.notification.AppNotificationsReceiver;

import app.analytics.AnalyticsTracker;
import app.analytics.Feature;

import app.cloud.DataSyncManager;

import app.notification.AppNotifications;

public class ActivityLockedSite extends BaseActivity
{
    /**
     * Also passed to the analytics tracker in onCreate to identify this screen.
     */
    public static final String TAG = "ActivityLockedSite";

    /*
     * Miscellaneous.
     */
    private Context context;

    /*
     * UI-Items used from this view.
     */
    private MenuItem sitesMenuItem;
    /**
     * Made visible by onReload and hidden again when the data-update notification arrives.
     */
    private ProgressBar progressBar;
    private TextView infoText;
    /**
     * Hidden by onReload and shown again by updateState while the selected site is still locked.
     */
    private Button reloadButton;

    /*
     * Used to listen for notifications we sent from others
     */
    AppNotificationsReceiver dataLoadedReceiver = new AppNotificationsReceiver(new AppNotificationsReceiver.NotificationCallback()
    {
        @Override
        public void onNotification(final String event, final Intent intent, final Object sender)
        {
            // The progress bar is hidden before the state check, because updateState may finish
            // the activity instead of updating the views.
            progressBar.setVisibility(View.INVISIBLE);
            updateState();
        }
    });

    AppNotificationsReceiver siteChangedReceiver = new AppNotificationsReceiver(new AppNotificationsReceiver.NotificationCallback()
    {
        @Override
        public void onNotification(final String event, final Intent intent, final Object sender)
        {
            // A newly selected site that is not locked makes updateState finish this activity.
            updateState();
        }
    });


    /*
     *       _.-,'¯¯`,-._                                          _.-,'¯¯`,-._
     *.--._,''           ``'--._.-""""""""""-._.--''""""""""-._.--''           ``'--._,--.
     * `''                                                                                ``''.
     *                                             Lifecycle.
     *.._                                                                                 _,,.
     *   `''--.._.--''""""""""""-._.--''"""""""""-._.--''"""""""""-._.--''""""""""-.._.--''`
     */

    @Override
    public void onBackPressed() {
        // Back sends the whole task to the background, so this activity stays on top of it instead
        // of being destroyed.
        moveTaskToBack(true);
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lockedsite_activity);
        AnalyticsTracker.trackFeature(Feature.NAVIGATION_PART_1, TAG);
        // Kept for DataSyncManager.refreshData and for the explicit intent to the site manager.
        context = this;

        // The toolbar.
        setupToolbar();

        // Get the UI-Items from the view.
        progressBar = (ProgressBar) findViewById(R.id.progress);
        infoText = (TextView) findViewById(R.id.infotxt);
        reloadButton = (Button) findViewById(R.id.reloaddata);

        // Setup the broadcast receiver.
        AppNotifications.registerReceiver(AppNotifications.dataUpdateFinishedEvent, dataLoadedReceiver);
        // Both receivers are unregistered in updateState, just before the activity finishes
        // itself, and in onDestroy.
        AppNotifications.registerReceiver(AppNotifications.appSiteChangedEvent, siteChangedReceiver);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Keep the icon of a previously created sites item.
        MenuItem existingItem = sitesMenuItem;
        getMenuInflater().inflate(R.menu.site_menu, menu);
        sitesMenuItem = menu.findItem(R.id.action_sites);
        // When the menu is rebuilt, the new sites item takes over the icon that the previous item
        // had.
        if (null != existingItem) sitesMenuItem.setIcon(existingItem.getIcon());

        // Initial update text.
        updateState();

        // updateState runs here rather than in onCreate, so sitesMenuItem is already set when it
        // decides the item's visibility; returning true lets the menu be shown.
        return true;
    }

    @Override
    public void onDestroy()
    {
        // Also runs after updateState has already unregistered both receivers just before
        // finishing.
        AppNotifications.unregisterReceiver(dataLoadedReceiver);
        AppNotifications.unregisterReceiver(siteChangedReceiver);
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Site manager.
        openSiteManager();
        // Every menu item opens the site manager, because the item id is not checked.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause()
    {
        super.onPause();
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu)
    {
        // Returns true without changes; item visibility is handled only by onReload and
        // updateState.
        return true;
    }

    /**
     * Event-Handler for clicks on the 'Reload'-Button.
     * @param view The View this Event comes from.
     */
    public void onReload(View view) {
        // Update the UI.
        infoText.setText(getString(R.string.check_data));
        progressBar.setVisibility(View.VISIBLE);
        progressBar.animate();
        // The reload button and the sites item stay hidden until dataLoadedReceiver triggers
        // updateState, which shows the item again only if more than one site is visible.
        reloadButton.setVisibility(View.INVISIBLE);
        if (null != sitesMenuItem) sitesMenuItem.setVisible(false);

        //Reload the data.
        DataSyncManager.refreshData(context);
    }

    @Override
    public void onResume()
    {
        super.onResume();
    }

    /*
     *       _.-,'¯¯`,-._                                          _.-,'¯¯`,-._
     *.--._,''           ``'--._.-""""""""""-._.--''""""""""""-._.--''           ``'--._,--.
     * `''                                                                                ``''.
     *                                             Setup.
     *.._                                                                                 _,,.
     *   `''--.._.--''""""""""""-._.--''"""""""""-._.--''"""""""""-._.--''""""""""-.._.--''`
     */


    /**
     * Set the Toolbar.<br>
     * The Toolbar does not scroll.
     */
    private void setupToolbar()
    {
        // Set the Toolbar.
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // The toolbar does not scroll.
        AppBarLayout.LayoutParams toolbarLayoutParams = (AppBarLayout.LayoutParams) toolbar.getLayoutParams();
        // Zero clears every AppBarLayout scroll flag.
        toolbarLayoutParams.setScrollFlags(0);
        // Setting the params again applies the changed flags.
        toolbar.setLayoutParams(toolbarLayoutParams);
    }

    /*
     *       _.-,'¯¯`,-._                                          _.-,'¯¯`,-._
     *.--._,''           ``'--._.-""""""""""-._.--''""""""""""-._.--''           ``'--._,--.
     * `''                                                                                ``''.
     *                                             Update.
     *.._                                                                                 _,,.
     *   `''--.._.--''""""""""""-._.--''"""""""""-._.--''"""""""""-._.--''""""""""-.._.--''`
     */

    /*
     * Update state text.
     */
    private void updateState()
    {
        // Get the selected site.
        DataHandler dataHandler = DataHandler.getInstance();
        SiteEntity selectedSite;
        // The sites item is shown only for two or more visible sites. With exactly one, it keeps
        // its current visibility, which is hidden after a reload.
        if( 1 < dataHandler.visibleSites().size() ) {
            if( null != sitesMenuItem ) sitesMenuItem.setVisible(true);
        }

        selectedSite = dataHandler.getSelectedSiteEntity();
        // A missing selection and a selection that is not locked both take the else branch and
        // finish the activity.
        if(    ( null != selectedSite )
            && ( SiteEntity.VisibilityLocked == selectedSite.visibility() ) ) {
            // The site name fills the placeholder in the locked_site_info format string.
            infoText.setText(String.format(getString(R.string.locked_site_info), selectedSite.getName()));
            reloadButton.setVisibility(View.VISIBLE);
        } else {
            // The receivers are unregistered before finish so that no further notification calls
            // updateState on a finishing activity.
            AppNotifications.unregisterReceiver(dataLoadedReceiver);
            AppNotifications.unregisterReceiver(siteChangedReceiver);
            finish();
        }
    }

    private void openSiteManager()
    {
        Intent intent = new Intent(context, SiteManagerActivity.class);
        // CLEAR_TOP with SINGLE_TOP reuses a site manager already in the back stack and removes
        // the activities above it, instead of stacking a new instance.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP );
        startActivity(intent);
    }
}
