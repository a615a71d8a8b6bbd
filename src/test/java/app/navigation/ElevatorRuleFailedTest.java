package app.navigation;

import static org.junit.Assert.assertEquals;

import com.brilanex.mobile.myport.AppDriver;
import com.brilanex.mobile.myport.presentation.main.Ui;
import com.brilanex.mobile.myport.presentation.main.allocation.AllocationActivity;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import device.BleReader;

/** A lift call the cloud refuses: the chooser's call fails and the allocation screen shows the server's reason. */
@RunWith(RobolectricTestRunner.class)
public class ElevatorRuleFailedTest {
    @Test
    public void aRefusedCallShowsTheReason() throws Exception {
        AppDriver app = AppDriver.signIn("dora@example.com", "garage-4");
        new BleReader("C0:FF:EE:00:04:02", 4, 401, 4, 401, BleReader.LIFT, 2, 0).comeInRange(-40);
        app.waitFor(AllocationActivity.class);
        Ui.waitShows(app, "Parking Deck");
        // the terminal's car goes out of service: the server no longer knows it
        JSONArray sites = app.backend.state.getJSONArray("sites");
        for (int i = 0; i < sites.length(); i++) {
            if (sites.getJSONObject(i).getString("siteid").equals("GR-04")) sites.getJSONObject(i).getJSONObject("elevators").remove("7");
        }
        Ui.tap(app, "Parking Deck");
        app.waitUntil("the failure shown", () -> app.dialog().equals("Unknown elevator."));
        assertEquals(1, app.backend.requests("/GR-04/401/1/2/").size());
    }
}
