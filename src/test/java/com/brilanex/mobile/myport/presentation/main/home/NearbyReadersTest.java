/*
 * Puts a simulated BLE reader in range, checks that the home list names its door and that the
 * reader's first two requests were a handshake and then a status query, and waits for the list to
 * empty once the reader leaves.
 */
package com.brilanex.mobile.myport.presentation.main.home;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.brilanex.mobile.myport.AppDriver;
import com.brilanex.mobile.myport.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;


import device.BleReader;

/** Readers nearby: found by the scan, identified over GATT and listed on the home screen. */
@RunWith(RobolectricTestRunner.class)
public class NearbyReadersTest {
    @Test
    public void aReaderInRangeIsListedAndGoesWhenOutOfRange() throws Exception {
        AppDriver app = AppDriver.signIn("anna@example.com", "harbour-7");
        BleReader door = app.doorInRange(-55);
        RecyclerView list = app.view(R.id.rvHomeFloorList);
        assertEquals("Main Entrance", ((TextView) list.getChildAt(0).findViewById(R.id.tvItemLockSimpleTitle)).getText().toString());
        // identified by the handshake, then its status
        assertEquals(BleReader.HANDSHAKE, door.requests.get(0)[0] & 0xFF);
        // The first byte of each recorded request is its command, masked to 0 to 255 before
        // comparing with the constant.
        assertEquals(BleReader.STATUS, door.requests.get(1)[0] & 0xFF);

        door.leave();
        // The list reference is taken once, and the wait holds until it has no children.
        app.waitUntil("the reader gone", () -> list.getChildCount() == 0);
    }
}
