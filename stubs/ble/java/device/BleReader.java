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
 * Stand-in for a myPORT BLE reader (a door or elevator beacon), as the app's BLE code talks to it
 * (app/beacon/BeaconManagerMaster, BeaconCodec). While in range it advertises once a second
 * under the service UUID 0xFFAB with the name "MYPORT" + 8 hex digits (major << 16 | minor); the
 * scan results reach the app's active scans through Robolectric's ShadowBluetoothLeScanner. A
 * connection gets the GATT service 0xFFAB with the request characteristic 0x13A0 (written by the
 * app) and the response characteristic 0x13A1 (indications, CCC 0x2902), through
 * ShadowBluetoothDevice/ShadowBluetoothGatt. Each request frame [length, sequence, command,
 * body] is answered by an indication [sequence, result code, status, payload] from the reader's
 * own state. Bodies are AES/CBC with the app's key and the placeholder IV until the handshake
 * gives a session IV; both are the placeholder values the app's code holds.
 */
public class BleReader {
    public static final UUID SERVICE = UUID.fromString("0000ffab-0000-1000-8000-00805f9b34fb");
    public static final UUID REQUEST = UUID.fromString("000013a0-0000-1000-8000-00805f9b34fb");
    public static final UUID RESPONSE = UUID.fromString("000013a1-0000-1000-8000-00805f9b34fb");
    public static final UUID CCC = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    public static final String PROXIMITY_UUID = "1acbad6e-e1a5-4838-a62a-d35d00c35b01";
    // the placeholder key and first IV of the app's code (BeaconCodec, BeaconManagerMaster)
    private static final byte[] APP_KEY = "AES_KEY_16_BYTES".getBytes(StandardCharsets.UTF_8);
    private static final byte[] FIRST_IV = "DEFAULT_KEY_HERE".getBytes(StandardCharsets.UTF_8);

    public static final int HANDSHAKE = 100, STATUS = 0x85, INFO = 0x86, TEXT = 1, COMMAND = 3, PAGE = 0x87;
    // service bits of the status reply: bit (type - 1) of BeaconUtils' service types
    public static final int LIFT = 1, LOCK = 1 << 2;
    private static final int OK = 0, LAST_PAGE = 1;

    // what the reader is
    public final String address;
    public final int major, minor, siteId, services, zone, floor;
    public final long beaconId;
    public int rssi = -55;
    public int immediateRssi = -50;
    /** The cars the reader's elevator group allocates from, in turn. */
    public String[] cars = {"A", "B"};
    /** The floors the reader offers to the public: {floor, zone, name} each. */
    public final List<Object[]> destinations = new ArrayList<>();
    /** When not OK, the reader answers card and elevator commands with this result code. */
    public int refuseWith = OK;
    /** When set, the reader takes requests and answers none. */
    public boolean silent;

    // what the reader got
    /** Every request, decrypted: command byte, then the body. */
    public final List<byte[]> requests = new ArrayList<>();
    /** The sequence numbers of the requests, in order. */
    public final List<Integer> sequences = new ArrayList<>();
    public final List<String> cards = new ArrayList<>();
    /** Elevator commands: {destination floor, destination zone, user site id}. */
    public final List<long[]> calls = new ArrayList<>();

    private final Handler main = new Handler(Looper.getMainLooper());
    private final SecureRandom random = new SecureRandom();
    private final BluetoothDevice device;
    private boolean inRange;
    private byte[] iv = FIRST_IV;
    private byte[] pageIv;
    private int allocations;

    public BleReader(String address, int major, int minor, int siteId, long beaconId, int services, int zone, int floor) {
        this.address = address;
        this.major = major;
        this.minor = minor;
        this.siteId = siteId;
        this.beaconId = beaconId;
        this.services = services;
        this.zone = zone;
        this.floor = floor;
        device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
        shadowOf(device).setGattConnectionInterceptor(this::onConnect);
    }

