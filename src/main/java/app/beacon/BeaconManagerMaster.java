/*
 * Finds beacons by scanning over Bluetooth LE for one service UUID, gives each one an identity,
 * registers it in the beacon repository and reports how near it is to the state listener. Scan
 * results go through handleScanResult into ensurePeripheralBeacon, which creates one BeaconInfo
 * per device address, limits how many unknown beacons start up at once, and on completion files
 * the beacon under activeBeacons or pendingBeacons. Connectable beacons run a GATT state machine
 * (connect, discover services, enable indications, handshake, ready) with a queue of actions whose
 * replies arrive as indications; non-connectable ones get their identity and unlocks from the
 * cloud API instead. start() must run before scan results are kept, stop() nulls the maps so late
 * callbacks do nothing, and timeouts and idle disconnects only advance when onTimer is called from
 * outside.
 */
package app.beacon;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.ParcelUuid;
import android.util.Log;

import androidx.appcompat.app.AlertDialog;

import com.brilanex.mobile.myport.Application;
import com.brilanex.mobile.myport.R;
import com.brilanex.mobile.myport.model.IBeaconEntity;
import com.brilanex.mobile.myport.model.LockEntity;
import com.brilanex.mobile.myport.model.datahandler.DataHandler;
import com.brilanex.mobile.myport.model.iBeaconKey;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.DataFormatException;
import java.util.zip.Inflater;

import org.json.JSONException;
import org.json.JSONObject;

import app.cloud.ApiResponse;
import app.cloud.CloudApi;
import app.ble.BleUuids;
import app.floor2.FloorItem;
import app.floor2.FloorItemParser;
import app.navigation.NavigationManager;
import app.notification.AppNotifications;
import beacon.Beacon;
import beacon.BeaconDbManager;
import beacon.BeaconUtils;
import beacon.Service2;
import calls.BeaconStateListener;
import calls.ResultCodes;
import expression.Stopwatch;
import expression.Value;
import logging.AppLog;

/**
 * Owns the scanner, the per-address BeaconInfo objects and the maps that sort them; the public
 * entry points look up an initialized beacon by site and beacon id and push a request into that
 * beacon's action queue.
 */
public class BeaconManagerMaster {

    /**
     * Most unknown beacons that may be initializing at the same time; ensurePeripheralBeacon
     * compares ongoingCount against it, and beacons with a known entity are not limited by it.
     */
    public static int MAX_ONGOING = 2;
    /**
     * Seconds a READY beacon may sit with an empty queue before onTimer disconnects it; the clock
     * values are milliseconds divided by 1000.
     */
    public static long IDLE_TIMEOUT = 5L;
    /**
     * Timeout passed to BeaconAction.create for ordinary commands and for the handshake; the unit
     * is whatever BeaconAction expects.
     */
    public static long RETRY_DELAY = 7L;
    /**
     * Timeout used only for lock commands from sendLockCommand.
     */
    public static long ACTION_TIMEOUT = 9L;
    /**
     * Seconds a beacon may stay in one of the connecting or disconnecting states before onTimer
     * forces STATE_NOT_MYPORT; for example a connect started at second 1000 is given up at 1061.
     */
    public static long DISCONNECT_TIMEOUT = 61L;
    /**
     * Chooses the low-power scan mode when true and low latency when false; onSettingChanged
     * changes it and restarts the scan.
     */
    private boolean backgroundMode;

    private BluetoothAdapter bluetoothAdapter;
    private BeaconDbManager repository;
    private final BeaconStateListener stateListener;
    private BluetoothLeScanner bleScanner;
    /**
     * Beacons whose initialization failed or whose repository entry was rejected, keyed by their
     * scan key; ensurePeripheralBeacon removes a key again when that key is tried anew.
     */
    private Map<iBeaconKey, BeaconInfo> pendingBeacons;
    /**
     * Initialized beacons, keyed by the key the beacon reported about itself; findBeacon searches
     * only this map, and it is created in start(), not in the constructor.
     */
    private Map<iBeaconKey, BeaconInfo> activeBeacons;
    /**
     * Every BeaconInfo currently created, keyed by device address; an entry stops a new BeaconInfo
     * from being made for that address, and a null map means the manager is stopped.
     */
    private Map<String, BeaconInfo> beaconsByAddress;
    /**
     * Known beacons supplied by setEntities; a match lets a connectable beacon skip the GATT
     * status exchange and the MAX_ONGOING limit.
     */
    private Map<iBeaconKey, IBeaconEntity> beaconEntities;
    /**
     * Number of unknown initializations begun and not yet finished; incremented in
     * ensurePeripheralBeacon, decremented in onBeaconInfoReady and reset by stop().
     */
    private int ongoingCount;

    /**
     * Fetches the destination list page by page: each page is a separate action, and
     * BeaconCodec.dispatchResponse sorts the reply into an error, a continuation that asks for the
     * next page with the bytes gathered so far, or a finished compressed buffer that is inflated
     * and parsed.
     */
    private void sendChunked(BeaconInfo beacon, byte destinationPage,
                             byte[] welcomeData, final DestinationsCallback callback) {
        // The first call, from publicDestinations, asks for page 1 with a null buffer, so each
        // later page number is one more than the page whose reply produced the continuation.
        beacon.sendAction(BeaconCodec.buildByteCommand(destinationPage), RETRY_DELAY,
                (code, data) -> handleChunkResponse(
                        welcomeData,
                        new BeaconCodec.DataCallback() {
                            @Override
                            public void onError(int code) {
                                callback.onFailure(code);
                            }

                            @Override
                            public void onEncryptedData(byte[] compressed) {
                                inflatePublicDestinations(compressed, callback);
                            }

                            @Override
                            public void onPlainData(byte[] continuation) {
                                // Recursion through the beacon's queue, not the call stack: the
                                // next page is only requested from inside the previous page's
                                // reply callback.
                                sendChunked(beacon, (byte) (destinationPage + 1),
                                        continuation, callback);
                            }
                        }, code, data));
    }

    /**
     * Inflates the zlib data into a UTF-8 JSON string, parses it into floor items and reports
     * them; any bad input ends in onFailure with FAILED instead of an exception.
     */
    private void inflatePublicDestinations(byte[] compressed, DestinationsCallback callback) {
        Inflater inflater = new Inflater();
        try {
            inflater.setInput(compressed);
            // Three times the compressed size is only a starting capacity; the stream grows if the
            // inflated text is larger.
            ByteArrayOutputStream output = new ByteArrayOutputStream(compressed.length * 3);
            byte[] chunk = new byte[128];
            while (!inflater.finished()) {
                int produced = inflater.inflate(chunk);
                // When inflate yields nothing and wants more input or a dictionary, finished()
                // would never turn true and the loop would spin forever, so truncated or
                // dictionary data is turned into a DataFormatException.
                if (produced == 0 && (inflater.needsInput() || inflater.needsDictionary())) {
                    throw new DataFormatException("incomplete compressed data");
                }
                output.write(chunk, 0, produced);
            }

            String payload = new String(
                    output.toByteArray(), 0, output.size(), StandardCharsets.UTF_8);
            AppLog.d("BeaconManager", String.format("publicDestinationsResult %s", payload));
            callback.onSuccess(FloorItemParser.parse(new JSONObject(payload)));
        } catch (DataFormatException | JSONException e) {
            AppLog.e("BeaconManager", "publicDestinationsResult unexpected data", e);
            callback.onFailure(ResultCodes.FAILED);
        } finally {
            // Releases the inflater's native memory on success and on every failure path.
            inflater.end();
        }
    }

    /**
     * Receives scan results one at a time, since startScanning sets a report delay of 0, and sends
     * each through handleScanResult.
     */
    private final ScanCallback scanCallback = new ScanCallback() {

        // Posts a parsed service-data object as an info notification event.
        private static void logJson(JSONObject json) {
            AppNotifications.sendEvent(
                    NavigationManager.infoNotificationEvent, json.toString());
        }

        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            super.onScanResult(callbackType, result);
            handleScanResult(result);
        }

        @Override
        public void onBatchScanResults(List<ScanResult> results) {
            super.onBatchScanResults(results);
            for (ScanResult result : results) {
                handleScanResult(result);
            }
        }

