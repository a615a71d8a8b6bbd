/*
 * Feeds two messages from the phone straight into the watch's DataLayerListenerService and checks
 * what each one does. An elevator message starts WearElevatorActivity, whose text views show the
 * car and the floor. A beacons message stores a card in CardStore and sends a broadcast with
 * ScanBLEService's key action.
 */
package com.brilanex.mobile.myport.watch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.brilanex.mobile.myport.R;
import com.brilanex.mobile.myport.watch.ble.ScanBLEService;
import com.brilanex.mobile.myport.watch.basic.DataLayerListenerService;
import com.brilanex.mobile.myport.watch.elevator.WearElevatorActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import data.CardStore;

/** The phone app's messages, as the data layer hands them to the watch's DataLayerListenerService. */
@RunWith(WatchTestRunner.class)
public class WatchMessagesTest {
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * JUnit makes a new test instance per test, so each test gets its own freshly created
     * listener.
     */
    private final DataLayerListenerService listener = Robolectric.buildService(DataLayerListenerService.class).create().get();

    @Test
    public void elevatorAllocationOpensTheElevatorScreen() throws Exception {
        // The payload "B#7" comes out as car B and floor 7, as the assertions below check.
        listener.onMessageReceived(WatchTests.message("/start-elevator-activity", "B#7"));

        Intent next = WatchTests.nextStartedActivity();
        assertEquals(WearElevatorActivity.class.getName(), next.getComponent().getClassName());
        Activity screen = Robolectric.buildActivity(WearElevatorActivity.class, next).setup().get();
        assertEquals("B", ((TextView) screen.findViewById(R.id.elevator_allocation_txt)).getText().toString());
        // The floor line is the to_floor string, one space, then the floor number.
        assertEquals(app.getString(R.string.to_floor) + " 7", ((TextView) screen.findViewById(R.id.elevator_info_txt)).getText().toString());
    }

    @Test
    public void safeCardFromThePhoneIsKeptForBleUnlock() {
        // The expiry lies 600000 ms, which is ten minutes, ahead, so the card is still valid when
        // it is read back.
        long expiry = System.currentTimeMillis() + 600000;
        // The assertions read this payload back as card data CARD-A, stored under id "12" and kind
        // "safecard".
        listener.onMessageReceived(WatchTests.message("/myport_beacons", "safecard12#CARD-A|s|" + expiry));

        assertEquals("CARD-A", CardStore.getInstance(app).getCard("12", "safecard").getCardData());
        // Passes if any recorded broadcast carries the scan service's key action.
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .anyMatch(i -> ScanBLEService.ACTION_KEY.equals(i.getAction())));
    }
}
