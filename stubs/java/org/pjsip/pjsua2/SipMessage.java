/*
 * Stand-in for the PJSIP pjsua2 Java binding (org.pjsip.pjsua2), which no registry serves.
 * Not part of the binding's API: the SIP message parser and writer the stand-in's endpoint uses.
 */
package org.pjsip.pjsua2;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/** One SIP request or response, as read from or written to a transport. */
final class SipMessage {
    final String raw;
    final String startLine;
    final List<String[]> headers = new ArrayList<>();
    final String body;

    private SipMessage(String raw, String startLine, String body) {
        this.raw = raw;
        this.startLine = startLine;
        this.body = body;
    }

    /** Parses a whole message (head, blank line, body); returns null for anything else. */
    static SipMessage parse(String raw) {
        int end = raw.indexOf("\r\n\r\n");
        String head = end < 0 ? raw : raw.substring(0, end);
        String body = end < 0 ? "" : raw.substring(end + 4);
        String[] lines = head.split("\r\n");
        if (lines.length == 0 || lines[0].trim().isEmpty()) {
            return null;
        }
        SipMessage msg = new SipMessage(raw, lines[0].trim(), body);
        for (int i = 1; i < lines.length; i++) {
            String line = lines[i];
            // A line starting with white space continues the previous header
            if ((line.startsWith(" ") || line.startsWith("\t")) && !msg.headers.isEmpty()) {
                String[] last = msg.headers.get(msg.headers.size() - 1);
                last[1] = last[1] + " " + line.trim();
                continue;
            }
            int colon = line.indexOf(':');
            if (colon > 0) {
                msg.headers.add(new String[]{fullName(line.substring(0, colon).trim()), line.substring(colon + 1).trim()});
            }
        }
        return msg;
    }

    private static String fullName(String name) {
        switch (name.toLowerCase(Locale.ROOT)) {
            case "v": return "Via";
            case "f": return "From";
            case "t": return "To";
            case "i": return "Call-ID";
            case "m": return "Contact";
            case "l": return "Content-Length";
            case "c": return "Content-Type";
            default: return name;
        }
    }

    boolean isRequest() {
        return !startLine.startsWith("SIP/");
    }

    String method() {
        return startLine.substring(0, startLine.indexOf(' '));
    }

    int statusCode() {
        String[] parts = startLine.split(" ", 3);
        return Integer.parseInt(parts[1]);
    }

    String reason() {
        String[] parts = startLine.split(" ", 3);
        return parts.length > 2 ? parts[2] : "";
    }

    String header(String name) {
        for (String[] h : headers) {
            if (h[0].equalsIgnoreCase(name)) {
                return h[1];
            }
        }
        return null;
    }

    List<String> headerValues(String name) {
        List<String> values = new ArrayList<>();
        for (String[] h : headers) {
            if (h[0].equalsIgnoreCase(name)) {
                values.add(h[1]);
            }
        }
        return values;
    }

    /** CSeq number and method, e.g. {"2", "REGISTER"}. */
    String[] cseq() {
        String value = header("CSeq");
        return value == null ? new String[]{"0", ""} : value.trim().split("\\s+", 2);
    }

    /** The value of a ";name=value" parameter of a header value, or null. */
    static String param(String headerValue, String name) {
        if (headerValue == null) {
            return null;
        }
        for (String part : headerValue.split(";")) {
            int eq = part.indexOf('=');
            if (eq > 0 && part.substring(0, eq).trim().equalsIgnoreCase(name)) {
                return part.substring(eq + 1).trim();
            }
        }
        return null;
    }

    /** The URI inside "<...>", or the value up to its first parameter. */
    static String uri(String headerValue) {
        int lt = headerValue.indexOf('<');
        int gt = headerValue.indexOf('>');
        if (lt >= 0 && gt > lt) {
            return headerValue.substring(lt + 1, gt);
        }
        int semi = headerValue.indexOf(';');
        return (semi < 0 ? headerValue : headerValue.substring(0, semi)).trim();
    }

    /** A response to this request; toTag is added to To when it has none (except on 100). */
    String response(int code, String reason, String toTag, String extraHeaders, String body) {
        StringBuilder sb = new StringBuilder();
        sb.append("SIP/2.0 ").append(code).append(' ').append(reason).append("\r\n");
        for (String via : headerValues("Via")) {
            sb.append("Via: ").append(via).append("\r\n");
        }
        if (code > 100 && code < 300) {
            for (String rr : headerValues("Record-Route")) {
                sb.append("Record-Route: ").append(rr).append("\r\n");
            }
        }
        sb.append("From: ").append(header("From")).append("\r\n");
        String to = header("To");
        if (code > 100 && toTag != null && param(to, "tag") == null) {
            to = to + ";tag=" + toTag;
        }
        sb.append("To: ").append(to).append("\r\n");
        sb.append("Call-ID: ").append(header("Call-ID")).append("\r\n");
        sb.append("CSeq: ").append(header("CSeq")).append("\r\n");
        if (extraHeaders != null) {
            sb.append(extraHeaders);
        }
        return finish(sb, body);
    }

    /** Ends a head with Content-Length and appends the body. */
    static String finish(StringBuilder head, String body) {
        String b = body == null ? "" : body;
        head.append("Content-Length: ").append(b.getBytes(java.nio.charset.StandardCharsets.UTF_8).length).append("\r\n\r\n");
        return head.append(b).toString();
    }
}
