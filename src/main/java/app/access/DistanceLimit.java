/*
 * Holds two RSSI thresholds, each clamped in the constructor to a fixed range, so the getters only
 * return values inside those ranges.
 */
package app.access;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class DistanceLimit {

    private final int farDetectionRssi;
    private final int closeDetectionRssi;

    public DistanceLimit(int farDetectionRssi, int closeDetectionRssi) {
        int closeDetection;

        // Clamp both thresholds to their supported ranges
        if (farDetectionRssi > -46) {
            closeDetection = -46;
        } else if (farDetectionRssi < -85) {
            closeDetection = -85;
        } else {
            closeDetection = farDetectionRssi;
        }
        // The far threshold ends up in -85..-46; for example -30 becomes -46 and -90 becomes -85.
        this.farDetectionRssi = closeDetection;

        if (closeDetectionRssi > -25) {
            closeDetection = -25;
        } else if (closeDetectionRssi < -45) {
            closeDetection = -45;
        } else {
            closeDetection = closeDetectionRssi;
        }
        // The close threshold ends up in -45..-25, so the two ranges never overlap; for example
        // -60 becomes -45.
        this.closeDetectionRssi = closeDetection;
    }

    public DistanceLimit(int farDetectionRssi, int closeDetectionRssi, int mask, DefaultConstructorMarker marker) {
        // Mask bit 1 puts -75 in place of the far value and bit 2 puts -35 in place of the close
        // value, and clamping then applies as usual.
        this((mask & 1) != 0 ? -75 : farDetectionRssi, (mask & 2) != 0 ? -35 : closeDetectionRssi);
    }

    public final int getCloseDetectionRssi() {
        return this.closeDetectionRssi;
    }

    public final int getFarDetectionRssi() {
        return this.farDetectionRssi;
    }

    @Override
    public String toString() {
        return "DistanceLimit(farDetectionRssi=" + this.farDetectionRssi + ", closeDetectionRssi=" + this.closeDetectionRssi + ")";
    }
}
