/*
 * Stand-in for the PJSIP pjsua2 Java binding (org.pjsip.pjsua2), which no registry serves: only the
 * classes and members the app calls. The real binding is a SWIG wrapper around the native library.
 */
package org.pjsip.pjsua2;

/** Traffic classes of a transport's sockets. */
public enum pj_qos_type {
    PJ_QOS_TYPE_BEST_EFFORT,
    PJ_QOS_TYPE_VOICE
}
