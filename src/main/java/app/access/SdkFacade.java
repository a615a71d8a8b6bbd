package app.access;

import android.app.Application;

import cd.b0_2;
import callbacks.a_2;
import callbacks.l_2;
import collections.k_2;

public final class SdkFacade {

    private final Application application;

    private sdk.SdkFacade sdk;

    public SdkFacade(Application application) {
        k_2.e(application, "application");
        this.application = application;
        this.sdk = new sdk.SdkFacade(this.application);
    }

    public static void sendSettings$default(SdkFacade sdkFacade, Settings settings, l_2 callback,
                         int mask, Object unused) {
        // Bit 2 of mask selects the default for the callback, which is null.
        if ((mask & 2) != 0) {
            callback = null;
        }
        sdkFacade.sendSettings(settings, callback);
    }

    public final void sendSettings(final Settings settings,
                                   final l_2<? super ServerApi<b0_2>, b0_2> callback) {
        k_2.e(settings, "settings");

        // Settings are forwarded only when isSdkRunning() is true. Otherwise a callback, if given,
        // gets a SdkStillRunning failure and nothing is sent.
        if (isSdkRunning()) {
            this.sdk.sendSettings(settings.copy(), callback);
            return;
        }
        if (callback != null) {
            callback.l(ServerApi.Companion.failure(ErrorType.SdkStillRunning));
        }
    }

    public static void requestStatus$default(SdkFacade sdkFacade, l_2 callback, int i, Object obj) {
        l_2 callback2 = null;
        // Bit 1 of mask set means the default, a null callback; otherwise the given callback is
        // passed on.
        if ((i & 1) == 0) {
            callback2 = callback;
        }
        sdkFacade.requestStatus(callback2);
    }

    public final void requestStatus(l_2<? super ServerApi<b0_2>, b0_2> callback) {
        this.sdk.start5(callback);
    }

    public final boolean isSdkRunning() {
        return this.sdk.isStopped();
    }

    public final void requestJourney(Location start, Location destination, String dateTime, final l_2<? super ServerApi<JourneyPublisher>, b0_2> callback) {
        k_2.e(start, "start");
        k_2.e(destination, "destination");
        k_2.e(callback, "callback");

        // dateTime is passed on as given, without the null check the other arguments get.
        this.sdk.requestJourney(start, destination, dateTime, callback);
    }

    public static void requestStop$default(SdkFacade sdkFacade, l_2 callback, int i, Object obj) {
        l_2 callback2 = null;
        // Bit 1 of mask set means the default, a null callback.
        if ((i & 1) == 0) {
            callback2 = callback;
        }
        sdkFacade.requestStop(callback2);
    }

    public final void requestStop(l_2<? super ServerApi<b0_2>, b0_2> callback) {
        this.sdk.stop2(callback);
    }

    public final a_2<b0_2> subscribeEvents(final l_2<? super OperationResult, b0_2> callback) {
        k_2.e(callback, "callback");
        return this.sdk.subscribeDataListener(callback);
    }

    public final a_2<b0_2> subscribeStatus(final l_2<? super Destinations, b0_2> callback) {
        k_2.e(callback, "callback");
        return this.sdk.subscribeStateListener(callback);
    }

    public final a_2<b0_2> subscribeErrors(final l_2<? super Status, b0_2> callback) {
        k_2.e(callback, "callback");
        return this.sdk.subscribeEventListener(callback);
    }
}
