/*
 * Presents an incoming visitor call from a door intercom over the lock screen. It logs into SIP
 * with the credentials passed in the intent and lets the user answer or decline by swiping, mute,
 * toggle the speaker, open the door or move the visitor to another lock. Call data comes either
 * from the "params" extra or from the SIP listener, and both paths go through applyCallData, which
 * marks the data as loaded and posts updateCallInfo to start camera polling and refresh the
 * transfer buttons. Accept and decline set flags that are also pushed to the SIP client, and a
 * 35-second timeout declines an unanswered call. Most exits run through finishAfterDelay or
 * endCall, which stop the SIP service, reset the audio mode and finish.
 */
package com.brilanex.mobile.myport.presentation.main.sip

import accessibility.AccessibilityUtils
import app.analytics.AnalyticsTracker
import app.analytics.Feature
import android.Manifest
import android.app.Activity
import android.app.KeyguardManager
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Matrix
import android.media.AudioManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.PowerManager
import android.os.SystemClock
import android.provider.Settings
import android.util.Base64
import android.util.Log
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.core.view.ViewCompat
import androidx.lifecycle.lifecycleScope
import app.lifecycle.AppStateManager
import audio.AudioController
import callhistory.CallHistoryStoreImpl
import app.model.CallEntity
import calls.CallIdDefaults
import app.cloud.ApiResponse
import app.cloud.CloudApi
import com.android.volley.DefaultRetryPolicy
import com.android.volley.RequestQueue
import com.android.volley.Response
import com.android.volley.toolbox.ImageRequest
import com.android.volley.toolbox.Volley
import com.brilanex.mobile.myport.Application
import com.brilanex.mobile.myport.R
import com.brilanex.mobile.myport.model.DataEntity
import com.brilanex.mobile.myport.model.LockEntity
import com.brilanex.mobile.myport.model.MyPortSipCallDataModel
import com.brilanex.mobile.myport.model.SeamlessTransferTargetEntity
import com.brilanex.mobile.myport.model.SipSettingsEntity
import com.brilanex.mobile.myport.model.datahandler.DataHandler
import com.brilanex.mobile.myport.presentation.core.activity.BaseActivity
import com.brilanex.mobile.myport.util.sip.StopSipService
import ui.binding.SipCallBinding
import app.overlay.MessageDialog
import app.extensions.StringValidationKt.isNotBlankString
import app.extensions.actionWithDelay
import app.extensions.getDimensionDp
import app.extensions.hide
import app.extensions.hideGone
import app.extensions.setMargins
import app.extensions.setTransitionListener
import app.extensions.show
import kotlinx.coroutines.launch
import logging.AppLog
import org.json.JSONObject
import pub.devrel.easypermissions.EasyPermissions
import sip.SipCallManager
import sip.SipCredentials
import sound.TransferControl
import app.transfer.StartTransferArgs
import ui.UiUtils
import app.sip2.SipClient
import java.io.ByteArrayOutputStream
import java.util.concurrent.TimeUnit

/**
 * Implements DialogInterface.OnClickListener so the activity itself can be handed to
 * showRationaleDialog, where its positive button leads to the app settings.
 */
