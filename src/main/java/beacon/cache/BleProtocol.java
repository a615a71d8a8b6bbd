/*
 * Holds the GATT UUIDs for the beacon's service, notify and write characteristics, plus the byte
 * helpers BeaconRequests relies on: hex conversion in both directions and big-endian readers at
 * fixed offsets. The UUIDs follow the Bluetooth base UUID form, and 00002902 is the standard
 * Client Characteristic Configuration Descriptor, written to enable notifications.
 */
package beacon.cache;

import kotlin.collections.ArraysKt;
import kotlin.jvm.functions.Function1;

import java.util.Arrays;
import java.util.UUID;

public final class BleProtocol {

    public static final    BleProtocol   INSTANCE = new BleProtocol();

    private static final UUID serviceUuid                 = UUID.fromString( "0000ffab-0000-1000-8000-00805f9b34fb" );
    private static final UUID notifyCharacteristicUuid    = UUID.fromString( "000013a0-0000-1000-8000-00805f9b34fb" );
    private static final UUID writeCharacteristicUuid     = UUID.fromString( "000013a1-0000-1000-8000-00805f9b34fb" );
    private static final UUID clientConfigDescriptorUuid  = UUID.fromString( "00002902-0000-1000-8000-00805f9b34fb" );

    private BleProtocol() {}

    /**
     * The high nibble is shifted left by 4 and added to the low one; "7f" gives 127, and "ff"
     * gives 255, which the cast turns into -1.
     */
    private byte parseHexByte(String hexPair) {
        byte digit1 = (byte) hexDigitValue(hexPair.charAt(0));
        byte digit2 = (byte) hexDigitValue(hexPair.charAt(1));
        return ((byte) ((digit1 << 4) + digit2));
    }

    private int hexDigitValue(char c) {
        // Accepts a-f in either case; any other character throws.
        int digit = Character.digit(c, 16);
        if (!(digit != -1)) {
            throw new IllegalArgumentException("Invalid Hexadecimal Character: " + c);
        }

        return digit;
    }

    public byte[] hexToBytes(String hexString) {
        // Odd lengths throw; "0a1b" gives 0x0a, 0x1b, and an empty string gives an empty array.
        if (!(hexString.length() % 2 != 1)) {
            throw new IllegalArgumentException("Invalid hexadecimal String supplied.");
        } else {
            byte[] bytes = new byte[hexString.length() / 2];

            int i = 0;

            for(int length = hexString.length(); i < length; i += 2) {
                String pair = hexString.substring(i, i + 2);
                bytes[i / 2] = this.parseHexByte(pair);
            }

            return bytes;
        }
    }

    public UUID getServiceUuid() {
        return serviceUuid;
    }

    public UUID getNotifyCharacteristicUuid() {
        return notifyCharacteristicUuid;
    }

    public UUID getWriteCharacteristicUuid() {
        return writeCharacteristicUuid;
    }

    public UUID getClientConfigDescriptorUuid() {
        return clientConfigDescriptorUuid;
    }

    public short readShort(byte[] data, int offset) {
        // Each byte is masked with 0xFF to stop sign extension; the top bit becomes the sign, so
        // 0xFF, 0xFE reads as -2.
        return (short) (((0xFF & data[offset]) << 8) | (0xFF & data[offset + 1]));
    }

    public int readInt(byte[] data, int offset) {
        // Bytes 0, 0, 1, 0 read as 256.
        return ((0xFF & data[offset]) << 24) |
                        ((0xFF & data[offset + 1]) << 16) |
                        ((0xFF & data[offset + 2]) << 8) |
                        ((0xFF & data[offset + 3]));
    }

    public long readLong(byte[] data, int offset) {
        // Each byte is widened to long before shifting, because an int shift by 56 would use only
        // 56 mod 32, that is 24.
        return ((long) (0xFF & data[offset]) << 56) |
                        ((long) (0xFF & data[offset + 1]) << 48) |
                        ((long) (0xFF & data[offset + 2]) << 40) |
                        ((long) (0xFF & data[offset + 3]) << 32) |
                        ((long) (0xFF & data[offset + 4]) << 24) |
                        ((long) (0xFF & data[offset + 5]) << 16) |
                        ((long) (0xFF & data[offset + 6]) << 8) |
                        ((long) (0xFF & data[offset + 7]));
    }

    public int readUnsignedByte(byte[] data, int offset) {
        // Returns 0 to 255; 0xC5 gives 197.
        return 0 | (0xFF & data[offset]);
    }

    public String bytesToHexId(byte[] byteArray, int start) {
        String str;
        // Exactly 16 bytes from start are used, and later bytes are ignored; fewer than 16 gives
        // null. A limit of -1 means the "..." truncation marker never appears.
        if (byteArray.length < (start + 16)) {
            str = null;
        } else {
            byte[] unitIdBytes = ArraysKt.copyOfRange(byteArray, start, start + 16);

            str = ArraysKt.joinToString(unitIdBytes, "", "", "", -1, "...", new Function1<Byte, CharSequence>() {
                @Override
                public CharSequence invoke(Byte b) {
                    byte value = b;
                    StringBuilder sb = new StringBuilder();
                    // %02x prints a Byte in two's complement, so -1 becomes "ff" and every byte
                    // gives two digits.
                    String format = String.format( "%02x" , Arrays.copyOf(new Object[]{Byte.valueOf(value)}, 1));
                    sb.append(format);
                    return sb.toString();
                }
            });
        }

        return str;
    }
}
