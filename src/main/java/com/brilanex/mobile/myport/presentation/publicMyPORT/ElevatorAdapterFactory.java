/*
 * A stateless shared factory used by a lazy delegate in the activity. Invoking it creates a new
 * FloorListAdapter, so the adapter exists only once the elevator list is first touched.
 */
package com.brilanex.mobile.myport.presentation.publicMyPORT;

import floors.FloorListAdapter;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class ElevatorAdapterFactory extends Lambda<FloorListAdapter> implements Function0<FloorListAdapter> {
    public static final ElevatorAdapterFactory instance = new ElevatorAdapterFactory();

    ElevatorAdapterFactory() {
        super(0);
    }

    @Override
    public final FloorListAdapter invoke() {
        return new FloorListAdapter();
    }
}
