/*
 * Handles an incoming-call broadcast. It reads a "credentials" string, clears any earlier call
 * notification and logs into a SIP call manager when the credentials are not blank. It then posts
 * a high-priority, full-screen, ringing notification that opens SipCallActivity, even when the
 * credentials are blank. The notification manager, call manager and call handler are each created
 * lazily, once per receiver instance, on first use. When the call disconnects, the handler
 * schedules a badge retry and cancels that same notification, and Companion.createIntent builds
 * the broadcast intent that targets this receiver.
 */
package com.brilanex.mobile.myport.util.notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioAttributes;
import android.os.Build;
import android.os.Bundle;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import com.brilanex.mobile.myport.Application;
import com.brilanex.mobile.myport.presentation.main.sip.SipCallActivity;

import app.extensions.StringValidationKt;

import java.util.concurrent.TimeUnit;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import logging.AppLog;

import app.notification.AppNotifications;

import org.json.JSONObject;

import sip.SipCallManager;
import sip.SipCredentials;

import sounds.NotificationSounds;

import vibration.VibrationPatterns;

import app.sip.SipCallListenerBase;

/**
 * broadcast receiver for incoming call notifications
 *
 */
public final class SipNotificationReceiver extends BroadcastReceiver {

    public static final Companion companion;
    private static final String TAG;

    static {
        companion = new Companion(null);
        TAG = SipNotificationReceiver.class.getSimpleName();
    }

    /**
     * Holds an anonymous listener bound to this receiver, so the handler passed to login can
     * cancel this receiver's notification.
     */
    private final Lazy<SipCallListenerBase> callHandler;
    private final Lazy<SipCallManager> callManager;
    private final Lazy<NotificationManager> notificationManager;

    public SipNotificationReceiver() {
        callHandler = LazyKt.lazy(() -> SipNotificationReceiver.createCallHandler(this));
        callManager = LazyKt.lazy(CallManagerProvider.INSTANCE);
        notificationManager = LazyKt.lazy(NotificationManagerProvider.INSTANCE);
    }

    /**
     * Static bridge letting the anonymous call handler reach the private cancelNotification.
     */
    public static final void dismissNotification(final SipNotificationReceiver receiver) {
        receiver.cancelNotification();
    }

    public static final SipCallListenerBase createCallHandler(final SipNotificationReceiver receiver) {
        return receiver.newCallHandler();
    }

    public static final Intent newIntent(final Context context, final String credentials) {
        return companion.createIntent(context, credentials);
    }

    private final Notification buildNotification(final Context context, final RemoteViews remoteViews, final PendingIntent pendingIntent) {
        // The channel id matches the one created in createNotificationChannel; the notification
        // times out after 35 s (35 * 1000 = 35000 ms).
        final Notification build = (new NotificationCompat.Builder(context, AppNotifications.visitorCallEvent)).setChannelId(AppNotifications.visitorCallEvent).setSmallIcon(com.brilanex.mobile.myport.R.drawable.ic_myport_logo).setContentText(context.getString(com.brilanex.mobile.myport.R.string.sip_call_incoming_call)).setCategory(NotificationCompat.CATEGORY_CALL).setPriority(NotificationCompat.PRIORITY_HIGH).setStyle(new NotificationCompat.DecoratedCustomViewStyle()).setCustomContentView(remoteViews).setContentIntent(pendingIntent).setVibrate(VibrationPatterns.Companion.pattern()).setSound(NotificationSounds.Companion.soundUri()).setChannelId(AppNotifications.visitorCallEvent).setDefaults(NotificationCompat.DEFAULT_LIGHTS).setFullScreenIntent(pendingIntent, true).setTimeoutAfter(TimeUnit.SECONDS.toMillis(35L)).build();
        // Throws if build returned null; the message string is only the error text.
        Intrinsics.checkNotNullExpressionValue(build, "Builder(context, AppNoti\u2026lis(35))\n        .build()");
        return build;
    }

    private final void cancelNotification() {
        // 5005 is the id used by notify in showIncomingCall, and using the same id here is what
        // removes that notification.
        this.getNotificationManager().cancel(5005);
    }

    private final void createNotificationChannel() {
        // Notification channels exist only from API 26; on older versions the builder's own sound,
        // vibration and priority settings apply instead.
        if (Build.VERSION.SDK_INT >= 26) {
            final AudioAttributes build = (new AudioAttributes.Builder()).setContentType(AudioAttributes.CONTENT_TYPE_MUSIC).setUsage(AudioAttributes.USAGE_NOTIFICATION_RINGTONE).build();
            final String string = Application.getAppContext().getString(com.brilanex.mobile.myport.R.string.general);
            Intrinsics.checkNotNullExpressionValue(string, "appContext().getString(R.string.general)");
            // The channel id is the same constant the builder uses, so the notification lands on
            // this channel.
            final NotificationChannel notificationChannel = new NotificationChannel(AppNotifications.visitorCallEvent, string, NotificationManager.IMPORTANCE_HIGH);
            notificationChannel.setSound(NotificationSounds.Companion.soundUri(), build);
            notificationChannel.setVibrationPattern(VibrationPatterns.Companion.pattern());
            this.getNotificationManager().createNotificationChannel(notificationChannel);
        }
    }

