package app.navigation;

import static org.junit.Assert.assertEquals;

import com.brilanex.mobile.myport.AppDriver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

import device.BleReader;

/** Garage Row's bike room rules: as the phone comes near the reader, the user's card is requested from the cloud;
 *  close by, that card is published to the reader and the door is unlocked through the cloud. */
@RunWith(RobolectricTestRunner.class)
public class DoorRulesTest {
    @Test
    public void nearingTheBikeRoomRequestsTheCardThenPublishesItAndUnlocksTheDoor() throws Exception {
        AppDriver app = AppDriver.signIn("dora@example.com", "garage-4");
        BleReader bikes = new BleReader("C0:FF:EE:00:04:01", 4, 1025, 4, 1025, BleReader.LOCK, 2, 0);
        bikes.comeInRange(-70);
        app.waitUntil("the card requested", () -> !app.backend.requests("cloudcard2/").isEmpty());
        assertEquals(Collections.emptyList(), app.backend.requests("/1025/standard-unlock"));
        bikes.comeInRange(-40);
        app.waitUntil("the cloud's card at the reader", () -> bikes.cards.contains("0B1C2D3E4F50"));
        app.waitUntil("the bike room unlocked", () -> app.backend.requests("/GR-04/1025/standard-unlock").size() == 1);
    }
}
