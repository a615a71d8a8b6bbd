/*
 * Wraps the activity's private bleChanged handler as a one-argument function that can be handed to
 * the journey publisher's event subscription. Each call casts its argument to OperationResult,
 * throws on null, forwards it through the activity's static accessor and returns Unit.
 */
package com.brilanex.mobile.myport.presentation.publicMyPORT;

import app.access.OperationResult;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.FunctionReferenceImpl;
import kotlin.jvm.internal.Intrinsics;

final class BleChangedRef extends FunctionReferenceImpl implements Function1 {
    BleChangedRef(Object obj) {
        super(1, obj, PublicMainActivity.class, "bleChanged", "bleChanged(Lcom/brilanex/mobile/sdk/api/shared/BLEStatus;)V", 0);
    }

    @Override
    public Object invoke(Object obj) {
        invokeBleChanged((OperationResult) obj);
        return Unit.INSTANCE;
    }

    public final void invokeBleChanged(OperationResult p0) {
        Intrinsics.checkNotNullParameter(p0, "p0");
        PublicMainActivity.access$bleChanged((PublicMainActivity) this.receiver, p0);
    }
}
