package app.storage;

import android.app.Application;
import android.content.Intent;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.brilanex.mobile.myport.util.ble.BluetoothState;
import com.brilanex.mobile.myport.util.notification.AppNotificationsReceiver;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import app.access.DistanceLimit;
import app.access.ErrorCode;
import app.access.InteractionMode;
import app.access.JourneyPublisher;
import app.access.Location;
import app.access.SdkFacade;
import app.access.Settings;
import app.destinations.RecentDestinations;
import app.floor2.FloorExtensionsKt;
import app.floor2.FloorItem;
import app.floors.PublicDestinations;
import app.notification.AppNotifications;
import elevator.AbstractIndoorJourney;
import floors.ElevatorItem;
import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.collections.SetsKt;
import kotlin.jvm.functions.Function0;
import kotlinx.coroutines.Dispatchers;

/**
 * State of the public (guest) main screen: runs the elevator SDK over BLE with the public
 * settings, keeps the destinations it reports and builds the floor list rows for the selected
 * location.
 */
public final class MainViewModel extends AndroidViewModel {
    private final SdkFacade sdk;
    private volatile boolean sdkStarted;
    private final MutableLiveData<PublicDestinations> destinations = new MutableLiveData<>();
    private final MutableLiveData<Location> location = new MutableLiveData<>();
    private final MutableLiveData<List<ElevatorItem>> elevators = new MutableLiveData<>();
    private final MutableLiveData<BluetoothState> bluetoothState = new MutableLiveData<>();
    private final AppNotificationsReceiver bleStateReceiver;
    private Location currentLocation;
    private JourneyPublisher lastCall;
    private Function0<Unit> lastCallSubscription;

    public MainViewModel(Application application) {
        super(application);
        Prefs.INSTANCE.init(application);
        this.sdk = new SdkFacade(application);
        // A state event without data counts as an error, as on the home screen.
        this.bleStateReceiver = new AppNotificationsReceiver((action, intent, data) ->
                bluetoothState.setValue(data instanceof BluetoothState ? (BluetoothState) data : BluetoothState.Error));
        AppNotifications.registerReceiver(AppNotifications.bleStateEvent, bleStateReceiver);
    }

    public final SdkFacade journeyPublisher() {
        return sdk;
    }

    /**
     * Sends the public settings (BLE mode, cache and signal filter from Prefs) and starts the SDK.
     */
    public final void startMyPortSDK() {
        BleCache cache = new BleCache(getApplication());
        cache.setCacheEnabled(Prefs.INSTANCE.getUseCache());
        Settings settings = new Settings(cache, SetsKt.setOf(InteractionMode.Distant), false, false,
                Locale.getDefault().getLanguage(), new LinkedHashSet<>(), null,
                new DistanceLimit(Prefs.INSTANCE.getSignalStrength(), -35), Dispatchers.getMain());
        sdk.sendSettings(settings, null);
        sdk.requestStatus(result -> {
            sdkStarted = !result.isError() || result.getErrorCode() == ErrorCode.SdkAlreadyStarted;
            return Unit.INSTANCE;
        });
    }

    public final void stopSdk() {
        sdkStarted = false;
        sdk.requestStop(null);
    }

    public final boolean isSdkStarted() {
        return sdkStarted;
    }

    public final LiveData<PublicDestinations> destinationsLiveData() {
        return destinations;
    }

    public final boolean hasDestinations() {
        return destinations.getValue() != null;
    }

    public final void setDestinations(PublicDestinations publicDestinations) {
        destinations.setValue(publicDestinations);
        publishElevators();
    }

    /**
     * Offers the given origins; while none of them is selected, the first becomes the location.
     */
    public final void setAvailableLocations(List<Location> locations) {
        if (locations.isEmpty() || locations.contains(currentLocation)) {
            return;
        }
        location.setValue(locations.get(0));
    }

    public final LiveData<Location> locationLiveData() {
        return location;
    }

    public final void updateLocation(Location newLocation) {
        currentLocation = newLocation;
        publishElevators();
    }

    /**
     * Makes the origin matching the floor chosen in the current floor picker the location.
     */
    public final void selectFloor(FloorItem floor) {
        PublicDestinations value = destinations.getValue();
        if (value == null) {
            return;
        }
        Location origin = find(value.getTransitions().keySet(), floor);
        if (origin != null) {
            location.setValue(origin);
        }
    }

    /**
     * The destination reachable from the current location for a tapped floor, or null.
     */
    public final Location findLocation(FloorItem floor) {
        List<Location> targets = targetsOf(currentLocation);
        return targets == null ? null : find(targets, floor);
    }

    public final LiveData<List<ElevatorItem>> elevatorsLiveData() {
        return elevators;
    }

    public final LiveData<BluetoothState> bluetoothStateLiveData() {
        return bluetoothState;
    }

    /**
     * Keeps the last elevator call and forwards its journey updates to the movement screen.
     */
    public final synchronized void setLastCallCode(JourneyPublisher call) {
        if (lastCallSubscription != null) {
            lastCallSubscription.invoke();
        }
        lastCall = call;
        lastCallSubscription = call == null ? null : call.observe(info -> {
            Intent intent = new Intent("any-status-bc");
            intent.putExtra("journey-state", info);
            LocalBroadcastManager.getInstance(getApplication()).sendBroadcast(intent);
            return Unit.INSTANCE;
        });
    }

    /**
     * The movement screen was closed: the last call is no longer followed.
     */
    public final synchronized void onCancelled() {
        if (lastCall instanceof AbstractIndoorJourney) {
            ((AbstractIndoorJourney) lastCall).cancel();
        }
    }

    @Override
    protected void onCleared() {
        AppNotifications.unregisterReceiver(bleStateReceiver);
        setLastCallCode(null);
        stopSdk();
        super.onCleared();
    }

    private List<Location> targetsOf(Location origin) {
        PublicDestinations value = destinations.getValue();
        return value == null || origin == null ? null : value.getTransitions().get(origin);
    }

    private static Location find(Iterable<Location> locations, FloorItem floor) {
        for (Location candidate : locations) {
            int zone = candidate.getZone() != null ? candidate.getZone() : -1;
            if (candidate.getFloor() == floor.getFloor() && zone == floor.getZone()) {
                return candidate;
            }
        }
        return null;
    }

    /**
     * Rows: the current location (with the other origins to change to), up to two recent
     * destinations from it, then every destination reachable from it.
     */
    private void publishElevators() {
        PublicDestinations value = destinations.getValue();
        Location origin = currentLocation;
        List<Location> targets = targetsOf(origin);
        if (targets == null) {
            return;
        }
        List<Location> reachable = new ArrayList<>();
        for (Location target : targets) {
            if (!target.equals(origin)) {
                reachable.add(target);
            }
        }
        Map<Location, List<Location>> transitions = value.getTransitions();
        List<Location> recent = RecentDestinations.INSTANCE.getSuggestions(origin.getDescription(), origin, reachable);
        elevators.setValue(CollectionsKt.listOf(
                new ElevatorItem(284, FloorExtensionsKt.toFloorModelsFromSet(transitions.keySet())),
                new ElevatorItem(322, FloorExtensionsKt.toFloorModelsFromList(recent)),
                new ElevatorItem(723, FloorExtensionsKt.toFloorModelsFromList(reachable))));
    }
}
