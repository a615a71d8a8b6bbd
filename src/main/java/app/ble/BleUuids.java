/*
 * Fixed Bluetooth LE identifiers. One app UUID is returned as a string, and the service, read and
 * write characteristic and descriptor UUIDs are shared as public static fields.
 */
package app.ble;

import java.util.UUID;

public class BleUuids {
    /**
     * Parses the fixed literal and returns UUID's canonical form, which is lowercase even though
     * the literal is uppercase.
     */
    public static String getAppUuidString() {
        UUID appUuid = UUID.fromString("1ACBAD6E-E1A5-4838-A62A-D35D00C35B01");
        return appUuid.toString();
    }

    public static UUID serviceUuid = UUID.fromString("0000ffab-0000-1000-8000-00805f9b34fb");
    public static UUID readUuid = UUID.fromString("000013a0-0000-1000-8000-00805f9b34fb");
    public static UUID writeUuid = UUID.fromString("000013a1-0000-1000-8000-00805f9b34fb");
    public static UUID descriptorUuid = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
}
