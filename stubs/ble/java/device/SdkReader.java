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
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import java.util.zip.Deflater;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in for a myPORT reader as the access SDK talks to it (sdk/api/ble BLEManager and BeaconInfo, beacon/cache
 * BleConnection, BeaconRequests, AdvertisementParser). While in range it advertises once a second under the service
 * UUID 0xFFAB, with its record as manufacturer data 0x010C (site, kind, zone, floor, major, minor, object id) and,
 * once its car has been called, the car's floor and doors as service data; the scan results reach the SDK's scan
 * through Robolectric's ShadowBluetoothLeScanner. A connection gets the service 0xFFAB with the characteristic the
 * SDK writes (0x13A1) and the one it takes indications from (0x13A0). Each request, AES/CBC with the SDK's key and
 * its default IV until the nonce handshake gives a session IV (both the placeholders the SDK's code holds), is
 * answered from the reader's own state by [action id, result, 0, payload]: nonce, info, destinations hash and pages
 * (zlib JSON), destination call (the car and its name). The car then goes to the caller's floor, opens, closes,
 * goes to the destination and opens.
 */
public class SdkReader {
    public static final UUID SERVICE = UUID.fromString("0000ffab-0000-1000-8000-00805f9b34fb");
    public static final UUID WRITE = UUID.fromString("000013a1-0000-1000-8000-00805f9b34fb");
    public static final UUID INDICATE = UUID.fromString("000013a0-0000-1000-8000-00805f9b34fb");
    public static final UUID CCC = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    private static final byte[] KEY = "AES-KEY-16-BYTES".getBytes(StandardCharsets.UTF_8);
    private static final byte[] FIRST_IV = "DEFAULT-IV-BYTES".getBytes(StandardCharsets.UTF_8);
    public static final int NONCE = 0x64, INFO = 0x85, COMMAND = 0x87, CALL = 3;
    // BeaconActionResult values; CabinPart and raw door values
    private static final int SUCCESS = 16, FAILED = 18, MORE = 70, LIFT = 1, CLOSED = 1, OPENED = 2;
    private static final int PAGE_SIZE = 64;

    public final String address;
    public final int siteId, zone, floor, major, minor;
    public final long objectId;
    public int rssi = -50;
    /** The floors the reader offers: {floor, zone, name} each, or {floor, zone, name, short name} (else the number). */
    public final List<Object[]> destinations = new ArrayList<>();
    /** The car the reader's group allocates, its number and name. */
    public int carNumber = 1;
    public String carName = "A";
    /** Where the car is, and whether its doors are open. */
    public int carFloor = 3;
    public boolean doorsOpen;
    /** When set, the reader opens a session (the handshake) and answers no request in it. */
    public boolean silent;

    /** Every request, decrypted: command byte, then the rest. */
    public final List<byte[]> requests = new ArrayList<>();
    /** Destination calls: {floor, zone}. */
    public final List<long[]> calls = new ArrayList<>();

    private final Handler main = new Handler(Looper.getMainLooper());
    private final BluetoothDevice device;
    private final List<Integer> stops = new ArrayList<>();
    private boolean inRange, called;
    private byte[] iv = FIRST_IV;

    public SdkReader(String address, int siteId, long objectId, int zone, int floor, int major, int minor) {
        this.address = address;
        this.siteId = siteId;
        this.objectId = objectId;
        this.zone = zone;
        this.floor = floor;
        this.major = major;
        this.minor = minor;
        device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
        shadowOf(device).setGattConnectionInterceptor(this::onConnect);
    }

    public void comeInRange() {
        if (!inRange) {
            inRange = true;
            main.post(this::advertise);
        }
    }

    public void leave() {
        inRange = false;
    }

    private void advertise() {
        if (!inRange) {
            return;
        }
        moveCar();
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

    /** One step a second: doors close, or the car opens at its next stop, or it moves a floor towards it. */
    private synchronized void moveCar() {
        if (doorsOpen) {
            doorsOpen = false;
        } else if (!stops.isEmpty() && stops.get(0) == carFloor) {
            stops.remove(0);
            doorsOpen = true;
        } else if (!stops.isEmpty()) {
            carFloor += Integer.signum(stops.get(0) - carFloor);
        }
    }

    /** Flags, the service UUID, the reader's record (manufacturer 0x010C) and, once called, the car (service data). */
    private synchronized byte[] advertisement() {
        ByteBuffer record = ByteBuffer.allocate(16).put((byte) 0).putShort((short) siteId).put((byte) LIFT)
                .putShort((short) zone).put((byte) (floor + 50)).putShort((short) major).putShort((short) minor)
                .put((byte) 0).putInt((int) objectId);
        ByteBuffer ad = ByteBuffer.allocate(3 + 4 + 4 + 16 + (called ? 8 : 0));
        ad.put(new byte[]{2, 0x01, 0x06, 3, 0x03, (byte) 0xAB, (byte) 0xFF, 17 + 2, (byte) 0xFF, 0x0C, 0x01}).put(record.array());
        if (called) {
            // type Lift, one record: one door and the car number, floor + 50, the door
            ad.put(new byte[]{7, 0x16, (byte) 0xAB, (byte) 0xFF, LIFT, (byte) (0x40 | carNumber), (byte) (carFloor + 50),
                    (byte) (doorsOpen ? OPENED : CLOSED)});
        }
        return ad.array();
    }

    private void onConnect(BluetoothGatt gatt) {
        BluetoothGattService service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic write = new BluetoothGattCharacteristic(WRITE,
                BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE, BluetoothGattCharacteristic.PERMISSION_WRITE);
        BluetoothGattCharacteristic indicate = new BluetoothGattCharacteristic(INDICATE,
                BluetoothGattCharacteristic.PROPERTY_INDICATE, BluetoothGattCharacteristic.PERMISSION_READ);
        indicate.addDescriptor(new BluetoothGattDescriptor(CCC,
                BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(write);
        service.addCharacteristic(indicate);

        ShadowBluetoothGatt shadow = shadowOf(gatt);
        shadow.addDiscoverableService(service);
        shadow.allowCharacteristicNotification(indicate);
        BluetoothGattCallback sdk = shadow.getGattCallback();
        iv = FIRST_IV;
        shadow.setGattCallback(new BluetoothGattCallback() {
            @Override
            public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
                sdk.onConnectionStateChange(g, status, newState);
            }

            @Override
            public void onServicesDiscovered(BluetoothGatt g, int status) {
                sdk.onServicesDiscovered(g, status);
            }

            @Override
            public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor descriptor, int status) {
                sdk.onDescriptorWrite(g, descriptor, status);
            }

            @Override
            public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic characteristic, int status) {
                if (WRITE.equals(characteristic.getUuid())) {
                    byte[] reply = answer(characteristic.getValue());
                    if (reply != null) {
                        main.post(() -> {
                            indicate.setValue(reply);
                            sdk.onCharacteristicChanged(g, indicate, reply);
                        });
                    }
                }
            }
        });
        main.post(() -> shadow.notifyConnection(address));
    }

    /** The reply to one written packet [length, encrypted frame], or null for none. */
    synchronized byte[] answer(byte[] packet) {
        byte[] frame = aes(Cipher.DECRYPT_MODE, iv, Arrays.copyOfRange(packet, 1, 1 + (packet[0] & 0xFF)));
        if (frame == null || frame.length < 3) {
            return null;
        }
        int id = frame[1];
        int command = frame[2] & 0xFF;
        requests.add(Arrays.copyOfRange(frame, 2, frame.length));
        if (silent && command != NONCE) {
            return null;
        }
        ByteBuffer in = ByteBuffer.wrap(frame, 3, frame.length - 3);
        switch (command) {
            case NONCE: {
                byte[] session = new byte[16];
                new SecureRandom().nextBytes(session);
                iv = session;
                return reply(id, SUCCESS, session);
            }
            case INFO:
                // flags, site, object id, kind, zone, floor, cars, major, minor
                return reply(id, SUCCESS, ByteBuffer.allocate(23).put((byte) 0).putShort((short) siteId).putLong(objectId)
                        .put((byte) LIFT).putInt(zone).putShort((short) floor).put((byte) 1).putShort((short) major)
                        .putShort((short) minor).array());
            case COMMAND: {
                // block 0: the destinations' hash; block n: page n of the compressed list
                byte[] json = destinationsJson();
                int block = in.get();
                if (block == 0) {
                    return reply(id, SUCCESS, digest(json));
                }
                byte[] list = deflate(json);
                int from = Math.min((block - 1) * PAGE_SIZE, list.length);
                int to = Math.min(from + PAGE_SIZE, list.length);
                return reply(id, to < list.length ? MORE : SUCCESS, Arrays.copyOfRange(list, from, to));
            }
            case CALL: {
                int toFloor = in.getShort();
                long toZone = in.getInt() & 0xFFFFFFFFL;
                calls.add(new long[]{toFloor, toZone});
                if (!offers(toFloor, toZone)) {
                    return reply(id, FAILED, new byte[0]);
                }
                called = true;
                stops.add(floor);
                stops.add(toFloor);
                byte[] name = carName.getBytes(StandardCharsets.UTF_8);
                return reply(id, SUCCESS, ByteBuffer.allocate(1 + name.length).put((byte) carNumber).put(name).array());
            }
            default:
                return reply(id, FAILED, new byte[0]);
        }
    }

    private boolean offers(int toFloor, long toZone) {
        for (Object[] d : destinations) {
            if (((Integer) d[0]) == toFloor && ((Integer) d[1]) == toZone) {
                return true;
            }
        }
        return false;
    }

    private byte[] destinationsJson() {
        StringBuilder json = new StringBuilder("{\"destinations\":[");
        for (int i = 0; i < destinations.size(); i++) {
            Object[] d = destinations.get(i);
            json.append(i == 0 ? "" : ",").append("{\"number\":").append(d[0]).append(",\"zone\":").append(d[1])
                    .append(",\"name\":\"").append(d[2]).append("\",\"shortName\":\"").append(d.length > 3 ? d[3] : d[0]).append("\"}");
        }
        return json.append("]}").toString().getBytes(StandardCharsets.UTF_8);
    }

    private static byte[] digest(byte[] data) {
        try {
            return MessageDigest.getInstance("MD5").digest(data);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] deflate(byte[] data) {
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

    private static byte[] reply(int id, int result, byte[] payload) {
        byte[] reply = new byte[3 + payload.length];
        reply[0] = (byte) id;
        reply[1] = (byte) result;
        System.arraycopy(payload, 0, reply, 3, payload.length);
        return reply;
    }

    private static byte[] aes(int mode, byte[] iv, byte[] data) {
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(mode, new SecretKeySpec(KEY, "AES"), new IvParameterSpec(iv));
            return cipher.doFinal(data);
        } catch (Exception e) {
            return null;
        }
    }
}
