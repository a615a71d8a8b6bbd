/*
 * Runs an elevator call screen in two modes: a floor picker for choosing a destination, and an
 * allocation view that follows the assigned car until it arrives. onCreate reads the call
 * parameters from the launch intent, or takes the selected site when there are none, and
 * updateMode switches between the picker layout and the allocation layout. In allocation mode the
 * screen polls CloudApi every 750 ms and listens for lift broadcasts; both sources feed
 * showElevatorStatus, which passes floor and door state to ElevatorView. When a floor is picked,
 * FloorAdapter either returns it through a callback event or sends a travel request and waits for
 * an updateUseElevatorData event that fills in the allocation. Arrival, a failed call, repeated
 * poll failures and the back button each lead to closeAllocation, which unregisters the receivers.
 */
package com.brilanex.mobile.myport.presentation.main.allocation

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AlphaAnimation
import android.view.animation.AnimationSet
import android.view.animation.DecelerateInterpolator
import androidx.activity.viewModels
import androidx.appcompat.app.AlertDialog
import androidx.core.view.isGone
import androidx.core.view.isVisible
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import app.analytics.AnalyticsTracker
import app.analytics.Feature
import app.lifecycle.AppStateManager
import app.cloud.ApiResponse
import app.cloud.CloudApi
import com.brilanex.mobile.myport.Application
import com.brilanex.mobile.myport.R
import com.brilanex.mobile.myport.model.DataEntity
import com.brilanex.mobile.myport.model.ElevatorTerminalEntity
import com.brilanex.mobile.myport.model.FloorEntity
import com.brilanex.mobile.myport.model.QuickDestinationFloorEntity
import com.brilanex.mobile.myport.model.ZoneEntity
import com.brilanex.mobile.myport.model.datahandler.DataHandler
import com.brilanex.mobile.myport.presentation.core.activity.BaseActivity
import com.brilanex.mobile.myport.presentation.main.MainActivity
import com.brilanex.mobile.myport.util.notification.AppNotificationsReceiver
import app.common.DefaultValueSource
import common.FavoriteFloorValue
import common.FloorValue
import common.RecentFloorValue
import common.SectionHeaderValue
import app.common.ValueSource
import ui.binding.AllocationBinding
import ui.binding.ElevatorFloorFromItemBinding
import ui.binding.ElevatorFloorItemBinding
import ui.binding.ElevatorHeaderItemBinding
import app.destinations.QuickDestinationStore
import doorstate.DoorState
import app.elevator.ElevatorView
import app.elevator.ElevatorViewState
import app.extensions.getColorValue
import app.extensions.getItemString
import app.extensions.hide
import app.extensions.hideGone
import app.extensions.logException
import app.extensions.show
import favorites.FavoriteFloorsRepository
import sorting.SortOrder
import feedback.SpeechFeedback
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import logging.AppLog
import app.navigation.NavigationManager
import app.notification.AppNotifications
import org.json.JSONException
import org.json.JSONObject
import app.prefs.AppPreferences
import recycler.BindingViewHolder
import ui.UiUtils
import app.favorites.FavoritesViewModel
import java.util.HashMap

/**
 * The mutable fields below are shared by several paths: intent parsing, the updateUseElevatorData
 * event, floor selection, polling, broadcast handling and the adapter. Changing how one path
 * writes them affects all the others.
 */
class AllocationActivity : BaseActivity() {

    companion object {
        private val TAG = AllocationActivity::class.java.simpleName

        // View types of the floor list.
        private const val DEFAULT = 283
        /**
         * Any type not matched in onCreateViewHolder falls back to a plain ITEM row, so a new type
         * needs a branch there and in onBindViewHolder.
         */
        private const val RECENT_ITEM = 322
        private const val FAVORITES_ITEM = 625
        private const val ITEM = 723
        private const val HEADER = 981

        // Section header types.
        private const val SECTION_RECENT_FLOORS = 0
        /**
         * Stored in SectionHeaderValue, this value picks the header title. Only the favorites
         * section shows the allFloorsHeader view.
         */
        private const val SECTION_FAVORITE_FLOORS = 1
        private const val SECTION_ALL_FLOORS = 2

        /**
         * Number of consecutive null poll responses tolerated. A good response resets the count,
         * so the close is scheduled on the third failure in a row.
         */
        private const val MAX_POLL_FAILED = 3
    }