class SipCallActivity : BaseActivity(), DialogInterface.OnClickListener {
    companion object {
        private val TAG: String = SipCallActivity::class.java.simpleName
        /**
         * Held in the companion, so it is shared by every instance. wakeUpDevice creates it only
         * when it is null, and onDestroy re-enables the keyguard and clears it so the next call
         * gets a fresh lock.
         */
        private var keyguardLock: KeyguardManager.KeyguardLock? = null

        /**
         * Returns null for a null bitmap; otherwise it creates a filtered copy turned by the given
         * degrees. For example, 90 gives a result whose width and height are swapped.
         */
        private fun rotate(bitmap: Bitmap?, rotation: Float): Bitmap? {
            val matrix = Matrix()
            matrix.postRotate(rotation)
            return bitmap?.let { Bitmap.createBitmap(it, 0, 0, bitmap.width, bitmap.height, matrix, true) }
        }

        fun hasAudioPermission(context: Context) =
            EasyPermissions.hasPermissions(context, Manifest.permission.RECORD_AUDIO)

        /**
         * Casts the context to Activity, so callers must pass an Activity or the cast throws. The
         * user's answer arrives in onRequestPermissionsResult.
         */
        fun requestAudioPermissionFor(context: Context) {
            EasyPermissions.requestPermissions(
                context as Activity,
                context.getString(R.string.info_sip_permissions),
                1874,
                Manifest.permission.RECORD_AUDIO
            )
        }

        @JvmStatic
        fun openAppSettings(context: Context) {
            // Opens the system details screen for this app, identified by a "package" URI built
            // from the caller's package name.
            Intent().apply {
                action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
                data = Uri.fromParts(
                    "package",
                    context.packageName,
                    null
                )
                context.startActivity(this)
            }
        }

        @JvmStatic
        fun showRationaleDialog(
            context: Context?,
            onClickListener: DialogInterface.OnClickListener?
        ) {
            // A null context makes this a silent no-op.
            if (context == null) {
                return
            }

            val builder = AlertDialog.Builder(context)
            builder
                .setMessage(R.string.info_sip_permissions)
                .setCancelable(true)
                .setPositiveButton("OK", onClickListener)
            // The second chain sets the same message again and adds a Cancel button with no
            // listener, which only dismisses the dialog; OK forwards to the given listener.
            builder
                .setMessage(R.string.info_sip_permissions)
                .setCancelable(true)
                .setNegativeButton(R.string.cancel, null)

            builder.create().show()
        }

        /**
         * Order: wake the screen first, then add the window flags, then use the API 27+
         * lock-screen calls where they exist.
         */
        fun setupLockScreen(activity: Activity) {
            wakeUpDevice(activity)
            keepScreenOn(activity)
            enableShowOnLockScreen(activity)
        }

        private fun enableShowOnLockScreen(activity: Activity) {
            // On API 27 and up it also uses the activity methods; a missing method is logged
            // rather than crashing, and the window flags added by keepScreenOn still apply.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
                try {
                    activity.setTurnScreenOn(true)
                    activity.setShowWhenLocked(true)
                } catch (e: NoSuchMethodError) {
                    Log.w(
                        TAG,
                        "Enable setTurnScreenOn and setShowWhenLocked is not present on device!"
                    )
                }
            }
        }

        private fun keepScreenOn(activity: Activity) {
            activity.window.addFlags(
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON or
                        WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED or
                        WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD or
                        WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
            )
        }

