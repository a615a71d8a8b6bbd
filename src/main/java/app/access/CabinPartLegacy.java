/*
 * Older one-byte cabin part codes that match CabinPart except Vcl, which is 0xA here instead of
 * 0x10.
 */
package app.access;

public enum CabinPartLegacy {
    None((byte) 0x0),
    Lift((byte) 0x1),
    Gate((byte) 0x2),
    Door((byte) 0x4),
    Vct((byte) 0x8),
    Vcl((byte) 0xA);

    private final byte value;

    CabinPartLegacy(byte value) {
        this.value = value;
    }

    public final byte getValue() {
        return this.value;
    }
}
