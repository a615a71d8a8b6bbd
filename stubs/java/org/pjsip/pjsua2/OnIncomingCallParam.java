/*
 * Stand-in for the PJSIP pjsua2 Java binding (org.pjsip.pjsua2), which no registry serves: only the
 * classes and members the app calls. The real binding is a SWIG wrapper around the native library.
 */
package org.pjsip.pjsua2;

/** Argument of Account.onIncomingCall: the new call's id and its INVITE. */
public class OnIncomingCallParam {
    private final int callId;
    private final SipRxData rdata;

    OnIncomingCallParam(int callId, SipRxData rdata) {
        this.callId = callId;
        this.rdata = rdata;
    }

    public int getCallId() {
        return callId;
    }

    public SipRxData getRdata() {
        return rdata;
    }
}
