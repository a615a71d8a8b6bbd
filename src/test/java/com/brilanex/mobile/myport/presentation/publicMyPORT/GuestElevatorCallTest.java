/*
 * Tests a guest call through a lift reader found nearby. Once the reader's floors appear, tapping
 * one opens the car screen and the reader records the call. The app then returns to the guest
 * screen on its own. Leaving that screen is checked for receivers still registered.
 */
package com.brilanex.mobile.myport.presentation.publicMyPORT;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import com.brilanex.mobile.myport.AppDriver;
import com.brilanex.mobile.myport.R;
import com.brilanex.mobile.myport.presentation.main.Ui;
import com.brilanex.mobile.myport.presentation.main.allocation.MovementActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import device.SdkReader;

/** The guest screen finds the lift reader nearby through the access SDK, calls its car to a floor and follows it. */
@RunWith(RobolectricTestRunner.class)
public class GuestElevatorCallTest {
    @Test
    public void aGuestCallsTheLiftNearbyAndFollowsTheCar() throws Exception {
        AppDriver app = AppDriver.toLogin();
        app.tap(R.id.bLoginAsAGuest);
        app.screen(PublicMainActivity.class);
        SdkReader lift = new SdkReader("C0:FF:EE:00:09:01", 7, 901, 10, 0, 9, 1);
        lift.destinations.add(new Object[]{0, 10, "Lobby"});
        lift.destinations.add(new Object[]{4, 14, "Sky Bar"});
        lift.comeInRange();
        app.waitUntil("the lift's floors", () -> Ui.find(app.screen().getWindow().getDecorView(), "Sky Bar") != null);
        Ui.tap(app, "Sky Bar");
        // The car screen is recognized by its activity type together with the car name "A".
        app.waitUntil("the car", () -> app.screen() instanceof MovementActivity && "A".equals(app.text(R.id.tvAllocationElevatorName)));
        // The first call equals the Sky Bar destination's first two values, {4, 14}.
        assertArrayEquals(new long[]{4, 14}, lift.calls.get(0));
        // The car screen closes without input, and the guest screen returns.
        app.waitFor(PublicMainActivity.class);

        // leaving the screen releases its location listener
        app.back();
        // Counting by class-name prefix also covers inner and anonymous receiver classes of the
        // activity.
        assertEquals(0, shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().stream()
                .filter(r -> r.getBroadcastReceiver().getClass().getName().startsWith(PublicMainActivity.class.getName())).count());
    }
}
