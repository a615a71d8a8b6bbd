package protocol;

import java.util.UUID;

import app.beacon.BeaconCodec;
import app.beacon.FieldReader;

/**
 * The reader's GATT protocol as the watch's BLE unlock uses it; the same service and frames as the phone's beacon
 * code (beacon.cache.BleProtocol, app.beacon.BeaconCodec).
 */
public final class BleProtocol {
    public static final UUID SERVICE_UUID = beacon.cache.BleProtocol.INSTANCE.getServiceUuid();
    public static final UUID NOTIFY_CHARACTERISTIC_UUID = beacon.cache.BleProtocol.INSTANCE.getNotifyCharacteristicUuid();
    public static final UUID WRITE_CHARACTERISTIC_UUID = beacon.cache.BleProtocol.INSTANCE.getWriteCharacteristicUuid();
    public static final UUID CLIENT_CONFIG_DESCRIPTOR_UUID = beacon.cache.BleProtocol.INSTANCE.getClientConfigDescriptorUuid();

    /** Where a reply's payload (the handshake's session key) starts. */
    public static final int SESSION_KEY_OFFSET = BeaconCodec.getPayloadOffset();
    /** The nonce request that opens a session (BeaconCodec.buildNonceRequest). */
    public static final int HANDSHAKE_COMMAND = 100;
    /** The string request that hands the reader a card (BeaconCodec.buildStringRequest). */
    public static final int PUBLISH_CARD_COMMAND = 1;

    private BleProtocol() {
    }

    /** A string as the reader reads it: its length, then its UTF-8 bytes. */
    public static byte[] toBytes(String text) {
        return FieldReader.encodeString(text);
    }
}
