/*
 * Models one nearby BLE beacon: it identifies the beacon, tracks whether it is in range, exchanges
 * request/response actions with it over GATT, and reports the results to the app as local
 * broadcasts. Advertised or cached BeaconRecord data and a key built from major and minor decide
 * whether the beacon is handled at all. Elevator beacons (CabinPart.Lift) also need a destination
 * list, taken from DestinationsCache when a hash matches or else fetched from the device. Requests
 * wait in pendingActions, and starting the head action drives the connection from Connecting
 * through service discovery, notify setup and a handshake; an empty queue leads back to
 * disconnecting. GATT callbacks are re-posted to handler, while setRssi and onTimer feed the
 * distance checker and the request timeouts from outside.
 */
package com.brilanex.mobile.sdk.api.ble

import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCallback
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattDescriptor
import android.bluetooth.BluetoothProfile
import android.content.Context
import android.content.Intent
import android.os.Handler
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import beacon.cache.BeaconDistance
import beacon.cache.BeaconRecord
import beacon.cache.BeaconRequest
import beacon.cache.BeaconRequests
import beacon.cache.BleConnection
import beacon.cache.DestinationsCache
import beacon.cache.IdentifierJoiner
import notifications.BeaconDestination
import notifications.Logger
import app.access.AccessObject
import app.access.ConnectionError
import app.access.CabinPart
import app.access.DistanceLimit
import app.access.DoorState
import app.access.Location
import app.access.LockState
import app.access.OperationResult
import identity.SiteAgencyRegistry
import java.nio.ByteBuffer
import kotlin.properties.Delegates

/**
 * beaconInfo is the advertised record or null; when it is null, init tries the cache under the
 * beacon key instead. cacheKey is passed to every DestinationsCache destination lookup and to the
 * destination-list parser.
 */
