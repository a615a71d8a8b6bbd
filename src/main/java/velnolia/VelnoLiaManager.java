/*
 * Stands in for a journey module by driving the app with scripted local broadcasts instead of real
 * beacons. init stores the application context that every broadcast needs, so it must run before
 * start. start marks the module Started and sends one destinations broadcast immediately. It then
 * schedules further beacon groups, an at-site broadcast and an access-object activation on a
 * shared Handler, and registers a callback that reruns this schedule when site identities change.
 * stop cancels the named tasks, empties all four beacons and deactivates the access object;
 * planJourney answers at once with a stub Trip and then replays four door updates two seconds
 * apart.
 */
package velnolia;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.access.AccessObject;
import app.access.CabinPart;
import app.access.DoorState;
import app.access.JourneyPublisher;
import app.access.Location;
import app.access.OutcomeError;
import app.access.ProximityState;
import app.access.SdkResult;
import app.access.Settings;

import elevator.Car;
import elevator.Trip;

import identity.SiteAgencyRegistry;

import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.FunctionReferenceImpl;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.MutablePropertyReference1Impl;
import kotlin.jvm.internal.Reflection;
import kotlin.properties.ObservableProperty;
import kotlin.properties.ReadWriteProperty;
import kotlin.reflect.KProperty;

import notifications.BeaconDestination;
import notifications.Logger;

import sdk.JourneyModule;
import sdk.ServiceModule;

import java.util.ArrayList;
import java.util.List;

/**
 * Test manager that broadcasts stubbed beacon data.
 * You should use it only for testing or demo purposes
 */
public final class VelnoLiaManager implements JourneyModule {

    /** Test locations */
    @NonNull private static final Location lobby = new Location((short)1, 1, "Lobby", "LOB");

    /**
     * Hotel, restaurant and bakery each serve as the fixed origin of one beacon, both in the
     * schedule and in clearDestinations.
     */
    @NonNull private static final Location hotel = new Location((short)3, 1, "Hotel", null, 8, null);
    @NonNull private static final Location restaurant = new Location((short)2, 1, "Restaurant", null, 8, null);
    @NonNull private static final Location bakery = new Location((short)2, 2, "Bakery", null, 8, null);
    @NonNull private static final Location privateApartment = new Location((short)4, 2, "Private Apartment", "AP");
    @NonNull private static final Location specialLocation = new Location((short)99, 99, "Special Floor", null, 8, null);

    /**
     * The single access object that sendAccessBroadcast sends, both when activating and
     * deactivating, carrying privateApartment.
     */
    @NonNull private static final AccessObject accessObject = new AccessObject(
        (short)-1,
        123456789L,
        CabinPart.Door,
        privateApartment,
        ProximityState.Far,
        null,
        null,
        96,
        null);

    /**
     * Each address is always paired with the same origin: beacon 1 with lobby, 2 with hotel, 3
     * with restaurant and 4 with bakery. This pairing is what lets clearDestinations empty each
     * one.
     */
    @NonNull private static final String Beacon1Address = "TEST-beacon1";
    @NonNull private static final String Beacon2Address = "TEST-beacon2";
    @NonNull private static final String Beacon3Address = "TEST-beacon3";
    @NonNull private static final String Beacon4Address = "TEST-beacon4";

    /**
     * Sole instance; the scheduled tasks call back into it, so all timed sends share the static
     * context and handler.
     */
    @NonNull public static final VelnoLiaManager INSTANCE = new VelnoLiaManager();

    /**
     * Kotlin property metadata for the delegated state; index 0 is passed to the delegate on every
     * read and write and reaches afterChange.
     */
    static final KProperty<?>[] propertyDelegates;

    static {
        propertyDelegates = new KProperty[]{
            Reflection.mutableProperty1(new MutablePropertyReference1Impl(
                VelnoLiaManager.class, "managerState", "getManagerState()Lcom/brilanex/mobile/sdk/api/management/Manager$State;", 0)
        )};
    }

    /**
     * Set only by init. Each broadcast helper throws an uninitialized-property error while it is
     * null, so start, stop and the delayed tasks fail if init has not run.
     */
    static private Context appContext;
    /**
     * Callbacks invoked with the new state and a null error on each real state change, and exposed
     * mutably through getModules.
     */
    @NonNull
    private static final List<Function2<ServiceModule.ModuleState, OutcomeError, Unit>> listeners = new ArrayList<>();

