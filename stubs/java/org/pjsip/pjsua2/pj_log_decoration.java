/*
 * Stand-in for the PJSIP pjsua2 Java binding (org.pjsip.pjsua2), which no registry serves: only the
 * classes and members the app calls. The real binding is a SWIG wrapper around the native library.
 */
package org.pjsip.pjsua2;

/** Bits of LogConfig's decor: what is added to each log message. */
public enum pj_log_decoration {
    PJ_LOG_HAS_NEWLINE(1024),
    PJ_LOG_HAS_CR(2048);

    private final int value;

    pj_log_decoration(int value) {
        this.value = value;
    }

    public final int swigValue() {
        return value;
    }
}
