/*
 * A PJSUA2 account that keeps at most one current call and reports call events to a
 * `SipAccountListener`. When no call is current, an incoming call becomes current, is answered
 * with 180 Ringing, and its call id and raw SIP message go to `onIncomingCall2` as JSON. A second
 * incoming call is refused through `declineIncomingCall` while the first stays current.
 * `hangUpCall` only clears the stored reference; the owner calls it after a call ends.
 * Registration results are only logged.
 */
package app.sip2;

import android.content.Context;

import org.json.JSONObject;
import org.pjsip.pjsua2.Account;
import org.pjsip.pjsua2.AccountConfig;
import org.pjsip.pjsua2.CallInfo;
import org.pjsip.pjsua2.CallOpParam;
import org.pjsip.pjsua2.OnCallStateParam;
import org.pjsip.pjsua2.OnIncomingCallParam;
import org.pjsip.pjsua2.OnIncomingSubscribeParam;
import org.pjsip.pjsua2.OnRegStateParam;
import org.pjsip.pjsua2.pjsip_status_code;

import logging.AppLog;

public class SipAccount extends Account {
    private final SipAccountListener callback;
    /**
     * Null means no call is current; only `onIncomingCall` sets this and only `hangUpCall` clears
     * it.
     */
    private SipCall currentCall;
    private AccountConfig config;

    public SipAccount(Context context, AccountConfig accountConfig, SipAccountListener sipAccountListener) {

        this.config = accountConfig;
        this.callback = sipAccountListener;
    }

    /**
     * Every call-state callback is reported as a disconnect without inspecting the parameter.
     */
    public void onCallState(OnCallStateParam onCallStateParam) {

        callback.onDisconnectCall();
    }

    public void setConfig(AccountConfig config) { this.config = config; }

    @Override
    public void onIncomingCall(OnIncomingCallParam onIncomingCallParam) {

        // One-call rule: while a reference is held, any new call is refused.
        if (this.currentCall != null) {

            AppLog.log("SipAccount", "SipAccount::onIncomingCall mCall is not null");

            declineIncomingCall(onIncomingCallParam);
        } else {

            AppLog.log("SipAccount", "SipAccount::onIncomingCall new call");

            // The call is stored before answering, so if `answer` throws, the reference stays set
            // and the listener is not told.
            this.currentCall = new SipCall(this, onIncomingCallParam.getCallId());

            CallOpParam callOpParam = new CallOpParam();
            // A 180 provisional reply keeps the call ringing until a later answer with 200 accepts
            // it.
            callOpParam.setStatusCode(pjsip_status_code.PJSIP_SC_RINGING);

            try {
                currentCall.answer(callOpParam);

                JSONObject obj = new JSONObject();
                obj.put("pjsip-incoming-call-id", onIncomingCallParam.getCallId());
                // `getWholeMsg` is the full SIP message text, whose PORT.* header lines the
                // listener later parses.
                obj.put("pjsip-incoming-data", onIncomingCallParam.getRdata().getWholeMsg());

                this.callback.onIncomingCall2(obj);
            } catch (Exception e) {

                AppLog.log("SipAccount", "SipAccount::onIncomingCall answer failed: " + e.getMessage());
            }
        }
    }

    @Override
    public void onIncomingSubscribe(OnIncomingSubscribeParam onIncomingSubscribeParam) {

        super.onIncomingSubscribe(onIncomingSubscribeParam);
    }

    // A call is already active: answer the new one with "busy here" and report it
    public void declineIncomingCall(OnIncomingCallParam onIncomingCallParam) {

        int callId = onIncomingCallParam.getCallId();
        String pjsip_info = "unknown";

        // The refused call gets its own `SipCall` object and is never stored, so the active call
        // reference is untouched.
        SipCall sipCall = new SipCall(this, callId);

        sipCall.init();

        try {

            // If the remote URI cannot be read, the report carries "unknown" and the refusal still
            // goes ahead.
            CallInfo info = sipCall.getInfo();
            pjsip_info = info.getRemoteUri();

        } catch (Exception e) {

            AppLog.log("SipAccount", "SipAccount::declineIncomingCall call info failed: " + e.getMessage());
        }

        CallOpParam callOpParam = new CallOpParam();
        // A status of 486 Busy Here tells the caller the line is occupied.
        callOpParam.setStatusCode(pjsip_status_code.PJSIP_SC_BUSY_HERE);

        try {
            AppLog.log("SipAccount", "SipAccount::declineIncomingCall disconnect");

            sipCall.answer(callOpParam);

            JSONObject json = new JSONObject();

            json.put("pjsip-info", pjsip_info);
            json.put("pjsip-incoming-call-id", callId);
            // The listener receives the remote URI under "pjsip-info" and the refused call id.
            this.callback.onDisconnectAnotherCall(json);
        } catch (Exception e) {

            AppLog.log("SipAccount", "SipAccount::declineIncomingCall disconnect failed: " + e.getMessage());
        }
    }

    @Override
    public void onRegState(OnRegStateParam onRegStateParam) {

        super.onRegState(onRegStateParam);
        String action;

        // An expiration of zero marks the result of an unregistration rather than a registration.
        if (onRegStateParam.getExpiration() == 0) {

            action = "Unregistration";
        } else {

            action = "Registration";
        }

        String result = action + " failed: " + onRegStateParam.getReason();
        // Integer division by 100 picks the status class, so 200 gives 2 and counts as success,
        // while 401 gives 4 and is logged with its reason.
        if (onRegStateParam.getCode().swigValue() / 100 == 2) {

            result = action + " successful";
        }

        AppLog.log("SipAccount", "SipAccount::onRegState " + result);
    }

    public SipCall getCurrentCall() {

        return this.currentCall;
    }

    /**
     * Returns false when nothing was stored; it never ends the call on the SIP side.
     */
    public boolean hangUpCall() {

        if (this.currentCall == null) {
            return false;
        }

        this.currentCall = null;
        return true;
    }

    /**
     * Callbacks through which the account reports call events to its owner.
     */
    public interface SipAccountListener {

        void onDisconnectCall();

        void onDisconnectAnotherCall(JSONObject json);

        void onIncomingCall2(JSONObject json);
    }
}
