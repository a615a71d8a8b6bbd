package device;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import org.robolectric.shadows.ShadowBluetoothGatt;
import org.robolectric.shadows.ShadowBluetoothLeScanner;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import java.util.zip.Deflater;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * What the two reader stand-ins (BleReader for the app's BLE code, SdkReader for the access SDK's) share: while in
 * range a reader advertises once a second, its scan results handed to the active scans through Robolectric's
 * ShadowBluetoothLeScanner; a connection (ShadowBluetoothDevice/ShadowBluetoothGatt) gets the GATT service 0xFFAB
 * with the characteristic the phone writes and the one it takes indications from (CCC 0x2902), and each written
 * request is answered, if at all, by an indication.
 */
abstract class Reader {
    public static final UUID SERVICE = UUID.fromString("0000ffab-0000-1000-8000-00805f9b34fb");
    public static final UUID CCC = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    public final String address;
    public int rssi;
    /** The floors the reader offers: {floor, zone, name} each, or {floor, zone, name, short name} (else the number). */
    public final List<Object[]> destinations = new ArrayList<>();

    private final Handler main = new Handler(Looper.getMainLooper());
    private final BluetoothDevice device;
    private final UUID written, indicated;
    private final int writeProperty;
    private boolean inRange;

    Reader(String address, int rssi, UUID written, int writeProperty, UUID indicated) {
        this.address = address;
        this.rssi = rssi;
        this.written = written;
        this.writeProperty = writeProperty;
        this.indicated = indicated;
        device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
        shadowOf(device).setGattConnectionInterceptor(this::onConnect);
    }

    /** Starts advertising, once a second. */
    public void comeInRange() {
        if (!inRange) {
            inRange = true;
            main.post(this::advertise);
        }
    }

    /** Stops advertising. */
    public void leave() {
        inRange = false;
    }

    /** The advertisement's bytes as they stand now. */
    abstract byte[] advertisement();

    /** What the reader does each second it is in range, before it advertises. */
    void everySecond() {
    }

    /** A connection's session starts. */
    abstract void connected();

    /** The reply to one written request, or null for none. */
    abstract byte[] answer(byte[] request);

    /** How long the reader takes to answer the request, in milliseconds. */
    long replyDelay(byte[] request) {
        return 0;
    }

    private void advertise() {
        if (!inRange) {
            return;
        }
        everySecond();
        ScanResult result = new ScanResult(device, ScanRecord.parseFromBytes(advertisement()), rssi, SystemClock.elapsedRealtimeNanos());
        ShadowBluetoothLeScanner scanner = shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner());
        for (ShadowBluetoothLeScanner.ScanParams scan : new ArrayList<>(scanner.getActiveScans())) {
            ScanCallback callback = scan.scanCallback();
            if (callback != null && (scan.scanFilters().isEmpty() || scan.scanFilters().stream().anyMatch(f -> f.matches(result)))) {
                callback.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result);
            }
        }
        main.postDelayed(this::advertise, 1000);
    }

    private void onConnect(BluetoothGatt gatt) {
        BluetoothGattService service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic request = new BluetoothGattCharacteristic(written,
                writeProperty, BluetoothGattCharacteristic.PERMISSION_WRITE);
        BluetoothGattCharacteristic response = new BluetoothGattCharacteristic(indicated,
                BluetoothGattCharacteristic.PROPERTY_INDICATE, BluetoothGattCharacteristic.PERMISSION_READ);
        response.addDescriptor(new BluetoothGattDescriptor(CCC,
                BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(request);
        service.addCharacteristic(response);

        ShadowBluetoothGatt shadow = shadowOf(gatt);
        shadow.addDiscoverableService(service);
        shadow.allowCharacteristicNotification(response);
        BluetoothGattCallback phone = shadow.getGattCallback();
        connected();
        // the reader sees each completed write; its answer comes back as an indication
        shadow.setGattCallback(new BluetoothGattCallback() {
            @Override
            public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
                phone.onConnectionStateChange(g, status, newState);
            }

            @Override
            public void onServicesDiscovered(BluetoothGatt g, int status) {
                phone.onServicesDiscovered(g, status);
            }

            @Override
            public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor descriptor, int status) {
                phone.onDescriptorWrite(g, descriptor, status);
            }

            @Override
            public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic characteristic, int status) {
                phone.onCharacteristicWrite(g, characteristic, status);
                if (written.equals(characteristic.getUuid())) {
                    byte[] value = characteristic.getValue();
                    byte[] reply = answer(value);
                    if (reply != null) {
                        main.postDelayed(() -> {
                            response.setValue(reply);
                            phone.onCharacteristicChanged(g, response, reply);
                        }, replyDelay(value));
                    }
                }
            }
        });
        main.post(() -> shadow.notifyConnection(address));
    }

    /** The destinations as a JSON array: number, zone, name and short name each. */
    String destinationList() {
        StringBuilder json = new StringBuilder("[");
        for (int i = 0; i < destinations.size(); i++) {
            Object[] d = destinations.get(i);
            json.append(i == 0 ? "" : ",").append("{\"number\":").append(d[0]).append(",\"zone\":").append(d[1])
                    .append(",\"name\":\"").append(d[2]).append("\",\"shortName\":\"").append(d.length > 3 ? d[3] : d[0]).append("\"}");
        }
        return json.append("]").toString();
    }

    static byte[] deflate(byte[] data) {
        Deflater deflater = new Deflater();
        deflater.setInput(data);
        deflater.finish();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] chunk = new byte[256];
        while (!deflater.finished()) {
            out.write(chunk, 0, deflater.deflate(chunk));
        }
        deflater.end();
        return out.toByteArray();
    }

    /** AES/CBC with PKCS#5 padding; null when the data doesn't decrypt. */
    static byte[] aes(byte[] key, int mode, byte[] iv, byte[] data) {
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(mode, new SecretKeySpec(key, "AES"), new IvParameterSpec(Arrays.copyOf(iv, 16)));
            return cipher.doFinal(data);
        } catch (Exception e) {
            return null;
        }
    }
}
