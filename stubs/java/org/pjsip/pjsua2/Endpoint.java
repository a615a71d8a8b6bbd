/*
 * Stand-in for the PJSIP pjsua2 Java binding (org.pjsip.pjsua2), which no registry serves: only the
 * classes and members the app calls. The real binding is a SWIG wrapper around the native library;
 * this one speaks plain SIP itself (RFC 3261 signalling over UDP and TCP, digest authentication) so
 * that registration and incoming calls reach the app's callbacks. It carries no media.
 */
package org.pjsip.pjsua2;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.TimeUnit;

/** The library: one per process, created, initialised, given transports and started in that order. */
public class Endpoint {
    private static Endpoint instance;

    private final Object lock = new Object();
    private final Random random = new Random();
    private final List<Account> accounts = new ArrayList<>();
    private final Map<Integer, CallSession> calls = new HashMap<>();
    // Every message goes out from this one thread, in order, never from the app's (main) thread
    private final ExecutorService sender = Executors.newSingleThreadExecutor(r -> {
        Thread thread = new Thread(r, "pjsua2-send");
        thread.setDaemon(true);
        return thread;
    });
    private EpConfig config = new EpConfig();
    private DatagramSocket udp;
    private ServerSocket tcp;
    private final List<Socket> connections = new ArrayList<>();
    private boolean initialized;
    private boolean started;
    private int nextCallId;

    /**
     * Constructing a second Endpoint passes here, unlike the real binding, whose constructor
     * already fails with PJ_EEXISTS while another instance exists; this stub raises that error
     * only from libCreate.
     */
    public Endpoint() {
    }

    static Endpoint current() {
        synchronized (Endpoint.class) {
            return instance;
        }
    }

    public void libCreate() throws Exception {
        synchronized (Endpoint.class) {
            if (instance != null && instance != this) {
                throw new Exception("libCreate: the library is already created (PJ_EEXISTS)");
            }
            instance = this;
        }
    }

    public void libInit(EpConfig epConfig) throws Exception {
        if (current() != this) {
            throw new Exception("libInit: libCreate was not called (PJ_EINVALIDOP)");
        }
        config = epConfig;
        initialized = true;
        log(4, "pjsua2 initialized, user agent " + userAgent());
    }

    /** Opens a listening socket on the configured port; returns the transport's id. */
    public int transportCreate(pjsip_transport_type_e type, TransportConfig transportConfig) throws Exception {
        if (!initialized) {
            throw new Exception("transportCreate: libInit was not called (PJ_EINVALIDOP)");
        }
        int port = (int) transportConfig.getPort();
        // Only UDP and TCP are handled and any other type, such as TLS or IPv6, throws, while the
        // real library accepts those types when it is built with them. Each transport also gets a
        // fixed id (0 for UDP, 1 for TCP), whereas the real library numbers transports in the
        // order they are created.
        switch (type) {
            case PJSIP_TRANSPORT_UDP:
                // A second UDP or TCP transport replaces the socket held here instead of being
                // added next to it as in the real library, so the earlier socket is no longer read
                // or closed by libDestroy.
                udp = new DatagramSocket(null);
                reusePort(udp.supportedOptions(), o -> udp.setOption(o, true));
                udp.bind(new InetSocketAddress(port));
                if (started) {
                    startUdp();
                }
                log(4, "SIP UDP transport listening on port " + udp.getLocalPort());
                return 0;
            case PJSIP_TRANSPORT_TCP:
                tcp = new ServerSocket();
                reusePort(tcp.supportedOptions(), o -> tcp.setOption(o, true));
                tcp.bind(new InetSocketAddress(port));
                if (started) {
                    startTcp();
                }
                log(4, "SIP TCP transport listening on port " + tcp.getLocalPort());
                return 1;
            default:
                throw new Exception("transportCreate: unsupported transport " + type);
        }
    }

    /**
     * Several app processes on one machine (parallel test JVMs) may each open the configured port: each takes its
     * calls over the connection it registered on, so they never share an incoming message.
     */
    private interface PortOption {
        void set(java.net.SocketOption<Boolean> option) throws IOException;
    }

    private static void reusePort(java.util.Set<java.net.SocketOption<?>> supported, PortOption socket) throws IOException {
        if (supported.contains(java.net.StandardSocketOptions.SO_REUSEPORT)) {
            socket.set(java.net.StandardSocketOptions.SO_REUSEPORT);
        }
    }

    public void libStart() throws Exception {
        if (!initialized) {
            throw new Exception("libStart: libInit was not called (PJ_EINVALIDOP)");
        }
        started = true;
        if (udp != null) {
            startUdp();
        }
        if (tcp != null) {
            startTcp();
        }
        log(4, "pjsua2 started");
    }

