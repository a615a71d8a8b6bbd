/*
 * Static constants and helpers for beacon ids, type codes and MAC-style values. A MAC is held as a
 * long whose lowest byte is the first dotted field. macToLong and longToMac convert between the
 * two forms, and macBytes splits a long into eight bytes, lowest first. patternToBytes turns a
 * dotted pattern with '*' wildcards into bytes, which matchesMac compares with those bytes.
 * typeFromName maps a service name to a type code, and sha256Hex gives a lowercase hex digest.
 */
package beacon;

import android.text.TextUtils;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class BeaconUtils {

    public static int unsetSiteId = 0;
    public static int maxShortId = 0xfff0;
    public static int maxUnsignedShort = 0xffff;
    public static int unsetId = 0;
    public static int wildcardByte = 0xff;
    public static BigInteger hashMask = new BigInteger("FFFFFFFFFFFFFFF0", 16);
    public static long unsetLong = -1;
    public static long maxUnsignedInt = 0xffffffffL;
    public static long unsetLongMask = -1;
    public static int maxServiceId = 0xffff;
    /**
     * typeUnknown and typeNone share the value 0; minServiceType and maxServiceType limit
     * Service2.isSupported to codes 1 through 14.
     */
    public static int typeUnknown = 0;
    public static int typeNone = 0;
    public static int typeLift = 1;
    public static int typeGate = 2;
    public static int typeLock = 3;
    public static int typeVct = 4;
    public static int typeVcl = 5;
    public static int typeBleGateway = 6;
    public static int typeIBeacon = 9;
    public static int typeSlave = 10;
    public static int typeMaster = 11;
    public static int typeSite = 13;
    public static int typeSiteBackground = 14;
    public static int minServiceType = typeLift;
    public static int maxServiceType = typeSiteBackground;

    public static String typeName(int type) {
        // Codes 0 to 4 have names, and every other code yields "???".
        String label = "???";
        switch (type) {
            case 0: label = "unknown"; break;
            case 1: label = "blueGiga"; break;
            case 2: label = "broadcom"; break;
            case 3: label = "blueGecko"; break;
            case 4: label = "nordic"; break;
        }
        return label;
    }

    public static boolean matchesMac(byte[] pattern, long mac) {
        // Patterns longer than eight bytes and a MAC of 0 never match. A shorter pattern checks
        // only the lowest bytes of the MAC.
        if (pattern == null || (8 < pattern.length) || BeaconUtils.unsetId == mac) {
            return false;
        }
        boolean ret = true;
        int pos = 0;

        byte[] macBytes = BeaconUtils.macBytes(mac);
        for (byte patternByte : pattern) {
            // Pattern byte 0xff is a wildcard, masked because Java bytes are signed. Example:
            // pattern {10, 0xff} matches MAC 0x050A, since byte 0 is 10 and byte 1 is skipped.
            if (BeaconUtils.wildcardByte == (patternByte & 0xff) || patternByte == macBytes[pos]) {
                pos++;
                continue;
            }
            ret = false;
            break;
        }
        return ret;
    }

    /**
     * Index 0 holds the lowest byte, which matches the field order of macToLong.
     */
    static byte[] macBytes(long mac) {
        byte[] bytes = new byte[] {
                (byte)((mac >> 0) & 0xff),
                (byte)((mac >> 8) & 0xff),
                (byte)((mac >> 16) & 0xff),
                (byte)((mac >> 24) & 0xff),
                (byte)((mac >> 32) & 0xff),
                (byte)((mac >> 40) & 0xff),
                (byte)((mac >> 48) & 0xff),
                (byte)((mac >> 56) & 0xff)
        };
        return bytes;
    }

    public static String sha256Hex(String original) {
        try {
            MessageDigest md;
            md = MessageDigest.getInstance("SHA-256");

            //Reset the digest
            md.reset();
            byte[] digest = md.digest(original.getBytes(StandardCharsets.UTF_8));

            StringBuffer hexString = new StringBuffer();
            for (int i = 0; i < digest.length; i++) {
                // Adding 0x100 forces three hex digits, so dropping the first leaves a zero-padded
                // pair: byte 0x0a becomes "10a", then "0a".
                hexString.append(Integer.toString((digest[i] & 0xff) + 0x100, 16).substring(1));
            }
            return hexString.toString();
        } catch (Exception e) {
            return "";
        }
    }

    public static long macToLong(String macStr) {
        long mac = BeaconUtils.unsetId;
        if (macStr != null) {
            String[] macBytes = TextUtils.split(macStr, "\\.");
            List<String> macBytesList = new ArrayList<>(Arrays.asList(macBytes));
            // Only four fields are accepted, and any other count returns 0. A field that is not a
            // number throws NumberFormatException.
            if (4 == macBytesList.size()) {
                for (int i = 3; 0 <= i; i--) {
                    mac = (mac << 8) + Integer.parseInt(macBytesList.get(i));
                }
            }
        }
        return mac;
    }

    public static byte[] patternToBytes(String pattern) {
        // This empty array is the result for every malformed pattern.
        byte[] bytes = new byte[0];
        StringBuilder sb = new StringBuilder();
        long num = BeaconUtils.unsetId;
        for (int i = 0; i < pattern.length(); i++) {
            int key = pattern.charAt(i);
            switch (key) {
                case '.':
                    // Ends a field and keeps only its low eight bits.
                    sb.append((char) (num & 0xff));
                    num = BeaconUtils.unsetId;
                    break;
                case '*':
                    // A '*' is accepted only while the field's value is still 0, and it sets the
                    // field to 0xff; any later digit in that field is rejected.
                    if (BeaconUtils.unsetId == num) {
                        num = BeaconUtils.wildcardByte;
                    } else {
                        return bytes;
                    }
                    break;
                default:
                    if (BeaconUtils.wildcardByte == num || !Character.isDigit((char)key)) {
                        return bytes;
                    }
                    num = num * 10 + (key - '0');
                    break;
            }
        }
        // Appends the last field, which has no trailing dot. Example: "10.*.3.4" gives {10, 0xff,
        // 3, 4}.
        sb.append((char) (num & 0xff));
        if ((4 != sb.length()) && (8 != sb.length())) {
            return bytes;
        }
        // ISO-8859-1 maps chars 0 to 255 one to one onto bytes, so each field becomes exactly one
        // byte.
        bytes = sb.toString().getBytes(StandardCharsets.ISO_8859_1);
        return bytes;
    }

    public static int typeFromName(String label) {
        int type = BeaconUtils.typeNone;
        // Matching ignores case, and names not listed give typeNone.
        String lbl = label.toLowerCase();
        if (lbl.equals("gate")) {
            type = BeaconUtils.typeGate;
        } else if (lbl.equals("lift")) {
            type = BeaconUtils.typeLift;
        } else if (lbl.equals("lock")) {
            type = BeaconUtils.typeLock;
        } else if (lbl.equals("vct")) {
            type = BeaconUtils.typeVct;
        } else if (lbl.equals("vcl")) {
            type = BeaconUtils.typeVcl;
        } else if (lbl.equals("sitebackground")) {
            type = BeaconUtils.typeSiteBackground;
        } else if (lbl.equals("ibeacon")) {
            type = BeaconUtils.typeIBeacon;
        } else if (lbl.equals("slave")) {
            type = BeaconUtils.typeSlave;
        } else if (lbl.equals("site")) {
            type = BeaconUtils.typeSite;
        }
        return type;
    }

    public static String longToMac(long numValue) {
        long num = numValue;
        List<String> macBytesList = new ArrayList<>();
        if (BeaconUtils.maxUnsignedInt >= num) {
            for (int i = 3; 0 <= i; i--) {
                macBytesList.add(Long.toString(num & 0xff));
                num = (num >> 8);
            }
        } else {
            for (int i = 7; 0 <= i; i--) {
                macBytesList.add(Long.toString(num & 0xff));
                num = (num >> 8);
            }
        }
        return TextUtils.join(".", macBytesList);
    }
}
