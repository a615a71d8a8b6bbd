/*
 * Walks through the main screen after sign-in. Bottom tabs are checked per site: the first site
 * shows visitor and transfer tabs. Switching to another site through the site manager hides both
 * tabs. Every drawer entry opens its screen, and the feedback entry opens help text.
 */
package com.brilanex.mobile.myport.presentation.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;


import com.brilanex.mobile.myport.AppDriver;
import com.brilanex.mobile.myport.R;
import com.brilanex.mobile.myport.presentation.authorization.whatsnew.WhatsNewActivity;
import com.brilanex.mobile.myport.presentation.main.elevator.ActivityPredefinedElevators;
import com.brilanex.mobile.myport.presentation.main.more.about.AboutActivity;
import com.brilanex.mobile.myport.presentation.main.more.debug.DebugActivity;
import com.brilanex.mobile.myport.presentation.main.more.profile.ProfileActivityKt;
import com.brilanex.mobile.myport.presentation.main.more.settings.SettingsActivity;
import com.brilanex.mobile.myport.presentation.main.sitemanager.SiteManagerActivity;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The main screen after sign-in: its tabs by the site's features, the site chooser, the drawer. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    /**
     * Reads the menu item's visibility flag, which is what hides a tab, rather than whether the
     * tab is laid out on screen.
     */
    private static boolean visible(AppDriver app, int tab) {
        return ((BottomNavigationView) app.view(R.id.bottom_navigation)).getMenu().findItem(tab).isVisible();
    }

    @Test
    public void tabsFollowTheSiteTheSiteManagerSwitchesItAndTheDrawerOpensEachScreen() throws Exception {
        AppDriver app = AppDriver.signIn("anna@example.com", "harbour-7");
        assertTrue(visible(app, R.id.tab_visitor) && visible(app, R.id.tab_transfer));
        app.tap(R.id.tab_doors);
        assertEquals("Harbour Tower", app.text(R.id.tvCustomToolbarSubtitle));
        assertTrue(Ui.shows(app, "Main Entrance"));
        app.tap(R.id.tab_visitor);
        Ui.waitShows(app, "Carla Gast (unconfirmed)");
        app.tap(R.id.tab_transfer);
        assertTrue(Ui.shows(app, "From Garage Door"));
        app.tap(R.id.tab_activity);
        Ui.waitShows(app, app.app.getString(R.string.layout_history_empty));

        // Tapping the toolbar's site subtitle opens the site manager.
        app.tap(R.id.tvCustomToolbarSubtitle);
        app.screen(SiteManagerActivity.class);
        assertTrue(Ui.shows(app, "Harbour Tower") && Ui.shows(app, "North Wing"));
        // The entry tapped is a building name, while the toolbar afterwards shows its site, "Lake
        // Park", so the two names differ by design of the test data.
        Ui.tap(app, "Main House");
        app.screen(MainActivity.class);
        assertEquals("Lake Park", app.text(R.id.tvCustomToolbarSubtitle));
        // a site without visitor tickets and seamless transfers has neither tab
        assertFalse(visible(app, R.id.tab_visitor) || visible(app, R.id.tab_transfer));
        app.tap(R.id.tab_doors);
        assertTrue(Ui.shows(app, "Front Gate"));

        // each drawer entry opens its screen, Back returns to the main screen
        int[] items = {R.id.itNavDrawerMenuSettings, R.id.itNavDrawerMenuElevatorTravels, R.id.itNavDrawerMenuWhatsNew,
                R.id.itNavDrawerMenuAbout, R.id.itNavDrawerMenuDebug, R.id.rlNavDrawerUserInfo};
        // Paired with the items array by index: both must keep the same length and order, or an
        // entry is checked against the wrong screen.
        Class<?>[] screens = {SettingsActivity.class, ActivityPredefinedElevators.class, WhatsNewActivity.class,
                AboutActivity.class, DebugActivity.class, ProfileActivityKt.class};
        for (int i = 0; i < items.length; i++) {
            Ui.drawer(app, items[i]);
            assertEquals(screens[i], app.screen().getClass());
            app.back();
            // Each entry must start from the main screen, because the drawer view is looked up on
            // it.
            app.screen(MainActivity.class);
        }
        // Feedback opens no screen of its own; its help text is looked for in the dialog on top,
        // if one shows, through Ui.top.
        Ui.drawer(app, R.id.itNavDrawerMenuGiveFeedback);
        assertTrue(Ui.shows(app, app.app.getString(R.string.nav_drawer_give_feedback_help)));
    }

}