    /** Shuts down the accounts (unregistering them), ends the calls and closes every socket. */
    public void libDestroy() throws Exception {
        List<Account> remaining;
        synchronized (lock) {
            remaining = new ArrayList<>(accounts);
        }
        for (Account account : remaining) {
            account.shutdown();
        }
        // Messages still queued (a BYE, an unregistration) go out before the sockets close
        sender.shutdown();
        sender.awaitTermination(2, TimeUnit.SECONDS);
        synchronized (lock) {
            calls.clear();
            started = false;
            initialized = false;
            closeQuietly(udp);
            closeQuietly(tcp);
            for (Socket s : connections) {
                closeQuietly(s);
            }
            connections.clear();
            udp = null;
            tcp = null;
        }
        synchronized (Endpoint.class) {
            if (instance == this) {
                instance = null;
            }
        }
        log(4, "pjsua2 destroyed");
    }

    public void delete() {
        if (current() == this) {
            try {
                libDestroy();
            } catch (Exception ignored) {
                // Nothing is left to release
            }
        }
    }

    // ---- used by Account and Call

    boolean isStarted() {
        return started;
    }

    String userAgent() {
        return config.getUaConfig().getUserAgent();
    }

    int addAccount(Account account) {
        synchronized (lock) {
            accounts.add(account);
            return accounts.size() - 1;
        }
    }

    void removeAccount(Account account) {
        synchronized (lock) {
            accounts.remove(account);
        }
    }

    CallSession session(int callId) {
        synchronized (lock) {
            return calls.get(callId);
        }
    }

    void removeSession(CallSession session) {
        synchronized (lock) {
            calls.remove(session.id);
        }
    }

    String newTag() {
        return Long.toHexString(random.nextLong() & Long.MAX_VALUE);
    }

    /** Logs to the configured writer when level is within the configured level. */
    void log(int level, String msg) {
        LogConfig logConfig = config.getLogConfig();
        LogWriter writer = logConfig.getWriter();
        if (writer == null || level > logConfig.getLevel()) {
            return;
        }
        // Only the CR and NEWLINE decoration bits change the text here; the real library also adds
        // the time, sender, thread and level fields when their bits are set.
        long decor = logConfig.getDecor();
        String text = msg;
        if ((decor & pj_log_decoration.PJ_LOG_HAS_CR.swigValue()) != 0) {
            text += "\r";
        }
        if ((decor & pj_log_decoration.PJ_LOG_HAS_NEWLINE.swigValue()) != 0) {
            text += "\n";
        }
        writer.write(new LogEntry(text));
    }

    /** A channel to the registrar host: a new TCP connection, or the UDP transport. */
    Channel connect(String host, int port, boolean useTcp) throws IOException {
        if (useTcp) {
            Socket socket = new Socket();
            socket.connect(new InetSocketAddress(host, port), 5000);
            synchronized (lock) {
                connections.add(socket);
            }
            TcpChannel channel = new TcpChannel(socket);
            startThread("pjsua2-tcp-" + host, () -> serve(channel));
            return channel;
        }
        if (udp == null) {
            throw new IOException("no UDP transport");
        }
        return new UdpChannel(udp, new InetSocketAddress(host, port));
    }

    /** The port to name in Contact headers for a channel's transport. */
    int contactPort(Channel channel) {
        if (channel instanceof TcpChannel && tcp != null) {
            return tcp.getLocalPort();
        }
        return channel.localPort();
    }

    // ---- transports

    private void startUdp() {
        DatagramSocket socket = udp;
        startThread("pjsua2-udp", () -> {
            byte[] buf = new byte[65535];
            while (!socket.isClosed()) {
                try {
                    DatagramPacket packet = new DatagramPacket(buf, buf.length);
                    socket.receive(packet);
                    String raw = new String(packet.getData(), 0, packet.getLength(), StandardCharsets.UTF_8);
                    // Keep-alive packets carry only line ends
                    if (!raw.trim().isEmpty()) {
                        onMessage(raw, new UdpChannel(socket, packet.getSocketAddress()));
                    }
                } catch (IOException e) {
                    if (!socket.isClosed()) {
                        log(3, "UDP receive failed: " + e.getMessage());
                    }
                }
            }
        });
    }

