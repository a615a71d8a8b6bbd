/*
 * Thin front over sdk.SdkFacade, which it builds from the Application at construction and then
 * forwards each request and subscription to. The $default helpers pass null in place of an omitted
 * callback before delegating. Results come back through SdkResult callbacks, and each subscribe
 * method returns whatever Function0 the wrapped facade gives back.
 */
package app.access;

import android.app.Application;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

public final class SdkFacade {

    private final Application application;

    private sdk.SdkFacade sdk;

    public SdkFacade(Application application) {
        Intrinsics.checkNotNullParameter(application, "application");
        this.application = application;
        this.sdk = new sdk.SdkFacade(this.application);
    }

    public static void sendSettings$default(SdkFacade sdkFacade, Settings settings, Function1 callback,
                         int mask, Object unused) {
        // Mask bit 2 means the callback was omitted, so null is passed and no result is reported.
        if ((mask & 2) != 0) {
            callback = null;
        }
        sdkFacade.sendSettings(settings, callback);
    }

    public final void sendSettings(final Settings settings,
                                   final Function1<? super SdkResult<Unit>, Unit> callback) {
        Intrinsics.checkNotNullParameter(settings, "settings");

        // Settings are passed on as a copy only when isSdkRunning() returns true; otherwise
        // nothing is sent, and the callback, if present, gets an SdkStillRunning error.
        if (isSdkRunning()) {
            this.sdk.initialize(settings.copy(), callback);
            return;
        }
        if (callback != null) {
            callback.invoke(SdkResult.Companion.error(ErrorCode.SdkStillRunning));
        }
    }

    public static void requestStatus$default(SdkFacade sdkFacade, Function1 callback, int i, Object obj) {
        Function1 callback2 = null;
        // A clear bit 1 means a callback was supplied; a set bit 1 passes null.
        if ((i & 1) == 0) {
            callback2 = callback;
        }
        sdkFacade.requestStatus(callback2);
    }

    public final void requestStatus(Function1<? super SdkResult<Unit>, Unit> callback) {
        // Delegates to the wrapped facade's start, with a callback that may be null.
        this.sdk.start(callback);
    }

    public final boolean isSdkRunning() {
        return this.sdk.isStopped();
    }

    public final void requestJourney(Location start, Location destination, String dateTime, final Function1<? super SdkResult<JourneyPublisher>, Unit> callback) {
        Intrinsics.checkNotNullParameter(start, "start");
        Intrinsics.checkNotNullParameter(destination, "destination");
        Intrinsics.checkNotNullParameter(callback, "callback");

        // dateTime is not null-checked here and is passed through unchanged with the other
        // arguments.
        this.sdk.requestJourney(start, destination, dateTime, callback);
    }

    public static void requestStop$default(SdkFacade sdkFacade, Function1 callback, int i, Object obj) {
        Function1 callback2 = null;
        if ((i & 1) == 0) {
            callback2 = callback;
        }
        sdkFacade.requestStop(callback2);
    }

    public final void requestStop(Function1<? super SdkResult<Unit>, Unit> callback) {
        this.sdk.stop(callback);
    }

    public final Function0<Unit> subscribeEvents(final Function1<? super OperationResult, Unit> callback) {
        Intrinsics.checkNotNullParameter(callback, "callback");
        // Each subscribe method maps to a differently named listener on the wrapped facade: events
        // to subscribeDataListener, status to subscribeStateListener and errors to
        // subscribeEventListener.
        return this.sdk.subscribeDataListener(callback);
    }

    public final Function0<Unit> subscribeStatus(final Function1<? super Destinations, Unit> callback) {
        Intrinsics.checkNotNullParameter(callback, "callback");
        return this.sdk.subscribeStateListener(callback);
    }

    public final Function0<Unit> subscribeErrors(final Function1<? super Status, Unit> callback) {
        Intrinsics.checkNotNullParameter(callback, "callback");
        return this.sdk.subscribeEventListener(callback);
    }
}
