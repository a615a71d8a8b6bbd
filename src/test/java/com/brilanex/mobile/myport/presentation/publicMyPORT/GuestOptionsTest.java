package com.brilanex.mobile.myport.presentation.publicMyPORT;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.SeekBar;

import com.brilanex.mobile.myport.AppDriver;
import com.brilanex.mobile.myport.R;
import com.brilanex.mobile.myport.presentation.main.Ui;
import com.brilanex.mobile.myport.presentation.main.allocation.MovementActivity;
import com.brilanex.mobile.myport.presentation.publicMyPORT.settings.advanced.AdvancedSettingsActivity;
import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import device.SdkReader;

/**
 * The guest settings are what the guest screen then uses. The signal filter of the advanced settings is what its SDK
 * hears lifts by once it restarts: a lift at -83 dBm, below the default -80, comes back after the settings only when
 * the filter was widened to -90. With short names switched off, the journey shows the floor's number, not its short name.
 */
@RunWith(RobolectricTestRunner.class)
public class GuestOptionsTest {
    private static View skyBar(AppDriver app) {
        return Ui.find(app.screen().getWindow().getDecorView(), "Sky Bar");
    }

    @Test
    public void aWiderSignalFilterLetsAFarLiftBackAndPlainFloorNumbersShowOnTheJourney() throws Exception {
        AppDriver app = AppDriver.toLogin();
        app.tap(R.id.bLoginAsAGuest);
        SdkReader lift = new SdkReader("C0:FF:EE:00:09:07", 7, 907, 10, 0, 9, 7);
        lift.rssi = -83;
        lift.destinations.add(new Object[]{0, 10, "Lobby"});
        lift.destinations.add(new Object[]{4, 14, "Sky Bar", "SB"});
        lift.comeInRange();
        app.waitUntil("the lift's floors", () -> skyBar(app) != null);

        ((NavigationView) app.view(R.id.nv_public_main_activity)).getMenu().performIdentifierAction(R.id.itNavDrawerMenuSettingsPublic, 0);
        app.follow();
        app.tap(R.id.inShortNamesPublicSettings);
        app.tap(R.id.inAdvancedPublicSettings);
        app.screen(AdvancedSettingsActivity.class);
        SeekBar signal = app.view(R.id.sbAdvancedSettingsSignal);
        signal.setProgress(10); // dragged down to -90
        shadowOf(signal).getOnSeekBarChangeListener().onStopTrackingTouch(signal);
        app.back();
        app.back();
        app.screen(PublicMainActivity.class);
        app.waitUntil("the far lift's floors again", () -> skyBar(app) != null && skyBar(app).isShown());

        Ui.tap(app, "Sky Bar");
        app.waitUntil("the car", () -> app.screen() instanceof MovementActivity && "A".equals(app.text(R.id.tvAllocationElevatorName)));
        assertEquals("4", app.text(R.id.tvAllocationStopText));
    }
}
