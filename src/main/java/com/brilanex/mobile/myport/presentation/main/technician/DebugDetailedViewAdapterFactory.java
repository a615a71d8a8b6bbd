package com.brilanex.mobile.myport.presentation.main.technician;

import callbacks.Function0;
import collections.LambdaBase;
import app.journey.DestinationAdapter;

/**
 * A stateless factory for the lazy adapter. Each create call returns a new DestinationAdapter.
 */
final class DebugDetailedViewAdapterFactory extends LambdaBase<DestinationAdapter> implements Function0<DestinationAdapter> {
    public static final DebugDetailedViewAdapterFactory INSTANCE = new DebugDetailedViewAdapterFactory();

    DebugDetailedViewAdapterFactory() {
        super(0);
    }

    @Override
    public final DestinationAdapter create() {
        return new DestinationAdapter();
    }
}
