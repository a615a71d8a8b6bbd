package app.navigation;

import static org.junit.Assert.assertArrayEquals;

import com.brilanex.mobile.myport.AppDriver;
import com.brilanex.mobile.myport.R;
import com.brilanex.mobile.myport.presentation.main.Ui;
import com.brilanex.mobile.myport.presentation.main.allocation.AllocationActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import device.BleReader;

/** Garage Row's second lift rule calls over BLE: close to its reader, the destination chooser opens; the floor tapped
 *  goes to the reader, and the car the reader allocates is shown. */
@RunWith(RobolectricTestRunner.class)
public class ElevatorBleRuleTest {
    @Test
    public void closeToTheLiftReaderTheChosenFloorGoesToTheReader() throws Exception {
        AppDriver app = AppDriver.signIn("dora@example.com", "garage-4");
        BleReader lift = new BleReader("C0:FF:EE:00:04:03", 4, 402, 4, 402, BleReader.LIFT, 2, 0);
        lift.comeInRange(-40);
        app.waitFor(AllocationActivity.class);
        Ui.waitShows(app, "Parking Deck");
        Ui.tap(app, "Parking Deck");
        app.waitUntil("the allocated car", () -> "A".equals(app.text(R.id.tvAllocationElevatorName)));
        // floor 1 of zone 2, for the user's site id 4
        assertArrayEquals(new long[]{1, 2, 4}, lift.calls.get(0));
    }
}
