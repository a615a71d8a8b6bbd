/*
 * Singleton NFC service module that reports whether the device can use NFC host card emulation.
 * init must run before start, because start and the state check read the stored application
 * context with a non-null assertion. start registers a receiver for adapter state broadcasts and
 * checks once, and each broadcast checks again. Every check ends in Started, or in Error with a
 * reason. Changes to the state are pushed to every callback in modules together with the current
 * error reason, and stop unregisters the receiver and sets Stopped.
 */
package com.brilanex.mobile.sdk.api.nfc

import android.app.Application
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.nfc.NfcAdapter
import android.nfc.NfcManager
import app.access.OutcomeError
import app.access.Settings
import notifications.Logger
import sdk.ServiceModule
import sdk.ServiceModule.ModuleState
import kotlin.properties.Delegates

/**
 * Manager holding NFC state updates
 */
internal object NFCManager : ServiceModule {

    private var appContext: Context? = null
    private var started: Boolean = false
    private var receiver: BroadcastReceiver? = null

    /**
     * Assigned before setState in checkNfcState, so callbacks fired by the state change see the
     * reason that goes with the new state.
     */
    private var errorReason: OutcomeError? = null

    private val modules: MutableList<(ModuleState, OutcomeError?) -> Unit> = ArrayList()

    override fun getModules(): MutableList<(ModuleState, OutcomeError?) -> Unit> = modules

    /**
     * Callbacks fire only when the state differs, so going from Error with NfcDisabled to Error
     * with NoNfcAdapter notifies no one.
     */
    private var managerState: ModuleState by Delegates.observable(ModuleState.Stopped) { _, oldVal, newVal ->
        if (oldVal != newVal) {
            modules.forEach {
                it(newVal, errorReason)
            }
        }
    }

    override fun getState(): ModuleState = managerState

    override fun init(application: Application, settings: Settings) {
        appContext = application.applicationContext
    }

    private fun setState(state: ModuleState) {
        managerState = state
    }

    private fun checkNfcState() {
        // Keeps a broadcast that arrives while the module is not started from changing the state.
        if (!started) {
            return
        }

        var reason: OutcomeError? = null

        if (!appContext!!.packageManager.hasSystemFeature(PackageManager.FEATURE_NFC_HOST_CARD_EMULATION)) {
            Logger.instance.error("NFCManager", "the device does not support host-based NFC card emulation")
            reason = OutcomeError.NoCardEmulationSupported
        } else {
            val adapter = (appContext!!.getSystemService(Context.NFC_SERVICE) as NfcManager).defaultAdapter
            if (adapter == null) {
                Logger.instance.error("NFCManager", "the device does not have a NFC adapter")
                reason = OutcomeError.NoNfcAdapter
            } else if (adapter.isEnabled) {
                // Cleared so that callbacks for Started receive a null reason.
                errorReason = null
                setState(ModuleState.Started)
                return
            } else {
                Logger.instance.error("NFCManager", "nfc is not turned on")
                reason = OutcomeError.NfcDisabled
            }
        }

        errorReason = reason
        setState(ModuleState.Error)
    }

    override fun start() {
        Logger.instance.info("NFCManager", "NFCManager start")

        started = true

        receiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                checkNfcState()
            }
        }

        appContext!!.registerReceiver(receiver, IntentFilter(NfcAdapter.ACTION_ADAPTER_STATE_CHANGED))

        checkNfcState()
    }

    override fun stop() {
        Logger.instance.info("NFCManager", "NFCManager stop")

        started = false

        if (appContext != null && receiver != null) {
            try {
                // Unregistering throws if this receiver is not registered, and that exception is
                // swallowed here.
                appContext!!.unregisterReceiver(receiver)
            } catch (_: Exception) {
            }
        }

        try {
            receiver = null
        } catch (_: Exception) {
        }

        // stop does not clear errorReason, so callbacks for Stopped receive the last reason from a
        // check.
        setState(ModuleState.Stopped)
    }
}
