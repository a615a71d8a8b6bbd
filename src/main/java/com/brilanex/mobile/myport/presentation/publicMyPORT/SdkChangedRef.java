/*
 * Adapts the activity's private sdkChanged handler into a one-argument function that the journey
 * publisher's error subscription accepts. Each call casts the argument to Status, throws on null,
 * forwards it through the static accessor and returns Unit.
 */
package com.brilanex.mobile.myport.presentation.publicMyPORT;

import app.access.Status;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.FunctionReferenceImpl;
import kotlin.jvm.internal.Intrinsics;

final class SdkChangedRef extends FunctionReferenceImpl implements Function1 {
    SdkChangedRef(Object obj) {
        super(1, obj, PublicMainActivity.class, "sdkChanged", "sdkChanged(Lcom/brilanex/mobile/sdk/api/shared/Status;)V", 0);
    }

    @Override
    public Object invoke(Object obj) {
        invokeSdkChanged((Status) obj);
        return Unit.INSTANCE;
    }

    public final void invokeSdkChanged(Status p0) {
        Intrinsics.checkNotNullParameter(p0, "p0");
        PublicMainActivity.access$sdkChanged((PublicMainActivity) this.receiver, p0);
    }
}
