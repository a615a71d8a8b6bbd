/*
 * Orders locations by ascending floor number; it casts both arguments to Location, so it applies
 * only to Location lists.
 */
package com.brilanex.mobile.sdk.api.notifications;

import app.access.Location;

import kotlin.comparisons.ComparisonsKt;

import java.util.Comparator;

public final class DestinationComparator<T> implements Comparator<T> {
    @Override
    public final int compare(T t, T t2) {
        return ComparisonsKt.compareValues(Short.valueOf(((Location) t).getFloor()), Short.valueOf(((Location) t2).getFloor()));
    }
}