    private static final ReadWriteProperty<Object, ServiceModule.ModuleState> stateDelegate =
        new ObservableProperty<ServiceModule.ModuleState>(ServiceModule.ModuleState.Stopped) {

        // Notifies the listeners when the state changes
        @Override
        protected void afterChange(@NonNull KProperty<?> property, ServiceModule.ModuleState oldValue, ServiceModule.ModuleState newValue) {
            Intrinsics.checkNotNullParameter(property, "property");
            // Only an actual transition notifies, so calling start twice or stop twice in a row
            // fires the listeners once.
            if (oldValue != newValue) {
                for (Function2<ServiceModule.ModuleState, OutcomeError, Unit> module: INSTANCE.getModules()) {
                    module.invoke(newValue, null);
                }
            }
        }
    };
    /**
     * Bound to the looper of the thread that first loads this class, so every delayed task and
     * every removeCallbacks call targets that thread's queue.
     */
    private static final Handler handler = new Handler(Looper.myLooper());

    private VelnoLiaManager() {
    }

    /** Initializes JourneyModule */
    @Override
    public void init(@NonNull Application application, @NonNull Settings settings) {
        Intrinsics.checkNotNullParameter(application, "application");
        Intrinsics.checkNotNullParameter(settings, "settings");

        Context applicationContext = application.getApplicationContext();
        Intrinsics.checkNotNullExpressionValue(applicationContext, "application.applicationContext");
        appContext = applicationContext;

        Logger.instance.debug("TestManager", "initialized");
    }

    /**
     * Starts sending the stubbed test beacon data.
     */
    @Override
    public void start() {
        Logger.instance.debug("TestManager", "start");

        // Registers a fresh callback object; stop later removes it by passing another, equal
        // instance.
        SiteAgencyRegistry.INSTANCE.getListeners().add(new IdentitiesChangedCallback(this));

        // Set before any broadcast, and listeners run synchronously, so they see Started before
        // destinations begin arriving.
        setState(ServiceModule.ModuleState.Started);

        sendInitialDestinations();
        postAtSite(true);
        // The activation lands 2000 ms after start, well after the last destinations group at 400
        // ms.
        scheduleIdentitiesCheck();
    }

    private final void scheduleIdentitiesCheck() {
        // Activates the test access object after a delay
        handler.postDelayed(ActivateAccessTask.INSTANCE, (long)2000);
    }

    private final void sendInitialDestinations() {
        List<Location> destinations;
        int delay;
        Location origin;
        Runnable lastCommand;
        // Chooses between two schedules depending on whether site agency -1 has a label. With a
        // label, beacon 1 gets three destinations now; without one, it gets two. In both cases the
        // follow-up tasks run at 100, 200 and 400 ms.
        if (SiteAgencyRegistry.INSTANCE.getSiteAgency((short)-1).getLabelText() != null) {
            origin = lobby;
            destinations = CollectionsKt.listOf(new Location[]{privateApartment, hotel, restaurant});
            Runnable firstCommand = SendStartDestinations.INSTANCE;
            delay = 100;
            // The first group goes out synchronously; only the later groups go through the
            // handler.
            send(origin, destinations, Beacon1Address);
            // Next destinations group
            handler.postDelayed(firstCommand, (long)delay);
            handler.postDelayed(SendAltDestinations.INSTANCE,(long)(delay * 2));
            lastCommand = SendLobbyDestinations.INSTANCE;
        } else {
            origin = lobby;
            destinations = CollectionsKt.listOf(new Location[]{hotel, restaurant});
            Runnable firstCommand = SendRestaurantDestinations.INSTANCE;
            delay = 100;
            send(origin, destinations, Beacon1Address);
            // Next destinations group
            handler.postDelayed(firstCommand, (long)delay);
            handler.postDelayed(SendHotelDestinations.INSTANCE, (long)(delay * (long)(2)));
            lastCommand = SendLobbyDestinationsAlt.INSTANCE;
        }

        // Last test location
        handler.postDelayed(lastCommand, (long)delay * (long)(4));
    }

    /**
     * Clears the test destinations and deactivates the test access object.
     */
    @Override
    public void stop() {
        Logger.instance.debug("TestManager", "stop");

        // Removal works because FunctionReferenceImpl equality compares receiver, name and
        // signature, so this new instance matches the one added in start.
        SiteAgencyRegistry.INSTANCE.getListeners().remove(new IdentitiesChangedCallback(this));
        this.setState(ServiceModule.ModuleState.Stopped);
        // Cancelled before clearing so a pending send cannot refill a beacon after it is emptied.
        // removeCallbacks matches by runnable identity, which is why the tasks are singletons.
        handler.removeCallbacks(ActivateAccessTask.INSTANCE);
        handler.removeCallbacks(SendStartDestinations.INSTANCE);
        handler.removeCallbacks(SendAltDestinations.INSTANCE);
        handler.removeCallbacks(SendLobbyDestinations.INSTANCE);
        handler.removeCallbacks(SendRestaurantDestinations.INSTANCE);
        handler.removeCallbacks(SendHotelDestinations.INSTANCE);
        handler.removeCallbacks(SendLobbyDestinationsAlt.INSTANCE);
        clearDestinations();
        postAtSite(false);
        sendDeactivate();
    }

