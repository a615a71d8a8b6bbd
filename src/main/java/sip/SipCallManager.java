package sip;

import app.sip2.SipClient;

/**
 * Starts the SIP client for an incoming call, or hands the listener to the one already running:
 * the library allows one endpoint per process.
 */
public class SipCallManager {

    public SipClient login(SipCredentials credentials, SipClient.SipCallListener listener) {
        SipClient client = SipClient.getInstance();
        if (client == null) {
            return new SipClient(credentials, listener);
        }
        client.setListener(listener);
        return client;
    }
}