        // Updates proximity for any address already known, then treats the advertisement as a
        // non-connectable beacon keyed by address, or as a connectable beacon only if its device
        // name parses into a key; names that are missing or don't parse are ignored.
        public void handleScanResult(ScanResult result) {
            if (beaconsByAddress != null) {
                updateProximity(result, result.getDevice().getAddress());
            }

            // before API 26 the advertise flags tell whether the device accepts connections
            boolean connectable = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                    ? result.isConnectable()
                    : ((result.getScanRecord().getAdvertiseFlags() & 2) == 2);
            if (!connectable) {
                // No name is needed here: the key is built from the device address, and
                // connectable false makes ensurePeripheralBeacon create a
                // NotConnectableBeaconInfo.
                ensurePeripheralBeacon(result,
                        new iBeaconKey(result.getDevice().getAddress()), false);
                return;
            }

            String name = result.getScanRecord().getDeviceName();
            if (name == null) {
                return;
            }
            iBeaconKey key = BeaconCodec.parseBeaconKey(name);
            if (key == null) {
                return;
            }
            // Repeated advertisements from the same address cost little, because
            // ensurePeripheralBeacon returns at once when the address is already registered.
            onBeaconDetected(result, key);

            // Runs for every connectable beacon whose name parsed, whether or not the BeaconInfo
            // was created on this pass.
            BeaconCodec.parseServiceData(result, json -> logJson(json));
        }