    @Override
    public void planJourney(@NonNull Location start,
                            @NonNull final Location destination,
                            final String accessObjectAddress,
                            @NonNull Function1<? super SdkResult<JourneyPublisher>, Unit> callback)
    {
        Intrinsics.checkNotNullParameter(start, "start");
        Intrinsics.checkNotNullParameter(destination, "destination");
        Intrinsics.checkNotNullParameter(callback, "callback");

        // Stub trip for the test manager
        final Trip trip = new Trip(start, destination, new Car(1, "A"));
        // Success is delivered synchronously, before any door data, so the caller already holds
        // the trip when the delayed updates arrive.
        callback.invoke(SdkResult.Companion.<JourneyPublisher>success(trip));

        // Four updates follow at 2000, 4000, 6000 and 8000 ms. Each is a three-byte payload ending
        // in a DoorState value, going Closed, Closed, Opening, Opened.
        handler.postDelayed(new Runnable() {
            @Override
            public final void run() {
                trip.onDataReceived(new byte[]{1, 2, (byte)DoorState.Closed.getValue()});
            }
        }, 2000);

        long delay = 4000;
        handler.postDelayed(new Runnable() {
            @Override
            public final void run() {
                trip.onDataReceived(new byte[]{1, 1, (byte)DoorState.Closed.getValue()});
            }
        }, delay);

        // delay accumulates, so this task runs at 6000 ms and the next at 8000 ms.
        delay += 2000;
        handler.postDelayed(new Runnable() {
            @Override
            public final void run() {
                trip.onDataReceived(new byte[]{1, 1, (byte)DoorState.Opening.getValue()});
            }
        }, delay);

        delay += 2000;
        handler.postDelayed(new Runnable() {
            @Override
            public final void run() {
                trip.onDataReceived(new byte[]{1, 1, (byte)DoorState.Opened.getValue()});
            }
        }, delay);
    }

    private final ServiceModule.ModuleState readState() {
        // Reads through the observable delegate, which holds Stopped until start changes it.
        return (ServiceModule.ModuleState)stateDelegate.getValue(this, propertyDelegates[0]);
    }

    private final void setState(ServiceModule.ModuleState state) {
        // Writing through the delegate runs afterChange, which notifies the listeners
        // synchronously on a real change.
        stateDelegate.setValue(this, propertyDelegates[0], state);
    }

    @Override
    public ServiceModule.ModuleState getState() {
        return readState();
    }

    @Override
    public List<Function2<ServiceModule.ModuleState, OutcomeError, Unit>> getModules() {
        // Returns the live list, so callers register by adding to it, and afterChange iterates
        // this same instance.
        return listeners;
    }

    public void onIdentitiesChanged() {
        // Reruns the full destinations schedule, posting another set of delayed tasks alongside
        // any that are still pending.
        sendInitialDestinations();
    }