internal class BeaconInfo(
    private val context: Context,
    private val handler: Handler,
    val bluetoothDevice: BluetoothDevice,
    distanceLimit: DistanceLimit,
    val cacheKey: String?,
    beaconInfo: BeaconRecord?
) {
    /**
     * None until identified, Initialized when identified but out of range, Active when identified
     * and in range (or set directly from cache or initialization), NotMyPort when no beacon key
     * could be built or device initialization failed.
     */
    enum class State {
        None,
        Initialized,
        Active,
        NotMyPort
    }

    /**
     * Steps of one connection: each state set by requestConnectionState triggers the next BLE
     * call, and the GATT callbacks request the step after it.
     */
    enum class ConnectionState {
        None,
        Connecting,
        ConnectingGatt,
        ConnectingEnableNotify,
        Connected,
        Disconnecting,
        Disconnected,
    }

    /**
     * Per-request id advanced by nextActionId; stays within 0..126.
     */
    private var actionCounter: Byte = 0
    /**
     * Bytes taken from the handshake response and handed to each action's start; cleared on every
     * disconnect, so each new connection needs a new handshake.
     */
    private var handshakeData: ByteArray? = null
    /**
     * Last values from updateLockAndDoorState, included in the access-object broadcast.
     */
    private var lockState: LockState? = null
    private var doorState: DoorState? = null
    // In BeaconRecord, txPower holds the site id, duration the object id, state the type and info
    // the location.
    private var beaconInfo: BeaconRecord? = null
    /**
     * Destination list of an elevator beacon, filled from the cache or the device;
     * updateBeaconInfoCache matches the beacon's location against it by zone.
     */
    var destinations: List<Location> = emptyList()
    /**
     * Fed by setRssi and onTimer, and calls back into distanceChanged with its range result.
     */
    private var distanceChecker = BeaconDistance(distanceLimit, ::distanceChanged)
    /**
     * FIFO of requests: only the head is sent, and a GATT indication is handed to the head as its
     * response. Priority actions go to index 0.
     */
    private var pendingActions = mutableListOf<BeaconRequest>()
    private val connection = BleConnection(context, handler, bluetoothDevice)
    /**
     * Each real change of state broadcasts. Becoming Active also refreshes destinations; becoming
     * Initialized sends an empty destination list so receivers drop this beacon's destinations.
     * Same-state assignments are only logged.
     */
    private var state: State by Delegates.observable(State.None) { _, oldState, newState ->
        if (newState == oldState) {
            Logger.instance.verbose(TAG, "Beacon state didn't change state=[$newState] [${bluetoothDevice.address}]")
            return@observable
        }
        when (newState) {
            State.Active -> {
                Logger.instance.verbose(TAG, "[${bluetoothDevice.address}] Beacon active")
                updateDestinations { result ->
                    Logger.instance.verbose(TAG, "State.Active - updateBeaconDestinations() - result=[$result]")
                }
                sendDestinationsBroadcast(destinations)
                sendAccessObjectBroadcast()
                sendUserAtSiteBroadcast()
            }

            State.Initialized -> {
                Logger.instance.verbose(TAG, "[${bluetoothDevice.address}] Beacon inactive")
                sendDestinationsBroadcast(emptyList())
                sendAccessObjectBroadcast()
                sendUserAtSiteBroadcast()
            }

            else -> {
                Logger.instance.verbose(TAG, "Beacon not MyPort [${bluetoothDevice.address}]")
            }
        }
    }

    /**
     * Maps connection steps to bleStatus broadcasts: Connecting sends Loading, ConnectingGatt
     * Idle, Connected Ready and Disconnected Empty; the other steps send nothing.
     */
    private var connectionState: ConnectionState by Delegates.observable(
        ConnectionState.None
    ) { _, oldState, newState ->
        if (oldState == newState) {
            Logger.instance.verbose(TAG, "Connection state didn't change state=[$newState] [${bluetoothDevice.address}]")
            return@observable
        }
        when (newState) {
            ConnectionState.Connected -> sendBleStatusBroadcast(OperationResult.Ready.INSTANCE)
            ConnectionState.Connecting -> sendBleStatusBroadcast(OperationResult.Loading.INSTANCE)
            ConnectionState.Disconnected -> sendBleStatusBroadcast(OperationResult.Empty.INSTANCE)
            ConnectionState.ConnectingGatt -> sendBleStatusBroadcast(OperationResult.Idle.INSTANCE)
            else -> {}
        }
    }

    // Set before init runs, because init may already start an action and connect.
    private val gattCallback = GattCallback()

    /**
     * The advertisement is stored and cached first so beaconKey can use its major and minor.
     * Without a key the beacon is marked NotMyPort and is never looked up in the cache.
     */
    init {
        Logger.instance.debug(TAG, "init() - entry [${bluetoothDevice.address}]")
        initFromAdvertisement(beaconInfo)
        if (isNotMyPort) {
            Logger.instance.debug(TAG, "init() - device is not myPort [${bluetoothDevice.address}]")
            applyState(State.NotMyPort)
        } else {
            initFromCache()
        }
    }

    /**
     * Each callback posts its work to handler, so queue and state changes run on that handler's
     * thread and not on the thread the BLE stack calls back on.
     */
    private inner class GattCallback : BluetoothGattCallback() {
        override fun onCharacteristicChanged(
            gatt: BluetoothGatt,
            characteristic: BluetoothGattCharacteristic?
        ) {
            handler.post {
                Logger.instance.debug(TAG, "onCharacteristicChanged() - entry")
                // properties must equal PROPERTY_INDICATE exactly, so a characteristic with
                // further property bits is skipped. Payloads of 0 or 1 byte are dropped, and a
                // longer payload goes to the head of pendingActions as the response to the request
                // in flight.
                if (characteristic != null && characteristic.properties == BluetoothGattCharacteristic.PROPERTY_INDICATE) {
                    val bytes = characteristic.value
                    if (bytes.size <= 1) return@post
                    val action = pendingActions.firstOrNull()
                    if (action != null) {
                        action.onResponse(bytes)
                    }
                }
            }
        }

        override fun onConnectionStateChange(gatt: BluetoothGatt, gattStatus: Int, newState: Int) {
            handler.post {
                // A non-success status reports Failure, but the new state below is still handled.
                if (gattStatus != BluetoothGatt.GATT_SUCCESS) {
                    sendBleStatusBroadcast(OperationResult.Failure(ConnectionError.ConnectionFailed))
                }
                if (newState == BluetoothProfile.STATE_CONNECTED) {
                    Logger.instance.debug(TAG, "onConnectionStateChange() - connected")
                    requestConnectionState(ConnectionState.ConnectingGatt)
                } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                    Logger.instance.debug(TAG, "onConnectionStateChange() - signal disconnected status=[$gattStatus]")
                    // The Disconnected step runs one second later; until then connectionState
                    // keeps its previous value.
                    handler.postDelayed({
                        Logger.instance.debug(TAG, "onConnectionStateChange() - disconnected")
                        requestConnectionState(ConnectionState.Disconnected)
                    }, 1000)
                }
            }
        }

        override fun onServicesDiscovered(gatt: BluetoothGatt, status: Int) {
            handler.post {
                val nextState: ConnectionState
                if (status == BluetoothGatt.GATT_SUCCESS) {
                    Logger.instance.debug(TAG, "onServicesDiscovered() - success size=[${gatt.services.size}]")
                    nextState = ConnectionState.ConnectingEnableNotify // enable Notify
                } else {
                    Logger.instance.debug(TAG, "onServicesDiscovered() - failed")
                    // A failed discovery tears the connection down; the disconnected callback then
                    // completes the cycle.
                    nextState = ConnectionState.Disconnecting
                }
                requestConnectionState(nextState)
            }
        }

        override fun onDescriptorWrite(gatt: BluetoothGatt?, desc: BluetoothGattDescriptor?, status: Int) {
            handler.post {
                Logger.instance.debug(TAG, "onDescriptorWrite() - entry")
                super.onDescriptorWrite(gatt, desc, status)
                // Any descriptor write, whatever its status, completes setup and triggers the
                // handshake.
                requestConnectionState(ConnectionState.Connected)
            }
        }
    }

    /**
     * Example: while ConnectingEnableNotify, a late request for ConnectingGatt is dropped but one
     * for Connected passes. Repeated tryStartPendingAction calls asking for Connecting therefore
     * do not restart connect during setup.
     */
    private fun requestConnectionState(newState: ConnectionState) {
        // ignore transitions that are already in progress or done
        when (connectionState) {
            ConnectionState.None -> {
                if (newState == ConnectionState.None) return
            }

            ConnectionState.Connecting -> {
                if (newState == ConnectionState.Connecting) return
            }

            ConnectionState.ConnectingGatt -> {
                if (newState == ConnectionState.Connecting || newState == ConnectionState.ConnectingGatt) return
            }

            ConnectionState.ConnectingEnableNotify -> {
                if (newState == ConnectionState.Connecting ||
                    newState == ConnectionState.ConnectingGatt ||
                    newState == ConnectionState.ConnectingEnableNotify) return
            }

            ConnectionState.Connected -> {
                if (newState == ConnectionState.Connected) return
            }

            // From Disconnected, a new Connecting is allowed, which reconnects for queued work;
            // Disconnecting is ignored so an empty queue does not disconnect again.
            ConnectionState.Disconnected -> {
                if (newState == ConnectionState.Disconnecting ||
                    newState == ConnectionState.Disconnected
                ) return
            }

            else -> {}
        }

        // The state is stored before the BLE call. performHandShake relies on this, because its
        // tryStartPendingAction only sends when connectionState already reads Connected. In
        // Disconnecting no request is filtered.
        connectionState = newState
        when (newState) {
            ConnectionState.Connecting -> {
                connection.connect(gattCallback)
            }

            ConnectionState.ConnectingGatt -> {
                connection.discoverServices()
            }

            ConnectionState.ConnectingEnableNotify -> {
                connection.initCharacteristics()
            }

            ConnectionState.Connected -> {
                performHandShake()
            }

            ConnectionState.Disconnecting -> {
                connection.disconnect()
            }

            ConnectionState.Disconnected -> {
                // tryStartPendingAction then reconnects if actions remain; with an empty queue it
                // requests Disconnecting, which is ignored from Disconnected.
                handshakeData = null // clear handshake data
                connection.close()
                tryStartPendingAction()
            }

            else -> {}
        }
    }

    /**
     * Only Initialized is checked against distance: requested while in range it yields Active.
     * Other states, Active included, are set as given. Example: reset on an Active beacon that
     * distanceChecker still reports in range leaves it Active.
     */
    private fun applyState(newState: State) {
        if (newState == state) {
            return
        }
        state = when (newState) {
            State.Initialized -> {
                if (distanceChecker.isInRange) State.Active else newState
            }
            else -> newState
        }
    }

    /**
     * Switches between Initialized and Active as the range changes; None and NotMyPort are left
     * alone. When no switch happens, the access object is broadcast again so receivers get the
     * current distance.
     */
    private fun distanceChanged() {
        val oldState = state
        Logger.instance.verbose(TAG, "distanceChanged() - [${bluetoothDevice.address}] oldState=[$oldState]")
        when (state) {
            State.None, State.NotMyPort -> return
            State.Initialized -> {
                if (distanceChecker.isInRange) {
                    applyState(State.Active)
                    Logger.instance.verbose(TAG, "distanceChanged() - [${bluetoothDevice.address}] newState=[${state}]")
                }
            }
            State.Active -> {
                if (!distanceChecker.isInRange) {
                    applyState(State.Initialized)
                    Logger.instance.verbose(TAG, "newState=[${state}]")
                }
            }
        }
        if (state == oldState) {
            Logger.instance.verbose(TAG, "sameState=[$state]")
            sendAccessObjectBroadcast()
        }
    }

    /**
     * Queued at the front, so it is the first request sent after Connected. Example: with [A, B]
     * queued, the queue becomes [H, A, B], and H's completion stores the data and starts A.
     */
    private fun performHandShake() {
        startPriorityAction(BeaconRequests.INSTANCE.buildRandomNonceRequest()) { result, bytes ->
            if (result.isFailure || bytes.size < 19) {
                Logger.instance.error(TAG, "handShake() - bad response [$result] size=[${bytes.size}]")
                stopPendingActions()
                return@startPriorityAction
            }
            handshakeData = bytes.copyOfRange(3, 19)
        }
    }

    /**
     * init uses this to mark the beacon NotMyPort.
     */
    private val isNotMyPort: Boolean
        get() {
            return beaconKey == null
        }

    // "major:minor" from the advertisement, or parsed from a "MYPORT<major><minor>" device name
    private val beaconKey: String?
        get() {
            // Advertised major and minor take precedence over the name. From the name, the first
            // four and last four characters after the prefix are read as hex. Example:
            // "MYPORT00100020" gives major 0x0010 = 16 and minor 0x0020 = 32, so the key is
            // "16:32". Text that is not hex makes toUShort throw NumberFormatException, which is
            // caught as IllegalArgumentException and gives null.
            var major: UShort? = null
            var minor: UShort? = null
            if (beaconInfo?.major != null && beaconInfo?.minor != null) {
                major = beaconInfo?.major?.toUShort()
                minor = beaconInfo?.minor?.toUShort()
            } else if (bluetoothDevice.name != null) {
                try {
                    val target = bluetoothDevice.name.removePrefix("MYPORT")
                    major = target.take(4).toUShort(16)
                    minor = target.takeLast(4).toUShort(16)
                } catch (ie: IllegalArgumentException) {
                    Logger.instance.error(TAG, "name() - no valid myport beacon name=[${bluetoothDevice.name}] error=[${ie.message}]")
                    return null
                }
            }
            if (major == null || minor == null) return null
            return "${major}:${minor}"
        }

    /**
     * Stores the advertised record and writes it to the cache under the beacon key; a null
     * advertisement changes nothing.
     */
    private fun initFromAdvertisement(advertisement: BeaconRecord?) {
        if (advertisement == null) return
        Logger.instance.debug(
            TAG,
            "init() - set BeaconInfo data from advertisement info address=[${bluetoothDevice.address}] type=[${advertisement.state}]"
        )
        this.beaconInfo = advertisement
        updateBeaconInfoCache()
    }

    /**
     * Goes Active straight from cached data: a cached record if none was advertised, plus a cached
     * destination list for elevators. If either is missing, the state stays None until initialize
     * runs.
     */
    private fun initFromCache() {
        if (beaconInfo == null) {
            if (!loadCachedInfo()) return
        }
        if (isElevator) {
            if (!loadCachedDestinations()) return
        }
        Logger.instance.verbose(TAG, "init() - set Beacon active from cache address=[${bluetoothDevice.address}] type=[${beaconInfo?.state}]")
        // applyState sets Active directly here, without checking the distance range.
        applyState(State.Active)
    }

    fun setRssi(value: Int) {
        this.distanceChecker.addRssi(value)
    }

    /**
     * Called every second by BLEManager: drives the distance timeout and the request timeouts.
     */
    fun onTimer() {
        distanceChecker.onTimer()
        // The completion set up by startAction removes actions from pendingActions, so a copy is
        // iterated in case an action finishes during the loop.
        pendingActions.toList().forEach {
            it.checkTimeout()
        }
    }

    /**
     * Returns 1, 2, … 126, then 0, then 1 again. Reaching 0x7F resets the counter to 0 before
     * returning, so an id never reaches 127 or turns negative as a Byte.
     */
    private fun nextActionId(): Byte {
        actionCounter++
        if (actionCounter == 0x7F.toByte()) {
            actionCounter = 0
        }
        return actionCounter
    }

    fun isActive(): Boolean {
        return this.state == State.Active
    }

    fun shouldBeInitialized(): Boolean {
        // True while the state is still None or the record reports isExpired; otherwise false,
        // NotMyPort included.
        if (state == State.None || (beaconInfo?.isExpired == true)) {
            Logger.instance.verbose(TAG, "shouldBeInitialized() - [${bluetoothDevice.address}]")
            return true
        }
        return false
    }

    fun updateLockAndDoorState(lockState: LockState, doorState: DoorState) {
        // Broadcasts only when either value actually changes.
        if (this.lockState == lockState && this.doorState == doorState) return
        this.lockState = lockState
        this.doorState = doorState
        sendAccessObjectBroadcast()
    }

    fun updateDestinations(callback: (BeaconActionResult) -> Unit) {
        // Non-elevators get BadRecipient at once. A fresh cache entry with a loadable list answers
        // from the cache. Otherwise the hash and, if needed, the list are fetched from the device,
        // which queues requests and connects.
        if (!isElevator) {
            Logger.instance.debug(TAG, "updateDestinations() - canceled, not an elevator [${bluetoothDevice.address}]")
            callback(BeaconActionResult.BadRecipient)
            return
        }
        if (isCacheValid && loadCachedDestinations()) {
            Logger.instance.debug(TAG, "updateDestinations() - successful [${bluetoothDevice.address}]")
            sendDestinationsBroadcast(destinations)
            callback(BeaconActionResult.Success)
            return
        }
        // The site agency name derived from the record's site id is both the identifier in device
        // requests and the second half of the cache key.
        val siteName = beaconInfo?.txPower?.let {
            SiteAgencyRegistry.INSTANCE.getSiteAgency(it).name
        }
        getDestinations(siteName, callback)
    }

    fun getBeaconInfo(): BeaconRecord? {
        return this.beaconInfo
    }

    private fun sendBleStatusBroadcast(operationResult: OperationResult) {
        Logger.instance.verbose(TAG, "sendBleStatusBroadcast() - state=[$operationResult]")
        val intent = Intent("bleStatus")
        intent.putExtra("status", operationResult)
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent)
    }

    /**
     * active reflects the state. The object extra is added only when Active and the record has a
     * location, so receivers see an inactive beacon without an object.
     */
    private fun sendAccessObjectBroadcast() {
        val intent = Intent("accessObject")
        intent.putExtra("beacon", bluetoothDevice.address)
        intent.putExtra("active", state == State.Active)
        if (state == State.Active) {
            val info = beaconInfo
            if (info != null) {
                val location = info.info
                if (location != null) {
                    intent.putExtra(
                        "object",
                        AccessObject(
                            info.txPower,
                            info.duration,
                            info.state,
                            location,
                            distanceChecker.distance,
                            lockState,
                            doorState,
                            null
                        )
                    )
                }
            }
        }
        Logger.instance.verbose(TAG, "sendAccessObjectBroadcast() - [${bluetoothDevice.address}] active=[${state == State.Active}]")
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent)
    }

    /**
     * Non-elevators never broadcast. A non-empty list is sent only while Active, but an empty list
     * is sent in any state, which is how the Initialized transition clears destinations. Location
     * and site id must both be known, or nothing is sent.
     */
    private fun sendDestinationsBroadcast(list: List<Location>) {
        val location = beaconInfo?.info
        val siteId = beaconInfo?.txPower
        if (!isElevator) {
            Logger.instance.debug(TAG, "sendDestinationsBroadcast() - not sent - not an elevator")
            return
        }
        if (state != State.Active && list.isNotEmpty()) {
            Logger.instance.debug(TAG, "sendDestinationsBroadcast() - not sent - Beacon is not active")
            return
        }
        if (location != null && siteId != null) {
            Logger.instance.verbose(TAG, "sendDestinationsBroadcast() - [${bluetoothDevice.address}] $list")
            val intent = Intent("destinations")
            intent.putExtra("beaconDestinations", BeaconDestination(list, location, siteId, null))
            intent.putExtra("beaconAddress", bluetoothDevice.address)
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent)
            return
        }
        Logger.instance.error(TAG, "sendDestinationsBroadcast() - location not defined")
    }

    private val isElevator: Boolean
        get() {
            return beaconInfo?.state == CabinPart.Lift
        }

    /**
     * Replaces the record without touching the cache. initBeaconInfo stores a parsed response
     * through it, and a null parse leaves beaconInfo null.
     */
    fun setBeaconAdvertisement(advertisement: BeaconRecord?) {
        this.beaconInfo = advertisement
    }

    /**
     * Used when the device's hash already has a list in the cache: it records the beacon-to-hash
     * mapping so later cache checks hit, then publishes the list and reports Success.
     */
    private fun handleCachedDestinations(
        identifier: String?,
        hash: String,
        destinationsCache: List<Location>,
        function: (BeaconActionResult) -> Unit
    ) {
        Logger.instance.debug(TAG, "handleCachedDestinations()")
        DestinationsCache.instance.updateBeaconDestination(
            IdentifierJoiner.INSTANCE.joinWithColon(beaconKey, identifier),
            hash)
        Logger.instance.debug(
            TAG, "handleCachedDestinations() - added this beacon to cache [${bluetoothDevice.address}]"
        )
        destinations = destinationsCache
        sendDestinationsBroadcast(destinationsCache)
        function(BeaconActionResult.Success)
    }

    /**
     * Fetches the list from the device with a chunked request. Of the three lambdas, the first
     * handles the final result, the second queues destinationsDataHolder as a normal action with
     * the given callback, and the third increments the sequence number of that same buffer.
     */
    private fun handleNotCachedDestinations(
        identifier: String?,
        hash: String,
        function: (BeaconActionResult) -> Unit
    ) {
        Logger.instance.debug(TAG, "handleNotCachedDestinations()")
        val destinationsDataHolder = BeaconRequests.INSTANCE.buildCommandRequest(1, identifier)
        BeaconRequests.INSTANCE.sendChunkedRequest(
            { res, data ->
                if (res.isSuccess) {
                    Logger.instance.debug(
                        TAG, "handleNotCachedDestinations() - successful [${bluetoothDevice.address}]"
                    )
                    // With an empty hash, as after a failed hash request, the parsed list is
                    // neither cached nor kept in destinations; only the result is reported.
                    val destJson = BeaconRequests.INSTANCE
                        .parseDestinationListResponse(data.toByteArray(), cacheKey)
                    // cache only gets updated with hash
                    if (hash.isNotEmpty() && destJson != null) {
                        DestinationsCache.instance.updateBeaconDestination(
                            IdentifierJoiner.INSTANCE.joinWithColon(beaconKey, identifier), hash
                        )
                        DestinationsCache.instance.updateDestinations(hash, destJson)
                        // The list is read back through the cache with cacheKey; if that yields
                        // null, the previous destinations stay.
                        destinations = DestinationsCache.instance.getDestinations(hash, cacheKey) ?: destinations
                        sendDestinationsBroadcast(destinations)
                    }
                }
                // res is passed on even when no caching took place, so success here does not mean
                // destinations changed.
                function(res)
            },
            { actionCallback ->
                startAction(destinationsDataHolder, callback = actionCallback)
            },
            { BeaconRequests.INSTANCE.incrementSequenceNumber(destinationsDataHolder) }
        )
    }

    /**
     * Asks the device for its current destinations hash. A success with a blank or unparsable hash
     * is turned into Failed, and every failure passes an empty hash on.
     */
    private fun getDestinationsHash(identifier: String?, function: (BeaconActionResult, String) -> Unit) {
        var destinationsHashNew = ""
        startAction(BeaconRequests.INSTANCE.buildDefaultCommandRequest(identifier))
        { result, bytes ->
            if (result.isSuccess) {
                destinationsHashNew = BeaconRequests.INSTANCE.parseIdentifier(bytes) ?: ""
                if (destinationsHashNew.isBlank()) {
                    function(BeaconActionResult.Failed, destinationsHashNew)
                    return@startAction
                }
                Logger.instance.debug(
                    TAG,
                    "getDestinationsHash() - destinationsHash=$destinationsHashNew"
                )
            }
            function(result, destinationsHashNew)
        }
    }

    private val isCacheValid: Boolean
        get() {
            // Fresh only if DestinationsCache has an entry for this beacon key and site name and
            // that entry reports isFresh; a missing entry counts as stale.
            val destinationsCache = DestinationsCache.instance
                .getBeaconDestination(
                    IdentifierJoiner.INSTANCE.joinWithColon(
                    beaconKey,
                    beaconInfo?.txPower?.let { SiteAgencyRegistry.INSTANCE.getSiteAgency(it).name })
                )
            return destinationsCache?.isFresh ?: false
        }

    fun reset() {
        // Resets distance tracking, demotes an Active beacon and cancels queued requests.
        // applyState keeps the beacon Active if distanceChecker still reports it in range.
        Logger.instance.debug(TAG, "reset() - entry")
        distanceChecker.reset()
        if (state == State.Active) {
            applyState(State.Initialized)
        }
        stopPendingActions()
    }

    /**
     * Cancel all pending requests
     */
    private fun stopPendingActions() {
        pendingActions.toList().forEach {
            it.cancel()
        }
    }

    /**
     * Update Distance checker for Beacon device
     *
     * @param distanceLimit
     */
    fun updateDistanceLimit(distanceLimit: DistanceLimit) {
        distanceChecker.setDistanceLimit(distanceLimit)
    }

    /**
     * Initiate the Beacon device
     *
     * @param callback callback after BeaconActionResult is fetched.
     */
    fun initialize(callback: (BeaconActionResult) -> Unit) {
        Logger.instance.verbose(
            TAG, "initialize() [${bluetoothDevice.address}]"
        )
        // Reads the beacon's record from the device. A failure other than Canceled marks the
        // beacon NotMyPort, so a canceled request leaves the state as it was. Elevators continue
        // with destinations; any other beacon becomes Active and is cached at once.
        initBeaconInfo { result ->
            if (result.isFailure) {
                    if (result != BeaconActionResult.Canceled) {
                        Logger.instance.verbose(
                            TAG, "initialize() - initBeaconInfo failed result=[${result}] [${bluetoothDevice.address}]")
                        applyState(State.NotMyPort)
                    }
                    callback(result)
            } else if (isElevator) {
                Logger.instance.verbose(TAG, "initialize() - beaconInfo successful - initializeDestinations [${bluetoothDevice.address}]")
                initializeDestinations(callback)
            } else {
                Logger.instance.verbose(TAG, "initialize() - beaconInfo successful - is not an elevator")
                applyState(State.Active)
                updateBeaconInfoCache()
                callback(BeaconActionResult.Success)
            }
        }
    }

    /**
     * Loads destinations for the site, then caches the record (with its location matched by zone)
     * and goes Active. Failures other than Canceled mark the beacon NotMyPort, and the listener
     * gets the result in each case.
     */
    private fun initializeDestinations(listener: (BeaconActionResult) -> Unit) {
        val siteName = beaconInfo?.txPower?.let {
            SiteAgencyRegistry.INSTANCE.getSiteAgency(it).name
        }
        getDestinations(siteName) { result: BeaconActionResult ->
            if (result.isSuccess) {
                updateBeaconInfoCache()
                applyState(State.Active)
            } else if (result != BeaconActionResult.Canceled) {
                Logger.instance.verbose(
                    TAG, "initializeDestinations() - failed result=[${result}] [${bluetoothDevice.address}]")
                applyState(State.NotMyPort)
            }
            listener(result)
        }
    }

    /**
     * Stores a hash given from outside for this beacon. It goes Active only if that entry is fresh
     * and a list for the hash is cached; otherwise no request is sent and nothing else changes. A
     * null hash does nothing.
     */
    fun initializeDestinationsHash(destinationsHash: String?) {
        Logger.instance.debug(
            TAG, "initializeDestinationHash() - entry [${bluetoothDevice.address}]"
        )
        if (destinationsHash == null) return
        DestinationsCache.instance.updateBeaconDestination(
            IdentifierJoiner.INSTANCE.joinWithColon(
                beaconKey,
                beaconInfo?.txPower?.let { SiteAgencyRegistry.INSTANCE.getSiteAgency(it).name }
            ), destinationsHash
        )
        if (isCacheValid) {
            if (loadCachedDestinations()) {
                Logger.instance.debug(
                    TAG, "initializeDestinationHash() - successful [${bluetoothDevice.address}]"
                )
                sendDestinationsBroadcast(destinations)
                updateBeaconInfoCache()
                applyState(State.Active)
            }
        }
    }

    private fun updateBeaconInfoCache() {
        // The location is replaced by the destination with the same zone. If none matches, the
        // advertised location is kept.
        var locationToUpdate = this.destinations.find {
                it.zone == beaconInfo?.info?.zone
        }
        if (locationToUpdate != null) {
            locationToUpdate = locationToUpdate.copy(
                locationToUpdate.floor, locationToUpdate.zone, locationToUpdate.name, locationToUpdate.shortName)
        }
        locationToUpdate?.let {
            beaconInfo?.info = it
        }
        DestinationsCache.instance.updateBeaconInfo(beaconKey, beaconInfo)
        Logger.instance.debug(
            TAG, "updateBeaconInfoCache() - data.location=[${beaconInfo?.info}]"
        )
    }

    /**
     * Replaces beaconInfo with the record cached under beaconKey; when none is cached, it returns
     * false and changes nothing.
     */
    private fun loadCachedInfo(): Boolean {
        val beaconInfoCache = DestinationsCache.instance.getBeaconInfo(beaconKey)
        if (beaconInfoCache != null) {
            Logger.instance.verbose(TAG, "getCachedInfo() - [${bluetoothDevice.address}] info cached")
            beaconInfo = beaconInfoCache
            return true
        }
        return false
    }

    /**
     * Two lookups: the beacon key plus the site name gives the entry that holds the destinations
     * hash, and that hash plus cacheKey gives the list. It returns true and sets destinations only
     * when a list comes back.
     */
    private fun loadCachedDestinations(): Boolean {
        val siteName = beaconInfo?.txPower?.let {
            SiteAgencyRegistry.INSTANCE.getSiteAgency(it).name
        }
        val destinationsCache = DestinationsCache.instance
            .getBeaconDestination(IdentifierJoiner.INSTANCE.joinWithColon(beaconKey, siteName))
        val cachedDestinations = DestinationsCache.instance
            .getDestinations(destinationsCache?.destinationsHash, cacheKey)
        if (cachedDestinations != null) {
            Logger.instance.verbose(TAG, "getCachedDestinations() - [${bluetoothDevice.address}] destinations cached")
            destinations = cachedDestinations
            return true
        }
        return false
    }

    /**
     * Requests the beacon's record from the device. A success whose response parses to null is
     * reported as Failed; otherwise the request's own result is passed on.
     */
    private fun initBeaconInfo(function: (BeaconActionResult) -> Unit) {
        startAction(BeaconRequests.INSTANCE.buildBeaconInfoRequest())
        { result, bytes ->
            if (result.isSuccess) {
                setBeaconAdvertisement(BeaconRequests.INSTANCE.parseBeaconInfoResponse(bytes))
                if (beaconInfo == null) {
                    function(BeaconActionResult.Failed)
                    return@startAction
                }
                Logger.instance.debug(TAG, "initBeaconInfo() - location=[${beaconInfo?.info}] - type=[${beaconInfo?.state}]")
            }
            function(result)
        }
    }

    /**
     * Start an action
     *
     * @param data     to send
     * @param timeout  default is 10000 ms
     * @param priority if true the request is queued first
     */
    fun startAction(
        data: ByteBuffer,
        timeout: Int = 10000,
        priority: Boolean = false,
        callback: (BeaconActionResult, ByteArray) -> Unit
    ) {
        // Declared before assignment so the completion lambda can refer to its own action and
        // remove it from the queue.
        var action: BeaconRequest? = null
        Logger.instance.debug(TAG, "startAction() - entry")
        // On completion the action is removed first, then the caller's callback runs, then the
        // next action starts. A callback that queues new actions therefore no longer finds the
        // finished one at the head.
        action = BeaconRequest(nextActionId(), data, timeout) { result, bytes ->
            Logger.instance.verbose(TAG, "startAction() - result=[$result] actionId=[${bytes.contentToString()}]")
            pendingActions.remove(action)
            callback(result, bytes)
            tryStartPendingAction()
        }
        if (!priority) {
            pendingActions.add(action)
        } else {
            pendingActions.add(0, action)
        }
        // If not connected, this starts connecting, and the action waits in the queue until
        // Connected.
        tryStartPendingAction()
    }

    private fun startPriorityAction(
        data: ByteBuffer,
        timeout: Int = 10000,
        callback: (BeaconActionResult, ByteArray) -> Unit
    ) {
        startAction(data, timeout, true, callback)
    }

    fun disconnect() {
        pendingActions.toList().forEach {
            it.isDone()
        }
        // The distance checker is paused only while one of the three connecting steps is under
        // way.
        when(connectionState) {
            ConnectionState.Connecting,
            ConnectionState.ConnectingGatt,
            ConnectionState.ConnectingEnableNotify -> {
                distanceChecker.pause()
            }
            else -> {
            }
        }
    }

    /**
     * Try to execute the first pending action
     */
    private fun tryStartPendingAction() {
        val currentAction = pendingActions.firstOrNull()
        // An empty queue is the signal to disconnect.
        if (currentAction == null) {
            requestConnectionState(ConnectionState.Disconnecting)
            return
        }

        // The connecting request is ignored if connecting is already under way. Reaching Connected
        // calls back here through the handshake's startAction.
        if(connectionState != ConnectionState.Connected) {
            Logger.instance.debug(TAG, "tryStartPendingAction() - connecting current state=[${connectionState}]")
            requestConnectionState(ConnectionState.Connecting)
            return
        }
        // start gets the current handshake data, which is null for the handshake request itself; a
        // false return means nothing is written now.
        if (!currentAction.start(handshakeData)) {
            return
        }

        val request: ByteBuffer? = currentAction.buildPacket()
        if (request != null) {
            connection.writeData(request)
        } else {
            // A null packet cancels the action instead of writing.
            currentAction.cancel()
        }
    }

    private fun sendUserAtSiteBroadcast() {
        val intent = Intent("userAtSite")
            .putExtra("beacon", bluetoothDevice.address)
            .putExtra("active", state == State.Active)
            .also {
                // The site id is masked to its low 16 bits, so it is sent as 0..65535; for
                // example, a value of -2 is sent as 65534. Without a record, the siteId extra is
                // omitted.
                beaconInfo?.txPower?.let { id -> it.putExtra("siteId", id.toInt() and 0xFFFF) }
            }
        Logger.instance.verbose(
            TAG,
            "sendUserAtSiteBroadcast() - " +
                    "[${bluetoothDevice.address}] " +
                    "siteId=[${beaconInfo?.txPower}] " +
                    "active=[${state == State.Active}]"
        )
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent)
    }

    /**
     * format is the site agency name, used as the request identifier and in the cache key. The
     * hash is requested first; on success the list is looked up by hash. If no list is found, or
     * the hash request failed and left the hash empty, the list is fetched from the device;
     * otherwise the cached one is used.
     */
    private fun getDestinations(format: String?, listener: (BeaconActionResult) -> Unit) {
        Logger.instance.debug(TAG, "getDestinations()  [${bluetoothDevice.address}]")
        getDestinationsHash(format) { result, newDestinationsHash ->
            var destinations: List<Location>? = null
            if (result.isFailure) {
                Logger.instance.debug(TAG, "getDestinationsHash() - "
                        + "failed error=[$result] "
                        + "- get destinations from device anyway  [${bluetoothDevice.address}]")
            } else {
                Logger.instance.debug(TAG, "getDestinationsHash() - successful [${bluetoothDevice.address}]")
                destinations = DestinationsCache.instance.getDestinations(newDestinationsHash, cacheKey)
            }
            if (destinations == null) {
                Logger.instance.debug(TAG, "getDestinations() - get destinations from device [${bluetoothDevice.address}]")
                handleNotCachedDestinations(format, newDestinationsHash, listener)
            } else {
                Logger.instance.debug(TAG, "getDestinations() - successful - destinations to destinationsHash were cached [${bluetoothDevice.address}]")
                handleCachedDestinations(format, newDestinationsHash, destinations, listener)
            }
        }
    }

    companion object {
        private const val TAG = "BeaconInfo"
    }
}
