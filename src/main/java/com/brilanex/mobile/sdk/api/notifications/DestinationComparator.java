package com.brilanex.mobile.sdk.api.notifications;

import app.access.Location;

import app.util.a_2;

import java.util.Comparator;

public final class DestinationComparator<T> implements Comparator<T> {
    @Override
    public final int compare(T t, T t2) {
        return a_2.a(Short.valueOf(((Location) t).getFloor()), Short.valueOf(((Location) t2).getFloor()));
    }
}
