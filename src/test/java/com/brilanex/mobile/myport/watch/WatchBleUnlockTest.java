package com.brilanex.mobile.myport.watch;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothGatt;
import android.content.Intent;
import android.widget.TextView;

import com.brilanex.mobile.myport.R;
import com.brilanex.mobile.myport.watch.ble.BLEUnlockActivity;
import com.brilanex.mobile.myport.watch.ble.ScanBLEService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;

import protocol.BleProtocol;

/**
 * BLE unlock: with BLE chosen on the face's config screen, the face starts the scan; a myPORT reader close by is
 * connected and gets the handshake (read here with the placeholder key the code holds); the reader's beacon belongs
 * to no site the phone sent, which the unlock screen reports.
 */
@RunWith(WatchTestRunner.class)
public class WatchBleUnlockTest {
    @Test
    public void readerCloseByGetsTheHandshake() throws Exception {
        BluetoothGatt gatt = WatchTests.readerCloseBy(WatchTests.scanFromFace(), 7, 9);

        // The reader reads the handshake: a nonce request (command 100) for this session.
        byte[] request = WatchTests.lastFrame(gatt, "IV_PLACEHOLDER__".getBytes(StandardCharsets.UTF_8));
        assertEquals(BleProtocol.HANDSHAKE_COMMAND, request[2]);

        // It answers with its session key; its beacon is of no site the phone sent.
        byte[] answer = new byte[19];
        answer[1] = 16;
        WatchTests.indicate(gatt, answer);

        Intent next = WatchTests.nextStartedActivity();
        assertEquals(BLEUnlockActivity.class.getName(), next.getComponent().getClassName());
        Activity screen = Robolectric.buildActivity(BLEUnlockActivity.class, next).setup().get();
        assertEquals("no siteId", ((TextView) screen.findViewById(R.id.lock_txt)).getText().toString());
    }

    @Test
    public void anInterruptedPermissionRequestIsReportedAsDenied() throws Exception {
        // The face starts the BLE unlock without the location permission: the unlock screen asks for it.
        ServiceController<ScanBLEService> scan = Robolectric.buildService(ScanBLEService.class).create().startCommand(0, 1);
        Intent next = WatchTests.nextStartedActivity();
        Activity screen = Robolectric.buildActivity(BLEUnlockActivity.class, next).setup().get();

        // The request is interrupted, so the system answers with empty results.
        int requestCode = shadowOf(screen).getLastRequestedPermission().requestCode;
        screen.onRequestPermissionsResult(requestCode, new String[0], new int[0]);
        assertEquals("BLE Permissions are DENIED for myPORT Locks ", ShadowToast.getTextOfLatestToast());
        scan.destroy();
    }
}
