/*
 * Stand-in for the PJSIP pjsua2 Java binding (org.pjsip.pjsua2), which no registry serves: only the
 * classes and members the app calls. The real binding is a SWIG wrapper around the native library.
 */
package org.pjsip.pjsua2;

/** Snapshot of a call, from Call.getInfo(). */
public class CallInfo {
    private final int accId;
    private final String remoteUri;
    private final String callIdString;
    private final pjsip_inv_state state;

    CallInfo(int accId, String remoteUri, String callIdString, pjsip_inv_state state) {
        this.accId = accId;
        this.remoteUri = remoteUri;
        this.callIdString = callIdString;
        this.state = state;
    }

    public int getAccId() {
        return accId;
    }

    /** The remote party as its From header names it, e.g. "Lobby" &lt;sip:100@host&gt;. */
    public String getRemoteUri() {
        return remoteUri;
    }

    /** The SIP Call-ID of the call. */
    public String getCallIdString() {
        return callIdString;
    }

    public pjsip_inv_state getState() {
        return state;
    }
}
