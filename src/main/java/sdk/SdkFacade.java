/*
 * Coordinates the SDK's service modules on a dedicated HandlerThread. initialize stores the
 * settings and posts InitializeAction. That action configures site agencies, the subscription
 * helper and the logger, then calls reconfigure, which selects modules by interaction mode,
 * initializes them and registers them with the ManagerObserver. start, stop and requestJourney
 * post actions that fan out to the current modules. The registry's status decides whether the SDK
 * counts as initialized. The subscribe methods delegate to SubscriptionHandler and return the
 * Function0 it gives back.
 */
package sdk;

import android.app.Application;
import android.os.Handler;
import android.os.HandlerThread;

import com.brilanex.mobile.sdk.api.ble.BLEManager;
import com.brilanex.mobile.sdk.api.nfc.NFCManager;

import app.access.AccessObjects;
import app.access.Destinations;
import app.access.ErrorCode;
import app.access.InteractionMode;
import app.access.JourneyPublisher;
import app.access.Location;
import app.access.OperationResult;
import app.access.SdkResult;
import app.access.Settings;
import app.access.Status;
import app.access.UserAtSite;
import kotlin.Unit;
import identity.SiteAgencyRegistry;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import notifications.Logger;
import notifications.ManagerObserver;
import notifications.SubscriptionHandler;
import kotlin.jvm.internal.Intrinsics;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Lambda;
import velnolia.VelnoLiaManager;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public final class SdkFacade {
    private final Application application;
    private final SubscriptionHandler helper;
    /**
     * Bound to the facade's own thread; posted actions run one at a time on it, in posting order.
     */
    private final Handler handler;
    /**
     * Empty until reconfigure runs, so start and stop act on no modules before initialization
     * completes.
     */
    private List<? extends ServiceModule> modules;
    private final ManagerObserver registry;
    /**
     * Set synchronously by initialize; start uses only its non-null state as a sign that
     * initialize was called.
     */
    private Settings settings;
    private final String tag;
    private final HandlerThread thread;

    /**
     * Static bridges through which the inner action classes read private state and call private
     * methods.
     */
    public static final Handler getHandler(SdkFacade sdkFacade) {
        return sdkFacade.handler;
    }

    public static final List getModules(SdkFacade sdkFacade) {
        return sdkFacade.modules;
    }

    public static final SubscriptionHandler getHelper(SdkFacade sdkFacade) {
        return sdkFacade.helper;
    }

    public static final String getTag(SdkFacade sdkFacade) {
        return sdkFacade.tag;
    }

    public static final void applySettings(SdkFacade sdkFacade, Settings settings) {
        sdkFacade.reconfigure(settings);
    }

    public static final List getJourneyModules(SdkFacade sdkFacade) {
        return sdkFacade.findJourneyModules();
    }

    /**
     * Calls start on each module in the list at the moment the action runs on the handler thread,
     * not when it was posted.
     */
    final class StartAction extends Lambda implements Function0 {
        StartAction() {
            super(0);
        }

        public final void execute() {
            Iterator iterator = SdkFacade.getModules(SdkFacade.this).iterator();
            while (iterator.hasNext()) {
                ((ServiceModule) iterator.next()).start();
            }
        }

        @Override
        public Object invoke() {
            execute();
            return Unit.INSTANCE;
        }
    }

    /**
     * The same callback is handed to every journey module, so each one may report through it.
     */
    final class JourneyAction extends Lambda implements Function0 {
        final Function1<? super SdkResult<JourneyPublisher>, Unit> $callback;
        final Location $destination;
        final String $option;
        final Location $start;

        JourneyAction(Location start, Location destination, String option, Function1<? super SdkResult<JourneyPublisher>, Unit> callback) {
            super(0);
            this.$start = start;
            this.$destination = destination;
            this.$option = option;
            this.$callback = callback;
        }

        public final void execute() {
            Iterator iterator = SdkFacade.getJourneyModules(SdkFacade.this).iterator();
            while (iterator.hasNext()) {
                ((JourneyModule) iterator.next()).planJourney(this.$start, this.$destination, this.$option, this.$callback);
            }
        }

        @Override
        public Object invoke() {
            execute();
            return Unit.INSTANCE;
        }
    }

    final class StopAction extends Lambda implements Function0 {
        StopAction() {
            super(0);
        }

        public final void execute() {
            Iterator iterator = SdkFacade.getModules(SdkFacade.this).iterator();
            while (iterator.hasNext()) {
                ((ServiceModule) iterator.next()).stop();
            }
        }

        @Override
        public Object invoke() {
            execute();
            return Unit.INSTANCE;
        }
    }

    final class InitializeAction extends Lambda implements Function0 {
        final Function1<? super SdkResult<Unit>, Unit> $callback;
        final Settings $settings;

        InitializeAction(Settings settings, Function1<? super SdkResult<Unit>, Unit> callback) {
            super(0);
            this.$settings = settings;
            this.$callback = callback;
        }

        public final void execute() {
            // A second initialize becomes a no-op once the registry reports Ok, but the settings
            // field was still overwritten by the caller.
            if (SdkFacade.this.isInitialized()) {
                return;
            }
            Logger.instance.debug(SdkFacade.getTag(SdkFacade.this), "Initialize SDK: " + this.$settings);
            // These run before applySettings, so agencies, helper and logger are already
            // configured when modules are created, initialized and registered.
            SiteAgencyRegistry.INSTANCE.init(SdkFacade.getHandler(SdkFacade.this), this.$settings.getSiteAgencies());
            SdkFacade.getHelper(SdkFacade.this).updateSettings(this.$settings);
            Logger.instance.setSettings(this.$settings);
            SdkFacade.applySettings(SdkFacade.this, this.$settings);
            Function1<? super SdkResult<Unit>, Unit> callback1 = this.$callback;
            // The callback is optional; when it is null, initialization completes silently.
            if (callback1 != null) {
                callback1.invoke(SdkResult.Companion.success(Unit.INSTANCE));
            }
        }

        @Override
        public Object invoke() {
            execute();
            return Unit.INSTANCE;
        }
    }

    public SdkFacade(Application application) {
        Intrinsics.checkNotNullParameter(application, "application");
        this.application = application;
        this.tag = "SDKFacade";
        HandlerThread handlerThread = new HandlerThread("SDKFacade");
        this.thread = handlerThread;
        // The thread must be started before getLooper, since the Handler needs a live looper.
        handlerThread.start();
        this.handler = new Handler(handlerThread.getLooper());
        this.modules = CollectionsKt.emptyList();
        this.registry = new ManagerObserver(application);
        this.helper = new SubscriptionHandler(application);
    }

    /**
     * Only registers each module with the registry; module start is triggered separately by
     * StartAction.
     */
    private final void startModules() {
        for (ServiceModule serviceModule : this.modules) {
            this.registry.addManager(serviceModule);
        }
    }

    /**
     * Unregisters the old modules, then empties the list so nothing can reach them afterwards.
     */
    private final void stopModules() {
        for (ServiceModule serviceModule : this.modules) {
            this.registry.removeManager(serviceModule);
        }
        this.modules = CollectionsKt.emptyList();
    }

    private final void reconfigure(Settings settings) {
        // Order matters: old modules are unregistered first, then new ones are selected, each is
        // initialized with the application and settings, and only then are they registered.
        stopModules();
        List<ServiceModule> listSelectModules = selectModules(settings);
        this.modules = listSelectModules;
        Iterator<? extends ServiceModule> it = listSelectModules.iterator();
        while (it.hasNext()) {
            it.next().init(this.application, settings);
        }
        startModules();
    }

    // True when at least one journey module has been started.
    private final boolean isStarted() {
        if (findJourneyModules().isEmpty()) {
            return false;
        }
        Collection<JourneyModule> journeyModules = findJourneyModules();
        if ((journeyModules instanceof Collection) && journeyModules.isEmpty()) {
            return false;
        }
        Iterator<JourneyModule> it = journeyModules.iterator();
        while (it.hasNext()) {
            // Returns on the first journey module whose state is Started; Stopped or Error modules
            // do not count.
            if (it.next().getState() == ServiceModule.ModuleState.Started) {
                return true;
            }
        }
        return false;
    }

    /**
     * Builds a new list on each call by keeping only the modules that implement JourneyModule.
     */
    private final List<JourneyModule> findJourneyModules() {
        Iterable iterable = this.modules;
        ArrayList arrayList = new ArrayList();
        Iterator it = iterable.iterator();
        while (it.hasNext()) {
            Object next = it.next();
            if (next instanceof JourneyModule) {
                arrayList.add(next);
            }
        }
        return arrayList;
    }

    // Picks the modules that match the interaction modes in the settings.
    private final List<ServiceModule> selectModules(Settings settings) {
        ArrayList arrayList = new ArrayList();
        Set<InteractionMode> modes = settings.getModes();
        InteractionMode interactionMode = InteractionMode.Test;
        // Modes are checked in a fixed order. For example, modes {Tap, Test} yield
        // [VelnoLiaManager, NFCManager], with no BLE module.
        if (modes.contains(interactionMode)) {
            arrayList.add(VelnoLiaManager.INSTANCE);
        }
        if (settings.getModes().contains(InteractionMode.Distant)) {
            arrayList.add(BLEManager.instance);
        }
        if (settings.getModes().contains(InteractionMode.Tap)) {
            arrayList.add(NFCManager.INSTANCE);
        }
        return arrayList;
    }

    // Runs the action on the SDK's handler thread.
    private final void post(Function0<Unit> callback) {
        this.handler.post(callback != null ? new CallbackRunner(callback) : null);
    }

    /**
     * Returns before initialization runs on the handler thread, so isInitialized may still be
     * false right after this call.
     */
    public final void initialize(Settings settings, Function1<? super SdkResult<Unit>, Unit> callback) {
        Intrinsics.checkNotNullParameter(settings, "settings");
        this.settings = settings;
        post(new InitializeAction(settings, callback));
    }

    public final boolean isInitialized() {
        return Intrinsics.areEqual(this.registry.getStatus(), Status.Ok.INSTANCE);
    }

    public final boolean isStopped() {
        return Intrinsics.areEqual(this.registry.getStatus(), Status.Pending.INSTANCE);
    }

    /**
     * Reports SdkNotInitialized if initialize was never called, and SdkAlreadyStarted if the
     * registry is already Ok. Otherwise it posts StartAction and reports success at once, on the
     * caller's thread, before any module has started.
     */
    public final void start(Function1<? super SdkResult<Unit>, Unit> callback) {
        Logger.instance.info(this.tag, "Start myPORTsdk with version 2.1.2");
        if (this.settings != null) {
            if (isInitialized()) {
                if (callback != null) {
                    callback.invoke(SdkResult.Companion.error(ErrorCode.SdkAlreadyStarted));
                    return;
                }
                return;
            }
            post(new StartAction());
            if (callback != null) {
                callback.invoke(SdkResult.Companion.success(Unit.INSTANCE));
                return;
            }
            return;
        }
        if (callback != null) {
            callback.invoke(SdkResult.Companion.error(ErrorCode.SdkNotInitialized));
        }
    }

    public final void requestJourney(final Location start, final Location destination, final String str, final Function1<? super SdkResult<JourneyPublisher>, Unit> callback) {
        Intrinsics.checkNotNullParameter(start, "start");
        Intrinsics.checkNotNullParameter(destination, "destination");
        Intrinsics.checkNotNullParameter(callback, "callback");
        // Errors go to the callback synchronously: JourneyNotSupported when no journey module is
        // configured, SdkNotStarted when none is Started. Otherwise the outcome is left to the
        // journey modules.
        if (findJourneyModules().isEmpty()) {
            callback.invoke(SdkResult.Companion.error(ErrorCode.JourneyNotSupported));
        } else {
            if (!isStarted()) {
                callback.invoke(SdkResult.Companion.error(ErrorCode.SdkNotStarted));
                return;
            }
            post(new JourneyAction(start, destination, str, callback));
        }
    }

    public final Function0<Unit> subscribeDataListener(Function1<? super OperationResult, Unit> callback) {
        Intrinsics.checkNotNullParameter(callback, "callback");
        // Each subscribe method checks its callback for null, then returns whatever
        // SubscriptionHandler returns for that subscription.
        return this.helper.subscribeToStatusChanges(callback);
    }

    /**
     * Posts StopAction and reports success immediately. The modules stay registered and remain in
     * the list.
     */
    public final void stop(Function1<? super SdkResult<Unit>, Unit> callback) {
        post(new StopAction());
        if (callback != null) {
            callback.invoke(SdkResult.Companion.success(Unit.INSTANCE));
        }
    }

    public final Function0<Unit> subscribeStateListener(Function1<? super Destinations, Unit> callback) {
        Intrinsics.checkNotNullParameter(callback, "callback");
        return this.helper.subscribeToDestinations(callback);
    }

    public final Function0<Unit> subscribeEventListener(Function1<? super Status, Unit> callback) {
        Intrinsics.checkNotNullParameter(callback, "callback");
        return this.helper.subscribeToSiteStatus(callback);
    }

    public final Function0<Unit> subscribeAccessObjectListener(Function1<? super AccessObjects, Unit> callback) {
        Intrinsics.checkNotNullParameter(callback, "callback");
        return this.helper.subscribeToAccessObjects(callback);
    }

    public final Function0<Unit> subscribeUserAtSiteListener(Function1<? super UserAtSite, Unit> callback) {
        Intrinsics.checkNotNullParameter(callback, "callback");
        return this.helper.subscribeToUserAtSite(callback);
    }
}