    /**
     * True while updates are expected. It gates poll rescheduling, broadcast handling and
     * finishIfIdle, and unregisterReceivers clears it.
     */
    private var isWaitingForElevator = false
    /**
     * Set by the first lift broadcast for this car. From then on handleRestResponse drops REST
     * results and stops rescheduling; stopBleInfo clears the flag.
     */
    private var hasElevatorStatus = false
    /**
     * pollElevatorState calls startBleInfoNotification on every cycle, so this flag keeps
     * bleInfoReceiver from being registered more than once.
     */
    private var isBleReceiverRegistered = false
    /**
     * Elevator name shown in large text; its length picks the text size in setTitleTextSize.
     */
    private var allocation: String? = null
    private var siteId: Int = 0
    /**
     * -1 means no car is known yet. updateMode then shows the search view, and
     * handleUpdateUseElevator accepts new data only in that state.
     */
    private var elevatorId: Int = 0
    /**
     * Start floor of the call. loadFloors drops every floor with this number from the
     * destinations, and findFloor pairs it with zone.
     */
    private var floor: Long = 0
    private var zone: Long = 0
    private var toFloor: Long = 0
    /**
     * Terminal id. loadFloors uses this terminal only if its zone and floor still match zone and
     * floor.
     */
    private var tid: Long = 0
    /**
     * Picks the allocation layout when true and the floor picker when false.
     */
    private var elevatorMode = false
    /**
     * True while a delayed status update is pending. Later updates are dropped until it runs,
     * unless they report an opened door.
     */
    private var isStatusShowing = false
    private var failedPollCount = 0
    /**
     * When true, the chosen floor goes back as a chooseElevatorDesinationCallback event instead of
     * starting a trip. closeAllocation sends that event with null data if the flag is still set.
     */
    private var useCallback = false
    /**
     * Defaults to true when the extra is absent; controls whether the toolbar star for favoriting
     * the destination is shown.
     */
    private var addFavouriteIcon = false
    /**
     * Assigned at the end of onCreate; showElevatorStatus reads it only inside a delayed post.
     */
    private lateinit var elevatorView: ElevatorView

    /**
     * Inflated on first access without locking; setContentView in onCreate is its first use.
     */
    private val binding by lazy(LazyThreadSafetyMode.NONE) {
        AllocationBinding.inflate(layoutInflater)
    }
    /**
     * Runs the delayed poll, close and status callbacks on the main thread.
     */
    private val mainHandler by lazy { Handler(Looper.getMainLooper()) }

    private val adapter by lazy { FloorAdapter() }
    /**
     * Backing list for FloorAdapter, rebuilt in place by loadItems. Holders index it by
     * bindingAdapterPosition and cast each entry to the value class they expect.
     */
    private val items = mutableListOf<ValueSource>()

    private val favoritesViewModel by viewModels<FavoritesViewModel>()
    /**
     * Destination candidates filtered by loadFloors. showAllocation empties it, so the favorite
     * helpers reload it when it is empty.
     */
    private var floors = emptyList<FloorEntity>()

    /**
     * Shows the failure dialog with the message from the event's JSON payload.
     */
    private val elevatorAllocationFailedReceiver = AppNotificationsReceiver { _, _, data ->
      handleAllocationFailed(data)
    }

    /**
     * Receives the allocation once a pending travel request resolves.
     */
    private val updateUseElevatorReceiver = AppNotificationsReceiver { _, _, data ->
      handleUpdateUseElevator(data)
    }

    /**
     * Registered on first need by startBleInfoNotification and removed by stopBleInfo.
     */
    private val bleInfoReceiver = AppNotificationsReceiver { _, _, data ->
      handleElevatorStatusBroadcast(data)
    }

    /**
     * If reading the extras or parsing notificationData throws, closeAllocation is called, but the
     * rest of onCreate still runs afterwards.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(binding.root)

        AnalyticsTracker.trackFeature(Feature.NAVIGATION_PART_1, TAG)

        setupToolbar()

        AppNotifications.registerReceiver("updateUseElevatorData", updateUseElevatorReceiver)
        AppNotifications.registerReceiver("elevatorAllocationFailed", elevatorAllocationFailedReceiver)

        // Missing extras default to -1 or false, except addFavouriteIcon, which defaults to true.
        val extras = intent.extras
        if (extras != null) {
            try {
                siteId = extras.getInt("siteId", -1)
                allocation = extras.getString("allocation", "")
                elevatorId = extras.getInt("elevatorId", -1)
                floor = extras.getLong("floor", -1)
                zone = extras.getLong("zone", -1)
                toFloor = extras.getLong("to", -1)
                tid = extras.getLong("tid", -1)
                elevatorMode = extras.getBoolean("elevatorMode", false)
                useCallback = extras.getBoolean("useCallback", false)
                addFavouriteIcon = extras.getBoolean("addFavouriteIcon", true)

                // The JSON of a remote notification is flattened into a string map for
                // removePendingRemoteNotification. A key whose getString throws is logged and left
                // out.
                val notificationData = extras.getString("notificationData")
                if (notificationData != null) {
                    val jsonNotificationData = JSONObject(notificationData)
                    val dict = HashMap<String, String>()
                    val keyIterator = jsonNotificationData.keys()
                    while (keyIterator.hasNext()) {
                        val key = keyIterator.next()
                        try {
                            dict[key] = jsonNotificationData.getString(key)
                        } catch (e: JSONException) {
                            this.logException(e)
                        }
                    }
                    Application.getInstance().removePendingRemoteNotification(dict)
                }
            } catch (ex: Exception) {
                closeAllocation()
            }
        } else {
            // Without extras the other fields keep their initial values: elevatorId stays 0 rather
            // than -1, and elevatorMode stays false, so the picker is shown.
            siteId = DataHandler.getInstance().selectedSite
        }
        // Must run after the fields are set, because it picks the layout from elevatorMode and
        // elevatorId.
        updateMode()

        AppStateManager.getInstance().setInBackground(false)

        // Loads floors itself when the list is empty, which is the case after showAllocation
        // cleared it.
        updateFavoriteIcon()

        setupRecyclerView()

        startFadeAnimation()

        // Created last. Status updates reach it only through 250 ms posts on the main looper, and
        // those run after onCreate returns.
        elevatorView = ElevatorView(binding, lifecycleScope)
    }

    /**
     * Releases the receivers and stops the poll callbacks, also when the screen closes without
     * closeAllocation.
     */
    override fun onDestroy() {
        super.onDestroy()

        unregisterReceivers()
    }

