/*
 * Stand-in for the PJSIP pjsua2 Java binding (org.pjsip.pjsua2), which no registry serves: only the
 * classes and members the app calls. The real binding is a SWIG wrapper around the native library.
 */
package org.pjsip.pjsua2;

/** Settings of one transport: the local port it listens on (0: any free port). */
public class TransportConfig {
    private long port;
    private pj_qos_type qosType = pj_qos_type.PJ_QOS_TYPE_BEST_EFFORT;

    public void setPort(long port) {
        this.port = port;
    }

    public long getPort() {
        return port;
    }

    public void setQosType(pj_qos_type qosType) {
        this.qosType = qosType;
    }
}
