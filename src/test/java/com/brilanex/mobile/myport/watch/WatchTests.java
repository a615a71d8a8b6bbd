package com.brilanex.mobile.myport.watch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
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
import com.brilanex.mobile.myport.watch.ble.ScanBLEService;
import com.brilanex.mobile.myport.watch.face.MyPortAnalogConfigActivity;
import com.brilanex.mobile.myport.watch.face.MyPortAnalogWatchFaceService;
import com.google.android.gms.wearable.MessageEvent;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import protocol.BleProtocol;

/** Test helpers for the watch app: what the watch's host does (the data layer, the clock, a BLE reader). */
public final class WatchTests {
    private WatchTests() {
    }

    /** The next activity the app starts, letting the main looper and the data layer's threads run meanwhile. */
    static Intent nextStartedActivity() throws InterruptedException {
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null) {
                return next;
            }
            Thread.sleep(20);
        }
        return null;
    }

    /** A message from the phone, as the data layer hands it to a WearableListenerService. */
    public static MessageEvent message(String path, String payload) {
        byte[] data = payload.getBytes(StandardCharsets.UTF_8);
        return new MessageEvent() {
            @Override
            public byte[] getData() {
                return data;
            }

            @Override
            public String getPath() {
                return path;
            }

            @Override
            public int getRequestId() {
                return 1;
            }

            @Override
            public String getSourceNodeId() {
                return "phone";
            }
        };
    }

    /** BLE chosen on the face's config screen, the face comes to the front and starts the BLE unlock: its scan. */
    static ScanCallback scanFromFace() throws InterruptedException {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        Activity config = Robolectric.buildActivity(MyPortAnalogConfigActivity.class).setup().get();
        config.findViewById(R.id.nav_config).performClick();
        config.findViewById(R.id.nav_config).performClick();
        assertEquals("BLE", ((TextView) config.findViewById(R.id.nav_selected)).getText().toString());

        // The face comes to the front (shown, interactive) and starts the scan.
        WatchFaceTest.showFace(MyPortAnalogWatchFaceService.class, Bitmap.createBitmap(320, 320, Bitmap.Config.ARGB_8888));
        Intent scan;
        do { // past the other services started (the config screen's binding to the complication system)
            scan = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
            assertNotNull("no scan service started", scan);
        } while (scan.getComponent() == null || !scan.getComponent().getClassName().equals(ScanBLEService.class.getName()));
        Robolectric.buildService(ScanBLEService.class, scan).create().startCommand(0, 1);

        for (int i = 0; i < 100; i++) {
            for (ScanCallback callback : shadowOf(adapter().getBluetoothLeScanner()).getScanCallbacks()) {
                if (callback.getClass().getName().startsWith(ScanBLEService.class.getName())) return callback;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("no scan started");
    }

    /**
     * A myPORT reader advertising the given iBeacon major and minor comes within half a metre: the watch connects, its
     * GATT service (indication and write characteristics) is found. Returns the connection.
     */
    static BluetoothGatt readerCloseBy(ScanCallback scan, int major, int minor) {
        BluetoothDevice reader = adapter().getRemoteDevice("AA:BB:CC:DD:EE:01");
        shadowOf(reader).setName("myPORT door");
        ByteBuffer adv = ByteBuffer.allocate(30);
        adv.put(new byte[]{2, 1, 6, 26, (byte) 0xFF, 0x4C, 0, 2, 0x15});
        adv.put(new byte[16]).putShort((short) major).putShort((short) minor).put((byte) -59);
        scan.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, new ScanResult(reader, ScanRecord.parseFromBytes(adv.array()), -40, 0));
        shadowOf(Looper.getMainLooper()).idle();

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
        return gatt;
    }

    /** The last frame the watch wrote to the reader, read with the placeholder key the code holds and the given IV. */
    static byte[] lastFrame(BluetoothGatt gatt, byte[] iv) throws Exception {
        byte[] frame = shadowOf(gatt).getLatestWrittenBytes();
        Cipher aes = Cipher.getInstance("AES/CBC/PKCS5Padding");
        aes.init(Cipher.DECRYPT_MODE, new SecretKeySpec("KEY_PLACEHOLDER_".getBytes(StandardCharsets.UTF_8), "AES"),
                new IvParameterSpec(iv));
        return aes.doFinal(Arrays.copyOfRange(frame, 1, 1 + frame[0]));
    }

    /** The reader indicates a reply (request id, status, busy, payload). */
    static void indicate(BluetoothGatt gatt, byte[] reply) {
        BluetoothGattCharacteristic notify = gatt.getService(BleProtocol.SERVICE_UUID).getCharacteristic(BleProtocol.NOTIFY_CHARACTERISTIC_UUID);
        notify.setValue(reply);
        shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, notify);
    }

    private static BluetoothAdapter adapter() {
        return ((BluetoothManager) RuntimeEnvironment.getApplication().getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
    }
}
