package app.navigation;

import static org.junit.Assert.assertEquals;

import androidx.recyclerview.widget.RecyclerView;

import com.brilanex.mobile.myport.AppDriver;
import com.brilanex.mobile.myport.R;
import com.brilanex.mobile.myport.presentation.main.Ui;
import com.brilanex.mobile.myport.presentation.main.allocation.AllocationActivity;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.RobolectricTestRunner;

import device.BleReader;

/** Garage Row's lift rule: close to the lift reader, the destination chooser opens; the floor tapped is called
 *  through the cloud (prh) for the reader's terminal, and the allocated car is shown. With Dora's predefined travel
 *  from the reader's floor switched on, its destination is called at once. */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ElevatorRuleTest {
    @Test
    public void a_closeToTheLiftTheChosenFloorIsCalledAndTheCarShown() throws Exception {
        AppDriver app = AppDriver.signIn("dora@example.com", "garage-4");
        new BleReader("C0:FF:EE:00:04:02", 4, 401, 4, 401, BleReader.LIFT, 2, 0).comeInRange(-40);
        app.waitFor(AllocationActivity.class);
        Ui.waitShows(app, "Parking Deck");
        Ui.tap(app, "Parking Deck");
        app.waitUntil("the allocated car", () -> "C".equals(app.text(R.id.tvAllocationElevatorName)));
        app.assertInWindow(R.id.tvAllocationElevatorName);
        app.assertInWindow(R.id.tvAllocationStopText);
        assertEquals("", app.text(R.id.tvCustomToolbarTitle)); // the chooser's title is gone
        // terminal 401, to floor 1 of zone 2
        assertEquals(1, app.backend.requests("/GR-04/401/1/2/").size());

        // the system closes the screen while it follows the car: the car's state is asked for no more
        app.screen().finish();
        app.follow();
        Thread.sleep(1000);
        app.follow();
        int polls = app.backend.requests("elevatorstate/").size();
        Thread.sleep(2000);
        app.follow();
        assertEquals(polls, app.backend.requests("elevatorstate/").size());
    }

    @Test
    public void b_closeToTheLiftAnEnabledPredefinedTravelIsCalledWithoutChooser() throws Exception {
        AppDriver app = AppDriver.signIn("dora@example.com", "garage-4");
        Ui.drawer(app, R.id.itNavDrawerMenuElevatorTravels);
        RecyclerView travels = app.view(R.id.list);
        app.follow();
        travels.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.predefined_item_switch).performClick();
        app.back();
        int calls = app.backend.requests("/GR-04/401/1/2/").size();
        new BleReader("C0:FF:EE:00:04:02", 4, 401, 4, 401, BleReader.LIFT, 2, 0).comeInRange(-40);
        app.waitFor(AllocationActivity.class);
        // from Ground to Parking Deck, the travel's destination, with no floor to tap
        app.waitUntil("the allocated car", () -> "C".equals(app.text(R.id.tvAllocationElevatorName)));
        assertEquals(calls + 1, app.backend.requests("/GR-04/401/1/2/").size());
    }
}
