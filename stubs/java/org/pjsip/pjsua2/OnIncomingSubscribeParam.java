/*
 * Stand-in for the PJSIP pjsua2 Java binding (org.pjsip.pjsua2), which no registry serves: only the
 * classes and members the app calls. The real binding is a SWIG wrapper around the native library.
 */
package org.pjsip.pjsua2;

/** Argument of Account.onIncomingSubscribe. The stand-in answers SUBSCRIBE with 501 and never calls it. */
public class OnIncomingSubscribeParam {
    private OnIncomingSubscribeParam() {
    }
}
