/*
 * Stand-in for the intercom's SIP side, which can't be had here: the registrar that the app's SIP
 * account registers with (digest authentication, realm "sip.voice.example", the one the app's
 * credentials name) and the door station that places a call to the app when asked, carrying the
 * PORT.* headers the app reads. Plain SIP over TCP on a free port of this machine, no media.
 * What it gets from the app (registrations, answers, BYE) is kept as events a test can wait for.
 * Started before the backend stand-in, it sets "myport.sip", which that seeds the SIP settings with.
 */
package sippeer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

/** One registrar and door station for one SIP user. */
public final class SipPeer implements AutoCloseable {
    public static final String REALM = "sip.voice.example";

    private final String user;
    private final String password;
    private final ServerSocket server;
    private final List<String> events = new ArrayList<>();
    private final Map<String, String> nonces = new HashMap<>();
    private volatile Connection registered;
    private volatile String contact;
    private int calls;
    private Map<String, String> invite;
    private String inviteText;
    private String answeredTo;

    public SipPeer(String user, String password) throws IOException {
        this.user = user;
        this.password = password;
        server = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        // The backend stand-in's SIP settings ({sip} in its seed) point here
        System.setProperty("myport.sip", hostPort());
        thread("sip-peer-accept", () -> {
            while (!server.isClosed()) {
                try {
                    Connection connection = new Connection(server.accept());
                    thread("sip-peer-read", () -> connection.read());
                } catch (IOException e) {
                    return;
                }
            }
        });
    }

    /** "host:port" for the SIP settings' address: sip:user@host:port. */
    public String hostPort() {
        return server.getInetAddress().getHostAddress() + ":" + server.getLocalPort();
    }

    /**
     * Calls the registered app from the given caller ("Name <sip:...>") with the given headers
     * (PORT.CONTACT, PORT.TID_LOCK, ...); returns the call's number, which names its events
     * ("call1 180", "call1 200", "call1 BYE", "call1 603", ...).
     */
    public synchronized int call(String from, Map<String, String> headers) {
        Connection connection = registered;
        if (connection == null) {
            throw new IllegalStateException("the app is not registered");
        }
        int number = ++calls;
        Map<String, String> h = new LinkedHashMap<>();
        h.put("Via", "SIP/2.0/TCP " + hostPort() + ";branch=z9hG4bK" + tag());
        h.put("Max-Forwards", "70");
        h.put("From", from + ";tag=" + tag());
        h.put("To", "<sip:" + user + "@" + hostPort() + ">");
        h.put("Call-ID", "door" + number + "-" + tag());
        h.put("CSeq", "1 INVITE");
        h.put("Contact", "<sip:door@" + hostPort() + ";transport=tcp>");
        h.putAll(headers);
        h.put("Content-Type", "application/sdp");
        invite = h;
        String sdp = "v=0\r\no=door 1 1 IN IP4 127.0.0.1\r\ns=-\r\nc=IN IP4 127.0.0.1\r\nt=0 0\r\nm=audio 4000 RTP/AVP 0\r\n";
        inviteText = uri(contact);
        connection.send("INVITE " + inviteText + " SIP/2.0", h, sdp);
        return number;
    }

    /** The caller gives up before the app answers. */
    public synchronized void cancel() {
        Map<String, String> h = dialog("CANCEL");
        h.put("To", invite.get("To"));
        registered.send("CANCEL " + inviteText + " SIP/2.0", h, "");
    }

    /** The caller hangs up the answered call. */
    public synchronized void hangUp() {
        Map<String, String> h = dialog("BYE");
        h.put("Via", "SIP/2.0/TCP " + hostPort() + ";branch=z9hG4bK" + tag());
        h.put("To", answeredTo);
        h.put("CSeq", "2 BYE");
        registered.send("BYE " + inviteText + " SIP/2.0", h, "");
    }