    private fun setupRecyclerView() {
        binding.allocationFloors.setAdapter(adapter)
    }

    private fun setupToolbar() {
        binding.allocationToolbar.apply {
            // The start icon acts as back; the end icon toggles the destination as a favorite.
            setOnStartIconClickListener { onBackPressed() }
            setOnEndIconClickListener { toggleFavoriteFloor() }
        }
    }

    /**
     * Starts MainActivity when no instance exists and this is the only activity, so closing this screen
     * returns to the main screen.
     */
    override fun onBackPressed() {
        //Go to main in case we do not have an activity.
        if (MainActivity.getInstance() == null && Application.getInstance().hasSingleActivity()) {
            startActivity(Intent(Application.getInstance(), MainActivity::class.java))
        }
        AnalyticsTracker.trackFeature(Feature.PRIVATE_ELEVATOR_CALL, "Close")
        // Back always goes through closeAllocation, so the callback event and the receiver cleanup
        // also happen here.
        closeAllocation()
    }

    /**
     * Re-renders the whole screen from elevatorMode and elevatorId. selectFloorEntity and
     * handleUpdateUseElevator call it again after changing those fields.
     */
    fun updateMode() {
        if (binding.allocationLoadingLayout.visibility == View.VISIBLE && !elevatorMode) {
            // Prevent a mode change while the loading animation is still showing.
            return
        }
        if (elevatorMode) {
            binding.allocationToolbar.setTitle(null as CharSequence?)

            if (addFavouriteIcon) {
                binding.allocationToolbar.showEndIcon()
            }

            binding.contentLayout.setBackgroundResource(R.drawable.background_main_gray)

            binding.allocationMainLayout.show()
            binding.chooseFloorLayout.hideGone()

            // Entering allocation mode clears local notification 5002; the picker branch clears
            // 5003.
            Application.getInstance().removeLocalNotification(5002)

            if (elevatorId == -1) {
                // Request elevator is still running.
                showSearchView()
            } else {
                showDefaultView()
            }

            // Set before showAllocation starts polling, because the poll loop checks this flag.
            isWaitingForElevator = true
            showAllocation()
        } else {
            binding.allocationToolbar.setTitle(getString(R.string.allocation_choose_your_destination))
            binding.allocationToolbar.hideEndIcon()
            binding.contentLayout.setBackgroundColor(getColorValue(R.color.backgroundPrimary))

            binding.allocationMainLayout.hide()
            binding.chooseFloorLayout.show()

            Application.getInstance().removeLocalNotification(5003)
            UiUtils.resetLayout()

            // With waiting cleared and the picker visible, a pending finishIfIdle timer will close
            // the screen.
            isWaitingForElevator = false

            // Reloads floors and rebuilds the list items.
            refreshAdapter()
        }
    }

    private fun showAllocation() {
        // A null allocation gives length -1, which setTitleTextSize treats like a one-character
        // name (130 sp).
        val length = allocation?.length ?: -1
        setTitleTextSize(length)
        binding.elevatorName.text = allocation
        binding.fromDescription.text = floor.toString()
        binding.stopText.text = toFloor.toString()
        isWaitingForElevator = true

        // Starts the poll loop. The loop waits on a 750 ms retry while elevatorId is still the
        // no-car value.
        pollElevatorState()
        // Empties the destination list; favorite toggling and updateFavoriteIcon reload it when
        // needed.
        floors = emptyList()

        // The voice announcement plays only if the settings_destination_voiceover preference is
        // on.
        val announce = AppPreferences.getInstance(this)
            .getBooleanOr("settings_destination_voiceover", false)
        if (announce) {
            announceDestination()
        }
    }

    private fun startFadeAnimation() {
        // A 3-second decelerating fade from transparent to opaque, attached to the progress view
        // of the loading layout.
        val fadeIn = AlphaAnimation(0f, 1f)
        fadeIn.interpolator = DecelerateInterpolator()
        fadeIn.duration = 3000L

        val animation = AnimationSet(false)
        animation.addAnimation(fadeIn)
        binding.allocationProgress.animation = animation
    }

    /**
     * The payload must be a JSON string. A non-string or malformed payload is logged and no dialog
     * appears; a missing message gives an empty dialog body.
     */
    private fun handleAllocationFailed(data: Any?) {
        try {
            val jsonData = JSONObject(data as String)

            val message = jsonData.optString("message", "")

            showCallFailure(message)
        } catch (ex: Exception) {
            AppLog.error(TAG, ex)
        }
    }

    private fun announceDestination() {
        if (DataEntity.c_entityNoCar != elevatorId) {
            // Only announce if the allocation has already been set.
            SpeechFeedback.getInstance().announceAllocation(allocation, toFloor)
        }
    }

