/*
 * A shared, argument-free factory used as a lazy initializer; every invoke builds a new
 * SipCallManager, so each lazy holder that uses it gets its own manager.
 */
package com.brilanex.mobile.myport.util.notification;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

import sip.SipCallManager;

final class CallManagerProvider extends Lambda<SipCallManager> implements Function0<SipCallManager> {
    public static final CallManagerProvider INSTANCE;

    static {
        INSTANCE = new CallManagerProvider();
    }

    CallManagerProvider() {
        super(0);
    }

    @Override
    public final SipCallManager invoke() {
        return new SipCallManager();
    }
}
