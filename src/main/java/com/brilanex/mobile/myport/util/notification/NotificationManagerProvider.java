/*
 * A shared, argument-free lazy initializer that fetches the notification manager from the
 * AppNotifications singleton, so that lookup waits until a receiver first needs the manager rather
 * than happening at construction.
 */
package com.brilanex.mobile.myport.util.notification;

import android.app.NotificationManager;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

import app.notification.AppNotifications;

final class NotificationManagerProvider extends Lambda<NotificationManager> implements Function0<NotificationManager> {
    public static final NotificationManagerProvider INSTANCE;

    static {
        INSTANCE = new NotificationManagerProvider();
    }

    NotificationManagerProvider() {
        super(0);
    }

    @Override
    public final NotificationManager invoke() {
        return AppNotifications.getInstance().getNotificationManager();
    }
}
