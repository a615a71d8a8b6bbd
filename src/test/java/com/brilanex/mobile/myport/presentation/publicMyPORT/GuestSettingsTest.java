/*
 * Tests that guest settings persist after the settings screens are left and reopened. The first
 * pass turns short names off, drags the signal filter and turns the cache off. The second pass
 * reopens the same screens and reads each value back. openSettings reaches the settings through
 * the drawer menu, and toggle finds the switch inside a settings row.
 */
package com.brilanex.mobile.myport.presentation.publicMyPORT;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.CompoundButton;
import android.widget.SeekBar;

import com.brilanex.mobile.myport.AppDriver;
import com.brilanex.mobile.myport.R;
import com.brilanex.mobile.myport.presentation.publicMyPORT.settings.PublicSettingsActivity;
import com.brilanex.mobile.myport.presentation.publicMyPORT.settings.advanced.AdvancedSettingsActivity;
import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The guest screen's settings, started as a guest from a fresh install. */
@RunWith(RobolectricTestRunner.class)
public class GuestSettingsTest {
    private static CompoundButton toggle(AppDriver app, int row) {
        // Each settings row includes a switch with the same id, so the lookup is scoped to the
        // given row view.
        return app.<View>view(row).findViewById(R.id.swSettings);
    }

    private static void openSettings(AppDriver app) throws Exception {
        ((NavigationView) app.view(R.id.nv_public_main_activity)).getMenu().performIdentifierAction(R.id.itNavDrawerMenuSettingsPublic, 0);
        // follow lets the menu action start the settings screen before it is asserted.
        app.follow();
        app.screen(PublicSettingsActivity.class);
    }

    @Test
    public void guestSettingsAreChangedAndKept() throws Exception {
        AppDriver app = AppDriver.toLogin();
        app.tap(R.id.bLoginAsAGuest);
        app.screen(PublicMainActivity.class);
        openSettings(app);
        // On a fresh install, short names start switched on.
        assertTrue(toggle(app, R.id.inShortNamesPublicSettings).isChecked());
        app.tap(R.id.inShortNamesPublicSettings);
        app.tap(R.id.inAdvancedPublicSettings);
        app.screen(AdvancedSettingsActivity.class);
        SeekBar signal = app.view(R.id.sbAdvancedSettingsSignal);
        signal.setProgress(40); // a drag of the signal filter
        // The stop-tracking callback is invoked by hand, as a finished drag would invoke it.
        shadowOf(signal).getOnSeekBarChangeListener().onStopTrackingTouch(signal);
        toggle(app, R.id.inCacheAdvancedSettings).performClick();
        // With the cache off, the clear-cache button is disabled.
        assertFalse(app.view(R.id.bAdvancedSettingsClearCache).isEnabled());
        // Two backs leave advanced settings and then settings, putting the guest screen on top.
        app.back();
        app.back();
        app.screen(PublicMainActivity.class);

        openSettings(app);
        assertFalse(toggle(app, R.id.inShortNamesPublicSettings).isChecked());
        app.tap(R.id.inAdvancedPublicSettings);
        // The signal filter reads back the 40 set in the first pass.
        assertEquals(40, app.<SeekBar>view(R.id.sbAdvancedSettingsSignal).getProgress());
        assertFalse(toggle(app, R.id.inCacheAdvancedSettings).isChecked());
    }
}
