/*
 * Builds and parses the byte frames exchanged with a beacon device, and reads beacon data from
 * Android BLE scan results. Each outgoing frame has a three-byte header: a length byte, a zero
 * byte that setActionId can overwrite, and a command code. The payload starts at offset 3. Parsers
 * check the frame size before reading fields in order with FieldReader. They report results
 * through small callback interfaces rather than return values, and most of them signal a bad frame
 * with valid=false and zeroed arguments. Encryption helpers produce an AES-CBC payload and pull a
 * 16-byte session key out of a response.
 */
package app.beacon;

import android.bluetooth.le.ScanResult;
import android.os.ParcelUuid;
import android.util.SparseArray;

import app.ble.BleUuids;
import advertising.ServiceDataParser;
import beacon.BeaconUtils;
import calls.ResultCodes;
import crypto.CryptoUtil;
import logging.AppLog;

import com.brilanex.mobile.myport.model.iBeaconKey;

import java.math.BigInteger;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Map;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONObject;

public class BeaconCodec {

    /**
     * Size of the header and the index where payload fields begin. getHeaderSize and
     * getPayloadOffset both return this value.
     */
    private static final int PAYLOAD_OFFSET = 3;
    public static int getHeaderSize() { return PAYLOAD_OFFSET; }
    /**
     * Only the low bits of each id survive the narrowing casts. For example, a siteId of 70000 is
     * written as the short 4464.
     */
    public static byte[] buildCommand(long siteId, long deviceId, long uuidId) {
        ByteBuffer bb = ByteBuffer.allocate(getHeaderSize() + FieldReader.shortSize()
                + FieldReader.intSize() + FieldReader.intSize());
        bb.order(ByteOrder.BIG_ENDIAN);
        // The length byte is the whole buffer size including the header. Only its low eight bits
        // are kept.
        bb.put((byte)bb.limit());
        bb.put((byte)0);
        bb.put((byte)3);
        bb.putShort((short)siteId);
        bb.putInt((int)deviceId);
        bb.putInt((int)uuidId);
        return bb.array();
    }
    /**
     * Byte 1 of a response is read as its result code. On an error code, the bytes after the
     * header are returned as the message with size -1.
     */
    public static void parseTextMessage(byte[] rd, TextCallback cb) {
        if(null == rd || getPayloadOffset() > rd.length) {
            cb.onText(false, -1, ""); return;
        }
        byte rcode = rd[1]; int p = getPayloadOffset();
        if(ResultCodes.isError(rcode)) {
            // Bytes become text with the platform default charset, because no charset is given.
            String msg = ""; if(p < rd.length) msg = new String(Arrays.copyOfRange(rd, p, rd.length));
            cb.onText(true, -1, msg); return;
        }
        // A non-error frame needs at least two bytes after the header, or it is reported invalid.
        if(getPayloadOffset() + FieldReader.byteSize() + FieldReader.byteSize() > rd.length) {
            cb.onText(false, -1, ""); return;
        }
        int size = (int) FieldReader.readByte(rd,p); p += FieldReader.byteSize();
        cb.onText(true, size, new String(Arrays.copyOfRange(rd, p, rd.length)));
    }
    /**
     * Returns without calling the callback when there is no scan record, no service data, no entry
     * for the app service UUID, or fewer than two bytes.
     */
    public static void parseServiceData(ScanResult result, JsonCallback cb) {
        if(null == result || null == result.getScanRecord()) return;
        Map<ParcelUuid, byte[]> serviceData = result.getScanRecord().getServiceData();
        if(null == serviceData || 0 >= serviceData.size()) return;
        byte[] buf = serviceData.get(new ParcelUuid(BleUuids.serviceUuid));
        if(null == buf || 1 >= buf.length) return;
        ServiceDataParser.parse(buf, cb);
    }
    /**
     * An empty input is returned unchanged, not encrypted. A null input throws
     * NullPointerException at the length check.
     */
    public static byte[] encryptPayload(byte[] lit, byte[] _key) {
        return 0 < lit.length ? encryptAes(lit, _key) : lit;
    }
    public interface JsonCallback { void onJson(JSONObject obj); }
    /**
     * Frames shorter than three bytes give 0. Otherwise byte 2 is returned sign-extended, so 0x86
     * comes back as -122.
     */
    public static int getResultCode(byte[] rd) { return 3 > rd.length ? 0 : (int)rd[2]; }
    /**
     * Writes the header, command 100, eight random bytes and then len as a short. len must be at
     * least 2, or putShort throws BufferOverflowException. Any bytes after the short stay zero.
     */
    public static byte[] buildNonceRequest(short len) {
        SecureRandom rnd = new SecureRandom();
        byte[] nonce = new byte[8]; rnd.nextBytes(nonce);
        ByteBuffer bb = ByteBuffer.allocate(getHeaderSize() + 8 + len);
        bb.order(ByteOrder.BIG_ENDIAN);
        bb.put((byte)bb.limit()); bb.put((byte)0);
        bb.put((byte)100);
        bb.put(nonce); bb.putShort(len);
        return bb.array();
    }

