/*
 * Shows nearby beacons reported by the navigation layer and lets the user call an elevator to a
 * floor or unlock a door. Beacon JSON arrives through AppNotifications receivers and becomes
 * RideInfo objects held in beaconsByKey and the siteId-sorted beacons list. Those are filtered on
 * demand into lift beacons and lock beacons. listMode picks the RecyclerView adapter: 0 shows the
 * FloorListAdapter for the selected lift, and 1 shows FloorAdapter's lock rows. Most events end in
 * refreshUi, the shared redraw step, while updateBleState puts an overlay over the list when BLE
 * navigation, location or Bluetooth is off. The selected lift travels through
 * FloorListViewModel.beaconInfo and is copied back into selectedBeacon by observeSelectedBeacon.
 */
package com.brilanex.mobile.myport.presentation.main.home

import app.analytics.AnalyticsTracker
import app.analytics.Feature
import android.app.Activity
import android.bluetooth.BluetoothAdapter
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.location.LocationManager
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.createViewModelLazy
import androidx.fragment.app.setFragmentResultListener
import androidx.lifecycle.Lifecycle
import androidx.recyclerview.widget.RecyclerView
import app.lifecycle.AppStateManager
import beacon.BeaconUtils
import com.brilanex.mobile.myport.Application
import com.brilanex.mobile.myport.R
import com.brilanex.mobile.myport.model.DataEntity
import com.brilanex.mobile.myport.model.ElevatorTerminalEntity
import com.brilanex.mobile.myport.model.FloorEntity
import com.brilanex.mobile.myport.model.ZoneEntity
import com.brilanex.mobile.myport.model.datahandler.DataHandler
import com.brilanex.mobile.myport.presentation.core.fragment.BaseMainFragment
import com.brilanex.mobile.myport.presentation.main.MainActivity
import com.brilanex.mobile.myport.presentation.main.currentfloor.CurrentFloorFragment
import com.brilanex.mobile.myport.presentation.main.favorite.FavoriteFragment
import com.brilanex.mobile.myport.util.ble.BluetoothState
import com.brilanex.mobile.myport.util.notification.AppNotificationsReceiver
import app.floor.CurrentFloorArgs
import app.floor.CurrentFloorViewModel
import ui.binding.FragmentHomeBinding
import ui.binding.LockSimplifiedItemBinding
import app.extensions.TextViewKt.highlightAppName
import app.extensions.actionWithDelay
import app.extensions.floors
import app.extensions.getItemString
import app.extensions.getItemStringFormatted
import app.extensions.hide
import app.extensions.logException
import app.extensions.observeNonNull
import app.extensions.show
import app.extensions.toJsonObjectList
import app.favorites.FavoritesViewModel
import floors.FloorListViewModel
import app.floor2.FloorItem
import formatter.BeaconNameFormatter
import app.model.TransferArgs
import app.model.TransferArgs.TransferState
import app.model.TransferArgs.TransferType
import app.location.LocationHelper
import app.navigation.NavigationManager
import app.history2.ActionHistoryManager
import app.notification.AppNotifications
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import app.permission.PermissionKind
import app.destinations.QuickDestinationStore
import request.FavoritesRequest
import calls.ResultCodes
import app.journey.RideInfo
import settings.UnlockSettings
import app.toast.ToastHelper
import ui.UiUtils
import recycler.BindingViewHolder

class HomeFragment: BaseMainFragment() {
    /**
     * All three view models are taken from the host activity's ViewModelStore through the provider
     * classes, so other fragments of the same activity asking for the same class receive the same
     * instance.
     */
    private val actionViewModel: FavoritesViewModel by createViewModelLazy(
        FavoritesViewModel::class,
        HomeViewModelStoreProvider(this),
        HomeViewModelFactoryProvider(this)
    )
    private val beaconViewModel: FloorListViewModel by createViewModelLazy(
        FloorListViewModel::class,
        NavViewModelStoreProvider(this),
        NavViewModelFactoryProvider(this)
    )
    private val callManager: CurrentFloorViewModel by createViewModelLazy(
        CurrentFloorViewModel::class,
        SharedViewModelStoreProvider(this),
        SharedViewModelFactoryProvider(this)
    )
    private val dataHandler: DataHandler by lazy(DataHandlerProvider)
    private val bleHelper: LocationHelper by lazy(BleHelperProvider)
    /**
     * Read by shouldShowToolbar, whose result is passed to MainActivity.setActive.
     */
    private var mainMenuEnabled = false
    /**
     * Non-null only between onCreateView and onDestroyView, which is why every access goes through
     * a safe call.
     */
    private var binding: FragmentHomeBinding? = null
    private val floorAdapter by lazy {
        FloorAdapter()
    }

    /**
     * 0 attaches beaconAdapter with the lift floors and 1 attaches floorAdapter with the lock
     * rows; updateAdapter treats any value other than 0 like 1.
     */
    private var listMode = 0

    private val beaconAdapter by lazy(BeaconAdapterProvider)

    /**
     * Set once, when refreshUi switches to lock mode on its own; it is never reset, so that
     * automatic switch happens at most once per fragment instance.
     */
    private var lockListLoaded = false

    /**
     * Set by the beaconInfo observer, cleared on each new view and when the selected beacon is
     * removed.
     */
    private var selectedBeacon: RideInfo? = null

    /**
     * Both collections hold the same RideInfo objects; add, lookup and removal lock on the
     * fragment so the map and list stay in step.
     */
    private val beaconsByKey = mutableMapOf<String, RideInfo>()
    private val beacons = ArrayList<RideInfo>()