        @Override
        public void onScanFailed(int errorCode) {
            super.onScanFailed(errorCode);
            if (errorCode == SCAN_FAILED_ALREADY_STARTED && bleScanner != null) {
                AppLog.w("BeaconManagerMaster", "BeaconManagerMaster::onScanFailed already scanning");
            } else if (errorCode == SCAN_FAILED_APPLICATION_REGISTRATION_FAILED) {
                // the scanner could not be registered, ask the user to restart the device
                AppLog.w("BeaconManagerMaster",
                        "BeaconManagerMaster::onScanFailed SCAN_FAILED_APPLICATION_REGISTRATION_FAILED -> restart device");
                // The dialog needs a current activity; without one the failure is only logged.
                Activity activity = Application.getInstance().getCurrentActivity();
                if (activity != null) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                    builder.setTitle("myPORT");
                    builder.setMessage(R.string.restart_phone_ble);
                    builder.setPositiveButton(R.string.ok, null);
                    AlertDialog alert = builder.create();
                    alert.show();
                }
            }
        }
    };

    /**
     * Turns the signal strength into a proximity class and reports it for the repository beacon
     * registered under this address: -40 gives IMMEDIATE, -55 NEAR, -80 FAR, and -101
     * OUT_OF_RANGE, which is dropped without a report.
     */
    private void updateProximity(ScanResult result, String address) {
        int rssi = result.getRssi();
        BeaconInfo beaconInfoAdvertise = beaconsByAddress.get(address);
        if (beaconInfoAdvertise == null) {
            return;
        }
        int zone = beaconInfoAdvertise.getZone();
        long beaconId = beaconInfoAdvertise.getBeaconId();

        int proximity;
        if (rssi >= -48) {
            proximity = ResultCodes.IMMEDIATE;
        } else if (rssi >= -62) {
            proximity = ResultCodes.NEAR;
        } else if (rssi >= -100) {
            proximity = ResultCodes.FAR;
        } else {
            proximity = ResultCodes.OUT_OF_RANGE;
        }

        if (ResultCodes.OUT_OF_RANGE == proximity) {
            return;
        }
        // The repository is null after destroy(), and this runs from scan callbacks that may still
        // arrive.
        if (repository == null) {
            return;
        }
        Beacon beacon = repository.findBeaconQuietly(zone, beaconId);
        if (beacon == null) {
            return;
        }
        // A stored beacon with type 0 and beacon id 0 is deleted along with its address entry, so
        // the next advertisement from that address builds a fresh BeaconInfo.
        if (0 == beacon.getType() && 0 == beacon.getBeaconId()) {
            beaconsByAddress.remove(address);
            repository.removeBeacon(beacon);
        }else
          stateListener.onProximityChanged(beacon, proximity, rssi);
    }

    /**
     * Makes sure the repository holds a beacon for the info's zone and beacon id; an existing
     * record is left as it is and counts as success, and a new one is kept only if isUsable
     * accepts it, otherwise false makes onBeaconInfoReady park the info in pendingBeacons.
     */
    private boolean ensureBeacon(BeaconInfo info) {
        int zone = info.getZone();
        long beaconId = info.getBeaconId();
        Beacon beacon = repository.findBeaconQuietly(zone, beaconId);
        if (beacon == null) {
            beacon = new Beacon();
            beacon.update(
                    zone,
                    beaconId,
                    info.getFloor(),
                    info.getType(),
                    info.getExpiredMinutes(),
                    info.getTimestamp());

            // rssiDistance holds a service bitmask here, with 255 as a marker of its own; the loop
            // tests bits 1, 2, 4 up to 64, so seven bits, and for example 5 yields services for
            // bits 1 and 4 unless ServiceTypes maps them to typeNone.
            if (info.getRssiDistance() != 255) {
                for (int i = 1; i <= 64; i <<= 1) {
                    if ((info.getRssiDistance() & i) == i) {
                        int typeName = ServiceTypes.fromServiceBit(i);
                        if (BeaconUtils.typeNone != typeName) {
                            Service2 service = new Service2(typeName);
                            beacon.addService(service);
                        }
                    }
                }
            } else {
                Service2 service = new Service2(255);
                beacon.addService(service);
            }

            // Every new beacon also gets a typeSlave service, whatever the mask was.
            Service2 service = new Service2(BeaconUtils.typeSlave);
            beacon.addService(service);

            if (!beacon.isUsable()) {
                AppLog.w("BeaconManagerMaster", "BeaconManagerMaster::ensureBeacon !beacon.isValid");
                return false;
            }
            repository.addBeacon(beacon);
        }
        return true;
    }

    /**
     * Only the result code reaches the ResultCallback; the reply bytes are not passed on.
     */
    private static void notifyResult(ResultCallback callback, int code, byte[] data) {
        callback.onResult(code);
    }

    /**
     * A reply that doesn't parse is reported as FAILED with 0 and an empty message whatever the
     * action code was; otherwise the action code comes first and the parsed result and message
     * follow.
     */
    private static void notifyLockResult(
            LockCallback callback, int source, boolean ok, int result, String message) {
        if (!ok) {
            callback.onLockResult(ResultCodes.FAILED, 0, "");
            return;
        }
        callback.onLockResult(source, result, message);
    }

    /**
     * source is the result code of the completed action, and bytes is its reply, given to the
     * text-message parser.
     */
    private static void notifyLockResponse(LockCallback callback, int source, byte[] bytes) {
        BeaconCodec.parseTextMessage(bytes, (ok, result, message) ->
                notifyLockResult(callback, source, ok, result, message));
    }

    /**
     * Returns the BeaconInfo now registered for the device's address, or null when the device is
     * null, the manager is stopped or the address has no entry.
     */
    private BeaconInfo findPeripheralBeacon(BluetoothDevice peripheral) {
        BeaconInfo beaconInfo = null;
        String message;
        if (peripheral == null) {
            message = "BeaconManagerMaster::peripheralBeaconInfo !peripheral";
        } else if (beaconsByAddress == null) {
            message = new StringBuilder()
                    .append("BeaconManagerMaster::peripheralBeaconInfo !mPeripheralBeaconInfos ")
                    .append(peripheral.getAddress())
                    .toString();
        } else {
            String address = peripheral.getAddress();
            beaconInfo = beaconsByAddress.get(address);
            message = new StringBuilder()
                    .append("BeaconManagerMaster::peripheralBeaconInfo beaconInfo was not found ")
                    .append(peripheral.getAddress())
                    .toString();
        }
        AppLog.w("BeaconManagerMaster", message);
        return beaconInfo;
    }

    /**
     * The sorting of a reply into error, continuation or finished data is done in
     * BeaconCodec.dispatchResponse; this only puts the arguments in its order.
     */
    private static void handleChunkResponse(
            byte[] welcomeData, BeaconCodec.DataCallback callback, int code, byte[] data) {
        BeaconCodec.dispatchResponse(code, data, welcomeData, callback);
    }

    /**
     * activeBeacons is keyed by iBeacon key, so a lookup by zone and beacon id scans every entry
     * and returns the first match; it returns null before start() and after stop().
     */
    private BeaconInfo findBeacon(int siteId, long beaconId) {
        if (activeBeacons == null) {
            return null;
        }

        for (Map.Entry<iBeaconKey, BeaconInfo> entry : activeBeacons.entrySet()) {
            if (siteId == entry.getValue().getZone() && beaconId == entry.getValue().getBeaconId()) {
                return entry.getValue();
            }
        }
        return null;
    }

    /**
     * The maps made here let scan handling work straight away, but activeBeacons stays null until
     * start(), so findBeacon finds nothing before then.
     */
    public BeaconManagerMaster(BeaconDbManager repository, BeaconStateListener callback) {
        this.repository = repository;
        stateListener = callback;
        beaconEntities = new HashMap<>();
        beaconsByAddress = new HashMap<>();
        pendingBeacons = new HashMap<>();

        final BluetoothManager bluetoothManager =
                (BluetoothManager) Application.getAppContext().getSystemService(Context.BLUETOOTH_SERVICE);
        bluetoothAdapter = bluetoothManager.getAdapter();
    }

    /**
     * Answers NOT_FOUND at once when no initialized beacon matches; otherwise the string request
     * joins the tail of that beacon's queue and only its result code is reported.
     */
    public void sendCommand(final String command, final int siteId, final long beaconId,
                            final ResultCallback callback) {
        BeaconInfo beacon = findBeacon(siteId, beaconId);
        if (beacon == null) {
            callback.onResult(ResultCodes.NOT_FOUND);
            return;
        }
        beacon.sendCommand(BeaconCodec.buildStringRequest(command),
                (code, data) -> notifyResult(callback, code, data));
    }

    /**
     * One device: a connection state machine plus a FIFO of actions, of which only the head is in
     * flight. The first queued action starts the connection, and an empty queue in READY starts
     * the idle countdown.
     */
    public class BeaconInfo extends app.navigation.BeaconInfo {

        /**
         * Normal order is NONE, CONNECTING, CONNECTED, SERVICES_DISCOVERED, READY; DISCONNECTING
         * leads to DISCONNECTED, from which a reconnect is allowed, while STATE_NOT_MYPORT accepts
         * no further change.
         */
        private static final int STATE_NONE = 0;
        private static final int STATE_CONNECTING = 1;
        private static final int STATE_CONNECTED = 2;
        private static final int STATE_SERVICES_DISCOVERED = 3;
        private static final int STATE_READY = 4;
        private static final int STATE_DISCONNECTING = 5;
        private static final int STATE_DISCONNECTED = 6;
        private static final int STATE_NOT_MYPORT = 7;

        private final BluetoothAdapter adapter;
        private final BluetoothDevice device;
        private int state;
        /**
         * Seconds when the queue last went empty while READY; 0 until then, and onTimer only
         * counts idle time when it is above 0.
         */
        private long idleSince;
        /**
         * Last action id handed out; nextSequence keeps it within 1 to 126.
         */
        private byte sequence;
        /**
         * Seconds when the last accepted transition happened; onTimer zeroes it after forcing a
         * timeout so the timeout fires once.
         */
        private long timerStart;
        private ArrayList<BeaconAction> pendingActions;
        private BluetoothGatt gatt;
        /**
         * Starts at the fixed default from createIv, is replaced by the handshake reply, is reset
         * on every disconnect, and is passed to each action before it is sent.
         */
        private byte[] aesIv;
        /**
         * One-shot listener for initialization; fireInitCallback clears it, and while it is set
         * moveToState honors STATE_NOT_MYPORT instead of turning it into a disconnect.
         */
        protected InitCallback initCallback;

        /**
         * The list may be null or empty; either case counts as no actions.
         */
        private boolean hasActions() {
            return pendingActions != null && pendingActions.size() > 0;
        }

        /**
         * Gives the fixed default bytes from a constant string; every new connection starts from
         * these until the handshake replaces them.
         */
        private byte[] createIv() {
            try {
                return "DEFAULT_KEY_HERE".getBytes(StandardCharsets.UTF_8);
            } catch (Exception e) {
                return new byte[0];
            }
        }

        /**
         * No connection is opened here; the first action added through addAction does that via
         * processQueue.
         */
        public BeaconInfo(BluetoothAdapter adapter, BluetoothDevice device) {
            AppLog.w("BeaconInfo", "BeaconInfo::init " + device.getAddress());
            this.adapter = adapter;
            this.device = device;
            state = STATE_NONE;
            sequence = 0;
            pendingActions = new ArrayList<>();
            aesIv = createIv();
        }

        /**
         * Gives BLUETOOTH_OFF while the adapter is off, NOT_ALLOWED once the beacon is in
         * STATE_NOT_MYPORT, and OK otherwise; addAction fails the action with the error code
         * instead of queueing it.
         */
        private int canStartActions() {
            if (BluetoothAdapter.STATE_OFF == adapter.getState()) {
                AppLog.w("BeaconInfo", "BeaconInfo::canStartActions NO -> STATE_OFF " + device.getAddress());
                return ResultCodes.BLUETOOTH_OFF;
            }
            if (state != STATE_NOT_MYPORT) {
                return ResultCodes.OK;
            }

            AppLog.w("BeaconInfo", "BeaconInfo::canStartActions NO " + device.getAddress());
            return ResultCodes.NOT_ALLOWED;
        }

        private void requestConnect() {
            moveToState(STATE_CONNECTING);
        }

        /**
         * A new list is put in place before cancelling, so anything cancel leads to that reads or
         * changes pendingActions works on the new list, not the one being walked.
         */
        private void cancelPendingActions() {
            if (pendingActions == null || 0 == pendingActions.size()) {
                return;
            }

            ArrayList<BeaconAction> cachedActions = pendingActions;
            AppLog.w("BeaconInfo", "BeaconInfo::cancelPendingActions actions " + pendingActions.size());
            pendingActions = new ArrayList<>();
            for (BeaconAction action : cachedActions) {
                action.cancel();
            }
        }

        /**
         * A beacon is accepted only if the expected service holds both characteristics.
         */
        private boolean checkForMyportBeacon() {
            boolean result =
                    null != findNotifyCharacteristic() &&
                            null != findWriteCharacteristic();

            if (!result) {
                AppLog.w("BeaconInfo", "BeaconInfo::checkForMyportBeacon ! " + device.getAddress());
            }
            return result;
        }

        /**
         * Needs gatt to be set, which moveToState does when it connects; returns the first service
         * whose UUID is the beacon service UUID.
         */
        private BluetoothGattService findService() {
            if (gatt.getServices() == null || gatt.getServices().size() == 0) {
                return null;
            }

            for (BluetoothGattService service : gatt.getServices()) {
                if (service.getUuid().equals(BleUuids.serviceUuid)) {
                    return service;
                }
            }
            return null;
        }

        /**
         * The characteristic found here is the one processQueue writes outgoing payloads to.
         */
        private BluetoothGattCharacteristic findNotifyCharacteristic() {
            BluetoothGattService service = findService();
            if (service == null) {
                return null;
            }

            for (BluetoothGattCharacteristic characteristic : service.getCharacteristics()) {
                if (characteristic.getUuid().equals(BleUuids.readUuid)) {
                    return characteristic;
                }
            }
            return null;
        }

        /**
         * Indications are switched on for this characteristic, and onCharacteristicChanged accepts
         * replies only from it.
         */
        private BluetoothGattCharacteristic findWriteCharacteristic() {
            BluetoothGattService service = findService();
            if (service == null) {
                return null;
            }
            for (BluetoothGattCharacteristic characteristic : service.getCharacteristics()) {
                if (characteristic.getUuid().equals(BleUuids.writeUuid)) {
                    return characteristic;
                }
            }
            return null;
        }

        /**
         * GATT events arrive on a binder thread; connection events are posted to the main looper
         * before they change state.
         */
        private final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {

            private static void logConnected(BeaconInfo instance) {
                Log.d("BeaconManagerMaster", "BeaconManagerMaster::onConnectionStateChange:connected");
                instance.onConnected();
            }

            // MTU changes are ignored; the default MTU is kept.
            @Override
            public void onMtuChanged(BluetoothGatt gatt, int mtu, int status) {
            }

            @Override
            public void onServicesDiscovered(BluetoothGatt gatt, int status) {
                super.onServicesDiscovered(gatt, status);
                if (status == BluetoothGatt.GATT_SUCCESS) {
                    AppLog.w("BeaconManagerMaster", "BeaconManagerMaster::onServicesDiscovered");
                    moveToState(STATE_SERVICES_DISCOVERED);
                } else {
                    AppLog.w("BeaconManagerMaster", "BeaconManagerMaster::onServicesDiscovered failed " + status);
                    moveToState(STATE_NOT_MYPORT);
                }
            }

            @Override
            public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
                super.onConnectionStateChange(gatt, status, newState);
                BeaconInfo instance;
                String message;

                if (status == BluetoothGatt.GATT_SUCCESS) {
                    if (newState == BluetoothGatt.STATE_CONNECTED) {
                        // A bond that is still forming is neither BOND_NONE nor BOND_BONDED;
                        // returning here waits for the callback that follows the bond.
                        int bondState = device.getBondState();
                        // still bonding: wait for the next state change
                        if (bondState != BluetoothDevice.BOND_NONE
                                && bondState != BluetoothDevice.BOND_BONDED) {
                            return;
                        }
                        // Bonded devices on API 24 and lower get a 500 ms pause before the state
                        // machine goes on; unbonded devices and newer versions get none.
                        int delay = Build.VERSION.SDK_INT <= Build.VERSION_CODES.N ? 500 : 0;
                        if (bondState != BluetoothDevice.BOND_BONDED) {
                            delay = 0;
                        }

                        // When the address no longer has a BeaconInfo, because of stop() or
                        // removal, the link is closed and the key reset instead of going on.
                        instance = findPeripheralBeacon(device);
                        if (instance == null) {
                            aesIv = createIv();
                            gatt.close();
                            return;
                        }

                        BeaconInfo finalInstance = instance;
                        new Handler(Looper.getMainLooper()).postDelayed(
                                () -> logConnected(finalInstance), delay);
                        message = "connected " + instance.device.getAddress();
                    } else if (newState == BluetoothGatt.STATE_DISCONNECTED) {
                        // The GATT handle is closed before the lookup so it is released even when
                        // no BeaconInfo is found.
                        gatt.close();
                        instance = findPeripheralBeacon(device);
                        if (instance == null) {
                            return;
                        }

                        BeaconInfo finalInstance2 = instance;
                        // The 100 ms delay puts the transition on the main thread after the
                        // current callback has returned.
                        new Handler(Looper.getMainLooper()).postDelayed(
                                () -> onDelayedDisconnect(finalInstance2), 100);
                        message = "disconnected " + instance.device.getAddress();
                    } else {
                        return;
                    }
                } else {
                    // 19 (0x13): the remote device terminated the connection
                    if (newState == BluetoothGatt.STATE_DISCONNECTED && status == 19) {
                        gatt.close();
                        instance = findPeripheralBeacon(device);
                        if (instance == null) {
                            return;
                        }
                        BeaconInfo finalInstance3 = instance;
                        new Handler(Looper.getMainLooper()).postDelayed(
                                () -> onDelayedDisconnectNoDevice(finalInstance3), 100);
                        message = "disconnected " + instance.device.getAddress();
                    } else {
                        // Every other failed status is treated as a failed connection and ends in
                        // STATE_NOT_MYPORT.
                        gatt.close();
                        instance = findPeripheralBeacon(device);
                        if (instance == null) {
                            return;
                        }

                        BeaconInfo finalInstance4 = instance;
                        new Handler(Looper.getMainLooper()).postDelayed(
                                () -> onDelayedConnectFailed(finalInstance4), 100);
                        message = "connection failed " + instance.device.getAddress();
                    }
                }
                AppLog.w("BeaconManagerMaster", "BeaconManagerMaster::onConnectionStateChange " + message);
            }

            @Override
            public void onCharacteristicChanged(
                    BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
                super.onCharacteristicChanged(gatt, characteristic);
                AppLog.w("BeaconManagerMaster", "BeaconManagerMaster::onCharacteristicChanged");
                if (!characteristic.equals(findWriteCharacteristic())) {
                    return;
                }
                BeaconAction action = getPendingAction();
                if (action == null) {
                    return;
                }
                action.deliverResponse(characteristic.getValue());
            }

            // The three helpers below run on the main looper; the first two both end in
            // STATE_DISCONNECTED, and the third, for failed connects, in STATE_NOT_MYPORT.
            private static void onDelayedDisconnect(BeaconInfo instance) {
                instance.onDisconnected();
            }

            private static void onDelayedDisconnectNoDevice(BeaconInfo instance) {
                instance.onDisconnected();
            }

            private static void onDelayedConnectFailed(BeaconInfo instance) {
                instance.onConnectionFailed();
            }

            @Override
            public void onCharacteristicWrite(
                    BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
                super.onCharacteristicWrite(gatt, characteristic, status);
            }

            @Override
            public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor,
                                          int status) {
                super.onDescriptorWrite(gatt, descriptor, status);
                moveToState(status != BluetoothGatt.GATT_SUCCESS
                        ? STATE_NOT_MYPORT
                        : STATE_READY);
            }
        };

        /**
         * Applies a requested transition unless the guards reject it, stamps timerStart, then runs
         * the work for the new state; READY and DISCONNECTED go on to processQueue, the others
         * return. Any exception is logged and swallowed, and state may by then already hold the
         * new value.
         */
        private void moveToState(int newState) {

            try {
                // STATE_NOT_MYPORT can't be left, so it is kept only while initialization waits; a
                // beacon that already finished init is disconnected instead and may connect again
                // later.
                if (newState == STATE_NOT_MYPORT && initCallback == null) {
                    AppLog.w("BeaconInfo", "BeaconInfo::moveToState NotMyport only for none initialized state " + device.getAddress());
                    newState = STATE_DISCONNECTING;
                }

                // A repeated request is ignored, except DISCONNECTING, which runs again to check
                // the link once more.
                if (newState == state && STATE_DISCONNECTING != newState) {
                    return;
                }
                AppLog.w("BeaconInfo", "BeaconInfo::moveToState "
                        + state + " " + newState + " " + device.getAddress());

                // From NONE any state is allowed; the checks below only stop moves backwards along
                // the connect path.
                if (STATE_NONE != state) {
                    // Keeps a second connectGatt from starting when an action queued during
                    // connecting calls requestConnect.
                    if (STATE_CONNECTED == state
                            && STATE_CONNECTING == newState) {
                        return;
                    }
                    if (STATE_SERVICES_DISCOVERED == state
                            && (STATE_CONNECTING == newState
                            || STATE_CONNECTED == newState)) {
                        return;
                    }
                    if (STATE_READY == state
                            && (STATE_CONNECTING == newState
                            || STATE_CONNECTED == newState
                            || STATE_SERVICES_DISCOVERED == newState)) {
                        return;
                    }

                    // while disconnecting only reconnecting or finishing the disconnect is allowed
                    if (STATE_DISCONNECTING == state
                            && STATE_CONNECTING != newState
                            && STATE_DISCONNECTING != newState
                            && STATE_DISCONNECTED != newState
                            && STATE_NOT_MYPORT != newState) {
                        return;
                    }

                    // if already disconnected ignore change
                    if (STATE_DISCONNECTED == state) {
                        if (STATE_DISCONNECTING == newState) {
                            return;
                        }
                    }

                    // not a myPORT beacon: ignore any change
                    if (STATE_NOT_MYPORT == state) {
                        return;
                    }
                }

                // Only accepted transitions restart the clock used by DISCONNECT_TIMEOUT.
                timerStart = Calendar.getInstance().getTimeInMillis() / 1000L;
                state = newState;

                switch (state) {
                    case STATE_CONNECTING: {
                        AppLog.w("BeaconInfo", "BeaconInfo::moveToState connect " + device.getAddress());
                        // A direct LE connection without auto-connect; the GATT handle is replaced
                        // on each connect.
                        gatt = device.connectGatt(
                                Application.getAppContext(), false, gattCallback, BluetoothDevice.TRANSPORT_LE);
                        return;
                    }

                    case STATE_CONNECTED: {
                        // Services already cached on this handle skip discovery and move straight
                        // on.
                        if (gatt.getServices() == null || gatt.getServices().size() == 0) {
                            gatt.discoverServices();
                            return;
                        }
                        moveToState(STATE_SERVICES_DISCOVERED);
                        return;
                    }

                    case STATE_SERVICES_DISCOVERED: {
                        if (!checkForMyportBeacon()) {
                            moveToState(STATE_NOT_MYPORT);
                            return;
                        }

                        BluetoothGattCharacteristic characteristic = findWriteCharacteristic();
                        if (characteristic == null) {
                            moveToState(STATE_NOT_MYPORT);
                            return;
                        }

                        // Local notification is enabled and then the descriptor is written with
                        // the indication value; onDescriptorWrite carries on to READY or
                        // STATE_NOT_MYPORT.
                        gatt.setCharacteristicNotification(characteristic, true);
                        BluetoothGattDescriptor descriptor = characteristic.getDescriptor(
                                BleUuids.descriptorUuid);
                        descriptor.setValue(BluetoothGattDescriptor.ENABLE_INDICATION_VALUE);
                        gatt.writeDescriptor(descriptor);
                        return;
                    }

                    case STATE_READY:
                        // The handshake goes to the head of the queue and the break lets
                        // processQueue send it first.
                        sendHandshake();
                        break;

                    // The link is asked to disconnect if the system still reports it connected,
                    // and the state moves to DISCONNECTED right away; the later disconnect
                    // callback then finds the same state and is ignored.
                    case STATE_DISCONNECTING: {
                        if (gatt != null) {
                            BluetoothManager bluetoothManager =
                                    (BluetoothManager) Application.getAppContext().getSystemService(Context.BLUETOOTH_SERVICE);

                            int conectionState = bluetoothManager.getConnectionState(device, BluetoothGatt.GATT);

                            if (BluetoothGatt.STATE_DISCONNECTED != conectionState) {
                                AppLog.w("BeaconInfo", "BeaconInfo::moveToState disconnect " + device.getAddress());
                                gatt.disconnect();
                            } else {
                                AppLog.w("BeaconInfo", "BeaconInfo::moveToState already disconnected " + device.getAddress());
                            }
                        }

                        int nextState = STATE_DISCONNECTED;
                        moveToState(nextState);
                        return;
                    }

                    case STATE_DISCONNECTED:
                        // The key is reset for the next connection; with no init callback pending,
                        // actions left in the queue make processQueue connect again.
                        aesIv = createIv();
                        fireInitCallback(false);
                        break;

                    case STATE_NOT_MYPORT:
                        // Disconnects only a live link; the guard at the top lets this state in
                        // only while initCallback is set, so fireInitCallback here cancels the
                        // queue.
                        if (gatt != null
                                && BluetoothGatt.STATE_DISCONNECTED
                                != ((BluetoothManager) Application.getAppContext().getSystemService(Context.BLUETOOTH_SERVICE)).getConnectionState(
                                device, BluetoothGatt.GATT)) {
                            AppLog.w("BeaconInfo", "BeaconInfo::moveToState disconnect " + device.getAddress());
                            gatt.disconnect();
                        }

                        aesIv = createIv();
                        fireInitCallback(false);
                        return;

                    default:
                        return;
                }
                processQueue();
            } catch (Exception ex) {
                AppLog.w("BeaconInfo", "BeaconInfo::moveToState crash: " + ex.getLocalizedMessage());
            }
        }

        /**
         * Called by the manager with the time in seconds. READY checks action timeouts and
         * disconnects after IDLE_TIMEOUT with an empty queue, for example idle since 1000 and now
         * 1005; NONE, DISCONNECTED and STATE_NOT_MYPORT do nothing.
         */
        public void onTimer(long currentTime) {
            switch (state) {
                case STATE_NONE:
                    break;

                case STATE_READY:
                    notifyPendingActionsTimeout();

                    if (IDLE_TIMEOUT <= (currentTime - idleSince)) {
                        if (pendingActions.size() <= 0 && idleSince > 0) {
                            AppLog.w("BeaconInfo", "BeaconInfo::onTimer idleTime -> " +
                                    (currentTime - idleSince) + " " + device.getAddress());
                            moveToState(STATE_DISCONNECTING);
                        }
                    }
                    break;

                case STATE_DISCONNECTED:
                case STATE_NOT_MYPORT:
                    break;

                default:
                    // Covers the connecting and disconnecting states: action timeouts are checked,
                    // and a state held since timerStart for DISCONNECT_TIMEOUT seconds is
                    // abandoned.
                    notifyPendingActionsTimeout();
                    if (timerStart > 0
                            && DISCONNECT_TIMEOUT <= (currentTime - timerStart)) {
                        AppLog.w("BeaconInfo",
                                "BeaconInfo::onTimer -> " + state + " " + device.getAddress());
                        timerStart = 0;
                        moveToState(STATE_NOT_MYPORT);
                    }
                    break;
            }
        }

        /**
         * The three handlers below are reached only through the delayed posts in gattCallback.
         */
        private void onConnected() {
            moveToState(STATE_CONNECTED);
        }

        private void onDisconnected() {
            moveToState(STATE_DISCONNECTED);
        }

        private void onConnectionFailed() {
            moveToState(STATE_NOT_MYPORT);
        }

        /**
         * Second step of init: the ping reply carries the UUID, major and minor that make up the
         * beacon's key.
         */
        private void requestIBeaconInfo() {
            sendCommand(BeaconCodec.buildPingRequest(), this::onIBeaconRequestResponse);
        }

        /**
         * Init order is status request, parse, an optional ping for the key, and then
         * fireInitCallback; the first request opens the connection.
         */
        public void start(InitCallback callback) {
            AppLog.w("BeaconInfo", "BeaconInfo::start " + device.getAddress());
            initCallback = callback;
            requestInfo();
        }

        private void requestInfo() {
            sendCommand(BeaconCodec.buildStatusRequest(), this::onInfoResponse);
        }

        /**
         * Ordinary commands join the tail of the queue with RETRY_DELAY as timeout.
         */
        public void sendCommand(byte[] bytes, ValueCallback callback) {
            sendAction(bytes, RETRY_DELAY, callback);
        }

        /**
         * An error code ends init in STATE_NOT_MYPORT; otherwise version 1 parsing is tried first.
         */
        private void onInfoResponse(int code, byte[] data) {
            if (ResultCodes.isError(code)) {
                moveToState(STATE_NOT_MYPORT);
                return;
            }
            int statusVersion = 1;
            BeaconCodec.parseStatusByVersion(data, statusVersion,
                    (success, floor, siteId, beaconId, rssiDistance, zone, timestamp, type, major, minor, uuid, rssi) -> applyImmediateInfo(data, success, floor, siteId, beaconId, rssiDistance, zone, timestamp, type, major, minor, uuid, rssi));
        }

        /**
         * A version 1 status already holds the key and rssi, so init finishes without a second
         * request; otherwise the same bytes are parsed as version 2. The parsed siteId goes to
         * zone and the parsed zone to expiredMinutes, which is what findBeacon and ensureBeacon
         * read back.
         */
        private void applyImmediateInfo(byte[] data, boolean success, int floor, int siteId, long beaconId, int rssiDistance, long zone, long timestamp, int type, int major, int minor, String uuid, int rssi) {
            if (success) {
                AppLog.w("BeaconInfo",
                        "BeaconInfo::initInfoCallback siteId=" + siteId +
                                " beaconId=" + beaconId + " services=" + rssiDistance +
                                " zone=" + zone + " floor=" + timestamp +
                                " version=" + floor + "hw=" + type + " immediate=" + rssi + " " + device.getAddress());

                this.floor = floor;
                this.zone = siteId;
                this.beaconId = beaconId;
                this.rssiDistance = rssiDistance;
                this.expiredMinutes = zone;
                this.timestamp = timestamp;
                this.type = type;
                this.rssi = rssi;
                this.key = iBeaconKey.create(uuid, major, minor);

                fireInitCallback(true);
            } else {
                BeaconCodec.parseStatusByVersion(data, 2,
                        (success1, floor1, siteId1, beaconId1, rssiDistance1, zone1, timestamp1, type1, major1, minor1, uuid1, rssi1) -> applyInfo(success1, floor1, siteId1, beaconId1, rssiDistance1, zone1, timestamp1, type1, major1, minor1, uuid1, rssi1));
            }
        }

        /**
         * Version 2 has no key, so success asks for it with requestIBeaconInfo and failure ends in
         * STATE_NOT_MYPORT.
         */
        private void applyInfo(boolean success, int floor, int siteId, long beaconId, int rssiDistance, long zone, long timestamp, int type, int major, int minor, String uuid, int rssi) {
            if (success) {
                AppLog.w("BeaconInfo",
                        "BeaconInfo::initInfoCallback siteId=" + siteId +
                                " beaconId=" + beaconId + " services=" + rssiDistance +
                                " zone=" + zone + " floor=" + timestamp +
                                " version=" + floor + "hw=" + type + " " + device.getAddress());
                this.floor = floor;
                this.zone = siteId;
                this.beaconId = beaconId;
                this.rssiDistance = rssiDistance;
                this.expiredMinutes = zone;
                this.timestamp = timestamp;
                this.type = type;
                requestIBeaconInfo();
            } else {
                moveToState(STATE_NOT_MYPORT);
            }
        }

        /**
         * The bytes are parsed before the code is looked at; onIBeaconInfoResponse rejects an
         * error code and a failed parse alike.
         */
        private void onIBeaconRequestResponse(int code, byte[] data) {
            BeaconCodec.parseUuidMessage(data,
                    (success, major, minor, uuid, rssi) -> onIBeaconInfoResponse(code, success, major, minor, uuid, rssi));
        }

        /**
         * Fills the identity from a known entity without any connection. Service names become bits
         * of rssiDistance in the same layout ensureBeacon reads: a type number of 3 sets bit 4,
         * that is 1 << 2.
         */
        public void startKnown(IBeaconEntity entity) {
            final iBeaconKey key = entity.getKey();
            AppLog.w("BeaconInfo", "BeaconInfo::startKnown " + entity.getName() + " " + device.getAddress());
            rssi = entity.getImmediate();
            beaconId = entity.getTid();
            zone = entity.getSiteId();
            rssiDistance = 0;
            for (int i = 0; i < entity.getServices().length(); ++i) {
                String name = entity.getServices().optString(i, "");
                int typeName = BeaconUtils.typeFromName(name);
                // only service types 1..7 map to a bit
                if (1 > typeName) {
                    continue;
                }
                if (7 < typeName) {
                    continue;
                }
                rssiDistance |= 1 << (typeName - 1);
            }
            expiredMinutes = entity.getZone();
            timestamp = entity.getFloor();
            floor = entity.getVersion();
            type = entity.getHw();
            this.key = key;

            // No init callback is set on this path, so this call returns without firing;
            // ensurePeripheralBeacon reports success itself right after startKnown.
            fireInitCallback(true);
        }

        public void startInit(String uuid, iBeaconKey key, InitCallback callback) {
        }

        /**
         * An error code or failed parse ends init in STATE_NOT_MYPORT; otherwise the key is built
         * and init succeeds.
         */
        private void onIBeaconInfoResponse(int code, boolean success, int major, int minor, String uuid,
                                           int rssi) {
            if (ResultCodes.isError(code) || !success) {
                moveToState(STATE_NOT_MYPORT);
                return;
            }
            key = iBeaconKey.create(uuid, major, minor);
            AppLog.w(
                    "BeaconInfo",
                    "BeaconInfo::initIBeaconInfo [" + key.getDescription() + "] " +
                        "immediate=[" + ((BeaconInfo) this).rssi + " " + device.getAddress()
            );
            fireInitCallback(true);
        }

        /**
         * The queue is cancelled first so that reaching DISCONNECTED does not find actions and
         * connect again.
         */
        public void stop() {
            AppLog.w("BeaconInfo", "BeaconInfo::stop " + device.getAddress());
            cancelPendingActions();
            moveToState(STATE_DISCONNECTING);
        }

        /**
         * Ids run from 1 to 126 and wrap, so 0 and 127 are never used: from 0 the first id is 1,
         * and after 126 comes 1.
         */
        private byte nextSequence() {
            sequence +=1;
            if (127 == sequence) {
                sequence = 1;
            }
            return sequence;
        }

        /**
         * The id is written into the packet itself so the reply can be matched, and the action
         * joins the tail of the queue.
         */
        public void sendAction(byte[] bytes, double timeout, ValueCallback callback) {
            byte sequence = nextSequence();
            BeaconCodec.setActionId(bytes, sequence);
            enqueueAction(sequence, bytes, timeout, callback, false);
        }

        /**
         * Queued ahead of everything else when the link turns READY, so its reply sets the key
         * before other actions are prepared.
         */
        private void sendHandshake() {
            enqueueCommand(
                    BeaconCodec.buildNonceRequest((short) 24),
                    this::onHandshakeResponse);
        }

        /**
         * Same as sendAction but at the head of the queue and always with RETRY_DELAY.
         */
        private void enqueueCommand(byte[] packet, ValueCallback callback) {
            byte request = nextSequence();
            BeaconCodec.setActionId(packet, request);
            enqueueAction(request, packet, RETRY_DELAY, callback, true);
        }

        /**
         * The key is replaced by what extractSessionKey returns; an error code or a null key ends
         * in STATE_NOT_MYPORT, while success leaves the link READY and onActionComplete sends the
         * next action.
         */
        private void onHandshakeResponse(int code, byte[] data) {
            aesIv = BeaconCodec.extractSessionKey(data, aesIv);
            if (ResultCodes.isError(code) || null == aesIv) {
                moveToState(STATE_NOT_MYPORT);
                return;
            }

            AppLog.w("BeaconInfo",
                    "BeaconInfo::addHandShake " + device.getAddress());
        }

        /**
         * The completion wrapper removes the action and keeps the queue moving before or after the
         * caller's callback; see onActionComplete.
         */
        private void enqueueAction(byte sequence, byte[] payload, double timeout,
                                   ValueCallback callback, boolean priority) {
            BeaconAction action =
                    BeaconAction.create(sequence, payload, timeout, (act, code, data) -> onActionComplete(callback, act, code, data));
            addAction(action, priority);
        }

        /**
         * The caller's callback runs before the next action is sent, so a follow-up it queues,
         * such as the next destinations page, is already present when hasActions is checked below.
         */
        private void onActionComplete(ValueCallback callback, BeaconAction action,
                                      int code, byte[] data) {
            pendingActions.remove(action);
            if (callback != null) {
                callback.onValue(code, data);
            }
            processQueue();

            // a busy action that finished with nothing else queued ends the connection
            if (action.isBusy() && !hasActions()) {
                AppLog.w("BeaconInfo",
                        "BeaconInfo::startAction isBusyBeacon moveToDisconnecting " + device.getAddress());

                moveToState(STATE_DISCONNECTING);
            }
        }

        /**
         * Actions that can't start fail at once with the check's code; priority actions go to the
         * head, the rest to the tail.
         */
        private void addAction(BeaconAction action, boolean priority) {
            int checkResult = canStartActions();
            if (ResultCodes.isError(checkResult)) {
                action.fail(checkResult);
                return;
            }
            if (priority) {
                pendingActions.add(0, action);
            } else {
                pendingActions.add(action);
            }

            processQueue();
        }

        /**
         * With an empty queue it only marks the idle time when READY; when not READY it requests a
         * connection, which moveToState ignores while connecting is already under way.
         */
        private void processQueue() {
            if (pendingActions.size() <= 0) {
                if (STATE_READY == state) {
                    idleSince = Calendar.getInstance().getTimeInMillis() / 1000L;
                }
                return;
            }

            if (STATE_READY != state) {
                requestConnect();
                return;
            }

            // The outgoing characteristic is missing only before discovery or on a beacon about to
            // be rejected; nothing is sent then.
            BluetoothGattCharacteristic characteristic = findNotifyCharacteristic();
            if (characteristic == null) {
                return;
            }
            BeaconAction action = pendingActions.get(0);
            // prepareFor decides, using the current key, whether the head is written now; when it
            // declines nothing is sent.
            if (!action.prepareFor(aesIv)) {
                return;
            }

            byte[] payload = action.getPayload();
            // An empty payload is never written.
            if (payload.length > 0) {
                characteristic.setValue(payload);
                gatt.writeCharacteristic(characteristic);
            }
        }

        /**
         * Returns the head only when it can take a reply; indications that come while it can't are
         * dropped by onCharacteristicChanged.
         */
        private BeaconAction getPendingAction() {
            if (pendingActions == null || pendingActions.size() == 0) {
                return null;
            }
            BeaconAction action = pendingActions.get(0);
            return action.isDeliverable() ? action : null;
        }

        private void notifyPendingActionsTimeout() {
            if (pendingActions == null || pendingActions.size() <= 0) {
                return;
            }
            // A copy is walked because a timeout may complete an action and remove it from
            // pendingActions.
            for (BeaconAction action : new ArrayList<>(pendingActions)) {
                action.onTimeout();
            }
        }

        /**
         * Fires at most once per start: the field is cleared before the call so a re-entrant fire
         * does nothing, and a failure also cancels every queued action.
         */
        protected void fireInitCallback(boolean result) {
            if (initCallback != null) {
                AppLog.w("BeaconInfo", "BeaconInfo::fireInitCallback " + result + " " + device.getAddress());
                if (!result) {
                    cancelPendingActions();
                }
                InitCallback callback = initCallback;
                initCallback = null;
                callback.onInit(result);
            }
        }
    }

    /**
     * A beacon that can't be connected to: its identity comes from the cloud lookup of its
     * manufacturer data, and actions are served through the cloud unlock request instead of GATT.
     */
    public class NotConnectableBeaconInfo extends BeaconInfo {

        public NotConnectableBeaconInfo(BluetoothAdapter adapter, BluetoothDevice device) {
            super(adapter, device);
        }

        @Override
        public void startInit(String uuid, iBeaconKey key, InitCallback callback) {
            AppLog.w("NotConnectableBeaconInfo", "NotConnectableBeaconInfo::start ");
            initCallback = callback;
            this.key = key;
            requestLockInfo(
                    uuid,
                    (type, beaconId, siteId) -> startKnownLock(type, beaconId, siteId));
        }

        private void requestLockInfo(String uuid, LockInfoCallback callback) {
            CloudApi.fetchSecureLocation(
                    uuid,
                    (data, ok) -> onLockInfoResult(callback, data, ok));
        }

        /**
         * A failed or unreadable reply is passed on as empty type, 0 and empty site, which
         * startKnownLock then rejects because the type is not "lock".
         */
        private static void onLockInfoResult(
                LockInfoCallback callback, Object data, boolean ok) {
            JSONObject payload = ApiResponse.asJsonObject(ok, data);
            if (payload == null) {
                callback.onLockInfo("", 0, "");
                return;
            }
            callback.onLockInfo(
                    payload.optString("type"),
                    payload.optLong("tid"),
                    payload.optString("siteId"));
        }

        private void startKnownLock(String type, long beaconId, String siteId) {
            // this needs to be a lock
            if (!type.equals("lock")) {
                fireInitCallback(false);
                return;
            }
            // The lock must also exist in the local data; both tests failing lead to
            // fireInitCallback(false).
            LockEntity secureLocation = DataHandler.getInstance().findLock(beaconId, siteId);
            if (secureLocation == null) {
                fireInitCallback(false);
                return;
            }
            applyLockEntity(secureLocation);
            fireInitCallback(true);
        }

        /**
         * Copies the lock's site, id, zone number and floor into the same fields a connectable
         * beacon fills, and sets the lock service bit, 1 << (typeLock - 1), so ensureBeacon adds a
         * lock service; floor and type get fixed values.
         */
        private void applyLockEntity(LockEntity secureLocation) {
            AppLog.w("NotConnectableBeaconInfo", "NotConnectableBeaconInfo::startKnownSecureLocation " + secureLocation.getName() + " ");
            zone = secureLocation.getSiteId();
            beaconId =  secureLocation.getTid();
            expiredMinutes = secureLocation.zone().number();
            timestamp =  secureLocation.getFloor();
            rssiDistance |= (1 << (BeaconUtils.typeLock - 1));
            floor = 2;
            type = 4;
        }

        @Override
        public void sendAction(byte[] bytes, double timeout, ValueCallback callback) {
            if (BeaconCodec.getResultCode(bytes) == 1) {
                publishCard(callback);
            }
        }

        private void publishCard(ValueCallback callback) {
            CloudApi api = new CloudApi();
            api.unlockDoor(getBeaconId(),
                    getZone(),
                    (data, ok, type, json) -> onPublishResult(callback, data, ok, type, json));
        }

        /**
         * Only replies of the "unlock" category are answered: a payload that fails the checked
         * conversion gives PUBLISH_FAILED, otherwise OK, both with empty bytes.
         */
        private static void onPublishResult(
                ValueCallback callback, Object data, boolean ok, String category, JSONObject json) {
            if ("unlock".equals(category)) {
                JSONObject payload = ApiResponse.asJsonObjectChecked(ok, data, true);
                if (payload == null) {
                    callback.onValue(ResultCodes.PUBLISH_FAILED, new byte[0]);
                    AppLog.w(
                            "NotConnectableBeaconInfo",
                            "publishCardToCloud failed " + data.toString());
                    return;
                }
                callback.onValue(ResultCodes.OK, new byte[0]);
            }
        }

        @Override
        public void sendCommand(byte[] bytes, ValueCallback callback) {
            sendAction(bytes, RETRY_DELAY, callback);
        }
    }

    /**
     * Gets the action result code first, then the code and text parsed from the beacon's reply.
     */
    public interface LockCallback {
        void onLockResult(int resultCode, int code, String description);
    }

    /**
     * Carries the type, id and site from the cloud lookup; an empty type means the lookup failed.
     */
    public interface LockInfoCallback {
        void onLockInfo(String type, long beaconId, String siteId);
    }

    /**
     * Gets either a result code or the parsed destination items, once per publicDestinations call.
     */
    public interface DestinationsCallback {
        void onFailure(int resultCode);

        void onSuccess(List<FloorItem> parentItems);
    }

    public interface ResultCallback {
        void onResult(int result);
    }

    /**
     * Gets an action's result code and raw reply bytes; the cloud path gives empty bytes.
     */
    public interface ValueCallback {
        void onValue(int result, byte[] value);
    }

    public interface ActionCallback {
        void onAction(BeaconAction action, int code, byte[] data);
    }

    /**
     * Gets true once a beacon's identity is known, or false when it could not be set up.
     */
    public interface InitCallback {
        void onInit(boolean result);
    }

    /**
     * Reacts only to "backgroundMode", and only when the value changes; the scan is stopped and
     * started again so the new scan mode applies.
     */
    public void onSettingChanged(String name, int siteId, long beaconId, Value value) {
        if ("backgroundMode".equals(name)) {
            boolean newValue = value.asBool();
            if (newValue != backgroundMode) {
                backgroundMode = newValue;
                startScanning(true);
            }
        }
    }

    /**
     * Replaces the map reference; stop() nulls it and start() does not rebuild it, so it has to be
     * set again after a restart for known beacons to be found.
     */
    public void setEntities(Map<iBeaconKey, IBeaconEntity> entities) {
        beaconEntities = entities;
    }

    /**
     * Returns null while no entities are set, which makes every beacon go through the unknown
     * path.
     */
    private IBeaconEntity findEntity(iBeaconKey key) {
        if (beaconEntities == null) {
            return null;
        }
        return beaconEntities.get(key);
    }

    /**
     * Drives every BeaconInfo's timeouts with the current time in seconds; a copy of the map is
     * walked because timer transitions may lead to entries being removed, and each beacon's
     * exception is caught so the others still run.
     */
    public void onTimer() {

        if (beaconsByAddress == null || beaconsByAddress.size() <= 0) {
            return;
        }
        long time = Calendar.getInstance().getTimeInMillis() / 1000L;
        Map<String, BeaconInfo> addresses = new HashMap<>(beaconsByAddress);
        for (Map.Entry<String, BeaconInfo> entry : addresses.entrySet()) {
            try {
                if (addresses.containsKey(entry.getKey())) {
                    if (addresses.containsKey(entry.getKey())) {
                        entry.getValue().onTimer(time);
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

    }

    /**
     * After this the repository is null, so the manager is meant to be dropped, not started again.
     */
    public void destroy() {
        stop();
        bluetoothAdapter = null;
        repository.clearAll();
        repository = null;
    }

    /**
     * Stops scanning only while the adapter is on, stops each beacon from a copy of the map, then
     * nulls the maps so scan and GATT callbacks that still come treat the manager as stopped.
     */
    public void stop() {
        AppLog.w("BeaconManagerMaster", "BeaconManagerMaster::stop");
        if (bleScanner != null) {
            AppLog.w("BeaconManagerMaster", "BeaconManagerMaster::stop scan");
            if (bluetoothAdapter != null) {
                if (bluetoothAdapter.isEnabled()) {
                    bleScanner.stopScan(scanCallback);
                }
            }
        }
        if (beaconsByAddress != null && beaconsByAddress.size() > 0) {
            AppLog.w("BeaconManagerMaster", "BeaconManagerMaster::stop [" + beaconsByAddress.size() + "] beacons");
            Map<String, BeaconInfo> addresses = new HashMap<>(beaconsByAddress);
            for (Map.Entry<String, BeaconInfo> entry : addresses.entrySet()) {
                if (addresses.containsKey(entry.getKey())) {
                    // Checked against the live map so a beacon removed during this loop is not
                    // stopped.
                    if (beaconsByAddress.containsKey(entry.getKey())) {
                        entry.getValue().stop();
                    }
                }
            }
        }
        pendingBeacons = null;
        activeBeacons = null;
        beaconsByAddress = null;
        beaconEntities = null;
        ongoingCount=0;
    }

    /**
     * Only maps that are missing are rebuilt, so beacons kept from before remain; beaconEntities
     * is left to setEntities, and scanning starts on a new thread.
     */
    public void start() {
        AppLog.w("BeaconManagerMaster", "BeaconManagerMaster::start");

        if (beaconsByAddress == null) {
            beaconsByAddress = new HashMap<String, BeaconInfo>();
        }
        if (activeBeacons == null) {
            activeBeacons = new HashMap<>();
        }
        if (pendingBeacons == null) {
            pendingBeacons = new HashMap<>();
        }

        new Thread() {
            @Override
            public void run() {
                startScanning(false);
            }
        }.start();
    }

    /**
     * Does nothing once stopped; with stopFirst true a scan already running is stopped before a
     * new one starts with the current mode.
     */
    public void startScanning(boolean stopFirst) {

        if (beaconsByAddress == null) {
            AppLog.w("BeaconManagerMaster", "BeaconManagerMaster::startScanning skip, stopped");
            return;
        }

        if (bleScanner != null) {
            if (stopFirst) {
                bleScanner.stopScan(scanCallback);
            }
        }
        if (bluetoothAdapter != null) {
            bleScanner = bluetoothAdapter.getBluetoothLeScanner();
        }
        if (bleScanner != null) {
            AppLog.w("BeaconManagerMaster", "BeaconManagerMaster::startScanning");
            List<ScanFilter> scanFilters = new ArrayList<>();
            // The filter keeps only advertisements carrying the beacon service UUID, so unrelated
            // devices never reach the callback.
            ScanFilter scanFilter = new ScanFilter.Builder().setServiceUuid(new ParcelUuid(BleUuids.serviceUuid)).build();

            scanFilters.add(scanFilter);

            ScanSettings settings = new ScanSettings.Builder()
                    .setScanMode(backgroundMode
                            ? ScanSettings.SCAN_MODE_LOW_POWER
                            : ScanSettings.SCAN_MODE_LOW_LATENCY)
                    .setReportDelay(0L)
                    .build();
            bleScanner.startScan(scanFilters, settings, scanCallback);
        } else {
            AppLog.w("BeaconManagerMaster", "BeaconManagerMaster::cannot startScan, BleScanner is null");
        }
    }

    /**
     * Creates and starts a BeaconInfo for a new address, unless the manager is stopped, the
     * address is empty or already registered, or too many unknown beacons are already starting up.
     */
    public void ensurePeripheralBeacon(ScanResult result, iBeaconKey key, Boolean connectable) {
        BluetoothDevice peripheral = result.getDevice();
        String message2;
        if (null == beaconsByAddress) {
            message2 = "BeaconManagerMaster::ensurePeripheralBeaconInfo !mPeripheralBeaconInfos key=" + key
                    + " " + peripheral.getAddress();
            AppLog.w("BeaconManagerMaster", message2);
            return;
        }

        String address = peripheral.getAddress();
        if (address == null || address.isEmpty()) {
            return;
        }

        if (beaconsByAddress.containsKey(address)) {
            return;
        }

        // Beacons with a known entity are always let through, so ongoingCount can go above
        // MAX_ONGOING: with 2 unknown starts running a third unknown is skipped, but a known one
        // still runs and the count becomes 3.
        boolean skipBusyBeacon = true;
        IBeaconEntity entity = findEntity(key);
        if (entity != null) {
            skipBusyBeacon = false;
        }

        // prevent start too many ble actions
        // just skip and the this will be added by next scan
        if (skipBusyBeacon && ongoingCount >= MAX_ONGOING) {
            AppLog.w(
                    "BeaconManagerMaster",
                    "BeaconManagerMaster::ensurePeripheralBeaconInfo skip busy " +
                            "ongoing=" + ongoingCount + " key=" + key
                            + " " + peripheral.getAddress()
            );
            return;
        }
        ++ongoingCount;
        AppLog.w(
                "BeaconManagerMaster",
                "BeaconManagerMaster::ensurePeripheralBeaconInfo skip busy " +
                        "ongoing=" + ongoingCount + " key=" + key + " " + peripheral.getAddress()
        );
        Stopwatch watch = new Stopwatch();
        // The key is being tried again, so any earlier failed record under it is dropped.
        pendingBeacons.remove(key);
        BeaconInfo info =
                connectable
                ? new BeaconInfo(bluetoothAdapter, peripheral)
                : new NotConnectableBeaconInfo(bluetoothAdapter, peripheral);
        // Registered before init starts, so later advertisements from this address return early
        // instead of starting a duplicate.
        beaconsByAddress.put(address, info);
        final BeaconInfo beaconInfo = info;

        InitCallback callback = success -> onBeaconInfoReady(
                key,
                peripheral,
                address,
                beaconInfo,
                watch,
                success);

        // A non-connectable beacon without manufacturer data fails at once; the failure removes
        // the address, so the next advertisement tries again.
        if (!connectable) {
            String manufacturerHex = BeaconCodec.readManufacturerHex(result);
            if (manufacturerHex == null) {
                callback.onInit(false);
                return;
            }
            info.startInit(manufacturerHex, key, callback);
        } else if (entity != null) {
            info.startKnown(entity);
            callback.onInit(true);
        } else {
            info.start(callback);
        }
    }

    /**
     * Runs once per started BeaconInfo. On success with a repository beacon it is filed in
     * activeBeacons under the key it reported, which may differ from the scan key; otherwise its
     * address is released for a later retry and it is parked in pendingBeacons under the scan key.
     */
    private void onBeaconInfoReady(
            iBeaconKey key,
            BluetoothDevice device,
            String deviceAddress,
            BeaconInfo beaconInfo,
            Stopwatch watch,
            boolean success) {
        String message;
        // Never goes below 0, since stop() may already have reset the count before a late init
        // finished.
        if (ongoingCount > 0) {
            --ongoingCount;
        }

        if (success) {
            if (ensureBeacon(beaconInfo)) {
                message = "BeaconManagerMaster::ensurePeripheralBeaconInfo " +
                        "ongoing=" + ongoingCount + " key=" + key +
                        " duration:" + watch.elapsedSeconds();
                AppLog.w("BeaconManagerMaster", message);
                key = beaconInfo.getKey();
                activeBeacons.put(key, beaconInfo);
                return;
            }
            beaconsByAddress.remove(deviceAddress);
            pendingBeacons.put(key, beaconInfo);
            return;
        }

        String message2 =
                "BeaconManagerMaster::ensurePeripheralBeaconInfo failed key=" +key + " " + device.getAddress();
        AppLog.w("BeaconManagerMaster", message2);
        beaconsByAddress.remove(deviceAddress);
        pendingBeacons.put(key, beaconInfo);
    }

    /**
     * Advertisements that reach here are connectable and have a device name that parsed into a
     * key.
     */
    public void onBeaconDetected(ScanResult result, iBeaconKey key) {
        ensurePeripheralBeacon(result, key, true);
    }

    @SuppressLint("DefaultLocale")
    public void publicDestinations(int siteId, long beaconId, DestinationsCallback callback) {
        BeaconInfo beacon = findBeacon(siteId, beaconId);
        if (null == beacon) {
            String message =
                    String.format("publicDestinations siteId=%d beaconId=%d", siteId, beaconId);
            AppLog.i("BeaconManager", message);
            callback.onFailure(ResultCodes.NOT_FOUND);
            return;
        }
        sendChunked(beacon, (byte) 1, null, callback);
    }

    /**
     * The beacon is looked up with eqType as site and type as beacon id, while beaconId, lockId
     * and siteId go into the command; the reply comes back through LockCallback after
     * ACTION_TIMEOUT at most.
     */
    public void sendLockCommand(
            long beaconId, long lockId, long siteId, int eqType, long type, LockCallback relayReplies) {

        BeaconInfo beacon = findBeacon(eqType, type);
        if (beacon == null) {
            relayReplies.onLockResult(ResultCodes.NOT_FOUND, 0, "");
            return;
        }
        beacon.sendAction(
                BeaconCodec.buildCommand(beaconId, lockId, siteId),
                ACTION_TIMEOUT,
                (code, data) -> notifyLockResponse(relayReplies, code, data));
    }
}