    /**
     * Waiting stops before the 3-second check, so finishIfIdle can close the screen then. The
     * dialog's OK button closes it sooner through onBackPressed.
     */
    private fun showCallFailure(message: String) {
        binding.allocationMainLayout.hideGone()
        showDefaultView()

        showCallFailedDialog(message)

        isWaitingForElevator = false

        mainHandler.postDelayed({
            finishIfIdle() // Finish activity if no new request has been send in between.
        }, 3000L)
    }

    /**
     * Searches the site's full floor data rather than the filtered floors list, so it also finds
     * the start floor that loadFloors leaves out. Returns null when nothing matches or on any
     * error.
     */
    private fun findFloor(floor: Long, zone: Long): FloorEntity? {
        try {
            val floors = DataHandler.getInstance()
                .getObjectsForKey(DataHandler.DATA_TYPE_FLOORS, siteId).filterIsInstance<FloorEntity>()

            for (floorEntity in floors) {
                if (floorEntity.floor.toLong() == floor && floorEntity.zoneId.toLong() == zone) {
                    return floorEntity
                }
            }
        } catch (ex: Exception) {
            AppLog.error(TAG, ex)
        }
        return null
    }

    /**
     * The next cycle is scheduled from handleRestResponse after a response arrives, not here. The
     * interval is therefore 750 ms plus the time the request takes.
     */
    private fun pollElevatorState() {
        Log.d(TAG, "Update elevator state")
        if (DataEntity.c_entityNoCar == elevatorId) {
            // Probably loading view, retry later.
            if (isWaitingForElevator) {
                mainHandler.postDelayed({
                    pollElevatorState() // Recursively continue updating state.
                }, 750)
            }
            return
        }
        // Registers the broadcast receiver only once; later cycles return early from this call.
        startBleInfoNotification()

        CloudApi.fetchElevatorState(elevatorId, siteId) { data, success ->
            handleRestResponse(data, success)
        }
    }

    /**
     * A response is dropped, and no further poll is scheduled, when the screen has stopped
     * waiting, no car is set, or broadcasts already supply status. Any of these ends the REST
     * loop.
     */
    private fun handleRestResponse(data: Any?, success: Boolean) {
        // Rest web response received, process and show status.
        if (isWaitingForElevator && -1 != elevatorId && !hasElevatorStatus) {
            try {
                val response = ApiResponse.asJsonObject(success, data)
                if (null != response) {
                    // A good response resets the failure streak, so only consecutive failures
                    // count.
                    failedPollCount = 0

                    Log.d(TAG, "rest web response received, show elevator status")
                    val floor = response.getInt("floor").toLong()
                    val status = response.getString("status")

                    // REST gives no arrival time, so -1 is passed as eta.
                    showElevatorStatus(floor, status, -1)
                } else {
                    failedPollCount++
                    if (MAX_POLL_FAILED <= failedPollCount) {
                        isWaitingForElevator = false

                        mainHandler.postDelayed({
                            closeAllocation()
                        }, 2500)
                    }
                }
                // Reschedules only while still waiting, so reaching the failure limit above ends
                // the loop.
                if (isWaitingForElevator) {
                    mainHandler.postDelayed({
                        pollElevatorState() // Recursively continue updating state.
                    }, 750)
                }
            } catch (ex: Exception) {
                // A response without floor or status throws before the reschedule. The error is
                // logged here and polling stops.
                AppLog.error(TAG, ex)
            }
        }
    }

    private fun showElevatorStatus(floor: Long, status: String, eta: Int) {
        Log.d(
            TAG,
            "showElevatorStatus floor:" + floor +
                    ", doorState:" + status + ", eta:" + eta + "}"
        )
        // Coalesces updates. While a post is pending, new statuses are dropped unless they are
        // OPENED, and an OPENED status always schedules another post.
        if (!isStatusShowing || status == DoorState.OPENED.name) {
            isStatusShowing = true
            // Trigger the update after a small delay.
            mainHandler.postDelayed({
                // The state is read when the post runs, not when it was scheduled, so an arrival
                // set by an earlier post blocks this one.
                val currentState = elevatorView.state
                Log.d(TAG, "showElevatorStatus currentState: $currentState")
                if (currentState is ElevatorViewState.ArrivedState) {
                    // Last floor was set or the final floor is currently showing. Ignore updates.
                    Log.d(TAG, "showElevatorStatus ignore")
                    return@postDelayed
                }
                // ElevatorView works out the new state from the car's current floor and the call's
                // start and destination floors.
                val state = elevatorView.handleState(floor, status, eta, this@AllocationActivity.floor, toFloor)
                if (state is ElevatorViewState.ArrivedState) {
                    // Received final floor, leave screen after opening doors.
                    if (listOf(DoorState.OPENED, DoorState.OPENING).contains(state.doorState)) {
                        Log.d(TAG, "showElevatorStatus opened at floor $floor")
                        // Stops further polls and broadcast handling. The finishIfIdle call 3 s
                        // later still closes the screen only if the picker layout is visible.
                        isWaitingForElevator = false

                        // Leave in 3 seconds after door opened.
                        lifecycleScope.launch {
                            delay(3000L)
                            finishIfIdle()
                        }
                    }
                }

                // Skipped by the arrived early return above, so after arrival only OPENED statuses
                // schedule more posts.
                isStatusShowing = false
            }, 250)
        }
    }