        private fun wakeUpDevice(activity: Activity) {
            val pM = activity.getSystemService(Context.POWER_SERVICE) as PowerManager
            val power_lock = pM.newWakeLock(
                PowerManager.FULL_WAKE_LOCK or
                        PowerManager.ACQUIRE_CAUSES_WAKEUP, TAG
            )
            // The wake lock is given a 5000 ms timeout, so it releases itself without an explicit
            // release call.
            power_lock.acquire(TimeUnit.SECONDS.toMillis(5))
            val keyguardManager =
                activity.getSystemService(Context.KEYGUARD_SERVICE) as KeyguardManager
            keyguardLock = keyguardLock ?: keyguardManager.newKeyguardLock(TAG)
            keyguardLock?.disableKeyguard()
        }
    }

    /**
     * Reset to NO_CALL_ID by resetState and replaced from the call model in applyCallData;
     * tryAcceptCall passes it to acceptCall.
     */
    private var callId: Int = 0
    /**
     * accepted and declined guard the swipe listener and the timeout. startSip copies both to a
     * client created after the user has already acted.
     */
    private var accepted = false
    private var declined = false
    private var speakerOn = false
    private var muted = false
    /**
     * Set only after a successful seamless transfer; it silences the "disconnected by remote"
     * toast.
     */
    private var doorOpened = false
    /**
     * Set by applyCallData; tryAcceptCall polls this flag until it becomes true.
     */
    private var dataLoaded = false
    /**
     * Once set, every later updateSeamlessTransfer passes true to createSeamless; only resetState
     * clears it.
     */
    private var destinationChanged = false
    /**
     * Set true in onCreate just before setupAudio is considered and cleared by every releaseAudio.
     */
    private var active = false
    /**
     * endCall and the remote-disconnect handler set this to an empty string, which makes
     * loadCameraImage stop the polling loop.
     */
    private var cameraUri: String? = null
    /**
     * Created once, on the first update that carries a camera URI, and stopped in onDestroy.
     */
    private var imageRequestQueue: RequestQueue? = null
    /**
     * Wraps the latest call model. The first camera frame is stored on it as Base64, and it is the
     * record passed to the call history store.
     */
    private var callData: CallEntity? = null
    private var sipClient: SipClient? = null
    /**
     * Filled in onCreate from the intent; startSip needs a non-empty "sip" field in it.
     */
    private var credentials: JSONObject? = null

    /**
     * LazyThreadSafetyMode.NONE is used, so the binding must only be touched from the main thread;
     * callbacks therefore post to mainHandler before using it.
     */
    private val binding by lazy(mode = LazyThreadSafetyMode.NONE) {
        SipCallBinding.inflate(layoutInflater)
    }

    private val mainHandler by lazy {
        Handler(Looper.getMainLooper())
    }

    private val callHistoryStore by lazy {
        CallHistoryStoreImpl()
    }

    private val audioController by lazy {
        AudioController(this, TransferControl(this))
    }

    /**
     * Registered while the activity is constructed, as the Activity Result API requires before the
     * activity starts. Results go to onTransferResult.
     */
    private val transferLauncher: ActivityResultLauncher<Intent> =
        registerForActivityResult(
            ActivityResultContracts.StartActivityForResult()
        ) { result ->
            onTransferResult(result)
        }

    /**
     * Door-opening and transfer requests share this callback and are told apart by the request
     * name; any other name is ignored. The work is posted to the main thread because it touches
     * views.
     */
    private val unlockCallback = CloudApi.DetailedCallback { response, success, request, _ ->
        mainHandler.post {
            when (request) {
                "startSeamlessTransfer" -> {
                    binding.blockingLayout.hideGone()
                    val apiResponse = ApiResponse.create(success, response)
                    // A failed transfer only hides the blocking layout. doorOpened stays false and
                    // the call continues.
                    if (!apiResponse.isSucceeded) {
                        return@post
                    }
                    // With an elevator in the response, a dialog is shown and the screen closes
                    // after 5000 ms; otherwise a toast names the lock and it closes after 2500 ms.
                    if (apiResponse.hasElevator()) {
                        MessageDialog(
                            this,
                            apiResponse.elevator,
                            getString(R.string.visitor_call_use_elevator)
                        ).show()
                        finishAfterDelay(TimeUnit.SECONDS.toMillis(5))
                    } else {
                        UiUtils.showToast(getString(R.string.sip_call_door_has_been_opened, getCallModel()?.mLock?.name))
                        finishAfterDelay(2500)
                    }
                    doorOpened = true
                }
                "unlock", "unlockAndOpen" -> {
                    binding.blockingLayout.hide()
                    // No JSON object, or a state that isLockedUi judges locked, counts as failure.
                    // The call then stays open so the user can retry.
                    val state = ApiResponse.asJsonObject(success, response)
                    if (state == null) {
                        UiUtils.showToast(getString(R.string.unlock_failed))
                        return@post
                    }
                    if (isLockedUi(state.optJSONObject("state"))) {
                        UiUtils.showToast(getString(R.string.unlock_failed))
                    } else {
                        UiUtils.showToast(getString(R.string.sip_call_door_has_been_opened, getCallModel()?.mLock?.name))
                        finishAfterDelay(2500)
                    }
                }
            }
        }
    }

    /**
     * For each frame: rotate by the camera orientation when it is not 0 (for example, 180 turns
     * the image upside down), show it on the main thread, store the first frame, then ask for the
     * next frame 3 s later.
     */
    private val imageResponseListener = Response.Listener<Bitmap> { bitMap ->
        var rotatedBitmap: Bitmap? = bitMap

        getCallModel()?.getCameraOrientation()?.also { orientation ->
            if (orientation != 0) {
                rotatedBitmap = rotate(bitMap, orientation.toFloat())
            }
        }
        mainHandler.post {
            showCameraImage(rotatedBitmap)
        }

        // The image is set only when none is stored yet, so only the first successful frame is
        // kept. A history event with the image is saved once, and only if the call type is already
        // known.
        callData?.also { data ->
            if (data.image == null) {
                val data_out = ByteArrayOutputStream()
                rotatedBitmap?.compress(Bitmap.CompressFormat.PNG, 100, data_out)
                val imgByteArray: ByteArray = data_out.toByteArray()
                data.setImage(Base64.encodeToString(imgByteArray, Base64.DEFAULT))
                if (data.type != CallEntity.CallType.Unknown) {
                    storeCallHistoryEvent(data.type, true)
                }
            }
        }

        // Rescheduling from the response keeps the loop at one request in flight. It ends when
        // loadCameraImage finds cameraUri empty.
        mainHandler.postDelayed({
            loadCameraImage()
        }, 3000)
    }

    /**
     * After Volley's own retries fail, polling still goes on on the same 3 s schedule, so one bad
     * frame does not end the preview.
     */
    private val imageErrorListener = Response.ErrorListener { _ ->
        mainHandler.postDelayed({
            loadCameraImage()
        }, 3000)
    }

    /**
     * Passed to SipCallManager.login in startSip.
     */
    private val sipListener: SipClient.SipCallListener by lazy {
        object : SipClient.SipCallListener {
            override fun onIncomingCall(model: MyPortSipCallDataModel?) {
                AppLog.log(TAG, "SipCallActivity::onIncomingCallData")
                applyCallData(model)
            }

            /**
             * Runs on the main thread. The toast is skipped once the door was opened. Clearing
             * cameraUri stops the image loop, and a Missed event is stored while the screen closes
             * after 2500 ms.
             */
            override fun onDisconnectCall() {
                AppLog.log(TAG, "SipCallActivity::onRemoteDisconnected")
                mainHandler.post {
                    if (!doorOpened) {
                        UiUtils.showToast(getString(R.string.sip_call_disconnect_by_remote))
                    }
                    cameraUri = ""
                    releaseAudio()
                    finishAfterDelay(2500)
                    storeCallHistoryEvent(CallEntity.CallType.Missed, false)
                }
            }
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()

        // The same flags keepScreenOn adds, applied again once the window is attached.
        window.addFlags(
            WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                    or WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                    or WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                    or WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
        )
    }

    override fun onDestroy() {
        // Only the turn-on and keep-on flags are cleared here; the keyguard is re-enabled through
        // the shared lock.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON or WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        keyguardLock?.reenableKeyguard()
        keyguardLock = null
        imageRequestQueue?.stop()
        super.onDestroy()
    }

    override fun onBackPressed() {
        // Back ends the call at once instead of just closing the screen.
        endCall()
    }

    override fun onClick(dialog: DialogInterface, which: Int) {
        openAppSettings(this)
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Only the first result is inspected, which is RECORD_AUDIO because that is the only
        // permission this screen requests.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this)
        // Permanently denied: offer to open the app settings
        if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_DENIED
            && !shouldShowRequestPermissionRationale(Manifest.permission.RECORD_AUDIO)
        ) {
            showRationaleDialog(this, this)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        AnalyticsTracker.trackFeature(Feature.NAVIGATION_PART_2, TAG)
        setContentView(binding.root)

        // resetState runs before the intent data is applied; the reverse order would wipe the
        // callId that applyCallData sets.
        startSipService()
        setupLockScreen(this)
        setupInsets()
        setupClickListeners()
        setupMotionListener()
        resetState()

        // Intent data is applied before SIP login. startSip may apply the client's own call model
        // again afterwards.
        intent.extras?.also { extras: Bundle ->
            if (!extras.containsKey("params")) {
                return@also
            }
            applyCallData(extras.getSerializable("params") as MyPortSipCallDataModel?)
        }

        try {
            // A missing "credentials" extra becomes an empty string, which JSONObject rejects. The
            // catch then leaves credentials null, and startSip takes its no-credentials path.
            val credentials = intent.extras?.getString("credentials") ?: ""
            val serverId = intent.extras?.getInt("serverId") ?: 0
            this.credentials = SipSettingsEntity(serverId, JSONObject(credentials)).data
        }
        catch (e: Exception) {
            AppLog.log(TAG, "SipCallActivity::onCreate load credentials failed")
        }
        active = true
        if (AccessibilityUtils.isAccessibilityEnabled(this)) {
            AccessibilityUtils.announceText(this, getString(R.string.visitor_call))
        }
        AppStateManager.getInstance().setActive(false)
        // A client is created only when none exists yet.
        sipClient ?: startSip()
        if (active) {
            setupAudio()
        }
        // An unanswered call is declined after 35 s.
        scheduleTimeout()
        requestAudioPermissionIfNeeded()
    }

    override fun onPause() {
        super.onPause()
        // Stops the audio controller and clears active, then puts the audio mode back to ringtone.
        releaseAudio()
        resetAudioMode()
    }

    private fun requestAudioPermissionIfNeeded() {
        if (!hasAudioPermission(this)) {
            requestAudioPermissionFor(this)
        }
    }

    private fun startSip() {
        AppLog.log(TAG, "SipCallActivity::startSip")
        // The local credentials value shadows the field. Call data already held by the SipClient
        // singleton is applied right after login, and the user's accept or decline choice is
        // replayed to the new client.
        credentials?.also { json ->
            if (!json.optString("sip").isNullOrEmpty()) {
                val credentials: SipCredentials = SipCredentials.fromJson(json)
                sipClient = SipCallManager().login(credentials, sipListener)
                getCallModel()?.also { callModel ->
                    applyCallData(callModel)
                }
                sipClient?.setDeclined(declined)
                sipClient?.setAccepted(accepted)
                return
            }
        }
        // Without usable credentials no client is created, and the app state manager is reset.
        AppStateManager.getInstance().reset()
        AppLog.log(TAG, "SipCallActivity::startSip has no credentials")
    }

    private fun startSipService() {
        // Started here and stopped in endCall and in the direct-finish path of onDeclineInvoked.
        val intent = Intent(this, StopSipService::class.java)
        startService(intent)
    }

    private fun stopSipService() {
        val intent = Intent(this, StopSipService::class.java)
        stopService(intent)
    }

    private fun setupAudio() {
        audioController.start()
        val audioManager: AudioManager = getSystemService(Context.AUDIO_SERVICE) as AudioManager
        // Puts the audio system into in-call mode with the speakerphone on; resetAudioMode later
        // switches to ringtone mode.
        audioManager.mode = AudioManager.MODE_IN_CALL
        audioManager.isSpeakerphoneOn = true
    }

    private fun resetAudioMode() {
        val audioManager: AudioManager = this.getSystemService(Context.AUDIO_SERVICE) as AudioManager
        audioManager.mode = AudioManager.MODE_RINGTONE
    }

    private fun releaseAudio() {
        audioController.stop()
        active = false
    }

    private fun onCallAccepted() {
        // The timer starts at the moment of acceptance. A history event of type Accepted is saved
        // with no image.
        startChronometer()
        binding.myPortCallText.hideGone()
        hideCallControls()
        showCallButtons()
        storeCallHistoryEvent(CallEntity.CallType.Accepted, false)
    }

    private fun startChronometer() {
        binding.tvCallTimer.apply {
            // Using elapsedRealtime as the base makes the chronometer count up from 00:00.
            base = SystemClock.elapsedRealtime()
            start()
            show()
        }
    }

    private val unlockClickListener = View.OnClickListener {
        openDoor()
    }

    private val muteClickListener = View.OnClickListener {
        // The local flag flips even when no client exists; the new value is then sent to the
        // client if there is one.
        muted = !muted
        sipClient?.setMuteCall(muted)
    }

    private val speakerClickListener = View.OnClickListener {
        speakerOn = !speakerOn
        sipClient?.setSpeaker(speakerOn)
    }

    private fun onTransferResult(result: ActivityResult) {
        // Cancelled or failed picks are ignored.
        if (result.resultCode == RESULT_OK) {
            handleLockSelection(result.data?.extras)
        }
    }

    private fun handleLockSelection(bundle: Bundle?) {
        // A missing lock type falls back to the ordinal of stltSecure.
        if (bundle == null) { return }
        (bundle.getSerializable("EXTRA_SELECTED_LOCK_ENTITY") as? LockEntity).also { destination ->
            val lockTypeOrdinal = bundle.getInt("EXTRA_TRANSFER_LOCK_TYPE", SeamlessTransferTargetEntity.SeamlessTransferLockType.stltSecure.ordinal)
            // Picking the lock the visitor is already at just opens that door. Example: start lock
            // tid 5 and chosen tid 5 opens the door, while chosen tid 7 sets a new destination and
            // starts a transfer.
            if (getSeamlessTarget()?.startLockTid == destination?.tid) {
                openDoor()
            }
            else {
                getSeamlessTarget()?.setDestination(destination, lockTypeOrdinal)
                // The comparison runs after setDestination. When it still finds a mismatch, the
                // target is released and rebuilt with destinationChanged set before the transfer
                // starts.
                if (getSeamlessTarget()?.destinationLockTid != destination?.tid || getSeamlessTarget()?.destinationType != lockTypeOrdinal) {
                    destinationChanged = true
                    getCallModel()?.releaseSeamless()
                    updateSeamlessTransfer()
                }
                startVisitorTransfer()
            }
        }
    }

    private fun startVisitorTransfer() {
        // No target, or one that cannot be executed, means nothing is sent and the blocking layout
        // stays hidden.
        if (getSeamlessTarget() == null || getSeamlessTarget()?.canBeExecuted() == false) {
            AppLog.log(TAG, "SipCallActivity::onVisitorClicked no transfer or cant be executed")
            return
        }

        binding.blockingLayout.show()
        AnalyticsTracker.trackFeatureProperty(Feature.TRANSFER, Feature.EventProperty.SOURCE, "Visitor call")
        // The response arrives in unlockCallback under "startSeamlessTransfer", which hides the
        // blocking layout again.
        CloudApi().startSeamlessTransfer(1, getSeamlessTarget(), unlockCallback)
    }

    private fun onDeclineInvoked() {
        AppLog.log(TAG, "SipCallActivity::onDeclineInvoked")
        AnalyticsTracker.trackFeature(Feature.VISITOR_VOICE_CALL, "Decline")
        declined = true
        sipClient?.setDeclined(true)
        releaseAudio()
        // Without a real site, an accepted call closes after 2500 ms. An unanswered one stores a
        // Declined event and finishes at once, skipping endCall. With a site, onDeclineCall
        // decides.
        if (!hasValidSite()) {
            Application.getInstance().scheduleBadgeRetry()
            if (accepted) { finishAfterDelay(2500) }
            else {
                storeCallHistoryEvent(CallEntity.CallType.Declined, false)
                stopSipService()
                finish()
            }
        }
        else {
            onDeclineCall()
        }
    }

    private val transferClickListener = View.OnClickListener {
        // Nothing happens without a transfer target, a call model, a real site and at least one
        // lock on that site.
        val target = getSeamlessTarget() ?: return@OnClickListener
        val callModel = getCallModel() ?: return@OnClickListener
        if (DataEntity.c_entityNoSiteId == callModel.mSiteId) {
            return@OnClickListener
        }
        DataHandler.getInstance().getObjectsForKey(DataHandler.DATA_TYPE_LOCKS, callModel.mSiteId).filterIsInstance<LockEntity>().also {
            if (it.isNotEmpty()) {
                val intent = Intent(this, StartTransferActivity::class.java)
                // The picker receives the site's locks, the start lock tid and the current
                // destination type; its result comes back through transferLauncher.
                val args = StartTransferArgs(it, target.startLockTid, target.destinationType)
                intent.putExtra("START_TRANSFER_ARGS", args)
                transferLauncher.launch(intent)
            }
        }
    }

    private val declineClickListener = View.OnClickListener {
        onDeclineInvoked()
    }

    private fun getCallModel(): MyPortSipCallDataModel? {
        // Reads the SipClient singleton rather than the sipClient field, so it can still return
        // data after endCall has cleared that field.
        return SipClient.getInstance()?.callData
    }

    private fun applyCallData(data: MyPortSipCallDataModel?) {
        // A CallEntity is built even for null data, and callId then falls back to NO_CALL_ID.
        callData = CallEntity(data).also {
            sipClient?.setCallRecord(it)
        }
        callId = data?.mCallId ?: CallIdDefaults.NO_CALL_ID
        dataLoaded = true
        // Posted so that view updates happen on the main thread whichever thread delivers the
        // data.
        mainHandler.post {
            updateCallInfo()
        }
    }

    private fun updateCallInfo() {
        // Reads from the singleton call model, not from the data that applyCallData just received.
        cameraUri = getCallModel()?.cameraUri
        binding.siteNameInfo.text = getCallModel()?.from
        if (cameraUri != null) {
            // The first update with a camera URI creates the request queue and starts the polling
            // loop.
            if (imageRequestQueue == null) {
                imageRequestQueue = Volley.newRequestQueue(this)
                loadCameraImage()
            }
        }
        updateSeamlessTransfer()
    }

    private fun updateSeamlessTransfer() {
        getCallModel()?.createSeamless(destinationChanged)
        updateSeamlessButtons()
        if (getSeamlessTarget() == null) {
            AppLog.log(TAG, "SipCallActivity::updateSeamlessTransfer target = null")
        }
    }

    private fun updateSeamlessButtons() {
        // Both buttons are enabled only when the seamless target reports it can be executed. A
        // missing target or model counts as false.
        val canExecute = getSeamlessTarget()?.canBeExecuted() == true
        val hasLock = getCallModel()?.canOpenDoor() == true
        binding.openDoorButton.isEnabled = canExecute
        binding.openDoorButton.isEnabled = canExecute
        binding.transferButton.isEnabled = canExecute
        // The unlock button is only shown when the door can be opened
        binding.openDoorButton.visibility = (if (hasLock) View.VISIBLE else View.INVISIBLE)
        binding.openDoorText.visibility = (if (!hasLock) View.INVISIBLE else View.VISIBLE)
    }

    private fun getSeamlessTarget(): SeamlessTransferTargetEntity? { return getCallModel()?.mSeamless }

    /**
     * With no call model, null differs from c_entityNoSiteId, so the site counts as valid.
     */
    private fun hasValidSite(): Boolean { return getCallModel()?.mSiteId != DataEntity.c_entityNoSiteId }

    /**
     * Counts waits for call data in tryAcceptCall; it is set back to 0 on success and after giving
     * up.
     */
    private var acceptAttempts = 0

    private fun onAcceptInvoked() {
        AppLog.log(TAG, "SipCallActivity::onAcceptInvoked")
        AnalyticsTracker.trackFeature(Feature.VISITOR_VOICE_CALL, "Accept")
        accepted = true
        sipClient?.setAccepted(true)
        // Audio is released before the call is accepted.
        releaseAudio()
        tryAcceptCall()
    }

    // Retries until the call data has arrived, at most 10 times
    private fun tryAcceptCall() {
        if (dataLoaded) {
            acceptAttempts = 0
            AppLog.log(TAG, "SipCallActivity::onAccept hasData")
            // Without the permission, this only asks for it and does not accept the call in this
            // pass.
            if (!hasAudioPermission(this@SipCallActivity)) {
                requestAudioPermissionFor(this)
            }
            else {
                mainHandler.post {
                    showCallSwipeLayout()
                    onCallAccepted()
                    // The SIP accept runs 200 ms after the in-call layout has been set up.
                    mainHandler.postDelayed({
                        sipClient?.acceptCall(callId)
                    }, 200)
                }
            }
        }
        else {
            hideCallControls()
            // Pre-increment: calls 1 to 9 wait 1000 ms and retry, and the tenth call without data
            // gives up, so the wait is about 9 s.
            if (++acceptAttempts < 10) {
                AppLog.log(TAG, "Trying to Accept, attempt ${acceptAttempts}")
                mainHandler.postDelayed({
                    tryAcceptCall()
                }, 1000)
            }
            else {
                acceptAttempts = 0
                UiUtils.showToast(getString(R.string.sip_call_could_not_be_established))
                finishAfterDelay(2500)
            }
        }
    }

    private fun scheduleTimeout() {
        actionWithDelay(TimeUnit.SECONDS.toMillis(35)) {
            if (!accepted) {
                onDeclineInvoked()
            }
        }
    }

    private fun finishAfterDelay(delay: Long) {
        // Controls are disabled and hidden at once so no input is taken during the delay.
        binding.tvCallTimer.hideGone()
        disableCallButtons()
        hideCallControls()
        mainHandler.postDelayed({
            endCall()
        }, delay)
    }

    private fun onDeclineCall() {
        // A Declined event is stored only for a call that had a client, loaded data and was not
        // answered.
        if (sipClient != null && dataLoaded && !accepted) {
            storeCallHistoryEvent(CallEntity.CallType.Declined, false)
        }
        if (!accepted) {
            AppLog.log(TAG, "SipCallActivity::onDecline decline call")

            endCall()
        }
        else {
            AppLog.log(TAG, "SipCallActivity::onDecline hang up")
            finishAfterDelay(2500)
        }
    }

    private fun openDoor() {
        // Only an explicit false stops here. The result comes back in unlockCallback as "unlock"
        // or "unlockAndOpen".
        if (getCallModel()?.canOpenDoor() == false) {
            AppLog.log(TAG, "openLock::can't open door")
            return
        }
        binding.blockingLayout.show()
        getCallModel()?.mLock?.also { lock ->
            CloudApi().unlockDoor(lock.tid, lock.siteId, unlockCallback)
        }
    }

    private fun endCall() {
        // The empty camera URI stops the image loop. Clearing sipClient means a later onCreate
        // path would log in again.
        cameraUri = ""
        stopSipService()
        resetAudioMode()
        Application.getInstance().scheduleBadgeRetry()
        sipClient = null
        finish()
    }

    private fun storeCallHistoryEvent(type: CallEntity.CallType, withImage: Boolean) {
        // Runs in lifecycleScope, so a save still pending when the activity is destroyed is
        // cancelled. It uses whatever callData holds when it runs.
        lifecycleScope.launch {
            callHistoryStore.saveCallHistoryEvent(type, callData, withImage)
        }
    }

    private fun disableCallButtons() {
        binding.microphoneToggle.isEnabled = false
        binding.speakerToggle.isEnabled = false
        binding.hangupButton.isEnabled = false
        binding.openDoorButton.isEnabled = false
        binding.transferButton.isEnabled = false
    }

    private fun hideCallControls() {
        binding.callButtonsLayout.hideGone()
    }

    private fun showCallSwipeLayout() {
        binding.callButtonsLayout.show()
    }

    private fun showCallButtons() {
        binding.container.show()
    }

    private fun setupInsets() {
        ViewCompat.setOnApplyWindowInsetsListener(binding.callButtonsLayout) { view, insets ->
            val margin = getDimensionDp(R.dimen.margin_padding_size_large).toInt()
            // Bottom margin is the system bottom inset plus the large margin; for example, an
            // inset of 48 and a margin of 24 give 72. The insets are returned unconsumed.
            view.setMargins(bottom = insets.systemWindowInsetBottom + margin)
            binding.container.setMargins(bottom = insets.systemWindowInsetBottom + margin)
            insets
        }
    }

    private fun setupClickListeners() {
        binding.transferButton.setOnClickListener(transferClickListener)
        binding.hangupButton.setOnClickListener(declineClickListener)
        binding.speakerToggle.setOnClickListener(speakerClickListener)
        binding.microphoneToggle.setOnClickListener(muteClickListener)
        binding.openDoorButton.setOnClickListener(unlockClickListener)
    }

    private fun setupMotionListener() {
        binding.callButtonsLayout.setTransitionListener(onTransitionChange = { _, _, endId, progress ->
            val callHandled = declined || accepted
            if (progress >= 0.95f && !callHandled) {
                when (endId) {
                    R.id.acceptEnd -> {
                        onAcceptInvoked()
                    }

                    R.id.declineEnd -> {
                        onDeclineInvoked()
                    }
                }
            }
        })
    }

    private fun loadCameraImage() {
        // Requires a non-empty camera URI, a call model and a real site.
        if (!cameraUri.isNullOrEmpty() && getCallModel() != null) {
            if (getCallModel()?.mSiteId == DataEntity.c_entityNoSiteId) {
                return
            }
            val dataHandler = DataHandler.getInstance()
            val site = dataHandler.findSiteWithSvid(getCallModel()?.mSvId)
            val token = dataHandler.cloudToken()
            val server = site?.server?.uri
            // The image is fetched through the site's server proxy path, built from the cloud
            // token and the site svId. The camera URI is appended as the url parameter without
            // encoding.
            val url = "${server}sh/httpproxy/${token}/${site?.svId}/?url=$cameraUri"
            // Max width and height of 0 ask Volley to decode at full size, and RGB_565 uses 2
            // bytes per pixel.
            val imageRequest = object : ImageRequest(
                url,
                imageResponseListener,
                0,
                0,
                ImageView.ScaleType.FIT_CENTER,
                Bitmap.Config.RGB_565,
                imageErrorListener
            ) {
                override fun getHeaders(): MutableMap<String, String> {
                    // Replaces all default headers with just this Accept header.
                    val headers = HashMap<String, String>()
                    headers.put(
                        "Accept",
                        "text/html,application/xhtml+xml,application/xml"
                    )
                    return headers
                }
            }
            // Caching is off so every poll fetches a fresh frame.
            imageRequest.setShouldCache(false)
            // A 3000 ms timeout with 2 retries and a multiplier of 1.0 keeps every attempt at 3000
            // ms, so there are up to 3 attempts.
            imageRequest.setRetryPolicy(
                DefaultRetryPolicy(
                    3000,
                    2,
                    1.0f
                )
            )
            imageRequestQueue?.add(imageRequest)
        }
    }

    private fun isLockedUi(object_: JSONObject?): Boolean {
        // A missing state counts as locked.
        if (object_ == null) { return true }
        val uiState: String = object_.optString("uiState")
        // A non-blank uiState decides: "unlockForever" and "unlocked" give false; "opened" and any
        // other value give true. When uiState is blank, the boolean "lockedUI" decides, which is
        // false when absent; for example, {"uiState":"unlocked"} leads to the success toast.
        return if (isNotBlankString(uiState)) {
            when (uiState) {
                "opened" -> true
                "unlockForever" -> false
                "unlocked" -> false
                else -> true
            }
        } else {
            object_.optBoolean("lockedUI")
        }
    }

    private fun showCameraImage(bitmap: Bitmap?) {
        // The spinner goes away on the first frame and stays hidden afterwards.
        binding.progressBar.hideGone()
        binding.cameraImage.setImageBitmap(bitmap)
    }

    /**
     * dataLoaded, doorOpened and acceptAttempts are not touched here.
     */
    private fun resetState() {
        AppLog.log(TAG, "SipCallActivity::basicInit")
        callId = CallIdDefaults.NO_CALL_ID
        accepted = false
        declined = false
        speakerOn = false
        muted = false
        destinationChanged = false
    }
}
