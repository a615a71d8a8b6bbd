package app.beacon;

import java.nio.charset.StandardCharsets;

/**
 * Field sizes and big-endian readers of the beacon message protocol. Reads are unsigned, except
 * readLong, which returns the 64 bits as they are.
 */
public class FieldReader {

    public static int byteSize() {
        return 1;
    }

    public static int shortSize() {
        return 2;
    }

    public static int intSize() {
        return 4;
    }

    public static int longSize() {
        return 8;
    }

    public static long readByte(byte[] data, int offset) {
        return data[offset] & 0xFFL;
    }

    public static long readShort(byte[] data, int offset) {
        return (readByte(data, offset) << 8) | readByte(data, offset + 1);
    }

    public static long readInt(byte[] data, int offset) {
        return (readShort(data, offset) << 16) | readShort(data, offset + 2);
    }

    public static long readLong(byte[] data, int offset) {
        return (readInt(data, offset) << 32) | readInt(data, offset + 4);
    }

    /**
     * A text field as the reader's replies carry it (see BeaconCodec.parseTextMessage): one size
     * byte, then the UTF-8 bytes. Text longer than 255 bytes is cut.
     */
    public static byte[] encodeString(String text) {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        int size = Math.min(bytes.length, 0xFF);
        byte[] field = new byte[byteSize() + size];
        field[0] = (byte) size;
        System.arraycopy(bytes, 0, field, byteSize(), size);
        return field;
    }
}