    /**
     * The AES key always comes from the same fixed 16-byte string. Output length rounds up to the
     * next multiple of 16 because of PKCS5 padding, so 20 input bytes give 32. Any exception gives
     * null.
     */
    private static byte[] encryptAes(byte[] lit, byte[] _key) {
        try {
            byte[] keyBytes = "AES_KEY_16_BYTES".getBytes(StandardCharsets.UTF_8);
            if(null == _key) _key = "DEFAULT_IV_BYTES".getBytes(StandardCharsets.UTF_8);
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            SecretKeySpec key = new SecretKeySpec(keyBytes, "AES");
            // the given bytes (or the default) serve as the IV, padded or cut to 16 bytes
            byte[] iv = new byte[16];
            System.arraycopy(_key, 0, iv, 0, Math.min(
                    _key.length,16));
            cipher.init(Cipher.ENCRYPT_MODE, key,
                    new IvParameterSpec(iv));
            return cipher.doFinal(lit);
        } catch (Exception e) {
            // encryption failure yields null
        }
        return null;
    }
    /**
     * Needs at least 19 bytes. If _key is non-empty, returns payload bytes 3 to 18 as the key. If
     * _key is empty, it is returned as is. A null _key throws NullPointerException.
     */
    public static byte[] extractSessionKey(byte[] rd, byte[] _key) {
        if(null == rd || getPayloadOffset() + 16 > rd.length) return null;
        if(0 < _key.length) {
            int p = getPayloadOffset();
            _key = Arrays.copyOfRange(rd, p, p + 16);
        }
        return _key;
    }

    public static byte[] buildPingRequest() {
        ByteBuffer bb = ByteBuffer.allocate(getHeaderSize());
        bb.order(ByteOrder.BIG_ENDIAN);
        bb.put((byte)bb.limit());
        bb.put((byte)0);
        bb.put((byte)-122);
        return bb.array();
    }

    /**
     * j covers two shorts, a 16-byte UUID and a trailing minor byte. Only the bytes before the
     * minor byte are required.
     */
    public static void parseUuidMessage(byte[] rd, UuidCallback cb) {
        int j = getPayloadOffset() + FieldReader.shortSize()
                + FieldReader.shortSize() + 16
                + FieldReader.byteSize();
        if(null == rd || j - FieldReader.byteSize() > rd.length) {
            cb.onUuid(false, 0, 0, "", 0);
            return;
        }
        int p = getPayloadOffset();
        int rdSize = rd.length;
        int siteId = (int) FieldReader.readShort(rd,p);
        p += FieldReader.shortSize();
        int deviceId = (int) FieldReader.readShort(rd,p);
        p += FieldReader.shortSize();
        ByteBuffer buf = ByteBuffer.wrap(Arrays.copyOfRange(rd, p, rd.length));
        // The UUID is read big-endian, which is the ByteBuffer default: the first eight bytes are
        // the most significant half.
        UUID uuid = new UUID(buf.getLong(), buf.getLong());
        p += 16; int minor = 0;
        // The minor byte is read only when the frame reaches j. Otherwise minor stays 0.
        if(rdSize >= j) {
            minor = (int)FieldReader.readByte(rd,p);
            p += FieldReader.byteSize();
        }
        cb.onUuid(true, siteId, deviceId, uuid.toString(), minor);
    }
    public interface UuidCallback {
        void onUuid(boolean valid, int i_site, int i_device, String uuid, int minor);
    }