    /**
     * Registered at field initialisation because the Activity Result API requires registration
     * before the fragment is started; checkLocationSettings receives this launcher.
     */
    private val permissionLauncher =
        registerForActivityResult(ActivityResultContracts.StartIntentSenderForResult()) {
            onBluetoothEnableResult(it)
        }

    /**
     * Changed only by bleStateReceiver; while still Unknown, updateBleState takes its else branch
     * and leaves the screen unchanged.
     */
    private var bluetoothState = BluetoothState.Unknown

    /**
     * Shows the permission overlay and hides both the searching text and the list; the button
     * action depends on kind.
     */
    private fun showBleOverlay(kind: PermissionKind) {
        binding?.bleLayout?.container?.show()
        binding?.lookingLayout?.container.hide()
        binding?.floorList?.hide()
        // The host must be a MainActivity, since the cast fails otherwise.
        activity?.let { act ->
            (act as MainActivity).closeDrawer()
        }

        // BLE_NAVIGATION turns on the app's own setting, BLUETOOTH asks the system to enable
        // Bluetooth, and LOCATION asks for location settings and permission; any other kind shows
        // the overlay with its previous texts.
        when (kind) {
            PermissionKind.BLE_NAVIGATION -> {
                binding?.bleLayout?.icon?.setImageResource(R.drawable.ic_bluetooth_disabled)
                binding?.bleLayout?.title?.text = getString(R.string.ble_navigation)
                binding?.bleLayout?.message?.text = getString(R.string.home_discover_bluetooth_navigation)
                binding?.bleLayout?.button?.text = getString(R.string.enable)
                binding?.bleLayout?.button?.setOnClickListener(::onBleEnableClick)
            }

            PermissionKind.BLUETOOTH -> {
                binding?.bleLayout?.icon?.setImageResource(R.drawable.ic_bluetooth_disabled)
                binding?.bleLayout?.title?.text = getString(R.string.bluetooth)
                binding?.bleLayout?.message?.text = getString(R.string.home_activate_bluetooth)
                binding?.bleLayout?.button?.text = getString(R.string.enable)
                binding?.bleLayout?.button?.setOnClickListener(bleSettingsClickListener)
            }

            PermissionKind.LOCATION -> {
                binding?.bleLayout?.icon?.setImageResource(R.drawable.ic_location_disabled)
                binding?.bleLayout?.title?.text = getString(R.string.destination)
                binding?.bleLayout?.message?.text = getString(R.string.home_enable_location)
                binding?.bleLayout?.button?.text = getString(R.string.enable)
                binding?.bleLayout?.button?.setOnClickListener(::onLocationEnableClick)
            }
            else -> Unit
        }
    }

    private fun onBleEnableClick(view: View) {
        enableBleAndRefresh()
    }

    /**
     * The settings resolution result comes back through permissionLauncher to
     * onBluetoothEnableResult; fine-location permission is requested only if it is missing.
     */
    private fun onLocationEnableClick(view: View) {
        bleHelper.checkLocationSettings(
            permissionLauncher, requireContext(), bleHelper.getLocationRequest()
        )
        if (!bleHelper.hasFinePermission()) {
            bleHelper.requestFinePermission(activity)
            bleHelper.showDeniedDialogIfGranted()
        }
    }

    /**
     * Receives the location-settings result as well as any other result sent through
     * permissionLauncher; on RESULT_OK it stops navigation, and onResume calls startNavigation
     * when the screen returns.
     */
    private fun onBluetoothEnableResult(result: ActivityResult) {
        if (result.resultCode == Activity.RESULT_OK) {
            Application.getInstance()?.navigation?.stop()
        }
    }

    /**
     * Replaces the main container and adds the change to the back stack, so Back returns here; the
     * tag matches the result key read in registerCurrentFloorResultListener.
     */
    private fun showCurrentFloorFragment() {
        activity?.let {
            it.supportFragmentManager.beginTransaction()
                .replace(
                    R.id.main_container,
                    CurrentFloorFragment.newInstance(),
                    "CurrentFloorFragment"
                )
                .addToBackStack(null)
                .commit()
        }
    }

    private fun showFavoriteFragment() {
        // The request is set on the activity-scoped view model before the transaction, so
        // FavoriteFragment can find it when it starts.
        actionViewModel.setRequest(FavoritesRequest.create())

        activity?.let {
            it.supportFragmentManager
                .beginTransaction()
                .replace(R.id.main_container, FavoriteFragment.factory.create(), "FavoriteFragment")
                .addToBackStack(null)
                .commit()
        }
    }

    /**
     * Triggered by the PROVIDERS_CHANGED broadcast: it shows the location overlay when location is
     * off, and otherwise stops navigation and redraws the list.
     */
    private fun onLocationStateChanged(context: Context) {
        if (!bleHelper.isLocationEnabled(context)) {
            showBleOverlay(PermissionKind.LOCATION)
        } else {
            Application.getInstance()?.navigation?.stop()
            hideBeaconList()
            refreshUi()
        }
    }

    @Suppress("UNUSED_ANONYMOUS_PARAMETER")
    private fun registerCurrentFloorResultListener() {
        // When CurrentFloorFragment reports a siteId and beaconId, each lift beacon matching both
        // on siteId and timestamp is posted as the selection; missing keys fall back to the
        // DataEntity no-id values.
        setFragmentResultListener("CurrentFloorFragment") { requestKey, bundle ->
            val siteId = bundle.getInt("siteId", DataEntity.c_entityNoSiteId)
            val beaconId = bundle.getLong("beaconId", DataEntity.c_entityNoId.toLong())
            for (beacon in liftBeacons) {
                if (beacon.siteId == siteId && beacon.timestamp == beaconId) {
                    beaconViewModel.postBeaconInfo(beacon)
                }
            }
            // Makes the next automatic beacon switch in beaconUpdateReceiver wait 20 seconds.
            resumeDelayed = true
        }
    }