    /** Starts advertising, once a second, with the given signal strength. */
    public void comeInRange(int rssi) {
        this.rssi = rssi;
        if (!inRange) {
            inRange = true;
            main.post(this::advertise);
        }
    }

    /** Stops advertising. */
    public void leave() {
        inRange = false;
    }

    private void advertise() {
        if (!inRange) {
            return;
        }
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

    /** Flags, the 16-bit service UUID list and the complete local name. */
    private byte[] advertisement() {
        byte[] name = String.format("MYPORT%04X%04X", major, minor).getBytes(StandardCharsets.US_ASCII);
        ByteBuffer ad = ByteBuffer.allocate(3 + 4 + 2 + name.length);
        ad.put(new byte[]{2, 0x01, 0x06});
        ad.put(new byte[]{3, 0x03, (byte) 0xAB, (byte) 0xFF});
        ad.put((byte) (name.length + 1)).put((byte) 0x09).put(name);
        return ad.array();
    }

    // ---- GATT ----

    private void onConnect(BluetoothGatt gatt) {
        BluetoothGattService service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic request = new BluetoothGattCharacteristic(REQUEST,
                BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE);
        BluetoothGattCharacteristic response = new BluetoothGattCharacteristic(RESPONSE,
                BluetoothGattCharacteristic.PROPERTY_INDICATE, BluetoothGattCharacteristic.PERMISSION_READ);
        response.addDescriptor(new BluetoothGattDescriptor(CCC,
                BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(request);
        service.addCharacteristic(response);

        ShadowBluetoothGatt shadow = shadowOf(gatt);
        shadow.addDiscoverableService(service);
        shadow.allowCharacteristicNotification(response);
        BluetoothGattCallback app = shadow.getGattCallback();
        iv = FIRST_IV;
        // the reader sees each completed write; its answer comes back as an indication
        shadow.setGattCallback(new BluetoothGattCallback() {
            @Override
            public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
                app.onConnectionStateChange(g, status, newState);
            }

            @Override
            public void onServicesDiscovered(BluetoothGatt g, int status) {
                app.onServicesDiscovered(g, status);
            }

            @Override
            public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor descriptor, int status) {
                app.onDescriptorWrite(g, descriptor, status);
            }

            @Override
            public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic characteristic, int status) {
                app.onCharacteristicWrite(g, characteristic, status);
                if (REQUEST.equals(characteristic.getUuid())) {
                    byte[] reply = answer(characteristic.getValue());
                    if (reply != null) {
                        main.post(() -> {
                            response.setValue(reply);
                            app.onCharacteristicChanged(g, response, reply);
                        });
                    }
                }
            }
        });
        main.post(() -> shadow.notifyConnection(address));
    }