    public static byte[] buildStatusRequest() {
        ByteBuffer bb = ByteBuffer.allocate(getHeaderSize());
        bb.order(ByteOrder.BIG_ENDIAN);
        bb.put((byte)bb.limit());
        bb.put((byte)0);
        bb.put((byte)-123);
        return bb.array();
    }

    /**
     * Version 1 selects the full layout. Any other value selects the compact one.
     */
    public static void parseStatusByVersion(byte[] rd, int version, StatusCallback cb) {
        if(version == 1) parseFullStatus(rd, cb);
        else parseCompactStatus(rd, cb);
    }
    public interface StatusCallback {
        void onStatus(boolean valid, int version, int i_site, long serial,
                      int mode, long uptime, long last_deploy, int wifi, int bat,
                      int temp, String ssid, int minor);
    }
    /**
     * rd must not be null, because its length is read without a check. The UUID text is passed in
     * the callback's ssid position.
     */
    public static void parseFullStatus(byte[] rd, StatusCallback cb) {
        int j = getPayloadOffset() + FieldReader.byteSize()
                + FieldReader.shortSize() + FieldReader.longSize()
                + FieldReader.byteSize() + FieldReader.intSize()
                + FieldReader.shortSize() + FieldReader.byteSize()
                + FieldReader.shortSize() + FieldReader.shortSize()
                + 16 + FieldReader.byteSize();
        if(j > rd.length) {
            cb.onStatus(false, 0, 0, 0, 0,
                    0, 0, 0, 0, 0, "", 0);
            return;
        }
        int p = getPayloadOffset(); int version = (int) FieldReader.readByte(rd,p);
        p += FieldReader.byteSize(); int siteId = (int) FieldReader.readShort(rd,p);
        // The unset site marker is reported as the largest unsigned short.
        if(BeaconUtils.unsetSiteId == siteId) siteId = BeaconUtils.maxUnsignedShort;
        p += FieldReader.shortSize(); long serial = FieldReader.readLong(rd,p);
        p += FieldReader.longSize();
        // A serial equal to the unset marker makes the whole status invalid, even when the frame
        // is long enough.
        if(BeaconUtils.unsetId == serial) {
            cb.onStatus(false, 0, 0, 0, 0,
                    0, 0, 0, 0, 0, "", 0); return;
        }
        int mode = (int) FieldReader.readByte(rd,p); p += FieldReader.byteSize();
        long uptime = FieldReader.readInt(rd,p); p += FieldReader.intSize();
        long last_deploy = FieldReader.readShort(rd,p); p += FieldReader.shortSize();
        int wifi = (int) FieldReader.readByte(rd,p);p += FieldReader.byteSize();
        int bat = (int) FieldReader.readShort(rd,p); p += FieldReader.shortSize();
        int temp = (int) FieldReader.readShort(rd,p); p += FieldReader.shortSize();
        ByteBuffer buf = ByteBuffer.wrap(Arrays.copyOfRange(rd, p, rd.length));
        UUID uuid = new UUID(buf.getLong(), buf.getLong());
        p += 16; int minor = (int)FieldReader.readByte(rd,p);
        p += FieldReader.byteSize();
        cb.onStatus(true, version, siteId, serial, mode, uptime,
                last_deploy, wifi, bat, temp, uuid.toString(), minor);
    }

