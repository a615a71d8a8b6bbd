/*
 * Stand-in for the PJSIP pjsua2 Java binding (org.pjsip.pjsua2), which no registry serves: only the
 * classes and members the app calls. The real binding is a SWIG wrapper around the native library.
 */
package org.pjsip.pjsua2;

/** One log message, handed to the LogWriter. */
public class LogEntry {
    private final String msg;

    LogEntry(String msg) {
        this.msg = msg;
    }

    public String getMsg() {
        return msg;
    }
}
