/*
 * Stand-in for the PJSIP pjsua2 Java binding (org.pjsip.pjsua2), which no registry serves: only the
 * classes and members the app calls. The real binding is a SWIG wrapper around the native library.
 */
package org.pjsip.pjsua2;

/**
 * Media settings. The stand-in carries no audio (no RTP), so they are only kept: it answers calls
 * with the offered audio stream declined.
 */
public class MediaConfig {
    private boolean hasIoqueue = true;
    private long clockRate = 16000;
    private long quality = 8;
    private long ecOptions;
    private long ecTailLen = 200;
    private long threadCnt = 1;

    public void setHasIoqueue(boolean hasIoqueue) {
        this.hasIoqueue = hasIoqueue;
    }

    public void setClockRate(long clockRate) {
        this.clockRate = clockRate;
    }

    public void setQuality(long quality) {
        this.quality = quality;
    }

    public void setEcOptions(long ecOptions) {
        this.ecOptions = ecOptions;
    }

    public void setEcTailLen(long ecTailLen) {
        this.ecTailLen = ecTailLen;
    }

    public void setThreadCnt(long threadCnt) {
        this.threadCnt = threadCnt;
    }
}
