/*
 * Sets up a PJSUA2 endpoint and one SIP account, then drives the single active call for the app.
 * The constructor creates and initialises the library, opens UDP and TCP transports on port 5060,
 * starts the library and then registers the account; if any library step throws, no account is
 * configured. SipAccount callbacks flow back into `handleIncomingCall`, `disconnectCall` and
 * `disconnectOther`, which forward to `SipCallListener`. Call controls act on
 * `account.getCurrentCall()`, so they depend on the constructor having reached `configureAccount`.
 * The static instance holds the last constructed client until `stopSip`.
 */
package app.sip2;

import android.util.Log;

import app.analytics.AnalyticsTracker;
import app.analytics.Feature;

import app.model.CallEntity;

import com.brilanex.mobile.myport.Application;
import com.brilanex.mobile.myport.model.MyPortSipCallDataModel;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;
import org.pjsip.pjsua2.AccountConfig;
import org.pjsip.pjsua2.AuthCredInfo;
import org.pjsip.pjsua2.Call;
import org.pjsip.pjsua2.CallInfo;
import org.pjsip.pjsua2.CallOpParam;
import org.pjsip.pjsua2.Endpoint;
import org.pjsip.pjsua2.EpConfig;
import org.pjsip.pjsua2.LogConfig;
import org.pjsip.pjsua2.LogEntry;
import org.pjsip.pjsua2.LogWriter;
import org.pjsip.pjsua2.MediaConfig;
import org.pjsip.pjsua2.TransportConfig;
import org.pjsip.pjsua2.UaConfig;
import org.pjsip.pjsua2.pj_log_decoration;
import org.pjsip.pjsua2.pj_qos_type;
import org.pjsip.pjsua2.pjsip_status_code;
import org.pjsip.pjsua2.pjsip_transport_type_e;

import logging.AppLog;

import sip.SipCredentials;

public class SipClient {

    /**
     * Logcat tag used by `SipLogWriter` for output from the native library.
     */
    private static final String LOG_TAG = "b";

    /**
     * Set by every constructor call, so a second client replaces the first; cleared only by a
     * successful `stopSip`.
     */
    private static SipClient INSTANCE = null;

    private SipAccount account;
    public Endpoint endpoint;
    private SipLogWriter logWriter;
    private SipCallListener listener;
    public MyPortSipCallDataModel callData;
    /**
     * `speakerOn` and `muted` are changed only by their setters; the mute and speaker methods do
     * not update them.
     */
    private boolean speakerOn = false;
    private boolean muted = false;
    private CallEntity callRecord = null;
    /**
     * `declined` and `accepted` are read when an incoming call arrives, so a choice made earlier
     * still applies to that call.
     */
    private boolean declined = false;
    private boolean accepted = false;

    private void disconnectOther(String remoteUri) {

        // Only clears the account's current-call reference through `hangUpCall`.
        this.account.hangUpCall();
    }

    private void disconnectCall(SipCall sipCall) {

        // The reference is cleared before the listener is told, so a listener that asks for the
        // current call sees none.
        this.account.hangUpCall();
        this.listener.onDisconnectCall();
    }

    private void handleIncomingCall(SipCall sipCall, JSONObject eventRdata) {

        CallInfo callInfo;
        try {
            callInfo = sipCall.getInfo();
            // With no call info, the listener is not notified and the call stays as it is.
            if (callInfo == null) {

                AppLog.log("MyPortSip", "MyPortSip::handleIncomingCallEvent callInfo is null");
            } else {
                // The raw SIP message passed on by SipAccount under the key "pjsip-incoming-data".
                String pjsip_info = eventRdata.optString("pjsip-incoming-data");

                // Parsed keys all start with "PORT." or are "hasHeader", so adding "callId" and
                // "accId" never overwrites a header.
                Map<String, String> parameters = parseSipHeaders(pjsip_info);
                parameters.put("callId", callInfo.getCallIdString());
                parameters.put("accId", callInfo.getAccId() + "");

                JSONObject json = mapToJson(parameters);
                MyPortSipCallDataModel callData = new MyPortSipCallDataModel(json);

                // The contact host is matched against the known domains, the result is not used further
                String contact = parameters.get("PORT.CONTACT") != null ? parameters.get("PORT.CONTACT").replace("\"", "") : "";
                // Missing contact data gives an empty string, which neither pattern matches; each
                // pattern captures a display name, the part after vcl_ and a host label.
                Matcher matcher = Pattern.compile("(.*?) <sip:vcl_(.*?)@(.*?).sip.myport.guide>").matcher(contact);
                if (matcher.find()) {
                    matcher.group(3);
                } else {
                    Matcher fallbackMatcher = Pattern.compile("(.*?) <sip:vcl_(.*?)@(.*?).myportsip.selfip.com>").matcher(contact);
                    if (fallbackMatcher.find()) {
                        fallbackMatcher.group(3);
                    }
                }

                // The listener is notified before `callData` is replaced, so reading `callData`
                // inside `onIncomingCall` still returns the previous call's data.
                this.listener.onIncomingCall(callData);
                this.callData = callData;
                // A call that arrives after the user declined (and did not accept) ends at once.
                if (this.declined && !this.accepted) {
                    // `terminateCall` deletes the current call and clears the account's reference
                    // to it.
                    terminateCall();
                }
            }
        } catch (Exception e) {
            // This catch also receives parse errors from `parseSipHeaders`, such as a PORT. line
            // with no colon.
            AppLog.log("MyPortSip", "MyPortSip::handleIncomingCallEvent failed: " + e.getMessage());
        }
    }