    private void startTcp() {
        ServerSocket server = tcp;
        startThread("pjsua2-tcp-accept", () -> {
            while (!server.isClosed()) {
                try {
                    Socket socket = server.accept();
                    synchronized (lock) {
                        connections.add(socket);
                    }
                    TcpChannel channel = new TcpChannel(socket);
                    startThread("pjsua2-tcp-" + socket.getRemoteSocketAddress(), () -> serve(channel));
                } catch (IOException e) {
                    if (!server.isClosed()) {
                        log(3, "TCP accept failed: " + e.getMessage());
                    }
                }
            }
        });
    }

    private void serve(TcpChannel channel) {
        try {
            String raw;
            while ((raw = readMessage(channel.in)) != null) {
                onMessage(raw, channel);
            }
        } catch (IOException e) {
            log(5, "TCP connection " + channel.remote() + " closed: " + e.getMessage());
        } finally {
            closeQuietly(channel.socket);
            synchronized (lock) {
                connections.remove(channel.socket);
            }
        }
    }

    /** Reads one message from a stream (head up to the blank line, then Content-Length bytes). */
    private static String readMessage(InputStream in) throws IOException {
        ByteArrayOutputStream head = new ByteArrayOutputStream();
        int matched = 0;
        int b;
        while (matched < 4) {
            b = in.read();
            if (b < 0) {
                return null;
            }
            // Line ends between messages are keep-alives
            if (head.size() == 0 && (b == '\r' || b == '\n')) {
                continue;
            }
            head.write(b);
            matched = (b == "\r\n\r\n".charAt(matched)) ? matched + 1 : (b == '\r' ? 1 : 0);
        }
        String headText = head.toString("UTF-8");
        int length = 0;
        for (String line : headText.split("\r\n")) {
            int colon = line.indexOf(':');
            if (colon > 0) {
                String name = line.substring(0, colon).trim().toLowerCase(Locale.ROOT);
                if (name.equals("content-length") || name.equals("l")) {
                    length = Integer.parseInt(line.substring(colon + 1).trim());
                }
            }
        }
        byte[] body = new byte[length];
        int read = 0;
        while (read < length) {
            int n = in.read(body, read, length - read);
            if (n < 0) {
                return null;
            }
            read += n;
        }
        return headText + new String(body, StandardCharsets.UTF_8);
    }

    // ---- incoming messages

    private void onMessage(String raw, Channel channel) {
        SipMessage msg = SipMessage.parse(raw);
        if (msg == null) {
            return;
        }
        log(5, "RX from " + channel.remote() + ":\n" + raw);
        if (!msg.isRequest()) {
            List<Account> snapshot;
            synchronized (lock) {
                snapshot = new ArrayList<>(accounts);
            }
            for (Account account : snapshot) {
                if (account.acceptResponse(msg)) {
                    return;
                }
            }
            return;
        }
        switch (msg.method()) {
            case "INVITE":
                onInvite(msg, channel);
                break;
            case "ACK":
                onAck(msg);
                break;
            case "BYE":
                onBye(msg, channel);
                break;
            case "CANCEL":
                onCancel(msg, channel);
                break;
            case "OPTIONS":
                // Every request method other than the five handled here gets 501, so methods that
                // the real library handles itself, such as MESSAGE or SUBSCRIBE, are refused by
                // this stub.
                channel.send(msg.response(200, "OK", newTag(), "Allow: INVITE, ACK, CANCEL, BYE, OPTIONS\r\n", null));
                break;
            default:
                channel.send(msg.response(501, "Not Implemented", newTag(), null, null));
        }
    }

    private CallSession findSession(SipMessage msg) {
        // Sessions are matched on Call-ID alone; the real library matches dialogs by Call-ID
        // together with the From and To tags, and transactions by their branch.
        String callId = msg.header("Call-ID");
        synchronized (lock) {
            for (CallSession s : calls.values()) {
                if (s.invite.header("Call-ID").equals(callId)) {
                    return s;
                }
            }
        }
        return null;
    }

    private void onInvite(SipMessage msg, Channel channel) {
        CallSession session = findSession(msg);
        if (session != null) {
            // A retransmitted INVITE gets the last response again
            if (session.lastResponse != null) {
                channel.send(session.lastResponse);
            }
            return;
        }
        Account account = accountFor(msg);
        if (account == null) {
            channel.send(msg.response(480, "Temporarily Unavailable", newTag(), null, null));
            return;
        }
        synchronized (lock) {
            session = new CallSession(nextCallId++, account, msg, channel, newTag());
            calls.put(session.id, session);
        }
        channel.send(msg.response(100, "Trying", null, null, null));
        log(4, "Incoming call " + session.id + " from " + msg.header("From"));
        account.onIncomingCall(new OnIncomingCallParam(session.id, new SipRxData(msg.raw)));
    }