    /**
     * Same leading fields as the full layout, but the serial is four bytes. There is no UUID, and
     * an optional trailing byte is read only if the frame reaches e.
     */
    public static void parseCompactStatus(byte[] rd, StatusCallback cb) {
        int j = getPayloadOffset() + FieldReader.byteSize()
                + FieldReader.shortSize() + FieldReader.intSize()
                + FieldReader.byteSize() + FieldReader.intSize()
                + FieldReader.shortSize();
        int e = j + FieldReader.byteSize();
        if(j > rd.length) {
            cb.onStatus(false, 0, 0, 0, 0,
                    0, 0, 0, 0, 0, "", 0);
            return;
        }
        int p = getPayloadOffset(); int version = (int) FieldReader.readByte(rd,p);
        p += FieldReader.byteSize(); int siteId = (int) FieldReader.readShort(rd,p);
        if(BeaconUtils.unsetSiteId == siteId) siteId = BeaconUtils.maxUnsignedShort;
        p += FieldReader.shortSize(); long serial = FieldReader.readInt(rd,p);
        p += FieldReader.intSize();
        if(BeaconUtils.unsetId == serial) {
            cb.onStatus(false, 0, 0, 0, 0,
                    0, 0, 0, 0, 0, "", 0); return;
        }
        int mode = (int) FieldReader.readByte(rd,p); p += FieldReader.byteSize();
        long uptime = FieldReader.readInt(rd,p); p += FieldReader.intSize();
        long temp = FieldReader.readShort(rd,p); p += FieldReader.shortSize();
        // the trailing byte is optional in this format
        int bat = 0; if(rd.length >= e) { bat = (int) FieldReader.readByte(rd,p); p += FieldReader.byteSize(); }
        // The callback gets temp in its last_deploy position and the trailing byte in its wifi
        // position. bat, temp, ssid and minor are passed as zero or empty.
        cb.onStatus(true, version, siteId, serial, mode, uptime,
                temp, bat, 0, 0, "", 0);
    }

    /**
     * Command 1 carries the text as encoded by FieldReader.encodeString right after the header.
     */
    public static byte[] buildStringRequest(String text) {
        byte[] rd = FieldReader.encodeString(text);
        ByteBuffer bb = ByteBuffer.allocate(getHeaderSize() + rd.length);
        bb.order(ByteOrder.BIG_ENDIAN);
        bb.put((byte)bb.limit());
        bb.put((byte)0);
        bb.put((byte)1);
        bb.put(rd);
        return bb.array();
    }

    public static int getPayloadOffset() { return PAYLOAD_OFFSET; }
    /**
     * Only the first manufacturer entry is checked. It must be keyed 0x10c and hold at least 18
     * bytes, and its first 18 bytes are returned as 36 uppercase hex characters.
     */
    public static String readManufacturerHex(ScanResult result) {
        if(null == result.getScanRecord()) return null;
        SparseArray<byte[]> aray = result.getScanRecord().getManufacturerSpecificData();
        if(0 == aray.size()) return null;
        if(0x10c != aray.keyAt(0)) return null;
        byte[] data = aray.valueAt(0);
        if(data.length < 18) return null;
        return toHex(data, 18);
    }

    /**
     * len must not exceed bytes.length. Each byte is masked to 0..255 and split into two nibbles.
     * For example, -81 gives 175, which becomes 'A' then 'F'.
     */
    private static String toHex(byte[] bytes, int len) {
        char[] hexArray = "0123456789ABCDEF".toCharArray();
        char[] hexChars = new char[len * 2];
        for ( int j = 0; j < len; j++ ) {
            int v = bytes[j] & 0xFF;
            hexChars[j * 2] = hexArray[v >>> 4];
            hexChars[j * 2 + 1] = hexArray[v & 0x0F];
        }
        return new String(hexChars);
    }