    private final Intent createCallIntent(final Context context, final String credentials) {
        final Intent intent = new Intent(context, SipCallActivity.class);
        // NEW_TASK is needed because the activity is launched from a notification rather than from
        // an activity. SINGLE_TOP with CLEAR_TOP reuses a running SipCallActivity and clears
        // activities above it instead of stacking another copy.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Unlike Companion.createIntent, blank credentials are left out of the extras.
        if (StringValidationKt.isNotBlankString(credentials)) {
            AppLog.log(SipNotificationReceiver.TAG, "SipNotificationReceiver::onReceive has credentials");
            intent.putExtra("credentials", credentials);
        }
        return intent;
    }

    private final SipCallListenerBase newCallHandler() {
        return new SipCallListenerBase() {
            @Override
            public void onDisconnectCall() {
                final Application instance = Application.getInstance();
                if (instance != null) {
                    // Application.getInstance may be null here, in which case only the
                    // notification is cancelled.
                    instance.scheduleBadgeRetry();
                }
                SipNotificationReceiver.dismissNotification(SipNotificationReceiver.this);
            }
        };
    }

    private final NotificationManager getNotificationManager() {
        return this.notificationManager.getValue();
    }

    private final SipCallManager getCallManager() {
        return this.callManager.getValue();
    }

    private final SipCallListenerBase getCallHandler() {
        return this.callHandler.getValue();
    }

    private final void handleCredentials(final String credentials) {
        try {
            final JSONObject json = new JSONObject(credentials);
            // Any failure in parsing or login, including the checked JSONException, is rethrown
            // unchanged by sneakyThrow. It therefore escapes onReceive, and the notification is
            // not shown.
            this.getCallManager().login(SipCredentials.Companion.fromJson(json), this.getCallHandler());
        } catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }

    private final void showIncomingCall(final Context context, final String credentials) {
        this.createNotificationChannel();
        // The request code from AppNotifications.newRequestCode is part of the PendingIntent's
        // identity, and FLAG_UPDATE_CURRENT replaces the extras of an existing one with the same
        // code, so the latest credentials reach the activity.
        final PendingIntent contentIntent = PendingIntent.getActivity(context, AppNotifications.getInstance().newRequestCode(), this.createCallIntent(context, credentials), PendingIntent.FLAG_UPDATE_CURRENT);
        final RemoteViews remoteViews = new RemoteViews(Application.getInstance().getPackageName(), com.brilanex.mobile.myport.R.layout.voip_call_notification);
        Intrinsics.checkNotNullExpressionValue(contentIntent, "contentIntent");
        final Notification notification = this.buildNotification(context, remoteViews, contentIntent);
        // FLAG_INSISTENT repeats the sound until the notification is cancelled or opened; the 35 s
        // timeout and the disconnect handler also end it.
        notification.flags |= Notification.FLAG_INSISTENT;
        this.getNotificationManager().notify(5005, notification);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(intent, "intent");
        AppLog.log(SipNotificationReceiver.TAG, "SipNotificationReceiver::onReceive");
        final Bundle extras = intent.getExtras();
        // Defaults to empty when there are no extras or no "credentials" key, which skips login
        // but still shows the notification.
        String credentials = "";
        if (extras != null) {
            final String string = extras.getString("credentials");
            if (string != null) {
                credentials = string;
            }
        }
        // Any ringing notification from an earlier broadcast is removed before login, so it is
        // gone even if login throws.
        this.cancelNotification();
        if (StringValidationKt.isNotBlankString(credentials)) {
            this.handleCredentials(credentials);
        }
        this.showIncomingCall(context, credentials);
    }

    // Rethrows checked exceptions without declaring them
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast is unchecked, so the original throwable is thrown as is; the RuntimeException
        // return type only lets callers write throw before the call.
        throw (T) thrown;
    }

    public static final class Companion {

        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        /**
         * The extra is put even when credentials is null or blank.
         */
        public final Intent createIntent(final Context context, final String credentials) {
            final Intent intent = new Intent(context, SipNotificationReceiver.class);
            // Read back by onReceive through getString("credentials").
            intent.putExtra("credentials", credentials);
            return intent;
        }
    }
}