    /** The reply to one request frame, or null for none. */
    synchronized byte[] answer(byte[] frame) {
        if (frame == null || frame.length < 3) {
            return null;
        }
        int sequence = frame[1];
        int command = frame[2] & 0xFF;
        byte[] body = Arrays.copyOfRange(frame, 3, frame.length);
        if (body.length > 0) {
            body = aes(Cipher.DECRYPT_MODE, iv, body);
            if (body == null) {
                return reply(sequence, -8, new byte[0]);
            }
        }
        byte[] request = new byte[body.length + 1];
        request[0] = (byte) command;
        System.arraycopy(body, 0, request, 1, body.length);
        requests.add(request);
        sequences.add(sequence);
        if (silent) {
            return null;
        }
        ByteBuffer payload;
        switch (command) {
            case HANDSHAKE: {
                byte[] session = new byte[16];
                random.nextBytes(session);
                byte[] reply = reply(sequence, OK, session);
                iv = session;
                return reply;
            }
            case STATUS:
                // version, site, serial, service bits, zone, floor, hardware, major, minor, UUID, immediate RSSI
                payload = ByteBuffer.allocate(1 + 2 + 8 + 1 + 4 + 2 + 1 + 2 + 2 + 16 + 1);
                payload.put((byte) 1).putShort((short) siteId).putLong(beaconId).put((byte) services)
                        .putInt(zone).putShort((short) floor).put((byte) 4).putShort((short) major).putShort((short) minor);
                putUuid(payload).put((byte) immediateRssi);
                return reply(sequence, OK, payload.array());
            case INFO:
                payload = ByteBuffer.allocate(2 + 2 + 16 + 1);
                payload.putShort((short) major).putShort((short) minor);
                putUuid(payload).put((byte) immediateRssi);
                return reply(sequence, OK, payload.array());
            case TEXT: {
                if (refuseWith != OK) {
                    return reply(sequence, refuseWith, new byte[0]);
                }
                int size = body[0] & 0xFF;
                cards.add(new String(body, 1, size, StandardCharsets.UTF_8));
                return reply(sequence, OK, new byte[0]);
            }
            case COMMAND: {
                ByteBuffer in = ByteBuffer.wrap(body);
                calls.add(new long[]{in.getShort() & 0xFFFF, in.getInt() & 0xFFFFFFFFL, in.getInt() & 0xFFFFFFFFL});
                if (refuseWith != OK) {
                    return reply(sequence, refuseWith, "no car available".getBytes(StandardCharsets.UTF_8));
                }
                // the allocated car: its number, then its name
                int car = allocations++ % cars.length;
                byte[] name = cars[car].getBytes(StandardCharsets.UTF_8);
                return reply(sequence, OK, ByteBuffer.allocate(1 + name.length).put((byte) (car + 1)).put(name).array());
            }
            case PAGE:
                return page(sequence, body[0]);
            default:
                return reply(sequence, -11, new byte[0]);
        }
    }

    /**
     * Page 1 carries the IV of the next page; page 2, the last, the zlib-compressed destinations,
     * encrypted with that IV.
     */
    private byte[] page(int sequence, int page) {
        if (page == 1) {
            pageIv = new byte[16];
            random.nextBytes(pageIv);
            return reply(sequence, OK, pageIv);
        }
        StringBuilder json = new StringBuilder("{\"type\":\"destinations\",\"destinations\":[");
        for (int i = 0; i < destinations.size(); i++) {
            Object[] d = destinations.get(i);
            json.append(i == 0 ? "" : ",").append("{\"number\":").append(d[0]).append(",\"zone\":").append(d[1])
                    .append(",\"name\":\"").append(d[2]).append("\",\"shortName\":\"").append(d[0]).append("\"}");
        }
        json.append("]}");
        Deflater deflater = new Deflater();
        deflater.setInput(json.toString().getBytes(StandardCharsets.UTF_8));
        deflater.finish();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] chunk = new byte[256];
        while (!deflater.finished()) {
            out.write(chunk, 0, deflater.deflate(chunk));
        }
        deflater.end();
        return reply(sequence, LAST_PAGE, aes(Cipher.ENCRYPT_MODE, pageIv, out.toByteArray()));
    }

    private ByteBuffer putUuid(ByteBuffer buffer) {
        UUID uuid = UUID.fromString(PROXIMITY_UUID);
        return buffer.putLong(uuid.getMostSignificantBits()).putLong(uuid.getLeastSignificantBits());
    }

    private static byte[] reply(int sequence, int code, byte[] payload) {
        byte[] reply = new byte[3 + payload.length];
        reply[0] = (byte) sequence;
        reply[1] = (byte) code;
        System.arraycopy(payload, 0, reply, 3, payload.length);
        return reply;
    }

    private static byte[] aes(int mode, byte[] iv, byte[] data) {
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(mode, new SecretKeySpec(APP_KEY, "AES"), new IvParameterSpec(Arrays.copyOf(iv, 16)));
            return cipher.doFinal(data);
        } catch (Exception e) {
            return null;
        }
    }
}