    /** Waits until the event has happened (e.g. "registered", "call1 200"); false after the timeout. */
    public boolean await(String event, long timeoutMs) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        synchronized (events) {
            while (!events.contains(event)) {
                long left = end - System.currentTimeMillis();
                if (left <= 0) {
                    return false;
                }
                events.wait(left);
            }
            return true;
        }
    }

    public List<String> events() {
        synchronized (events) {
            return new ArrayList<>(events);
        }
    }

    @Override
    public void close() throws IOException {
        server.close();
        Connection connection = registered;
        if (connection != null) {
            connection.socket.close();
        }
    }

    private void event(String event) {
        synchronized (events) {
            events.add(event);
            events.notifyAll();
        }
    }

    private Map<String, String> dialog(String method) {
        Map<String, String> h = new LinkedHashMap<>();
        h.put("Via", invite.get("Via"));
        h.put("Max-Forwards", "70");
        h.put("From", invite.get("From"));
        h.put("Call-ID", invite.get("Call-ID"));
        h.put("CSeq", "1 " + method);
        return h;
    }

    private int callNumber(String callId) {
        return callId.startsWith("door") ? Integer.parseInt(callId.substring(4, callId.indexOf('-'))) : 0;
    }

    // ---- what the app sends

    private void onRequest(Connection connection, String startLine, Map<String, String> h) {
        String method = startLine.substring(0, startLine.indexOf(' '));
        if (method.equals("REGISTER")) {
            onRegister(connection, h);
        } else if (method.equals("BYE")) {
            connection.respond(200, "OK", h, null);
            event("call" + callNumber(h.get("Call-ID")) + " BYE");
        } else if (!method.equals("ACK")) {
            connection.respond(501, "Not Implemented", h, null);
        }
    }

    private void onRegister(Connection connection, Map<String, String> h) {
        Map<String, String> auth = params(h.get("Authorization"));
        String nonce = auth.get("nonce");
        if (nonce == null || !nonce.equals(nonces.get(h.get("Call-ID")))) {
            String fresh = tag();
            nonces.put(h.get("Call-ID"), fresh);
            connection.respond(401, "Unauthorized", h,
                    "WWW-Authenticate: Digest realm=\"" + REALM + "\", nonce=\"" + fresh + "\", algorithm=MD5, qop=\"auth\"");
            return;
        }
        String ha1 = md5(user + ":" + REALM + ":" + password);
        String ha2 = md5("REGISTER:" + auth.get("uri"));
        String expected = auth.containsKey("qop")
                ? md5(ha1 + ":" + nonce + ":" + auth.get("nc") + ":" + auth.get("cnonce") + ":" + auth.get("qop") + ":" + ha2)
                : md5(ha1 + ":" + nonce + ":" + ha2);
        if (!user.equals(auth.get("username")) || !expected.equals(auth.get("response"))) {
            connection.respond(403, "Forbidden", h, null);
            event("refused");
            return;
        }
        // Expiry comes only from the Expires header, defaulting to 3600, and an expires parameter
        // on the Contact is never read. A standard SIP registrar also honors that Contact
        // parameter.
        long expires = Long.parseLong(h.getOrDefault("Expires", "3600").trim());
        connection.respond(200, "OK", h, "Contact: " + h.get("Contact") + ";expires=" + expires);
        if (expires > 0) {
            registered = connection;
            contact = h.get("Contact");
            event("registered");
        } else {
            registered = null;
            event("unregistered");
        }
    }

    private void onResponse(Connection connection, String startLine, Map<String, String> h) {
        int code = Integer.parseInt(startLine.split(" ")[1]);
        String cseq = h.getOrDefault("CSeq", "");
        if (!cseq.endsWith("INVITE")) {
            return;
        }
        int call = callNumber(h.get("Call-ID"));
        String to = h.get("To");
        if (code >= 200) {
            answeredTo = to;
            // Every final answer is acknowledged: a 2xx in a new transaction, others in the INVITE's
            Map<String, String> ack = new LinkedHashMap<>();
            ack.put("Via", code < 300 ? "SIP/2.0/TCP " + hostPort() + ";branch=z9hG4bK" + tag() : h.get("Via"));
            ack.put("Max-Forwards", "70");
            ack.put("From", h.get("From"));
            ack.put("To", to);
            ack.put("Call-ID", h.get("Call-ID"));
            ack.put("CSeq", cseq.split(" ")[0] + " ACK");
            String target = code < 300 && h.containsKey("Contact") ? uri(h.get("Contact")) : uri(contact);
            connection.send("ACK " + target + " SIP/2.0", ack, "");
        }
        event("call" + call + " " + code);
    }

    // ---- wire format

    private final class Connection {
        final Socket socket;
        final OutputStream out;

        Connection(Socket socket) throws IOException {
            this.socket = socket;
            this.out = socket.getOutputStream();
        }

        void read() {
            try (InputStream in = socket.getInputStream()) {
                while (true) {
                    String head = readHead(in);
                    if (head == null) {
                        return;
                    }
                    String[] lines = head.split("\r\n");
                    Map<String, String> h = new LinkedHashMap<>();
                    for (int i = 1; i < lines.length; i++) {
                        int colon = lines[i].indexOf(':');
                        if (colon > 0) {
                            // putIfAbsent keeps only the first value of a repeated header, so a
                            // response echoes one Via even though SIP copies every Via of the
                            // request into its responses. Compact names such as "i" or "f" stay as
                            // written, so they are not found under the full names SIP gives them.
                            h.putIfAbsent(lines[i].substring(0, colon).trim(), lines[i].substring(colon + 1).trim());
                        }
                    }
                    in.readNBytes(Integer.parseInt(h.getOrDefault("Content-Length", "0").trim()));
                    synchronized (SipPeer.this) {
                        if (lines[0].startsWith("SIP/")) {
                            onResponse(this, lines[0], h);
                        } else {
                            onRequest(this, lines[0], h);
                        }
                    }
                }
            } catch (IOException e) {
                // The app closed the connection
            }
        }

        void respond(int code, String reason, Map<String, String> request, String extra) {
            Map<String, String> h = new LinkedHashMap<>();
            for (String name : new String[]{"Via", "From", "To", "Call-ID", "CSeq"}) {
                h.put(name, request.get(name));
            }
            if (!h.get("To").contains(";tag=")) {
                h.put("To", h.get("To") + ";tag=" + tag());
            }
            StringBuilder sb = new StringBuilder();
            if (extra != null) {
                sb.append(extra).append("\r\n");
            }
            write("SIP/2.0 " + code + " " + reason, h, sb.toString(), "");
        }

        void send(String startLine, Map<String, String> h, String body) {
            write(startLine, h, "", body);
        }

        private void write(String startLine, Map<String, String> h, String extra, String body) {
            StringBuilder sb = new StringBuilder(startLine).append("\r\n");
            for (Map.Entry<String, String> e : h.entrySet()) {
                sb.append(e.getKey()).append(": ").append(e.getValue()).append("\r\n");
            }
            sb.append(extra).append("Content-Length: ").append(body.getBytes(StandardCharsets.UTF_8).length)
                    .append("\r\n\r\n").append(body);
            try {
                synchronized (out) {
                    out.write(sb.toString().getBytes(StandardCharsets.UTF_8));
                    out.flush();
                }
            } catch (IOException e) {
                event("send failed: " + e.getMessage());
            }
        }
    }

    private static String readHead(InputStream in) throws IOException {
        ByteArrayOutputStream head = new ByteArrayOutputStream();
        int matched = 0;
        while (matched < 4) {
            int b = in.read();
            if (b < 0) {
                return null;
            }
            if (head.size() == 0 && (b == '\r' || b == '\n')) {
                continue;
            }
            head.write(b);
            matched = b == "\r\n\r\n".charAt(matched) ? matched + 1 : (b == '\r' ? 1 : 0);
        }
        return head.toString(StandardCharsets.UTF_8);
    }

    /** The name=value pairs of a Digest header. */
    private static Map<String, String> params(String header) {
        Map<String, String> map = new HashMap<>();
        if (header != null && header.startsWith("Digest")) {
            for (String part : header.substring(6).split(",(?=(?:[^\"]*\"[^\"]*\")*[^\"]*$)")) {
                int eq = part.indexOf('=');
                if (eq > 0) {
                    map.put(part.substring(0, eq).trim().toLowerCase(Locale.ROOT), part.substring(eq + 1).trim().replace("\"", ""));
                }
            }
        }
        return map;
    }

    private static String uri(String header) {
        int lt = header.indexOf('<');
        return lt < 0 ? header.split(";")[0].trim() : header.substring(lt + 1, header.indexOf('>'));
    }

    private static String tag() {
        return UUID.randomUUID().toString().substring(0, 8);
    }

    private static String md5(String text) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void thread(String name, Runnable runnable) {
        Thread thread = new Thread(runnable, name);
        thread.setDaemon(true);
        thread.start();
    }
}