    private JSONObject mapToJson(Map<String, String> inMap) {

        // If a put fails, copying stops and the object returned holds only the entries copied so
        // far.
        JSONObject obj = new JSONObject();
        try {
            for (Map.Entry<String, String> entry : inMap.entrySet()) {
                obj.put(entry.getKey(), entry.getValue());
            }
        } catch (Exception e) {

            AppLog.log("MyPortSip", "MyPortSip::mapToJson failed: " + e.getMessage());
        }
        return obj;
    }

    // Collects the "PORT.*" header lines of the SIP message; "hasHeader" tells whether any were found
    private Map<String, String> parseSipHeaders(String message) {

        // Lines are split on CRLF as SIP requires. The value starts two characters after the first
        // colon: "PORT.CONTACT: Door" gives key "PORT.CONTACT" and value "Door". A repeated header
        // keeps its last value, and a PORT. line without a colon throws.
        String[] lines = message.split("\r\n");
        Map<String, String> headers = new HashMap<>();
        for (int i = 0; i < lines.length; i++) {
            if (lines[i].startsWith("PORT.")) {
                String line = lines[i];
                int indexOf = line.indexOf(":");

                headers.put(line.substring(0, indexOf), line.substring(indexOf + 2));
            }
        }
        // The count is taken before "hasHeader" itself is added, so "0" means no PORT.* lines were
        // found.
        headers.put("hasHeader", headers.size() > 0 ? "1" : "0");
        return headers;
    }

    private void configureAccount(String idUri, String password) {

        AccountConfig accountConfig = new AccountConfig();
        String host = idUri.substring(idUri.indexOf("@") + 1);
        String registrarUri = "sip:" + host;
        String userName = idUri.substring(4, idUri.indexOf("@"));

        accountConfig.setIdUri(idUri);
        // Registration is forced onto TCP and renewed on a 31-second interval.
        accountConfig.getRegConfig().setRegistrarUri(registrarUri + ";transport=tcp");
        accountConfig.getRegConfig().setTimeoutSec(31);

        accountConfig.getSipConfig().getAuthCreds().add(new AuthCredInfo("Digest", "sip.voice.example", userName, 0, password));

        // With the proxy list emptied, requests go to the registrar without an outbound proxy.
        accountConfig.getSipConfig().getProxies().clear();

        try {
            if (this.account == null) {

                // The listener bridges account events back into this client, each time passing the
                // account's current call.
                this.account = new SipAccount(Application.getAppContext(), accountConfig, new SipAccount.SipAccountListener() {
                    @Override
                    public void onDisconnectCall() {
                        AppLog.log("MyPortSip", "MyPortSip::setAccountData onDisconnectCall");
                        AnalyticsTracker.trackFeature(Feature.VISITOR_VOICE_CALL, "Disconnect Call");
                        disconnectCall(account.getCurrentCall());
                    }

                    @Override
                    public void onDisconnectAnotherCall(JSONObject json) {
                        AppLog.log("MyPortSip", "MyPortSip::setAccountData onDisconnectAnotherCall");
                        AnalyticsTracker.trackFeature(Feature.VISITOR_VOICE_CALL, "Disconnect Another Call");
                        disconnectOther(json.optString("pjsip-info"));
                    }

                    @Override
                    public void onIncomingCall2(JSONObject json) {
                        AppLog.log("MyPortSip", "MyPortSip::setAccountData onIncomingCall");
                        AnalyticsTracker.trackFeature(Feature.VISITOR_VOICE_CALL, "Incoming call");
                        handleIncomingCall(account.getCurrentCall(), json);
                    }
                });

                try {
                    // A failed create is only logged, and the account object stays assigned.
                    account.create(accountConfig);
                } catch (Exception e) {

                    AppLog.log("MyPortSip", "MyPortSip::setAccountData create failed: " + e.getMessage());
                }
            } else {
                this.account.setConfig(accountConfig);
                account.modify(accountConfig);
            }

        } catch (Exception e) {

            AppLog.log("MyPortSip", "MyPortSip::setAccountData failed: " + e.getMessage());
        }
    }

