/*
 * Runs the Bluetooth side of elevator calls as a single shared module. start registers for adapter
 * state changes, resumes the provisioner, starts a filtered low-latency scan and schedules a
 * one-second tick; stop undoes each of these and cancels running trips. Scan results and adapter
 * broadcasts are posted onto the handler, so the beacon map, the trip list and the scanner field
 * change only on that thread. Each advertisement creates or refreshes the BeaconInfo for its
 * device address, passes service data to the beacon and to every trip, and queues the beacon for
 * provisioning when it asks for that. planJourney picks a matching beacon, checks the rate gate
 * and sends a destination request; the reply becomes a Trip, which the tick times out and drops.
 */
package com.brilanex.mobile.sdk.api.ble;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;
import android.os.ParcelUuid;

import app.access.BeaconCache;
import app.access.DistanceLimit;
import app.access.ErrorCode;
import app.access.IdFilter;
import app.access.JourneyPublisher;
import app.access.Location;
import app.access.OutcomeError;
import app.access.SdkResult;
import app.access.Settings;

import beacon.cache.AdvertisementParser;
import beacon.cache.BeaconProvisioner;
import beacon.cache.BeaconRateGate;
import beacon.cache.BeaconRecord;
import beacon.cache.BeaconRequests;
import beacon.cache.BleProtocol;
import beacon.cache.DestinationsCache;
import beacon.cache.LockAdvertisementData;
import beacon.cache.RateLimitAlgorithm;

import elevator.Trip;

import identity.SiteAgencyRegistry;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

import notifications.Logger;

