package com.brilanex.mobile.myport.presentation.main.allocation;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import com.brilanex.mobile.myport.AppDriver;
import com.brilanex.mobile.myport.R;
import com.brilanex.mobile.myport.presentation.main.Ui;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Set;
import java.util.TreeSet;

import device.BleReader;

/** An elevator called over BLE from the home screen: the floor and zone go to the reader, its car is shown. */
@RunWith(RobolectricTestRunner.class)
public class ElevatorCallBleTest {
    @Test
    public void aFloorTappedAtTheLiftReaderCallsTheCarTheReaderAllocates() throws Exception {
        AppDriver app = AppDriver.signIn("anna@example.com", "harbour-7");
        BleReader lift = new BleReader("C0:FF:EE:00:03:02", 1, 302, 1, 302, BleReader.LIFT, 1, 0);
        lift.destinations.add(new Object[]{2, 1, "Roof Terrace"});
        lift.comeInRange(-45);
        app.waitUntil("the floors at the lift", () -> Ui.find(app.screen().getWindow().getDecorView(), "Offices") != null);
        // the public destinations, read page by page to the last (page 2), once or more
        Set<Integer> pages = new TreeSet<>();
        for (byte[] request : lift.requests) if ((request[0] & 0xFF) == BleReader.PAGE) pages.add((int) request[1]);
        assertEquals("[1, 2]", pages.toString());

        Ui.tap(app, "Offices");
        app.waitUntil("the allocated car", () -> app.screen() instanceof AllocationActivity
                && "A".equals(((TextView) app.screen().findViewById(R.id.tvAllocationElevatorName)).getText().toString()));
        app.assertInWindow(R.id.tvAllocationElevatorName);
        app.assertInWindow(R.id.tvAllocationStopText);
        // floor 1 of zone 1, for the user's site id 1
        assertArrayEquals(new long[]{1, 1, 1}, lift.calls.get(0));
    }
}
