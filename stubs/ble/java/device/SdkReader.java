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
 * Stand-in for a myPORT reader as the access SDK talks to it (sdk/api/ble BLEManager and BeaconInfo, beacon/cache
 * BleConnection, BeaconRequests, AdvertisementParser). While in range it advertises once a second under the service
 * UUID 0xFFAB, with its record as manufacturer data 0x010C (site, kind, zone, floor, major, minor, object id) and,
 * once its car has been called, the car's floor and doors as service data. A connection gets the service 0xFFAB with the characteristic the
 * SDK writes (0x13A1) and the one it takes indications from (0x13A0). Each request, AES/CBC with the SDK's key and
 * its default IV until the nonce handshake gives a session IV (both the placeholders the SDK's code holds), is
 * answered from the reader's own state by [action id, result, 0, payload]: nonce, info, destinations hash and pages
 * (zlib JSON), destination call (the car and its name). The car then goes to the caller's floor, opens, closes,
 * goes to the destination and opens.
 */
public class SdkReader extends Reader {
    public static final UUID WRITE = UUID.fromString("000013a1-0000-1000-8000-00805f9b34fb");
    public static final UUID INDICATE = UUID.fromString("000013a0-0000-1000-8000-00805f9b34fb");
    private static final byte[] KEY = "AES-KEY-16-BYTES".getBytes(StandardCharsets.UTF_8);
    private static final byte[] FIRST_IV = "DEFAULT-IV-BYTES".getBytes(StandardCharsets.UTF_8);
    public static final int NONCE = 0x64, INFO = 0x85, COMMAND = 0x87, CALL = 3;
    // BeaconActionResult values; CabinPart and raw door values
    private static final int SUCCESS = 16, FAILED = 18, MORE = 70, LIFT = 1, CLOSED = 1, OPENED = 2;
    private static final int PAGE_SIZE = 64;

    public final int siteId, zone, floor, major, minor;
    public final long objectId;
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

    private final List<Integer> stops = new ArrayList<>();
    private boolean called;
    private byte[] iv = FIRST_IV;

    public SdkReader(String address, int siteId, long objectId, int zone, int floor, int major, int minor) {
        super(address, -50, WRITE, BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE, INDICATE);
        this.siteId = siteId;
        this.objectId = objectId;
        this.zone = zone;
        this.floor = floor;
        this.major = major;
        this.minor = minor;
    }

    /** One step a second: doors close, or the car opens at its next stop, or it moves a floor towards it. */
    @Override
    synchronized void everySecond() {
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
    @Override
    synchronized byte[] advertisement() {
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

    @Override
    void connected() {
        iv = FIRST_IV;
    }

    /** The reply to one written packet [length, encrypted frame], or null for none. */
    @Override
    synchronized byte[] answer(byte[] packet) {
        byte[] frame = aes(KEY, Cipher.DECRYPT_MODE, iv, Arrays.copyOfRange(packet, 1, 1 + (packet[0] & 0xFF)));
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
        return ("{\"destinations\":" + destinationList() + "}").getBytes(StandardCharsets.UTF_8);
    }

    private static byte[] digest(byte[] data) {
        try {
            return MessageDigest.getInstance("MD5").digest(data);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] reply(int id, int result, byte[] payload) {
        byte[] reply = new byte[3 + payload.length];
        reply[0] = (byte) id;
        reply[1] = (byte) result;
        System.arraycopy(payload, 0, reply, 3, payload.length);
        return reply;
    }
}
