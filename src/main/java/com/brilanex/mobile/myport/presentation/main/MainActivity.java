/*
 * Hosts the main screen. A bottom navigation bar swaps five fragments into main_container, a
 * drawer on the END side launches secondary screens or feedback sheets, and a custom toolbar
 * subtitle shows the selected site's name. onCreate wires the views, registers three app
 * notification receivers plus a system connectivity receiver, creates the fragments, and calls
 * updateUserInfo. updateUserInfo sets tab visibility from the site's features and selects a tab,
 * which runs the tab listener and its fragment transaction. onDestroy unregisters the receivers.
 * The static instance field lets other code reach the live activity.
 */
package com.brilanex.mobile.myport.presentation.main;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.google.android.material.badge.BadgeDrawable;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.navigation.NavigationView;
import com.brilanex.mobile.myport.Application;
import com.brilanex.mobile.myport.R;
import com.brilanex.mobile.myport.model.DataEntity;
import com.brilanex.mobile.myport.model.PersonalDataEntity;
import com.brilanex.mobile.myport.model.SiteEntity;
import com.brilanex.mobile.myport.model.datahandler.DataHandler;
import com.brilanex.mobile.myport.presentation.authorization.whatsnew.WhatsNewActivity;
import com.brilanex.mobile.myport.presentation.core.activity.BaseActivity;
import com.brilanex.mobile.myport.presentation.custom.CustomToolbar;
import com.brilanex.mobile.myport.presentation.main.activity.HistoryFragment;
import com.brilanex.mobile.myport.presentation.main.door.DoorsFragment;
import com.brilanex.mobile.myport.presentation.main.elevator.ActivityPredefinedElevators;
import com.brilanex.mobile.myport.presentation.main.home.HomeFragment;
import com.brilanex.mobile.myport.presentation.main.more.about.AboutActivity;
import com.brilanex.mobile.myport.presentation.main.more.debug.DebugActivity;
import com.brilanex.mobile.myport.presentation.main.more.profile.ProfileActivityKt;
import com.brilanex.mobile.myport.presentation.main.more.settings.SettingsActivity;
import com.brilanex.mobile.myport.presentation.main.sitemanager.SiteManagerActivity;
import com.brilanex.mobile.myport.presentation.main.transfer.TransferFragment;
import com.brilanex.mobile.myport.presentation.main.visitor.TicketsFragment;
import com.brilanex.mobile.myport.presentation.main.web.ActivityWebview;
import com.brilanex.mobile.myport.util.feedback.FeedbackBottomFragment;
import com.brilanex.mobile.myport.util.feedback.FeedbackBottomSheet;
import com.brilanex.mobile.myport.util.notification.AppNotificationsReceiver;

import app.analytics.AnalyticsTracker;
import app.analytics.Feature;
import control.Controller;
import app.lifecycle.AppStateManager;
import logging.AppLog;
import navdrawer.ui.NavDrawerItemPresenter;
import app.notification.AppNotifications;
import app.shortcuts.ShortcutsHelper;
import ui.UiUtils;

import org.json.JSONObject;

public class MainActivity extends BaseActivity implements Controller {
    private static final String TAG = "MainActivity";

    protected BottomNavigationView bottomNavigation;
    private FragmentManager fragmentManager;
    /**
     * Written only by navigationItemListener; it holds the fragment shown for the last selected
     * tab.
     */
    private Fragment currentFragment;

    private HomeFragment homeFragment;
    private DoorsFragment doorsFragment;
    private TicketsFragment ticketsFragment;
    private TransferFragment transferFragment;
    private HistoryFragment historyFragment;
    /**
     * Shown while there is no connection and hidden once connected; see updateConnectivityState.
     */
    private RelativeLayout infoOverlay;
    private Context context;
    private CustomToolbar toolbar;

    /**
     * Registered in onCreate; openSiteManager depends on it already being assigned.
     */
    private ActivityResultLauncher<Intent> siteManagerLauncher;

