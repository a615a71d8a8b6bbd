package app.navigation;

import static org.junit.Assert.assertEquals;

import com.brilanex.mobile.myport.AppDriver;
import com.brilanex.mobile.myport.R;
import com.brilanex.mobile.myport.presentation.main.Ui;
import com.brilanex.mobile.myport.presentation.main.allocation.AllocationActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import device.BleReader;

/** Garage Row's lift rule: close to the lift reader, the destination chooser opens; the floor tapped is called
 *  through the cloud (prh) for the reader's terminal, and the allocated car is shown. */
@RunWith(RobolectricTestRunner.class)
public class ElevatorRuleTest {
    @Test
    public void closeToTheLiftTheChosenFloorIsCalledAndTheCarShown() throws Exception {
        AppDriver app = AppDriver.signIn("dora@example.com", "garage-4");
        new BleReader("C0:FF:EE:00:04:02", 4, 401, 4, 401, BleReader.LIFT, 2, 0).comeInRange(-40);
        app.waitFor(AllocationActivity.class);
        Ui.waitShows(app, "Parking Deck");
        Ui.tap(app, "Parking Deck");
        app.waitUntil("the allocated car", () -> "C".equals(app.text(R.id.tvAllocationElevatorName)));
        app.assertInWindow(R.id.tvAllocationElevatorName);
        app.assertInWindow(R.id.tvAllocationStopText);
        // terminal 401, to floor 1 of zone 2
        assertEquals(1, app.backend.requests("/GR-04/401/1/2/").size());
    }
}
