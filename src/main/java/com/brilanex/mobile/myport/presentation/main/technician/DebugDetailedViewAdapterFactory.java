/*
 * Creates a fresh DestinationAdapter on every invoke. The shared INSTANCE is given to a lazy
 * holder in DebugDetailedViewActivity, so each activity gets its own adapter on first access.
 */
package com.brilanex.mobile.myport.presentation.main.technician;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;
import app.journey.DestinationAdapter;

final class DebugDetailedViewAdapterFactory extends Lambda<DestinationAdapter> implements Function0<DestinationAdapter> {
    public static final DebugDetailedViewAdapterFactory INSTANCE = new DebugDetailedViewAdapterFactory();

    DebugDetailedViewAdapterFactory() {
        super(0);
    }

    @Override
    public final DestinationAdapter invoke() {
        return new DestinationAdapter();
    }
}