    private final BroadcastReceiver connectivityReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The filter also delivers Bluetooth state changes, but only the connectivity action
            // leads to a refresh.
            if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                updateConnectivityState();
            }
        }
    };

    /**
     * Set at the end of onCreate(), so it stays null until the first MainActivity finishes
     * creating, and then refers to the most recently created one until that one is destroyed.
     */
    private static MainActivity instance;

    /**
     * Refreshes the drawer header and tab visibility whenever the app reports a site change.
     */
    AppNotificationsReceiver jumpNotificationsReceiver = new AppNotificationsReceiver(this::onUserDataNotification);

    AppNotificationsReceiver disclaimerReceiver = new AppNotificationsReceiver(new AppNotificationsReceiver.NotificationCallback() {
        @Override
        public void onNotification(String s, Intent intent, Object o) {
            try {
                // The payload is expected to be a JSON string; a failed cast or bad JSON lands in
                // the catch block and is only printed.
                String payload = (String) o;
                JSONObject data = new JSONObject(payload);
                boolean state = data.optBoolean("value", false);

                // A missing or false "value" just refreshes user info; true opens the disclaimer
                // page with its back button hidden.
                if (!state) {
                    updateUserInfo();
                } else {
                    // Stops a second disclaimer screen from stacking on top of one that is already
                    // visible.
                    if (Application.getInstance().isActivityShown("ActivityWebview")) {
                        AppLog.log(TAG, "MainActivity::onShowDisclaimer skip, already shown");
                        return;
                    }
                    Intent newIntent = new Intent(MainActivity.this.context, ActivityWebview.class);
                    newIntent.putExtra("page", "Disclaimer");
                    newIntent.putExtra("hide_back_button", true);
                    startActivity(newIntent);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    });

    AppNotificationsReceiver missedCallsReceiver = new AppNotificationsReceiver(new AppNotificationsReceiver.NotificationCallback() {
        @Override
        public void onNotification(String s, Intent intent, Object o) {
            // The Activity tab shows a badge with the number 1 while any missed calls exist, and
            // loses the badge otherwise.
            if (DataHandler.getInstance().hasMissedCalls()) {
                BadgeDrawable badgeDrawable = bottomNavigation.getOrCreateBadge(R.id.tab_activity);
                badgeDrawable.setNumber(1);
                badgeDrawable.setVerticalOffset(6);
                badgeDrawable.setHorizontalOffset(-6);
            } else {
                bottomNavigation.removeBadge(R.id.tab_activity);
            }
        }
    });

    private DrawerLayout drawerLayout;
    private NavigationView navigationView;
    /**
     * Kept between drawer clicks; the feedback and report-problem items don't set it and return
     * before it is read.
     */
    Class targetActivity;
    private View navHeaderView;

    BottomNavigationView.OnNavigationItemSelectedListener navigationItemListener = new BottomNavigationView.OnNavigationItemSelectedListener() {

        @Override
        public boolean onNavigationItemSelected(MenuItem item) {
            // There is no default case, so an unknown item id leaves currentFragment at its
            // previous value. The home tab is the only one that leaves the subtitle unchanged.
            switch (item.getItemId()) {
                case R.id.tab_activity:
                    currentFragment = historyFragment;
                    updateSubtitleForSelectedSite();
                    break;
                case R.id.tab_doors:
                    currentFragment = doorsFragment;
                    updateSubtitleForSelectedSite();
                    break;
                case R.id.tab_home:
                    currentFragment = homeFragment;
                    break;
                case R.id.tab_transfer:
                    currentFragment = transferFragment;
                    updateSubtitleForSelectedSite();
                    break;
                case R.id.tab_visitor:
                    currentFragment = ticketsFragment;
                    updateSubtitleForSelectedSite();
                    break;
            }

            // The replace transaction runs only when currentFragment.isAdded() is false.
            if (!currentFragment.isAdded()) {
                fragmentManager.beginTransaction()
                        .replace(R.id.main_container, currentFragment)
                        .commit();
            }

            return true;
        }
    };

    private final NavigationView.OnNavigationItemSelectedListener drawerItemListener = item -> {
        int itemId = item.getItemId();

        // Any id not listed here throws IllegalStateException, so a new drawer menu item must get
        // a case before it can be clicked.
        switch (itemId) {
            case R.id.itNavDrawerMenuWhatsNew -> {
                targetActivity = WhatsNewActivity.class;
                itemId = R.id.itNavDrawerMenuWhatsNew;
            }
            case R.id.itNavDrawerMenuGiveFeedback -> itemId = R.id.itNavDrawerMenuGiveFeedback;
            case R.id.itNavDrawerMenuReportProblem -> itemId = R.id.itNavDrawerMenuReportProblem;
            case R.id.itNavDrawerMenuAbout -> {
                targetActivity = AboutActivity.class;
                itemId = R.id.itNavDrawerMenuAbout;
            }
            case R.id.itNavDrawerMenuDebug -> {
                targetActivity = DebugActivity.class;
                itemId = R.id.itNavDrawerMenuDebug;
            }
            case R.id.itNavDrawerMenuElevatorTravels -> {
                targetActivity = ActivityPredefinedElevators.class;
                itemId = R.id.itNavDrawerMenuElevatorTravels;
            }
            case R.id.itNavDrawerMenuSettings -> {
                targetActivity = SettingsActivity.class;
                itemId = R.id.itNavDrawerMenuSettings;
            }
            default -> throw new IllegalStateException("Unexpected value: " + item.getItemId());
        }

        Intent intent = null;
        if (itemId == R.id.itNavDrawerMenuWhatsNew) {
            intent = new Intent(MainActivity.this.context, targetActivity);
            intent.putExtra("What's New", "What's new Private");
        } else if (itemId == R.id.itNavDrawerMenuGiveFeedback) {
            closeDrawer();
            Handler handler = new Handler(Looper.getMainLooper());
            handler.postDelayed(this::showGiveFeedbackDialog, 250);
            return true;
        } else if (itemId == R.id.itNavDrawerMenuReportProblem) {
            closeDrawer();
            Handler handler = new Handler(Looper.getMainLooper());
            handler.postDelayed(this::showReportProblemDialog, 250);
            return true;
        } else {
            // Covers About, Debug, Elevator Travels and Settings, each started with the
            // targetActivity set in the switch above.
            intent = new Intent(MainActivity.this.context, targetActivity);
        }

        startActivity(intent);
        return true;
    };

    private void showGiveFeedbackDialog() {
        // The numeric constructor arguments are passed through as given; their meaning lives in
        // the feedback classes.
        new FeedbackBottomSheet(0).show(getSupportFragmentManager(), "FeedbackBottomSheet");
    }

    private void showReportProblemDialog() {
        new FeedbackBottomFragment(3).show(getSupportFragmentManager(), "FeedbackBottomFragment");
    }

    public void closeDrawer() {
        // The drawer sits on the END side, so both opening and closing use GravityCompat.END.
        drawerLayout.closeDrawer(GravityCompat.END);
    }

    private void bindNavHeader() {
        AppCompatImageView userProfileLogo = navHeaderView.findViewById(R.id.ivCNavDrawerHeaderUserLogo);
        userProfileLogo.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_user));

        AppCompatImageView rightArrow = navHeaderView.findViewById(R.id.ivNavDrawerHeaderRightArrow);
        rightArrow.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_arrow_right));

        // The header always shows the signed-in row and hides the sign-up row.
        navHeaderView.findViewById(R.id.llNavigationDrawerSignUp).setVisibility(View.GONE);
        navHeaderView.findViewById(R.id.llNavigationDrawerSignIn).setVisibility(View.VISIBLE);
    }

    private void setupNavDrawerMenu() {

        Menu menu = navigationView.getMenu();

        // Makes the whole menu group visible, then gives each of the seven drawer items its icon
        // and title through the presenter.
        menu.setGroupVisible(R.id.grNavigationMenu, true);
        NavDrawerItemPresenter presenter = new NavDrawerItemPresenter(this);

        presenter.bindItem(
                menu.findItem(R.id.itNavDrawerMenuSettings),
                R.drawable.ic_settings_nav_drawer,
                R.string.settings
        );

        presenter.bindItem(
                menu.findItem(R.id.itNavDrawerMenuElevatorTravels),
                R.drawable.ic_elevator_navigation_drawer,
                R.string.elevator_predefine
        );

        presenter.bindItem(
                menu.findItem(R.id.itNavDrawerMenuGiveFeedback),
                R.drawable.ic_give_feedback,
                R.string.nav_drawer_give_feedback
        );

        presenter.bindItem(
                menu.findItem(R.id.itNavDrawerMenuReportProblem),
                R.drawable.ic_report_problem,
                R.string.nav_drawer_report_problem
        );

        presenter.bindItem(
                menu.findItem(R.id.itNavDrawerMenuWhatsNew),
                R.drawable.ic_whats_new,
                R.string.nav_drawer_whats_new
        );

        presenter.bindItem(
                menu.findItem(R.id.itNavDrawerMenuAbout),
                R.drawable.ic_about_navigation_drawer,
                R.string.about
        );

        presenter.bindItem(
                menu.findItem(R.id.itNavDrawerMenuDebug),
                R.drawable.ic_debug_navigation_drawer,
                R.string.debug
        );
    }


    /**
     * Returns null before the first onCreate completes and after the instance it refers to is
     * destroyed.
     */
    public static MainActivity getInstance() {
        return instance;
    }

    private void setupToolbar() {
        // Sets the plain R.id.toolbar as the action bar. The CustomToolbar stored in the toolbar
        // field is a different view, looked up in onCreate.
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
    }

    private void setupNavDrawerListeners() {
        navigationView.setNavigationItemSelectedListener(drawerItemListener);
        CustomToolbar drawerToolbar = navHeaderView.findViewById(R.id.ctNavDrawerHeaderToolbar);
        drawerToolbar.setOnEndIconClickListener(this::onHeaderToolbarClick);
        navHeaderView.findViewById(R.id.rlNavDrawerUserInfo).setOnClickListener(this::onUserInfoClick);
    }

    private void onHeaderToolbarClick(View v) {
        closeDrawer();
    }

    private void onUserInfoClick(View v) {
        openProfile();
    }

    private void onUserDataNotification(String n, Intent i, Object o) {
        updateUserInfo();
    }

    /**
     * On RESULT_OK the picked site id is read, defaulting to -1. setSubtitleForSite falls back to
     * the app name when no site matches that id.
     */
    private void onSiteManagerResult(ActivityResult result) {
        if (result.getResultCode() == Activity.RESULT_OK) {
            int siteId = result.getData().getIntExtra("siteId", -1);
            setSubtitleForSite(siteId);
        }
    }

    private void onToolbarEndIconClick(View v) {
        drawerLayout.openDrawer(GravityCompat.END);
    }

    private static void reloadAfterPermissions() {
        // Restarts navigation through the Application singleton; it is static because it needs no
        // activity state.
        Application.getInstance().startNavigation();
    }

    private void onSubtitleIconClick(View v) {
        openSiteManager();
    }

    private void openSiteManager() {
        Intent intent = new Intent(this.context, SiteManagerActivity.class);
        // CLEAR_TOP with SINGLE_TOP reuses a SiteManagerActivity already in the task rather than
        // stacking another one.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        siteManagerLauncher.launch(intent);
    }

    private void openProfile() {
        Intent profile = new Intent(this, ProfileActivityKt.class);
        startActivity(profile);
    }

    private void selectFirstVisibleTab() {

        // The priority order is home, doors, visitor, then transfer. Activity is the fallback,
        // chosen even if it is hidden. On a tablet, home is hidden, so doors wins if it is
        // visible.
        int itemId = bottomNavigation.getMenu().findItem(R.id.tab_home).isVisible() ? R.id.tab_home :
                bottomNavigation.getMenu().findItem(R.id.tab_doors).isVisible() ? R.id.tab_doors :
                        bottomNavigation.getMenu().findItem(R.id.tab_visitor).isVisible() ? R.id.tab_visitor :
                                bottomNavigation.getMenu().findItem(R.id.tab_transfer).isVisible() ? R.id.tab_transfer : R.id.tab_activity;
        bottomNavigation.setSelectedItemId(itemId);
    }

    private void setupDrawerWidth() {
        // Phones keep the width from the layout. On tablets the drawer takes 77% of the screen
        // width, so a 1600 px wide screen gives (int)(1600 * 0.77) = 1232 px.
        if (UiUtils.isTablet(this)) {
            DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
            float drawerSize = 0.77f;
            final int drawerWidth = (int) (displayMetrics.widthPixels * drawerSize);
            DrawerLayout.LayoutParams params = new DrawerLayout.LayoutParams(drawerWidth, ViewGroup.LayoutParams.MATCH_PARENT);
            // The new LayoutParams replace those from XML. DrawerLayout finds its drawer by
            // gravity, so END has to be set again here.
            params.gravity = GravityCompat.END;
            navigationView.setLayoutParams(params);
        }
    }

    public static void start(Context context) {
        final Intent intent = new Intent(context, MainActivity.class);
        // NEW_TASK lets a non-activity context start this screen. CLEAR_TOP with SINGLE_TOP brings
        // an existing MainActivity to the front instead of creating a new one.
        intent.addFlags(
                Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_CLEAR_TOP
                        | Intent.FLAG_ACTIVITY_SINGLE_TOP
        );
        context.startActivity(intent);
    }

    private void updateConnectivityState() {
        // Network
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when there is no active network, which counts as
        // disconnected.
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();

        if (activeNetwork != null && activeNetwork.isConnectedOrConnecting()) {
            infoOverlay.setVisibility(View.INVISIBLE);
            AppStateManager.getInstance().setForceBackground(true);
        } else {
            // The no-connection notification fires only on the switch from connected to
            // disconnected (overlay still INVISIBLE) and only while AppStateManager reports
            // background, so repeated disconnect broadcasts don't notify again.
            if (infoOverlay.getVisibility() == View.INVISIBLE && AppStateManager.getInstance().isInBackground()) {
                AppNotifications.getInstance().showLongNotification(getString(R.string.no_connection));
            }

            infoOverlay.setVisibility(View.VISIBLE);
            AppStateManager.getInstance().setForceBackground(false);
        }
    }

    protected void updateUserInfo() {

        DataHandler dataHandler = DataHandler.getInstance();
        DataEntity site = dataHandler.getSelectedSiteEntity();
        // With no selected site the method returns early: the header name and the tabs stay
        // untouched and no tab is reselected.
        if (site == null) {
            return;
        }
        // The personal data is looked up by the selected site's id; the header shows first name
        // and family name separated by a space.
        PersonalDataEntity userData = dataHandler.getPersonalData(site.getSiteId());
        AppCompatTextView userNameTextView = navHeaderView.findViewById(R.id.tvpNavigationDrawerUserName);
        userNameTextView.setText(String.format("%s %s", userData.getFirstName(), userData.getFamilyName()));
        // Home is shown on phones only; visitor and transfer follow the site's features. Doors and
        // activity visibility is not changed here.
        boolean isMobile = !UiUtils.isTablet(this);
        bottomNavigation.getMenu().findItem(R.id.tab_home).setVisible(isMobile);
        bottomNavigation.getMenu().findItem(R.id.tab_visitor).setVisible(site.hasFeature(DataHandler.FEATURE_VISITOR_TICKET_CREATE));
        bottomNavigation.getMenu().findItem(R.id.tab_transfer).setVisible(site.hasFeature(DataHandler.FEATURE_CUSTOM_SEAMLESS_TRANSFER));

        // Selecting again, even the same id, runs navigationItemListener, which attaches the
        // fragment if needed and updates the subtitle. A hidden current tab moves to the first
        // visible one.
        int selectedItemId = bottomNavigation.getSelectedItemId();
        if (!bottomNavigation.getMenu().findItem(selectedItemId).isVisible()) {
            selectFirstVisibleTab();
        } else {
            bottomNavigation.setSelectedItemId(selectedItemId);
        }
    }

    public void resetToolbarSubtitle() {
        // Falls back to the app name as the subtitle and turns the marquee scrolling back on.
        toolbar.setSubtitle(getResources().getString(R.string.app_name));
        toolbar.enableSubtitleMarquee();
    }

    public void updateSubtitleForSelectedSite() {
        // Uses the site currently selected in DataHandler, so the subtitle follows the active site
        // after a tab switch.
        int selectedSiteId = DataHandler.getInstance().getSelectedSite();
        setSubtitleForSite(selectedSiteId);
    }

    public void setSubtitleForSite(int siteId) {
        DataHandler dataHandler = DataHandler.getInstance();
        SiteEntity site = dataHandler.findSiteWithId(siteId);
        if (site != null) {
            toolbar.setSubtitle(site.getName());
        } else {
            resetToolbarSubtitle();
        }
    }

    @Override
    public void start() {
        // The Controller start and stop callbacks hide and show the main toolbar.
        toolbar.setVisibility(View.GONE);
    }

    @Override
    public void setActive(boolean isActive) {
        // When active, the subtitle shows an end icon and opens the site manager on tap. When
        // inactive, both the listener and the icon are removed.
        if (isActive) {
            toolbar.setSubtitleEndIcon(ContextCompat.getDrawable(this, 2131230929));
            toolbar.setOnSubtitleClickListener(this::onSubtitleIconClick);
        } else {
            toolbar.setOnSubtitleClickListener(null);
            toolbar.clearSubtitleEndIcon();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // For request code 1, navigation restarts whatever the result code is.
        if (requestCode == 1) {
            Application.getInstance().startNavigation();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.main_view);

        // Kept so the anonymous listeners and receivers can build Intents through
        // MainActivity.this.context.
        context = this;

        AnalyticsTracker.initAnalytics(getApplication());
        AnalyticsTracker.trackFeature(Feature.NAVIGATION_PART_1, TAG);

        setupToolbar();

        bottomNavigation = (BottomNavigationView) findViewById(R.id.bottom_navigation);
        bottomNavigation.setOnNavigationItemSelectedListener(navigationItemListener);

        fragmentManager = getSupportFragmentManager();

        infoOverlay = (RelativeLayout) findViewById(R.id.infoOverlay);

        // Must be assigned before updateUserInfo at the end of this setup, because selecting a tab
        // updates the subtitle on this toolbar.
        this.toolbar = findViewById(R.id.ctMainActivityToolbar);
        toolbar.enableSubtitleMarquee();

        AppNotifications.registerReceiver(AppNotifications.showDisclaimerEvent, disclaimerReceiver);
        AppNotifications.registerReceiver(AppNotifications.appSiteChangedEvent, jumpNotificationsReceiver);
        AppNotifications.registerReceiver(AppNotifications.missedCallsChangedEvent, missedCallsReceiver);

        IntentFilter filter = new IntentFilter();
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        // Registered here and unregistered in onDestroy, so it covers the activity's whole
        // lifetime, background included.
        registerReceiver(connectivityReceiver, filter);

        Application.getInstance().startApplication();

        // The fragments must exist before updateUserInfo selects a tab. Otherwise the tab listener
        // would call isAdded on a null fragment.
        homeFragment = new HomeFragment();
        doorsFragment = new DoorsFragment();
        ticketsFragment = new TicketsFragment();
        transferFragment = new TransferFragment();
        historyFragment = new HistoryFragment();

        drawerLayout = findViewById(R.id.dlMainActivity);
        navigationView = (NavigationView) findViewById(R.id.nvMainActivity);
        // navHeaderView has to be set before updateUserInfo, which writes the user name into it.
        navHeaderView = navigationView.getHeaderView(0);
        updateUserInfo();
        setupDrawerWidth();
        // Called once here so the overlay matches the current network before any broadcast
        // arrives.
        updateConnectivityState();

        // Set only after setup, so getInstance does not hand out a half-built activity.
        instance = this;

        AppLog.log(TAG, "MainActivity::onCreate");
        siteManagerLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), this::onSiteManagerResult);

        // setup callbacks
        toolbar.setOnEndIconClickListener(this::onToolbarEndIconClick);

        // init nav drawer user info
        bindNavHeader();

        setupNavDrawerMenu();
        setupNavDrawerListeners();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cleared only if it still refers to this activity, so destroying an older instance
        // doesn't wipe a newer one.
        if (instance == this) {
            instance = null;
        }
        unregisterReceiver(connectivityReceiver);
        AppNotifications.unregisterReceiver(disclaimerReceiver);
        AppNotifications.unregisterReceiver(jumpNotificationsReceiver);
        AppNotifications.unregisterReceiver(missedCallsReceiver);
        // Runs after every receiver registered in onCreate has been removed.
        Application.getInstance().handleTerminate();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Launcher shortcuts are refreshed on every pause, and only on API level 25 or higher,
        // where ShortcutManager exists.
        if (Build.VERSION.SDK_INT >= 25) {
            ShortcutsHelper.updateShortcuts(MainActivity.this);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Posted to the main looper so the reload runs after this callback returns. It runs for
        // every request code and whatever the grant results are.
        new Handler(Looper.getMainLooper()).post(() -> reloadAfterPermissions());
    }

    @Override
    protected void onResume() {

        // Closes the drawer without animation, so coming back to this screen never shows it open.
        drawerLayout.closeDrawer(GravityCompat.END, false);
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        View getView = findViewById(android.R.id.content);
        if (getView != null) {
            // Drops any input events still queued on the content view once state has been saved.
            getView.cancelPendingInputEvents();
        }
    }

    @Override
    public void stop() {
        toolbar.setVisibility(View.VISIBLE);
    }

    public void clearSubtitle() {
        // Leaves an empty subtitle; unlike resetToolbarSubtitle, it neither shows the app name nor
        // restarts the marquee.
        toolbar.setSubtitle("");
    }
}
