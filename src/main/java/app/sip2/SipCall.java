package app.sip2;

import android.content.Context;
import android.media.AudioManager;

import org.pjsip.pjsua2.Call;
import org.pjsip.pjsua2.CallInfo;
import org.pjsip.pjsua2.OnCallStateParam;
import org.pjsip.pjsua2.pjsip_inv_state;

import logging.AppLog;

/**
 * One call of a SipAccount, with the phone's audio routing for it (microphone mute, speaker).
 */
public class SipCall extends Call {
    private final SipAccount account;

    public SipCall(SipAccount account, int callId) {
        super(account, callId);
        this.account = account;
    }

    /**
     * Logs who is calling; used for calls that are answered without being tracked.
     */
    public void init() {
        try {
            CallInfo info = getInfo();
            AppLog.log("SipCall", "SipCall::init call " + info.getCallIdString() + " from " + info.getRemoteUri());
        } catch (Exception e) {
            AppLog.log("SipCall", "SipCall::init call info failed: " + e.getMessage());
        }
    }

    /**
     * Only the end of the account's tracked call is passed on; other calls (a declined second one)
     * and other states (ringing, confirmed) are not.
     */
    @Override
    public void onCallState(OnCallStateParam onCallStateParam) {
        try {
            if (getInfo().getState() == pjsip_inv_state.PJSIP_INV_STATE_DISCONNECTED && account.getCurrentCall() == this) {
                account.onCallState(onCallStateParam);
            }
        } catch (Exception e) {
            AppLog.log("SipCall", "SipCall::onCallState failed: " + e.getMessage());
        }
    }

    public void setMute(Context context, boolean mute) {
        getAudioManager(context).setMicrophoneMute(mute);
    }

    public void setSpeaker(Context context, boolean speakerOn) {
        getAudioManager(context).setSpeakerphoneOn(speakerOn);
    }

    /**
     * Routes the call's audio as a voice call, microphone on, to the speaker or the earpiece.
     */
    public void configureAudio(Context context, boolean speakerOn) {
        AudioManager audioManager = getAudioManager(context);
        audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
        audioManager.setMicrophoneMute(false);
        audioManager.setSpeakerphoneOn(speakerOn);
    }

    private static AudioManager getAudioManager(Context context) {
        return (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    }
}
