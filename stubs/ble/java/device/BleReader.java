package device;

import android.bluetooth.BluetoothGattCharacteristic;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import javax.crypto.Cipher;

/**
 * Stand-in for a myPORT BLE reader (a door or elevator beacon), as the app's BLE code talks to it
 * (app/beacon/BeaconManagerMaster, BeaconCodec). While in range it advertises once a second
 * under the service UUID 0xFFAB with the name "MYPORT" + 8 hex digits (major << 16 | minor). A
 * connection gets the GATT service 0xFFAB with the request characteristic 0x13A0 (written by the
 * app) and the response characteristic 0x13A1 (indications). Each request frame [length, sequence, command,
 * body] is answered by an indication [sequence, result code, status, payload] from the reader's
 * own state. Bodies are AES/CBC with the app's key and the placeholder IV until the handshake
 * gives a session IV; both are the placeholder values the app's code holds.
 */
public class BleReader extends Reader {
    public static final UUID REQUEST = UUID.fromString("000013a0-0000-1000-8000-00805f9b34fb");
    public static final UUID RESPONSE = UUID.fromString("000013a1-0000-1000-8000-00805f9b34fb");
    public static final String PROXIMITY_UUID = "1acbad6e-e1a5-4838-a62a-d35d00c35b01";
    // the placeholder key and first IV of the app's code (BeaconCodec, BeaconManagerMaster)
    private static final byte[] APP_KEY = "AES_KEY_16_BYTES".getBytes(StandardCharsets.UTF_8);
    private static final byte[] FIRST_IV = "DEFAULT_KEY_HERE".getBytes(StandardCharsets.UTF_8);

    public static final int HANDSHAKE = 100, STATUS = 0x85, INFO = 0x86, TEXT = 1, COMMAND = 3, PAGE = 0x87;
    // service bits of the status reply: bit (type - 1) of BeaconUtils' service types
    public static final int LIFT = 1, LOCK = 1 << 2;
    private static final int OK = 0, LAST_PAGE = 1;

    // what the reader is
    public final int major, minor, siteId, services, zone, floor;
    public final long beaconId;
    public int immediateRssi = -50;
    /** The cars the reader's elevator group allocates from, in turn. */
    public String[] cars = {"A", "B"};
    /** When not OK, the reader answers card and elevator commands with this result code. */
    public int refuseWith = OK;
    /** When set, the reader takes requests and answers none. */
    public boolean silent;
    /** When cleared, the reader answers with another sequence number than the request's. */
    public boolean echo = true;

    // what the reader got
    /** Every request, decrypted: command byte, then the body. */
    public final List<byte[]> requests = new ArrayList<>();
    /** The sequence numbers of the requests, in order. */
    public final List<Integer> sequences = new ArrayList<>();
    public final List<String> cards = new ArrayList<>();
    /** Elevator commands: {destination floor, destination zone, user site id}. */
    public final List<long[]> calls = new ArrayList<>();

    private final SecureRandom random = new SecureRandom();
    private byte[] iv = FIRST_IV;
    private int allocations;

    public BleReader(String address, int major, int minor, int siteId, long beaconId, int services, int zone, int floor) {
        super(address, -55, REQUEST, BluetoothGattCharacteristic.PROPERTY_WRITE, RESPONSE);
        this.major = major;
        this.minor = minor;
        this.siteId = siteId;
        this.beaconId = beaconId;
        this.services = services;
        this.zone = zone;
        this.floor = floor;
    }

    /** Starts advertising, once a second, with the given signal strength. */
    public void comeInRange(int rssi) {
        this.rssi = rssi;
        comeInRange();
    }

    /** Flags, the 16-bit service UUID list and the complete local name. */
    @Override
    byte[] advertisement() {
        byte[] name = String.format("MYPORT%04X%04X", major, minor).getBytes(StandardCharsets.US_ASCII);
        ByteBuffer ad = ByteBuffer.allocate(3 + 4 + 2 + name.length);
        ad.put(new byte[]{2, 0x01, 0x06});
        ad.put(new byte[]{3, 0x03, (byte) 0xAB, (byte) 0xFF});
        ad.put((byte) (name.length + 1)).put((byte) 0x09).put(name);
        return ad.array();
    }

    // ---- GATT ----

    @Override
    void connected() {
        iv = FIRST_IV;
    }

    /** The elevator group takes a second to allocate a car; other answers come at once. */
    @Override
    long replyDelay(byte[] frame) {
        return frame[2] == COMMAND ? 1000 : 0;
    }

    /** The reply to one request frame, or null for none. */
    @Override
    synchronized byte[] answer(byte[] frame) {
        if (frame == null || frame.length < 3) {
            return null;
        }
        int sequence = frame[1];
        int command = frame[2] & 0xFF;
        byte[] body = Arrays.copyOfRange(frame, 3, frame.length);
        if (body.length > 0) {
            body = aes(APP_KEY, Cipher.DECRYPT_MODE, iv, body);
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
        String json = "{\"type\":\"destinations\",\"destinations\":" + destinationList() + "}";
        // page 1: the list's digest, which is the IV of the last page
        byte[] pageIv;
        try {
            pageIv = Arrays.copyOf(MessageDigest.getInstance("SHA-256").digest(json.getBytes(StandardCharsets.UTF_8)), 16);
        } catch (Exception e) {
            return reply(sequence, -1, new byte[0]);
        }
        if (page == 1) {
            return reply(sequence, OK, pageIv);
        }
        return reply(sequence, LAST_PAGE, aes(APP_KEY, Cipher.ENCRYPT_MODE, pageIv, deflate(json.getBytes(StandardCharsets.UTF_8))));
    }

    private ByteBuffer putUuid(ByteBuffer buffer) {
        UUID uuid = UUID.fromString(PROXIMITY_UUID);
        return buffer.putLong(uuid.getMostSignificantBits()).putLong(uuid.getLeastSignificantBits());
    }

    private byte[] reply(int sequence, int code, byte[] payload) {
        byte[] reply = new byte[3 + payload.length];
        reply[0] = (byte) (echo ? sequence : sequence + 1);
        reply[1] = (byte) code;
        System.arraycopy(payload, 0, reply, 3, payload.length);
        return reply;
    }
}
