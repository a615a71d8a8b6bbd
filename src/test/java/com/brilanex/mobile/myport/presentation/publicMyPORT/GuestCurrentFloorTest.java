/*
 * Tests the current-floor choice on the guest screen. Two lift readers share the same three
 * destinations. Once the second reader is heard, the home title becomes visible, and tapping it
 * opens the floor picker. After Sky Bar is picked as the current floor and Lobby is called, the
 * call recorded by the Sky Bar reader is checked.
 */
package com.brilanex.mobile.myport.presentation.publicMyPORT;

import static org.junit.Assert.assertArrayEquals;

import android.view.View;

import com.brilanex.mobile.myport.AppDriver;
import com.brilanex.mobile.myport.R;
import com.brilanex.mobile.myport.presentation.main.Ui;
import com.brilanex.mobile.myport.presentation.publicMyPORT.currentfloor.CurrentFloorActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import device.SdkReader;

/** With lift readers on two floors, the guest picks the current floor and then calls from there. */
@RunWith(RobolectricTestRunner.class)
public class GuestCurrentFloorTest {
    /**
     * Climbs to the first ancestor with a click listener before clicking, because the title view
     * itself may not listen.
     */
    private static void tapRow(AppDriver app, View row) throws Exception {
        while (!row.hasOnClickListeners()) row = (View) row.getParent();
        row.performClick();
        app.follow();
    }

    @Test
    public void theChosenCurrentFloorIsWhereTheCallStarts() throws Exception {
        AppDriver app = AppDriver.toLogin();
        app.tap(R.id.bLoginAsAGuest);
        SdkReader lobby = new SdkReader("C0:FF:EE:00:09:04", 7, 904, 10, 0, 9, 4);
        SdkReader sky = new SdkReader("C0:FF:EE:00:09:05", 7, 905, 14, 4, 9, 5);
        for (SdkReader lift : new SdkReader[]{lobby, sky}) {
            lift.destinations.add(new Object[]{0, 10, "Lobby"});
            lift.destinations.add(new Object[]{4, 14, "Sky Bar"});
            lift.destinations.add(new Object[]{6, 16, "Roof"});
        }
        // The lobby reader comes into range alone, so its floor list is shown before a second
        // floor is offered.
        lobby.comeInRange();
        app.waitUntil("the lobby lift's floors", () -> Ui.find(app.screen().getWindow().getDecorView(), "Sky Bar") != null);
        sky.comeInRange();
        // The home title turns visible only after the second reader is heard.
        app.waitUntil("a second floor to start from", () -> app.view(R.id.home_title).getVisibility() == View.VISIBLE);
        tapRow(app, app.<View>view(R.id.home_title));
        app.screen(CurrentFloorActivity.class);
        // Picking the current floor returns to the guest screen, whose floors are then listed from
        // Sky Bar.
        Ui.tap(app, "Sky Bar");
        app.waitUntil("the floors from the sky bar", () -> app.screen() instanceof PublicMainActivity
                && Ui.find(app.screen().getWindow().getDecorView(), "Lobby") != null);
        Ui.tap(app, "Lobby");
        app.waitUntil("the call", () -> !sky.calls.isEmpty());
        // The first call goes to the Sky Bar reader and equals the Lobby destination's first two
        // values, {0, 10}.
        assertArrayEquals(new long[]{0, 10}, sky.calls.get(0));
    }
}