    private final void send(Location origin, List<Location> destinations, String beaconAddress) {
        Intent intent = new Intent();
        intent.setAction("destinations");
        // The origin and destination list travel inside a BeaconDestination extra; the beacon
        // address is a separate extra.
        BeaconDestination beaconDestinations = new BeaconDestination(destinations, origin, (short)-1, null);
        intent.putExtra("beaconDestinations", beaconDestinations);
        intent.putExtra("beaconAddress", beaconAddress);
        Context context = appContext;
        if (context == null) {
            // Throws when init has not run, before any broadcast is attempted.
            Intrinsics.throwUninitializedPropertyAccessException("context");
        }
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    private final void sendAtSite(boolean active) {
        Intent intent = new Intent();
        intent.setAction("userAtSite");
        intent.putExtra("beacon", "TestMode-Ble-AtSite");
        intent.putExtra("active", active);
        // Put as an int extra, so a receiver must read siteId as an int.
        intent.putExtra("siteId", 65535);
        Context context = appContext;
        if (context == null) {
            Intrinsics.throwUninitializedPropertyAccessException("context");
        }
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    private final void sendAccessBroadcast(boolean active) {
        Intent intent = new Intent();
        intent.setAction("accessObject");
        intent.putExtra("beacon", "TestMode-Ble-Access");
        intent.putExtra("active", active);
        intent.putExtra("object", accessObject);
        Context context = appContext;
        if (context == null) {
            Intrinsics.throwUninitializedPropertyAccessException("context");
        }
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    private final void sendDeactivate() {
        sendAccessBroadcast(false);
    }

    private final void clearDestinations()
    {
        // Sends an empty destination list for each beacon's usual origin, covering all four
        // beacons whichever schedule ran.
        send(lobby, CollectionsKt.emptyList(), Beacon1Address);
        send(hotel, CollectionsKt.emptyList(), Beacon2Address);
        send(restaurant, CollectionsKt.emptyList(), Beacon3Address);
        send(bakery, CollectionsKt.emptyList(), Beacon4Address);
    }

    private final void postAtSite(boolean active) {
        // Sent 20 ms later through the handler. In start it follows the first destinations
        // broadcast, and in stop it follows the clear and deactivate broadcasts.
        handler.postDelayed(new Runnable() {
            @Override
            public final void run() {
                sendAtSite(active);
            }
        }, (long)20);
    }

    /** Bound reference to {@link #onIdentitiesChanged()}, equal for the same manager. */
    private static final class IdentitiesChangedCallback extends FunctionReferenceImpl implements Function0 {
        IdentitiesChangedCallback(VelnoLiaManager manager) {
            // This name and signature, together with the receiver, are what the inherited equality
            // compares.
            super(0, manager, VelnoLiaManager.class, "identitiesChanged", "identitiesChanged()V", 0);
        }

        @Override
        public Object invoke() {
            ((VelnoLiaManager) receiver).onIdentitiesChanged();
            // Returns Unit to satisfy Function0, since the callback has no result.
            return Unit.INSTANCE;
        }
    }

    /**
     * Singleton so stop can cancel it by identity; when run, it broadcasts the access object as
     * active.
     */
    static final class ActivateAccessTask implements Runnable {
        static final ActivateAccessTask INSTANCE = new ActivateAccessTask();

        @Override
        public final void run() {
            VelnoLiaManager.INSTANCE.sendAccessBroadcast(true);
        }
    }

    static final class SendStartDestinations implements Runnable {
        static final SendStartDestinations INSTANCE = new SendStartDestinations();

        @Override
        public final void run() {
            // Labelled schedule at 100 ms: beacon 2 at hotel offers three destinations.
            VelnoLiaManager.INSTANCE.send(hotel, CollectionsKt.listOf(new Location[]{privateApartment, restaurant, lobby}), Beacon2Address);
        }
    }

    static final class SendAltDestinations implements Runnable {
        static final SendAltDestinations INSTANCE = new SendAltDestinations();

        @Override
        public final void run() {
            // Labelled schedule at 200 ms: beacon 3 at restaurant offers two destinations.
            VelnoLiaManager.INSTANCE.send(restaurant, CollectionsKt.listOf(new Location[]{privateApartment, hotel}), Beacon3Address);
        }
    }

    static final class SendLobbyDestinations implements Runnable {
        static final SendLobbyDestinations INSTANCE = new SendLobbyDestinations();

        @Override
        public final void run() {
            // Labelled schedule at 400 ms: beacon 4 at bakery offers only lobby.
            VelnoLiaManager.INSTANCE.send(bakery, CollectionsKt.listOf(lobby), Beacon4Address);
        }
    }

    static final class SendRestaurantDestinations implements Runnable {
        static final SendRestaurantDestinations INSTANCE = new SendRestaurantDestinations();

        @Override
        public final void run() {
            // Unlabelled schedule at 100 ms: beacon 2 at hotel offers restaurant and lobby.
            VelnoLiaManager.INSTANCE.send(hotel, CollectionsKt.listOf(new Location[]{restaurant, lobby}), Beacon2Address);
        }
    }

    static final class SendHotelDestinations implements Runnable {
        static final SendHotelDestinations INSTANCE = new SendHotelDestinations();

        @Override
        public final void run() {
            // Unlabelled schedule at 200 ms: beacon 3 at restaurant offers only hotel.
            VelnoLiaManager.INSTANCE.send(restaurant, CollectionsKt.listOf(hotel), Beacon3Address);
        }
    }

    static final class SendLobbyDestinationsAlt implements Runnable {
        static final SendLobbyDestinationsAlt INSTANCE = new SendLobbyDestinationsAlt();

        @Override
        public final void run() {
            // Same payload as SendLobbyDestinations but a separate instance, so the unlabelled
            // schedule has its own task to post at 400 ms and to cancel.
            VelnoLiaManager.INSTANCE.send(bakery, CollectionsKt.listOf(lobby), Beacon4Address);
        }
    }
}
