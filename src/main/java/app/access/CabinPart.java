/*
 * Maps one-byte cabin part codes to enum constants, and the companion's fromValue does the reverse
 * lookup over a cached values array. The codes are powers of two, but the lookup needs an exact
 * match, so a combined value falls back to None. The legacy Vcl code from CabinPartLegacy is
 * checked after the search and wins over any match.
 */
package app.access;

import kotlin.jvm.internal.DefaultConstructorMarker;

public enum CabinPart {
    None((byte) 0x0),
    Lift((byte) 0x1),
    Gate((byte) 0x2),
    Door((byte) 0x4),
    Vct((byte) 0x8),
    Vcl((byte) 0x10);

    public static final CabinPartCompanion Companion = new CabinPartCompanion(null);

    private final byte value;
    /**
     * Filled once in the static block and handed out as the same array by getValues, so a caller
     * that writes into it changes what fromValue searches.
     */
    private static final CabinPart[] VALUES;

    static {
        VALUES = values();
    }

    CabinPart(byte value) {
        this.value = value;
    }

    public final byte getValue() {
        return this.value;
    }

    public final static CabinPart[] getValues() {
        return VALUES;
    }

    public static final class CabinPartCompanion {
        private CabinPartCompanion() {
        }

        public /* synthetic */ CabinPartCompanion(DefaultConstructorMarker marker) {
            this();
        }

        /**
         * Example: 0x4 gives Door, 0x10 gives Vcl, 0xA matches no constant but gives Door, and 0x3
         * matches nothing and gives None.
         */
        public final CabinPart fromValue(byte value) {
            CabinPart cabinPart = null;
            CabinPart[] parts = getValues();
            int intermediate = parts.length;
            int i = 0;

            while (true) {
                if (i < intermediate) {
                    CabinPart candidate = parts[i];
                    if (candidate.getValue() == value) {
                        cabinPart = candidate;
                        break;
                    }
                    ++i;
                    continue;
                }
                break;
            }

            // The legacy Vcl value is reported as a door
            if (value == CabinPartLegacy.Vcl.getValue()) {
                return Door;
            }

            return cabinPart != null ? cabinPart : None;
        }
    }

}