    /** The account whose user the request URI names, or else the first one. */
    private Account accountFor(SipMessage msg) {
        String target = msg.startLine.split(" ")[1];
        synchronized (lock) {
            for (Account account : accounts) {
                String id = account.idUri();
                int at = id.indexOf('@');
                if (at > 4 && target.startsWith(id.substring(0, at + 1))) {
                    return account;
                }
            }
            return accounts.isEmpty() ? null : accounts.get(0);
        }
    }

    private void onAck(SipMessage msg) {
        CallSession session = findSession(msg);
        if (session == null) {
            return;
        }
        if (session.state == pjsip_inv_state.PJSIP_INV_STATE_CONNECTING) {
            session.setState(pjsip_inv_state.PJSIP_INV_STATE_CONFIRMED);
        }
    }

    private void onBye(SipMessage msg, Channel channel) {
        CallSession session = findSession(msg);
        if (session == null) {
            channel.send(msg.response(481, "Call/Transaction Does Not Exist", newTag(), null, null));
            return;
        }
        channel.send(msg.response(200, "OK", session.localTag, null, null));
        session.setState(pjsip_inv_state.PJSIP_INV_STATE_DISCONNECTED);
    }

    private void onCancel(SipMessage msg, Channel channel) {
        CallSession session = findSession(msg);
        if (session == null) {
            channel.send(msg.response(481, "Call/Transaction Does Not Exist", newTag(), null, null));
            return;
        }
        channel.send(msg.response(200, "OK", session.localTag, null, null));
        if (!session.finalSent) {
            session.respond(487, "Request Terminated");
            session.setState(pjsip_inv_state.PJSIP_INV_STATE_DISCONNECTED);
        }
    }

    // ---- helpers

    static Thread startThread(String name, Runnable runnable) {
        Thread thread = new Thread(runnable, name);
        thread.setDaemon(true);
        thread.start();
        return thread;
    }

