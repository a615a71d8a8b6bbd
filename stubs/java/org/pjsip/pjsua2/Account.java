/*
 * Stand-in for the PJSIP pjsua2 Java binding (org.pjsip.pjsua2), which no registry serves: only the
 * classes and members the app calls. See Endpoint for what the stand-in does.
 */
package org.pjsip.pjsua2;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * A SIP account. create() registers it with the registrar of its config and keeps the registration
 * fresh; each result comes to onRegState. Incoming calls come to onIncomingCall. The app subclasses
 * it and overrides the callbacks.
 */
public class Account {
    /**
     * Unlike the binding, which hands the account to the native pjsua library, this stub registers
     * in Java. create() starts a thread that sends REGISTER, answers one digest challenge and
     * reports each result to onRegState. acceptResponse, called from Endpoint, feeds REGISTER
     * replies into the queue that register() waits on. modify and shutdown stop that thread, and
     * shutdown first unregisters over the connection already open.
     */
    private final Object regLock = new Object();
    private final LinkedBlockingQueue<SipMessage> responses = new LinkedBlockingQueue<>();
    private AccountConfig config;
    private Endpoint endpoint;
    private int id = -1;
    private volatile boolean regActive;
    private Thread regThread;
    private Endpoint.Channel regChannel;
    private String regCallId;
    private String fromTag;
    private int cseq;
    private boolean registered;

    public Account() {
    }

    public void create(AccountConfig accountConfig) throws Exception {
        Endpoint ep = Endpoint.current();
        if (ep == null || !ep.isStarted()) {
            throw new Exception("create: the library is not started (PJ_EINVALIDOP)");
        }
        if (id >= 0) {
            throw new Exception("create: the account already exists (PJ_EEXISTS)");
        }
        endpoint = ep;
        config = accountConfig;
        id = ep.addAccount(this);
        startRegistration();
    }

    /** Takes the new config and registers again with it. */
    public void modify(AccountConfig accountConfig) throws Exception {
        if (id < 0) {
            throw new Exception("modify: the account was not created (PJ_EINVALIDOP)");
        }
        config = accountConfig;
        stopRegistration(false);
        startRegistration();
    }

    /** Unregisters (when registered) and removes the account from the library. */
    public void shutdown() {
        if (id < 0) {
            return;
        }
        stopRegistration(true);
        endpoint.removeAccount(this);
        id = -1;
    }

    /**
     * Only shuts the account down, whereas delete() in the SWIG binding also frees the native
     * object.
     */
    public void delete() {
        shutdown();
    }

    public void onIncomingCall(OnIncomingCallParam prm) {
    }

    public void onIncomingSubscribe(OnIncomingSubscribeParam prm) {
    }

    public void onRegState(OnRegStateParam prm) {
    }

    // ---- used by Endpoint and Call

    int accountId() {
        return id;
    }

    String idUri() {
        return config == null ? "" : config.getIdUri();
    }

    /** Takes the responses to this account's REGISTER requests. */
    boolean acceptResponse(SipMessage msg) {
        String callId = regCallId;
        if (callId == null || !callId.equals(msg.header("Call-ID")) || !"REGISTER".equals(msg.cseq()[1])) {
            return false;
        }
        responses.offer(msg);
        return true;
    }

    // ---- registration

    private void startRegistration() {
        if (config.getRegConfig().getRegistrarUri().isEmpty()) {
            return;
        }
        regActive = true;
        regThread = Endpoint.startThread("pjsua2-register", this::registerLoop);
    }

    private void stopRegistration(boolean unregister) {
        regActive = false;
        if (regThread != null) {
            regThread.interrupt();
            regThread = null;
        }
        synchronized (regLock) {
            // Only over the open channel: connecting anew could run on the app's main thread
            if (unregister && registered && regChannel != null) {
                onRegState(register(0));
            }
            if (regChannel != null) {
                regChannel.close();
                regChannel = null;
            }
        }
    }

