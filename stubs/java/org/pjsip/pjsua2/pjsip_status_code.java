/*
 * Stand-in for the PJSIP pjsua2 Java binding (org.pjsip.pjsua2), which no registry serves: only the
 * classes and members the app calls. The real binding is a SWIG wrapper around the native library.
 */
package org.pjsip.pjsua2;

/** SIP status codes. */
public enum pjsip_status_code {
    PJSIP_SC_TRYING(100),
    PJSIP_SC_RINGING(180),
    PJSIP_SC_OK(200),
    PJSIP_SC_BAD_REQUEST(400),
    PJSIP_SC_UNAUTHORIZED(401),
    PJSIP_SC_FORBIDDEN(403),
    PJSIP_SC_NOT_FOUND(404),
    PJSIP_SC_PROXY_AUTHENTICATION_REQUIRED(407),
    PJSIP_SC_REQUEST_TIMEOUT(408),
    PJSIP_SC_TEMPORARILY_UNAVAILABLE(480),
    PJSIP_SC_CALL_TSX_DOES_NOT_EXIST(481),
    PJSIP_SC_BUSY_HERE(486),
    PJSIP_SC_REQUEST_TERMINATED(487),
    PJSIP_SC_INTERNAL_SERVER_ERROR(500),
    PJSIP_SC_NOT_IMPLEMENTED(501),
    PJSIP_SC_SERVICE_UNAVAILABLE(503),
    PJSIP_SC_BUSY_EVERYWHERE(600),
    PJSIP_SC_DECLINE(603);

    private final int value;

    pjsip_status_code(int value) {
        this.value = value;
    }

    public final int swigValue() {
        return value;
    }

    /** The constant of a code; a code without one maps to the first constant of its class (4xx to 400, ...). */
    public static pjsip_status_code swigToEnum(int value) {
        pjsip_status_code sameClass = null;
        for (pjsip_status_code c : values()) {
            if (c.value == value) {
                return c;
            }
            if (sameClass == null && c.value / 100 == value / 100) {
                sameClass = c;
            }
        }
        return sameClass != null ? sameClass : PJSIP_SC_INTERNAL_SERVER_ERROR;
    }

    /** The standard reason phrase of this code. */
    String reason() {
        String[] words = name().substring("PJSIP_SC_".length()).toLowerCase(java.util.Locale.ROOT).split("_");
        StringBuilder sb = new StringBuilder();
        for (String w : words) {
            if (sb.length() > 0) {
                sb.append(' ');
            }
            sb.append(Character.toUpperCase(w.charAt(0))).append(w.substring(1));
        }
        return this == PJSIP_SC_OK ? "OK" : sb.toString();
    }
}
