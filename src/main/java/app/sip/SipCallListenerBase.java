/*
 * Gives SipClient.SipCallListener a default onIncomingCall that does nothing, so subclasses need
 * not handle incoming calls.
 */
package app.sip;

import com.brilanex.mobile.myport.model.MyPortSipCallDataModel;

import app.sip2.SipClient;

public abstract class SipCallListenerBase implements SipClient.SipCallListener {
    @Override
    public void onIncomingCall(MyPortSipCallDataModel model) {
    }
}
