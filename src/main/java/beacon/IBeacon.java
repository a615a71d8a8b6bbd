package beacon;

import java.util.UUID;

/**
 * An iBeacon identity as a scanner library reports it: proximity UUID, major and minor.
 */
public interface IBeacon {
    UUID getUuid();

    Part getMajor();

    Part getMinor();

    /**
     * A 16-bit part of the identity.
     */
    interface Part {
        int getValue();
    }
}