    /** Registers, then refreshes shortly before the registration expires; after a failure it retries. */
    private void registerLoop() {
        while (regActive) {
            long timeout = config.getRegConfig().getTimeoutSec();
            OnRegStateParam result = register(timeout);
            if (!regActive) {
                return;
            }
            onRegState(result);
            boolean ok = result.getCode().swigValue() / 100 == 2;
            // Refreshes a fixed five seconds before expiry, ignoring any configured delay before
            // refresh, and after a failure waits the requested registration expiry rather than a
            // retry interval; a 3600 s grant sleeps 3595 s, and a 300 s request that failed sleeps
            // 300 s.
            long waitSec = ok ? Math.max(result.getExpiration() - 5, 1) : Math.max(timeout, 1);
            try {
                Thread.sleep(TimeUnit.SECONDS.toMillis(waitSec));
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    /** Sends REGISTER (answering one digest challenge) and returns the outcome. */
    private OnRegStateParam register(long expires) {
        synchronized (regLock) {
            String registrar = config.getRegConfig().getRegistrarUri();
            try {
                Endpoint.Channel channel = registrarChannel(registrar);
                if (regCallId == null) {
                    regCallId = endpoint.newTag() + "@" + channel.localHost();
                    fromTag = endpoint.newTag();
                }
                String authorization = null;
                for (int attempt = 0; attempt < 2; attempt++) {
                    responses.clear();
                    channel.send(registerRequest(registrar, channel, expires, authorization));
                    // Unregistering waits less: it runs while the app shuts the library down
                    SipMessage response = awaitFinal(expires == 0 ? 4000 : 32000);
                    if (response == null) {
                        return new OnRegStateParam(pjsip_status_code.PJSIP_SC_REQUEST_TIMEOUT, "Request Timeout", expires);
                    }
                    int code = response.statusCode();
                    if ((code == 401 || code == 407) && attempt == 0) {
                        String challenge = response.header(code == 401 ? "WWW-Authenticate" : "Proxy-Authenticate");
                        String credentials = digest(challenge, "REGISTER", registrar);
                        if (credentials != null) {
                            authorization = (code == 401 ? "Authorization: " : "Proxy-Authorization: ") + credentials + "\r\n";
                            continue;
                        }
                    }
                    boolean ok = code / 100 == 2;
                    registered = ok && expires > 0;
                    return new OnRegStateParam(pjsip_status_code.swigToEnum(code), response.reason(),
                            ok ? grantedExpires(response, expires) : expires);
                }
                return new OnRegStateParam(pjsip_status_code.PJSIP_SC_UNAUTHORIZED, "Unauthorized", expires);
            } catch (IOException e) {
                if (regChannel != null) {
                    regChannel.close();
                    regChannel = null;
                }
                return new OnRegStateParam(pjsip_status_code.PJSIP_SC_SERVICE_UNAVAILABLE, String.valueOf(e.getMessage()), expires);
            }
        }
    }

    private SipMessage awaitFinal(long timeoutMs) {
        long deadline = System.currentTimeMillis() + timeoutMs;
        try {
            while (true) {
                long left = deadline - System.currentTimeMillis();
                SipMessage msg = left > 0 ? responses.poll(left, TimeUnit.MILLISECONDS) : null;
                if (msg == null || msg.statusCode() >= 200) {
                    return msg;
                }
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return null;
        }
    }

    /** "sip:host[:port][;transport=tcp]": a TCP connection when transport=tcp, else the UDP transport. */
    private Endpoint.Channel registrarChannel(String registrar) throws IOException {
        if (regChannel != null) {
            return regChannel;
        }
        String hostPort = registrar.substring(registrar.indexOf(':') + 1);
        int semi = hostPort.indexOf(';');
        String params = semi < 0 ? "" : hostPort.substring(semi);
        hostPort = semi < 0 ? hostPort : hostPort.substring(0, semi);
        int at = hostPort.indexOf('@');
        if (at >= 0) {
            hostPort = hostPort.substring(at + 1);
        }
        int colon = hostPort.lastIndexOf(':');
        String host = colon < 0 ? hostPort : hostPort.substring(0, colon);
        int port = colon < 0 ? 5060 : Integer.parseInt(hostPort.substring(colon + 1));
        // Only transport=tcp picks TCP; transport=tls or any other value falls back to UDP here,
        // whereas pjsip would use a TLS transport if one had been created.
        boolean tcp = "tcp".equalsIgnoreCase(SipMessage.param(params, "transport"));
        regChannel = endpoint.connect(host, port, tcp);
        return regChannel;
    }

    private String registerRequest(String registrar, Endpoint.Channel channel, long expires, String authorization) {
        String idUri = config.getIdUri();
        String user = idUri.substring(4, Math.max(4, idUri.indexOf('@')));
        String transport = channel.transport();
        StringBuilder sb = new StringBuilder();
        sb.append("REGISTER ").append(registrar).append(" SIP/2.0\r\n");
        sb.append("Via: SIP/2.0/").append(transport).append(' ').append(channel.localHost()).append(':')
                .append(channel.localPort()).append(";branch=z9hG4bK").append(endpoint.newTag()).append(";rport\r\n");
        sb.append("Max-Forwards: 70\r\n");
        sb.append("From: <").append(idUri).append(">;tag=").append(fromTag).append("\r\n");
        sb.append("To: <").append(idUri).append(">\r\n");
        sb.append("Call-ID: ").append(regCallId).append("\r\n");
        sb.append("CSeq: ").append(++cseq).append(" REGISTER\r\n");
        sb.append("Contact: <sip:").append(user).append('@').append(channel.localHost()).append(':')
                .append(endpoint.contactPort(channel)).append(";transport=").append(transport.toLowerCase(Locale.ROOT)).append(">\r\n");
        sb.append("Expires: ").append(expires).append("\r\n");
        sb.append("Allow: INVITE, ACK, CANCEL, BYE, OPTIONS\r\n");
        sb.append("User-Agent: ").append(endpoint.userAgent()).append("\r\n");
        if (authorization != null) {
            sb.append(authorization);
        }
        return SipMessage.finish(sb, null);
    }

    /** The expiry the registrar granted: the Contact's expires parameter, else Expires, else the one asked for. */
    private static long grantedExpires(SipMessage response, long requested) {
        String contactExpires = SipMessage.param(response.header("Contact"), "expires");
        String value = contactExpires != null ? contactExpires : response.header("Expires");
        try {
            return value == null ? requested : Long.parseLong(value.trim());
        } catch (NumberFormatException e) {
            return requested;
        }
    }

    /** Digest credentials (RFC 2617, MD5, with or without qop=auth) for the challenge's realm; null without any. */
    private String digest(String challenge, String method, String uri) {
        if (challenge == null || !challenge.regionMatches(true, 0, "Digest", 0, 6)) {
            return null;
        }
        Map<String, String> params = new HashMap<>();
        for (String part : challenge.substring(6).split(",(?=(?:[^\"]*\"[^\"]*\")*[^\"]*$)")) {
            int eq = part.indexOf('=');
            if (eq > 0) {
                params.put(part.substring(0, eq).trim().toLowerCase(Locale.ROOT), part.substring(eq + 1).trim().replace("\"", ""));
            }
        }
        String realm = params.get("realm");
        String nonce = params.get("nonce");
        AuthCredInfo cred = null;
        for (AuthCredInfo c : config.getSipConfig().getAuthCreds()) {
            if (c.getRealm().equals("*") || c.getRealm().equals(realm)) {
                cred = c;
                break;
            }
        }
        if (cred == null || nonce == null) {
            return null;
        }
        // Data type 1 holds HA1 already, data type 0 the plain password
        String ha1 = cred.getDataType() == 1 ? cred.getData() : md5(cred.getUsername() + ":" + realm + ":" + cred.getData());
        String ha2 = md5(method + ":" + uri);
        String qop = params.get("qop");
        StringBuilder sb = new StringBuilder("Digest username=\"").append(cred.getUsername()).append("\", realm=\"").append(realm)
                .append("\", nonce=\"").append(nonce).append("\", uri=\"").append(uri).append("\", algorithm=MD5");
        if (qop != null && qop.contains("auth")) {
            String nc = "00000001";
            String cnonce = endpoint.newTag();
            sb.append(", response=\"").append(md5(ha1 + ":" + nonce + ":" + nc + ":" + cnonce + ":auth:" + ha2))
                    .append("\", qop=auth, nc=").append(nc).append(", cnonce=\"").append(cnonce).append('"');
        } else {
            sb.append(", response=\"").append(md5(ha1 + ":" + nonce + ":" + ha2)).append('"');
        }
        if (params.containsKey("opaque")) {
            sb.append(", opaque=\"").append(params.get("opaque")).append('"');
        }
        return sb.toString();
    }

    private static String md5(String text) {
        try {
            byte[] hash = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : hash) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
