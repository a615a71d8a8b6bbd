/*
 * A stateless shared factory: each invocation builds a new LocationHelper. The activity passes its
 * single instance to a lazy delegate, so only one helper is made per activity.
 */
package com.brilanex.mobile.myport.presentation.publicMyPORT;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

import app.location.LocationHelper;

final class BleManagerFactory extends Lambda<LocationHelper> implements Function0<LocationHelper> {
    public static final BleManagerFactory instance = new BleManagerFactory();

    BleManagerFactory() {
        super(0);
    }

    @Override
    public final LocationHelper invoke() {
        return new LocationHelper();
    }
}