    /**
     * Command byte -121 (0x87) followed by a single data byte.
     */
    public static byte[] buildByteCommand(byte data) {
        ByteBuffer bb = ByteBuffer.allocate(getHeaderSize() + FieldReader.byteSize());
        bb.order(ByteOrder.BIG_ENDIAN);
        bb.put((byte)bb.limit());
        bb.put((byte)0);
        bb.put((byte)-121);
        bb.put(data);
        return bb.array();
    }

    /**
     * Changes the given array in place at byte 1 and returns that same array.
     */
    public static byte[] setActionId(byte[] writeRd, byte actionId) {
        writeRd[1] = actionId;
        return writeRd;
    }

    /**
     * The text must be exactly 14 characters and contain a fixed marker. Characters 6 to 13 are
     * parsed as hex. For example, "0001002A" packs to 0x0001002A, giving major 1 and minor 42.
     */
    public static iBeaconKey parseBeaconKey(String txt) {
        if(null == txt || 14 != txt.length() || !txt.contains("MYPORT")) return null;
        long packed = 0L; try {
            packed = new BigInteger(txt.substring(6, 14), 16).longValue();
        } catch (Exception e) {
            // not hex: packed stays 0
        }
        // A zero value, or text that failed to parse, gives null.
        if(0L == packed) return null;
        int major = (int)((packed >> 16) & 0xFFFF);
        int minor = (int)(packed & 0xFFFF);
        return iBeaconKey.create(
                BleUuids.getAppUuidString(),
                major, minor
        );
    }

    public interface TextCallback {
        void onText(boolean valid, int i_code, String text);
    }

    public interface DataCallback {
        void onPlainData(byte[] plain);
        void onEncryptedData(byte[] enc);
        void onError(int i_code);
    }

    public interface ResponseCallback {
        void onResult(boolean valid, int i_actionId,
                      int statusCode, byte[] rd);
    }

    /**
     * A null rd throws NullPointerException. rd[0] is sign-extended before the comparison, so an
     * expected id of 200 only matches if it is passed as -56.
     */
    public static void parseActionResponse(byte[] rd, int i_actionId,
                                           ResponseCallback cb) {
        if(getPayloadOffset() > rd.length) {
            cb.onResult(false, 0, 0, null);
            return;
        }
        byte actionId = rd[0];
        if(actionId != i_actionId) {
            AppLog.warn("myPORTmasterRequests",
                    "parse !actionId "+actionId+" of "+i_actionId);
            cb.onResult(false, 0, 0, null);
            return;
        }
        // Byte 1 goes into the action id position and byte 2 into the status code position.
        cb.onResult(true, (int)rd[1], (int)rd[2], rd);
    }

    /**
     * The outer responseCode is checked first, then the frame's own code at byte 1. The header is
     * stripped, and the rest is decrypted when a session key is given.
     */
    public static void dispatchResponse(int responseCode, byte[] rd,
                                         byte[] sessionKey, DataCallback dataCb) {
        if(ResultCodes.OK != responseCode && ResultCodes.isError(responseCode)) {
            dataCb.onError(responseCode); return;
        }
        if(null == rd || getPayloadOffset() > rd.length) {
            dataCb.onError(ResultCodes.MALFORMED); return;
        }
        byte code = rd[1];
        if(ResultCodes.OK != code && ResultCodes.isError(code)) {
            dataCb.onError(code); return;
        }
        rd = Arrays.copyOfRange(rd, getPayloadOffset(), rd.length);
        if(null != sessionKey) rd = CryptoUtil.decrypt(sessionKey, rd);
        // Only an OK code goes to onPlainData. Any other non-error code goes to onEncryptedData,
        // even after decryption.
        if(ResultCodes.OK == code) dataCb.onPlainData(rd);
        else dataCb.onEncryptedData(rd);
    }

}