    override fun shouldShowToolbar(): Boolean {
        return mainMenuEnabled
    }

    /**
     * Lock list adapter with a single row layout; it reports zero items unless listMode is 1.
     */
    inner class FloorAdapter: RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        override fun getItemViewType(position: Int): Int {
            return if (listMode == 1) 1 else 0
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val inflater = LayoutInflater.from(parent.context)
            return FloorViewHolder(LockSimplifiedItemBinding.inflateWithGroup(inflater, parent, false))
        }

        override fun getItemCount(): Int {
            // lockBeacons builds a new filtered list on every access, so this count always
            // reflects the current beacons.
            return if (listMode == 1) lockBeacons.size else 0
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            when (holder) {
                is FloorViewHolder -> holder.bind()
            }
        }

        inner class FloorViewHolder(private val itemBinding: LockSimplifiedItemBinding) : BindingViewHolder<LockSimplifiedItemBinding>(itemBinding) {
            init {
                itemBinding.unlockButton.setOnClickListener {
                    unlockWithBle()
                }
                itemBinding.container.setOnClickListener {
                    // Tapping a row without a lock explains why; rows with a lock react only to
                    // the unlock button.
                    if (!hasLock(beacon)) {
                        showUnavailableDialog()
                    }
                }
            }

            /**
             * Resolved from the current lockBeacons at the holder's adapter position, so a click
             * after the list changed may reach a different beacon; NO_POSITION (-1) gives null.
             */
            private val beacon: RideInfo?
                get() = lockBeacons.getOrNull(bindingAdapterPosition)

            /**
             * Looks up a lock by passing the beacon's timestamp twice together with its siteId; a
             * null beacon counts as having no lock.
             */
            private fun hasLock(beacon: RideInfo?): Boolean {
                return beacon?.let {
                    dataHandler.findLock(it.timestamp, it.timestamp, it.siteId) != null
                }?: false
            }

            private fun unlockWithBle() {
                beacon?.let {
                    AnalyticsTracker.trackFeature(Feature.NEARBY_DOORS, "Unlock using BLE")
                    unlockBeacon(it)
                }
            }

            private fun showMessage(message: String) {
                UiUtils.showMessage(message)
            }

            private fun showUnavailableDialog() {
                context?.let { context ->
                    AlertDialog.Builder(context)
                        .setTitle(R.string.door_unavailable)
                        .setMessage(R.string.door_unavailable_or_no_access)
                        .setPositiveButton(R.string.ok) { dialog, _ ->
                            dialog.dismiss()
                        }
                        .create()
                        .show()
                }
            }

            /**
             * Rows without a lock hide the unlock button and are drawn at half opacity.
             */
            fun bind() {
                val beacon = this.beacon ?: return
                val hasLock = hasLock(beacon)
                with(itemBinding) {
                    with(unlockButton) {
                        visibility = if (hasLock) View.VISIBLE else View.GONE
                    }
                    container.alpha = if (hasLock) 1.0f else 0.5f
                    titleText.text = BeaconNameFormatter()(beacon)
                }
            }

            /**
             * Called from actionHistoryReceiver: while the transfer is unfinished, the loader
             * animates and the button is disabled at half opacity. The Failed and Succeeded states
             * then show a message; a row with no beacon gives an empty name in the success text.
             */
            fun bindHistory(lock: TransferArgs) {
                val enabled = lock.isFinished
                with(itemBinding) {
                    with(loader) {
                        if (!enabled) {
                            playAnimation()
                        } else {
                            cancelAnimation()
                        }
                        visibility = if (enabled) View.GONE else View.VISIBLE
                    }
                    unlockButton.isEnabled = enabled
                    unlockButton.alpha = if (enabled) 1.0f else 0.5f
                    when (lock.state) {
                        TransferState.Failed -> showMessage(this@FloorViewHolder.getItemString(R.string.door_open_failure))
                        TransferState.Succeeded -> {
                            val beaconName = this@FloorViewHolder.beacon?.let {
                                BeaconNameFormatter()(it)
                            }.orEmpty()
                            showMessage(this@FloorViewHolder.getItemStringFormatted(R.string.door_has_been_opened, beaconName))
                        }
                        else -> Unit
                    }
                }
            }
        }
    }

    /**
     * beacons is sorted by siteId, so the subtitle comes from the site with the lowest id; with no
     * beacons the subtitle is reset.
     */
    private fun updateActivityToolbar() {
        activity?.let {
            (it as MainActivity).closeDrawer()
            if (beacons.isEmpty()) {
                it.setActive(shouldShowToolbar())
                it.resetToolbarSubtitle()
            } else {
                val beacon = beacons.first()
                it.setActive(shouldShowToolbar())
                it.setSubtitleForSite(beacon.siteId)
            }
        }
    }

    /**
     * Does nothing without a selected lift. The FloorItem's floor becomes callElevator's location,
     * its zone the floor and the beacon's state the device. userSiteId is -1 when the site is not
     * found, and the trip is recorded after the call is sent.
     */
    private fun callElevatorForFloor(floor: FloorItem) {
        selectedBeacon?.let {
            val site = dataHandler.findSiteWithId(it.siteId)
            callElevator(
                floor.floor,
                floor.zone.toLong(),
                it.state.toLong(),
                site?.userSiteId?: -1,
                it.siteId,
                it.timestamp,
                beaconViewModel.isFirstLoad
            )
            QuickDestinationStore.getInstance().recordTrip(it, floor)
        }
    }

    /**
     * buildingId falls back to -1 when no floor entity matches. Nothing is sent unless the beacon
     * is present in beacons. Allocation is launched once before the request with an empty message
     * and car -1, then again on success with the returned message and car.
     */
    private fun callElevator(location: Long, floor: Long, device: Long, userSiteId: Int, siteId: Int, beaconId: Long, baseAccuracy: Boolean) {
        val floorEntity = beaconViewModel.findFloorEntity(location, floor)
        val buildingId = floorEntity?.buildingId?.toLong()?: -1L

        findBeacon(siteId, beaconId)?.let { beacon ->
            TransferArgs(
                TransferType.Elevator,
                TransferState.Progress,
                beacon,
                location,
                floor,
                buildingId
            )
            // Only in the background does the user get a waiting notification, because the
            // foreground screen already shows progress.
            if (AppStateManager.getInstance().isInBackground) {
                AppNotifications.getInstance()
                    .showElevatorWaitNotification("", siteId, -1, device, location, baseAccuracy)
            }
            Application.getInstance()
                .launchAllocation("", -1, device, location, siteId, null, baseAccuracy)
            getNavigationManager()?.beaconManager?.requestElevatorCall(
                location,
                floor,
                userSiteId.toLong(),
                siteId,
                beaconId
            ) { code, car, message ->
                if (ResultCodes.isFailure(code)) {
                    ActionHistoryManager.getInstance().recordAction(
                        TransferArgs(
                            TransferType.Elevator,
                            TransferState.Failed,
                            beacon,
                            location,
                            floor,
                            buildingId
                        )
                    )
                    // A null or empty message falls back to the text ResultCodes gives for the
                    // code.
                    val reason = if (message.isNullOrEmpty()) ResultCodes.getMessage(code) else message
                    val application = Application.getInstance()
                    val format = Application.getAppContext().getString(R.string.callElevator_failed_reason)
                    application.showElevatorError(String.format(format, reason))
                    return@requestElevatorCall
                }

                Application.getInstance()
                    .launchAllocation(message, car, device, location, siteId, null, baseAccuracy)
                ActionHistoryManager.getInstance().recordAction(
                    TransferArgs(
                        TransferType.Elevator,
                        TransferState.Succeeded,
                        beacon,
                        location,
                        floor,
                        buildingId
                    )
                )
                // As on the waiting side, the ordered notification is shown only while the app is
                // in the background.
                if (AppStateManager.getInstance().isInBackground) {
                    AppNotifications.getInstance()
                        .showElevatorOrderedNotification(message, siteId, car, device, location, null, baseAccuracy)
                }
            }
        }
    }

    /**
     * The lock's buildingId, or -1 when no lock is found, goes into the history entries recorded
     * when publishCard answers.
     */
    private fun unlockBeacon(beacon: RideInfo) {
        val lock = dataHandler.findLock(beacon.timestamp, beacon.timestamp, beacon.siteId)
        val buildingId = lock?.buildingId?.toLong()?: -1L
        TransferArgs(TransferType.Lock, TransferState.Progress, beacon, buildingId)
        getNavigationManager()?.publishCard(beacon.siteId, beacon.timestamp) { code ->
            if (ResultCodes.isPending(code)) {
                return@publishCard
            }
            if (ResultCodes.CARD_REQUEST_PENDING == code) {
                UiUtils.showMessage(getString(R.string.card_request_progress))
            }
            // Any code other than success is recorded as Failed.
            val state = if (ResultCodes.isSuccess(code)) TransferState.Succeeded else TransferState.Failed
            ActionHistoryManager.getInstance().recordAction(TransferArgs(TransferType.Lock, state, beacon, buildingId))
            // History is recorded even if the fragment has already detached; only the toast needs
            // a context.
            val context = context ?: return@publishCard
            // The result toast appears only when the unlock setting allows it; duration value 1 is
            // passed unchanged.
            if (UnlockSettings.isResultToastEnabled(context)) {
                ToastHelper.showToastResOnMain(
                    context,
                    if (state == TransferState.Succeeded) R.string.unlock_success else R.string.unlock_failed,
                    1
                )
            }
        }
    }

    /**
     * Checks run in order: the app's BLE navigation setting, then system location, then the last
     * bluetoothState. For example, with navigation on, location on and state Disabled, the
     * Bluetooth overlay is shown.
     */
    private fun updateBleState() {
        val needsDevices = !dataHandler.isBleNavigationEnabled
        if (needsDevices) {
            showBleOverlay(PermissionKind.BLE_NAVIGATION)
        } else {
            val context = context
            val requiresLocation = context != null && !bleHelper.isLocationEnabled(context)
            if (requiresLocation) {
                showBleOverlay(PermissionKind.LOCATION)
            } else {
                when (bluetoothState) {
                    BluetoothState.Enabled -> {
                        hideBeaconList()
                        refreshUi()
                    }
                    BluetoothState.Disabled -> {
                        showBleOverlay(PermissionKind.BLUETOOTH)
                    }
                    BluetoothState.LocationDisabled -> {
                        showBleOverlay(PermissionKind.LOCATION)
                    }
                    // On Error both the overlay and the searching text are hidden, and the list is
                    // left as it is.
                    BluetoothState.Error -> {
                        binding?.bleLayout?.container?.hide()
                        binding?.lookingLayout?.container.hide()
                    }
                    else -> Unit
                }
            }
        }
    }

    /**
     * Keyed by the NavigationManager.keyKey string. A known key returns the stored beacon straight
     * away. A new one is stored before the floor check, so a lift beacon with no reachable floors
     * stays in both collections while this call returns null; later calls with the same key return
     * it.
     */
    private fun getOrAddBeacon(info: JSONObject): RideInfo? {
        synchronized(this) {
            val key = info.optString(NavigationManager.keyKey)
            val beacon = if (!beaconsByKey.containsKey(key)) {
                // optInt and optLong return 0 for missing keys, so data with neither id is
                // rejected and not stored.
                if (info.optInt("siteId") == 0 && info.optLong("beaconId") == 0L) {
                    return null
                }
                // The return statements inside also exit getOrAddBeacon itself, because also is
                // inline.
                RideInfo(info).also { beacon ->
                    beaconsByKey[key] = beacon
                    beacons.add(beacon)
                    // Public floors start loading for every lift beacon, even one that then fails
                    // the reachable-floor check.
                    if (beacon.hasAnyTag("Lift")) {
                        beaconViewModel.loadPublicFloors(beacon)
                    }

                    if (!hasValidFloors(beacon)) {
                        return null
                    }

                    // The sort is stable, so beacons of the same site keep their arrival order.
                    beacons.sortBy { beacon ->
                        beacon.siteId
                    }
                    // Redraws only while resumed; otherwise onResume redraws everything.
                    if (lifecycle.currentState == Lifecycle.State.RESUMED) {
                        // The first beacon to arrive sets the toolbar subtitle.
                        if (beacons.size == 1) {
                            updateActivityToolbar()
                        }
                        updateAdapter()
                        refreshUi()
                    }
                }
            } else {
                beaconsByKey[key]
            }
            return beacon
        }
    }

    private fun findBeacon(siteId: Int, beaconId: Long): RideInfo? {
        synchronized(this) {
            // Matching is done by RideInfo.matchesTrip on siteId and beaconId; the first match
            // wins.
            return beacons.firstOrNull { beacon ->
                (beacon.matchesTrip(siteId, beaconId))
            }
        }
    }

    // Lift beacons that have floors of their own or floors in the recent history.
    private fun findLiftBeacons(): ArrayList<RideInfo> {
        // A new list is built on every call, and the liftBeacons getter calls this each time, so
        // each access runs recentFloorsLoader again.
        return getBeaconsWithTypes("Lift").filter {
            it.floors.isNotEmpty() || beaconViewModel.recentFloorsLoader(it).isNotEmpty()
        }.let { ArrayList(it) }
    }

    /**
     * Removal compares by identity. If the removed beacon was selected, the selection is cleared
     * and the adapter receives null with the refreshed lift list.
     */
    private fun removeBeacon(info: RideInfo) {
        synchronized(this) {
            if (info == selectedBeacon) {
                selectedBeacon = null
                beaconAdapter.setBeaconInfo(selectedBeacon)
                beaconAdapter.setLifts(liftBeacons)
            }

            for ((key, beacon) in beaconsByKey) {
                if (beacon === info) {
                    beaconsByKey.remove(key)
                    beacons.remove(beacon)
                    // Stopping right after removing from the map avoids continuing an iterator
                    // over a map that was just changed.
                    break
                }
            }
            if (lifecycle.currentState == Lifecycle.State.RESUMED) {
                updateAdapter()
                refreshUi()
            }
        }
    }

    private fun hasValidFloors(beacon: RideInfo): Boolean {
        // Non-lift beacons always pass. A lift passes only if findReachableFloors returns a
        // non-empty list; a null result after an exception counts as empty.
        return !beacon.hasTag("Lift") || !findReachableFloors(beacon).isNullOrEmpty()
    }

    @Suppress("UNUSED_PARAMETER")
    private val beaconStatusReceiver = AppNotificationsReceiver { action, intent, data: Any? ->
        try {
            val info = JSONObject(data as String)
            val beacon = getOrAddBeacon(info)?: return@AppNotificationsReceiver
            when (info.optInt(NavigationManager.NOTIFICATION_TYPE_KEY)) {
                0 -> {
                    beacon.rssi = info.optInt(NavigationManager.RSSI_KEY)
                }

                1, 3 -> {
                    beacon.rssi = 0
                }

                4 -> {
                    removeBeacon(beacon)
                }
            }
        } catch (e: JSONException) {
            logException(e)
        }
    }

    @Suppress("UNUSED_PARAMETER")
    private val beaconUpdateReceiver = AppNotificationsReceiver { action, intent, data: Any? ->
        try {
            val info = JSONObject(data as String)
            val beacon = getOrAddBeacon(info)?: return@AppNotificationsReceiver
            when(info.optInt(NavigationManager.NOTIFICATION_TYPE_KEY)) {
                1 -> beacon.floorDistance = info.optInt(NavigationManager.RSSI_DISTANCE_KEY)
                2 -> beacon.zoneDistance = info.optInt(NavigationManager.RSSI_DISTANCE_KEY)
                3 -> beacon.mode = info.optInt(NavigationManager.RSSI_DISTANCE_KEY)
                4 -> removeBeacon(beacon)
            }
            selectedBeacon?.let { selected ->
                if (!selected.isSameTripAs(beacon) && beacon.isActive && selected.isFinished) {
                    if (resumeDelayed) {
                        // 20 * 1000 gives 20000 ms. resumeDelayed stays true until the first
                        // delayed action runs.
                        this@HomeFragment.actionWithDelay(20 * 1000L) {
                            sendBeaconInfo(beacon)
                            resumeDelayed = false
                        }
                    } else {
                        sendBeaconInfo(beacon)
                    }
                }
            }
        } catch (e: JSONException) {
            logException(e)
        }
    }

    private fun sendBeaconInfo(beacon: RideInfo) {
        // Lift beacons are compared by timestamp only, not by siteId.
        val selected = liftBeacons.find { it.timestamp == beacon.timestamp }
        if (selected != null) {
            beaconViewModel.postBeaconInfo(beacon)
        }
    }

    /**
     * Serialises every lift beacon to JSON and rebuilds them as new RideInfo objects. With a
     * selected beacon, it loads floors into the activity-scoped CurrentFloorViewModel, then opens
     * CurrentFloorFragment with or without a selection.
     */
    private fun sendBeaconsToServer() {
        val beaconArray = JSONArray().apply {
            for (beacon in liftBeacons) {
                put(beacon.json)
            }
        }

        selectedBeacon?.let {
            val args = CurrentFloorArgs(toBeaconList(beaconArray), it)
            callManager.loadFloors(
                args,
                beaconViewModel.recentFloorsLoader,
                beaconViewModel.isFirstLoad
            )
        }

        showCurrentFloorFragment()
    }

    @Suppress("UNUSED_PARAMETER")
    private val elevatorCallReceiver = AppNotificationsReceiver { action, intent, data: Any? ->
        val info = try {
            JSONObject(data as String)
        } catch (e: JSONException) {
            logException(e)
            return@AppNotificationsReceiver
        }
        val type = info.optInt(NavigationManager.NOTIFICATION_TYPE_KEY)
        if (type == 9 || type == 10) {
            // Missing keys fall back to BeaconUtils' unset site and beacon ids.
            val siteId = info.optInt(NavigationManager.SITE_ID_KEY, BeaconUtils.unsetSiteId)
            val beaconId = info.optLong(NavigationManager.beaconIdKey, BeaconUtils.unsetId.toLong())
            findBeacon(siteId, beaconId)
        }
    }

    private val actionHistoryReceiver = AppNotificationsReceiver { action, intent, data: Any? ->
        if (listMode == 1) {
            val entry = data as TransferArgs
            val position = indexOfHistory(entry)
            try {
                (binding?.floorList?.findViewHolderForAdapterPosition(position) as? FloorAdapter.FloorViewHolder)?.bindHistory(entry)
            } catch (e: Exception) {
                logException(e)
            }
        }
    }

    @Suppress("UNUSED_PARAMETER")
    private val bleStateReceiver = AppNotificationsReceiver { action, intent, data: Any? ->
        bluetoothState = data as BluetoothState? ?: BluetoothState.Error
        // While not resumed, only the state is stored; onResume applies it through updateBleState.
        if (lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)) {
            updateBleState()
        }
    }

    @Suppress("UNUSED_PARAMETER")
    private val refreshReceiver = AppNotificationsReceiver { action, thread, data: Any? ->
        refreshUi()
    }

    private fun getBeaconsWithTypes(vararg types: String): ArrayList<RideInfo> {
        // Keeps beacons having any of the given tags, in the list's siteId order, in a new list.
        return ArrayList(
            beacons.filter {
                it.hasAnyTag(*types)
            }
        )
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        // The binding has to exist before updateAdapter, setupButtons and the observers below use
        // it.
        binding = FragmentHomeBinding.inflate(inflater, container, false)

        AnalyticsTracker.trackFeature(Feature.NAVIGATION_PART_1, "HomeFragment")
        setHasOptionsMenu(true)

        updateAdapter()

        // Cleared on each new view; because LiveData replays its latest value to a new observer,
        // observeSelectedBeacon then restores it.
        selectedBeacon = null
        setupButtons()
        binding?.lookingLayout?.lookingText?.let {
            highlightAppName(it)
        }
        AppNotifications.registerReceiver(AppNotifications.dataUpdateFinishedEvent, refreshReceiver)

        registerCallbacks()
        registerCurrentFloorResultListener()
        observeSelectedBeacon()
        registerFavoriteListener()
        observeBeaconItems()

        return binding?.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Registered here and unregistered in onDestroyView, so it lives for exactly one view.
        registerLocationReceiver()
    }

    private var locationReceiver: BroadcastReceiver? = null

    private fun registerLocationReceiver() {
        context?.let {
            val filter = IntentFilter(LocationManager.PROVIDERS_CHANGED_ACTION)
            locationReceiver = object: BroadcastReceiver() {
                override fun onReceive(context: Context, intent: Intent) {
                    when (intent.action) {
                        LocationManager.PROVIDERS_CHANGED_ACTION -> {
                            onLocationStateChanged(context)
                        }

                        else -> Unit
                    }
                }
            }.also { receiver -> it.registerReceiver(receiver, filter) }
        }
    }

    override fun onDestroy() {
        AppNotifications.unregisterReceiver(refreshReceiver)
        AppNotifications.unregisterReceiver(beaconUpdateReceiver)
        super.onDestroy()
    }

    override fun onDestroyView() {
        // The receiver is unregistered before the binding is dropped, so a late broadcast cannot
        // reach a dead view.
        locationReceiver?.let { context?.unregisterReceiver(it) }
        locationReceiver = null
        binding = null
        super.onDestroyView()
    }

    override fun onPause() {
        super.onPause()
        // While paused, elevator, status, history and BLE state events are ignored; onResume
        // registers them again.
        AppNotifications.unregisterReceiver(elevatorCallReceiver)
        AppNotifications.unregisterReceiver(beaconStatusReceiver)
        AppNotifications.unregisterReceiver(actionHistoryReceiver)
        AppNotifications.unregisterReceiver(bleStateReceiver)
    }

    override fun onResume() {
        super.onResume()
        // Receivers are registered before notifications are requested, so the first events are not
        // missed.
        AppNotifications.registerReceiver(NavigationManager.rssiDistanceChangedEvent, beaconUpdateReceiver)
        AppNotifications.registerReceiver(NavigationManager.beaconNotificationEvent, elevatorCallReceiver)
        AppNotifications.registerReceiver(NavigationManager.rssiChangedEvent, beaconStatusReceiver)
        AppNotifications.registerReceiver(AppNotifications.actionHistoryChangedEvent, actionHistoryReceiver)
        AppNotifications.registerReceiver(AppNotifications.bleStateEvent, bleStateReceiver)

        getNavigationManager()?.requestNotifications()

        Application.getInstance().startNavigation()

        // The redraw sequence runs in order: toolbar, BLE overlay, adapter reattachment, reposting
        // the selection, then the list.
        updateActivityToolbar()
        updateBleState()
        clearAdapter()
        // Reposting the selection makes the observer rebuild the floor list for it.
        selectedBeacon?.let { beaconViewModel.postBeaconInfo(it) }
        refreshUi()
    }

    private fun hideBeaconList() {
        binding?.bleLayout?.container?.hide()
        binding?.floorList?.show()
    }

    private fun enableBleAndRefresh() {
        // Stopping navigation after turning the setting on lets onResume's startNavigation start
        // it again with BLE.
        dataHandler.enableBleNavigation(true)
        Application.getInstance()?.navigation?.stop()
        hideBeaconList()
        refreshUi()
    }

    /**
     * Set when CurrentFloorFragment returns a result, and cleared when the delayed switch runs.
     */
    private var resumeDelayed = false
    /**
     * In lock mode the searching text shows only when there are no lock beacons. With lift
     * beacons, the first is posted if none is selected, and updateFloors gets the selection or the
     * first lift. With no lifts but some locks, the screen switches to lock mode once. Otherwise
     * the items are emptied and the searching text is shown.
     */
    private fun refreshUi() {
        val hideLayout: Boolean
        if (listMode == 1) {
            hideLayout = lockBeacons.isEmpty()
        } else if (liftBeacons.isNotEmpty()) {
            binding?.allModeButton?.isChecked = true
            if (selectedBeacon == null) {
                beaconViewModel.postBeaconInfo(liftBeacons.first())
            }
            beaconAdapter.setLifts(liftBeacons)
            beaconViewModel.updateFloors(
                selectedBeacon?:liftBeacons.first()
            )
            // Public-floor names once updateFloors has fallen back to the public floors.
            beaconAdapter.setChangeEnabled(!beaconViewModel.isFirstLoad)
            beaconAdapter.notifyItemChanged(0)
            hideLayout = false
        } else if (lockBeacons.isNotEmpty() && !lockListLoaded) {
            listMode = 1
            binding?.lockModeButton?.isChecked = true
            lockListLoaded = true
            updateAdapter()
            hideLayout = false
        } else {
            beaconAdapter.setItems(emptyList())
            floorAdapter.notifyDataSetChanged()
            hideLayout = true
        }
        // The site header and toolbar are updated only when beacons exist and the overlay
        // container is exactly INVISIBLE.
        if (beacons.isNotEmpty() && binding?.bleLayout?.container?.visibility == View.INVISIBLE) {
            binding?.siteHeader.show()
            updateActivityToolbar()
        }

        if (hideLayout) {
            binding?.lookingLayout?.container.show()
        } else {
            binding?.lookingLayout?.container.hide()
        }
        floorAdapter.notifyDataSetChanged()
    }

    private fun onBluetoothRequestClick(view: View) {
        // Asks the system to turn Bluetooth on, using request code 1.
        startActivityForResult(Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), 1)
    }

    /**
     * Linear search over the current lock beacons. For example, a match on the third lock beacon
     * returns 2, while null or no match returns -1.
     */
    private fun indexOfHistory(history: TransferArgs?): Int {
        if (history == null) {
            return -1
        }
        var index = 0
        lockBeacons.forEach { entry ->
            if (history.isSameAs(entry)) {
                return index
            }
            ++index
        }
        return -1
    }

    /**
     * The item animator is removed so that frequent notifyDataSetChanged calls do not animate the
     * rows.
     */
    private fun updateAdapter() {
        binding?.floorList.also { adapter ->
            if (listMode == 0) {
                adapter?.adapter = beaconAdapter
            } else {
                adapter?.adapter = floorAdapter
            }
            adapter?.itemAnimator = null
        }
    }

    private fun registerCallbacks() {
        // A floor tap calls the elevator, "all floors" opens favourites, and "change floor" opens
        // the current-floor screen through sendBeaconsToServer.
        beaconAdapter.also { manager ->
            manager.setOnFloorClickListener {
                Log.d("HomeFragment", "Calling elevator to floor: $it")
                callElevatorForFloor(it)
            }

            manager.setOnAllFloorsClickListener {
                showFavoriteFragment()
            }

            manager.setOnChangeFloorClickListener {
                sendBeaconsToServer()
            }
        }
    }

    /**
     * Only a FloorEntity result calls the elevator, with its zoneId as the zone. It comes with the
     * view's start, after observeSelectedBeacon has restored the selected beacon.
     */
    private fun registerFavoriteListener() {
        parentFragmentManager.setFragmentResultListener("REQUEST_KEY_FAVORITE_FAVORITE", viewLifecycleOwner) { _, bundle ->
            bundle.getSerializable("RESULT_KEY_FAVORITE_FAVORITE").let { floor ->
                if (floor is FloorEntity) {
                    callElevatorForFloor(
                        FloorItem(floor.floor, floor.zoneId, "", false, null)
                    )
                }
            }
        }
    }

    private fun setupButtons() {
        binding?.allModeButton?.setOnClickListener(::onListModeAllClick)
        binding?.lockModeButton?.setOnClickListener(::onListModeLockClick)
    }

    private fun onListModeAllClick(view: View) {
        listMode = 0
        updateAdapter()
        refreshUi()
    }

    private fun onListModeLockClick(view: View) {
        listMode = 1
        updateAdapter()
        refreshUi()
    }

    private fun clearAdapter() {
        // Detaching and reattaching the adapter makes the RecyclerView drop its holders and bind
        // every row from scratch.
        binding?.floorList.also { adapter ->
            adapter?.adapter = null
        }.also {
            updateAdapter()
        }
    }
    private val lockBeacons
        get() = getBeaconsWithTypes("Lock", "Vcl")

    private fun observeSelectedBeacon() {
        // Each new selection updates the adapter's beacon and lift list, reloads the floors and
        // rebinds the whole list.
        beaconViewModel.beaconInfo.observeNonNull(viewLifecycleOwner) {  beacon ->
            selectedBeacon = beacon
            beaconAdapter.setBeaconInfo(selectedBeacon)
            beaconAdapter.setLifts(liftBeacons)
            beaconViewModel.updateFloors(beacon)
            beaconAdapter.setChangeEnabled(!beaconViewModel.isFirstLoad)

            clearAdapter()
            refreshUi()
        }
    }

    private fun observeBeaconItems() {
        // Non-empty items hide the searching text, while an empty list leaves it as it is.
        beaconViewModel.floorItems.observeNonNull(viewLifecycleOwner) { items ->
            beaconAdapter.setItems(items)
            if (items.isNotEmpty()) {
                binding?.lookingLayout?.container.hide()
            }
        }
    }

    private val bleSettingsClickListener = View.OnClickListener {
        onBluetoothRequestClick(it)
    }

    private val liftBeacons: ArrayList<RideInfo>
        get() = findLiftBeacons()

    private fun getNavigationManager(): NavigationManager? {
        // Null when the Application has no navigation manager.
        return Application.getInstance().navigation
    }

    private fun toBeaconList(array: JSONArray): List<RideInfo> {
        // Each JSON object becomes a new RideInfo.
        return array.toJsonObjectList().map { RideInfo(it) }
    }

    companion object {
        // Floors of the beacon's site that its elevator terminal can reach from the beacon's floor.
        fun findReachableFloors(beacon: RideInfo): ArrayList<FloorEntity>? {
            val beaconId = beacon.timestamp
            val siteId = beacon.siteId
            val floor = beacon.state.toLong()
            val dataHandler = DataHandler.getInstance()
            try {
                // The terminal is the first ElevatorTerminalEntity of the site whose tid equals
                // the beacon's timestamp.
                var terminal = dataHandler.getObjectsForKey(DataHandler.DATA_TYPE_PRHS, siteId)
                    .filterIsInstance<ElevatorTerminalEntity>()
                    .firstOrNull { it.tid.toLong() == beaconId }
                // The terminal is discarded when its zoneId differs from the beacon's updatedAt or
                // its floor from the beacon's state; carNumbers and cars are then null.
                if (terminal != null && (terminal.zoneId.toLong() != beacon.updatedAt || terminal.floor != floor)) {
                    terminal = null
                }
                val carNumbers = terminal?.carNumbers
                val cars = terminal?.cars
                val zone = dataHandler.getObjectsForKey(DataHandler.DATA_TYPE_LOCATIONS, siteId)
                    .filterIsInstance<ZoneEntity>()
                    .firstOrNull { it.tid == beacon.updatedAt }
                // The building comes from the zone whose tid equals updatedAt, with
                // c_entityNoBuildingId as the fallback.
                val buildingId = zone?.buildingId?.toLong() ?: DataEntity.c_entityNoBuildingId.toLong()
                val floorEntities = dataHandler.getObjectsForKey(DataHandler.DATA_TYPE_FLOORS, siteId)
                    .filterIsInstance<FloorEntity>()
                val result = ArrayList<FloorEntity>()
                for (floorEntity in floorEntities) {
                    // The beacon's own floor is never a destination.
                    if (floorEntity.floor == floor) {
                        continue
                    }
                    // With a known building, a floor is skipped only if it has its own building id
                    // and that id differs. For example, building 5 drops floors of building 7 but
                    // keeps floors whose building is c_entityNoId.
                    if (DataEntity.c_entityNoId.toLong() != buildingId) {
                        val floorBuildingId = floorEntity.buildingId.toLong()
                        if (DataEntity.c_entityNoId.toLong() != floorBuildingId && buildingId != floorBuildingId) {
                            continue
                        }
                    }
                    // The car check also runs when carNumbers and cars are null because the
                    // terminal was discarded.
                    if (!floorEntity.isSupportedCar(carNumbers, cars)) {
                        continue
                    }
                    result.add(floorEntity)
                }
                return result
            } catch (e: Exception) {
                // Any exception is logged and gives null, which hasValidFloors treats as having no
                // floors.
                logException(e)
            }
            return null
        }
    }
}