    public SipClient(SipCredentials sipCredentials, SipCallListener sipCallListener) {

        // The instance is published before initialisation, so it is set even when the library
        // setup below fails.
        INSTANCE = this;

        this.listener = sipCallListener;

        if (this.endpoint == null) {

            this.endpoint = new Endpoint();
        }

        try {
            endpoint.libCreate();

            EpConfig epConfig = new EpConfig();

            epConfig.getLogConfig().setLevel(11);
            epConfig.getLogConfig().setConsoleLevel(11);

            UaConfig uaConfig = epConfig.getUaConfig();
            uaConfig.setUserAgent("myPORT");

            MediaConfig medConfig = epConfig.getMedConfig();
            medConfig.setHasIoqueue(true);
            // Media runs at a 16 kHz clock with two media threads and an echo canceller tail of
            // 200 ms.
            medConfig.setClockRate(16000);
            medConfig.setQuality(10);
            medConfig.setEcOptions(1);
            medConfig.setEcTailLen(200);
            medConfig.setThreadCnt(2);

            LogConfig logConfig = epConfig.getLogConfig();
            this.logWriter = new SipLogWriter();
            logConfig.setWriter(this.logWriter);
            // Strip line endings from the native log output
            long decor = logConfig.getDecor();
            // ANDing with the complement clears only the CR and NEWLINE flags and keeps every
            // other decoration flag.
            logConfig.setDecor(decor & ~(pj_log_decoration.PJ_LOG_HAS_CR.swigValue() | pj_log_decoration.PJ_LOG_HAS_NEWLINE.swigValue()));

            // The whole configuration must be complete here, because `libInit` applies it before
            // any transport exists.
            endpoint.libInit(epConfig);

            TransportConfig transportConfig = new TransportConfig();

            transportConfig.setQosType(pj_qos_type.PJ_QOS_TYPE_VOICE);
            // The same configuration, with voice QoS and port 5060, is reused for both the UDP and
            // TCP transports.
            transportConfig.setPort(5060);

            endpoint.transportCreate(pjsip_transport_type_e.PJSIP_TRANSPORT_UDP, transportConfig);
            endpoint.transportCreate(pjsip_transport_type_e.PJSIP_TRANSPORT_TCP, transportConfig);
            // `libStart` runs after both transports exist, so the library starts with them already
            // open.
            endpoint.libStart();
        } catch (Exception e) {

             AnalyticsTracker.trackFeature(Feature.VISITOR_VOICE_CALL,"Init failed");
            AppLog.log("MyPortSip", "MyPortSip::init failed: " + e.getMessage());
            // Returning here skips `configureAccount`, which leaves the account null.
            return;
        }
        configureAccount(sipCredentials.getSipUri(), sipCredentials.getPassword());
    }

    public void terminateCall() {
        Call call = this.account.getCurrentCall();

        if (call != null) {
            try {
                CallOpParam callOpParam = new CallOpParam();
                callOpParam.setStatusCode(pjsip_status_code.PJSIP_SC_DECLINE);

                // The native call object is released first, and the reference is cleared only if
                // that succeeds.
                call.delete();
                account.hangUpCall();
            } catch (Exception e) {
                AppLog.log("MyPortSip", "MyPortSip::terminateCall failed: " + e.getMessage());
            }
        }
    }

    public void unmuteCall() {

        // This does nothing when no call is current.
        SipCall call = this.account.getCurrentCall();
        if (call != null) {
            AnalyticsTracker.trackFeature(Feature.VISITOR_VOICE_CALL, "Unmute call");
            call.setMute(Application.getAppContext(), false);
        }
    }

