/*
 * Decodes BLE advertisement payloads into model objects. Beacon info comes from a
 * manufacturer-data SparseArray, and floor lists, destination hashes and lock data come from raw
 * byte arrays. Byte 0 of each raw array holds a message type in its low nibble and a count in its
 * high nibble. getMessageType gates each raw parser, so a payload of another type gives null.
 * parseBeaconInfo instead checks the record length against a per-version table and then reads
 * fixed offsets through BleProtocol; failed checks return null rather than throwing.
 */
package beacon.cache;

import android.util.SparseArray;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.access.CabinPart;
import app.access.DoorState;
import app.access.Location;
import app.access.LockState;

import com.brilanex.mobile.sdk.api.ble.ActionType;

import kotlin.TuplesKt;
import kotlin.collections.MapsKt;
import kotlin.jvm.internal.Intrinsics;

import notifications.Logger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class AdvertisementParser {
    /**
     * Maps a version number to the exact record length it must have. Only version 0 is listed,
     * with 16 bytes.
     */
    @NonNull
    private final static Map<Integer, Integer> expectedSizes = MapsKt.mapOf(TuplesKt.to(0, 16));

    /**
     * Masks the byte to 0..255 before the lookup. Versions absent from the table give -1, which no
     * array length can equal, so parseBeaconInfo rejects them.
     */
    @NonNull
    public static final Number expectedSize(byte version) {
        // Get expected size
        Number expectedSize = expectedSizes.getOrDefault(version & 0xff, -1);

        return expectedSize;
    }

    @Nullable
    public static final BeaconRecord parseBeaconInfo(@Nullable SparseArray<byte[]> parsedData) {
        // Exactly one entry is accepted; null, an empty array or a multi-entry array returns null.
        if (parsedData == null || parsedData.size() != 1) {
            Logger.instance.error(
                    "AdvertisementData",
                    "parseBeaconInfoData() - size not equal 1 size=" + (parsedData != null ? parsedData.size() : null));
            return null;
        }

        // Get corresponding data
        Logger.instance.debug("AdvertisementData", "parseBeaconInfoData() - manufacturerSpecificData: " + parsedData.keyAt(0));
        // The payload is fetched by the fixed key 268, not by keyAt(0), so a single entry stored
        // under another key ends here with null.
        byte[] dataArray = parsedData.get(268);

        if (dataArray == null) {
            Logger.instance.error(
                    "AdvertisementData",
                    "parseBeaconInfoData() - dataArray is null, manufacturerSpecificData: " + parsedData.keyAt(0));
            return null;
        }

        // Check if empty
        if (dataArray.length == 0) {
            Logger.instance.error(
                    "AdvertisementData",
                    "parseBeaconInfoData() - dataArray is empty, manufacturerSpecificData: " + parsedData.keyAt(0));
            return null;
        }

        Logger.instance.debug("AdvertisementData", "parseBeaconInfoData() - data size: " + dataArray.length);

        // Get flags - version
        BeaconRecord beaconRecord = new BeaconRecord();

        BleProtocol utils = BleProtocol.INSTANCE;
        int current = utils.readUnsignedByte(dataArray, 0);

        // Masking with 127 clears the top bit, so a first byte of 0x80 gives version 0.
        byte versionByte = (byte) (((byte) current) & 127);
        beaconRecord.setFlags(versionByte);

        Logger.instance.debug("AdvertisementData", "parseBeaconInfoData() - version: " + String.valueOf(beaconRecord.getFlags() & 0xFF));

        // Check size
        if (dataArray.length != expectedSize(beaconRecord.getFlags()).intValue()) {
            Logger.instance.error(
                    "AdvertisementData",
                    "parseBeaconInfoData() - version: " + String.valueOf(beaconRecord.getFlags() & 0xFF) +
                            ", has size " + dataArray.length + ", expected " + expectedSize(beaconRecord.getFlags()));
            return null;
        }

        // Parse contents
        beaconRecord.setTxPower(utils.readShort(dataArray, 1));

        // Byte 3 packs two fields: the low nibble is the state, and the high nibble shifted down
        // by 4 is the ignore flags. For 0x52 the state is 2 and the flags are 5.
        int currentState = utils.readUnsignedByte(dataArray, 3) & 15;
        beaconRecord.setState(CabinPart.Companion.fromValue((byte) currentState));

        int ignoreFlagsInt = utils.readUnsignedByte(dataArray, 3) & 240;
        beaconRecord.ignoreFlags((byte) (ignoreFlagsInt >>> 4));

        short zone = utils.readShort(dataArray, 4);
        short floor = (short) utils.readUnsignedByte(dataArray, 6);

        beaconRecord.setMajor(utils.readShort(dataArray, 7));
        beaconRecord.setMinor(utils.readShort(dataArray, 9));
        utils.readUnsignedByte(dataArray, 11);

        // Masking with 0xffffffffL reads the value as unsigned, so a raw -1 becomes 4294967295.
        long durationLong = utils.readInt(dataArray, 12) & 0xffffffffL;

        beaconRecord.setDuration(durationLong);

        // The floor byte carries an offset of 50, so a raw 52 gives floor 2. The zone short is
        // widened as unsigned, so -1 becomes 65535.
        beaconRecord.setInfo(
                new Location(
                        (short) (floor - 50),
                        Integer.valueOf(zone & 0xffff),
                        null,
                        null,
                        12,
                        null));

        return beaconRecord;
    }

    /**
     * Walks entries from byte 1. An entry's first byte holds a door count in its top two bits (0
     * to 3) and an identifier in its low six bits. The second byte is the floor plus 50, followed
     * by one byte per door, then one hash byte only when the header count is above zero. Example:
     * with header count 1, the bytes 0x85, 0x34, a, b, h give identifier 5, two doors, floor 2,
     * hash h and a step of 5.
     */
    @Nullable
    public static final List<ScanRecord> parseFloorList(@NonNull byte[] data) {
        Intrinsics.checkNotNullParameter(data, "data");

        if (AdvertisementParser.getMessageType(data) != ActionType.Lift) {
            return null;
        }

        Integer headerCount = AdvertisementParser.getHeaderCount(data);

        if (headerCount == null) {
            return null;
        }

        int packetCount = headerCount;

        List<ScanRecord> floorList =
                new ArrayList<>();

        int i = 1;

        while (i < data.length) {
            int doorCount = (data[i] & 0xff & 0xC0) >> 6;
            int step = packetCount > 0 ? doorCount + 3 : doorCount + 2;

            // An entry that would run past the end stops the walk, and the complete entries before
            // it are still returned. A header-only array returns an empty list.
            if (i + step > data.length) {
                break;
            }

            Set<DoorState> doors = new LinkedHashSet<>();

            for (int j = 0; j < doorCount; j++) {
                DoorState door = DoorState.Companion.fromRawDoorState(data[i + 2 + j] & 0xff);
                doors.add(door);
            }

            Integer destinationHash =
                    packetCount > 0 ? (data[i + 2 + doorCount] & 0xff) : null;

            floorList.add(new ScanRecord(
                    (data[i] & 0xff & 0x3f),
                    doorCount,
                    (data[i + 1] & 0xff) - 50,
                    doors,
                    destinationHash));

            i += step;
        }

        return floorList;
    }

    @Nullable
    public static final String parseDestinationHash(@NonNull byte[] data) {
        Intrinsics.checkNotNullParameter(data, "data");

        if (AdvertisementParser.getMessageType(data) != ActionType.DestinationHash) {
            return null;
        }

        BleProtocol utils = BleProtocol.INSTANCE;

        byte[] array = Arrays.copyOf(data, data.length);
        Intrinsics.checkNotNullExpressionValue(array, "java.util.Arrays.copyOf(this, size)");

        // The hex id is built from byte 1 onward, past the header byte.
        String substring = utils.bytesToHexId(array, 1);

        return substring;
    }

    /**
     * Reads the cabin number from offset 1, the lock state from byte 9 and the door state from
     * byte 10. That is why fewer than 11 bytes gives null.
     */
    @Nullable
    public static final LockAdvertisementData parseLockData(@NonNull byte[] data) {
        Intrinsics.checkNotNullParameter(data, "data");

        if (AdvertisementParser.getMessageType(data) != ActionType.Lock) {
            return null;
        }

        if (data.length < 11) {
            return null;
        }

        BleProtocol utils = BleProtocol.INSTANCE;
        byte[] array = Arrays.copyOf(data, data.length);
        Intrinsics.checkNotNullExpressionValue(array, "java.util.Arrays.copyOf(this, size)");

        long cabinNumber = utils.readLong(array, 1);
        LockState lockState = LockState.Companion.fromValue(data[9] & 0xff);
        DoorState doorState = DoorState.Companion.fromValue(data[10] & 0xff);

        return new LockAdvertisementData(cabinNumber, lockState, doorState, null);
    }

    /**
     * An empty array maps to ActionType.None, which none of the three raw parsers accepts.
     */
    @NonNull
    private static final ActionType getMessageType(@NonNull byte[] bytes) {
        return bytes.length == 0
                ? ActionType.None
                : ActionType.Companion.fromValue((bytes[0] & 0xff) & 0xf);
    }

    /**
     * Null only for an empty array; otherwise the high nibble, 0 to 15, so 0x31 gives 3.
     */
    @Nullable
    private static final Integer getHeaderCount(@NonNull byte[] bytes) {
        return bytes.length == 0 ? null : ((bytes[0] & 0xff) & 0xf0) >> 4;
    }
}
