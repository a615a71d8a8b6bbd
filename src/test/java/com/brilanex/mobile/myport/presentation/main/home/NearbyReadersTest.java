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
        BleReader door = new BleReader("C0:FF:EE:00:01:01", 1, 101, 1, 101, BleReader.LOCK, 1, 0);
        door.comeInRange(-55);
        RecyclerView list = app.view(R.id.rvHomeFloorList);
        app.waitUntil("the reader listed", () -> list.getChildCount() == 1);
        assertEquals("Main Entrance", ((TextView) list.getChildAt(0).findViewById(R.id.tvItemLockSimpleTitle)).getText().toString());
        // identified by the handshake, then its status
        assertEquals(BleReader.HANDSHAKE, door.requests.get(0)[0] & 0xFF);
        assertEquals(BleReader.STATUS, door.requests.get(1)[0] & 0xFF);

        door.leave();
        app.waitUntil("the reader gone", () -> list.getChildCount() == 0);
    }
}