    static void closeQuietly(java.io.Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
                // Already closed
            }
        }
    }

    /** Where a message came from and where its answers go. */
    interface Channel {
        /** Queues the message for the sender thread. */
        void send(String msg);

        String transport();

        String localHost();

        int localPort();

        String remote();

        void close();
    }

    private void queue(Channel channel, String msg, Output output) {
        try {
            sender.execute(() -> {
                try {
                    output.write();
                    log(5, "TX to " + channel.remote() + ":\n" + msg);
                } catch (IOException e) {
                    log(3, "Sending to " + channel.remote() + " failed: " + e.getMessage());
                }
            });
        } catch (RejectedExecutionException e) {
            log(3, "Not sent, the library is shut down: " + msg);
        }
    }

    private interface Output {
        void write() throws IOException;
    }

    private final class UdpChannel implements Channel {
        private final DatagramSocket socket;
        private final SocketAddress peer;
        private final String localHost;

        UdpChannel(DatagramSocket socket, SocketAddress peer) {
            this.socket = socket;
            this.peer = peer;
            this.localHost = routeAddress();
        }

        @Override
        public void send(String msg) {
            byte[] data = msg.getBytes(StandardCharsets.UTF_8);
            queue(this, msg, () -> socket.send(new DatagramPacket(data, data.length, peer)));
        }

        @Override
        public String transport() {
            return "UDP";
        }

        @Override
        public String localHost() {
            return localHost;
        }

        /** The address of the interface that routes to the peer. */
        private String routeAddress() {
            try (DatagramSocket probe = new DatagramSocket()) {
                probe.connect(peer);
                return probe.getLocalAddress().getHostAddress();
            } catch (IOException e) {
                return socket.getLocalAddress().getHostAddress();
            }
        }

        @Override
        public int localPort() {
            return socket.getLocalPort();
        }

        @Override
        public String remote() {
            return String.valueOf(peer);
        }

        @Override
        public void close() {
            // The UDP transport stays open for the other users
        }
    }

    private final class TcpChannel implements Channel {
        private final Socket socket;
        private final InputStream in;
        private final OutputStream out;

        TcpChannel(Socket socket) throws IOException {
            this.socket = socket;
            this.in = socket.getInputStream();
            this.out = socket.getOutputStream();
        }

        @Override
        public void send(String msg) {
            queue(this, msg, () -> {
                out.write(msg.getBytes(StandardCharsets.UTF_8));
                out.flush();
            });
        }

        @Override
        public String transport() {
            return "TCP";
        }

        @Override
        public String localHost() {
            return socket.getLocalAddress().getHostAddress();
        }

        @Override
        public int localPort() {
            return socket.getLocalPort();
        }

        @Override
        public String remote() {
            return String.valueOf(socket.getRemoteSocketAddress());
        }

        @Override
        public void close() {
            closeQuietly(socket);
        }
    }

    /** The server side of one incoming INVITE session. */
    final class CallSession {
        final int id;
        final Account account;
        final SipMessage invite;
        final Channel channel;
        final String localTag;
        volatile pjsip_inv_state state = pjsip_inv_state.PJSIP_INV_STATE_INCOMING;
        volatile String lastResponse;
        volatile boolean finalSent;
        volatile Call owner;
        private int localCSeq = 1;

        CallSession(int id, Account account, SipMessage invite, Channel channel, String localTag) {
            this.id = id;
            this.account = account;
            this.invite = invite;
            this.channel = channel;
            this.localTag = localTag;
        }

        /** Answers the INVITE; 2xx answers carry a Contact and an SDP answer. */
        synchronized void respond(int code, String reason) {
            String extra = "User-Agent: " + userAgent() + "\r\n";
            String body = null;
            if (code > 100 && code < 300) {
                String user = account.idUri();
                user = user.substring(4, Math.max(4, user.indexOf('@')));
                extra += "Contact: <sip:" + user + "@" + channel.localHost() + ":" + contactPort(channel)
                        + ";transport=" + channel.transport().toLowerCase(Locale.ROOT) + ">\r\n";
            }
            if (code >= 200 && code < 300) {
                body = sdpAnswer();
                if (body != null) {
                    extra += "Content-Type: application/sdp\r\n";
                }
            }
            String response = invite.response(code, reason, localTag, extra, body);
            lastResponse = response;
            if (code >= 200) {
                finalSent = true;
            }
            // The response goes out once: the real library retransmits a 2xx over UDP until the
            // ACK arrives, as RFC 3261 requires, while here only a retransmitted INVITE makes the
            // stored response go out again.
            channel.send(response);
        }

        /** Declines the offered audio (port 0): the stand-in has no media. */
        private String sdpAnswer() {
            // Audio is always refused with port 0 and the first offered payload type, while the
            // real library answers with its own media port and negotiated codecs.
            for (String line : invite.body.split("\r?\n")) {
                if (line.startsWith("m=audio")) {
                    String[] parts = line.trim().split(" ");
                    String payload = parts.length > 3 ? parts[3] : "0";
                    String host = channel.localHost();
                    long session = System.currentTimeMillis() / 1000;
                    return "v=0\r\no=- " + session + " " + session + " IN IP4 " + host + "\r\ns=-\r\nc=IN IP4 " + host
                            + "\r\nt=0 0\r\nm=audio 0 RTP/AVP " + payload + "\r\n";
                }
            }
            return null;
        }

        /** Ends an answered session with BYE, sent back to the caller's Contact. */
        synchronized void sendBye() {
            String contact = invite.header("Contact");
            String target = SipMessage.uri(contact != null ? contact : invite.header("From"));
            StringBuilder sb = new StringBuilder();
            sb.append("BYE ").append(target).append(" SIP/2.0\r\n");
            sb.append("Via: SIP/2.0/").append(channel.transport()).append(' ').append(channel.localHost()).append(':')
                    .append(contactPort(channel)).append(";branch=z9hG4bK").append(newTag()).append(";rport\r\n");
            for (String route : invite.headerValues("Record-Route")) {
                sb.append("Route: ").append(route).append("\r\n");
            }
            sb.append("Max-Forwards: 70\r\n");
            sb.append("From: ").append(invite.header("To")).append(";tag=").append(localTag).append("\r\n");
            sb.append("To: ").append(invite.header("From")).append("\r\n");
            sb.append("Call-ID: ").append(invite.header("Call-ID")).append("\r\n");
            sb.append("CSeq: ").append(localCSeq++).append(" BYE\r\n");
            sb.append("User-Agent: ").append(userAgent()).append("\r\n");
            channel.send(SipMessage.finish(sb, null));
        }

        /** Moves to a new state and tells the Call object bound to this session, if any. */
        void setState(pjsip_inv_state newState) {
            state = newState;
            log(4, "Call " + id + " state " + newState);
            Call call = owner;
            if (call != null) {
                // Every state change passes a freshly built OnCallStateParam without the SIP event
                // that caused it.
                call.onCallState(new OnCallStateParam());
            }
        }

        CallInfo info() {
            String from = invite.header("From");
            int tag = from.toLowerCase(Locale.ROOT).indexOf(";tag=");
            String remote = tag < 0 ? from : from.substring(0, tag);
            return new CallInfo(account.accountId(), remote, invite.header("Call-ID"), state);
        }
    }
}
