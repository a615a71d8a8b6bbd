package com.brilanex.mobile.myport.watch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.widget.TextView;

import com.brilanex.mobile.myport.R;
import com.brilanex.mobile.myport.watch.ble.BLEUnlockActivity;
import com.brilanex.mobile.myport.watch.ble.ScanBLEService;
import com.brilanex.mobile.myport.watch.face.MyPortAnalogConfigActivity;
import com.brilanex.mobile.myport.watch.face.MyPortAnalogWatchFaceService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothLeScanner;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Set;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import protocol.BleProtocol;

/**
 * BLE unlock: with BLE chosen on the face's config screen, the face starts the scan; a myPORT reader close by is
 * connected and gets the handshake (read here with the placeholder key the code holds); the reader's beacon belongs
 * to no site the phone sent, which the unlock screen reports.
 */
@RunWith(WatchTestRunner.class)
public class WatchBleUnlockTest {
    private final Context app = RuntimeEnvironment.getApplication();

    @Test
    public void readerCloseByGetsTheHandshake() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        Activity config = Robolectric.buildActivity(MyPortAnalogConfigActivity.class).setup().get();
        config.findViewById(R.id.nav_config).performClick();
        config.findViewById(R.id.nav_config).performClick();
        assertEquals("BLE", ((TextView) config.findViewById(R.id.nav_selected)).getText().toString());

        // The face comes to the front (shown, interactive) and starts the scan.
        WatchFaceTest.showFace(MyPortAnalogWatchFaceService.class, Bitmap.createBitmap(320, 320, Bitmap.Config.ARGB_8888));
        Intent scan = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        while (scan.getComponent() == null) { // the config screen's binding to the complication system
            scan = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        }
        assertEquals(ScanBLEService.class.getName(), scan.getComponent().getClassName());
        Robolectric.buildService(ScanBLEService.class, scan).create().startCommand(0, 1);

        BluetoothAdapter adapter = ((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        ShadowBluetoothLeScanner scanner = shadowOf(adapter.getBluetoothLeScanner());
        for (int i = 0; i < 100 && scanner.getScanCallbacks().isEmpty(); i++) {
            Thread.sleep(20);
        }
        Set<ScanCallback> callbacks = scanner.getScanCallbacks();
        assertFalse("no scan started", callbacks.isEmpty());

        // A reader advertising iBeacon major 7, minor 9, half a metre's signal and more.
        BluetoothDevice reader = adapter.getRemoteDevice("AA:BB:CC:DD:EE:01");
        shadowOf(reader).setName("myPORT door");
        ByteBuffer adv = ByteBuffer.allocate(30);
        adv.put(new byte[]{2, 1, 6, 26, (byte) 0xFF, 0x4C, 0, 2, 0x15});
        adv.put(new byte[16]).putShort((short) 7).putShort((short) 9).put((byte) -59);
        ScanResult result = new ScanResult(reader, ScanRecord.parseFromBytes(adv.array()), -40, 0);
        callbacks.iterator().next().onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result);
        shadowOf(Looper.getMainLooper()).idle();

        // The reader's GATT service; the connection comes up.
        BluetoothGatt gatt = shadowOf(reader).getBluetoothGatts().get(0);
        BluetoothGattService service = new BluetoothGattService(BleProtocol.SERVICE_UUID, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic notify = new BluetoothGattCharacteristic(BleProtocol.NOTIFY_CHARACTERISTIC_UUID,
                BluetoothGattCharacteristic.PROPERTY_INDICATE, BluetoothGattCharacteristic.PERMISSION_READ);
        notify.addDescriptor(new BluetoothGattDescriptor(BleProtocol.CLIENT_CONFIG_DESCRIPTOR_UUID, BluetoothGattDescriptor.PERMISSION_WRITE));
        BluetoothGattCharacteristic write = new BluetoothGattCharacteristic(BleProtocol.WRITE_CHARACTERISTIC_UUID,
                BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE, BluetoothGattCharacteristic.PERMISSION_WRITE);
        service.addCharacteristic(notify);
        service.addCharacteristic(write);
        shadowOf(gatt).addDiscoverableService(service);
        shadowOf(gatt).notifyConnection(reader.getAddress());
        shadowOf(Looper.getMainLooper()).idle();

        // The reader reads the handshake: a nonce request (command 100) for this session.
        byte[] frame = shadowOf(gatt).getLatestWrittenBytes();
        Cipher aes = Cipher.getInstance("AES/CBC/PKCS5Padding");
        aes.init(Cipher.DECRYPT_MODE, new SecretKeySpec("KEY_PLACEHOLDER_".getBytes(StandardCharsets.UTF_8), "AES"),
                new IvParameterSpec("IV_PLACEHOLDER__".getBytes(StandardCharsets.UTF_8)));
        byte[] request = aes.doFinal(Arrays.copyOfRange(frame, 1, 1 + frame[0]));
        assertEquals(BleProtocol.HANDSHAKE_COMMAND, request[2]);

        // It answers with its session key; its beacon is of no site the phone sent.
        byte[] answer = new byte[19];
        answer[1] = 16;
        notify.setValue(answer);
        shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, notify);

        Intent next = WatchTests.nextStartedActivity();
        assertEquals(BLEUnlockActivity.class.getName(), next.getComponent().getClassName());
        Activity screen = Robolectric.buildActivity(BLEUnlockActivity.class, next).setup().get();
        assertEquals("no siteId", ((TextView) screen.findViewById(R.id.lock_txt)).getText().toString());
    }
}