import sdk.JourneyModule;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * The SDK module for InteractionMode Distant: scans for the beacons, keeps one BeaconInfo per
 * device, has them initialised by a BeaconProvisioner and calls elevators through them. Everything
 * runs on the handler of the thread that calls init (SdkFacade's thread).
 */
public final class BLEManager implements JourneyModule {
    /**
     * The constructor is private, so every caller shares this instance and its state.
     */
    public static final BLEManager instance = new BLEManager();

    private static final String TAG = "BLEManager";
    /**
     * Period of the tick runnable: beacon timers and trip timeouts advance once a second while
     * started.
     */
    private static final long TICK_MILLIS = 1000;

    /**
     * Listeners get each state change with a null error; setState iterates a copy, so a listener
     * may add or remove listeners while being notified.
     */
    private final List<Function2<ModuleState, OutcomeError, Unit>> modules = new ArrayList<>();
    /**
     * Keyed by device address; the linked map keeps discovery order, which decides the beacon
     * findBeacon returns when several match.
     */
    private final Map<String, BeaconInfo> beacons = new LinkedHashMap<>();
    /**
     * Trips from planJourney that are still running; every service data payload reaches them, the
     * tick removes finished ones and stop cancels the rest.
     */
    private final List<Trip> trips = new ArrayList<>();
    private final BeaconProvisioner provisioner = new BeaconProvisioner();
    private ModuleState state = ModuleState.Stopped;
    private Context context;
    /**
     * Created by the first init and kept by later ones, so posted work stays on the first caller's
     * looper.
     */
    private Handler handler;
    private DistanceLimit distanceLimit;
    private String language;
    /**
     * Only the first start after a stop, and the first stop after a start, touch the receiver,
     * scan, provisioner and tick.
     */
    private boolean started;
    /**
     * Non-null only while a scan runs; it is cleared when the scan fails, stops or Bluetooth turns
     * off, so startScan can run again.
     */
    private BluetoothLeScanner scanner;

    private BLEManager() {
    }

    @Override
    public ModuleState getState() {
        return state;
    }

    @Override
    public List<Function2<ModuleState, OutcomeError, Unit>> getModules() {
        return modules;
    }

    private void setState(ModuleState newState) {
        // A repeated state notifies no one.
        if (newState == state) {
            return;
        }
        state = newState;
        for (Function2<ModuleState, OutcomeError, Unit> module : new ArrayList<>(modules)) {
            module.invoke(newState, null);
        }
    }

    @Override
    public void init(Application application, Settings settings) {
        context = application.getApplicationContext();
        if (handler == null) {
            // A calling thread without a looper falls back to the main looper.
            Looper looper = Looper.myLooper();
            handler = new Handler(looper != null ? looper : Looper.getMainLooper());
        }
        distanceLimit = settings.getDistanceLimits();
        language = settings.getLanguage();
        DestinationsCache.instance.init(settings.getCache(), new BeaconCache(context));
        // Without a journey restriction from the settings, the default call limits apply.
        IdFilter algorithm = settings.getJourneyRestrictionAlgorithm();
        BeaconRateGate.INSTANCE.setAlgorithm(algorithm != null ? algorithm : new RateLimitAlgorithm());
        // Beacons already found take the new limit; beacons found later get it through their
        // constructor in onAdvertisement.
        for (BeaconInfo beacon : beacons.values()) {
            beacon.updateDistanceLimit(distanceLimit);
        }
        Logger.instance.debug(TAG, "initialized");
    }

    @Override
    public void start() {
        Logger.instance.info(TAG, "BLEManager start");
        // init must have run first, because this branch uses the context and handler it sets.
        if (!started) {
            started = true;
            context.registerReceiver(bluetoothReceiver, new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));
            provisioner.resume();
            startScan();
            handler.postDelayed(tick, TICK_MILLIS);
        }
        // Called on every start; setState stays silent when the module was already started.
        setState(ModuleState.Started);
    }

    @Override
    public void stop() {
        Logger.instance.info(TAG, "BLEManager stop");
        if (started) {
            started = false;
            try {
                // Unregistering a receiver that is not registered throws IllegalArgumentException,
                // which is ignored.
                context.unregisterReceiver(bluetoothReceiver);
            } catch (IllegalArgumentException ignored) {
            }
            handler.removeCallbacks(tick);
            stopScan();
            provisioner.pause();
            // Beacons are disconnected and reset but stay in the map, so the same BeaconInfo
            // serves that address after a restart.
            for (BeaconInfo beacon : new ArrayList<>(beacons.values())) {
                beacon.disconnect();
                beacon.reset();
            }
            for (Trip trip : trips) {
                trip.cancel();
            }
            trips.clear();
        }
        setState(ModuleState.Stopped);
    }

    /**
     * Calls an elevator from start to destination through an active elevator beacon on the start
     * floor that offers the destination. The journey follows the lift advertisements.
     */
    @Override
    public void planJourney(Location start, Location destination, String transportationMode,
                            Function1<? super SdkResult<JourneyPublisher>, Unit> callback) {
        // findBeacon matches offered destinations on floor and zone, so a destination without a
        // zone is rejected.
        if (destination.getZone() == null) {
            callback.invoke(SdkResult.Companion.error(ErrorCode.BadParam));
            return;
        }
        BeaconInfo beacon = findBeacon(start, destination);
        if (beacon == null) {
            callback.invoke(SdkResult.Companion.error(ErrorCode.TemporaryNotAvailable));
            return;
        }
        // The gate records a call only after a successful reply, so failed requests do not count
        // toward the limit.
        if (!BeaconRateGate.INSTANCE.isCallAllowed(beacon)) {
            callback.invoke(SdkResult.Companion.error(ErrorCode.TooManyRequests));
            return;
        }
        BeaconRecord info = beacon.getBeaconInfo();
        // The site agency is looked up from the beacon record's tx power value; without a record
        // the identifier is null.
        String identifier = info != null ? SiteAgencyRegistry.INSTANCE.getSiteAgency(info.getTxPower()).getName() : null;
        // The reply comes back as a result and raw bytes; on success the bytes are parsed as a
        // status response that seeds the Trip.
        beacon.startAction(BeaconRequests.INSTANCE.buildDestinationRequest(destination, identifier), 10000, false,
                (result, bytes) -> {
                    if (result.isFailure()) {
                        Logger.instance.error(TAG, "planJourney() - failed result=[" + result + "]");
                        callback.invoke(SdkResult.Companion.error(BeaconActionResult.Companion.toResult(result)));
                        return Unit.INSTANCE;
                    }
                    BeaconRateGate.INSTANCE.recordBeaconCall(beacon);
                    Trip trip = new Trip(start, destination, BeaconRequests.INSTANCE.parseStatusResponse(bytes));
                    // Listing the trip lets later service data and the tick reach it.
                    trips.add(trip);
                    callback.invoke(SdkResult.Companion.success(trip));
                    return Unit.INSTANCE;
                });
    }

    /**
     * Returns the first active beacon, in discovery order, whose own location is on the start
     * floor and that offers a destination with the same floor and zone. For example, a trip from
     * floor 0 to floor 5 zone A needs a beacon on floor 0 that lists 5/A. Returns null when none
     * qualifies.
     */
    private BeaconInfo findBeacon(Location start, Location destination) {
        for (BeaconInfo beacon : beacons.values()) {
            BeaconRecord info = beacon.getBeaconInfo();
            Location location = info != null ? info.getInfo() : null;
            if (!beacon.isActive() || location == null || location.getFloor() != start.getFloor()) {
                continue;
            }
            for (Location offered : beacon.getDestinations()) {
                if (offered.getFloor() == destination.getFloor() && Objects.equals(offered.getZone(), destination.getZone())) {
                    return beacon;
                }
            }
        }
        return null;
    }

    private void startScan() {
        // Does nothing when stopped or already scanning, so both start and the Bluetooth-on
        // broadcast can call it.
        if (!started || scanner != null) {
            return;
        }
        BluetoothManager manager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        BluetoothAdapter adapter = manager != null ? manager.getAdapter() : null;
        // No retry here: when the adapter later reports STATE_ON, the receiver calls startScan.
        if (adapter == null || !adapter.isEnabled() || adapter.getBluetoothLeScanner() == null) {
            Logger.instance.error(TAG, "startScan() - bluetooth is not available or turned off");
            return;
        }
        // Only advertisements that carry the protocol's service UUID are reported.
        List<ScanFilter> filters = Collections.singletonList(new ScanFilter.Builder()
                .setServiceUuid(new ParcelUuid(BleProtocol.INSTANCE.getServiceUuid()))
                .build());
        ScanSettings scanSettings = new ScanSettings.Builder()
                .setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY)
                .build();
        try {
            scanner = adapter.getBluetoothLeScanner();
            scanner.startScan(filters, scanSettings, scanCallback);
        } catch (RuntimeException e) {
            Logger.instance.error(TAG, "startScan() - error=[" + e.getMessage() + "]");
            // Cleared so a later startScan can try again.
            scanner = null;
        }
    }

    private void stopScan() {
        if (scanner == null) {
            return;
        }
        try {
            scanner.stopScan(scanCallback);
        } catch (RuntimeException e) {
            Logger.instance.error(TAG, "stopScan() - error=[" + e.getMessage() + "]");
        }
        // Cleared even when stopScan throws, so the next start scans again.
        scanner = null;
    }

    private void onAdvertisement(ScanResult result) {
        // Results posted before stop can still run; once stopped they are ignored.
        if (!started) {
            return;
        }
        BluetoothDevice device = result.getDevice();
        ScanRecord record = result.getScanRecord();
        BeaconInfo beacon = beacons.get(device.getAddress());
        // Manufacturer data is parsed only when a device is first seen; later advertisements
        // update only rssi and service data.
        if (beacon == null) {
            BeaconRecord advertisement = AdvertisementParser.parseBeaconInfo(
                    record != null ? record.getManufacturerSpecificData() : null);
            beacon = new BeaconInfo(context, handler, device, distanceLimit, language, advertisement);
            beacons.put(device.getAddress(), beacon);
        }
        beacon.setRssi(result.getRssi());
        byte[] serviceData = record != null
                ? record.getServiceData(new ParcelUuid(BleProtocol.INSTANCE.getServiceUuid()))
                : null;
        if (serviceData != null) {
            onServiceData(beacon, serviceData);
        }
        // Checked on every advertisement, so the beacon is handed to the provisioner each time
        // this holds.
        if (beacon.shouldBeInitialized()) {
            provisioner.enqueue(beacon);
        }
    }

    // The service data is a lock state, a destinations hash or the lift states, by its type.
    private void onServiceData(BeaconInfo beacon, byte[] data) {
        // Both parsers read the same bytes, and the payload goes to every trip whether or not
        // either parser recognises it.
        LockAdvertisementData lock = AdvertisementParser.parseLockData(data);
        if (lock != null) {
            beacon.updateLockAndDoorState(lock.getLockState(), lock.getDoorState());
        }
        String destinationsHash = AdvertisementParser.parseDestinationHash(data);
        if (destinationsHash != null) {
            beacon.initializeDestinationsHash(destinationsHash);
        }
        // Every trip sees every payload, not only payloads from the beacon that created it.
        for (Trip trip : trips) {
            trip.onDataReceived(data);
        }
    }

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            for (BeaconInfo beacon : new ArrayList<>(beacons.values())) {
                beacon.onTimer();
            }
            // checkTimeout runs before isFinished, so a trip that times out on this tick is
            // removed now; the iterator's remove avoids a second pass.
            Iterator<Trip> iterator = trips.iterator();
            while (iterator.hasNext()) {
                Trip trip = iterator.next();
                trip.checkTimeout();
                if (trip.isFinished()) {
                    iterator.remove();
                }
            }
            // Reschedules only while started, so the chain ends after stop.
            if (started) {
                handler.postDelayed(this, TICK_MILLIS);
            }
        }
    };

    private final ScanCallback scanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            // Posted so onAdvertisement runs on the handler's thread along with every other state
            // change.
            handler.post(() -> onAdvertisement(result));
        }

        @Override
        public void onScanFailed(int errorCode) {
            Logger.instance.error(TAG, "onScanFailed() - errorCode=[" + errorCode + "]");
            // Clearing the scanner lets a later start or STATE_ON broadcast begin scanning again.
            handler.post(() -> scanner = null);
        }
    };

    // Scanning follows the adapter: it starts when bluetooth is turned on.
    private final BroadcastReceiver bluetoothReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // ERROR is the default when the extra is missing, and it matches neither branch below.
            int adapterState = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
            handler.post(() -> {
                if (adapterState == BluetoothAdapter.STATE_ON) {
                    startScan();
                } else if (adapterState == BluetoothAdapter.STATE_OFF) {
                    // Only the reference is dropped when the adapter turns off, so startScan runs
                    // again on STATE_ON.
                    scanner = null;
                }
            });
        }
    };
}