    public void acceptCall(int callId) {
        AnalyticsTracker.trackFeature(Feature.VISITOR_VOICE_CALL,"Accept call");
        AppLog.log("MyPortSip", "MyPortSip::acceptCall");

        // Answers the stored current call with 200 OK, then sets the speaker off and configures
        // audio; if answering throws, both audio steps are skipped.
        SipCall paramSipCall = this.account.getCurrentCall();
        if (paramSipCall != null) {
            CallOpParam callOpParam = new CallOpParam();
            callOpParam.setStatusCode(pjsip_status_code.PJSIP_SC_OK);
            try {
                AppLog.log("MyPortSip", "MyPortSip::acceptCall answer");
                paramSipCall.answer(callOpParam);

                paramSipCall.setSpeaker(Application.getAppContext(), false);

                paramSipCall.configureAudio(Application.getAppContext(), false);
            } catch (Exception e) {

                AppLog.log("MyPortSip", "MyPortSip::acceptCall answer failed: " + e.getMessage());
            }
        }
    }

    public void setListener(SipCallListener sipCallListener) {
        this.listener = sipCallListener;
    }

    /**
     * Returns null before the first construction and after a successful `stopSip`.
     */
    public static SipClient getInstance() {
        return INSTANCE;
    }

    public boolean isMuted() {
        return this.muted;
    }

    public boolean isSpeakerOn() {
        return this.speakerOn;
    }

    public CallEntity getCallRecord() {
        return this.callRecord;
    }

    public void muteCall() {
        SipCall call = this.account.getCurrentCall();

        if (call != null) {
            AnalyticsTracker.trackFeature(Feature.VISITOR_VOICE_CALL, "Mute call");
            call.setMute(Application.getAppContext(), true);
        }
    }

    public void setMuted(boolean muted) {
        this.muted = muted;
    }

    public void setSpeakerOn(boolean speakerOn) {
        this.speakerOn = speakerOn;
    }

    public void setCallRecord(CallEntity callEntity) {
        this.callRecord = callEntity;
    }

    /**
     * The user's decisions on the incoming call, also those made before the call arrived.
     */
    public void setDeclined(boolean declined) {
        this.declined = declined;
    }

    public void setAccepted(boolean accepted) {
        this.accepted = accepted;
    }

    /**
     * Receives disconnects and the parsed data of each incoming call.
     */
    public interface SipCallListener {
        void onDisconnectCall();

        void onIncomingCall(MyPortSipCallDataModel myPortSipCallDataModel);
    }

    /**
     * Forwards each native log entry to Logcat under the class tag.
     */
    public static class SipLogWriter extends LogWriter {
        @Override
        public void write(LogEntry logEntry) {

            Log.d(SipClient.LOG_TAG, logEntry.getMsg());
        }
    }

    /**
     * Delegates to `muteCall` or `unmuteCall`, which act only when a call is current.
     */
    public void setMuteCall(boolean mute) {
        if (mute) {
            muteCall();
        } else {
            unmuteCall();
        }
    }

    /**
     * Delegates to `speakerOn` or `speakerOff`; the `speakerOn` flag is left unchanged.
     */
    public void setSpeaker(boolean enabled) {
        if (enabled) {
            speakerOn();
        } else {
            speakerOff();
        }
    }

    public void speakerOff() {
        SipCall call = this.account.getCurrentCall();

        if (call != null) {
            AnalyticsTracker.trackFeature(Feature.VISITOR_VOICE_CALL,"Speaker off");
            call.setSpeaker(Application.getAppContext(), false);
        }
    }

    public void speakerOn() {
        SipCall call = this.account.getCurrentCall();

        if (call != null) {
            AnalyticsTracker.trackFeature(Feature.VISITOR_VOICE_CALL,"Speaker on");
            call.setSpeaker(Application.getAppContext(), true);
        }
    }

    /**
     * The account is shut down and deleted while the library it was created in still exists, and
     * only then is the library destroyed. A second call finds no endpoint; the failure is logged
     * and `INSTANCE` is left as it was.
     */
    public void stopSip() {

        try {

            if (this.account != null) {

                this.account.shutdown();
                this.account.delete();

            }

            this.endpoint.libDestroy();
            this.endpoint.delete();
            this.endpoint = null;
            INSTANCE = null;

            AppLog.log("MyPortSip", "MyPortSip::stopSip");
        } catch (Exception e) {

            AppLog.log("MyPortSip", "MyPortSip::stopSip failed: " + e.getMessage());
        }
    }
}