    private fun setTitleTextSize(length: Int) {
        // Shorter names get bigger text: 1 character gives 130 sp, 2 give 100 sp, 3 or more give
        // 70 sp. An empty name (0) or a null name (-1) falls back to 130 sp.
        val textSize = when (length) {
            1 -> 130
            2 -> 100
            else -> if (length >= 3) 70 else 130
        }
        binding.elevatorName.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize.toFloat())
    }

    private fun refreshAdapter() {
        loadFloors()
        adapter.loadItems()
    }

    private fun showDefaultView() {
        // Hides the loading layout and shows the allocation layout; the star returns only when
        // addFavouriteIcon is set.
        binding.allocationLoadingLayout.hide()
        binding.allocationMainLayout.show()

        if (addFavouriteIcon) {
            binding.allocationToolbar.showEndIcon()
        }
    }

    private fun showSearchView() {
        // Used while elevatorId is -1; the star stays hidden during the search.
        binding.allocationLoadingLayout.show()
        binding.allocationMainLayout.hide()
        binding.allocationToolbar.hideEndIcon()
    }

    private fun closeAllocation() {
        // selectFloorEntity clears useCallback after sending the chosen floor, so this null event
        // goes out only when nothing was chosen.
        if (useCallback) {
            AppNotifications.sendEvent("chooseElevatorDesinationCallback", null)
        }
        unregisterReceivers()
        finish()
    }

    private fun unregisterReceivers() {
        // Clearing waiting stops pending poll posts from rescheduling. bleInfoReceiver goes
        // through stopBleInfo because it is registered only after the first poll.
        isWaitingForElevator = false
        stopBleInfo()
        AppNotifications.unregisterReceiver(updateUseElevatorReceiver)
        AppNotifications.unregisterReceiver(elevatorAllocationFailedReceiver)
    }

    private fun finishIfIdle() {
        if (!isWaitingForElevator && binding.chooseFloorLayout.isVisible) {
            //No new allocation, so finish the allocation screen.
            closeAllocation()
        }
    }

    private fun startBleInfoNotification() {
        if (isBleReceiverRegistered) {
            return
        }

        isBleReceiverRegistered = true

        // Listens on NavigationManager.infoNotificationEvent for lift broadcasts.
        AppNotifications.registerReceiver(NavigationManager.infoNotificationEvent, bleInfoReceiver)
    }

    private fun stopBleInfo() {
        Log.d(TAG, "stopBleInfoNotification")
        if (isBleReceiverRegistered) {
            AppNotifications.unregisterReceiver(bleInfoReceiver)
            // Resetting this lets REST responses drive the view again if polling restarts.
            hasElevatorStatus = false
            isBleReceiverRegistered = false
        }
    }

    private fun handleElevatorStatusBroadcast(data: Any?) {
        // A broadcast that arrives while not waiting, or before a car is known, unregisters the
        // receiver.
        if (!isWaitingForElevator || -1 == elevatorId) {
            stopBleInfo()
            return
        }
        try {
            val notificationData = JSONObject(data as String)

            val type = notificationData.optString(NavigationManager.NOTIFICATION_TYPE_KEY)
            // Only lift notifications whose carId equals elevatorId are used; all others are
            // ignored.
            if ("lift" == type && elevatorId == notificationData.optInt("carId")) {
                // Elevator update
                if (!hasElevatorStatus) {
                    // Once this is set, handleRestResponse stops processing REST results.
                    hasElevatorStatus = true
                }
                Log.d(TAG, "handle elevator status notification")
                // optLong gives 0 when floor is missing. eta falls back to -1, the same value REST
                // updates use.
                val floor = notificationData.optLong("floor")
                val doorState = notificationData.optString("doorState")
                val eta = notificationData.optInt("eta", -1)

                showElevatorStatus(floor, doorState, eta)
            }
        } catch (ex: Exception) {
            AppLog.error(TAG, ex)
        }
    }

    private fun handleUpdateUseElevator(data: Any?) {
        // Accepted only while elevatorId is -1, as after a travel request; once a car is known,
        // later events are ignored. Missing keys fall back to -1 or false, and an elevatorMode of
        // false switches the screen back to the picker.
        if (elevatorId == -1) {
            try {
                val jsonNotificationData = JSONObject(data as String)
                siteId = jsonNotificationData.optInt("siteId", -1)
                allocation = jsonNotificationData.optString("allocation", "")
                elevatorId = jsonNotificationData.optInt("elevatorId", -1)
                floor = jsonNotificationData.optInt("floor", -1).toLong()
                zone = jsonNotificationData.optLong("zone", -1)
                toFloor = jsonNotificationData.optInt("to", -1).toLong()
                tid = jsonNotificationData.optLong("tid", -1)
                elevatorMode = jsonNotificationData.optBoolean("elevatorMode", false)
                useCallback = jsonNotificationData.optBoolean("useCallback", false)

                updateMode()
            } catch (ex: Exception) {
                AppLog.error(TAG, ex)
            }
        }
    }

    private fun updateFavoriteIcon() {
        if (addFavouriteIcon) {
            if (floors.isEmpty()) {
                loadFloors()
            }

            // Matches by floor number only, so the first floor with this number decides the star.
            // The value is null when toFloor is not in floors.
            val floor = findFloorByNumber(toFloor.toInt())
            val icon = if (FavoriteFloorsRepository.INSTANCE.isFavorite(floor)) {
                R.drawable.ic_star_filled
            } else {
                R.drawable.ic_star
            }

            binding.allocationToolbar.setEndIcon(icon)
        } else {
            binding.allocationToolbar.hideEndIcon()
        }
    }

    private fun toggleFavoriteFloor() {
        // Reloads floors first because showAllocation empties the list. The star changes right
        // after the repository update.
        if (floors.isEmpty()) {
            loadFloors()
        }
        if (addFavouriteIcon) {
            //Add favorite to local store.
            val floor = findFloorByNumber(toFloor.toInt())

            if (FavoriteFloorsRepository.INSTANCE.isFavorite(floor)) {
                FavoriteFloorsRepository.INSTANCE.removeFavorite(floor)
                binding.allocationToolbar.setEndIcon(R.drawable.ic_star)
            } else {
                FavoriteFloorsRepository.INSTANCE.addFavorite(floor)
                binding.allocationToolbar.setEndIcon(R.drawable.ic_star_filled)
                AnalyticsTracker.trackFeature(Feature.PRIVATE_ELEVATOR_CALL, "Add favorite floor from Allocation")
            }
        }
    }

    private fun findFloorByNumber(floor: Int): FloorEntity? {
        // Ignores zone; returns null when floors is empty or has no floor with this number.
        return floors.firstOrNull { it.floor == floor.toLong() }
    }

    /**
     * Builds the destination list: floors other than the start number, in the start zone's
     * building when both building ids are known, and served by the current terminal's cars. Errors
     * are logged and leave floors at its last assigned value.
     */
    private fun loadFloors() {
        try {
            val dataHandler = DataHandler.getInstance()

            val terminals = dataHandler
                .getObjectsForKey(DataHandler.DATA_TYPE_PRHS, siteId)
                .filterIsInstance<ElevatorTerminalEntity>()

            // The terminal is used only while it still matches the call's zone and floor.
            // Otherwise isSupportedCar receives null parameters and car types.
            var currentTerminal = terminals.firstOrNull { it.tid == tid }
            if (currentTerminal != null && (currentTerminal.zoneId.toLong() != zone || currentTerminal.floor != floor)) {
                // Ignore tid, something has changed.
                currentTerminal = null
            }

            val parameters = currentTerminal?.carNumbers
            val supportedCarTypes = currentTerminal?.cars

            // Get the building to check the floors are from the same building.
            val zoneEntity = dataHandler
                .getObjectsForKey(DataHandler.DATA_TYPE_LOCATIONS, siteId)
                .filterIsInstance<ZoneEntity>()
                .firstOrNull { it.tid == zone }

            // c_entityNoId marks an unknown building, and an unknown building turns off the
            // building filter.
            val buildingId = zoneEntity?.buildingId ?: DataEntity.c_entityNoId

            floors = dataHandler.getObjectsForKey(DataHandler.DATA_TYPE_FLOORS, siteId)
                .filterIsInstance<FloorEntity>()
            // Example: start floor 3 in a zone of building 7. Every floor numbered 3 is dropped in
            // any zone, floors of building 7 or with no building id are kept, floors of building 8
            // are dropped, and car support filters what remains.
            floors = floors
                .filter { floorEntity ->
                    floorEntity.floor != floor && (
                            buildingId == DataEntity.c_entityNoId ||
                                    floorEntity.buildingId == DataEntity.c_entityNoId ||
                                    buildingId == floorEntity.buildingId
                            ) && floorEntity.isSupportedCar(
                        parameters,
                        supportedCarTypes
                    )
                }
        } catch (ex: Exception) {
            AppLog.error(TAG, ex)
        }
    }

    private fun showCallFailedDialog(message: String) {
        val builder = AlertDialog.Builder(this)

        builder.setTitle(R.string.allocation_elevator_call_failed)
        builder.setMessage(message)

        // OK goes through onBackPressed, so the dialog closes the screen the same way back does.
        builder.setPositiveButton(R.string.ok) { _, _ -> onBackPressed() }

        val alert = builder.create()
        alert.show()
    }

    private fun findFloorByZone(floor: Long, zoneId: Long): FloorEntity? {
        // Unlike findFloorByNumber it also matches the zone, so equal floor numbers in different
        // zones stay distinct; the recent-destination code relies on this.
        return floors.firstOrNull { it.floor.toLong() == floor && it.zoneId.toLong() == zoneId }
    }

    /**
     * Each holder reads its data from the activity's items list by bindingAdapterPosition, so
     * items must match the rows the adapter last reported.
     */
    private inner class FloorAdapter: RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        /**
         * Always false, so floor rows show the short name or floor value rather than the number.
         */
        private val useFloorNumber = false

        override fun getItemCount() = items.size

        /**
         * The view type is whatever value the ValueSource item reports.
         */
        override fun getItemViewType(position: Int) = items[position].value

        override fun onCreateViewHolder(parent: ViewGroup, type: Int): RecyclerView.ViewHolder {
            val inflater = LayoutInflater.from(parent.context)
            return when (type) {
                // Recent rows reuse FloorViewHolder with the RECENT_ITEM type, so their taps go to
                // selectRecentFloorItem.
                RECENT_ITEM ->
                    FloorViewHolder(ElevatorFloorItemBinding.inflate(inflater, parent, false), type, useFloorNumber)
                FAVORITES_ITEM ->
                    FavoriteFloorViewHolder(ElevatorFloorItemBinding.inflate(inflater, parent, false))
                DEFAULT ->
                    ElevatorHeaderViewHolder(ElevatorFloorFromItemBinding.inflate(inflater, parent, false))
                HEADER ->
                    SectionHeaderViewHolder(ElevatorHeaderItemBinding.inflateWithGroup(inflater, parent, false))
                else ->
                    FloorViewHolder(ElevatorFloorItemBinding.inflate(inflater, parent, false), ITEM, useFloorNumber)
            }
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            // Casts the holder to the class expected for the item's type. A mismatch or an unknown
            // type skips binding, even though onCreateViewHolder built an ITEM holder for it.
            val value = when (getItemViewType(position)) {
                RECENT_ITEM, ITEM -> holder as? FloorViewHolder
                FAVORITES_ITEM -> holder as? FavoriteFloorViewHolder
                DEFAULT -> holder as? ElevatorHeaderViewHolder
                HEADER -> holder as? SectionHeaderViewHolder
                else -> null
            } ?: return
            when (value) {
                is FloorViewHolder -> value.bind()
                is FavoriteFloorViewHolder -> value.bind()
                is ElevatorHeaderViewHolder -> { value.bindElevatorHeader() }
                is SectionHeaderViewHolder -> value.bind()
            }
        }

        /**
         * Order: the default header, up to 2 recent floors, up to 3 favorites, then all floors.
         * Empty recent and favorite sections get no header, but the all-floors header is always
         * added. Example: 4 recent and no favorites give 1 + 1 + 2 + 1 + floors.size items.
         */
        fun loadItems() {
            items.clear()
            items.add(DefaultValueSource())

            if (hasRecentFloors()) {
                items += SectionHeaderValue(SECTION_RECENT_FLOORS)
                items += getRecentFloors().take(2).map { RecentFloorValue(it) }
            }

            if (hasFavoriteFloors()) {
                items += SectionHeaderValue(SECTION_FAVORITE_FLOORS)
                items += getFavoriteFloors().take(3).map { FavoriteFloorValue(it) }
            }

            items += SectionHeaderValue(SECTION_ALL_FLOORS)
            items += floors.map { FloorValue(it) }
        }

        private fun getRecentFloors(): List<QuickDestinationFloorEntity> {
            // Keeps only recent destinations whose floor and zone are still present in floors.
            val startFloor = findFloor(floor, zone)
            return QuickDestinationStore.getInstance()
                .getQuickDestinationsFor(startFloor)
                .filter { findFloorByZone(it.destinationFloor(), it.destinationZone()) != null }
        }

        private fun hasRecentFloors(): Boolean {
            // Repeats the whole lookup, so loadItems queries the store twice.
            return getRecentFloors().isNotEmpty()
        }

        private fun getDefault(): FloorEntity? {
            // Prefers floor 0 unless the start is 0, then floor 1 unless the start is 1. Example:
            // start 0 gives floor 1; start 1 gives floor 0 or null; start 5 with no floor 0 gives
            // floor 1.
            var defaultFloor = if (floor != 0L) findFloorByNumber(0) else null
            if (defaultFloor == null && floor != 1L) {
                defaultFloor = findFloorByNumber(1)
            }
            return defaultFloor
        }

        private fun getFavoriteFloors(): List<FloorEntity> {
            // Taken straight from the repository, with no filtering by floors or building.
            return FavoriteFloorsRepository.INSTANCE.getFavoriteFloors(SortOrder.Companion.DEFAULT)
        }

        private fun hasFavoriteFloors(): Boolean {
            return getFavoriteFloors().isNotEmpty()
        }

        private fun selectFloorEntity(floor: FloorEntity?) {
            try {
                // In callback mode the floor and zone go out as an event. Otherwise a travel
                // request is sent and the screen enters search mode until handleUpdateUseElevator
                // fills in the car. Either way, the pair is recorded as a recent destination when
                // the start floor is found.
                val currentFloor = findFloor(this@AllocationActivity.floor, zone)
                if (useCallback) {
                    useCallback = false
                    val data = JSONObject()
                    // A null floor throws here and is only logged; nothing is recorded.
                    data.put("floor", floor!!.floor)
                    data.put("zone", floor.zoneId)
                    AppNotifications.sendEvent("chooseElevatorDesinationCallback", data)
                } else {
                    val application = Application.getInstance()
                    application.sendElevatorTravelAsync(tid, this@AllocationActivity.floor, floor!!.floor, floor.zoneId, false, siteId)
                    elevatorMode = true
                    // -1 makes updateMode show the search view and lets handleUpdateUseElevator
                    // accept the allocation.
                    elevatorId = -1
                    updateMode()
                }
                if (currentFloor != null) {
                    QuickDestinationStore.getInstance().recordFloors(currentFloor, floor)
                }
            } catch (e: Exception) {
                AppLog.error(TAG, e)
            }
        }

        private inner class SectionHeaderViewHolder(
            private val binding: ElevatorHeaderItemBinding
        ) : BindingViewHolder<ElevatorHeaderItemBinding>(binding) {

            init {
                // The empty listener makes the header take taps without doing anything.
                binding.allFloorsHeader.setOnClickListener { /* Disable all floors click event. */ }
            }

            fun bind() {
                // onBindViewHolder calls this only for a HEADER item, so the cast matches.
                val item = items[bindingAdapterPosition] as SectionHeaderValue
                val titleId = when(item.sectionType) {
                    SECTION_RECENT_FLOORS -> R.string.recent_floors
                    SECTION_FAVORITE_FLOORS -> R.string.favorite_floors
                    SECTION_ALL_FLOORS -> R.string.all_floors
                    else -> null
                }
                binding.titleText.text =
                    titleId?.let { getItemString(it) } ?: ""
                // The allFloorsHeader view is shown only in the favorites section.
                binding.allFloorsHeader.isGone = item.sectionType != SECTION_FAVORITE_FLOORS
            }
        }

        /**
         * Serves both plain and recent rows; viewType fixes which tap and bind path applies.
         */
        private inner class FloorViewHolder(
            private val binding: ElevatorFloorItemBinding,
            private val viewType: Int,
            private val useFloorNumberValue: Boolean
        ) : BindingViewHolder<ElevatorFloorItemBinding>(binding) {

            init {
                itemView.setOnClickListener {
                    when (viewType) {
                        ITEM -> selectFloorItem()
                        RECENT_ITEM -> selectRecentFloorItem()
                    }
                }
            }

            private fun selectFloorItem() {
                // Ignores a tap on a row that is being removed or is not laid out yet.
                if (bindingAdapterPosition == RecyclerView.NO_POSITION) return
                val item = items[bindingAdapterPosition] as FloorValue
                selectFloorEntity(item.entity)
            }

            private fun selectRecentFloorItem() {
                // With no recent floors, a tap picks getDefault instead of the row's own entry.
                val floor = if (getRecentFloors().isEmpty()) {
                    getDefault()
                } else {
                    if (bindingAdapterPosition == RecyclerView.NO_POSITION) return
                    val item = items[bindingAdapterPosition] as RecentFloorValue
                    findFloorByZone(
                        item.entity.destinationFloor(),
                        item.entity.destinationZone()
                    )
                }

                // Nothing happens when the destination is no longer in floors.
                if (floor != null) {
                    selectFloorEntity(floor)
                }
            }

            fun bind() {
                when (viewType) {
                    ITEM -> bindFloor()
                    RECENT_ITEM -> bindRecentFloor()
                }
            }

            private fun bindFloor() {
                val item = items[bindingAdapterPosition] as FloorValue
                binding.shortFloorText.text = if (useFloorNumberValue) {
                    item.entity.floor.toString()
                } else {
                    item.entity.shortNameOrFloor
                }
                binding.fullFloorText.text = item.entity.getFloorName(itemView.context)
            }

            private fun bindRecentFloor() {
                val item = items[bindingAdapterPosition] as RecentFloorValue
                val floor = findFloorByZone(item.entity.destinationFloor(), item.entity.destinationZone())
                binding.shortFloorText.text = floor?.floor.toString()
                binding.fullFloorText.text = floor?.getFloorName(itemView.context)
            }
        }

        private inner class ElevatorHeaderViewHolder(
            private val binding: ElevatorFloorFromItemBinding
        ) : BindingViewHolder<ElevatorFloorFromItemBinding>(binding) {

            fun bindElevatorHeader() {
                // Shows the start floor number as a spannable title and hides the change panel.
                binding.homeTitleFull.text = UiUtils.toSpannable(floor.toString(), itemView.context)
                binding.homeTitleFull.show()
                binding.changePanel.hide()
            }
        }

        private inner class FavoriteFloorViewHolder(
            private val binding: ElevatorFloorItemBinding
        ) : BindingViewHolder<ElevatorFloorItemBinding>(binding) {

            init {
                itemView.setOnClickListener { selectFavorite() }
            }

            private fun selectFavorite() {
                if (bindingAdapterPosition == RecyclerView.NO_POSITION) return
                val item = items[bindingAdapterPosition] as FavoriteFloorValue
                selectFloorEntity(item.entity)
            }

            fun bind() {
                // Skips binding when the item is not a favorite or has no entity.
                val item = items[bindingAdapterPosition] as? FavoriteFloorValue ?: return
                val entity = item.entity
                if (entity != null) {
                    binding.shortFloorText.text = entity.floor.toString()
                    binding.fullFloorText.text = entity.getFloorName(itemView.context)
                }
            }
        }
    }
}
