/*
 * Adapts the activity's private destinationsChanged handler into a one-argument function that the
 * journey publisher's status subscription accepts. Each call casts the argument to Destinations,
 * throws if it is null, forwards it through the activity's static accessor and then returns Unit.
 */
package com.brilanex.mobile.myport.presentation.publicMyPORT;

import app.access.Destinations;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.FunctionReferenceImpl;
import kotlin.jvm.internal.Intrinsics;

final class DestinationsChangedRef extends FunctionReferenceImpl implements Function1 {
    DestinationsChangedRef(Object obj) {
        super(1, obj, PublicMainActivity.class, "destinationsChanged", "destinationsChanged(Lcom/brilanex/mobile/sdk/api/shared/Destinations;)V", 0);
    }

    @Override
    public Object invoke(Object obj) {
        invokeDestinationsChanged((Destinations) obj);
        return Unit.INSTANCE;
    }

    public final void invokeDestinationsChanged(Destinations p0) {
        Intrinsics.checkNotNullParameter(p0, "p0");
        PublicMainActivity.access$destinationsChanged((PublicMainActivity) this.receiver, p0);
    }
}
