/*
 * Stand-in for the PJSIP pjsua2 Java binding (org.pjsip.pjsua2), which no registry serves: only the
 * classes and members the app calls. See Endpoint for what the stand-in does.
 */
package org.pjsip.pjsua2;

/**
 * A call, bound to the library's call of the given id (the one Account.onIncomingCall names). The
 * newest Call object of an id gets its onCallState callbacks. The app subclasses it.
 */
public class Call {
    private final Endpoint.CallSession session;

    public Call(Account account, int callId) {
        Endpoint ep = Endpoint.current();
        session = ep == null ? null : ep.session(callId);
        if (session != null) {
            session.owner = this;
        }
    }

    /** Answers the incoming call with the status code of prm: 1xx rings, 2xx accepts, 3xx-6xx refuse. */
    public void answer(CallOpParam prm) throws Exception {
        if (session == null || session.state == pjsip_inv_state.PJSIP_INV_STATE_DISCONNECTED) {
            throw new Exception("answer: the call is not active (PJSIP_ESESSIONTERMINATED)");
        }
        if (session.finalSent) {
            throw new Exception("answer: the call was answered already (PJ_EINVALIDOP)");
        }
        pjsip_status_code code = prm.getStatusCode();
        int value = code.swigValue();
        session.respond(value, code.reason());
        if (value < 200) {
            session.setState(pjsip_inv_state.PJSIP_INV_STATE_EARLY);
        } else if (value < 300) {
            session.setState(pjsip_inv_state.PJSIP_INV_STATE_CONNECTING);
        } else {
            session.setState(pjsip_inv_state.PJSIP_INV_STATE_DISCONNECTED);
        }
    }

    public CallInfo getInfo() throws Exception {
        if (session == null) {
            throw new Exception("getInfo: no such call (PJ_EINVAL)");
        }
        return session.info();
    }

    public void onCallState(OnCallStateParam prm) {
    }

    /**
     * Releases this object. A call still going on ends with it: one not answered yet is declined
     * (603), an answered one gets BYE. This object then gets no more callbacks.
     */
    public void delete() {
        if (session == null) {
            return;
        }
        if (session.owner == this) {
            session.owner = null;
        }
        if (session.state != pjsip_inv_state.PJSIP_INV_STATE_DISCONNECTED) {
            if (!session.finalSent) {
                session.respond(603, pjsip_status_code.PJSIP_SC_DECLINE.reason());
            } else {
                session.sendBye();
            }
            session.setState(pjsip_inv_state.PJSIP_INV_STATE_DISCONNECTED);
        }
        Endpoint ep = Endpoint.current();
        if (ep != null) {
            ep.removeSession(session);
        }
    }
}
